package dhq.common.api;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/BackupAllTasks.java:790) */
public class APIDelete {
    public APIDelete(Object o, String[] arr, String s) { // ?null
    }
    public void StartRequest() { /* STUB */ }
}
