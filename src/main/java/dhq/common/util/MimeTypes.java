package dhq.common.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

/** MIME types by file name. */
public class MimeTypes {
    /**
     * Filled only by the static block below and never changed afterwards.
     */
    private static final HashMap<String, String> TYPES = new HashMap<String, String>();

    static {
        // Alternating extension and type entries. The length must stay even, or pairs[i + 1]
        // overruns on the last key. Keys must be lower case to match lookups, and a repeated key
        // keeps its later type.
        String[] pairs = {
                "txt", "text/plain", "log", "text/plain", "ini", "text/plain", "md", "text/markdown",
                "csv", "text/csv", "xml", "text/xml", "json", "application/json",
                "htm", "text/html", "html", "text/html", "pdf", "application/pdf",
                "doc", "application/msword", "dot", "application/msword",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xls", "application/vnd.ms-excel",
                "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "ppt", "application/vnd.ms-powerpoint", "pps", "application/vnd.ms-powerpoint",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "odt", "application/vnd.oasis.opendocument.text",
                "ods", "application/vnd.oasis.opendocument.spreadsheet",
                "odp", "application/vnd.oasis.opendocument.presentation",
                "rtf", "application/rtf", "zip", "application/zip", "rar", "application/x-rar-compressed",
                "7z", "application/x-7z-compressed", "gz", "application/gzip",
                "apk", "application/vnd.android.package-archive", "epub", "application/epub+zip",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "heic", "image/heic", "heif", "image/heif",
                "psd", "image/vnd.adobe.photoshop", "svg", "image/svg+xml", "tif", "image/tiff", "tiff", "image/tiff",
                "mp4", "video/mp4", "m4v", "video/mp4", "mov", "video/quicktime", "3gp", "video/3gpp",
                "avi", "video/x-msvideo", "mkv", "video/x-matroska", "wmv", "video/x-ms-wmv", "flv", "video/x-flv",
                "webm", "video/webm", "mpg", "video/mpeg", "mpeg", "video/mpeg", "ts", "video/mp2t",
                "mp3", "audio/mpeg", "wav", "audio/x-wav", "aac", "audio/aac", "m4a", "audio/mp4",
                "ogg", "audio/ogg", "flac", "audio/flac", "wma", "audio/x-ms-wma", "amr", "audio/amr",
                "mid", "audio/midi", "midi", "audio/midi"
        };
        // Steps by two, so pairs[0] "txt" maps to pairs[1] "text/plain".
        for (int i = 0; i < pairs.length; i += 2) {
            TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** MIME type of the file name's extension (e.g. "image/jpeg"); the wildcard type when it is not known. */
    public static String getMimeTypeByName(String fileName) {
        if (fileName == null) {
            return "*/*";
        }
        // Takes the last dot, so "a.tar.gz" gives "gz" and "application/gzip". A name with no dot
        // gets the wildcard.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return "*/*";
        }
        // Locale.US keeps lower-casing the same on every device locale, so "PHOTO.JPG" still finds
        // "jpg".
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
        String type = TYPES.get(ext);
        if (type == null) {
            // Only extensions missing from the table reach the platform map.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "*/*" : type;
    }
}
