/*
 * Fetches the state of one server-side transfer. getProgress builds a query string from the
 * session token, the device id, the file's service id and the progress id, and sends it as a GET
 * to the transfer-progress method of the given base URL. It parses the JSON reply with one parser
 * shared by all calls and copies the reply's fields into a new Progress.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.json.JsonResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;

class ProgressCreator {
	private final static JsonParser parser = new JsonParser();

	protected static Progress getProgress(URL url, TorvozaAPI session,
			Device device, AbstractFile file, String progressid)
			throws IOException, TorvozaException {
		StringBuffer requestParameters = new StringBuffer("valtoken=").append(
				session.getValtoken()).append("&deviceid=").append(
				device.getId()).append("&serviceid=").append(
				file.getServiceId()).append("&progressid=").append(progressid);

		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(
				url, Method.TRANSFER_PROGRESS), requestParameters.toString());

		JsonElement element = parser.parse(response.getText());

		int fileindex = JsonObjectUtil.getAsInt(element.getAsJsonObject().get("fileindex"));
		int filecount = JsonObjectUtil.getAsInt(element.getAsJsonObject().get("filecount"));
		String name = JsonObjectUtil.getAsString(element.getAsJsonObject().get("name"));
		long offset = JsonObjectUtil.getAsLong(element.getAsJsonObject().get("offset"));
		long length = JsonObjectUtil.getAsLong(element.getAsJsonObject().get("length"));
		long copiedsize = JsonObjectUtil.getAsLong(element.getAsJsonObject().get("copiedsize"));
		long totalsize = JsonObjectUtil.getAsLong(element.getAsJsonObject().get("totalsize"));
		int done = JsonObjectUtil.getAsInt(element.getAsJsonObject().get("done"));

		// The reply's done field counts as finished only when it equals 1; any other value, such
		// as 0 or 2, yields an unfinished Progress.
		return new Progress(progressid, file, fileindex, filecount, name,
				offset, length, copiedsize, totalsize, (done == 1));
	}



}
