package dhq.common.util.base;

import android.content.Context;

import androidx.work.ListenableWorker;

/** Helpers of the app's file provider: where a local or cloud path is cached and shared, save-back scheduling. */
public class FileManagerProviderUtil {
    /** Where the file at path is (or is to be) cached and shared; isCloud for a cloud path with its modify time. */
    public static PathInfo getPathInfo(Context context, String path, boolean isCloud, long modifyTime) { /* STUB */ return null; }

    /** Where the local file at path is cached and shared. */
    public static PathInfo getPathInfo(Context context, String path) { /* STUB */ return null; }

    /** Schedules the save-back worker (uploads edited opened files). */
    public static void addSBWorkManager(Context context, Class<? extends ListenableWorker> workerClass) { /* STUB */ }
}
