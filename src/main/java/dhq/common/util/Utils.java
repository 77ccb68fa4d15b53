package dhq.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** Miscellaneous helpers: content URIs to paths, Google sign-in availability, list heights, mail. */
public class Utils {
    /** The decoded text of the URI ("+" is kept). */
    public static String decodeURI(Uri uri) throws UnsupportedEncodingException {
        return URLDecoder.decode(uri.toString().replace("+", "%2B"), "UTF-8");
    }

    /**
     * A local path for the content URI: a copy of the content in the temp folder "fm_open" under its display
     * name (type gives the extension when the name has none).
     */
    public static String getPathThen(Context context, Uri uri, String type) {
        String name = new File(getRealFileName(context, uri, System.currentTimeMillis() + "")).getName();
        if (name.equals("") || name.equals(".") || name.equals("..")) {
            name = System.currentTimeMillis() + "";
        }
        if (!name.contains(".") && type != null && type.contains("/")) {
            String ext = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (ext != null) {
                name = name + "." + ext;
            }
        }
        File copy = new File(PathUtil.GetTempFileFolder("fm_open") + name);
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            FileUtil.writeStreamToFile(in, copy);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The display file name of the URI (defaultName when it has none). */
    public static String getRealFileName(Context context, Uri uri, String defaultName) {
        String name = FileUtil.getFileName(context, uri);
        return (name == null || name.equals("")) ? defaultName : name;
    }

    /** toString() of the task's top activity (e.g. "ComponentInfo{.../...FileFolderList}"). */
    @SuppressWarnings("deprecation")
    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.toString();
            }
        }
        return "";
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Whether a Google account is signed in to the app. */
    public static boolean isGoogleAccountLoggedIn(boolean noAccount, Context context) {
        try {
            return GoogleSignIn.getLastSignedInAccount(context) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Sets the list view's height to fit all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /** Asks the media scanner to scan the files of the folder (not its sub-folders); a file is scanned itself. */
    public static void doScanFilesInOneDirNoRecursive(Context context, File dir) {
        List<String> paths = new ArrayList<String>();
        if (dir.isFile()) {
            paths.add(dir.getAbsolutePath());
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        paths.add(f.getAbsolutePath());
                    }
                }
            }
        }
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
        }
    }

    /** Sends the app to the home screen. */
    public static void goToHome(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
    }

    /** Opens a mail app with the address, cc, subject and body. */
    public static void mailContact(Activity activity, String to, String cc, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (cc != null && !cc.equals("")) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
