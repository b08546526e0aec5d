/*
 * Collects named string parameters for a remote call in a map that keeps insertion order, so
 * getParams returns them in the order the put methods were first called. Every typed put method
 * goes through one private put, which drops null values, so an unset field is simply absent.
 * Free-text values such as email, message, password, screen name and purpose are URI-query-escaped
 * before storage, while identifiers and numbers are stored as given.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.utils.CharEscapers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * RPC parameters. Internal use only.
 */
public class RpcParams {
	private Map<String, String> params;

	public RpcParams() {
		// insertion order of the parameters is preserved
		params = (new LinkedHashMap<String, String>());
	}

	/**
	 * Callers get a read-only view; changes go only through the put methods, and later puts remain
	 * visible through a view returned earlier.
	 */
	public Map<String, String> getParams() {
		return Collections.unmodifiableMap(params);
	}

	/**
	 * A null value is ignored rather than removing or overwriting an existing entry; a repeated
	 * key replaces the earlier value but keeps its original position.
	 */
	private void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	public void putValtoken(String valtoken) {
		put("valtoken", valtoken);
	}

	public void putDeviceId(String deviceId) {
		put("deviceid", deviceId);
	}

	public void putServiceId(String serviceId) {
		put("serviceid", serviceId);
	}
	
	public void putFileId(String fileId) {
		put("fileid", fileId);
	}

	public void putAlbumId(String albumId) {
		put("albumid", albumId);
	}

	public void putEmail(String emails) {
		put("email", CharEscapers.escapeUriQuery(emails));
	}

	public void putMessage(String message) {
		put("message", CharEscapers.escapeUriQuery(message));
	}

	public void putFiledurl(String filedurl) {
		put("filedurl", filedurl);
	}

	public void putNumcopies(String numcopies) {
		put("numcopies", numcopies);
	}

	public void putPagerange(String pagerange) {
		put("pagerange", pagerange);
	}

	public void putPageOrientation(String pageorientation) {
		put("pageorientation", pageorientation);
	}

	public void putGrayscale(String grayscale) {
		put("grayscale", grayscale);
	}

	public void putFitToPage(String fittopage) {
		put("fittopage", fittopage);
	}

	public void putPaperSize(String papersize) {
		put("papersize", papersize);
	}

	public void putFilename(String filename) {
		put("filename", filename);
	}

	public void putType(String type) {
		put("type", type);
	}

	public void putOrigin(String origin) {
		put("origin", origin);
	}
	
	public void putMimetype(String mimetype) {
		put("mimetype", mimetype);
	}

	public void putCtime(String ctime) {
		put("ctime", ctime);
	}

	public void putXcstamp(String xcstamp) {
		put("xcstamp", xcstamp);
	}

	public void putParentid(String parentid) {
		put("parentid", parentid);
	}

	public void putSpaceid(String spaceid) {
		put("spaceid", spaceid);
	}

	public void putOrigtime(String origtime) {
		put("origtime", origtime);
	}

	public void putMdstamp(String mdstamp) {
		put("mdstamp", mdstamp);
	}

	public void putTnstamp(String tnstamp) {
		put("tnstamp", tnstamp);
	}

	public void putMtime(String mtime) {
		put("mtime", mtime);
	}

	/**
	 * Shares the email key with putEmail, so calling both keeps only the value from the last call.
	 */
	public void putUsername(String email) {
		put("email", CharEscapers.escapeUriQuery(email));
	}
	
	public void putPassword(String password) {
		put("password", CharEscapers.escapeUriQuery(password));
	}
	
	public void putScreenname(String screenname) {
		put("screenname", CharEscapers.escapeUriQuery(screenname));
	}
	
	public void putPurpose(String purpose) {
		put("purpose", CharEscapers.escapeUriQuery(purpose));
	}
	
	/**
	 * Takes no argument and always stores the flag as 1.
	 */
	public void putOnlynew() {
		put("onlynew", "1");
	}
}
