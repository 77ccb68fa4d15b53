package dhq.common.util.base;

/** Where a file opened through the app's file provider lies: the shared path, the original path, the cloud folder to upload back to. */
public class PathInfo {
    /** Path of the copy given to other apps. */
    public String path;
    /** The original (local or cloud) path. */
    public String oriPath;
    /** The cloud folder the edited copy is uploaded back to. */
    public String upCloudPath;
}
