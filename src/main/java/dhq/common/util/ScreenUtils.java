package dhq.common.util;

import android.app.Activity;

/** Wallpaper setting from an image file. */
public class ScreenUtils {
    /** Sets the lock-screen wallpaper; returns an error text or null. */
    public static String setLockScreenWallpaper(Activity activity, String filePath) { /* STUB */ return null; }

    /** Sets the home-screen wallpaper; returns an error text or null. */
    public static String setWallpaperFromFile(Activity activity, String filePath) { /* STUB */ return null; }

    public enum SetWallpaperType {
        homeScreen, lockScreen
    }
}
