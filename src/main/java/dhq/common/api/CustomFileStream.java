package dhq.common.api;

import java.io.InputStream;

/** TODO-DOC class (e.g. dhq/common/api/APIUpload_Dropbox.java:113) */
public class CustomFileStream {
    public int totalFileSize;
    public CustomFileStream(InputStream inputStream, long l, String s) {
    }
    public long length() { /* STUB */ return 0; }
    public InputStream GetInputStream() { /* STUB */ return null; }
    public String getName() { /* STUB */ return null; }
}
