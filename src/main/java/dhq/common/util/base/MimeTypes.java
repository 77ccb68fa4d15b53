package dhq.common.util.base;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.java:103) */
public class MimeTypes {
    public static MimeTypes getInstance() { /* STUB */ return null; }
    public String getMimeType(String s) { /* STUB */ return null; }
}
