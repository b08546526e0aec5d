/*
 * Identifies a printer by device and service id and sends print jobs to it as one GET request to
 * the print endpoint. print gathers the session's valtoken, the target ids, the file details and
 * the options into RpcParams and sends them. Equality and hash ignore the session and the display
 * name.
 */
package com.fenvilix.torvoza.api.printing;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.HTTPUtils;
import com.fenvilix.torvoza.api.Method;
import com.fenvilix.torvoza.api.RpcParams;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.TorvozaException;
import com.fenvilix.torvoza.api.utils.CharEscapers;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Objects;

/**
 * A printer of a device's printer service, or one shared with the user; two are equal when they
 * are on the same device and service.
 */
public class Printer implements Serializable {

    private final TorvozaAPI session;
    private final String deviceId;
    private final String serviceId;
    private final String name;

    public Printer(TorvozaAPI session, String deviceId, String serviceId, String name) {
        this.session = session;
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Sends the file to the printer; the printer fetches it from its download URL.
     */
    public void print(AbstractFile file, PrintingOptions options) throws IOException, TorvozaException {
        RpcParams rpcParams = new RpcParams();
        rpcParams.putValtoken(session.getValtoken());
        rpcParams.putDeviceId(deviceId);
        rpcParams.putServiceId(serviceId);
        // The file URL, name and MIME type, and the paper size, are query-escaped before they are
        // added. The page range and orientation go in unescaped.
        rpcParams.putFiledurl(CharEscapers.escapeUriQuery(file.getFileUrl()));
        rpcParams.putFilename(CharEscapers.escapeUriQuery(file.getName()));
        rpcParams.putMimetype(CharEscapers.escapeUriQuery(file.getMimetype()));
        rpcParams.putNumcopies(String.valueOf(options.getNumcopies()));
        rpcParams.putPagerange(options.getPagerange());
        // The orientation goes out as its enum constant's name in lower case.
        rpcParams.putPageOrientation(options.getOrientation().name().toLowerCase());
        // The two flags are sent as "1" or "0".
        rpcParams.putGrayscale(options.isGrayscale() ? "1" : "0");
        rpcParams.putFitToPage(options.isFitToPage() ? "1" : "0");
        rpcParams.putPaperSize(CharEscapers.escapeUriQuery(options.getPaperSize()));
        // Failures surface as the declared IOException or TorvozaException, and the response is
        // not read here.
        HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(new URL(HTTPUtils.BASE_PRINT_URL), Method.PRINT_FILE),
                rpcParams);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Printer)) {
            return false;
        }
        Printer other = (Printer) obj;
        // The name is left out, so two Printer objects for the same device and service but with
        // different names are equal and hash alike.
        return Objects.equals(deviceId, other.deviceId) && Objects.equals(serviceId, other.serviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, serviceId);
    }
}
