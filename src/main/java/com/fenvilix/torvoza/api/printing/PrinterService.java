/*
 * Wraps a device's printer-type service so that it can print. getAsPrinter builds a new Printer on
 * every call from the service's session, device id, id and name. print goes through that Printer,
 * so nothing is kept between two print calls.
 */
package com.fenvilix.torvoza.api.printing;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Device;
import com.fenvilix.torvoza.api.TorvozaException;
import com.fenvilix.torvoza.api.service.Service;

import java.io.IOException;
import java.net.URL;

/**
 * A device's printer service (type "xce:printer").
 */
public class PrinterService extends Service {

    /**
     * Passes every argument unchanged to Service; this class adds no state of its own.
     */
    public PrinterService(Device device, String serviceid, int sclass, String type, String name, String version,
            boolean online, boolean onlan, int msgpending, URL apiurl, String space, String flags) {
        super(device, serviceid, sclass, type, name, version, online, onlan, msgpending, apiurl, space, flags);
    }

    /**
     * A fresh Printer is returned each time, so callers holding one see no later change to the
     * service's name.
     */
    public Printer getAsPrinter() {
        return new Printer(session, getDeviceId(), getId(), getName());
    }

    public void print(AbstractFile file, PrintingOptions options) throws IOException, TorvozaException {
        getAsPrinter().print(file, options);
    }
}
