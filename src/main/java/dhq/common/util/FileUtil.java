/*
 * Local file helpers built on PathUtil paths and StorageUtil deletion. copy walks folders
 * recursively and streams each file through writeStreamToFile. The cache-cleanup methods delete
 * fixed sets of derived paths. compressToZip walks folders through addToZip, naming each entry
 * relative to the item it was given.
 */
package dhq.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Local file operations: copy, delete, create, zip, cached-file cleanup. */
public class FileUtil {
    /** Copies a file or folder; overwrite replaces an existing target. */
    public static boolean copy(String fromPath, String toPath, boolean overwrite) {
        // Copying a folder merges it into the target. Copying stops at the first child that fails,
        // and the children already copied stay in place. Example: folder A holds a.txt and b.txt,
        // target B already has b.txt, and overwrite is false. If list() returns a.txt first, a.txt
        // is copied and the call returns false at b.txt.
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.exists()) {
            return false;
        }
        if (from.isDirectory()) {
            if (!to.exists() && !to.mkdirs()) {
                return false;
            }
            // list() returns null when the folder cannot be read; that case is treated as an empty
            // folder and counts as success.
            String[] children = from.list();
            if (children != null) {
                for (String child : children) {
                    if (!copy(new File(from, child).getAbsolutePath(), new File(to, child).getAbsolutePath(), overwrite)) {
                        return false;
                    }
                }
            }
            return true;
        }
        if (to.exists()) {
            if (!overwrite) {
                return false;
            }
            // The result of delete is not checked; FileOutputStream truncates a file that still
            // exists anyway.
            to.delete();
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        // Only the input stream is closed here; writeStreamToFile closes its own output stream.
        try {
            in = new FileInputStream(from);
            writeStreamToFile(in, to);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Deletes a file or a folder with its content. */
    public static void delete(File file) {
        // The true flag asks StorageUtil to remove a folder together with its content.
        StorageUtil.deleteFile(file, true);
    }

    /** Deletes a file or a folder with its content. */
    public static void delete(String path) {
        // Null or empty paths return early, so new File("") never reaches the deletion.
        if (path == null || path.equals("")) {
            return;
        }
        delete(new File(path));
    }

    /** Creates the file (and its parent folders). */
    public static void create(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void mkdirs(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The last name of a path. */
    public static String getName(String path) {
        return PathUtil.GetThisName(path);
    }

    /** Display name of a content URI. */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        // Only content URIs are queried for their display name. Other schemes, or a query that
        // yields no name, fall back to the last path segment.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (name == null || name.equals("")) {
            name = uri.getLastPathSegment();
            // A decoded last segment can still hold slashes. For example, a document ID
            // "primary:Download/b.txt" is cut down to "b.txt".
            if (name != null && name.contains("/")) {
                name = name.substring(name.lastIndexOf('/') + 1);
            }
        }
        return name;
    }

    /**
     * The caller owns the input stream, which is read to its end but not closed. The output is
     * closed even on failure, so a failed copy can leave a partial file behind.
     */
    public static void writeStreamToFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Deletes the cached copies of a cloud file (the file, its decrypted copy and its ".pv.pdf" preview);
     * an empty path deletes the whole file cache.
     */
    public static void DeleteCachedFile(String objPath, String objName) {
        // An empty path clears the whole FileCache folder instead of one file's copies.
        if (objPath == null || objPath.equals("")) {
            delete(PathUtil.GetAppFilesFolder() + "/FileCache");
            return;
        }
        File cached = new File(PathUtil.GetCachedFilePath(objPath, objName));
        // Three derived copies go: the cached file, the ".pv.pdf" file beside it, and the
        // decrypted copy whose path PathUtil derives from the cached file.
        delete(cached);
        delete(cached.getAbsolutePath() + ".pv.pdf");
        delete(PathUtil.getCacheFileDecryptedPath(cached));
    }

    /**
     * Deletes the public copies made of a cloud file for other apps (the shared copies and the copies
     * prepared for upload or encryption); an empty path deletes them all.
     */
    public static void DeletePublicLocalCachedFile(String objPath, String objName) {
        String shareFolder = PathUtil.GetTemporaryFolder("thumbnailCache") + "sendToShare/";
        if (objPath == null || objPath.equals("")) {
            delete(shareFolder);
            delete(PathUtil.GetTempFileFolder("fm_up_cache"));
            delete(PathUtil.GetTempFileFolder("fm_enc"));
            return;
        }
        // With no objName, the last name of objPath is used. For example, "\Docs\a.txt" gives
        // "a.txt" in each of the three folders.
        String name = (objName == null || objName.equals("")) ? PathUtil.GetThisName(objPath) : objName;
        delete(shareFolder + name);
        delete(new File(PathUtil.GetTempFileFolder("fm_up_cache"), name));
        delete(new File(PathUtil.GetTempFileFolder("fm_enc"), name));
    }

    /** Zips the files into zipFolder/zipName; a folder is stored with its name and content. */
    public static void compressToZip(String[] filePaths, String zipFolder, String zipName) {
        File zipFile = new File(zipFolder, zipName);
        // An old zip is removed first, so the result holds only the entries written by this call.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        ZipOutputStream zos = null;
        try {
            zipFile.getParentFile().mkdirs();
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            // Paths that do not exist are skipped without any error.
            for (String path : filePaths) {
                File f = new File(path);
                if (f.exists()) {
                    // Entry names start at the item itself. Zipping "/x/docs", which holds a.txt,
                    // gives the entries "docs/" and "docs/a.txt".
                    addToZip(zos, f, f.getName());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the zip file is deleted rather than left half written.
            zipFile.delete();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void addToZip(ZipOutputStream zos, File f, String entryName) throws IOException {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            // A folder gets its own entry ending in "/", so empty folders survive in the archive.
            zos.putNextEntry(new ZipEntry(entryName + "/"));
            zos.closeEntry();
            if (children != null) {
                for (File child : children) {
                    addToZip(zos, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(entryName));
        InputStream in = new BufferedInputStream(new FileInputStream(f));
        try {
            byte[] buffer = new byte[16 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        zos.closeEntry();
    }

    /** Renames the file to newName in its folder; returns the new path (null on failure). */
    public static String renameFile2(File file, String newName) {
        // A missing file or an empty new name returns null without touching the disk.
        if (file == null || !file.exists() || newName == null || newName.equals("")) {
            return null;
        }
        File target = new File(file.getParentFile(), newName);
        // An existing target is never replaced; the call returns null instead.
        if (target.exists()) {
            return null;
        }
        // renameTo reports failure (for example, a move across file systems) only as false, which
        // becomes null here.
        return file.renameTo(target) ? target.getAbsolutePath() : null;
    }
}
