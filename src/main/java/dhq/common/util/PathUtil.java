package dhq.common.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paths of the app's local folders (cache, temp, camera) and path-string helpers (cloud paths use backslashes).
 * Folder getters end with "/" and create the folder; GetSDCardRoot has no trailing slash.
 * Cached cloud files mirror the cloud path under <app files>/FileCache/<customer id>/cloud.
 */
public class PathUtil {
    /** Name of the folder that holds decrypted copies. */
    public static String DecryptionFolderName = "detpyrceden";

    /** The app's folder on the shared storage (the app-specific external files folder). */
    private static final String APP_FILES_FOLDER = "/Android/data/DHQ.FileManagerForAndroid/files";

    private static String mkFolder(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    /** The app's files folder on the shared storage (no trailing slash). */
    static String GetAppFilesFolder() {
        return GetSDCardRoot() + APP_FILES_FOLDER;
    }

    /** Local cache path of a cloud file. */
    public static String GetCachedFilePath(String objPath, String objName) {
        if (objPath == null) {
            return "";
        }
        String path = objPath.replace("\\", "/");
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (objName != null && !objName.equals("")) {
            path = (path.endsWith("/") ? path : path + "/") + objName;
        }
        String cacheRoot = GetAppFilesFolder() + "/FileCache/" + ApplicationBase.getInstance().GetCustomID() + "/cloud";
        String cached = cacheRoot + path;
        File parent = new File(cached).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return cached;
    }

    /** Root of the device's shared storage. */
    public static String GetSDCardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String GetTempFileFolder(String subFolder) {
        return mkFolder(GetAppFilesFolder() + "/TempFile/" + subFolder + "/");
    }

    public static String GetTemporaryFolder() {
        return mkFolder(GetAppFilesFolder() + "/Temp/");
    }

    public static String GetTemporaryFolder(String subFolder) {
        return mkFolder(GetTemporaryFolder() + subFolder + "/");
    }

    /** The app's private files folder. */
    public static String GetAppPrivatePath() {
        return mkFolder(ApplicationBase.getInstance().getFilesDir().getAbsolutePath() + "/");
    }

    /** Path of the decrypted copy of a cached file. */
    public static String getCacheFileDecryptedPath(File file) {
        String folder = mkFolder(file.getParentFile().getAbsolutePath() + "/" + DecryptionFolderName + "/");
        return folder + file.getName();
    }

    private static int lastSeparator(String path) {
        return Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
    }

    private static String trimEndSeparator(String path) {
        if (path.length() > 1 && (path.endsWith("\\") || path.endsWith("/"))) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** The parent of a cloud or local path, without a trailing separator ("" for an item in the root). */
    public static String GetParentsFolder(String path) {
        if (path == null) {
            return "";
        }
        path = trimEndSeparator(path);
        int idx = lastSeparator(path);
        if (idx < 0) {
            return "";
        }
        return path.substring(0, idx);
    }

    /** The parent folder of a cloud path ("\" for an item in the root). */
    public static String GetParentPath(String path) {
        String parent = GetParentsFolder(path);
        if (parent.equals("")) {
            return "\\";
        }
        return parent;
    }

    /** The last name of a path. */
    public static String GetThisName(String path) {
        if (path == null) {
            return "";
        }
        path = trimEndSeparator(path);
        return path.substring(lastSeparator(path) + 1);
    }

    /** Path for a new camera picture file (created empty, so the camera app can write it). */
    public static String GetCameraImageFile(String name) {
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(GetTempFileFolder("camera") + fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
