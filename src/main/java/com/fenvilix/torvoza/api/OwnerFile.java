/*
 * Represents a file or directory in one of the session user's own services, and passes most
 * operations to a collaborator. Listing, creation and copying go to the FileService, while
 * removal, rename and move go to static FileHandler calls built from the service's API URL.
 * Sharing goes to AlbumHandler and progress queries to ProgressCreator. The device, service and
 * space id are fixed at construction, and requests combine the device and service ids with the
 * session's valtoken. Public-link state is cached lazily in an AtomicReference, filled from the
 * user's public link list and updated by generatePublicLink and disablePublicLink.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.entity.FileId;
import com.fenvilix.torvoza.api.json.JsonResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

public class OwnerFile extends AbstractFile {

	private final FileService service;
	private final String spaceid;
	private final Device device;
	/**
	 * Null means not yet known; after the first computation only generatePublicLink and
	 * disablePublicLink change it.
	 */
	private AtomicReference<Boolean> isPublicLinkEnabled = new AtomicReference<Boolean>();

	/**
	 * Shared Gson parser, used here only to read the enable-share response.
	 */
	private static final JsonParser parser = new JsonParser();

	public OwnerFile(TorvozaAPI session, String name, String fileid,
			String parentid, Device device, FileService service,
			String mimetype, long creationTime, long modificationTime,
			long size, String preview, String thumbnail, TYPE filetype,
			String filename, String stream, long xcstamp, long tnstamp,
			long mdstamp, long origtime, String streamtype,
			String livestream, String flvstream, String spaceid) {
		// Every field except space id, device and service is handed to AbstractFile.
		super(size, modificationTime, filetype, fileid, filename, name, mimetype, xcstamp, mdstamp, stream, streamtype, origtime, parentid, livestream, flvstream, preview, tnstamp, thumbnail,creationTime, session);
		this.spaceid = spaceid;
		this.device = device;
		this.service = service;
	}

	@Override
	public FileService getService() {
		return this.service;
	}
	
	@Override
	protected Device getDevice() {
		return this.device;
	}

	@Override
	public void removeFile() throws IOException, TorvozaException {
		// The file is identified to FileHandler by this object plus its device and service ids;
		// the last argument is passed as null.
		FileHandler.removeFile(service.getApiURL(),session,this,device.getId(),service.getId(),null);
	}

	@Override
	public FilesList listAllFiles() throws IOException, TorvozaException {
		// Same guard as in listFiles and getChild, applied before any request is sent.
		if (!isDirectory(true))
			throw new TorvozaException(
					"Cannot list files under a file which is not a directory");
		
		
		// Unlike listFiles, no space id is passed to the service here.
		return service.listAllFiles(this);
	}

	@Override
	public FilesList listFiles(Integer poffset, Integer maxc, SearchCriteria searchcrit, SortCriteria sortcrit) throws IOException,
			TorvozaException {
		if (!isDirectory(true))
			throw new TorvozaException(
					"Cannot list files under a file which is not a directory");

		// Offset, count and criteria go through unchanged, along with the space id fixed at
		// construction.
		return service.listFiles(this.spaceid, this, poffset, maxc,searchcrit,sortcrit);
	}

	@Override
	public URL getApiURL() {
		return service.getApiURL();
	}

	public AbstractFile getParent() throws IOException, TorvozaException {
		// A null parentid yields null without a request; otherwise the parent is looked up by id
		// in this file's own service.
		return parentid!=null?service.getFileByFileId(parentid):null;
	}
	
	@Override
	protected AbstractFile createFile(String spaceid, final String filename, AbstractFile.TYPE type) throws IOException, TorvozaException {
		return service.createFile(this, spaceid, filename, type);
	}
	
	@Override
	public AbstractFile createFile(String filename, TYPE type) throws IOException, TorvozaException {
		// The public variant passes a null space id, whereas the protected overload forwards the
		// caller's.
		return service.createFile(this, null, filename, type);
	}

	@Override
	public String copyFile(AbstractFile destDir) throws IOException,
			TorvozaException {
		return service.copyFile(this, destDir);
	}
	
	public Album share(List<String> emails) throws IOException, TorvozaException {
		// Defaults the permission to VIEW_DOWNLOAD; the three overloads differ only in whether
		// they pass a permission and a message.
		return AlbumHandler.shareFile(this.session, this, emails, Album.Permission.VIEW_DOWNLOAD);
	}
	public Album share(List<String> emails, Album.Permission permissions) throws IOException, TorvozaException {
		return AlbumHandler.shareFile(this.session, this, emails, permissions);
	}
	public Album share(List<String> emails, Album.Permission permissions, String message) throws IOException, TorvozaException {
		return AlbumHandler.shareFile(this.session, this, emails, permissions, message);
	}
	
	public AbstractFile getChild(String fileName) throws IOException, TorvozaException {
		if (!this.isDirectory(true)) throw new TorvozaException("Cannot lookup a child file for a file which is not a directory");
		// Fetches the whole directory listing on each call and scans it in order. The first entry
		// whose getName equals fileName exactly (case-sensitive) is returned, and null means no
		// match.
		final FilesList filesList = this.listAllFiles();
		for (final AbstractFile file:filesList) {
			if (file.getName().equals(fileName)) return file;
		}
		return null;
	}
	
	@Override
	protected String getFilesServiceUrl() {
		// Turns the API base into the files base by replacing every "/api" with "/files", then
		// ensures a trailing slash so the segments join cleanly.
		String apiurl = this.service.getApiURL().toString().replace("/api", "/files");
		if (apiurl.charAt(apiurl.length()-1) != '/') apiurl += '/';
		// For example, a base ending in /api becomes one ending in /files/, followed by
		// <valtoken>/<deviceid>/<serviceid>/; getSession().getValtoken() throws
		// TorvozaSessionExpired on a tokenless session.
		return apiurl + getSession().getValtoken() + '/' + getDevice().getId() + '/' + getService().getId() + '/';
	}
	
	
	@Override
	public AbstractFile rename(String newname) throws IOException,
			TorvozaException {
		// FileHandler escapes the new name for the URI query.
		return FileHandler.rename(this.service.getApiURL(), this.session, this, newname);
	}
	
	@Override
	public AbstractFile move(AbstractFile destDir, String newname)
			throws IOException, TorvozaException {
		return FileHandler.move(service.getApiURL(),session,this,destDir, newname);
	}
	
	@Override
	public AbstractFile move(AbstractFile destDir) throws IOException,
			TorvozaException {
		// Keeps the current name, which for file id "0" is the service name (see getName).
		return FileHandler.move(service.getApiURL(),session,this,destDir, getName());
	}

	@Override
	public String getDeviceId() {
		return device.getId();
	}

	@Override
	public String getServiceId() {
		return service.getId();
	}
	
	@Override
	public Progress getProgress(String progressid) throws IOException, TorvozaException {
		return ProgressCreator.getProgress(this.service.getApiURL(), this.session, getDevice(), this, progressid);
	}
	
	public Progress getSharedProgress(String progressid) throws IOException, TorvozaException {
		// Same as getProgress, but passes a null API URL to ProgressCreator instead of this
		// service's.
		return ProgressCreator.getProgress(null, this.session, getDevice(), this, progressid);
	}
	
	
	
	public void requestTranscode() throws TorvozaException, IOException {
		// Query asking the feature service to queue a stream transcode of this file at priority
		// -999, addressed by valtoken, device, service and file id.
		StringBuffer requestParameters = new StringBuffer()
			.append("valtoken=").append(getSession().getValtoken())
			.append("&feature=").append("xcode")
			.append("&command=").append("addQueue")
			.append("&tasktype=").append("stream")
			.append("&priority=").append("-999")
			.append("&deviceid=").append(getDeviceId())
			.append("&serviceid=").append(getServiceId())
			.append("&fileid=").append(getId());
		// The returned response is discarded.
		HTTPUtils.sendGetRequest(HTTPUtils.sslUrlBuilder(Method.FEATURE_COMMAND), requestParameters.toString());
	}
	
	
	@Override
	public boolean isPhysicalContainer() {
		// Passes false, whereas the listing methods check isDirectory(true).
		return isDirectory(false);
	}
	@Override
	public AbstractFile createFile(File file, String origin) throws IOException, TorvozaException {
		// Uploads a local file into this directory, which the service identifies by file id alone.
		return service.createFile(this.getId(), file, origin);
	}
	@Override
	public AbstractFile createFolder(final String name, String origin) throws TorvozaException, IOException {
		return this.service.createFile(this.getId(), null, name, AbstractFile.TYPE.DIRECTORY, origin, null, null);
	}
	
	@Override
	public boolean requiresFullRefresh() {
		return false;
	}
	
	@Override
	public String getName() {
		// A file whose id is the string "0" is named after its service instead of its stored name;
		// getFilename applies the same rule.
		return "0".equals(fileid)?this.service.getName():super.getName();
	}
	@Override
	public String getFilename() {
		return "0".equals(fileid)?this.service.getName():super.getFilename();
	}
	
	public boolean isPublicLinkEnabled() {
		// Double-checked lazy initialisation. The unlocked read skips the lock once a value is
		// cached, and the second check inside the lock stops two threads from both listing links.
		if (this.isPublicLinkEnabled.get()==null) {
			synchronized (this.isPublicLinkEnabled) {
				if (this.isPublicLinkEnabled.get()==null) {
					List<FileId> enabledLinks = listPublicLinks();
					// Compares each listed FileId with this file's own; the first match stores
					// true.
					for (FileId fileId:enabledLinks) {
						if (this.getAsFileId().equals(fileId)) {
							this.isPublicLinkEnabled.set(true);
							break;
						}
					}
					// Stores false only when nothing stored true, since compareAndSet leaves an
					// existing true alone. An empty list, including the one returned when listing
					// fails, therefore caches false until a later generate or disable call.
					this.isPublicLinkEnabled.compareAndSet(null, false);
				}
			}
		}
		return this.isPublicLinkEnabled.get();
	}
	private List<FileId> listPublicLinks() {
		final User user = this.getSession().getUser();
		
		final List<FileId> list;
		try {
			// Exceptions from the listing call are logged at SEVERE and replaced by an empty list,
			// so they do not reach isPublicLinkEnabled.
			list = user.listPublicLinks();
		} catch (Exception e) {
			TorvozaAPI.getLogger().log(Level.SEVERE,"Should not have happened because the public links are cached", e);
			return new ArrayList<FileId>();
		} 
		return list;
	}
	public boolean isShared() {
		// Short-circuits: getAsAlbum is consulted only when no public link is cached or found.
		return isPublicLinkEnabled() || this.getAsAlbum()!=null;
	}
	@Override
	protected List<Album> listAlbums() throws IOException, TorvozaException {

		final User user = getSession().getUser();
		// Albums come from the session's user, not from this file's service.
		return user.listOwnerAlbums();
	}
	
	public String generatePublicLink() throws IOException, TorvozaException {
		final RpcParams rpcParams = new RpcParams();
		rpcParams.putValtoken(this.session.getValtoken());
		rpcParams.putDeviceId(getDeviceId());
		rpcParams.putServiceId(getServiceId());
		rpcParams.putFileId(getId());
    	// Asks the server to enable sharing for this file, identified by valtoken, device, service
    	// and file id.
    	final JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.ENABLE_SHARE), rpcParams);
    	final JsonElement element = parser.parse(response.getText());
		// A non-object body raises IOException before any cached state changes.
		if(!element.isJsonObject()) throw new IOException("Could not parse response");
		final String url = JsonObjectUtil.getAsString(element.getAsJsonObject().get("url"));
		// Updates the local flag, then adds this file's id to the list returned by the user's
		// listPublicLinks, keeping the two in step.
		this.isPublicLinkEnabled.set(true);
		this.session.getUser().listPublicLinks().add(getAsFileId());
		return url;
	}
	
	public void disablePublicLink() throws IOException, TorvozaException {
		final RpcParams rpcParams = new RpcParams();
		rpcParams.putValtoken(this.session.getValtoken());
		rpcParams.putDeviceId(getDeviceId());
		rpcParams.putServiceId(getServiceId());
		rpcParams.putFileId(getId());
    	final JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.DISABLE_SHARE), rpcParams);
    	
    	// The response is only logged at INFO, which the default SEVERE level hides. Its content
    	// is not checked, and the flag and list are cleared regardless.
    	TorvozaAPI.getLogger().log(Level.INFO,"Torvoza: Disable share response: " + response.getText());
    	this.isPublicLinkEnabled.set(false);
		this.session.getUser().listPublicLinks().remove(getAsFileId());
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fileid == null) ? 0 : fileid.hashCode());
		result = prime * result + ((service == null) ? 0 : service.hashCode());
		return result;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an OwnerFile never equals an instance of a subclass or of
		// another AbstractFile type.
		if (getClass() != obj.getClass())
			return false;
		final OwnerFile other = (OwnerFile) obj;
		if (fileid == null) {
			if (other.fileid != null)
				return false;
		} else if (!fileid.equals(other.fileid))
			return false;
		if (service == null) {
			if (other.service != null)
				return false;
		} else if (!service.equals(other.service))
			return false;
		return true;
	}
    
}
