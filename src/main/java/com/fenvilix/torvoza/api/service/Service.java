package com.fenvilix.torvoza.api.service;

import com.fenvilix.torvoza.api.Device;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.Version;

import java.io.Serializable;
import java.net.URL;

/**
 * Represents a service of a device.
 */
public class Service implements Serializable {

    /**
     * Taken from the device when the service is built, so a service always shares its device's
     * session.
     */
    protected final TorvozaAPI session;
    /**
     * The Device object this service is linked to.
     */
    protected final Device device;

    /**
     * The ID of this service. Will be used when sending tasks related to it.
     */
    protected final String id;

    /**
     * The class of the service
     */
    protected final int sclass;
    /**
     * The type of the service
     */
    protected final String type;
    /**
     * The name to be displayed
     */
    protected final String name;
    /**
     * The version string of the service
     */
    protected final String version;
    /**
     * Parsed from the text after the last "- " in the version string, or from "0" when there is
     * none.
     */
    protected final Version versionNumber;

    /**
     * is this service online
     */
    protected final boolean online;
    /**
     * is this service online from the LAN, false if it can be online only
     * from the Cloud
     */
    protected final boolean onlan;
    /**
     * number of device messages waiting to be read
     */
    protected final int msgpending;

    /**
     * The real API url.
     */
    protected final URL apiurl;

    /**
     * The number of free bytes on this service
     */
    protected final long freeSpace;
    /**
     * The total number of bytes on this service
     */
    protected final long totalSpace;

    /**
     * Kept as the raw additional data string; nothing here parses it.
     */
    protected final String flags;

    /**
     * @param device
     *                   The Device object this service is linked to.
     * @param serviceid
     *                   The ID of this service. Will be used when sending tasks
     *                   related to it.
     * @param sclass
     *                   The class of the service
     * @param type
     *                   The type of the service
     * @param name
     *                   The name to be displayed
     * @param version
     *                   The version of the service, just a string, not something
     *                   to compare..
     * @param online
     *                   is this service online
     * @param onlan
     *                   is this service online from the LAN, false if it can be online
     *                   only from the Cloud
     * @param msgpending
     *                   number of messages waiting
     * @param apiurl
     *                   The real API url.
     * @param space
     *                   Free/Total space string, in the format: "free/total"
     * @param additionalData
     *                   additional flags of the service
     */
    public Service(Device device, String serviceid, int sclass, String type, String name, String version, boolean online,
                   boolean onlan, int msgpending, URL apiurl, String space, String additionalData) {
        this.session = device.getSession();
        this.device = device;
        this.id = serviceid;
        this.sclass = sclass;
        this.type = type;
        this.name = name;
        this.version = version;
        // For "1.2 - 345" the last "- " is at index 4, so the code passed on is "345".
        this.versionNumber = new Version(getVersionCode(version));
        this.online = online;
        this.onlan = onlan;
        this.msgpending = msgpending;
        this.apiurl = apiurl;
        // The space string must contain "/"; without it indexOf gives -1 and substring throws
        // before any field is set.
        String lSpace = space.substring(0, space.indexOf("/"));
        String lTotal = space.substring(space.indexOf("/") + 1, space.length());
        // Both halves must be plain decimal longs, so "100/500" gives 100 free and 500 total,
        // while a blank or spaced value throws NumberFormatException.
        this.freeSpace = Long.parseLong(lSpace);
        this.totalSpace = Long.parseLong(lTotal);

        this.flags = additionalData;
    }

    /**
     * the version field is expected as:
     * <version> - <code-number>
     *
     * @param version - the version param
     * @return the code number or 0, if number not exists.
     */
    private String getVersionCode(String version) {
        // lastIndexOf is used so that a hyphen inside the version text itself does not cut the
        // code short.
        int startOfVersion = version.lastIndexOf("- ");
        return (startOfVersion == -1 ? "0" : version.substring(startOfVersion + 2));
    }

    /**
     * Pretty formatting of the service. Currently returns:
     * <code>[ID, name]</code>
     *
     * @return A generic description of the service
     */
    @Override
    public String toString() {
        return "[" + id + ", " + name + "]";
    }

    /**
     * The ID of the Device this service is linked to.
     *
     * @return The ID of the Device
     */
    public String getDeviceId() {
        return device.getId();
    }

    /**
     * The Device object linked to this service.
     *
     * @return The Device object
     */
    public Device getDevice() {
        return device;
    }

    /**
     * The ID of this service. Will be used when sending tasks related to it.
     *
     * @return The ID of this service
     */
    public String getId() {
        return id;
    }

    /**
     * The class of the service
     *
     * @return The class of the service
     */
    public int getSclass() {
        return sclass;
    }

    /**
     * The type of the service
     *
     * @return The type of the service
     */
    public String getType() {
        return type;
    }

    /**
     * The name to be displayed
     *
     * @return The name to be displayed
     */
    public String getName() {
        return name;
    }

    /**
     * The version string of the service
     *
     * @return The version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Version object to support comparison of different versions
     *
     * @return The version object
     */
    public Version getVersionNumber() {
        return versionNumber;
    }

    /**
     * True if this service is currently online
     *
     * @return Whether the service is online
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * True if the service is currently online on the local LAN.
     *
     * @return Whether the service is online locally
     */
    public boolean isOnlan() {
        return onlan;
    }

    /**
     * Count of device messages waiting to be read.
     */
    public int getMsgpending() {
        return msgpending;
    }

    /**
     * The API URL given for this service, which may differ from the session's own.
     */
    public URL getApiURL() {
        return apiurl;
    }

    /**
     * @return The number of free bytes on this service
     */
    public long getFreeSpace() {
        return freeSpace;
    }

    /**
     * @return The total number of bytes on this service
     */
    public long getTotalSpace() {
        return totalSpace;
    }

    /**
     * @return additional flags of the service
     */
    public String getFlags() {
        return flags;
    }
}
