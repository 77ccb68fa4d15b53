package dhq.common.api;

import java.io.File;

/** TODO-DOC class (e.g. dhq/common/api/APIUpload_Dropbox.java:94) */
public class CusFileInputStream_HD {
    public CusFileInputStream_HD(long l, boolean b, File file) {
    }
    public void setNowPos(long l) { /* STUB */ }
    public long read(byte[] bytes) { /* STUB */ return 0; } // ?ret long | int
    public void close() { /* STUB */ }
    public long length() { /* STUB */ return 0; }
    public void skip(long l) { /* STUB */ }
}
