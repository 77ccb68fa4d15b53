package dhq.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Package and component helpers: this app's version and id, other installed apps, running state. */
public class PackageUtil {
    /** The intent aimed at an installed app whose package name contains partlyPackageName, or null. */
    public static Intent getAppViewIntentByPartlyPackageNameAnd(Context context, Intent intent, String partlyPackageName) { /* STUB */ return null; }

    /** Whether any of the packages is installed. */
    public static boolean ifContainsThirdApps(Context context, String packageName1, String packageName2) { /* STUB */ return false; }

    /** Whether any of the packages is installed. */
    public static boolean ifContainsThirdApps(Context context, String packageName1, String packageName2, String packageName3) { /* STUB */ return false; }

    /** Disables the app's launcher alias component. */
    public static void DisableComponent(Context context) { /* STUB */ }

    /** Enables the app's launcher alias component. */
    public static void EnableComponent(Context context) { /* STUB */ }

    public static String GetThisPackageName() { /* STUB */ return null; }

    public static boolean isBackground(Context context) { /* STUB */ return false; }

    public static boolean isApplicationBroughtToBackground(Context context) { /* STUB */ return false; }

    /** Whether the app's own service of that class name runs. */
    public static boolean serviceIsRunningOfAppSelf(String serviceClassName) { /* STUB */ return false; }

    /** A device id that needs no permission. */
    public static String getUniqueID_nopermissionstate() { /* STUB */ return null; }

    /** Whether the activity serves an outside app (opened from another app), so no PIN lock applies. */
    public static boolean isOuterFunc(Activity activity) { /* STUB */ return false; }

    /** The app's version name. */
    public static String getVersion() { /* STUB */ return null; }

    public static int getVersionCode() { /* STUB */ return 0; }

    /** Opens the store review page of the package (inside the app when inner). */
    public static void openGooglePlayReview(Activity activity, String packageName, boolean inner) { /* STUB */ }
}
