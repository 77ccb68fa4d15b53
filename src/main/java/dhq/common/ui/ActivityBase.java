package dhq.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import dhq.common.api.APISSOSignIn;
import dhq.common.api.APIUtil;
import dhq.common.data.Customers;
import dhq.common.data.ILogOff;
import dhq.common.util.ApplicationBase;

/**
 * Base of every screen of the app: shared progress dialogs and toasts, the API client, the logged-in
 * customer, background threads, starting activities by simple name, log off.
 */
public abstract class ActivityBase extends AppCompatActivity {
    /** Where the running third-party sign-in comes from (Google, Apple). */
    public static APISSOSignIn.SupplyType authSource;
    /** The main list screen while it lives: told to cancel its tasks when the session ends. */
    public static ILogOff ilogoff;

    public Context mContext;
    public ProgressDialog popMessageProgressDialog;
    public APIUtil apiUtil;
    /** Background threads of this screen; interruptThread() stops them. */
    public List<Thread> threadContainer = new ArrayList<>();
    public Customers customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        apiUtil = ApplicationBase.getInstance() == null ? null : ApplicationBase.getInstance().apiUtil;
        customer = ApplicationBase.getInstance() == null ? null : ApplicationBase.getInstance().Customer;
    }

    /** Intent for the app's activity (or service) of the given simple name. */
    public static Intent GetDestActiIntent(String activityName) {
        return ApplicationBase.GetDestActiIntent(activityName);
    }

    /** Full class name of the app's activity of the given simple name. */
    public String GetFullActivityName(String activityName) {
        return ApplicationBase.COMPONENT_PACKAGE + "." + activityName;
    }

    public void showToast(String text) { /* STUB */ }

    public void showToast(int resId) { /* STUB */ }

    public void showToastInCenter(String text) { /* STUB */ }

    public void showToastInTop(String text) { /* STUB */ }

    public void showTips(String message) { /* STUB */ }

    public void showTips(String title, String message) { /* STUB */ }

    public void PopupMsg(String title, String message) { /* STUB */ }

    /** Shows a tip dialog: title, message and button text as string resource ids. */
    public void popUpDialogTip(int titleId, int messageId, int buttonId) { /* STUB */ }

    /** Shows the alert of the given string resource id. */
    public void alertDialog(int messageId) { /* STUB */ }

    public void ShowProgressBar(String message) { /* STUB */ }

    public void ShowProgressBar(String message, int max, String title) { /* STUB */ }

    public void ShowProgressBarOri(String message) { /* STUB */ }

    public void DestroyProgressBar() { /* STUB */ }

    public void DestroyProgressBarOri() { /* STUB */ }

    public void showProgressPercent(int percent) { /* STUB */ }

    /** Runs the work on a background thread (kept in threadContainer), showing the message meanwhile. */
    public void AsyncRun(String message, Runnable runnable) { /* STUB */ }

    /** Interrupts the threads in threadContainer. */
    public void interruptThread() { /* STUB */ }

    public void HideKeyboard() { /* STUB */ }

    public int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public boolean existSDcard() { /* STUB */ return false; }

    public boolean copyFile(String fromPath, String toPath) { /* STUB */ return false; }

    /** Reads a text file (UTF-16, e.g. a shortcut file) and returns its content. */
    public String readFileSdcardWithutf16(String fileName) { /* STUB */ return null; }

    /** Opens the store page (or download URL) of an app to install. */
    public void installApp(String url) { /* STUB */ }

    /** Puts a home-screen shortcut to a cloud/local path. */
    public void addShortcut(String name, String path, String objType) { /* STUB */ }

    /** Session base URL with (or without) the session id, for the given API path. */
    public String GetBaseUrlwithSession(boolean withSession, String apiPath) { /* STUB */ return null; }

    /** The readable part of a server error message. */
    public String extractSubstring(String message) { /* STUB */ return null; }

    /** Text of a problem report (device, app, account) for the given short information. */
    public String collectErrorInfo(Context context, String smallInfo) { /* STUB */ return null; }

    /** Logs off the current user (server and local state), then calls the LogoffResultCallBack. */
    public void Logoff() { /* STUB */ }

    /** Logs off after asking the user. */
    public void TryLogOff() { /* STUB */ }

    public void setLogoffResultCallBack(LogoffResultCallBack logoffResultCallBack) { /* STUB */ }

    /** Leaves the app after log off; screens override it to go elsewhere. */
    protected void LogoffApp() { /* STUB */ }

    /** Whether the package/class is this app's own (or one of its viewers). */
    protected boolean isOurAPP(String pkgName, String className) { /* STUB */ return false; }

    /** Told when a log off has finished. */
    public interface LogoffResultCallBack {
        void doOffCallBack(boolean notifyNow);
    }
}
