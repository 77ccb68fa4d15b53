package dhq.common.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dhq.common.api.APISSOSignIn;
import dhq.common.api.APIUtil;
import dhq.common.data.Customers;
import dhq.common.data.ILogOff;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.xlog.XLog;

/**
 * Base of every screen of the app: shared progress dialogs and toasts, the API client, the logged-in
 * customer, background threads, starting activities by simple name, log off.
 */
public abstract class ActivityBase extends AppCompatActivity {
    /** Where the running third-party sign-in comes from (Google, Apple). */
    public static APISSOSignIn.SupplyType authSource;
    /** The main list screen while it lives: told to cancel its tasks when the session ends. */
    public static ILogOff ilogoff;

    /** Extra of a home-screen shortcut's intent; its target is handed to the main list through the default preferences. */
    static final String EXTRA_FROM_SHORTCUT = "fromshortcut";

    public Context mContext;
    public ProgressDialog popMessageProgressDialog;
    public APIUtil apiUtil;
    /** Background threads of this screen; interruptThread() stops them. */
    public List<Thread> threadContainer = new CopyOnWriteArrayList<>();
    public Customers customer;

    /** The spinner of ShowProgressBar, and its message without the percent. */
    private ProgressDialog progressDialog;
    private String progressMessage;
    /** The second spinner (ShowProgressBarOri), independent of the first. */
    private ProgressDialog progressDialogOri;
    private LogoffResultCallBack logoffResultCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        apiUtil = ApplicationBase.getInstance() == null ? null : ApplicationBase.getInstance().apiUtil;
        customer = ApplicationBase.getInstance() == null ? null : ApplicationBase.getInstance().Customer;
        takeShortcutTarget(getIntent());
    }

    /**
     * A home-screen shortcut (addShortcut) carries its folder in its intent; the main list reads it from the
     * default preferences ("fromshortcut" = "addShortcut", "shorcut_path", "shorcut_type", "cusid").
     */
    private void takeShortcutTarget(Intent intent) {
        if (intent == null || !"addShortcut".equals(intent.getStringExtra(EXTRA_FROM_SHORTCUT))) {
            return;
        }
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pres.edit().putString("fromshortcut", "addShortcut")
                .putString("shorcut_path", intent.getStringExtra("shorcut_path"))
                .putString("shorcut_type", intent.getStringExtra("shorcut_type"))
                .putLong("cusid", intent.getLongExtra("cusid", 0L)).apply();
        intent.removeExtra(EXTRA_FROM_SHORTCUT);
    }

    /** Intent for the app's activity (or service) of the given simple name. */
    public static Intent GetDestActiIntent(String activityName) {
        return ApplicationBase.GetDestActiIntent(activityName);
    }

    /** Full class name of the app's activity of the given simple name. */
    public String GetFullActivityName(String activityName) {
        return ApplicationBase.COMPONENT_PACKAGE + "." + activityName;
    }

    public void showToast(String text) {
        showToastAt(text, Toast.LENGTH_SHORT, -1);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastInCenter(String text) {
        showToastAt(text, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public void showToastInTop(String text) {
        showToastAt(text, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /** A toast of the text (none for an empty one), from any thread; gravity -1 keeps the default place. */
    private void showToastAt(final String text, final int length, final int gravity) {
        if (text == null || text.length() == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(ActivityBase.this, text, length);
                if (gravity != -1) {
                    toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : dip2px(ActivityBase.this, 80));
                }
                toast.show();
            }
        });
    }

    public void showTips(String message) {
        showTips(LocalResource.getInstance().GetString("dialogTips"), message);
    }

    public void showTips(final String title, final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                new AlertDialog.Builder(ActivityBase.this).setTitle(title).setMessage(message)
                        .setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"), null).show();
            }
        });
    }

    public void PopupMsg(String title, String message) {
        showTips(title, message);
    }

    /** Shows a tip dialog: title, message and button text as string resource ids. */
    public void popUpDialogTip(final int titleId, final int messageId, final int buttonId) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                new AlertDialog.Builder(ActivityBase.this).setTitle(titleId).setMessage(messageId)
                        .setPositiveButton(buttonId, null).show();
            }
        });
    }

    /** Shows the alert of the given string resource id. */
    public void alertDialog(final int messageId) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                new AlertDialog.Builder(ActivityBase.this)
                        .setTitle(getString(LocalResource.getInstance().GetStringID("app_name")))
                        .setIcon(LocalResource.getInstance().GetDrawableID("icon"))
                        .setMessage(messageId)
                        .setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"), null).show();
            }
        });
    }

    public void ShowProgressBar(String message) {
        ShowProgressBar("", 0, message);
    }

    /** The spinner with a title and its icon (a drawable id, 0 for none); it replaces the message of one already shown. */
    public void ShowProgressBar(final String title, final int icon, final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                if (progressDialog == null) {
                    progressDialog = newSpinner();
                }
                if (title != null && title.length() > 0) {
                    progressDialog.setTitle(title);
                    if (icon != 0) progressDialog.setIcon(icon);
                }
                progressMessage = message;
                progressDialog.setMessage(message);
                if (!progressDialog.isShowing()) progressDialog.show();
            }
        });
    }

    public void ShowProgressBarOri(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                if (progressDialogOri == null) {
                    progressDialogOri = newSpinner();
                }
                progressDialogOri.setMessage(message);
                if (!progressDialogOri.isShowing()) progressDialogOri.show();
            }
        });
    }

    private ProgressDialog newSpinner() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void DestroyProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissQuietly(progressDialog);
                progressDialog = null;
            }
        });
    }

    public void DestroyProgressBarOri() {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissQuietly(progressDialogOri);
                progressDialogOri = null;
            }
        });
    }

    private static void dismissQuietly(ProgressDialog dialog) {
        if (dialog == null) return;
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Adds the percent to the message of the spinner shown (decryption progress). */
    public void showProgressPercent(final int percent) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage((progressMessage == null ? "" : progressMessage + " ") + percent + "%");
                }
            }
        });
    }

    /** Runs the work on a background thread (kept in threadContainer), showing the message meanwhile. */
    public void AsyncRun(String message, Runnable runnable) {
        if (message != null && message.length() > 0) {
            ShowProgressBar(message);
        }
        Thread thread = new Thread(runnable);
        threadContainer.add(thread);
        thread.start();
    }

    /** Interrupts the threads in threadContainer. */
    public void interruptThread() {
        for (Thread thread : threadContainer) {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        }
        threadContainer.clear();
    }

    public void HideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        View anyView = focused != null ? focused : getWindow().getDecorView();
        if (inputMgr != null && anyView != null) {
            inputMgr.hideSoftInputFromWindow(anyView.getWindowToken(), 0);
        }
    }

    public int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public boolean existSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Copies the file (making the target's folders); false when it cannot be read or written. */
    public boolean copyFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(toPath);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            XLog.logINFOToFile("ActivityBase", "copyFile failed: " + e.getMessage());
            return false;
        }
    }

    /** Reads a text file (UTF-16, e.g. a shortcut file) and returns its content ("" when it cannot be read). */
    public String readFileSdcardWithutf16(String fileName) {
        if (fileName == null) return "";
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(fileName), "utf-16")) {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                text.append(buffer, 0, n);
            }
        } catch (Exception e) {
            XLog.logINFOToFile("ActivityBase", "readFileSdcardWithutf16 failed: " + e.getMessage());
            return "";
        }
        return text.toString();
    }

    /** Opens the store page (or download URL) of an app to install. */
    public void installApp(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            showToast(url);
        }
    }

    /**
     * Pins a home-screen shortcut to a folder (objType "local", "share" or "storage"): it opens the app, which
     * then shows that folder (see takeShortcutTarget).
     */
    public void addShortcut(String name, String path, String objType) {
        Intent intent = GetDestActiIntent("Splash");
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra(EXTRA_FROM_SHORTCUT, "addShortcut");
        intent.putExtra("shorcut_path", path);
        intent.putExtra("shorcut_type", objType);
        intent.putExtra("cusid", ApplicationBase.getInstance().GetCustomID());
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(this, objType + ":" + path)
                .setShortLabel(name).setIntent(intent)
                .setIcon(IconCompat.createWithResource(this, LocalResource.getInstance().GetDrawableID("icon_large_folder")))
                .build();
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(this)
                || !ShortcutManagerCompat.requestPinShortcut(this, info, null)) {
            showToastInCenter(getString(R.string.ui_shortcut_unsupported));
        }
    }

    /** Server URL of the API path with (or without) the session id; callers append "&key=value". */
    public String GetBaseUrlwithSession(boolean withSession, String apiPath) {
        String url = ApplicationBase.getInstance().GetUrlBase() + apiPath + "?";
        if (withSession) {
            url += "sesID=" + ApplicationBase.getInstance().sessionID;
        }
        return url;
    }

    /** The readable part of an error message: without the exception class name that may lead it. */
    public String extractSubstring(String message) {
        if (message == null) return "";
        String text = message.trim();
        int colon = text.indexOf(": ");
        if (colon > 0 && text.substring(0, colon).matches("[\\w.$]+(Exception|Error)")) {
            text = text.substring(colon + 2).trim();
        }
        return text;
    }

    /** Text of a problem report (device, app, account) for the given short information. */
    public String collectErrorInfo(Context context, String smallInfo) {
        StringBuilder info = new StringBuilder(smallInfo == null ? "" : smallInfo);
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.append("\n\n App: ").append(context.getPackageName()).append(' ').append(pi.versionName)
                    .append(" (").append(pi.versionCode).append(')');
        } catch (Exception e) {
            info.append("\n\n App: ").append(context.getPackageName());
        }
        info.append("\n Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append("\n Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(')');
        Customers c = ApplicationBase.getInstance().Customer;
        if (c != null && c.Username != null) {
            info.append("\n User: ").append(c.Username).append(" (").append(c.CustomerID).append(')');
        }
        info.append("\n Time: ").append(new Date());
        return info.toString();
    }

    /** Logs off the current user on this device, calls the LogoffResultCallBack, then leaves through LogoffApp. */
    public void Logoff() {
        TryLogOff();
        if (logoffResultCallBack != null) {
            logoffResultCallBack.doOffCallBack(true);
        }
        LogoffApp();
    }

    /**
     * Ends the session on this device, staying on the screen: transfers stop, the main list cancels its tasks,
     * the saved log-on ("ISLOGIN", "KEEP_USER_PWD" and the offline log-on preferences) is cleared, the backup
     * service stops, and the customer and session are reset.
     */
    public void TryLogOff() {
        ApplicationBase app = ApplicationBase.getInstance();
        if (app.transTskManager != null) {
            app.transTskManager.clear_transferTaskNeedStart(null);
            app.transTskManager.pausedAll();
            app.transTskManager.setLoggedOff(true);
        }
        if (ilogoff != null) {
            ilogoff.cancelAllTask();
        }
        SystemSettings systemSettings = new SystemSettings(app.getApplicationContext());
        systemSettings.UpdateKey("ISLOGIN", "0", 0);
        systemSettings.DeleteValue("KEEP_USER_PWD", 0);
        systemSettings.Close();
        app.getSharedPreferences(APIUtil.SESSION_PREFS, Context.MODE_PRIVATE).edit()
                .putString("sessionid", "").putString("PASSWORD", "")
                .putLong("customid", 0L).putLong("parentID", 0L).commit();
        try {
            Intent serviceIntent = GetDestActiIntent("BackupService");
            serviceIntent.setPackage(PackageUtil.GetThisPackageName());
            app.stopService(serviceIntent);
        } catch (Exception e) {
            XLog.logINFOToFile("ActivityBase", "Logoff, stop backup: " + e.getMessage());
        }
        app.Customer = new Customers();
        app.sessionID = "";
        customer = app.Customer;
    }

    public void setLogoffResultCallBack(LogoffResultCallBack logoffResultCallBack) {
        this.logoffResultCallBack = logoffResultCallBack;
    }

    /** Leaves the app after log off: opens Login; screens override it to go elsewhere. */
    protected void LogoffApp() {
        startActivity(GetDestActiIntent("Login"));
    }

    /** Whether the package/class is this app's own. */
    protected boolean isOurAPP(String pkgName, String className) {
        return pkgName != null && className != null && pkgName.equals(getPackageName());
    }

    /** Told when a log off has finished. */
    public interface LogoffResultCallBack {
        void doOffCallBack(boolean notifyNow);
    }
}
