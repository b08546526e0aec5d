package com.fenvilix.torvoza.api.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * A server answer: its HTTP status, its raw body and the URL it came from. The body is an error
 * when it is a JSON object holding an "HB-EXCEPTION" object.
 */
public class JsonResponse {

    private final int statuscode;
    private final String text;
    private final String url;

    public JsonResponse(int statuscode, String text, String url) {
        this.statuscode = statuscode;
        this.text = text;
        this.url = url;
    }

    public boolean isError() {
        try {
            // The body is parsed anew on every call.
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() && element.getAsJsonObject().has("HB-EXCEPTION")
                    && element.getAsJsonObject().get("HB-EXCEPTION").isJsonObject();
        } catch (JsonParseException e) {
            // A body that is not JSON counts as no error.
            return false;
        }
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // Shows status and URL only, leaving out the body.
        return statuscode + " " + url;
    }
}
