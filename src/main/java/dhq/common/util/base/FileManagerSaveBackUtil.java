package dhq.common.util.base;

import android.content.Context;

/** TODO-DOC utility class (static members only) (e.g. dhq/base/OpenFileMonitorService.java:87) */
public class FileManagerSaveBackUtil {
    public static Object fileMaps; // ?Object?
    public static boolean shouldGenerateNextWorker;
    public static void searchNewAndUp() { /* STUB */ }
    public static void setupLocalFileMaps() { /* STUB */ }
    public static void startFileSBMonitor(Context context) { /* STUB */ }
}
