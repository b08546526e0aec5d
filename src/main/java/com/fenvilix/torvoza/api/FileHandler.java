/*
 * Turns JSON text from the remote file API into file objects, and issues the GET requests that
 * list, search, fetch, create, rename, move, copy and remove files. Each request method builds a
 * query string that starts with the session's valtoken and usually adds device and service ids. It
 * sends that string through HTTPUtils and passes the response text to one of two parsing paths.
 * parseFile builds OwnerFile objects for a single device and service. parseSharedFile first looks
 * for a match in the user's own services and otherwise builds a SharedFile. Both listing paths
 * accept "files" as either one object or an array, and they unwrap entries nested under "file".
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.json.JsonResponse;
import com.fenvilix.torvoza.api.utils.CharEscapers;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

class FileHandler {

	/**
	 * A single Gson parser is shared by every static method here; each call passes in its own
	 * text.
	 */
	private final static JsonParser parser = new JsonParser();

	/**
	 * Parses a file listing response that carries a totalcount.
	 * The device and service of the files are taken from the given service.
	 */
	protected static FilesList listFiles(String result, FileService service) throws IOException {
		// Malformed text makes Gson throw its own unchecked exception here. Only well-formed JSON
		// that is not an object reaches the IOException below.
		JsonElement element = parser.parse(result);

		if (!element.isJsonObject()) throw new IOException("Could not parse response");

		JsonObject obj = element.getAsJsonObject();

		// The total reported by the server is stored in the FilesList before any entries are
		// added, so it can differ from the number of files in this one response.
		int totalcount = JsonObjectUtil.getAsInt(obj.get("totalcount"));
		FilesList list = new FilesList(totalcount);

		JsonElement filesElement = obj.get("files");
		if (filesElement != null) {
			JsonArray jsonArray = null;
			// A lone file object is wrapped in a one-element array so that both response shapes go
			// through the same loop. Any other shape, such as a string, leaves jsonArray null, and
			// the array overload of listFiles turns that into an empty list.
			if (filesElement.isJsonObject()) {
				jsonArray = new JsonArray();
				jsonArray.add(filesElement);
			} else if (filesElement.isJsonArray()) {
				jsonArray = filesElement.getAsJsonArray();
			}

			// The device comes from service.getDevice(), so the filter in parseFile compares each
			// entry against that service and its own device.
			list.addAll(listFiles(jsonArray, service.getDevice(), service));
		}

		return list;
	}

	/**
	 * Returns a plain List without the total count, and uses the caller's device in place of
	 * service.getDevice() when filtering entries.
	 */
	protected static List<AbstractFile> listFilesAsList(String result, Device device, FileService service) throws IOException {
		JsonElement element = parser.parse(result);

		if (!element.isJsonObject()) throw new IOException("Could not parse response");

		JsonObject obj = element.getAsJsonObject();

		// As in listFiles(String, FileService), a missing "files" key gives an empty list. The
		// device is passed in instead of being taken from the service.
		JsonElement filesElement = obj.get("files");
		// Stays null if "files" is neither an object nor an array; the array overload of listFiles
		// then returns an empty list.
		JsonArray jsonArray = null;

		if (filesElement == null) {
			return new ArrayList<>();
		} else if (filesElement.isJsonObject()) {
			jsonArray = new JsonArray();
			jsonArray.add(filesElement);
		} else if (filesElement.isJsonArray()) {
			jsonArray = filesElement.getAsJsonArray();
		}

		return listFiles(jsonArray, device, service);
	}


	/**
	 * All files listed this way are files within the same device/service boundary;
	 * entries belonging to another device or service are skipped.
	 */
	protected static List<AbstractFile> listFiles(JsonArray jsonArray, Device device, FileService service) throws IOException {
		// Both branches start with a fresh mutable list, so callers can add to the result whether
		// or not the input was null.
		List<AbstractFile> files;

		if (jsonArray == null) {
			files = new ArrayList<>();
		} else {

			files = new ArrayList<>();
			JsonElement fileElement;

			for (Iterator<JsonElement> iterator = jsonArray.iterator(); iterator.hasNext(); ) {
				fileElement = iterator.next();

				// A single non-object entry aborts the whole listing with an IOException, and
				// every file already parsed in this call is discarded.
				if (!fileElement.isJsonObject()) throw new IOException("Could not parse response");

				//Some entries wrap the file in a "file" sub-object, so unwrap it.
				if(fileElement.getAsJsonObject().get("file") != null){
					fileElement = fileElement.getAsJsonObject().get("file");
				}

				AbstractFile file = parseFile(fileElement, device, service);
				// parseFile returns null for entries whose deviceid or serviceid differs from the
				// given ones. Those entries are dropped silently, so the result can hold fewer
				// files than the array.
				if(file != null) files.add(file);
			}
		}
		return files;
	}

	/**
	 * Searches the given device and service and keeps fetching further pages
	 * while the listing reports more results.
	 */
	protected static FilesList searchAllFiles(URL apiUrl, TorvozaAPI session, Device device, FileService service, Integer pageoffset, Integer maxcount, SearchCriteria searchCriteria, SortCriteria sortCriteria)
	throws IOException, TorvozaException {

		// Builds the same parameter set as searchFiles, because later pages are requested through
		// that method with identical criteria.
		StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());

        requestParameters.append("&deviceid=").append(device.getId());
		requestParameters.append("&serviceid=").append(service.getId());
		requestParameters.append("&searchcrit=").append(searchCriteria.toString());
		// pageoffset, maxcount and sortcrit are left out of the query entirely when they are null.
		if(pageoffset != null) requestParameters.append("&pageoffset=").append(pageoffset);
		if(maxcount != null) requestParameters.append("&maxcount=").append(maxcount);
		if(sortCriteria != null) requestParameters.append("&sortcrit=").append(sortCriteria);

        // Paging continues from the requested offset. For example, with pageoffset 2 the first
        // request uses page 2 and the loop then asks for pages 3, 4 and so on; with a null offset
        // it starts at 0 and continues from 1.
        int page = 0;
        if (pageoffset != null) {
            page = pageoffset;
        }

		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(apiUrl, Method.SEARCH_FILES), requestParameters.toString());

        FilesList allFiles = listFiles(response.getText(), service);

        // Each further page is merged into allFiles, and the loop ends only when
        // allFiles.hasMore() returns false after pages have been added. Every iteration is a
        // separate network request, and any failure propagates out without returning the pages
        // already merged.
        while(allFiles.hasMore()){ //page through to pull all the results
            page++;
            FilesList pageFiles = FileHandler.searchFiles(apiUrl, session, device, service, page, maxcount, searchCriteria, sortCriteria);
            allFiles.addAll(pageFiles);
        }
		return allFiles;
	}



    /**
     * Searches the given device and service, returning a single page of results.
     */
    protected static FilesList searchFiles(URL apiUrl, TorvozaAPI session, Device device, FileService service, Integer pageoffset, Integer maxcount, SearchCriteria searchCriteria, SortCriteria sortCriteria)
            throws IOException, TorvozaException {

        // One request with no paging; searchAllFiles calls this for every page after its first.
        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());

        requestParameters.append("&deviceid=").append(device.getId());
        requestParameters.append("&serviceid=").append(service.getId());
        requestParameters.append("&searchcrit=").append(searchCriteria.toString());
        if(pageoffset != null) requestParameters.append("&pageoffset=").append(pageoffset);
        if(maxcount != null) requestParameters.append("&maxcount=").append(maxcount);
        if(sortCriteria != null) requestParameters.append("&sortcrit=").append(sortCriteria);

        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(apiUrl, Method.SEARCH_FILES), requestParameters.toString());

        // The result is filtered by the service and its device, so the returned list may be
        // shorter than the page the server sent.
        return FileHandler.listFiles(response.getText(), service);

    }

	/**
	 * Expects a JSON object. A null element, for example from a response without a "file" key,
	 * fails on the first line. A non-object element makes Gson's getAsJsonObject throw.
	 */
	protected static AbstractFile parseFile(JsonElement jsonElement, Device device, FileService service){
		JsonObject fileObj = jsonElement.getAsJsonObject();
		AbstractFile file;

		// A missing deviceid or serviceid falls back to the given ids, so entries that leave them
		// out are always accepted by the check below.
		String deviceid = JsonObjectUtil.getAsString(fileObj.get("deviceid"), device.getId());
		String serviceid = JsonObjectUtil.getAsString(fileObj.get("serviceid"), service.getId());

		// For example, with device "d1" and service "s1", an entry carrying deviceid "d2" yields
		// null. An entry with no ids at all yields an OwnerFile.
		if (device.getId().equals(deviceid) && service.getId().equals(serviceid)) {

			String name = JsonObjectUtil.getAsString(fileObj.get("name"));
			String fileid = JsonObjectUtil.getAsString(fileObj.get("fileid"));
			String parentid = JsonObjectUtil.getAsString(fileObj.get("parentid"));
			String mimetype = JsonObjectUtil.getAsString(fileObj.get("mimetype"));
			long creationTime = JsonObjectUtil.getAsLong(fileObj.get("mtime"));
			long modificationTime = JsonObjectUtil.getAsLong(fileObj.get("mtime"));
			long size = JsonObjectUtil.getAsLong(fileObj.get("size"));
			String preview = JsonObjectUtil.getAsString(fileObj.get("preview"));
			String thumbnail = JsonObjectUtil.getAsString(fileObj.get("thumbnail"));
			// A missing "type" key is passed to TYPE.get as Integer.MIN_VALUE.
			AbstractFile.TYPE type = AbstractFile.TYPE.get(JsonObjectUtil.getAsInt(fileObj.get("type"), Integer.MIN_VALUE));
			String filename = JsonObjectUtil.getAsString(fileObj.get("filename"));
			String stream = JsonObjectUtil.getAsString(fileObj.get("stream"));
			String streamtype = JsonObjectUtil.getAsString(fileObj.get("streamtype"));
			String livestream = JsonObjectUtil.getAsString(fileObj.get("livestream"));
			String flvstream = JsonObjectUtil.getAsString(fileObj.get("flvstream"));
			String spaceid = JsonObjectUtil.getAsString(fileObj.get("spaceid"));
			// The four stamp fields use Long.MIN_VALUE as their fallback for a missing key, unlike
			// size and the mtime-based times, which use the single-argument getter.
			long xcstamp = JsonObjectUtil.getAsLong(fileObj.get("xcstamp"), Long.MIN_VALUE);
			long tnstamp = JsonObjectUtil.getAsLong(fileObj.get("tnstamp"), Long.MIN_VALUE);
			long mdstamp = JsonObjectUtil.getAsLong(fileObj.get("mdstamp"), Long.MIN_VALUE);
			long origtime = JsonObjectUtil.getAsLong(fileObj.get("origtime"), Long.MIN_VALUE);

			// The OwnerFile takes its session from the device rather than from a session argument,
			// and keeps references to the same device and service objects that were passed in.
			file = new OwnerFile(
				device.getSession(), name, fileid, parentid, device, service, mimetype, creationTime, modificationTime, size
				, preview, thumbnail, type, filename, stream, xcstamp, tnstamp, mdstamp, origtime, streamtype, livestream
				, flvstream, spaceid
			);
		} else {
			file = null; //the file belongs to another device or service
		}

		return file;

	}

	/**
	 * Looks the file up in the user's own services first; if it is not found there,
	 * a SharedFile is built from the response instead.
	 */
	protected static AbstractFile parseSharedFile(JsonElement jsonElement, String device, String service, TorvozaAPI session) throws IOException, TorvozaException{
		// Passing null for device or service turns off the id comparison completely, which is how
		// listSharedFiles accepts every entry. When both ids are given, missing ids in the element
		// fall back to them.
		JsonObject fileObj = jsonElement.getAsJsonObject();

		String deviceid = JsonObjectUtil.getAsString(fileObj.get("deviceid"), device);
		String serviceid = JsonObjectUtil.getAsString(fileObj.get("serviceid"), service);

		if (device == null || service == null || device.equals(deviceid) && service.equals(serviceid)) {

			// When no service matches, or every match throws NoSuchFileException, the code
			// continues below and builds a SharedFile from this same element.
			String fileid = JsonObjectUtil.getAsString(fileObj.get("fileid"));

            // Every call asks the session's user for its service list, so parsing many shared
            // entries repeats this lookup once per entry.
            List<FileService> services = session.getUser().listServices();

            AbstractFile file;

            // Only services whose id equals the element's serviceid are queried. The first
            // non-null file found is returned as is, and the element's remaining fields are then
            // ignored. A null serviceid matches no service.
            for (FileService fileService : services) {
                if (fileService.getId().equals(serviceid)) {
                    file = null;
                    try {
                        file = fileService.getFileByFileId(fileid);
                    } catch (NoSuchFileException e) {
                        //this is to be expected, we need to check the next service
                    }
                    if (file != null) return file;
                }
            }



			String name = JsonObjectUtil.getAsString(fileObj.get("name"));
			String parentid = JsonObjectUtil.getAsString(fileObj.get("parentid"));
			String mimetype = JsonObjectUtil.getAsString(fileObj.get("mimetype"));
			long creationTime = JsonObjectUtil.getAsLong(fileObj.get("mtime"));
			long modificationTime = JsonObjectUtil.getAsLong(fileObj.get("mtime"));
			long size = JsonObjectUtil.getAsLong(fileObj.get("size"));
			String preview = JsonObjectUtil.getAsString(fileObj.get("preview"));
			String thumbnail = JsonObjectUtil.getAsString(fileObj.get("thumbnail"));
			AbstractFile.TYPE type = AbstractFile.TYPE.get(JsonObjectUtil.getAsInt(fileObj.get("type"), Integer.MIN_VALUE));
			String filename = JsonObjectUtil.getAsString(fileObj.get("filename"));
			String stream = JsonObjectUtil.getAsString(fileObj.get("stream"));
			String streamtype = JsonObjectUtil.getAsString(fileObj.get("streamtype"));
			String livestream = JsonObjectUtil.getAsString(fileObj.get("livestream"));
			String flvstream = JsonObjectUtil.getAsString(fileObj.get("flvstream"));
			// The spaceid value is read here but not stored, and it is not passed to SharedFile.
			JsonObjectUtil.getAsString(fileObj.get("spaceid"));
			long xcstamp = JsonObjectUtil.getAsLong(fileObj.get("xcstamp"), Long.MIN_VALUE);
			long tnstamp = JsonObjectUtil.getAsLong(fileObj.get("tnstamp"), Long.MIN_VALUE);
			long mdstamp = JsonObjectUtil.getAsLong(fileObj.get("mdstamp"), Long.MIN_VALUE);
			long origtime = JsonObjectUtil.getAsLong(fileObj.get("origtime"), Long.MIN_VALUE);
			String apiurl = JsonObjectUtil.getAsString(fileObj.get("apiurl"));

			// A malformed apiurl is logged as a warning rather than thrown, and the SharedFile
			// then receives a null URL.
			URL url = null;
			try {
				url = new URL(apiurl);
			} catch (MalformedURLException e) {
				TorvozaAPI.getLogger().warning(e.toString());
			}

			// The SharedFile constructor takes its arguments in a different order from OwnerFile,
			// and it is given the session argument directly.
			file = new SharedFile(
				serviceid, deviceid, size, modificationTime, type, fileid, filename, name, mimetype, xcstamp, mdstamp, stream
				, streamtype, origtime, parentid, livestream, flvstream, preview, tnstamp, thumbnail, creationTime
				, session, url
			);

			return file;
		} else {
			return null;
		}
	}

	/**
	 * Same as above, with the device and service ids read from the element itself.
	 */
	protected static AbstractFile parseSharedFile(JsonElement jsonElement, TorvozaAPI session) throws IOException, TorvozaException{
		JsonObject fileObj = jsonElement.getAsJsonObject();

		// The ids handed back to the four-argument overload come from this same element, so its id
		// check compares the element's values against themselves.
		String deviceid = JsonObjectUtil.getAsString(fileObj.get("deviceid"));
		String serviceid = JsonObjectUtil.getAsString(fileObj.get("serviceid"));

		return FileHandler.parseSharedFile(jsonElement, deviceid, serviceid, session);
	}

    /**
     * The response must contain a "file" object. The result is null if that file reports a
     * different device or service.
     */
    protected static AbstractFile getFileByFileId(URL url, TorvozaAPI session, String fileId, Device device, FileService service) throws IOException, TorvozaException {

        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());

        requestParameters.append("&deviceid=").append(device.getId());
        requestParameters.append("&serviceid=").append(service.getId());
        requestParameters.append("&fileid=").append(fileId);

        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.GET_FILE), requestParameters.toString());

		JsonElement element = parser.parse(response.getText());

        return parseFile(element.getAsJsonObject().get("file"), device, service);
    }

    protected static AbstractFile getFileByPath(URL url, TorvozaAPI session, String path, Device device, FileService service)
	throws IOException, TorvozaException {
        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());

        requestParameters.append("&deviceid=").append(device.getId());
        requestParameters.append("&serviceid=").append(service.getId());
        // The path is escaped for the query string, whereas fileId in getFileByFileId is appended
        // unchanged.
        requestParameters.append("&filename=").append(CharEscapers.escapeUriQuery(path));

        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.GET_FILE), requestParameters.toString());

		JsonElement element = parser.parse(response.getText());

        return parseFile(element.getAsJsonObject().get("file"), device, service);
    }

    /**
     * Uses RpcParams instead of a StringBuffer. Because filename.trim() is called, filename must
     * not be null.
     */
    private static JsonResponse createFileRpc(URL apiurl, TorvozaAPI session, String parentid, String deviceid, String serviceid, String filename, AbstractFile.TYPE type, String spaceid, String origin, String mimetype, Long time)
    throws IOException, TorvozaException {

		RpcParams rpcParams = new RpcParams();

		rpcParams.putValtoken(session.getValtoken());
		rpcParams.putDeviceId(deviceid);
		rpcParams.putServiceId(serviceid);
		rpcParams.putFilename(CharEscapers.escapeUriQuery(filename.trim()));
		rpcParams.putType(Integer.toString(type.getValue()));
		rpcParams.putOrigin(CharEscapers.escapeUriQuery(origin));
		rpcParams.putMimetype(mimetype);
		rpcParams.putParentid(parentid);
		rpcParams.putSpaceid(spaceid);
		// mtime defaults to the current clock and is overwritten below when a time is given.
		rpcParams.putMtime(Long.toString(System.currentTimeMillis()));
		if (time != null) {
			rpcParams.putCtime(time.toString());
			rpcParams.putMtime(time.toString());
			rpcParams.putOrigtime(time.toString());
			// All three stamps are one second after the given time. For example, time 5000 gives
			// ctime, mtime and origtime "5000", and xcstamp, mdstamp and tnstamp "6000".
			String stamp = Long.toString(time + 1000L);
			rpcParams.putXcstamp(stamp);
			rpcParams.putMdstamp(stamp);
			rpcParams.putTnstamp(stamp);
		}

		return HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(apiurl, Method.CREATE_FILE), rpcParams);
	}

	protected static AbstractFile createFile(URL apiurl, TorvozaAPI session, String parentid, Device device, FileService service, String filename, AbstractFile.TYPE type, String spaceid, String origin, String mimetype, Long time)
	throws IOException, TorvozaException {

		JsonResponse response = createFileRpc(apiurl, session, parentid, device.getId(), service.getId(), filename, type, spaceid, origin, mimetype, time);

		JsonElement element = parser.parse(response.getText());

		// parseFile yields null if the created file comes back under another device or service id.
		return parseFile(element.getAsJsonObject().get("file"), device, service);
	}

	/**
	 * Creates a file and parses the response as a shared file.
	 */
	protected static AbstractFile createFile(URL apiurl, TorvozaAPI session, String parentid, String deviceId, String serviceId, String filename, AbstractFile.TYPE type, String spaceid)
	throws IOException, TorvozaException {
		// origin, mimetype and time are all null here, so no ctime, origtime or stamps are sent,
		// and mtime comes from the clock.
		JsonResponse response = createFileRpc(apiurl, session, parentid, deviceId, serviceId, filename, type, spaceid, null, null, null);
		JsonElement element = parser.parse(response.getText());
		// Goes through parseSharedFile, so the new file may come back as the user's own file if
		// one of their services with that id can find it.
		return parseSharedFile(element.getAsJsonObject().get("file"), deviceId, serviceId, session);
	}

	protected static String removeFile(URL url, TorvozaAPI session, AbstractFile fileToRemove, String deviceId, String serviceId, String spaceid) throws IOException, TorvozaException {
		StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());

		requestParameters.append("&deviceid=").append(deviceId);
		requestParameters.append("&serviceid=").append(serviceId);
		requestParameters.append("&fileid=").append(fileToRemove.getId());
		// recurse=1 is sent on every removal; spaceid is escaped and added only when present.
		requestParameters.append("&recurse=1");

		if(spaceid != null) requestParameters.append("&spaceid=").append(CharEscapers.escapeUriQuery(spaceid));

		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.REMOVE_FILE), requestParameters.toString());

		// Only the "progressid" of the response is returned; the outcome of the removal is not
		// read here.
		return JsonObjectUtil.getAsString(parser.parse(response.getText()).getAsJsonObject().get("progressid"));

	}

	/**
	 * Copies one file into the given directory and returns the progress id.
	 */
	protected static String copyFile(URL url, TorvozaAPI session, AbstractFile orig, AbstractFile destDir) throws IOException, TorvozaException {

		StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
		requestParameters.append("&deviceid=").append(orig.getDeviceId());
		requestParameters.append("&serviceid=").append(orig.getServiceId());
		requestParameters.append("&fileid=").append(orig.getId());
		requestParameters.append("&dstdeviceid=").append(destDir.getDeviceId());
		requestParameters.append("&dstserviceid=").append(destDir.getServiceId());
		// The destination is identified by the directory's own device, service and file id.
		requestParameters.append("&dstfileid=").append(destDir.getId());

		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.COPY_FILE), requestParameters.toString());

		return JsonObjectUtil.getAsString(parser.parse(response.getText()).getAsJsonObject().get("progressid"));

	}

	/**
	 * Copies into a service as a whole: the destination device comes from destService.getDevice(),
	 * and dstfileid is sent as the fixed value "0".
	 */
	protected static String copyFile(URL url, TorvozaAPI session, AbstractFile orig, FileService destService) throws IOException, TorvozaException {

		StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
		requestParameters.append("&deviceid=").append(orig.getDeviceId());
		requestParameters.append("&serviceid=").append(orig.getServiceId());
		requestParameters.append("&fileid=").append(orig.getId());
		requestParameters.append("&dstdeviceid=").append(destService.getDevice().getId());
		requestParameters.append("&dstserviceid=").append(destService.getId());
		requestParameters.append("&dstfileid=").append("0");

		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.COPY_FILE), requestParameters.toString());

		return JsonObjectUtil.getAsString(parser.parse(response.getText()).getAsJsonObject().get("progressid"));

	}

    protected static FilesList listAlbumFiles(TorvozaAPI session, URL url, String albumid, FileService service)
            throws IOException, TorvozaException {

        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());

        requestParameters.append("&albumid=").append(albumid);

        // The request URL is built from the method alone. Entries are filtered against the given
        // service and its device, so album files from other services are dropped.
        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.LIST_ALBUM_FILES), requestParameters.toString());

        return FileHandler.listFiles(response.getText(), service);

    }

	protected static FilesList listSharedAlbumFiles(String albumid, TorvozaAPI session) throws IOException, TorvozaException {

		StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken()); //get the val token

        requestParameters.append("&albumid=").append(albumid);

        // Parsed as shared files with no device or service filter, so every object entry in the
        // album is kept.
        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.LIST_ALBUM_FILES), requestParameters.toString());

		return listSharedAlbumFiles(session, response.getText());

	}

	/**
	 * Sends MOVE_FILE without a parentid, so only the name changes. The same escaped name is sent
	 * both as filename and as name.
	 */
	protected static AbstractFile rename(URL url, TorvozaAPI session, OwnerFile file, String newname) throws IOException, TorvozaException {

		String escapedName = newname == null ? null : CharEscapers.escapeUriQuery(newname);

		StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
		requestParameters.append("&deviceid=").append(file.getDeviceId());
		requestParameters.append("&serviceid=").append(file.getServiceId());
		requestParameters.append("&fileid=").append(file.getId());
		requestParameters.append("&filename=").append(escapedName);
		requestParameters.append("&name=").append(escapedName);

		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.MOVE_FILE), requestParameters.toString());

		JsonElement fileElement = parser.parse(response.getText());

		// The response is parsed with the original file's device and service, so the result is
		// null if the server reports other ids.
		return FileHandler.parseFile(fileElement.getAsJsonObject().get("file"), file.getDevice(), file.getService());

	}

	protected static AbstractFile rename(URL url, TorvozaAPI session, SharedFile file, String newname) throws IOException, TorvozaException {

		String escapedName = newname == null ? null : CharEscapers.escapeUriQuery(newname);

		StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
		requestParameters.append("&deviceid=").append(file.getDeviceId());
		requestParameters.append("&serviceid=").append(file.getServiceId());
		requestParameters.append("&fileid=").append(file.getId());
		requestParameters.append("&filename=").append(escapedName);
		requestParameters.append("&name=").append(escapedName);

		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.MOVE_FILE), requestParameters.toString());

		JsonElement fileElement = parser.parse(response.getText());

		// Keeps the id check by passing the file's own device and service ids, and uses the
		// session stored in the file rather than the session argument.
		return FileHandler.parseSharedFile(fileElement.getAsJsonObject().get("file"), file.getDeviceId(), file.getServiceId(), file.getSession());

	}

	/**
	 * Moves the file into destDir, which must be a directory on the same device and service, under the new name.
	 */
	protected static AbstractFile move(URL url, TorvozaAPI session, OwnerFile file, AbstractFile destDir, String newname) throws IOException, TorvozaException {

		// Objects.equals lets null ids compare equal. Because this check runs first, a rejected
		// move sends no request.
		if (!Objects.equals(file.getDeviceId(), destDir.getDeviceId()) || !Objects.equals(file.getServiceId(), destDir.getServiceId()) || !destDir.isDirectory(false))
			throw new TorvozaException("Target directory is not a directory on the same service as the current file");

		String escapedName = newname == null ? null : CharEscapers.escapeUriQuery(newname);

		StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
		requestParameters.append("&deviceid=").append(file.getDeviceId());
		requestParameters.append("&serviceid=").append(file.getServiceId());
		requestParameters.append("&fileid=").append(file.getId());
		requestParameters.append("&filename=").append(escapedName);
		requestParameters.append("&name=").append(escapedName);
		// Adding parentid is the only difference from the rename request.
		requestParameters.append("&parentid=").append(destDir.getId());

		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.MOVE_FILE), requestParameters.toString());

		JsonElement fileElement = parser.parse(response.getText());

		// destDir was checked to share the file's device and service, so parsing against the
		// original device and service still matches a moved file.
		return FileHandler.parseFile(fileElement.getAsJsonObject().get("file"), file.getDevice(), file.getService());

	}

	protected static AbstractFile move(URL url, TorvozaAPI session, SharedFile file, AbstractFile destDir, String newname) throws IOException, TorvozaException {

		// Same guard as the OwnerFile overload, applied using the SharedFile's stored ids.
		if (!Objects.equals(file.getDeviceId(), destDir.getDeviceId()) || !Objects.equals(file.getServiceId(), destDir.getServiceId()) || !destDir.isDirectory(false))
			throw new TorvozaException("Target directory is not a directory on the same service as the current file");

		String escapedName = newname == null ? null : CharEscapers.escapeUriQuery(newname);

		StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
		requestParameters.append("&deviceid=").append(file.getDeviceId());
		requestParameters.append("&serviceid=").append(file.getServiceId());
		requestParameters.append("&fileid=").append(file.getId());
		requestParameters.append("&filename=").append(escapedName);
		requestParameters.append("&name=").append(escapedName);
		requestParameters.append("&parentid=").append(destDir.getId());

		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.MOVE_FILE), requestParameters.toString());

		JsonElement fileElement = parser.parse(response.getText());

		// Uses the file's own session for any service lookup, the same as the SharedFile rename.
		return FileHandler.parseSharedFile(fileElement.getAsJsonObject().get("file"), file.getDeviceId(), file.getServiceId(), file.getSession());

	}

	/**
	 * Mirrors listFiles(String, FileService), but every entry goes through parseSharedFile without
	 * ids, so no device or service filter is applied.
	 */
	private static FilesList listSharedAlbumFiles(TorvozaAPI session, String result) throws IOException, TorvozaException {

		JsonElement element = parser.parse(result);

		if (!element.isJsonObject()) throw new IOException("Could not parse response");

		JsonObject obj = element.getAsJsonObject();
		int totalcount = JsonObjectUtil.getAsInt(obj.get("totalcount"));
		FilesList list = new FilesList(totalcount);

		JsonElement filesElement = obj.get("files");
		if (filesElement != null) {

			JsonArray jsonArray = null;

			if (filesElement.isJsonObject()) {
				jsonArray = new JsonArray();
				jsonArray.add(filesElement);
			} else if (filesElement.isJsonArray()) {
				jsonArray = filesElement.getAsJsonArray();
			}

			list.addAll(listSharedFiles(jsonArray, session));
		}

		return list;
	}

	private static List<AbstractFile> listSharedFiles(JsonArray jsonArray, TorvozaAPI session) throws IOException, TorvozaException {
		List<AbstractFile> files;

		if (jsonArray == null) {
			files = new ArrayList<>();
		} else {
			files = new ArrayList<>();
			JsonElement fileElement;

			for (Iterator<JsonElement> iterator = jsonArray.iterator(); iterator.hasNext(); ) {
				fileElement = iterator.next();

				if (!fileElement.isJsonObject()) throw new IOException("Could not parse response");

				//Some entries wrap the file in a "file" sub-object, so unwrap it.
				if(fileElement.getAsJsonObject().get("file") != null){
					fileElement = fileElement.getAsJsonObject().get("file");
				}

				// The null ids skip the id comparison, so each object entry either resolves to one
				// of the user's own files or becomes a SharedFile.
				AbstractFile file = parseSharedFile(fileElement, null, null, session);
				if(file != null) files.add(file);
			}
		}
		return files;
	}
}
