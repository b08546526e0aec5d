/*
 * Tests how error bodies become exceptions, which responses count as errors, how query values are
 * escaped, and how MIME types are taken from file names.
 */
package com.fenvilix.torvoza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvilix.torvoza.api.exception.EmailNotValidatedException;
import com.fenvilix.torvoza.api.json.JsonResponse;
import com.fenvilix.torvoza.api.media.MimeType;
import com.fenvilix.torvoza.api.utils.CharEscapers;

import org.junit.Test;

public class ErrorsAndEscapingTest {

    /**
     * Builds a status-200 response whose body holds an HB-EXCEPTION object with the given ecode,
     * checks that it is flagged as an error, and parses it.
     */
    private static TorvozaException error(int ecode) {
        JsonResponse response = new JsonResponse(200,
                "{\"HB-EXCEPTION\":{\"ecode\":" + ecode + ",\"message\":\"m\"}}", "u");
        assertTrue(response.isError());
        return TorvozaErrorGenerator.parseError(response);
    }

    @Test
    public void errorBodiesMapToTheirExceptions() {
        assertSame(IndexOutOfRangeException.class, error(601).getClass());
        assertSame(NotAuthorizedException.class, error(606).getClass());
        assertSame(NoSuchFileException.class, error(804).getClass());
        assertSame(NotAvailableException.class, error(806).getClass());
        assertSame(FileDoesNotExistException.class, error(809).getClass());
        assertSame(EmailNotValidatedException.class, error(811).getClass());
        // A code with no mapping falls back to a plain TorvozaException whose message reads
        // "Code:" plus the ecode, a period and the body's message.
        TorvozaException other = error(999);
        assertSame(TorvozaException.class, other.getClass());
        assertEquals("Code:999. m", other.getMessage());
    }

    @Test
    public void onlyAnExceptionObjectIsAnError() {
        // Only an HB-EXCEPTION that holds an object is an error: a plain list body, a string
        // value, an HTML body with status 500 and an empty body are all not.
        assertFalse(new JsonResponse(200, "{\"files\":[]}", "u").isError());
        assertFalse(new JsonResponse(200, "{\"HB-EXCEPTION\":\"x\"}", "u").isError());
        assertFalse(new JsonResponse(500, "<html>oops", "u").isError());
        assertFalse(new JsonResponse(200, "", "u").isError());
    }

    @Test
    public void queryValuesAreEscapedOnce() {
        assertNull(CharEscapers.escapeUriQuery(null));
        // A space becomes %20 and * becomes %2A, reserved characters and % itself are
        // percent-encoded, and - _ . ~ are left as they are.
        assertEquals("a%20b%26c%3Dd%2B%23%25%3F%22%2A-_.~", CharEscapers.escapeUriQuery("a b&c=d+#%?\"*-_.~"));
        // é is two bytes in UTF-8, C3 and A9, and each one is encoded.
        assertEquals("%C3%A9", CharEscapers.escapeUriQuery("\u00e9"));
        // The criterion's toString shows the whole text, with the value in quotes, escaped exactly
        // once: quotes appear as %22, not as %2522.
        assertEquals("name%20contains%20%22a%20b%22",
                SearchCriteria.NAME.fileNameContains("a b").toString());
    }

    @Test
    public void mimeTypesComeFromTheExtension() {
        // Matching the extension ignores case, as the upper-case .JPG shows.
        assertTrue(MimeType.getMimeTypeFromFilename("IMG_1.JPG").isImage());
        assertTrue(MimeType.getMimeTypeFromFilename("clip.3gp").isVideo());
        assertTrue(MimeType.getMimeTypeFromFilename("song.mp3").isAudio());
        MimeType unknown = MimeType.getMimeTypeFromFilename("notes");
        // A name with no extension gives a MimeType whose type is null and which is none of image,
        // video or audio.
        assertNull(unknown.getMimetype());
        assertFalse(unknown.isImage() || unknown.isVideo() || unknown.isAudio());
        assertEquals(AbstractFile.Category.Pdf,
                AbstractFile.Category.parse(MimeType.getMimeTypeFromFilename("a.pdf").getMimetype(), null));
    }
}
