/*
 * Sends list and get-file requests for one device and service, and turns the JSON replies into
 * SharedFile objects. A listing first fetches page zero and reads its totalcount into a FilesList.
 * When the whole list is asked for, it keeps requesting the next pageoffset while the list reports
 * more and appends each page. Entries whose device or service id differs from the handler's are
 * dropped. The parent given at construction supplies the API URL for entries that carry none.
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
import java.util.logging.Level;

class SharedFileHandler {

    private final String deviceid;
    private final String serviceid;
    private final TorvozaAPI session;
    /**
     * Used only as the fallback API URL source in parseFile; the parent argument of the listing
     * methods is separate and supplies parentid.
     */
    private final AbstractFile parent;

    private SharedFileHandler(String deviceid, String serviceid, TorvozaAPI session,
                              AbstractFile parent) {
        this.deviceid = deviceid;
        this.serviceid = serviceid;
        this.session = session;
        this.parent = parent;
    }

    private static final JsonParser parser = new JsonParser();

    /**
     * Returns a new handler on every call; nothing is cached here.
     */
    protected static SharedFileHandler getInstance(TorvozaAPI session, String deviceid, 
    		String serviceid, AbstractFile parent) {
        return new SharedFileHandler(deviceid, serviceid, session, parent);
    }

    protected FilesList listFiles(AbstractFile parent, Integer pageoffset, Integer maxcount,
            SearchCriteria searchcrit, SortCriteria sortcrit) throws IOException, TorvozaException {
        return listFiles(false, null, parent, pageoffset, maxcount, searchcrit, sortcrit);
    }

    protected FilesList listAllFiles(AbstractFile parent) throws IOException, TorvozaException {
        // With all paging arguments null the listing starts at page offset 0 with no maxcount and
        // fetches every page.
        return listFiles(true, null, parent, null, null, null, null);
    }

    private FilesList listFiles(boolean returnAsWhole, String spaceid, AbstractFile parent,
            Integer pageoffset, Integer maxcount, SearchCriteria searchcrit, SortCriteria sortcrit) throws IOException, TorvozaException {

        StringBuffer requestParametersTemp = new StringBuffer("valtoken=").append(session.getValtoken())
                .append("&deviceid=").append(deviceid)
                .append("&serviceid=").append(serviceid);

        // Only spaceid is URI-escaped; the other values are appended as they are. Both callers in
        // this class pass a null spaceid.
        if (spaceid != null)
            requestParametersTemp.append("&spaceid=").append(CharEscapers.escapeUriQuery(spaceid));
        
        if (parent != null) 
        	requestParametersTemp.append("&parentid=").append(parent.getId());

        if (maxcount != null)
            requestParametersTemp.append("&maxcount=").append(maxcount);

        // Appends the criterion's toString, e.g. Descending.DATE adds "&sortcrit=-mtime".
        if (sortcrit != null)
            requestParametersTemp.append("&sortcrit=").append(sortcrit);

        if (pageoffset == null) pageoffset = 0;
        // The base parameters are copied so each later page can append its own pageoffset to the
        // unchanged base.
        StringBuffer requestParameters = new StringBuffer(requestParametersTemp);
        requestParameters.append("&pageoffset=").append(pageoffset);

        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(null, Method.LIST_FILES), requestParameters.toString());

        FilesList filesList = listFiles(response.getText());
        
        // fetch the following pages until the list is complete
        while (returnAsWhole && filesList.hasMore()) {
            // The offset is incremented before use, so after page 0 the requests ask for 1, 2 and
            // so on.
            StringBuffer pageRequestParameters = new StringBuffer(requestParametersTemp).append("&pageoffset=").append(++pageoffset);
            // Later pages are parsed without their totalcount, so the list keeps the count from
            // the first page.
            List<AbstractFile> listTemp = listFilesAsList(HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(null, Method.LIST_FILES), pageRequestParameters.toString()).getText());
            filesList.addAll(listTemp);
        }
        return filesList;
    }


    /**
     * A missing "files" key gives an empty list; a single object is wrapped into a one-element
     * array; any other form leaves the array null, which also gives an empty list.
     */
    private List<AbstractFile> listFilesAsList(String result) throws IOException {
        JsonElement element =parser.parse(result);
        if (!element.isJsonObject()) throw new IOException("Could not parse response");

        JsonElement filesElement = element.getAsJsonObject().get("files");
        if (filesElement == null) {
            return new ArrayList<AbstractFile>();
        }
        // a single file comes as an object instead of an array
        JsonArray jsonArray = null;
        if (filesElement.isJsonObject()) {
            jsonArray = new JsonArray();
            jsonArray.add(filesElement);
        } else if (filesElement.isJsonArray()) {
            jsonArray = filesElement.getAsJsonArray();
        }
        
        return listFiles(jsonArray);
     
    }
   

    /**
     * Each element must be an object or the whole parse fails with IOException; a nested "file"
     * object is unwrapped, and entries rejected by parseFile are skipped.
     */
    private List<AbstractFile> listFiles(JsonArray jsonArray) throws IOException {
        
        if (jsonArray == null) {
            return new ArrayList<AbstractFile>();
        }
        
        List<AbstractFile> files = new ArrayList<AbstractFile>();
        Iterator<JsonElement> iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            JsonElement fileElement = iterator.next();
            if (!fileElement.isJsonObject()) throw new IOException("Could not parse response");
            if (fileElement.getAsJsonObject().get("file")!=null) {
                fileElement = fileElement.getAsJsonObject().get("file");
            }
            AbstractFile file = parseFile(fileElement);
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    private AbstractFile parseFile(JsonElement jsonElement) {
        JsonObject fileObj = jsonElement.getAsJsonObject();
        // Missing device or service ids default to the handler's own, so such entries pass the
        // check below; entries naming another device or service return null.
        String deviceid = JsonObjectUtil.getAsString(fileObj.get("deviceid"), this.deviceid);
        String serviceid = JsonObjectUtil.getAsString(fileObj.get("serviceid"), this.serviceid);
        if (!this.deviceid.equals(deviceid) || !this.serviceid.equals(serviceid)) {
            return null;
        }

        String name = JsonObjectUtil.getAsString(fileObj.get("name"));
        String fileid = JsonObjectUtil.getAsString(fileObj.get("fileid"));
        String parentid = JsonObjectUtil.getAsString(fileObj.get("parentid"));
        String mimetype = JsonObjectUtil.getAsString(fileObj.get("mimetype"));
        // Creation and modification time are both taken from the same mtime field.
        long creationTime = JsonObjectUtil.getAsLong(fileObj.get("mtime"));
        long modificationTime = JsonObjectUtil.getAsLong(fileObj.get("mtime"));
        long size = JsonObjectUtil.getAsLong(fileObj.get("size"));
        String preview = JsonObjectUtil.getAsString(fileObj.get("preview"));
        String thumbnail = JsonObjectUtil.getAsString(fileObj.get("thumbnail"));
        // A missing type is passed to TYPE.get as Integer.MIN_VALUE.
        AbstractFile.TYPE type = AbstractFile.TYPE.get(JsonObjectUtil.getAsInt(fileObj.get("type"), Integer.MIN_VALUE));
        String filename = JsonObjectUtil.getAsString(fileObj.get("filename"));
        String stream = JsonObjectUtil.getAsString(fileObj.get("stream"));
        String streamtype = JsonObjectUtil.getAsString(fileObj.get("streamtype"));
        String livestream = JsonObjectUtil.getAsString(fileObj.get("livestream"));
        String flvstream = JsonObjectUtil.getAsString(fileObj.get("flvstream"));
        JsonObjectUtil.getAsString(fileObj.get("spaceid"));
        // Missing stamps default to Long.MIN_VALUE rather than 0.
        long xcstamp  = JsonObjectUtil.getAsLong(fileObj.get("xcstamp"), Long.MIN_VALUE);
        long tnstamp = JsonObjectUtil.getAsLong(fileObj.get("tnstamp"), Long.MIN_VALUE); 
        long mdstamp = JsonObjectUtil.getAsLong(fileObj.get("mdstamp"), Long.MIN_VALUE); 
        long origtime = JsonObjectUtil.getAsLong(fileObj.get("origtime"), Long.MIN_VALUE); 
        String apiurl = JsonObjectUtil.getAsString(fileObj.get("apiurl"));
        URL url = null;
        // A non-empty URL that fails to parse is logged and leaves the URL null; an empty one
        // borrows the parent's URL, or stays null without a parent.
        if (!apiurl.equals("")) {
        	try {
        		url = new URL(apiurl);
        	} catch (MalformedURLException mlue) {
        		TorvozaAPI.getLogger().log(Level.WARNING, "Could not parse URL " + apiurl, mlue);
        	}
        } else {
        	if (parent!=null) {
        		url = parent.getApiURL();
        	    TorvozaAPI.getLogger().info("using parent URL for shared file " + url);
        	}
        }
        return new SharedFile(serviceid, deviceid, size, modificationTime, type, fileid, filename, name, mimetype, 
        		xcstamp, mdstamp, stream, streamtype, origtime, parentid, livestream, flvstream, preview, tnstamp, thumbnail, creationTime,
                session, url);
    }

    

    
    /**
     * Parses the first page of a listing: totalcount sizes the FilesList, and the files are
     * normalized the same way as in listFilesAsList.
     */
    private FilesList listFiles(String result) throws IOException {
        JsonElement element = parser.parse(result);
        if (!element.isJsonObject()) throw new IOException("Could not parse response");
        
        JsonObject obj = element.getAsJsonObject();
        int totalcount = JsonObjectUtil.getAsInt(obj.get("totalcount"));
        FilesList list = new FilesList(totalcount);
        
        JsonElement filesElement = obj.get("files");
        if (filesElement == null) {
            return list;
        }
        JsonArray jsonArray = null;
        // a single file comes as an object instead of an array
        if (filesElement.isJsonObject()) {
            jsonArray = new JsonArray();
            jsonArray.add(filesElement);
        } else if (filesElement.isJsonArray()) {
            jsonArray = filesElement.getAsJsonArray();
        }
        list.addAll(listFiles(jsonArray));
        return list;
    }


    /**
     * Requests a single file through the given URL; the reply's "file" object goes through
     * parseFile, so a file from another device or service comes back as null.
     */
    protected AbstractFile getFileByFileId(URL url, String fileid) throws IOException, TorvozaException {

        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken())
                .append("&deviceid=").append(deviceid)
                .append("&serviceid=").append(serviceid)
                .append("&fileid=").append(fileid);

        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.GET_FILE), requestParameters.toString());
        JsonElement element = parser.parse(response.getText());
        return parseFile(element.getAsJsonObject().get("file"));
    }
}
