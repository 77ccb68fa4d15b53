package dhq.common.api;

/** TODO-DOC utility class (static members only) (e.g. dhq/base/DialogDownloadCancellableActivity.java:92) */
public class APIMultimediaPreview {
    public static int copyfileID;
}
