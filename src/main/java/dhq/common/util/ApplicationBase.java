package dhq.common.util;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.work.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dhq.common.api.APIUtil;
import dhq.common.data.Customers;
import dhq.common.data.LockFileInfo;
import dhq.common.data.LockedFilesDBCache;
import dhq.common.itface.ShowStateCallBack;

/**
 * The application singleton: logged-in customer and session, the API client, the transfer task manager,
 * shared lists (shares, publishes, drop boxes, favorites, locked files), fonts. Implements
 * Configuration.Provider so WorkManager initialises on demand (also under Robolectric).
 */
public abstract class ApplicationBase extends Application implements Configuration.Provider {
    private static ApplicationBase instance;

    /** The screen told about connection changes (stateChange). */
    public static ShowStateCallBack maskCall;
    /** Favorite paths of the user: path to custom name. */
    public static HashMap<String, String> favoriteList;
    /** Published (web shared) items of the user, keyed by ObjID as a string. */
    public static HashMap<String, String> publishList;
    /** Shared items of the user, keyed by ObjID as a string: the share id. */
    public static HashMap<String, Long> shareList;
    /** Drop box folders of the user, keyed by ObjID as a string. */
    public static HashMap<String, String> dropboxList;
    /** Whether a failed request may log on again by itself. */
    public static boolean CanReLogon;

    public Customers Customer;
    public APIUtil apiUtil;
    public TransferTaskManager transTskManager;
    public String sessionID;
    /** Last connection state code (e.g. "00" when offline). */
    public String InternetState;
    /** Whether the server host answered the last check. */
    public boolean HostReachable;
    /** The main list's hook to refresh parts of its UI (RefreshUICode). */
    public RefreshAPPUI mRefreshAPPUI;
    public CrashHandler crashHandler;
    public Typeface VerdanaTypeFace;
    public Typeface iconTypeFace;

    /** Locks on cloud files, by path: who holds each (filled by APIUtil.getLockedList and the lock actions). */
    private static final HashMap<String, LockFileInfo> lockedFiles = new HashMap<>();

    public ApplicationBase() {
        instance = this;
    }

    /** Starts logged off: an empty Customer and session, the API client; the network state is read. */
    @Override
    public void onCreate() {
        super.onCreate();
        Customer = new Customers();
        sessionID = "";
        apiUtil = new APIUtil(this);
        HostReachable = true;
        InternetState = "00";
        NetworkManager.checkNetwork();
    }

    public static ApplicationBase getInstance() {
        return instance;
    }

    /** The app's own process (named as the package) is where WorkManager runs work itself, besides the system's job scheduler. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    /** Package of the app's components (activities and services started by simple name). */
    public static final String COMPONENT_PACKAGE = "dhq.filemanagerforandroid";

    /** Intent for the app's component of the given simple name (dhq.filemanagerforandroid.Name). */
    public static Intent GetDestActiIntent(String activityName) {
        Intent intent = new Intent();
        intent.setClassName(getInstance(), COMPONENT_PACKAGE + "." + activityName);
        return intent;
    }

    /** The lock on a cloud file, by path: who holds it and who owns the file (null when none). */
    public static LockFileInfo getLockedFileByPath(String path) {
        synchronized (lockedFiles) {
            return path == null ? null : lockedFiles.get(path);
        }
    }

    public static void addOneLockedFileByPath(String path, LockFileInfo lockFileInfo) {
        if (path == null || lockFileInfo == null) return;
        synchronized (lockedFiles) {
            lockedFiles.put(path, lockFileInfo);
        }
    }

    public static void removeOneLockedFileByPath(String path) {
        synchronized (lockedFiles) {
            lockedFiles.remove(path);
        }
    }

    /** The locked files directly in the cloud folder. */
    public static List<String> getLockedPathsIn(String folderPath) {
        String prefix = folderPath.endsWith("\\") ? folderPath : folderPath + "\\";
        List<String> paths = new ArrayList<>();
        synchronized (lockedFiles) {
            for (String path : lockedFiles.keySet()) {
                if (path.regionMatches(true, 0, prefix, 0, prefix.length()) && path.indexOf('\\', prefix.length()) < 0) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * Prepares the lookups for the cloud folder being shown without asking the server: the locks
     * LockedFilesDBCache recorded on its files join the locked-file lookups.
     */
    public static void setupDataWithCurrentPath(String path) {
        if (path == null || !path.startsWith("\\") || getInstance() == null) return;
        String folder = path;
        while (folder.endsWith("\\")) folder = folder.substring(0, folder.length() - 1);
        Map<String, LockFileInfo> locks = new LockedFilesDBCache(getInstance()).GetLockedFiles(folder, String.valueOf(getInstance().GetCustomID()));
        synchronized (lockedFiles) {
            for (Map.Entry<String, LockFileInfo> lock : locks.entrySet()) {
                if (!lockedFiles.containsKey(lock.getKey())) lockedFiles.put(lock.getKey(), lock.getValue());
            }
        }
    }

    /** The server's base URL: "http://" + the API_Host string (no trailing slash). */
    public String GetUrlBase() {
        return "http://" + LocalResource.getInstance().GetString("API_Host");
    }

    /** Customer id of the logged-in user (0 when none). */
    public long GetCustomID() {
        return Customer == null ? 0 : Customer.CustomerID;
    }

    /** Customer id of the logged-in user (0 when none). */
    public long GetCustID() {
        return GetCustomID();
    }

    /** Starts (resumes) the queued transfer tasks. */
    public void StartTransferTasks() { transTskManager.StartTransferTasks(); }

    /** The app's version name ("" when unknown). */
    public String GetAppVersion() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's label. */
    public String getApplicationName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * Checks whether battery optimisation (standby) may stop the app in the background; if so,
     * asks the user to exempt it (the system's request screen).
     */
    public void checkStandby() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
        if (power == null || power.isIgnoringBatteryOptimizations(getPackageName())) return;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Intent settings = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settings);
        }
    }

    /** Refreshes a part of the main UI; code is one of RefreshUICode. */
    public interface RefreshAPPUI {
        void refreshAppUI(int code);
    }

    /** Codes for RefreshAPPUI. */
    public static class RefreshUICode {
        public static final int refreshBottomMenu = 1;
        public static final int refreshContentList = 2;
    }
}
