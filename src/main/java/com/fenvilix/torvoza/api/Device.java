package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.json.JsonResponse;
import com.fenvilix.torvoza.api.printing.PrinterService;
import com.fenvilix.torvoza.api.service.Service;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Represents device.
 *
 */
public class Device implements Serializable {

    private final String id;
    private final String name;
    private final String version;
    private final String flags;
    private final String ownerID;
    private final User owner;
    private final String type;
    private final int terms;
    private final long valstart;
    private final int valend;
    private final int provisionflags;
    private final SKU sku;
    private int authorized;
    private List<FileService> fileServices = new ArrayList<FileService>();
    private List<PrinterService> printerServices = new ArrayList<PrinterService>();
    private TorvozaAPI session;

    Device(TorvozaAPI session, String id, String name, String version, String flags, String ownerID,
           User owner, String type, int terms, long valstart, int valend, int provisionflags,
           SKU sku, int authorized) {
        this.session = session;
        this.id = id;
        this.name = name;
        this.version = version;
        this.flags = flags;
        this.ownerID = ownerID;
        this.owner = owner;
        this.type = type;
        this.terms = terms;
        this.valstart = valstart;
        this.valend = valend;
        this.provisionflags = provisionflags;
        this.sku = sku;
        this.authorized = authorized;
        // Logs the license state when the object is built. This calls isTorvozaPC, so a null type
        // throws here, in the constructor.
        TorvozaAPI.getLogger().log(Level.INFO, "Device isPayedLicense: " + isPayedLicense());
    }

    @Override
    public String toString() {
        return "[" + id + ", " + name + "]";
    }

    /**
     * Returns the device id.
     *
     * @return the device id.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the device name.
     *
     * @return the device name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the device version.
     *
     * @return the device version.
     */
    public String getVersion() {
        return version;
    }

    public String getFlags() {
        return flags;
    }

    /**
     * Returns the owner ID of this device.
     *
     * @return the ownerID of the device
     */
    public String getOwnerID() {
        return ownerID;
    }

    /**
     * Returns the actual owner of this device.
     *
     * @return an instance of User repr. the owner of the device.
     */
    public User getOwner() {
        return owner;
    }

    public TorvozaAPI getSession() {
        return session;
    }

    /**
     * Obtains a list of services (e.g., shared) on this device.
     *
     * @return a list of services on this device.
     */
    List<Service> listServicesRpc(boolean shared) throws IOException, TorvozaException {
        // The device id is appended as given, without URI escaping.
        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
        requestParameters.append("&deviceid=").append(id);
        // The boolean is written as the literal "true" or "false".
        requestParameters.append("&shared=").append(shared);

        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.LIST_SERVICES), requestParameters.toString());
        return ServiceCreator.listServices(response.getText(), this);
    }

    /**
     * @return true unless the device is a torvoza-pc that is not authorized.
     */
    public boolean isPayedLicense() {
        // Only torvoza-pc devices need authorization, and only authorized == 1 counts. Every
        // other device type counts as licensed whatever its authorized value.
        return !isTorvozaPC() || authorized == 1;
    }

    /**
     * @return true if device type is a torvoza-pc.
     */
    public boolean isTorvozaPC() {
        // Exact, case-sensitive match on the type string. Any other type, including "xce:cloud",
        // is not a torvoza-pc.
        return this.type.equals("xce:pppc");
    }

    /**
     * @return true if device is a torvoza-cloud.
     */
    public boolean isTorvozaCloud() {
        return this.type.equals("xce:cloud");
    }

    /**
     * @return true only if device currently has fileServices online, else false.
     */
    public boolean isOnline() {
        // Online means at least one file service is attached. Printer services are not counted,
        // and setting the file services to null makes this throw.
        return !fileServices.isEmpty();
    }

    /**
     * Replaces the stored list reference instead of copying it, so later changes the caller makes
     * to the list are seen here.
     */
    void setFileServices(List<FileService> fileServices) {
        this.fileServices = fileServices;
    }

    public List<FileService> getFileServices() {
        return fileServices;
    }

    /**
     * @return list of printer services.
     */
    public List<PrinterService> getPrinterServices() {
        return printerServices;
    }

    void setPrinterServices(List<PrinterService> printerServices) {
        this.printerServices = printerServices;
    }

    public static Device getDevice(TorvozaAPI session, String deviceId) throws IOException, TorvozaException {
        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
        requestParameters.append("&deviceid=").append(deviceId);
        // Uses the SSL URL builder, unlike the service listing, which uses the plain one.
        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.sslUrlBuilder(Method.GET_DEVICE), requestParameters.toString());
        return DeviceCreator.getDevice(response.getText(), session);
    }

    /**
     * SKU data received with the device. Instances are immutable once built.
     */
    protected static class SKU implements Serializable {

        private final int id;
        private final String oem;
        private final String name;
        private final String username;
        private final int term;

        public SKU(int id, String oem, String name, String username, int term) {
            this.id = id;
            this.oem = oem;
            this.name = name;
            this.username = username;
            this.term = term;
        }

        public int getId() {
            return id;
        }

        public int getTerm() {
            return term;
        }

        public String getOem() {
            return oem;
        }

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }
    }
}
