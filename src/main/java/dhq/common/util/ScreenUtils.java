package dhq.common.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dhq.common.ui.R;

/** Wallpaper setting from an image file, through WallpaperManager. */
public class ScreenUtils {
    /** Sets the lock-screen wallpaper; returns the text to show the user. */
    public static String setLockScreenWallpaper(Activity activity, String filePath) {
        return setWallpaper(activity, filePath, WallpaperManager.FLAG_LOCK);
    }

    /** Sets the home-screen wallpaper; returns the text to show the user. */
    public static String setWallpaperFromFile(Activity activity, String filePath) {
        return setWallpaper(activity, filePath, WallpaperManager.FLAG_SYSTEM);
    }

    private static String setWallpaper(Activity activity, String filePath, int which) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return activity.getString(R.string.ui_wallpaper_not_image);
        }
        try {
            WallpaperManager.getInstance(activity).setBitmap(bitmap, null, true, which);
            return activity.getString(which == WallpaperManager.FLAG_LOCK ? R.string.ui_wallpaper_lock_set : R.string.ui_wallpaper_home_set);
        } catch (Exception e) {
            return activity.getString(R.string.ui_wallpaper_failed, e.getMessage());
        }
    }

    public enum SetWallpaperType {
        homeScreen, lockScreen
    }
}
