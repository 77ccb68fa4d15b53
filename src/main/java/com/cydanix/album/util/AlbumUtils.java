package com.cydanix.album.util;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import dhq.common.data.ObjItem;
import dhq.common.util.StringUtil;

/**
 * Helpers of the album views: screen and thumbnail sizes, files ordered by date. A sort direction of
 * 0 (the album's default, "Desc") puts the newest first; any other value the oldest first.
 */
public class AlbumUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width of one thumbnail for Constants.oneColumCount columns. */
    public static int getImageWidth(Context context) {
        return getScreenWidth(context) / Math.max(1, Constants.oneColumCount);
    }

    public static float sp2px(int sp, Context context) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** The pictures and videos of the folder ordered by modify date, or null when it cannot be listed. */
    public static File[] getFilesorderByDate(File folder, int direction) {
        File[] files = folder.listFiles(f -> f.isFile() && (StringUtil.IsImage(f.getName()) || StringUtil.IsMovie(f.getName())));
        if (files == null) {
            return null;
        }
        Comparator<File> oldestFirst = Comparator.comparingLong(File::lastModified);
        Arrays.sort(files, direction == 0 ? oldestFirst.reversed() : oldestFirst);
        return files;
    }

    /** Sorts the items in place by modify date (items without a date count as oldest). */
    public static void getFilesOrderByDate(List<ObjItem> items, int direction) {
        Comparator<ObjItem> oldestFirst = Comparator.comparing(item -> item.ModifyTime == null ? new Date(0) : item.ModifyTime);
        Collections.sort(items, direction == 0 ? oldestFirst.reversed() : oldestFirst);
    }
}
