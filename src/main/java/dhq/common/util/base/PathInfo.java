package dhq.common.util.base;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.4.java:52) */
public class PathInfo {
    public String path;
    public String oriPath; // ?String | CharSequence
    public String upCloudPath;
}
