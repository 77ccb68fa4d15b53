package com.cydanix.album.util;

import android.content.Context;
import java.io.File;

/** TODO-DOC utility class (static members only) (e.g. com/cydanix/album/adapter/AlbumFileListAdapter2.java:177) */
public class AlbumUtils {
    public static int getScreenWidth(Context context) { /* STUB */ return 0; }
    public static float sp2px(int i, Context context) { /* STUB */ return 0; }
    public static File[] getFilesorderByDate(File file, int i) { /* STUB */ return null; }
    public static int getImageWidth(Context context) { /* STUB */ return 0; }
    public static void getFilesOrderByDate(Object o, int i) { /* STUB */ } // ??
}
