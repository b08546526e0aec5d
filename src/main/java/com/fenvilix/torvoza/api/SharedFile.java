/*
 * Represents a file or folder addressed by a device id and a service id plus its own API URL, on
 * top of the fields kept by AbstractFile. Removal, creation and copying go through FileHandler
 * with no URL, while rename and move pass this file's API URL. Listing goes through a
 * SharedFileHandler that is created on first use and then kept. Progress queries are sent straight
 * to the transfer-progress endpoint. Uploads first create the target entry and then send the bytes
 * through UploadProgress, and creating from a local file or creating a folder by origin are
 * refused.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.json.JsonResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.List;

/**
 * Represents a file shared by another user
 * 
 */
public class SharedFile extends AbstractFile implements Serializable {
	
    private static final JsonParser parser = new JsonParser();

    /**
     * Created lazily by the listing methods; being transient it is not serialized, so after
     * deserialization it is null again and gets rebuilt on the next listing call.
     */
    private transient SharedFileHandler handler = null;
	
	/**
	 * Instances are built by SharedFileHandler.parseFile; apiurl may be null when the listing gave
	 * no URL and there was no parent to borrow one from.
	 */
	protected SharedFile(String serviceid, String deviceid, long size, long modificationTime,
			TYPE type, String fileid, String filename, String name,
			String mimetype, long xcstamp, long mdstamp, String stream, String streamtype, long origtime,
			String parentid, String livestream, String flvstream,
			String preview, long tnstamp, String thumbnail,
			long creationTime, TorvozaAPI session, URL apiurl) {
		super(size, modificationTime, type, fileid, filename, name, mimetype, xcstamp, mdstamp, stream, streamtype, origtime, parentid, livestream, flvstream,
				preview, tnstamp, thumbnail, creationTime, session);
		this.serviceid = serviceid;
		this.deviceid = deviceid;
		this.apiurl = apiurl;
	}

	/**
	 * Device and service ids are sent with every request so the server resolves this file within
	 * that device's service.
	 */
	private final String serviceid;
	private final String deviceid;
	private final URL apiurl;

    public String getDeviceId() {
        return deviceid;
    }

    public String getServiceId() {
        return serviceid;
    }

	

    public void removeFile() throws IOException, TorvozaException {
        FileHandler.removeFile(null, session, this, deviceid, serviceid, null);
    }


    /**
     * The new entry is created with this file's fileid as its parent id, so this file is expected
     * to be a folder.
     */
    protected AbstractFile createFile(String spaceid, String filename, TYPE type) throws IOException, TorvozaException {

        return FileHandler.createFile(null, session, fileid, deviceid, serviceid, filename, type, spaceid);
    }


    public AbstractFile createFile(String filename, TYPE type) throws IOException, TorvozaException {

        return FileHandler.createFile(null, session, fileid, deviceid, serviceid, filename, type, null);
    }

    public String copyFile(AbstractFile destDir) throws IOException, TorvozaException {
        return FileHandler.copyFile(null, session, this, destDir);
    }

    
    @Override
    public FilesList listAllFiles() throws IOException, TorvozaException {
        // Built once and reused by both listing methods, so later calls keep the same device,
        // service and parent.
        if (this.handler == null) {
            handler = SharedFileHandler.getInstance(session, deviceid, serviceid, this);
        }
        return handler.listAllFiles(this);
    }
    
    @Override
    public FilesList listFiles(Integer poffset, Integer maxc, SearchCriteria searchcrit, SortCriteria sortcrit) throws IOException, TorvozaException {    	
        if (this.handler == null) {
            handler = SharedFileHandler.getInstance(session, deviceid, serviceid, this);
        }
        return handler.listFiles(this, poffset, maxc, searchcrit, sortcrit);
    }
     
	@Override
	public Progress getProgress(String progressid) throws IOException,
			TorvozaException {
		   
        // The progress id is appended unescaped after the session token and the two ids of this
        // file.
        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken())
                .append("&deviceid=").append(getDeviceId())
                .append("&serviceid=").append(getServiceId())
                .append("&progressid=").append(progressid);

        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(null, Method.TRANSFER_PROGRESS), requestParameters.toString());
        JsonElement element = parser.parse(response.getText());
        // All values are read from the top-level object of the response.
        int fileindex = JsonObjectUtil.getAsInt(element.getAsJsonObject().get("fileindex"));
        int filecount = JsonObjectUtil.getAsInt(element.getAsJsonObject().get("filecount"));
        String name = JsonObjectUtil.getAsString(element.getAsJsonObject().get("name"));
        long offset = JsonObjectUtil.getAsLong(element.getAsJsonObject().get("offset"));
        long length = JsonObjectUtil.getAsLong(element.getAsJsonObject().get("length"));
        long copiedsize = JsonObjectUtil.getAsLong(element.getAsJsonObject().get("copiedsize"));
        long totalsize = JsonObjectUtil.getAsLong(element.getAsJsonObject().get("totalsize"));
        int done = JsonObjectUtil.getAsInt(element.getAsJsonObject().get("done"));
        
		// Only a done value of exactly 1 counts as finished; 0 or any other number reports the
		// transfer as still running.
		return new Progress(progressid, this, fileindex, filecount, name, offset, length, copiedsize, totalsize, (done==1));
	}
    
    @Override
    public URL getApiURL() {
        return apiurl;
    }

	@Override
	public AbstractFile rename(String newname) throws IOException,
			TorvozaException {
		return FileHandler.rename(apiurl, session, this, newname);
	}

	@Override
	public AbstractFile move(AbstractFile destDir, String newname)
			throws IOException, TorvozaException {
		return FileHandler.move(apiurl, session, this, destDir, newname);
	}

	@Override
	public AbstractFile move(AbstractFile destDir) throws IOException, TorvozaException {
		// Moving without a new name keeps the current name.
		return FileHandler.move(apiurl, session, this, destDir, this.name);
	}

	public UploadProgress uploadFile(File file, TYPE type, AbstractFile parent) throws IOException, TorvozaException,
			InterruptedException {
	        // The target is created under the given parent through the parent's own createFile, so
	        // it lands on the parent's device and service rather than this file's.
	        AbstractFile newFile = parent.createFile(file.getName(), type);
	        UploadProgress uploader = new UploadProgress(apiurl, session, file, newFile, newFile.getMimetype());
	        // The upload runs on a new thread and the UploadProgress is returned at once, so the
	        // caller polls it for completion.
	        new Thread(uploader).start();
	        return uploader;
	}

    /**
     * Creates the target inside this file, uploads on the calling thread, then fetches the new
     * file again by id to confirm it arrived.
     */
    public boolean uploadFileSync(File file, TYPE type) throws Exception {
        AbstractFile newFile = createFile(file.getName(), type);
        UploadProgress uploader = new UploadProgress(apiurl, session, file, newFile, newFile.getMimetype());
        uploader.upload();
        // Success means the size reported by the server equals the local length, e.g. 1048576 and
        // 1048576 gives true; any mismatch, such as a partial upload, gives false.
        return SharedFileHandler.getInstance(session, deviceid, serviceid, this).getFileByFileId(apiurl, newFile.getId()).getSize() == file.length();
    }

    @Override
    protected Device getDevice() throws IOException, TorvozaException {
        return Device.getDevice(session, deviceid);
    }

    @Override
    public boolean isPhysicalContainer() {
        return false;
    }


    protected String getFilesServiceUrl() {
        // The local variable hides the apiurl field; the base comes from the
        // torvoza.sharedfiles.url system property or the given default.
        String apiurl = System.getProperty("torvoza.sharedfiles.url", "http://service.example/svc/files/");
        // Appends token, device id and service id, each followed by a slash, e.g. token t, device
        // d, service s gives base + "t/d/s/".
        return apiurl + getSession().getValtoken() + "/" + getDeviceId() + "/" + getServiceId() + "/";
    }

    @Override
    protected FileService getService() throws IOException, TorvozaException {
        Device device = getDevice();
        List<FileService> fileServices = device.getFileServices();
        // Looks up the service with a matching id on this file's device; returns null when none
        // matches.
        for (FileService service : fileServices) {
            if (this.serviceid.equals(service.getId())) {
                return service;
            }
        }
        return null;
    }

    @Override
    protected List<Album> listAlbums() throws IOException, TorvozaException {
        // Albums come from the session user's shared albums, not from this file's device or
        // service.
        User user = getSession().getUser();
        return user.listSharedAlbums();
    }

	@Override
	public AbstractFile createFile(File file, String origin)
			throws TorvozaException {
		// Shared files refuse both origin-based create calls with a TorvozaException.
		throw new TorvozaException("Feature not supported");
	}

	@Override
	public AbstractFile createFolder(String name, String origin)
			throws TorvozaException {
		throw new TorvozaException("Feature not supported");
	}

    @Override
    public boolean requiresFullRefresh() {
        return false;
    }

}
