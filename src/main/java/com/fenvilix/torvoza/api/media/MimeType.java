package com.fenvilix.torvoza.api.media;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A MIME type such as "image/jpeg", or none (null) when the type is unknown.
 */
public class MimeType {

    /**
     * The types the service knows, by file extension; used until a platform factory is set.
     */
    private static final Map<String, String> EXTENSIONS = new HashMap<String, String>();
    static {
        String[][] table = {
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"ico", "image/vnd.microsoft.icon"},
                {"mp3", "audio/mpeg"}, {"m4a", "audio/mp4"}, {"aac", "audio/aac"}, {"wav", "audio/x-wav"},
                {"wma", "audio/x-ms-wma"},
                {"3gp", "video/3gpp"}, {"mp4", "video/mp4"}, {"m4v", "video/x-m4v"}, {"mov", "video/quicktime"},
                {"avi", "video/avi"}, {"mpg", "video/mpeg"}, {"mpeg", "video/mpeg"}, {"wmv", "video/x-ms-wmv"},
                {"ts", "video/MP2T"}, {"flv", "video/x-flv"},
                {"txt", "text/plain"}, {"html", "text/html"}, {"htm", "text/html"}, {"css", "text/css"},
                {"js", "text/javascript"}, {"pdf", "application/pdf"}, {"zip", "application/zip"},
                {"doc", "application/msword"}, {"rtf", "application/rtf"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"}};
        for (String[] entry : table) {
            EXTENSIONS.put(entry[0], entry[1]);
        }
    }

    /**
     * volatile, so a factory set on one thread is seen by the others.
     */
    private static volatile MimeTypeFactory factory = new MimeTypeFactory() {
        @Override
        public MimeType getMimeTypeFromFilename(String filename) {
            int dot = filename == null ? -1 : filename.lastIndexOf('.');
            // Only the text after the last dot counts. For example, "a.b.JPG" gives "jpg".
            // Locale.US keeps the lowercasing independent of the device locale. A null name, or
            // one without a dot, gets a null type.
            String extension = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase(Locale.US);
            // An unknown extension still yields a MimeType, with a null type.
            return new MimeType(EXTENSIONS.get(extension));
        }
    };

    private final String mimetype;

    public MimeType(String mimetype) {
        this.mimetype = mimetype;
    }

    /**
     * Replaces the way file names are mapped to types, e.g. with the platform's own table.
     */
    public static void setFactory(MimeTypeFactory mimeTypeFactory) {
        factory = mimeTypeFactory;
    }

    /**
     * @return the type of the file, never null; an unknown type has a null mimetype
     */
    public static MimeType getMimeTypeFromFilename(String filename) {
        return factory.getMimeTypeFromFilename(filename);
    }

    public String getMimetype() {
        return mimetype;
    }

    public boolean isImage() {
        // Prefix tests. An unknown type is none of image, video or audio.
        return mimetype != null && mimetype.startsWith("image/");
    }

    public boolean isVideo() {
        return mimetype != null && mimetype.startsWith("video/");
    }

    public boolean isAudio() {
        return mimetype != null && mimetype.startsWith("audio/");
    }
}
