/*
 * Turns JSON server responses into Device objects. listDevices reads the root object's "devices"
 * array and builds each entry through createDevice, while getDevice does the same for a single
 * "device" object. createDevice reads the device's fields and its optional "sku" object,
 * constructs the Device, then passes the "services" array to ServiceCreator. The resulting
 * services are split into file and printer lists, which are set back on the device. Both entry
 * points share one static parser.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.printing.PrinterService;
import com.fenvilix.torvoza.api.service.Service;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

class DeviceCreator
{
    /**
     * A single Gson parser is shared by every call, because all methods here are static.
     */
    private final static JsonParser parser = new JsonParser();

    protected static List<Device> listDevices(String result,
            TorvozaAPI session) throws IOException
    {
        List<Device> devices = new ArrayList<Device>();

        JsonElement element = parser.parse(result);

        // A response that is an array or a primitive is rejected with an IOException before
        // getAsJsonObject is reached.
        if (!element.isJsonObject())
        {
            throw new IOException("Could not parse response");
        }

        JsonObject root = element.getAsJsonObject();

        JsonArray devicesElement = root.getAsJsonArray("devices");

        for (JsonElement deviceElement : devicesElement)
        {
            // Each device is parsed in its own try block, so one malformed entry is logged at
            // SEVERE and skipped. For example, three entries where the second lacks "deviceid"
            // yield a list of two devices.
            try
            {
                Device d = createDevice(deviceElement, session);
                devices.add(d);
            }
            catch (Exception e)
            {
                TorvozaAPI.getLogger().log(Level.SEVERE, "Error parsing device: "
                        + deviceElement.toString(),
                        e);
            }
        }
        return devices;
    }

    static Device createDevice(JsonElement deviceElement, TorvozaAPI session)
            throws IOException
    {
        if (!deviceElement.isJsonObject())
        {
            throw new IOException("Could not parse response");
        }

        JsonObject deviceObj = deviceElement.getAsJsonObject();

        // deviceid is read straight from the object rather than through JsonObjectUtil, so a
        // missing key raises an exception here. listDevices logs that exception and skips the
        // device.
        String deviceid = deviceObj.get("deviceid").getAsString();
        String name = JsonObjectUtil.getAsString(deviceObj.get("name"));
        String version = JsonObjectUtil.getAsString(
        		deviceObj.get("version"),null);
        String flags = JsonObjectUtil.getAsString(deviceObj.get("flags"));
        String ownerid = JsonObjectUtil.getAsString(deviceObj.get("ownerid"));
        String type = JsonObjectUtil.getAsString(deviceObj.get("type"));
        int terms = JsonObjectUtil.getAsInt(deviceObj.get("terms"));
        long valstart = JsonObjectUtil.getAsLong(deviceObj.get("valstart"));
        int valend = JsonObjectUtil.getAsInt(deviceObj.get("valend"));
        int provisionflags = JsonObjectUtil.getAsInt(deviceObj
                .get("provisionflags"));
        int authorized = JsonObjectUtil.getAsInt(deviceObj.get("authorized"));
        // Gson returns null when "sku" is absent, and parseSku turns that into a null SKU.
        JsonObject skuObject = deviceObj.getAsJsonObject("sku");
        Device.SKU sku = parseSku(skuObject);

        Device d = new Device(session, deviceid, name, version, flags, ownerid,
        		null, type, terms, valstart, valend, provisionflags, sku,
        		authorized);
        
        // The services are built with d as their owner, so the device must exist before its
        // service list is parsed and attached.
        List<Service> services = ServiceCreator.listServices(
        		deviceObj.getAsJsonArray("services"), d);
        
        
        // Each service is tested separately against FileService and PrinterService, so a service
        // that is neither appears in neither list.
        List<FileService> fileServices = extractFileServices(services);
        
    	d.setFileServices(fileServices);
    	
    	List<PrinterService> printerServices = extractPrinterServices(services);
    	
    	d.setPrinterServices(printerServices);
    	
        return d;
    }

	/**
	 * Keeps only PrinterService instances, in the order they came in, and returns a new list on
	 * each call.
	 */
	private static List<PrinterService> extractPrinterServices(
			List<Service> services) {
    	
    	List<PrinterService> printerServices = new LinkedList<PrinterService>();
    	
    	for (Service service : services) {
			if (service instanceof PrinterService) {
				printerServices.add((PrinterService) service);
			}
		}
		return printerServices;
	}

	private static List<FileService> extractFileServices(
			List<Service> services) {
    	
    	List<FileService> fileServices = new LinkedList<FileService>(); 
    	
    	for (Service service : services) {
			if (service instanceof FileService) {
				fileServices.add((FileService) service);
			}
		}
		return fileServices;
	}

	/**
	 * When the sku object is present, id, oem, name and username are read directly and must all
	 * exist. Only terms goes through JsonObjectUtil.
	 */
	private static Device.SKU parseSku(JsonObject skuObject) {
		Device.SKU sku;
		if (skuObject == null) {
		    sku = null;
		} else {
		    int id = skuObject.get("id").getAsInt();
		    String oem = skuObject.get("oem").getAsString();
		    String skuname = skuObject.get("name").getAsString();
		    String username = skuObject.get("username").getAsString();
		    int skuterms = JsonObjectUtil
		            .getAsInt(skuObject.get("terms"));
		    sku = new Device.SKU(id, oem, skuname, username, skuterms);
		}
		return sku;
	}

	/**
	 * Handles a response wrapping one device under "device", sharing createDevice with the list
	 * path.
	 */
	static Device getDevice(String result, TorvozaAPI session) throws IOException {
		
		JsonElement element = parser.parse(result);
		
		if (!element.isJsonObject()) {
            throw new IOException("Could not parse response");
        }
        JsonObject root = element.getAsJsonObject();
		
		JsonObject deviceElement = root.getAsJsonObject("device");
		return createDevice(deviceElement, session);
	}
   
}
