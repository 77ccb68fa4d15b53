package dhq.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/** Files on internal and removable storage (through SAF where needed), sizes, free space. */
public class StorageUtil {
    public static OutputStream getOutputStream(File file, Context context) throws FileNotFoundException { /* STUB */ return null; }

    public static void mkfile(File file) throws IOException { /* STUB */ }

    public static void mkfile(File file, Context context) { /* STUB */ }

    public static void mkdir(File file, Context context) { /* STUB */ }

    public static boolean FileExist(String path) { /* STUB */ return false; }

    public static long calculateDirectorySize(File dir) { /* STUB */ return 0; }

    /** Deletes the file; recursive deletes a folder's content too. */
    public static void deleteFile(File file, boolean recursive) { /* STUB */ }

    public static long getAvailableInternalMemorySize() { /* STUB */ return 0; }
}
