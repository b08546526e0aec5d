/*
 * Asks the service whether an auth code is valid and already in use, and returns the answer as a
 * License with two flags. Each result comes from one of three factory methods, so valid is false
 * only when inUse is also false.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.json.JsonResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class License 
{
	private static final JsonParser parser = new JsonParser();
	
	private boolean valid;
	private boolean inUse;
	
	public static License verifyAuthCode(String authCode) throws IOException{
		License license = null;
		StringBuffer requestParameters = new StringBuffer();
		requestParameters.append("authcode=").append(authCode);
		JsonResponse response;
		try {
			response = HTTPUtils.sendGetRequest(HTTPUtils.sslUrlBuilder(Method.VERIFY_AUTH_CODE), requestParameters.toString());
		} catch (TorvozaException e) {
			// An error answer from the server means an invalid license, while an IOException still
			// reaches the caller.
			return licenseNotValid();
		}

		JsonElement responseElement = parser.parse(response.getText());
		if (responseElement.isJsonObject()){
			JsonObject responseObject = responseElement.getAsJsonObject();

			int inuse = JsonObjectUtil.getAsInt(responseObject.get("inuse"));
			// Only an explicit 0 means not in use; a missing "inuse" field gives Integer.MIN_VALUE
			// and so falls through to licenseInUse.
			if (inuse == 0){
				license = licenseNotInUse();
			} else {
				license = licenseInUse();
			}
		}

		// Stays null when the response text is not a JSON object.
		return license;
	}
	
	private static License licenseInUse() {
		License l = new License();
		l.inUse = true;
		l.valid = true;
		return l;
	}

	private static License licenseNotInUse() {
		License l = new License();
		l.inUse = false;
		l.valid = true;
		return l;
	}

	private static License licenseNotValid() {
		License l = new License();
		l.inUse = false;
		l.valid = false;
		return l;
	}

	public boolean inUse(){
		return this.inUse;
	}
	
	public boolean valid(){
		return this.valid;
	}
}
