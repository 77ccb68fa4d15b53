package dhq.common.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.io.UnsupportedEncodingException;

/** Miscellaneous helpers: content URIs to paths, Google sign-in availability, list heights, mail. */
public class Utils {
    /** The decoded text of the URI. */
    public static String decodeURI(Uri uri) throws UnsupportedEncodingException { /* STUB */ return null; }

    /** A local path for the URI (copying the content into folder when needed). */
    public static String getPathThen(Context context, Uri uri, String folder) { /* STUB */ return null; }

    /** The display file name of the URI. */
    public static String getRealFileName(Context context, Uri uri, String defaultName) { /* STUB */ return null; }

    /** toString() of the task's top activity (e.g. "ComponentInfo{.../...FileFolderList}"). */
    public static String getTopActivity(Context context) { /* STUB */ return null; }

    public static boolean isGooglePlayServicesAvailable(Context context) { /* STUB */ return false; }

    public static boolean isGoogleAccountLoggedIn(boolean noAccount, Context context) { /* STUB */ return false; }

    /** Sets the list view's height to fit all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) { /* STUB */ }

    /** Asks the media scanner to scan the files of the folder (not its sub-folders). */
    public static void doScanFilesInOneDirNoRecursive(Context context, File dir) { /* STUB */ }

    /** Sends the app to the home screen. */
    public static void goToHome(Activity activity) { /* STUB */ }

    /** Opens a mail app with the address, cc, subject and body. */
    public static void mailContact(Activity activity, String to, String cc, String subject, String body) { /* STUB */ }
}
