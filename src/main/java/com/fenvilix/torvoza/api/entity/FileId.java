/*
 * Holds an immutable triple of file, service and device id that works as a value key. Equality and
 * hash both use all three fields, compared null-safely, so two instances built from the same
 * strings match in sets and maps.
 */
package com.fenvilix.torvoza.api.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names one file: its id within its service, on its device.
 */
public final class FileId implements Serializable {

    private final String fileId;
    private final String serviceId;
    private final String deviceId;

    public FileId(String fileId, String serviceId, String deviceId) {
        this.fileId = fileId;
        this.serviceId = serviceId;
        this.deviceId = deviceId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileId)) {
            return false;
        }
        FileId other = (FileId) obj;
        // A null field equals only null, so a FileId whose device id is null never matches one
        // that has a device id.
        return Objects.equals(fileId, other.fileId) && Objects.equals(serviceId, other.serviceId)
                && Objects.equals(deviceId, other.deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileId, serviceId, deviceId);
    }
}
