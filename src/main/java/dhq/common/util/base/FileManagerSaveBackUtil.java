package dhq.common.util.base;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Save-back of opened cloud files: watches the local copies that other apps edit and uploads them back
 * when they change (through OpenFileMonitorService / UpSavedWorker2s).
 */
public class FileManagerSaveBackUtil {
    /** The watched local copies, by path. */
    public static HashMap<String, File> fileMaps = new HashMap<>();
    /** Whether the monitor should schedule its next run. */
    public static boolean shouldGenerateNextWorker;

    /** Starts watching the opened files. */
    public static void startFileSBMonitor(Context context) { /* STUB */ }

    /** Fills fileMaps from the save-back cache. */
    public static void setupLocalFileMaps() { /* STUB */ }

    /** Uploads the watched files that changed. */
    public static void searchNewAndUp() { /* STUB */ }
}
