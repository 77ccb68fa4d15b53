package dhq.common.util.base;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import dhq.common.data.FileSBItem;
import dhq.common.data.FileSaveBackDBCache;
import dhq.common.util.FileUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.fileencryption.CRC32Util;

/**
 * Helpers of the app's file provider: where a local or cloud path is cached and shared, save-back
 * scheduling. A cached cloud file opened in another app is handed over as a save-back copy
 * ("<crc of the cached path>dh_q<name>" in the temp folder fm_sbup_ver, fm_saveback for decrypted copies)
 * recorded in the save-back cache, so FileManagerSaveBackUtil can upload the edits back to its cloud folder.
 */
public class FileManagerProviderUtil {
    /** Unique work name of the save-back worker. */
    private static final String SB_WORK_NAME = "UpSavedWorker";

    /**
     * The cloud folder a cached file belongs to ("\" for the drive root), or "" when the path is not in the
     * file cache (<files>/FileCache/<customer id>/cloud/...). A decrypted copy belongs to its encrypted
     * file's folder.
     */
    static String getCloudFolderOfCachedPath(String path) {
        String marker = "/FileCache/";
        int idx = path.indexOf(marker);
        if (idx < 0) {
            return "";
        }
        String rest = path.substring(idx + marker.length());
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return "";
        }
        rest = rest.substring(slash);
        if (!rest.startsWith("/cloud/")) {
            return "";
        }
        rest = rest.substring("/cloud".length());
        rest = rest.replace("/" + PathUtil.DecryptionFolderName + "/", "/");
        String folder = rest.substring(0, rest.lastIndexOf('/'));
        return folder.equals("") ? "\\" : folder.replace("/", "\\");
    }

    /**
     * Where the file at path is (or is to be) cached and shared. For a cached cloud file (isCloud) the shared
     * path is a fresh save-back copy recorded with its cloud folder and the file's server time (modifyTime);
     * for a local file it is the file itself.
     * The path is "" when the file does not exist.
     */
    public static PathInfo getPathInfo(Context context, String path, boolean isCloud, long modifyTime) {
        PathInfo info = getPathInfo(context, path);
        File ori = new File(path);
        if (!ori.exists()) {
            info.path = "";
            return info;
        }
        if (!isCloud || info.upCloudPath.equals("")) {
            return info;
        }
        String folder = path.contains("/" + PathUtil.DecryptionFolderName + "/")
                ? PathUtil.GetTempFileFolder("fm_saveback") : PathUtil.GetTempFileFolder("fm_sbup_ver");
        String copyPath = folder + CRC32Util.GetCheckSum(path) + "dh_q" + ori.getName();
        if (!FileUtil.copy(path, copyPath, true)) {
            return info;
        }
        File copy = new File(copyPath);
        FileSaveBackDBCache cache = new FileSaveBackDBCache(context);
        cache.deleteItemByPath(copyPath);
        FileSBItem item = new FileSBItem();
        item.FilePath = copyPath;
        item.OriFilePath = path;
        item.DestFolderPath = info.upCloudPath;
        item.modifyTime = copy.lastModified();
        item.serverModifyTime = modifyTime;
        cache.AddItem(item);
        // The save-back monitor keeps watching for 30 minutes from this hand-over.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(FileManagerSaveBackUtil.LAST_UPLOAD_TIME_KEY, System.currentTimeMillis()).apply();
        info.path = copyPath;
        return info;
    }

    /** Where the local file at path is cached and shared: the file itself, with its cloud folder when cached. */
    public static PathInfo getPathInfo(Context context, String path) {
        PathInfo info = new PathInfo();
        info.path = path;
        info.oriPath = path;
        info.upCloudPath = getCloudFolderOfCachedPath(path);
        return info;
    }

    /** Schedules the save-back worker (uploads edited opened files) to run in two seconds. */
    public static void addSBWorkManager(Context context, Class<? extends ListenableWorker> workerClass) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(workerClass)
                .setInitialDelay(2, TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(SB_WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }
}
