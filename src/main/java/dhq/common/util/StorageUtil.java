package dhq.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files on internal and removable storage, sizes, free space. Where the file system refuses a write on
 * removable storage, the tree granted through the Storage Access Framework (DocumentsUtils) is used.
 */
public class StorageUtil {
    public static OutputStream getOutputStream(File file, Context context) throws FileNotFoundException {
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            return DocumentsUtils.getOutputStream(context, file);
        }
    }

    /** Creates the file and its parent folders. */
    public static void mkfile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /** Creates the file and its parent folders, through the granted tree where the file system refuses. */
    public static void mkfile(File file, Context context) {
        try {
            mkfile(file);
        } catch (IOException e) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                mkdir(parent, context);
            }
            if (!DocumentsUtils.create(context, file, false)) {
                e.printStackTrace();
            }
        }
    }

    /** Creates the folder (and its parents), through the granted tree where the file system refuses. */
    public static void mkdir(File file, Context context) {
        if (file.exists() || file.mkdirs()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            mkdir(parent, context);
        }
        DocumentsUtils.create(context, file, true);
    }

    public static boolean FileExist(String path) {
        if (path == null || path.equals("")) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.isFile();
    }

    /** Total size of the files in the folder and its sub-folders (a file's own length for a file). */
    public static long calculateDirectorySize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += calculateDirectorySize(child);
            }
        }
        return size;
    }

    /**
     * Deletes the file. For a folder its files are deleted, and with recursive its sub-folders too; the
     * folder itself goes when it is left empty.
     */
    public static void deleteFile(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isFile() || recursive) {
                        deleteFile(child, recursive);
                    }
                }
            }
        }
        file.delete();
    }

    /** Free bytes of the internal storage. */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
