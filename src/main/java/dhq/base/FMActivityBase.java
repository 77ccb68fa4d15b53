package dhq.base;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.filemanagermobileui.R;
import com.example.ijkviewbase.Settings;
import dhq.common.api.IFileAPI;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.CustomDialog;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.ui.gallerywidget.TouchImageView_server_local;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LimitQueue;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.base.MimeTypes;
import dhq.common.util.fileencryption.DecryptionItem;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.fileencryption.FileKeys;
import dhq.data.FolderView;
import dhq.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FMActivityBase extends ActivityBase implements RatingDialogFragment.DialogFragmentRateCallbackWithActions {
    public static int SCREEN_WIDTH = 480;
    public static int SCREEN_HEIGHT = 800;
    public static String LocalFolderPath;
    public static int navigation;
    public static int leftMargin = -1;
    public static int rightMargin = -1;
    public static int topMargin = -1;
    public static int bottomMargin = -1;
    public Handler mHandler_FMABase = null;
    protected ObjItem currentObjItem = null;
    protected ObjItem currentFileItem = null;
    /**
     * Starts at a single backslash.
     */
    protected String currentPath = "\\";
    protected DataSourceType dataSourceType = DataSourceType.CloudStorage;
    protected FolderView currentViewMode = FolderView.Detail;
    protected boolean reset = false;
    protected int position_now = 0;
    protected boolean justDownloadForOpenOrEdit = false;
    protected IFileAPI fileAPI = null;
    protected boolean checkSdcardFirst = false;
    protected BasePagerAdapter pagerAdapter = null;
    protected boolean openFileInResume = false;
    protected boolean needToBackUp;
    public boolean appNotPausedState = false;
    protected static Clipboard clipBoard;
    protected static ObjItem currentLocalObjItem;
    protected static ObjItem currentCloudObjItem;

    public String mCameraFile = "";
    public String editStr_enter = "";
    public boolean shouldEnterKeyProcess = false;
    public TouchImageView_server_local mTImageView = null;

    public LimitQueue<DecryptionItem> DecryptionItemS = new LimitQueue<>(5);
    Map<String, Long> DAVUrls = new HashMap<>();

    private final int FLAG_GRANT_RWP_ID = 131;
    public AlertDialog EnterKeyDialog;
    private boolean InRunBackUpTask = false;
    private MimeTypes mMimeTypes = null;
    private CustomDialog welDialogOuter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // clipBoard is static, so every new activity of this type replaces the clipboard shared by
        // all of them.
        clipBoard = new Clipboard();
        mMimeTypes = MimeTypes.getInstance();
        // Keeps the screen on while this window is visible. onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The welcome dialog is not kept across pauses, so it will not leak a window when the
        // activity goes to the background.
        if (null != welDialogOuter) {
            welDialogOuter.dismiss();
            welDialogOuter = null;
        }

        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws, so neither call can move to another lifecycle step on its own.
        unregisterReceiver(backupReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1189);

        // Transfer tasks start off the main thread. Failures are only printed and never reach the
        // caller.
        new Thread(new Runnable() {
            public void run() {
                try {
                    ApplicationBase.getInstance().StartTransferTasks();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        checkToShowRatingUI();

        IntentFilter filter = new IntentFilter();
        filter.addAction(CHECK_BACKUP_ACTION);
        // From API 33 the registration takes an export flag; RECEIVER_NOT_EXPORTED limits the
        // receiver to broadcasts from this app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(backupReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(backupReceiver, filter);
        }
    }

    @Override
    protected boolean isOurAPP(String pkg_name, String class_name) {
        // Null names never match. class_name is checked for null only, and the package is matched
        // by substring.
        if (pkg_name == null || class_name == null)
            return false;

        return pkg_name.contains("DHQ.FileManagerForAndroid")
                || pkg_name.contains("com.artifex.mupdfdemo")
                || pkg_name.contains("com.example.player");
    }

    @Override
    protected void LogoffApp() {
        // Logging off sends the user to the Login screen.
        startActivity(GetDestActiIntent("Login"));
    }

    private final BroadcastReceiver backupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(CHECK_BACKUP_ACTION)) {
                Utils.log("AppForegroundChecker--", "begin check");
                // onReceive runs on the main thread, so the backup check goes to a worker thread
                // to keep the receiver from blocking the UI.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runBackUpTask(true);
                    }
                }).start();
            }
        }
    };

    /**
     * A compile-time constant, so it is already set when backupReceiver is built above it, even
     * though it is declared later.
     */
    private final String CHECK_BACKUP_ACTION = "CHECK.BACKUP.ACTION";

    protected void popUpDialogTipAndOthers_Office(final String titleStr, final String contentStr, final String fileName, final String quitStr, final String tag, final Uri uri) {
        // Runs on the UI thread, so callers on worker threads may use it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
                builder.setTitle(titleStr);
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
                View layout = LayoutInflater.from(FMActivityBase.this).inflate(R.layout.cus_content, null);
                TextView con1 = (TextView) layout.findViewById(R.id.conStr1);
                con1.setText(contentStr);
                TextView con2 = (TextView) layout.findViewById(R.id.conStr2);
                con2.setText(fileName);
                builder.setView(layout);
                builder.setPositiveButton(quitStr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Open with", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The component is enabled only around this launch and disabled again
                        // right after startActivity returns.
                        PackageUtil.EnableComponent(getApplicationContext());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(FLAG_GRANT_RWP_ID);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        // tag must not be null. "doc" and "excel" match in any case, and every
                        // other tag opens as PowerPoint.
                        if (tag.equalsIgnoreCase("doc")) {
                            intent.setDataAndType(uri, "application/msword");

                        } else if (tag.equalsIgnoreCase("excel")) {
                            intent.setDataAndType(uri, "application/vnd.ms-excel");

                        } else {
                            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                        }
                        startActivity(intent);
                        PackageUtil.DisableComponent(getApplicationContext());
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        });

    }


    protected void PopupLogonAlarm(){
        LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(LocalResource.getInstance().GetLayoutID("welcome"), null);
        final CustomDialog welDialog = new CustomDialog(this, view);
        Button btnLogon, btnSignup;
        btnLogon = (Button)view.findViewById(LocalResource.getInstance().GetIDID("fflist_btnlogin"));
        btnSignup = (Button)view.findViewById(LocalResource.getInstance().GetIDID("fflist_btnsignup"));

        btnLogon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = ActivityBase.GetDestActiIntent("Login");
                startActivity(myIntent);
            }
        });
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = ActivityBase.GetDestActiIntent("Signup");
                startActivity(myIntent);
            }
        });

        ImageView btnClose = (ImageView)view.findViewById(LocalResource.getInstance().GetIDID("fflist_closewindow"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog but leaves welDialogOuter set. A later dismiss from onPause
                // or a new popup then runs on an already closed dialog.
                welDialog.dismiss();
            }
        });

        // Only one welcome dialog is tracked at a time; an older one is dismissed before the new
        // one takes its place.
        if (welDialogOuter != null)
        {
            welDialogOuter.dismiss();
            welDialogOuter = null;
        }

        welDialogOuter = welDialog;
        welDialog.show();
    }

    protected List<ObjItem> filterResultInJustImgVideos(List<ObjItem> items) {
        // null in gives null out; an empty list gives an empty list. The input order is kept.
        if (null == items)
            return null;

        List<ObjItem> psort = new ArrayList<ObjItem>();
        for (ObjItem item : items) {
            // An item is kept only if it is an image, a movie or a PSD file, judged by ObjName
            // alone.
            if (!StringUtil.IsImage(item.ObjName)
                    && !StringUtil.IsMovie(item.ObjName)
                    && !StringUtil.IsPSD(item.ObjName))
                continue;

            psort.add(item);
        }

        return psort;
    }

    protected void startVideo_ijk() {
        String url = ApplicationBase.getInstance().GetUrlBase()
                + getString(LocalResource.getInstance().GetStringID("API_VidoePresentation"));
        Intent intent = GetDestActiIntent("PlayActivity");
        intent.putExtra("url", url);
        intent.putExtra("name", "Presentation.mp4");
        startActivity(intent);
    }

    public void openLocalOrCachedVideo(ObjItem item) {
        if (null == item)
            return;

        File cacheFile = new File(item.ObjPath);
        // Returns with no message when the file is missing or no handler is attached.
        if (!cacheFile.exists() || mHandler_FMABase == null) {
            return;
        }

        // Files that have a key are sent to decryption instead of being played directly.
        if (FileKeys.containKey(cacheFile)) {
            sendFileToDecryptionWithType(cacheFile, DecryptionItemType.LocalVideo);
            return;
        }

        String openUrl = item.ObjPath;
        if (null != openUrl && !openUrl.isEmpty()) {
            // Player type 3 is used when ExoPlayer can play the name, otherwise 2.
            // Settings.playerType is static, so it affects the next playback anywhere.
            if(Settings.isCanPlayWithExoPlayer(item.ObjName))
                Settings.playerType = 3;
            else
                Settings.playerType = 2;
            Intent intent = new Intent();
            intent.setClassName(getApplicationContext().getPackageName(), "dhq.filemanagerforandroid.PlayActivity");
            intent.putExtra("url", openUrl);
            intent.putExtra("name", item.ObjName);
            startActivity(intent);
        } else
            Toast.makeText(getApplicationContext(), "Video Url Error!", Toast.LENGTH_SHORT).show();
    }

    public void openServerVideoDirectly(ObjItem item) {
        if (null == item)
            return;

        // The download URL carries the session, so playback uses the current login.
        String openUrl = GetBaseUrlwithSession(true, ApplicationBase.getInstance().getResources()
                .getString(LocalResource.getInstance().GetStringID("API_Download")));
        // Example: with ObjID 42 and ShareID 7 the query gets
        // "&fileID=42&share=true&shareID=7&filepath=" followed by ObjPath. The share part is added
        // only when ShareID is above 0.
        openUrl += "&fileID=" + item.ObjID;
        if (item.ShareID > 0)
            openUrl += "&share=true&shareID=" + item.ShareID;
        openUrl += "&filepath=" + item.ObjPath;
        if (null != openUrl && !openUrl.isEmpty()) {
            if(Settings.isCanPlayWithExoPlayer(item.ObjName))
                Settings.playerType = 3;
            else
                Settings.playerType = 2;
            Intent intent = new Intent();
            intent.setClassName(getApplicationContext().getPackageName(), "dhq.filemanagerforandroid.PlayActivity");
            intent.putExtra("url", openUrl);
            intent.putExtra("name", item.ObjName);
            startActivity(intent);
        } else
            Toast.makeText(getApplicationContext(), "Video Url Error!", Toast.LENGTH_SHORT).show();
    }

    protected void gotoOpenPPT(final String titleStr, final String contentStr, final String fileName,
                               final Intent intent_MS, final Intent intent_Google,
                               final Uri uri, final String objPath,
                               final String type, final DataSourceType dataSource, final boolean openFromDav) {
        String strCurName = getComponentName().getClassName();
        // Inside the inner PDF viewer the first available app is opened without asking
        if (!(intent_MS == null && intent_Google == null)
                && !TextUtils.isEmpty(strCurName) && strCurName.endsWith(".PdfViewerInner")) {
            if (intent_MS != null) {
                startActivity(intent_MS);
            } else {
                startActivity(intent_Google);
            }

            return;
        }

        final String Opt_MS = "Microsoft PowerPoint";
        String[] items = {"Install MS Powerpoint to edit this file.", "Google Slides", "Others"};
        // Both targets are present, so the three-entry list is rebuilt and each index maps
        // straight to MS, Google or the generic viewer.
        if (intent_MS != null && intent_Google != null) {
            String cancelText = getString(LocalResource.getInstance().GetStringID("button_cancel"));
            items = new String[3];
            if (dataSource == DataSourceType.CloudStorage)
                items[0] = Opt_MS;
            else
                items[0] = Opt_MS;
            items[1] = "Google Slides";
            items[2] = "Others";
            AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
            builder.setTitle("Open With");
            builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                            switch (item) {
                                case 0: {
                                    // Cloud files opened from the DAV path go through
                                    // openOffice_MS_DAVUrl instead of the prepared MS intent.
                                    if (dataSource == DataSourceType.CloudStorage && openFromDav)
                                        openOffice_MS_DAVUrl(objPath, true);
                                    else {
                                        // A failed MS launch shows a tip dialog instead of ending
                                        // the activity.
                                        try {
                                            startActivity(intent_MS);
                                        } catch (Exception e) {
                                            popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"),
                                                    LocalResource.getInstance().GetStringID("MSCanotOpenTip"), LocalResource.getInstance().GetStringID("button_ok"));
                                        }
                                    }
                                }
                                break;
                                case 1: {
                                    startActivity(intent_Google);
                                }
                                break;
                                case 2: {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        intent.setFlags(FLAG_GRANT_RWP_ID);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    }
                                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                                    startActivity(intent);
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
            );

            builder.setNegativeButton(
                    cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();

            return;
        } else {
            String cancelText = getString(LocalResource.getInstance().GetStringID("button_cancel"));
            if (intent_MS != null) {
                items = new String[2];
                if (dataSource == DataSourceType.CloudStorage)
                    items[0] = Opt_MS;
                else
                    items[0] = Opt_MS;
                items[1] = "Others";
            }

            final String[] items_p = items;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Open With");
            builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
            // Only three here when intent_MS is null, because the case where both intents are set
            // returned earlier. The list then still holds the default install, Google Slides and
            // Others entries.
            final int orgItemsCount = items.length;
            builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                            switch (item) {
                                case 0: {
                                    // With three items the first entry is the default install
                                    // text, so tapping it opens the PowerPoint store page instead
                                    // of launching an app.
                                    if (orgItemsCount == 3) {
                                        if (items_p[0].contains("Install MS Powerpoint")) {
                                            String url = "https://play.google.com/store/apps/details?id=com.microsoft.office.powerpoint";
                                            installApp(url);
                                        } else if (intent_MS != null) {
                                            if (dataSource == DataSourceType.CloudStorage && openFromDav)
                                                openOffice_MS_DAVUrl(objPath, true);
                                            else {
                                                try {
                                                    startActivity(intent_MS);
                                                } catch (Exception e) {
                                                    popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"),
                                                            LocalResource.getInstance().GetStringID("MSCanotOpenTip"), LocalResource.getInstance().GetStringID("button_ok"));
                                                }
                                            }
                                        }
                                    } else if (intent_MS != null) {
                                        if (dataSource == DataSourceType.CloudStorage && openFromDav)
                                            openOffice_MS_DAVUrl(objPath, true);
                                        else {
                                            try {
                                                startActivity(intent_MS);
                                            } catch (Exception e) {
                                                popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"),
                                                        LocalResource.getInstance().GetStringID("MSCanotOpenTip"), LocalResource.getInstance().GetStringID("button_ok"));
                                            }
                                        }
                                    } else {
                                        startActivity(intent_Google);
                                    }
                                }
                                break;
                                case 1: {
                                    // Three items means no MS intent, so index 1 is Google Slides
                                    // and does nothing when intent_Google is null. With two items,
                                    // index 1 is "Others".
                                    if (items_p.length == 3) {
                                        if (intent_Google != null) {
                                            startActivity(intent_Google);
                                        }
                                    } else {
                                        PackageUtil.EnableComponent(getApplicationContext());
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            intent.setFlags(FLAG_GRANT_RWP_ID);
                                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        }
                                        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                                        startActivity(intent);
                                        PackageUtil.DisableComponent(getApplicationContext());
                                    }
                                }
                                break;
                                case 2: {
                                    PackageUtil.EnableComponent(getApplicationContext());
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        intent.setFlags(FLAG_GRANT_RWP_ID);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    }
                                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                                    startActivity(intent);
                                    PackageUtil.DisableComponent(getApplicationContext());
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
            );
            builder.setNegativeButton(
                    cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });


            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
