package com.cydanix.album.util;

import android.content.Context;

import java.io.File;
import java.util.List;

import dhq.common.data.ObjItem;

/** Helpers of the album views: screen and thumbnail sizes, files ordered by date. */
public class AlbumUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width of one thumbnail for Constants.oneColumCount columns. */
    public static int getImageWidth(Context context) { /* STUB */ return 0; }

    public static float sp2px(int sp, Context context) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** The folder's files ordered by modify date (direction 0 ascending, otherwise descending). */
    public static File[] getFilesorderByDate(File folder, int direction) { /* STUB */ return null; }

    /** Sorts the items in place by modify date (direction 0 ascending, otherwise descending). */
    public static void getFilesOrderByDate(List<ObjItem> items, int direction) { /* STUB */ }
}
