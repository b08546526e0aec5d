/*
 * Answers each account query with a fresh HTTP GET through HTTPUtils, authenticated by the
 * session's valtoken, and hands the reply text to a parser class. Services and printing services
 * are gathered from the devices that listDevices returns. getPrinters merges printers from
 * printing services with shared-printer albums. The by-name lookups scan the list results in
 * order.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.entity.FileId;
import com.fenvilix.torvoza.api.json.JsonResponse;
import com.fenvilix.torvoza.api.printing.Printer;
import com.fenvilix.torvoza.api.printing.PrinterService;
import com.fenvilix.torvoza.api.service.Service;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class UserImpl implements User, Serializable {
	/**
	 * One Gson parser is shared by all instances; it is used only to read the public-link reply.
	 */
	private final static JsonParser PARSER = new JsonParser();
	private final String userid;
	private final String screenName;
	private final String email;
	private final TorvozaAPI session;
	/**
	 * Filled by UserCreator through addEmail after construction, and getEmails returns this same
	 * list.
	 */
	private List<Email> emails = new ArrayList<Email>();
	
	protected UserImpl(String userid, String screenName, String email, TorvozaAPI session) {
		this.userid = userid;
		this.screenName = screenName;
		this.email = email;
		this.session = session;
	}
	
	/**
	 * Matching is exact and case-sensitive, and the first service in device order wins.
	 */
	public FileService getServiceByName(String servicename) throws IOException, TorvozaException {
		List<FileService> services = listServices();
		for (FileService service :services) {
			if (servicename.equals(service.getName())) {
				return service;
			}
		}
		// A missing name throws, while getAlbumByName returns null in the same case.
		throw new NoSuchServiceException("Couldn't find service named " + servicename);
	}
	
	protected TorvozaAPI getSession() {
		return session;
	}
	
	protected void addEmail(Email email) {
		emails.add(email);
	}

	public String getUserid() {
		return userid;
	}
 
	public String getScreenName() {
		return screenName;
	}
	
	public String getEmail() {
		return email;
	}
	
	public List<Email> getEmails() {
		return emails;
	}
	
	/**
	 * 
	 * @return authentication token of the session
	 */
	private String getValtoken() {
		return session.getValtoken();
	}
	
	public List<Device> listDevices() throws IOException, TorvozaException {
		StringBuffer requestParameters = new StringBuffer();
		requestParameters.append("valtoken=").append(getValtoken());
		JsonResponse response =  HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.LIST_DEVICES), requestParameters.toString());
		
		// The reply text goes to DeviceCreator for parsing, with the session attached to each
		// device.
		return DeviceCreator.listDevices(response.getText(), session);
	}
	
	public List<FileService> listServices() throws IOException, TorvozaException {
		// The call is dispatched dynamically, so UserCached's device cache is used when present;
		// the services are flattened in device order.
		List<Device> devices = listDevices();
		ArrayList<FileService> services = new ArrayList<FileService>();
		for (Device device : devices) {
			services.addAll(device.getFileServices());
		}
		return services;
	}
	

	public List<PrinterService> listPrintingServices() throws IOException, TorvozaException {
		List<Device> devices = listDevices();
		ArrayList<PrinterService> services = new ArrayList<PrinterService>();
		for (Device device : devices) {
			services.addAll(device.getPrinterServices());
		}
		return services;
	}
	
	/**
	 * Makes two requests: the device list first, then the service RPC, whose reply ServiceCreator
	 * combines with those devices.
	 */
	public List<Service> listServicesRpc() throws IOException, TorvozaException {
		List<Device> devices = listDevices();
		StringBuffer requestParameters = new StringBuffer();
		requestParameters.append("valtoken=").append(getValtoken());
		JsonResponse response =  HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.LIST_SERVICES), requestParameters.toString());
		return ServiceCreator.listServices(response.getText(), devices);
	}
	
	public List<Album> listOwnerAlbums() throws IOException, TorvozaException {
		return listAlbums(false);
	}
	
	public List<Album> listSharedAlbums() throws IOException, TorvozaException {
		return listAlbums(true);
	} 
	
	public List<Album> listAlbums(Boolean shared) throws IOException, TorvozaException {
		StringBuffer requestParameters = new StringBuffer();
		requestParameters.append("valtoken=").append(getValtoken());
		// The shared flag selects which of the two album RPCs is called.
		JsonResponse response =  HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(shared ? Method.LIST_SHARED_ALBUMS : Method.LIST_OWNER_ALBUMS), requestParameters.toString());
		List<Album> listAlbums = AlbumHandler.listAlbums(session, response.getText());
		// The order matters: albums with a null root are removed first, so filterOutNonFolders can
		// call getRoot().getType() without a null root.
		filterOutEmptyRoot(listAlbums);
		filterOutNonFolders(listAlbums);
		return listAlbums;
	}

	private void filterOutEmptyRoot(List<Album> listAlbums) {
		for (Iterator<Album> iterator = listAlbums.iterator(); iterator.hasNext();) {
			Album album = iterator.next();
			// Removal goes through the iterator, so the parsed list must support remove.
			if (album.getRoot() == null) {
				iterator.remove();
			}
		}
	}
	
	private void filterOutNonFolders(List<Album> listAlbums) {
		for (Iterator<Album> iterator = listAlbums.iterator(); iterator.hasNext();) {
			Album album = iterator.next();
			if (album.getRoot().getType() != AbstractFile.TYPE.DIRECTORY) {
				iterator.remove();
			}
		}
	}

	public Album getAlbumByName(Boolean shared, String name) throws IOException, TorvozaException {
		List<Album> albums = listAlbums(shared);
		for (Album album : albums) {
			// Returns the first album whose name matches exactly, in the order the service listed
			// them.
			if (album.getName().equals(name)) {
				return album;
			}
		}
		return null;
	}	
	
	public void registerDevice(String deviceid) throws IOException, TorvozaException {
		StringBuffer requestParameters = new StringBuffer();
		requestParameters.append("valtoken=").append(getValtoken());
		// The device id is sent as the devtoken parameter.
		requestParameters.append("&").append("devtoken=").append(deviceid);
		// The reply is discarded, and nothing is returned to the caller.
		HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.REGISTER_DEVICE), requestParameters.toString());
	}
	
	/**
	 * Nothing to load here; UserCached overrides this to preload its caches.
	 */
	public void init() {
	}


	public Collection<Printer> getPrinters() throws IOException, TorvozaException {
		// The LinkedHashSet drops printers that are equal and keeps insertion order: printers from
		// printing services first, then shared-printer albums.
		LinkedHashSet<Printer> printers = new LinkedHashSet<Printer>();
		List<PrinterService> listPrintingServices = listPrintingServices();
		for (PrinterService printerService : listPrintingServices) {
			printers.add(printerService.getAsPrinter());
		}
		List<Album> sharedAlbums = listSharedAlbums();
		for (Album album : sharedAlbums) {
			// Only shared-printer albums with a root are used: the root supplies the device and
			// service ids, and the album name becomes the printer name.
			if (album.getType().equals(Album.Type.SHARED_PRINTER) &&
					album.getRoot() != null) {
				printers.add(new Printer(getSession(), album.getRoot().getDeviceId(), album.getRoot().getServiceId(), album.getName()));
			}
		}
		return printers;
	}


	 public List<FileId> listPublicLinks() throws IOException,
	 		TorvozaException {
	 	 List<FileId> publicLinks = new ArrayList<FileId>();
	 	 RpcParams rpcParams = new RpcParams();
	 	 rpcParams.putValtoken(getValtoken());
	 	 // This request passes an RpcParams object rather than a query string.
	 	 JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.LIST_SHAERS), rpcParams);
		 JsonElement element = PARSER.parse(response.getText());
		 if (!element.isJsonObject()) throw new IOException("Could not parse response");
		 // Each entry of the "shares" array must be an object, or the whole call fails with
		 // IOException.
		 JsonArray sharesElement = element.getAsJsonObject().getAsJsonArray("shares");
		 for (Iterator<JsonElement> iterator = sharesElement.iterator(); iterator.hasNext();) {
			 JsonElement shareElement = iterator.next();
			 if (!shareElement.isJsonObject()) throw new IOException("Could not parse response");
			 JsonObject shareObj = shareElement.getAsJsonObject();
			 String deviceid = shareObj.get("deviceid").getAsString();
			 String serviceid = shareObj.get("serviceid").getAsString();
			 String fileid = shareObj.get("fileid").getAsString();
			 // FileId takes the ids in the order fileid, serviceid, deviceid, which is the reverse
			 // of the order they are read in.
			 publicLinks.add(new FileId(fileid, serviceid, deviceid));
		 }
		 return publicLinks;
	 }

	
}
