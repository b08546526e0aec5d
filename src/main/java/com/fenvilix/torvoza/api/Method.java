/*
 * Names the remote operations and maps each to the method name used in its request path.
 * HTTPUtils.urlBuilder appends getValue() to the base URL after json/, so LIST_FILES becomes the
 * base URL followed by json/listFiles.
 */
package com.fenvilix.torvoza.api;

public enum Method {

	UPLOAD_PROGRESS,
	LOGIN,
	GET_VERSION,
	LIST_DEVICES,
	LIST_SERVICES,
	LIST_FILES,
	SEARCH_FILES,
	GET_FILE,
	CREATE_FILE,
	REGISTER_DEVICE,
	VERIFY_AUTH_CODE,
	CHECK_UPGRADE,
	REMOVE_FILE,
	COPY_FILE,
	TRANSFER_PROGRESS, 
	LIST_SHARED_ALBUMS, 
	LIST_OWNER_ALBUMS,  
	LIST_ALBUM_FILES,  
	DELETE_ALBUM, 
	CREATE_ALBUM, 
	ADD_ALBUM_FILE, 
	LIST_ALBUM_SHARES, 
	REMOVE_ALBUM_SHARE, MOVE_FILE, GET_USER, ADD_ALBUM_SHARE, 
	UPDATE_ALBUM_SHARE, GET_DEVICE, FEATURE_COMMAND, EJECT_SERVICE, GET_JOBS, PRINT_FILE, CREATE_ACCOUNT, ENABLE_SHARE, DISABLE_SHARE, LIST_SHAERS ;
	
	/**
	 * Each of the 36 constants has its own case. A wire name need not match its constant name:
	 * CREATE_ACCOUNT sends createUser and LIST_SHAERS sends listShares.
	 */
	public String getValue() {
    	switch (this) {
        case UPLOAD_PROGRESS :
        	return "uploadProgress";
        case LOGIN:
        	return "loginUser";
        case GET_VERSION:
            return "getVersion";
        case LIST_DEVICES :
        	return "listDevices";
        case LIST_FILES:
            return "listFiles";
        case LIST_SERVICES:
        	return "listServices";
        case  SEARCH_FILES :
        	return "searchFiles";
        case  GET_FILE :
        	return "getFile";
        case  CREATE_FILE :
        	return "createFile";
        case  REMOVE_FILE :
        	return "removeFile";
        case  COPY_FILE :
        	return "copyFile";
        case  TRANSFER_PROGRESS :
        	return "transferProgress";
        case  LIST_SHARED_ALBUMS :
        	return "listSharedAlbums";
        case  LIST_OWNER_ALBUMS :
        	return "listOwnerAlbums";
        case  LIST_ALBUM_FILES :
        	return "listAlbumFiles";
        case  DELETE_ALBUM :
        	return "deleteAlbum";
        case  CREATE_ALBUM :
        	return "createAlbum";
        case  ADD_ALBUM_FILE :
        	return "addAlbumFile";
        case  LIST_ALBUM_SHARES :
        	return "listAlbumShares";
        case  MOVE_FILE :
        	return "moveFile";
        case  GET_USER :
        	return "getUser";
        case  ADD_ALBUM_SHARE :
        	return "addAlbumShare";
        case REMOVE_ALBUM_SHARE :
        	return "removeAlbumShare";
        case UPDATE_ALBUM_SHARE :
        	return "updateAlbumShare";
        case REGISTER_DEVICE :
        	return "registerDevice";
        case VERIFY_AUTH_CODE :
        	return "verifyAuthCode";
        case CHECK_UPGRADE :
        	return "checkUpgrade";
        case GET_DEVICE :
        	return "getDevice";
        case FEATURE_COMMAND :
            return "featureCommand";
        case EJECT_SERVICE :
            return "ejectService";
        case GET_JOBS :
            return "getJobs";
        case PRINT_FILE :
        	return "printFile";
        case CREATE_ACCOUNT :
        	return "createUser";
        case ENABLE_SHARE :
        	return "enableShare";
        case DISABLE_SHARE :
        	return "disableShare";
        case LIST_SHAERS :
        	return "listShares";
        default :
        	// Reached only by a constant with no case above, so a constant added without a case
        	// fails at the first URL built for it.
        	throw new RuntimeException("Unknown op: " + this);
    	}
    }

}
