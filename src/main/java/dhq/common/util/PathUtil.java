package dhq.common.util;

import java.io.File;

/** Paths of the app's local folders (cache, temp, camera) and path-string helpers (cloud paths use backslashes). */
public class PathUtil {
    /** Name of the folder that holds decrypted copies. */
    public static String DecryptionFolderName;

    /** Local cache path of a cloud file. */
    public static String GetCachedFilePath(String objPath, String objName) { /* STUB */ return null; }

    /** Root of the device's shared storage. */
    public static String GetSDCardRoot() { /* STUB */ return null; }

    public static String GetTempFileFolder(String subFolder) { /* STUB */ return null; }

    public static String GetTemporaryFolder() { /* STUB */ return null; }

    public static String GetTemporaryFolder(String subFolder) { /* STUB */ return null; }

    /** The app's private files folder. */
    public static String GetAppPrivatePath() { /* STUB */ return null; }

    /** Path of the decrypted copy of a cached file. */
    public static String getCacheFileDecryptedPath(File file) { /* STUB */ return null; }

    public static String GetParentsFolder(String path) { /* STUB */ return null; }

    public static String GetParentPath(String path) { /* STUB */ return null; }

    /** The last name of a path. */
    public static String GetThisName(String path) { /* STUB */ return null; }

    /** Path for a new camera picture file. */
    public static String GetCameraImageFile(String name) { /* STUB */ return null; }
}
