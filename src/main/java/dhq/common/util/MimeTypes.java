package dhq.common.util;

/** MIME types by file name. */
public class MimeTypes {
    /** MIME type of the file name's extension (e.g. "image/jpeg"). */
    public static String getMimeTypeByName(String fileName) { /* STUB */ return null; }
}
