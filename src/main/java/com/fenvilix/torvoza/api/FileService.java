/*
 * Represents a file-storage service on a device and sends its file requests. Listing goes through
 * one protected listFiles: it builds a query from the session valtoken, the device id and the
 * service id plus optional filters, and sends it to the LIST_FILES method of apiurl. When the
 * whole listing is wanted, it keeps requesting the next page while the result reports more.
 * Search, lookup, create, copy and upload delegate to FileHandler and UploadProgress with this
 * service's apiurl, session and device. As an Entity it creates files and folders under parent id
 * "0" and exposes iterables over listings and searches.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.entity.Searchable;
import com.fenvilix.torvoza.api.iterator.FileIterator;
import com.fenvilix.torvoza.api.iterator.FileProviderFileIterable;
import com.fenvilix.torvoza.api.json.JsonResponse;
import com.fenvilix.torvoza.api.media.MimeType;
import com.fenvilix.torvoza.api.service.Service;
import com.fenvilix.torvoza.api.utils.CharEscapers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class FileService extends Service implements FileProvider, Entity, Searchable
{

    protected static final String TYPE_PREFIX = "xce:plugfs";

    public FileService(Device device, String service, int sclass,
            String type, String name, String version, boolean online,
            boolean onlan, int msgpending, URL apiurl, String space,
            String flags) {
        super(device, service, sclass, type, name, version, online, onlan,
                msgpending, apiurl, space, flags);
    }
    
    /**
     * Adapts this service to FileProvider so that a generic paging iterator runs searchFiles
     * instead of listFiles. The adapter reorders the arguments, moving the criteria ahead of the
     * offset and count. createSearch uses this adapter.
     */
    public FileProvider getAsSearchableFileProvider()
    {
        return new FileProvider() {
            
            @Override
            public FilesList listFiles(Integer offset, Integer maxcount,
                    SearchCriteria searchcrit, SortCriteria sortcrit)
                    throws IOException, TorvozaException
            {
                return FileService.this.searchFiles(searchcrit, offset, maxcount, sortcrit);
            }
        };
    }
    
    public FilesList listFiles(String spaceid, OwnerFile parent,
            Integer pageoffset, Integer maxcount, SearchCriteria searchcrit,
            SortCriteria sortcrit) throws IOException, TorvozaException{
		// Passes false, so only the requested page is fetched.
		return listFiles(false, spaceid, parent, pageoffset, maxcount,
				searchcrit, sortcrit);
    }
    
    /**
     * Lists the files in this service, according to the given search and sort
     * criteria, and within the given offset range
     * @param pageoffset the page offset in the list of files to begin listing
     * @param maxcount the maximum number of files to return
     * @param searchcrit the search criteria for the listing, or null
     * @param sortcrit the sort criteria for the listing, or null
     * @return a FilesList containing the files of this service if no criteria were specified
     * @throws IOException
     * @throws TorvozaException
     */
    @Override
    public FilesList listFiles(Integer pageoffset, Integer maxcount,
			SearchCriteria searchcrit, SortCriteria sortcrit) throws IOException, TorvozaException {
		// The FileProvider entry point, with no space or parent filter.
		return this.listFiles(null, null, pageoffset, maxcount, searchcrit, sortcrit);
	}
    
    private FilesList listAllFiles(String spaceid, OwnerFile parent, SearchCriteria searchcrit,
			SortCriteria sortcrit) throws IOException, TorvozaException {
		// Sends the same request with returnAsWhole set and no offset or count, so every page is
		// gathered.
		return listFiles(true, spaceid, parent, null, null, searchcrit, sortcrit);
	}
    
    protected FilesList listFiles(boolean returnAsWhole, String spaceid,
			OwnerFile parent, Integer pageoffset, Integer maxcount,
			SearchCriteria searchcrit, SortCriteria sortcrit) throws IOException,
			TorvozaException {
		// The fixed part of the query is kept separate, so each page request can append its own
		// pageoffset to a fresh copy.
		StringBuffer requestParametersTemp = new StringBuffer();
		requestParametersTemp.append("valtoken=").append(session.getValtoken());
		requestParametersTemp.append("&deviceid=").append(getDevice().getId());
		requestParametersTemp.append("&serviceid=").append(getId());

		if (spaceid != null) {
			// spaceid is URI-escaped here. The ids, maxcount and criteria are appended through
			// their plain string form.
			requestParametersTemp.append("&spaceid=").append(CharEscapers.escapeUriQuery(spaceid));
		}

		if (parent != null) {
			requestParametersTemp.append("&parentid=").append(parent.getId());
		}

		if (maxcount != null) {
			requestParametersTemp.append("&maxcount=").append(maxcount);
		}
		if (searchcrit != null) {
			requestParametersTemp.append("&searchcrit=").append(searchcrit);
		}
		if (sortcrit != null) {
			requestParametersTemp.append("&sortcrit=").append(sortcrit);
		}

		// A null offset means page 0. The loop below increments from that value, so the first
		// extra request asks for page 1.
		if (pageoffset == null) {
			pageoffset = 0;
		}
                
                StringBuffer requestParameters = new StringBuffer(requestParametersTemp);
                requestParameters.append("&pageoffset=").append(pageoffset);
                
		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils
				.urlBuilder(apiurl, Method.LIST_FILES), requestParameters.toString());

		// The first page is parsed into a FilesList bound to this service. Later pages are parsed
		// as plain lists and appended to it.
		FilesList filesList = FileHandler.listFiles(response.getText(), this);
		
		// Runs only when returnAsWhole is true. It stops once filesList.hasMore() returns false.
		while (returnAsWhole && filesList.hasMore()) {
			
			requestParameters = new StringBuffer(requestParametersTemp);
			requestParameters.append("&pageoffset=").append(++pageoffset);
			
			response = HTTPUtils.sendGetRequest(HTTPUtils
					.urlBuilder(apiurl, Method.LIST_FILES), requestParameters.toString());
			List<AbstractFile> currentPageFiles = FileHandler.listFilesAsList(response.getText(), device, this);
			filesList.addAll(currentPageFiles);
		}
		
		return filesList;
	}

	/**
     * Lists the files in this service
     * @return a FilesList containing the files of this service
     * @throws IOException
     * @throws TorvozaException
     */
    public FilesList listFiles() throws IOException, TorvozaException{
        // No parent and no paging arguments, so this returns a single page starting at page 0.
        return listFiles(null);
    }

    /**
     * Lists the files in this service with the given parent file
     * @return a FilesList containing the files of this service with the given parent
     * @throws IOException
     * @throws TorvozaException
     */
    public FilesList listFiles(OwnerFile parent) throws IOException, TorvozaException{
        return listFiles(null,parent,null, null, null, null);
    }
    
    /**
     * Lists all files in this service. 
     * @return a list of all files in this service
     * @throws IOException
     * @throws TorvozaException
     */
    public FilesList listAllFiles() throws IOException, TorvozaException{
        // Whole listing across all pages, with no space, parent, search or sort filter.
        return listAllFiles(null, null, null, null);
    }
    
    public FilesList listAllFiles(SortCriteria sortCriteria) throws IOException, TorvozaException{
    	return listAllFiles(null, null, null, sortCriteria);
    }
    
    public FilesList listAllFiles(OwnerFile parent) throws IOException, TorvozaException{
        return listAllFiles(null, parent, null, null);
    }

    public FilesList searchAllFiles(SearchCriteria searchCriteria) throws IOException, TorvozaException{
    	// The search goes through FileHandler with null offset and count, so paging is left to
    	// FileHandler.
    	return FileHandler.searchAllFiles(apiurl, session, device, this, null, null, searchCriteria, null);
    }
    
    public FilesList searchFiles(SearchCriteria searchCriteria, Integer pageoffset, Integer maxcount, SortCriteria sortCriteria) throws IOException, TorvozaException{
    	return FileHandler.searchFiles(apiurl, session, device, this, pageoffset, maxcount, searchCriteria, sortCriteria);
    }
    
    public AbstractFile getFileByFileId(String fileId)throws IOException, TorvozaException {
        return FileHandler.getFileByFileId(apiurl, session, fileId, device, this);
    }
    
    public AbstractFile getFileByPath(String path) throws IOException, TorvozaException{
        return FileHandler.getFileByPath(apiurl, session, path, device, this);
    }

    public AbstractFile createFile(String parentId, String spaceid, String filename, AbstractFile.TYPE type, String origin, String mimetype, Long time) throws IOException, TorvozaException {
        return FileHandler.createFile(apiurl,session, parentId, device, this, filename, type,spaceid, origin, mimetype, time);
    }
    
	public AbstractFile createFile(String parentId, File file, String origin) throws IOException, TorvozaException {
		// The name and mime type come from the local file name, and the timestamp from
		// lastModified. The type is REGULAR and no space id is set.
		MimeType mimeType = MimeType.getMimeTypeFromFilename(file.getName());
		return createFile(parentId, null, file.getName(), AbstractFile.TYPE.REGULAR, origin, mimeType.getMimetype(), file.lastModified());
	}

    public AbstractFile createFile(AbstractFile parent, String spaceid,
			String filename, AbstractFile.TYPE type) throws IOException, TorvozaException {
		MimeType mimeType = MimeType.getMimeTypeFromFilename(filename);
		// A null parent becomes a null parent id. No origin or time is sent.
		return createFile(parent == null ? null : parent.getId(), spaceid, filename, type, null, mimeType.getMimetype(), null);
	}
    
    public String copyFile(AbstractFile orig, FileService dest) throws IOException, TorvozaException{
        return FileHandler.copyFile(apiurl, session, orig, dest);
    }
    
    public String copyFile(AbstractFile orig, AbstractFile dest) throws IOException, TorvozaException{
        return FileHandler.copyFile(apiurl, session, orig, dest);
    }
    
    /**
     * Fetches the full listing, across every page and with no parent filter. Returns the first
     * file whose name equals fileName exactly, or null if none matches.
     */
    public AbstractFile getChiled(String fileName) throws IOException, TorvozaException{

    	FilesList filesList = this.listAllFiles();
    	
    	for (AbstractFile file : filesList) {
    		if (file.getName().equals(fileName)) {
    			return file;
    		}
		}
    	
    	return null;
    	
    }

    public FilesList listFiles(OwnerFile parent, int maxcount) throws IOException, TorvozaException{
        // Fetches page 0 only, capped at maxcount entries.
        return listFiles(null,parent,0, maxcount,null, null);
    }
    
    public FilesList listFiles(int maxcount) throws IOException, TorvozaException{
        return listFiles(null,null,0, maxcount,null, null);
    }

    public AbstractFile uploadFileSync(File file, AbstractFile.TYPE type, AbstractFile parent) throws Exception {
        // Creates the remote entry and uploads on the calling thread. It then re-reads the file by
        // id and compares the server size with the local length.
        AbstractFile newFile = this.createFile(parent, null, file.getName(), type);
        UploadProgress uploader = new UploadProgress(this.apiurl, this.session, file, newFile, newFile.getMimetype());
        uploader.upload();
        newFile = this.getFileByFileId(newFile.getId());
        // For example, a local length of 1000 against a server size of 999 removes the remote file
        // and throws.
        if (newFile.getSize() != file.length()) {
            newFile.removeFile();
            throw new TorvozaException("Failed uploading file: " + file.getName());
        }
        return newFile;
    }

    /**
     * Creates the entry the same way, but the upload runs on a new thread started here. The
     * uploader is returned at once so callers can follow progress, and no size check is made.
     */
    public UploadProgress uploadFile(File file, AbstractFile.TYPE type, AbstractFile parent) throws IOException, TorvozaException {
        AbstractFile newFile = this.createFile(parent, null, file.getName(), type);
        UploadProgress uploader = new UploadProgress(this.apiurl, this.session, file, newFile, newFile.getMimetype());
        Thread uploadThread = new Thread(uploader);
        uploadThread.start();
        return uploader;
    }

    /**
     * Sends EJECT_SERVICE with the valtoken, device id and service id. The response is not read.
     */
    public void eject() throws IOException, TorvozaException {

        RpcParams rpcParams = new RpcParams();
        rpcParams.putValtoken(session.getValtoken());
        rpcParams.putDeviceId(device.getId());
        rpcParams.putServiceId(id);

        HTTPUtils.sendGetRequest(Method.EJECT_SERVICE, rpcParams);
    }

    /**
     * A device that is a Torvoza PC cannot be ejected.
     */
    public boolean ejectable() {
        return !device.isTorvozaPC();
    }
    
    // Entity overrides
	
	@Override
	public boolean isPhysicalContainer()
    {
		return true;
	}
	
	@Override
	public AbstractFile createFile(File file, String origin) throws IOException, TorvozaException {
		// Entity-level creation always places the file under parent id "0".
		return this.createFile("0", file, origin);
	}
	
	@Override
	public AbstractFile createFolder(String name, String origin) throws TorvozaException, IOException {
	    // Creates a directory under "0", with no mime type and no time.
	    return this.createFile("0", null, name, AbstractFile.TYPE.DIRECTORY, origin, null, null);
	}

	// Overridden object methods
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses id only, matching equals.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The classes are compared exactly, so a FileService and a FileServiceCached with the same
		// id are not equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		FileService other = (FileService) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	@Override
	public TorvozaAPI getSession() {
		return this.session;
	}

	@Override
	public Iterable<AbstractFile> createFileIterable() {
	    // Iterates this service through its FileProvider listFiles.
	    return new FileProviderFileIterable(this);
	}

	@Override
	public boolean requiresFullRefresh() {
		return false;
	}

	@Override
	public Iterable<AbstractFile> createSearch(final SearchCriteria searchCriteria) {
	    
	    return new Iterable<AbstractFile>() {
	        
	        @Override
	        public Iterator<AbstractFile> iterator() {
	            // Each call to iterator() starts a new FileIterator over the search adapter.
	            return new FileIterator(getAsSearchableFileProvider(), searchCriteria, null);
	        }
	    };
	}

	public boolean isSupportBackup() {
		// A cloud device always qualifies. Otherwise the service version must be at least 3.2, and
		// 3.2 itself counts.
		return getDevice().isTorvozaCloud() || (getVersionNumber().compareTo(new Version("3.2")) >= 0);
	}
	
	/**
	 * Returns true as soon as any of the user's file services supports backup. Any exception while
	 * listing is logged and yields false.
	 */
	public static boolean isSupportedBackupServiceExists(TorvozaAPI session) {
		
		boolean supported = false;
		
		try {
			List<FileService> listServices = session.getUser().listServices();
			for (FileService fileService : listServices) {
				if (fileService.isSupportBackup()) {
					supported = true;
					break;
				}
			}
		} catch (Exception e) {
			TorvozaAPI.getLogger().log(Level.SEVERE, "Error listing services", e);
		}
		
		return supported;
	}
}
