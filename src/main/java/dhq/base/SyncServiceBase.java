package dhq.base;

/** TODO-DOC utility class (static members only) (e.g. dhq/base/FolderObserver.java:77) */
public class SyncServiceBase {
    public static boolean isRunning;
    public static void StartTask(long l) { /* STUB */ }

    /** TODO-DOC class (e.g. dhq/adapter/SyncTaskAdapter.java:174) */
    public static class SyncBinder {
        public void cancel(long l) { /* STUB */ }
    }
}
