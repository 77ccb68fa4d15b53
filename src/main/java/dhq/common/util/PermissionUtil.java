package dhq.common.util;

import android.app.Activity;
import android.content.Context;

/** Runtime permission checks and requests (storage, notifications). */
public class PermissionUtil {
    /** Whether the app may use storage; asks for it with requestCode when not. */
    public static boolean checkStoragePermission(Activity activity, int requestCode) { /* STUB */ return false; }

    /** Whether the app may use storage. */
    public static boolean checkStoragePermission(Context context) { /* STUB */ return false; }

    /** Asks for the notification permission when it is missing. */
    public static void checkPostNotificationPermission(Activity activity, int requestCode) { /* STUB */ }

    /** Whether the app has all-files access. */
    public static boolean allFilesCanAccess() { /* STUB */ return false; }
}
