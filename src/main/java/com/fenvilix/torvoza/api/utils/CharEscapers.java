package com.fenvilix.torvoza.api.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Escapes text for a URI query value: every byte of its UTF-8 form but the unreserved characters
 * is percent-encoded, and a space becomes %20.
 */
public final class CharEscapers {

    private CharEscapers() {
    }

    /**
     * @return the escaped text, or null for null
     */
    public static String escapeUriQuery(String s) {
        if (s == null) {
            return null;
        }
        try {
            // URLEncoder writes form encoding: a space becomes "+", "*" is left bare and "~" is
            // escaped. The replaces turn that into URI query form, e.g. "a b*~" gives "a%20b%2A~".
            // A literal "+" is already "%2B" by then, so only spaces end up as %20.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
