/*
 * Uploads a local file with an HTTP PUT to the destination file's URL, and separately asks the
 * service how many bytes of that destination it has received. runImpl creates a fresh HTTP client,
 * keeps its connection manager in a field, sends the file as the request body and records the
 * status code and the response text. cancelImpl shuts down that stored connection manager, so a
 * cancel from another thread acts on the client of the upload in progress. upload() starts the
 * transfer through the base class's runUnsafe, and getStatuscode and getMessage read the results
 * afterwards.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.json.JsonResponse;
import com.fenvilix.torvoza.api.utils.CancelableTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.nio.entity.NFileEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class UploadProgress extends CancelableTask implements Runnable {
	/**
	 * One parser instance is shared by every upload and used only in progress().
	 */
	private static final JsonParser parser = new JsonParser();
	private ClientConnectionManager connectionManager;
	/**
	 * Stays 0, and message stays empty, until runImpl has received a response.
	 */
	private int statuscode = 0;
	private String message = "";
	private File file;
	private AbstractFile dest;
	private String contentType;
	private TorvozaAPI session;
	private URL url;
	/**
	 * When non-null, this is added as one more path segment after the destination file URL.
	 */
	private String urlSuffix;
	
	public UploadProgress(URL url, TorvozaAPI session, File file, AbstractFile dest, String contentType,String urlSuffix) {
		this.file = file;
		this.dest = dest;
		this.contentType = contentType;
		this.session = session;
		this.url = url;
		this.urlSuffix = urlSuffix;
	}

	public UploadProgress(URL url, TorvozaAPI session, File file, AbstractFile dest, String contentType) {
		// A null suffix makes runImpl PUT to dest.getFileUrl() with nothing added.
		this(url, session, file, dest, contentType, null);
	}

	/**
	 * Asks the service how many bytes of dest it has received so far. An error response is thrown
	 * as a TorvozaException carrying the response text.
	 */
	public long progress() throws IOException, TorvozaException {
		// Builds the query "valtoken=T&deviceid=D&serviceid=S&fileid=F" from the session token and
		// the destination's ids, with the values appended exactly as returned.
		StringBuffer requestParameters = new StringBuffer();
		requestParameters.append("valtoken=").append(session.getValtoken()).append("&");
		requestParameters.append("deviceid=").append(dest.getDeviceId()).append("&");
		requestParameters.append("serviceid=").append(dest.getServiceId()).append("&");
		requestParameters.append("fileid=").append(dest.getId());
		JsonResponse response =  HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(url, Method.UPLOAD_PROGRESS), requestParameters.toString());
		if (response.isError()) {
			throw new TorvozaException(response.getText()); 
		}
		
		// A successful reply is expected to be a JSON object whose "offset" member holds the
		// received byte count.
		JsonElement jsonElement = parser.parse(response.getText());

		return JsonObjectUtil.getAsLong(jsonElement.getAsJsonObject().get("offset"));
	}
	
	public void upload() throws Exception {
		runUnsafe();
	}

	public void runImpl() throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpClient client = new DefaultHttpClient( params );
		// Stored before the request starts so that cancelImpl, which may run on another thread,
		// can shut this client down while execute is blocked.
		connectionManager = client.getConnectionManager();
		if (!canceled()) {
			String apiurl = dest.getFileUrl();
			if (urlSuffix != null) {
				// For example, a file URL U with suffix "s" becomes "U/s".
				apiurl = apiurl + "/" + urlSuffix;
			}
			HttpPut put = new HttpPut(apiurl);
			// Authenticates with the valtoken of the destination's own session, not with the
			// session field passed to the constructor.
			put.addHeader("Cookie", "valtoken="+dest.getSession().getValtoken());
			put.addHeader("X-SQClientType", "256; purpose=import");
			// NFileEntity sends the file contents as the body, labelled with the given content
			// type.
			HttpEntity entity = new NFileEntity(file, contentType);
			put.setEntity(entity);
			BufferedReader rd = null;
			try {
				HttpResponse response = client.execute(put);
				// The status is recorded before the body is read, so it is already kept if reading
				// the body then fails.
				statuscode  = response.getStatusLine().getStatusCode();
				rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
	
				StringBuffer sb = new StringBuffer();
				String line;
				// Lines are concatenated without separators, so line breaks in the response body
				// are lost in message.
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
				message = sb.toString();
			} finally {
				// If execute throws, rd is still null; closeQuietly accepts null and ignores close
				// errors, so the original exception propagates.
				IOUtils.closeQuietly(rd);
			}
		}
	}

	public int getStatuscode() {
		return statuscode;
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected void cancelImpl() {
		// The manager is null when cancel arrives before runImpl has created the client.
		if (connectionManager != null) {
			connectionManager.shutdown();
		}
	}
}
