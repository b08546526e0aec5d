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
    private final AbstractFile parent;

    private SharedFileHandler(String deviceid, String serviceid, TorvozaAPI session,
                              AbstractFile parent) {
        this.deviceid = deviceid;
        this.serviceid = serviceid;
        this.session = session;
        this.parent = parent;
    }

    private static final JsonParser parser = new JsonParser();

    protected static SharedFileHandler getInstance(TorvozaAPI session, String deviceid, 
    		String serviceid, AbstractFile parent) {
        return new SharedFileHandler(deviceid, serviceid, session, parent);
    }

    protected FilesList listFiles(AbstractFile parent, Integer pageoffset, Integer maxcount,
            SearchCriteria searchcrit, SortCriteria sortcrit) throws IOException, TorvozaException {
        return listFiles(false, null, parent, pageoffset, maxcount, searchcrit, sortcrit);
    }

    protected FilesList listAllFiles(AbstractFile parent) throws IOException, TorvozaException {
        return listFiles(true, null, parent, null, null, null, null);
    }

    private FilesList listFiles(boolean returnAsWhole, String spaceid, AbstractFile parent,
            Integer pageoffset, Integer maxcount, SearchCriteria searchcrit, SortCriteria sortcrit) throws IOException, TorvozaException {

        StringBuffer requestParametersTemp = new StringBuffer("valtoken=").append(session.getValtoken())
                .append("&deviceid=").append(deviceid)
                .append("&serviceid=").append(serviceid);

        if (spaceid != null)
            requestParametersTemp.append("&spaceid=").append(CharEscapers.escapeUriQuery(spaceid));
        
        if (parent != null) 
        	requestParametersTemp.append("&parentid=").append(parent.getId());

        if (maxcount != null)
            requestParametersTemp.append("&maxcount=").append(maxcount);

        if (sortcrit != null)
            requestParametersTemp.append("&sortcrit=").append(sortcrit);

        if (pageoffset == null) pageoffset = 0;
        StringBuffer requestParameters = new StringBuffer(requestParametersTemp);
        requestParameters.append("&pageoffset=").append(pageoffset);

        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(null, Method.LIST_FILES), requestParameters.toString());

        FilesList filesList = listFiles(response.getText());
        
        // fetch the following pages until the list is complete
        while (returnAsWhole && filesList.hasMore()) {
            StringBuffer pageRequestParameters = new StringBuffer(requestParametersTemp).append("&pageoffset=").append(++pageoffset);
            List<AbstractFile> listTemp = listFilesAsList(HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(null, Method.LIST_FILES), pageRequestParameters.toString()).getText());
            filesList.addAll(listTemp);
        }
        return filesList;
    }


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
   

    private List<AbstractFile> listFiles(JsonArray jsonArray) throws IOException {
        
        if (jsonArray == null) {
            return new ArrayList<AbstractFile>();
        }
        
        List<AbstractFile> files = new ArrayList<AbstractFile>();
        Iterator<JsonElement> iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            JsonElement serviceElement = iterator.next();
            if (!serviceElement.isJsonObject()) throw new IOException("Could not parse response");
            if (serviceElement.getAsJsonObject().get("file")!=null) {
                serviceElement = serviceElement.getAsJsonObject().get("file");
            }
            AbstractFile file = parseFile(serviceElement);
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    private AbstractFile parseFile(JsonElement jsonElement) {
        JsonObject deviceObj = jsonElement.getAsJsonObject();
        String deviceid = JsonObjectUtil.getAsString(deviceObj.get("deviceid"), this.deviceid);
        String serviceid = JsonObjectUtil.getAsString(deviceObj.get("serviceid"), this.serviceid);
        if (!this.deviceid.equals(deviceid) || !this.serviceid.equals(serviceid)) {
            return null;
        }

        String name = JsonObjectUtil.getAsString(deviceObj.get("name"));
        String fileid = JsonObjectUtil.getAsString(deviceObj.get("fileid"));
        String parentid = JsonObjectUtil.getAsString(deviceObj.get("parentid"));
        String mimetype = JsonObjectUtil.getAsString(deviceObj.get("mimetype"));
        long creationTime = JsonObjectUtil.getAsLong(deviceObj.get("mtime"));
        long modificationTime = JsonObjectUtil.getAsLong(deviceObj.get("mtime"));
        long size = JsonObjectUtil.getAsLong(deviceObj.get("size"));
        String preview = JsonObjectUtil.getAsString(deviceObj.get("preview"));
        String thumbnail = JsonObjectUtil.getAsString(deviceObj.get("thumbnail"));
        AbstractFile.TYPE type = AbstractFile.TYPE.get(JsonObjectUtil.getAsInt(deviceObj.get("type"), Integer.MIN_VALUE));
        String filename = JsonObjectUtil.getAsString(deviceObj.get("filename"));
        String stream = JsonObjectUtil.getAsString(deviceObj.get("stream"));
        String streamtype = JsonObjectUtil.getAsString(deviceObj.get("streamtype"));
        String livestream = JsonObjectUtil.getAsString(deviceObj.get("livestream"));
        String flvstream = JsonObjectUtil.getAsString(deviceObj.get("flvstream"));
        JsonObjectUtil.getAsString(deviceObj.get("spaceid"));
        long xcstamp  = JsonObjectUtil.getAsLong(deviceObj.get("xcstamp"), Long.MIN_VALUE);
        long tnstamp = JsonObjectUtil.getAsLong(deviceObj.get("tnstamp"), Long.MIN_VALUE); 
        long mdstamp = JsonObjectUtil.getAsLong(deviceObj.get("mdstamp"), Long.MIN_VALUE); 
        long origtime = JsonObjectUtil.getAsLong(deviceObj.get("origtime"), Long.MIN_VALUE); 
        String apiurl = JsonObjectUtil.getAsString(deviceObj.get("apiurl"));
        URL url = null;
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
