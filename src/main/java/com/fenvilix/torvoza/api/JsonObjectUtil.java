/*
 * Reads values from Gson elements and falls back to a default instead of failing on missing, JSON
 * null or empty values.
 */
package com.fenvilix.torvoza.api;

import com.google.gson.JsonElement;

import java.util.logging.Level;

public class JsonObjectUtil {

	public static int getAsInt(JsonElement element, Integer defaultInt) {
		Integer ret = defaultInt;
		try {
		// Example: an element of "" or JSON null gives the default, "42" gives 42, and "abc"
		// throws inside, is logged at WARNING and gives the default.
		if (element != null && !element.isJsonNull() ){
			String str = element.getAsString();

			if ( !str.equals("")) {
				ret = element.getAsInt();
			}
		}
		}
		catch ( Exception e ) {
			TorvozaAPI.getLogger().log(Level.WARNING, null, e);
		}
		// The Integer is unboxed on return, so defaultInt must not be null.
		return ret;
	}	
	/**
	 * Integer.MIN_VALUE serves as the sentinel for "no value", so callers must treat it as absent,
	 * not as a number.
	 */
	public static int getAsInt(JsonElement element) {
		return getAsInt( element, Integer.MIN_VALUE);
	}
	
	public static long getAsLong(JsonElement element, Long defaultLong) {
		Long ret = defaultLong;
		try {
		if (element != null && !element.isJsonNull() ){
			String str = element.getAsString();

			if ( !str.equals("")) {
				ret = element.getAsLong();
			}
		}
		}
		catch ( Exception e ) {
			TorvozaAPI.getLogger().log(Level.WARNING, null, e);
		}
		return ret;
	}
	public static long getAsLong(JsonElement element) {
		return getAsLong( element, Long.MIN_VALUE);
	}
	
	public static String getAsString(JsonElement element) {
		return getAsString(element, "");
	}
	
	public static String getAsString(JsonElement element, String defaultStr) {
		String val = defaultStr;
		if (element != null && !element.isJsonNull() ){
			// Unlike the numeric readers, nothing is caught here, so an element with no string
			// form throws to the caller.
			val = element.getAsString();
		}
		return val;
	}
}
