package dhq.common.util;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;

import androidx.work.Configuration;

import java.util.HashMap;

import dhq.common.api.APIUtil;
import dhq.common.data.Customers;
import dhq.common.data.LockFileInfo;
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

    public ApplicationBase() {
        instance = this;
    }

    public static ApplicationBase getInstance() {
        return instance;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /** Package of the app's components (activities and services started by simple name). */
    public static final String COMPONENT_PACKAGE = "dhq.filemanagerforandroid";

    /** Intent for the app's component of the given simple name (dhq.filemanagerforandroid.Name). */
    public static Intent GetDestActiIntent(String activityName) {
        Intent intent = new Intent();
        intent.setClassName(getInstance(), COMPONENT_PACKAGE + "." + activityName);
        return intent;
    }

    /** The lock the user holds on a cloud file, by path (null when none). */
    public static LockFileInfo getLockedFileByPath(String path) { /* STUB */ return null; }

    public static void addOneLockedFileByPath(String path, LockFileInfo lockFileInfo) { /* STUB */ }

    public static void removeOneLockedFileByPath(String path) { /* STUB */ }

    /** Prepares the shared lists for the folder being shown. */
    public static void setupDataWithCurrentPath(String path) { /* STUB */ }

    /** The server's base URL. */
    public String GetUrlBase() { /* STUB */ return null; }

    /** Customer id of the logged-in user (0 when none). */
    public long GetCustomID() { /* STUB */ return 0; }

    /** Customer id of the logged-in user (0 when none). */
    public long GetCustID() { /* STUB */ return 0; }

    /** Starts (resumes) the queued transfer tasks. */
    public void StartTransferTasks() { transTskManager.StartTransferTasks(); }

    public String GetAppVersion() { /* STUB */ return null; }

    public String getApplicationName() { /* STUB */ return null; }

    /** Checks whether the device is in standby (battery optimisation) and asks the user to exempt the app. */
    public void checkStandby() { /* STUB */ }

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
