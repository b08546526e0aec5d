/*
 * Creates and holds one server session. login exchanges escaped credentials for a valtoken, and
 * connect reuses an existing token; both build the session's User from the same response body. The
 * token cannot change after construction. The cache flag, set before the User is built, decides
 * whether invalidateCache has anything to clear. A lazily created static Logger is shared by the
 * whole API.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.json.JsonResponse;
import com.fenvilix.torvoza.api.utils.CharEscapers;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One authenticated session. A null valtoken makes getValtoken and getUser throw
 * TorvozaSessionExpired.
 */
public class TorvozaAPI implements Serializable {
	private static Logger logger;
	private User user = null;
	private boolean cache = true;
	
	final private String valtoken;
	
	public static Logger getLogger() {
		// Created on first use and set to SEVERE, so INFO logging elsewhere stays hidden until
		// setLoggerLevel is called.
		if (logger==null) {
			logger = Logger.getLogger("ce-api.log");
			logger.setLevel(Level.SEVERE);
		}
		
		return logger;
	}
	
	private TorvozaAPI(String token) {
		this.valtoken = token;
	}
	
	public static void setLoggerLevel(Level level) {
		getLogger().setLevel(level);
	}
	
	public static TorvozaAPI connect(String valtoken, boolean cache) throws IOException, TorvozaException {
    	StringBuffer requestParameters = new StringBuffer().append("valtoken=").append(valtoken);
		// Only this GET_USER response is used to build the User, so it must carry the user data.
		JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.sslUrlBuilder(Method.GET_USER), requestParameters.toString());
		
		
		return createSession(valtoken, response ,cache);
	}
	
	public static String createAccount(String username, String password) throws IOException, TorvozaException {
		RpcParams rpcParams = new RpcParams();
    	rpcParams.putUsername(username);
    	rpcParams.putPassword(password);
    	// Sends an empty screen name and the purpose "mobile", and returns only the new valtoken
    	// without opening a session.
    	rpcParams.putScreenname("");
    	rpcParams.putPurpose("mobile");
    	JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.sslUrlBuilder(Method.CREATE_ACCOUNT), rpcParams);
		return parseValtoken(response.getText());
	}
	public static TorvozaAPI connect(String valtoken) throws IOException,TorvozaException {
		return connect(valtoken, true);
	}
	public static TorvozaAPI login(String username, String password) throws IOException,TorvozaException {
		return login(username,password,true);
	}
	
	public static TorvozaAPI login(String username, String password,boolean cache) throws IOException,TorvozaException {
    	
    	// Escaped before being joined into the hand-built query, so characters like & or = stay
    	// part of the value.
    	username = CharEscapers.escapeUriQuery(username);
    	password = CharEscapers.escapeUriQuery(password);
    	
    	StringBuffer requestParameters = new StringBuffer().append("email=").append(username).append("&password=").append(password);
        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.sslUrlBuilder(Method.LOGIN), requestParameters.toString());
        
        
        // The same login response supplies both the token and the user data.
        return createSession(parseValtoken(response.getText()), response,cache);
    }

	private static TorvozaAPI createSession(String valtoken,
			JsonResponse response, boolean cache) throws IOException {
		TorvozaAPI torvozaAPI = new TorvozaAPI(valtoken);
		// Set before UserCreator runs, so the session it receives already reports the chosen cache
		// setting.
		torvozaAPI.cache = cache;
		torvozaAPI.user = UserCreator.getUser(response.getText(), torvozaAPI);
		return torvozaAPI;
	}

	private static String parseValtoken(String result) {
		JsonParser jsonParser = new JsonParser();
        JsonElement loginResponse = jsonParser.parse(result);
        // A body that is not an object throws IllegalStateException. A missing "valtoken" makes
        // get return null, so getAsString raises NullPointerException.
        return loginResponse.getAsJsonObject().get("valtoken").getAsString();
	}
    
    public String getValtoken() {
    	if (this.valtoken==null) {
    		throw new TorvozaSessionExpired();
    	} 
    	return valtoken;
    }
    
    public User getUser() {
    	if (this.valtoken==null) {
    		throw new TorvozaSessionExpired();
    	} 
    	return user;
    }
    
    public void invalidateCache() {
    	// With cache true the user must be a UserCached or the cast throws ClassCastException;
    	// with cache false this does nothing.
    	if (this.cache) {
    		((UserCached)this.user).invalidate();
    	}
    }
    public boolean isCache() {
    	return cache;
    }
}
