/*
 * Turns a JSON account response into a User. It expects an object with a "user" object holding
 * userid, screenname, email and an "emails" array. It picks the caching implementation when the
 * session has caching enabled, then adds one Email for each object in the array.
 */
package com.fenvilix.torvoza.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Iterator;

class UserCreator {

	protected static User getUser(String result, TorvozaAPI session) throws IOException {
		JsonElement element = new JsonParser().parse(result);
		
		// A reply that is not an object, or has no "user" object, fails with the same IOException
		// message.
		if (!element.isJsonObject()) throw new IOException("Could not parse response");
		JsonObject obj = element.getAsJsonObject();
		
		JsonElement userElement = obj.get("user");
		
		if (userElement == null || !userElement.isJsonObject()) throw new IOException("Could not parse response");
		JsonObject userObj = userElement.getAsJsonObject();
		String userid = userObj.get("userid").getAsString();
		String screenname = userObj.get("screenname").getAsString();
		String email = userObj.get("email").getAsString();
		UserImpl user;
		if (session.isCache()) {
			user = new UserCached(userid, screenname, email, session);
		} else {
			user = new UserImpl(userid, screenname, email, session);
		}
		JsonArray emailsElement = userObj.getAsJsonArray("emails");
		for (Iterator<JsonElement> iterator = emailsElement.iterator(); iterator.hasNext();) {
			JsonElement emailElement = iterator.next();
			// Array entries that are not objects are skipped without error.
			if (emailElement.isJsonObject()) {
				JsonObject emailObj = emailElement.getAsJsonObject();
				String address = emailObj.get("address").getAsString();
				boolean isValidated;
				// Both flags are integers in the reply, and only the value 1 counts as true: 0 or
				// 2 give false.
				if (emailObj.get("validated").getAsInt() == 1) {
					isValidated = true;
				} else {
					isValidated = false;
				}
				boolean isDefault = emailObj.get("default").getAsInt() == 1;
				
				user.addEmail(new User.Email(address, isDefault, isValidated));
			}
		}
		
		return user;
	}
}
