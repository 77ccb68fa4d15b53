package dhq.common.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Local file operations: copy, delete, create, zip, cached-file cleanup. */
public class FileUtil {
    /** Copies a file or folder; overwrite replaces an existing target. */
    public static boolean copy(String fromPath, String toPath, boolean overwrite) { /* STUB */ return false; }

    /** Deletes a file or a folder with its content. */
    public static void delete(File file) { /* STUB */ }

    /** Deletes a file or a folder with its content. */
    public static void delete(String path) { /* STUB */ }

    /** Creates the file (and its parent folders). */
    public static void create(String path) { /* STUB */ }

    public static void mkdirs(String path) { /* STUB */ }

    public static boolean exists(String path) { /* STUB */ return false; }

    /** The last name of a path. */
    public static String getName(String path) { /* STUB */ return null; }

    /** Display name of a content URI. */
    public static String getFileName(Context context, Uri uri) { /* STUB */ return null; }

    public static void writeStreamToFile(InputStream in, File file) throws IOException { /* STUB */ }

    /** Deletes the cached copies of a cloud file. */
    public static void DeleteCachedFile(String objPath, String objName) { /* STUB */ }

    /** Deletes the public cached copy of a cloud file. */
    public static void DeletePublicLocalCachedFile(String objPath, String objName) { /* STUB */ }

    /** Zips the files into zipFolder/zipName. */
    public static void compressToZip(String[] filePaths, String zipFolder, String zipName) { /* STUB */ }

    /** Renames the file to newName; returns the new path (null on failure). */
    public static String renameFile2(File file, String newName) { /* STUB */ return null; }
}
