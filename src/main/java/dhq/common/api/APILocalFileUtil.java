package dhq.common.api;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.5.java:90) */
public class APILocalFileUtil {
    public APILocalFileUtil() {
    }
    public Object GetFileFolderList_sync(long l, long l2, String s, boolean b) { /* STUB */ return null; } // ?ret Object?
}
