package dhq.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;
import java.util.UUID;

/** Package and component helpers: this app's version and id, other installed apps, running state. */
public class PackageUtil {
    /** The app's component that, enabled for a moment, makes Android ask again which app opens a file. */
    private static final String CHANGE_DEFAULT_OPEN = ApplicationBase.COMPONENT_PACKAGE + ".ChangeDefaultOpen";

    /** A copy of the intent aimed at an installed app whose package name contains partlyPackageName, or null. */
    public static Intent getAppViewIntentByPartlyPackageNameAnd(Context context, Intent intent, String partlyPackageName) {
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null && info.activityInfo.packageName.contains(partlyPackageName)) {
                Intent aimed = new Intent(intent);
                aimed.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                return aimed;
            }
        }
        return null;
    }

    /** Whether any of the packages is installed. */
    public static boolean ifContainsThirdApps(Context context, String packageName1, String packageName2) {
        return isInstalled(context, packageName1) || isInstalled(context, packageName2);
    }

    /** Whether any of the packages is installed. */
    public static boolean ifContainsThirdApps(Context context, String packageName1, String packageName2, String packageName3) {
        return ifContainsThirdApps(context, packageName1, packageName2) || isInstalled(context, packageName3);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Disables the app's ChangeDefaultOpen component. */
    public static void DisableComponent(Context context) {
        setComponentState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /** Enables the app's ChangeDefaultOpen component. */
    public static void EnableComponent(Context context) {
        setComponentState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private static void setComponentState(Context context, int state) {
        try {
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context.getPackageName(), CHANGE_DEFAULT_OPEN), state, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String GetThisPackageName() {
        return ApplicationBase.getInstance().getPackageName();
    }

    /** Whether the app's process is not in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /** Whether the task on top belongs to another app. */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    /** Whether the app's own service of that class name runs. */
    public static boolean serviceIsRunningOfAppSelf(String serviceClassName) {
        Context context = ApplicationBase.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service.getClassName().equals(serviceClassName)
                    && service.service.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** A device id that needs no permission: the Android id, else one made from the build's fields. */
    public static String getUniqueID_nopermissionstate() {
        String id = Settings.Secure.getString(ApplicationBase.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
    }

    /**
     * Whether the activity serves an outside app (opened by another app to view, edit or pick a file), so no
     * PIN lock applies.
     */
    public static boolean isOuterFunc(Activity activity) {
        if (activity == null || activity.getIntent() == null || activity.getIntent().getAction() == null) {
            return false;
        }
        String action = activity.getIntent().getAction();
        return Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)
                || Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action);
    }

    /** The app's version name. */
    public static String getVersion() {
        PackageInfo info = thisPackage();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = thisPackage();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo thisPackage() {
        Context context = ApplicationBase.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Opens the store's review page of the package: in the store app, or the web page when none is installed.
     * inner asks for the in-app review, which needs the store's review service; the store page stands for it.
     */
    public static void openGooglePlayReview(Activity activity, String packageName, boolean inner) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            activity.startActivity(market);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
