package dhq.common.util;

import android.content.Context;

/** Notification permission helpers. */
public class NotificationUtil {
    /** Opens the system page of the app's notification settings. */
    public static void tryJumpSetNotifyPage(Context context) { /* STUB */ }

    /** Whether the app may post notifications. */
    public static boolean checkNotifyPermission(Context context) { /* STUB */ return false; }
}
