/*
 * Turns a JSON service listing into Service objects tied to known devices. The string entry points
 * parse the text, require a JSON object and read its services array. Each array element that is an
 * object is parsed and kept only when its deviceid matches a supplied device and its type is
 * recognized: xce:printer becomes a PrinterService and types starting with xce:plugfs become a
 * FileService. A non-object element, an unknown type, an unmatched device or an element that
 * throws while parsing is logged at SEVERE and skipped, so one bad entry does not abort the whole
 * list.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.printing.PrinterService;
import com.fenvilix.torvoza.api.service.Service;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

class ServiceCreator {
	private final static JsonParser parser = new JsonParser();

	protected static List<Service> listServices(String result, Device device) throws IOException {
		return listServices(result, Arrays.asList(device));
	}
	protected static List<Service> listServices(String result, List<Device> devices) throws IOException {
		JsonElement element = parser.parse(result);
		if (!element.isJsonObject()) {
			throw new IOException("Could not parse response");
		}
		return listServices(element.getAsJsonObject().getAsJsonArray("services"), devices);
	}

	public static List<Service> listServices(JsonArray jsonArray, Device device) throws IOException {
		return listServices(jsonArray, Arrays.asList(device));

	}
	private static List<Service> listServices(JsonArray jsonArray, List<Device> devices) throws IOException {
		final List<Service> services = new ArrayList<Service>();

		for (JsonElement serviceElement : jsonArray) {
			if (!serviceElement.isJsonObject()) {
				TorvozaAPI.getLogger().log(Level.SEVERE, "Cannot parse service. Not a json object:" + serviceElement.toString());
			} else {
				try {
					Service s = parseService(serviceElement, devices);
					if (s != null) {
						services.add(s);
					}
				} catch (Exception e) {
					// Catching Exception here means a missing required field such as serviceid,
					// deviceid or type, or a malformed apiurl, drops only this one service.
					TorvozaAPI.getLogger().log(Level.SEVERE,"Error parsing service", e);
				}
			}
		}
		return services;
	}

	private static Service parseService(JsonElement serviceElement, List<Device> devices) throws MalformedURLException {
		JsonObject serviceObj = serviceElement.getAsJsonObject();
		// serviceid, deviceid and type are read directly and must be present; the other fields go
		// through JsonObjectUtil, some with defaults such as Unnamed for the name, 0 for the
		// online and onlan flags and a fixed service URL for apiurl.
		String serviceid = serviceObj.get("serviceid").getAsString();
		String deviceid = serviceObj.get("deviceid").getAsString();
		int sclass = JsonObjectUtil.getAsInt(serviceObj.get("sclass"));
		String type = serviceObj.get("type").getAsString();
		String name = JsonObjectUtil.getAsString(serviceObj.get("name"), "Unnamed");
		String version = JsonObjectUtil.getAsString(serviceObj.get("version"));
		boolean online = JsonObjectUtil.getAsInt(serviceObj.get("online"), 0) == 1 ? true : false;
		int msgpending = JsonObjectUtil.getAsInt(serviceObj.get("msgpending"));
		String apiurl = JsonObjectUtil.getAsString(serviceObj.get("apiurl"), "http://service.torvoza.com/svc/api/");
		String space = JsonObjectUtil.getAsString(serviceObj.get("space"));
		String flags = JsonObjectUtil.getAsString(serviceObj.get("flags"));
		boolean onlan = JsonObjectUtil.getAsInt(serviceObj.get("onlan"), 0) == 1 ? true : false;

		// The first device with an equal id decides the result; devices after it are not examined,
		// and an unknown type returns null even though the id matched.
		for (Device device : devices) {
			if (!deviceid.equals(device.getId())) {
				continue;
			} else {
				if (type.equals("xce:printer")) {
					return new PrinterService(device, serviceid, sclass, type, name, version, online,
							onlan, msgpending, new URL(apiurl), space, flags);
				} else if (type.startsWith("xce:plugfs")) {
					return new FileService(device, serviceid, sclass, type, name, version, online,
							onlan, msgpending, new URL(apiurl), space, flags);
				} else {
					TorvozaAPI.getLogger().log(Level.SEVERE,"Service exists with unrecognized type:"+type );
					return null;
				}
			}
		}
		TorvozaAPI.getLogger().log(Level.SEVERE,"Service exists without matching device. serviceid:"+serviceid + " ; name:"+name );
		return null;
	}

}
