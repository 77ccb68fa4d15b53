package dhq.common.util.base;

/** MIME types by file extension (singleton). */
public class MimeTypes {
    private static final MimeTypes instance = new MimeTypes();

    public static MimeTypes getInstance() {
        return instance;
    }

    /** MIME type of the file name (by its extension); the wildcard type when it is not known. */
    public String getMimeType(String fileName) {
        return dhq.common.util.MimeTypes.getMimeTypeByName(fileName);
    }
}
