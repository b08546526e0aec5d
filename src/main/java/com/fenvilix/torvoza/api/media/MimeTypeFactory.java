package com.fenvilix.torvoza.api.media;

/**
 * Tells a file's MIME type from its name. {@link MimeType#setFactory} installs one.
 */
public interface MimeTypeFactory {

    /**
     * The result is passed on by MimeType.getMimeTypeFromFilename unchanged.
     */
    MimeType getMimeTypeFromFilename(String filename);
}
