/*
 * Turns a server error body into the matching TorvozaException subclass, which callers then throw.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.exception.EmailNotValidatedException;
import com.fenvilix.torvoza.api.json.JsonResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class TorvozaErrorGenerator {
	
	private static final JsonParser parser = new JsonParser();

	/**
	 * Expects a body of the form {"HB-EXCEPTION": {"ecode": int, "message": string}}. Known codes
	 * map to specific subclasses, and any other code becomes a plain TorvozaException.
	 */
	protected static TorvozaException parseError(JsonResponse response) {
		// A non-object body or a non-object HB-EXCEPTION throws IllegalStateException. A missing
		// HB-EXCEPTION, ecode or message makes get return null, so the chained call throws
		// NullPointerException instead of an exception being built.
		final JsonElement element = parser.parse(response.getText());
		final JsonObject exception = element.getAsJsonObject().get("HB-EXCEPTION").getAsJsonObject();
		
		final int ecode = exception.get("ecode").getAsInt();
		final String message = exception.get("message").getAsString();
		
		final TorvozaException e;
		
		// Each listed code keeps the server's code and message and adds a fixed description; e.g.
		// 804 yields NoSuchFileException. An unlisted code such as 700 reaches default and becomes
		// a plain TorvozaException with message "Code:700. " followed by the server text.
		switch(ecode) {
		case 601:
			e = new IndexOutOfRangeException(ecode,message,"Index into list out of range (e.g. page offset)");
			break;
	    case 606:
			e = new NotAuthorizedException(ecode,message,"The session is not valid or has expired");
			break;
	    case 800:
			e = new NoSuchUserException(ecode,message,"User does not exist");
			break;
	    case 801:
			e = new NoSuchDeviceException(ecode,message,"The referenced device does not exist");
			break;
	    case 802:
			e = new NoSuchServiceException(ecode,message,"The referenced service does not exist");
			break;
	    case 803:
			e = new NoSuchSpaceException(ecode,message,"The referenced space does not exist");
			break;
	    case 804:
			e = new NoSuchFileException(ecode,message,"The referenced file does not exist");
			break;
	    case 805:
			e = new InsufficientPermissiosException(ecode,message,"The user does not have permission to do this");
			break;
	    case 806:
			e = new NotAvailableException(ecode,message,"Email is not available");
			break;
	    case 809:
			e = new FileDoesNotExistException(ecode,message,"The user does not have permission to do this");
			break;
		case 811:
			e = new EmailNotValidatedException(ecode,message,"User hasn't validate email");
			break;
		
			
		default:
			e = new TorvozaException(ecode,message);
		}
	
		return e;
	}
	
}
