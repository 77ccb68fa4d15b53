/*
 * Provides the shared behaviour of the file-manager screens: opening, sharing, deleting,
 * uploading, downloading, encrypting and decrypting items from cloud or local storage, plus rating
 * prompts and backup checks. Opening starts in viewFile2Open, viewFile2OpenWith, openBySuffix or
 * openByCheckHeaderThenHandleOnServer. These either launch a download activity whose result comes
 * back through onActivityResult by request code, or call oPenTheFileByThirdPart directly; that
 * method checks the cached lock state, then oPenTheFileByThirdPartCore picks a viewer or app by
 * file type. Encrypted files are sent to mHandler_FMABase as message 501, and decryptionProcess
 * polls DecryptionItemS on its own thread, exchanging typed keys with showEnterDecryptKeyDialog
 * through editStr_enter and shouldEnterKeyProcess. The static clipboard and the current local and
 * cloud folders are shared by every subclass, and several methods reassign fileAPI before copy,
 * paste or delete.
 */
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
import dhq.common.data.FMSettings;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;
import android.os.Message;
import android.util.Log;
import dhq.common.api.APILockUnLockFile;
import dhq.common.data.FuncResult;
import dhq.common.data.LockFileInfo;
import dhq.common.data.LockedFilesDBCache;
import dhq.common.util.xlog.XLog;
import dhq.common.util.base.FileManagerProvider;
import dhq.common.util.base.FileManagerProviderUtil;
import dhq.common.util.base.PathInfo;
import android.os.Environment;
import com.nostra13.universalimageloader.core.ImageLoader;
import dhq.InterFace.OperateCallback;
import dhq.common.api.APILocalFileUtil;
import dhq.txtutils.TxtEditor;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Window;
import dhq.common.api.APICheckDecryptionKey;
import dhq.common.util.ScreenUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.app.ProgressDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.widget.EditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import dhq.common.data.ObjLocalItem;
import dhq.common.ui.VerdanaTextView;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.fileencryption.CRC32Util;
import dhq.common.util.fileencryption.EncryManager;
import dhq.common.util.fileencryption.HeaderInfo;
import java.util.Date;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.inputmethod.InputMethodManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.CommonParams;
import dhq.common.data.FileInfoRecord;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.data.Commonparams;
import dhq.utils.WebViewLinks;
import dhq.worker.RatingCheckWorker;
import java.io.FileFilter;
import java.util.concurrent.TimeUnit;

/**
 * Base activity that routes opening of cloud and local files: it shows app-choice dialogs for
 * Word/Excel files, sends cloud items through a download activity or an online URL, and falls back
 * to cached copies when offline.
 *
 * Base for file-manager screens; decides how a local copy of an item is opened by its extension
 * and reports rating-dialog actions through the implemented callback.
 *
 * Base for file-manager screens. The static fields are shared by every instance, so the clipboard
 * and the current local and cloud folders carry over between screens.
 *
 * Desc      文件管理基础类
 *
 * Base for file-manager screens. It encrypts and decrypts files and builds share or open choosers
 * that leave this app's own activities out.
 *
 * Subclasses must supply toBindBackupService and toShowThumbnail. The class also acts as the
 * rating dialog's callback through showMsgToUser.
 */
public abstract class FMActivityBase extends ActivityBase implements RatingDialogFragment.DialogFragmentRateCallbackWithActions {
    /**
     * Default screen size in pixels. Like the other static fields here, a value written by one
     * screen is seen by every other screen of this type.
     */
    public static int SCREEN_WIDTH = 480;
    public static int SCREEN_HEIGHT = 800;
    /**
     * Static as well, so a subclass that stores a local folder path here shares it with all other
     * instances.
     */
    public static String LocalFolderPath;
    public static int navigation;
    /**
     * The four margins all start at -1 and, being static, keep whatever value any subclass last
     * wrote to them.
     */
    public static int leftMargin = -1;
    public static int rightMargin = -1;
    public static int topMargin = -1;
    public static int bottomMargin = -1;
    /**
     * The local-file branch of openBySuffix does nothing while this is null, so a subclass must
     * set it before local office files can open.
     *
     * A null handler is treated like a missing file by the existence checks below, so those
     * branches return early unless openFileInResume is true.
     *
     * This is null until a subclass assigns it. DeleteObjItemsBase posts to it after every
     * successful delete, so it must be set before that runs.
     *
     * Passed to EncryManager for both encryption and decryption. It is null unless a subclass
     * assigns it.
     */
    public Handler mHandler_FMABase = null;
    /**
     * This is the folder shown by this screen; null means no folder is open.
     *
     * canPaste reads this without a null check, so it must be set before canPaste is called.
     */
    //目录的ObjItem
    protected ObjItem currentObjItem = null;
    /**
     * Set in the 12 and 15 branches of onActivityResult to the item just handed to a viewer
     * activity, so it names the file most recently sent to one.
     */
    protected ObjItem currentFileItem = null;
    /**
     * Starts at the single-backslash root path. takePhotos passes it to
     * PathUtil.GetCameraImageFile to decide where the camera image file goes.
     */
    protected String currentPath = "\\";
    /**
     * Defaults to cloud storage; subclasses switch it when they show local storage.
     */
    protected DataSourceType dataSourceType = DataSourceType.CloudStorage;
    protected FolderView currentViewMode = FolderView.Detail;
    /**
     * When true, the next item that onActivityResult sends to ViewFile or ViewFileWithOther gets
     * Modify set to searchMode, otherwise Modify is cleared. Both branches set it back to false
     * right after use, so one true value affects only one launch.
     */
    protected boolean reset = false;
    /**
     * Sent as the position extra with the item launched from the 12 and 15 branches of
     * onActivityResult.
     */
    protected int position_now = 0;
    /**
     * Set to true at the start of the 21 and 11 branches of onActivityResult, whatever the result
     * code was.
     */
    protected boolean justDownloadForOpenOrEdit = false;
    /**
     * Shared by delete, copy, paste, upload and publish flows and reassigned by many of them:
     * local items get a new APILocalFileUtil, cloud items apiUtil, and TryPaste resets it to the
     * application's apiUtil. The most recent assignment is what any later call uses.
     */
    protected IFileAPI fileAPI = null;
    /**
     * Starts false; only read or written where a subclass uses it.
     */
    protected boolean checkSdcardFirst = false;
    /**
     * After a LocalImage item has been decrypted, decryptionProcess calls notifyDataSetChanged on
     * this adapter if it is set, so pages can reload the decrypted file.
     */
    protected BasePagerAdapter pagerAdapter = null;
    /**
     * When true, the existence-and-handler checks in oPenTheFileByThirdPartCore do not return, and
     * opening continues with whatever file path is there.
     */
    protected boolean openFileInResume = false;
    /**
     * Written by checkNeedToBackup on each call and returned by it; it holds the result of the
     * last check.
     */
    protected boolean needToBackUp;
    //为false时解密线程退出循环
    public boolean appNotPausedState = false;
    /**
     * Static, so the clipboard survives switching between activities derived from this class.
     */
    //剪贴板
    protected static Clipboard clipBoard;
    /**
     * Destination of downloads. viewFile2UpDown fills it with the public Downloads folder when it
     * is null; TryDownloadCloudFiles reads its path without a null check, so it must be set before
     * that call.
     */
    protected static ObjItem currentLocalObjItem;
    /**
     * Destination of uploads. viewFile2UpDown refuses to upload while it is null;
     * TryUploadLocalFiles and SaveEncryptKeyDialog read its ObjPath directly.
     */
    protected static ObjItem currentCloudObjItem;

    /**
     * Path of the image file that takePhotos hands to the camera; it is stored on the instance
     * before the camera starts.
     */
    public String mCameraFile = "";
    /**
     * Carries the key between showEnterDecryptKeyDialog and the decryption thread: empty means
     * nothing typed yet, the literal --cancel-- means the user cancelled, and any other text is a
     * typed key that the thread checks against the header checksum.
     */
    public String editStr_enter = "";
    //true表示正在输入
    public boolean shouldEnterKeyProcess = false;
    /**
     * Set from the queued item when a ServerImage item is decrypted; the key dialog's cancel
     * button resets its progress bar to 0 when it is set.
     */
    public TouchImageView_server_local mTImageView = null;

    /**
     * Queue of decryption jobs polled every 100 ms by the thread from decryptionProcess;
     * LimitQueue is created with a limit of 5.
     */
    public LimitQueue<DecryptionItem> DecryptionItemS = new LimitQueue<>(5);
    /**
     * Maps a file path to the time in milliseconds when openOffice_MS_DAVUrl was last called for
     * it.
     */
    Map<String, Long> DAVUrls = new HashMap<>();

    /**
     * Flag value passed to setFlags in the Open with choices. setFlags replaces the whole flag
     * set, so any flag added before it on the same intent, including FLAG_ACTIVITY_NEW_TASK, is
     * replaced by this value.
     */
    private final int FLAG_GRANT_RWP_ID = 131;
    /**
     * Created anew by each showEnterDecryptKeyDialog call; its buttons dismiss it through this
     * field.
     */
    public AlertDialog EnterKeyDialog;
    /**
     * Claimed before the check thread starts and cleared when that thread finishes, so repeated
     * runBackUpTask calls do not start a second check while one is running.
     */
    private volatile boolean InRunBackUpTask = false;
    /**
     * MimeTypes singleton taken in onCreate; ShareOtherTypeFile fetches it again if it is still
     * null.
     */
    private MimeTypes mMimeTypes = null;
    /**
     * Holds the welcome dialog shown by PopupLogonAlarm so that a second call and onPause can
     * dismiss it; only one is kept at a time.
     */
    private CustomDialog welDialogOuter = null;

    /**
     * A new Clipboard is assigned to the static field each time any screen of this type is
     * created, so items copied on another screen are dropped at that point. The keep-screen-on
     * flag set here is cleared again in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clipBoard = new Clipboard();
        mMimeTypes = MimeTypes.getInstance();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Dismisses the welcome dialog, then unregisters the receiver that onResume registered.
     * unregisterReceiver throws for a receiver that is not registered, so the two calls must stay
     * paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != welDialogOuter) {
            welDialogOuter.dismiss();
            welDialogOuter = null;
        }

        unregisterReceiver(backupReceiver);
    }

    @Override
    protected void onResume() {
        // Each resume restarts transfer tasks, checks whether the rating prompt is due, and
        // registers the backup receiver; onPause undoes only the receiver registration.
        super.onResume();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1189);

        // StartTransferTasks runs on a separate thread so the UI thread does not wait for it; an
        // exception there is only printed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    ApplicationBase.getInstance().StartTransferTasks();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Runs its SharedPreferences check on its own thread and posts the dialog back to the UI
        // thread.
        checkToShowRatingUI();

        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app reach it; earlier levels take no export flag.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHECK_BACKUP_ACTION);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(backupReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(backupReceiver, filter);
        }
    }

    /**
     * Returns true for components of this app's package or of any package whose name contains one
     * of three fixed fragments; the share and open choosers use it to leave those components out.
     * A null package or class name gives false. Example: a resolver whose package equals
     * getPackageName() matches on the first test, whatever its class.
     */
    @Override
    protected boolean isOurAPP(String pkg_name, String class_name) {
        if (pkg_name == null || class_name == null)
            return false;

        return pkg_name.equals(getPackageName()) || pkg_name.contains("DHQ.FileManagerForAndroid")
                || pkg_name.contains("com.artifex.mupdfdemo")
                || pkg_name.contains("com.example.player");
    }

    /**
     * Logging off here means starting the Login screen; this activity is not finished.
     */
    @Override
    protected void LogoffApp() {
        startActivity(GetDestActiIntent("Login"));
    }

    /**
     * On CHECK_BACKUP_ACTION it runs runBackUpTask(true) on a new thread, because that method
     * reads the database and queries running services; an intent with any other action, or none,
     * is ignored.
     */
    private final BroadcastReceiver backupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(CHECK_BACKUP_ACTION)) {
                Utils.log("AppForegroundChecker--", "begin check");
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
     * Action string that the receiver filters on; with RECEIVER_NOT_EXPORTED on newer APIs, only
     * broadcasts sent from this app with this exact action reach it.
     */
    private final String CHECK_BACKUP_ACTION = "CHECK.BACKUP.ACTION";

    /**
     * Builds the tip dialog on the UI thread, so it can be called from any thread. The positive
     * button only closes it; Open with sends ACTION_VIEW for the uri, with the MIME type chosen by
     * tag: doc gives the Word document type, excel the spreadsheet type, and any other tag the
     * presentation type. tag must not be null.
     */
    protected void popUpDialogTipAndOthers_Office(final String titleStr, final String contentStr, final String fileName, final String quitStr, final String tag, final Uri uri) {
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
                // This button is the fallback when no preferred app was found: any app that
                // handles the MIME type can take the file.
                builder.setNegativeButton("Open with", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Component state is switched on only for the duration of the launch and
                        // switched off again right after startActivity returns.
                        PackageUtil.EnableComponent(getApplicationContext());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // On API 24 and later, setFlags replaces FLAG_ACTIVITY_NEW_TASK added just
                        // above with FLAG_GRANT_RWP_ID, and the content uri is also passed as
                        // EXTRA_STREAM.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(FLAG_GRANT_RWP_ID);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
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


    /**
     * Shows the welcome dialog with login, sign-up and close controls. Login and sign-up start
     * their screens but leave the dialog open; only the close icon, a later call or onPause
     * dismisses it.
     */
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
                welDialog.dismiss();
            }
        });

        // Dismisses any earlier welcome dialog first, so welDialogOuter only ever points at the
        // dialog that is on screen.
        if (welDialogOuter != null)
        {
            welDialogOuter.dismiss();
            welDialogOuter = null;
        }

        welDialogOuter = welDialog;
        welDialog.show();
    }

    /**
     * Keeps items whose name is an image, movie or PSD file, in their original order. Null input
     * gives null and an empty list gives an empty list. Example: [a.jpg, b.txt, c.mp4] gives
     * [a.jpg, c.mp4].
     */
    protected List<ObjItem> filterResultInJustImgVideos(List<ObjItem> items) {
        if (null == items)
            return null;

        List<ObjItem> psort = new ArrayList<ObjItem>();
        for (ObjItem item : items) {
            if (!StringUtil.IsImage(item.ObjName)
                    && !StringUtil.IsMovie(item.ObjName)
                    && !StringUtil.IsPSD(item.ObjName))
                continue;

            psort.add(item);
        }

        return psort;
    }

    /**
     * Builds the presentation video URL from the server base plus a string resource, and plays it
     * in PlayActivity under the fixed name Presentation.mp4.
     */
    protected void startVideo_ijk() {
        String url = ApplicationBase.getInstance().GetUrlBase()
                + getString(LocalResource.getInstance().GetStringID("API_VidoePresentation"));
        Intent intent = GetDestActiIntent("PlayActivity");
        intent.putExtra("url", url);
        intent.putExtra("name", "Presentation.mp4");
        startActivity(intent);
    }

    /**
     * Plays a file that is already on disk. A missing file or a null handler returns silently. A
     * file that FileKeys lists is sent for decryption as LocalVideo and played only after
     * decryption.
     */
    public void openLocalOrCachedVideo(ObjItem item) {
        if (null == item)
            return;

        File cacheFile = new File(item.ObjPath);
        if (!cacheFile.exists() || mHandler_FMABase == null) {
            return;
        }

        if (FileKeys.containKey(cacheFile)) {
            sendFileToDecryptionWithType(cacheFile, DecryptionItemType.LocalVideo);
            return;
        }

        String openUrl = item.ObjPath;
        if (null != openUrl && !openUrl.isEmpty()) {
            // Settings.playerType is static, so this choice applies to every later playback until
            // it is set again: 3 when the player check accepts the file name, 2 otherwise.
            if(Settings.isCanPlayWithExoPlayer(item.ObjName))
                Settings.playerType = 3;
            else
                Settings.playerType = 2;
            Intent intent = new Intent();
            // The activity is addressed by a fixed class name in this package, not through
            // GetDestActiIntent.
            intent.setClassName(getApplicationContext().getPackageName(), "dhq.filemanagerforandroid.PlayActivity");
            intent.putExtra("url", openUrl);
            intent.putExtra("name", item.ObjName);
            startActivity(intent);
        } else
            Toast.makeText(getApplicationContext(), "Video Url Error!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Streams a cloud file without downloading it. The URL is the session download address plus
     * fileID, then share=true and shareID when ShareID is above 0, then the raw ObjPath. Example:
     * ObjID 42, ShareID 0 and path \a\b.mp4 give the base followed by
     * &fileID=42&filepath=\a\b.mp4.
     */
    public void openServerVideoDirectly(ObjItem item) {
        if (null == item)
            return;

        String openUrl = GetBaseUrlwithSession(true, ApplicationBase.getInstance().getResources()
                .getString(LocalResource.getInstance().GetStringID("API_Download")));
        openUrl += "&fileID=" + item.ObjID;
        if (item.ShareID > 0)
            openUrl += "&share=true&shareID=" + item.ShareID;
        // The path is appended as it is, without URL encoding.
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

    /**
     * Chooses how to open a presentation. With both app intents it offers the office app, the
     * slides app and Others; with only intent_MS, the office app and Others; in every other case
     * it shows the default three-item list whose first entry opens the store page for the app.
     */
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

        // One label for the office app, used for both cloud and local sources.
        final String Opt_MS = "Microsoft PowerPoint";
        String[] items = {"Install MS Powerpoint to edit this file.", "Google Slides", "Others"};
        // Example: both intents present gives [office app, Google Slides, Others]; the click index
        // then maps straight to those three choices.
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
                                    // For cloud items opened through DAV, the office app opens the
                                    // server copy via openOffice_MS_DAVUrl instead of intent_MS; a
                                    // failing intent_MS launch shows the MSCanotOpenTip dialog
                                    // instead of crashing.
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
                                break;
                                case 1: {
                                    startActivity(intent_Google);
                                }
                                break;
                                case 2: {
                                    // Others builds a plain view intent with the presentation MIME
                                    // type so any app that handles it can be chosen.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // On API 24 and later, setFlags replaces
                                    // FLAG_ACTIVITY_NEW_TASK with FLAG_GRANT_RWP_ID, and the uri
                                    // is added as EXTRA_STREAM as well.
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

            // The return keeps the single-intent list below from being built as well.
            return;
        } else {
            String cancelText = getString(LocalResource.getInstance().GetStringID("button_cancel"));
            // Only intent_MS present gives [office app, Others]; otherwise the default list with
            // the install entry stays.
            if (intent_MS != null) {
                items = new String[2];
                if (dataSource == DataSourceType.CloudStorage)
                    items[0] = Opt_MS;
                else
                    items[0] = Opt_MS;
                items[1] = "Others";
            }

            // Final copy of the list so the click listener can read the labels it was built with.
            final String[] items_p = items;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Open With");
            builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
            // List length at build time: 3 for the default list with the install entry, 2 when
            // only intent_MS is set; the click handler uses it to tell which list it is answering.
            final int orgItemsCount = items.length;
            builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                            switch (item) {
                                case 0: {
                                    if (orgItemsCount == 3) {
                                        // In the three-item list, index 0 is recognised by its
                                        // install text and opens the store page.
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
                                        // In the two-item list index 0 is the office app: DAV for
                                        // cloud items opened that way, else intent_MS with the tip
                                        // dialog on failure.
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
                                    // Index 1 is the slides app in the three-item list, started
                                    // only when its intent exists; in the two-item list it is
                                    // Others.
                                    if (items_p.length == 3) {
                                        if (intent_Google != null) {
                                            startActivity(intent_Google);
                                        }
                                    } else {
                                        PackageUtil.EnableComponent(getApplicationContext());
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // setFlags on API 24 and later replaces this grant and the
                                        // FLAG_ACTIVITY_NEW_TASK added next, leaving only
                                        // FLAG_GRANT_RWP_ID.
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
                                // Index 2 appears only in the three-item list and is always the
                                // generic Others intent.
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

    /**
     * Same choice logic as gotoOpenPPT for documents and spreadsheets: doc_xls picks the Word or
     * Excel labels, store page and MIME type, and is_3_6_G_data decides whether cloud items open
     * through openOffice_MS_DAVUrl. Example: officeIntent set, googleIntent null and doc_xls excel
     * give [Microsoft Excel, Others]; choosing 1 starts a generic viewer with the spreadsheet MIME
     * type.
     */
    protected void gotoOpenDOCEXCEL(String uriStr, String urlString1, String urlString2, Intent officeIntent, Intent googleIntent, Uri uri, String ObjPath, String doc_xls, DataSourceType dataSource, boolean is_3_6_G_data)
    {
        String componentClassName = this.getComponentName().getClassName();
        // The test is the negation of "some intent exists and this screen is the inner PDF
        // viewer", so the choice dialog runs everywhere else and the else branch at the bottom
        // launches an intent directly.
        if ((officeIntent == null && googleIntent == null) || TextUtils.isEmpty(componentClassName) || !componentClassName.endsWith(".PdfViewerInner"))
        {
            if (officeIntent != null && googleIntent != null)
            {
                String m_cancelText = getString(LocalResource.getInstance().GetStringID("button_cancel"));
                String[] items = null;
                // Any doc_xls other than doc, compared case-insensitively, is treated as a
                // spreadsheet.
                if (doc_xls.equalsIgnoreCase("doc"))
                {
                    if (dataSource == DataSourceType.CloudStorage)
                    {
                        items = new String[]{"Microsoft Word", "Google Docs", "Others"};
                    } else
                    {
                        items = new String[]{"Microsoft Word", "Google Docs", "Others"};
                    }
                } else
                {
                    if (dataSource == DataSourceType.CloudStorage)
                    {
                        items = new String[]{"Microsoft Excel", "Google Sheets", "Others"};
                    } else
                    {
                        items = new String[]{"Microsoft Excel", "Google Sheets", "Others"};
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Open With");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
                // Final copies let the anonymous click listener capture parameters that are not
                // declared final.
                final DataSourceType finalDataSource = dataSource;
                final String finalObjPath = ObjPath;
                final Intent finalDirectOpenIntent = officeIntent;
                final Intent finalOpenWithIntent = googleIntent;
                final boolean finalIs_3_6_g_data = is_3_6_G_data;
                final String finalDoc_xls = doc_xls;
                final Uri finalM_uri = uri;
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        dialog.dismiss();
                        switch (item)
                        {
                            // Index 0 of the three-item list is the office app: cloud files
                            // flagged with is_3_6_G_data open through the DAV address, everything
                            // else through officeIntent, with the tip dialog if that launch
                            // throws.
                            case 0:
                            {
                                if (finalDataSource == DataSourceType.CloudStorage && finalIs_3_6_g_data)
                                {
                                    openOffice_MS_DAVUrl(finalObjPath, true);
                                } else
                                {

                                    try
                                    {
                                        startActivity(finalDirectOpenIntent);
                                    } catch (Exception ex)
                                    {
                                        popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"), LocalResource.getInstance().GetStringID("MSCanotOpenTip"), LocalResource.getInstance().GetStringID("button_ok"));
                                    }
                                }
                            }
                            break;
                            // With both intents present, index 1 is always the Google app.
                            case 1:
                                startActivity(finalOpenWithIntent);
                                break;
                            case 2:
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    // On API N and later, setFlags replaces the
                                    // FLAG_ACTIVITY_NEW_TASK added above with the three grant
                                    // flags, and the uri also travels as EXTRA_STREAM.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                                    intent.putExtra(Intent.EXTRA_STREAM, finalM_uri);
                                }

                                if (finalDoc_xls.equalsIgnoreCase("doc"))
                                {
                                    intent.setDataAndType(finalM_uri, "application/msword");
                                } else
                                {
                                    intent.setDataAndType(finalM_uri, "application/vnd.ms-excel");
                                }
                                startActivity(intent);
                            }
                            break;
                        }
                    }
                });
                builder.setNegativeButton(m_cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog pdfAlert = builder.create();
                pdfAlert.show();
            } else
            {
                String m_cancelText = getString(LocalResource.getInstance().GetStringID("button_cancel"));
                String[] items = null;
                // Two items when officeIntent exists; when it is null, the list starts with an
                // install entry for the matching app.
                if (officeIntent != null)
                {
                    if (doc_xls.equalsIgnoreCase("doc"))
                    {
                        if (dataSource == DataSourceType.CloudStorage)
                        {
                            items = new String[]{"Microsoft Word", "Others"};
                        } else
                        {
                            items = new String[]{"Microsoft Word", "Others"};
                        }
                    } else
                    {
                        if (dataSource == DataSourceType.CloudStorage)
                        {
                            items = new String[]{"Microsoft Excel", "Others"};
                        } else
                        {
                            items = new String[]{"Microsoft Excel", "Others"};
                        }
                    }
                } else
                {
                    if (doc_xls.equalsIgnoreCase("doc"))
                    {
                        items = new String[]{"Install MS Word to edit this file.", "Google Docs", "Others"};
                    } else
                    {
                        items = new String[]{"Install MS Excel to edit this file.", "Google Sheets", "Others"};
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Open With");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
                // finalItems and finalChoiceNames point to the same array; the listener reads the
                // length from one and the labels from the other.
                final String[] finalItems = items;
                final DataSourceType finalDataSource = dataSource;
                final String finalObjPath = ObjPath;
                final Intent finalDirectOpenIntent = officeIntent;
                final Intent finalOpenWithIntent = googleIntent;
                final boolean finalIs_3_6_g_data = is_3_6_G_data;
                final String finalDoc_xls = doc_xls;
                final Uri finalM_uri = uri;
                final String[] finalChoiceNames = items;
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        dialog.dismiss();
                        switch (item)
                        {
                            case 0:
                                // A three-item list here is built only when officeIntent is null,
                                // so index 0 is the install entry and opens the store page for
                                // Word or Excel according to its text.
                                if (finalItems.length == 3)
                                {
                                    if (finalChoiceNames[0].contains("Install MS Word"))
                                    {
                                        installApp("https://play.google.com/store/apps/details?id=com.microsoft.office.word");
                                    } else if (finalChoiceNames[0].contains("Install MS Excel"))
                                    {
                                        installApp("https://play.google.com/store/apps/details?id=com.microsoft.office.excel");
                                    } else
                                    {
                                        if (finalDirectOpenIntent != null)
                                        {
                                            if (finalDataSource == DataSourceType.CloudStorage && finalIs_3_6_g_data)
                                            {
                                                openOffice_MS_DAVUrl(finalObjPath, true);
                                            } else
                                            {
                                                try
                                                {
                                                    startActivity(finalDirectOpenIntent);
                                                } catch (Exception ex)
                                                {
                                                    popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"), LocalResource.getInstance().GetStringID("MSCanotOpenTip"), LocalResource.getInstance().GetStringID("button_ok"));
                                                }
                                            }
                                        }
                                    }
                                } else
                                {
                                    // Index 0 of the two-item list opens the office app: DAV for
                                    // cloud files flagged with is_3_6_G_data, else officeIntent
                                    // with the tip dialog on failure; finalOpenWithIntent is then
                                    // started as well when it is set.
                                    if (finalDirectOpenIntent != null)
                                    {
                                        if (finalDataSource == DataSourceType.CloudStorage && finalIs_3_6_g_data)
                                        {
                                            openOffice_MS_DAVUrl(finalObjPath, true);
                                        } else
                                        {
                                            try
                                            {
                                                startActivity(finalDirectOpenIntent);
                                            } catch (Exception ex)
                                            {
                                                popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"), LocalResource.getInstance().GetStringID("MSCanotOpenTip"), LocalResource.getInstance().GetStringID("button_ok"));
                                            }
                                        }
                                    }
                                    if (finalOpenWithIntent != null)
                                    {
                                        startActivity(finalOpenWithIntent);
                                    }

                                }
                                break;
                            case 1:
                                if (finalItems.length == 3) //means MS is not installed
                                {
                                    if (finalOpenWithIntent != null)
                                    {
                                        startActivity(finalOpenWithIntent);
                                    }
                                } else
                                {
                                    // Index 1 of the two-item list is Others: a generic viewer
                                    // launched between enabling and disabling the component.
                                    PackageUtil.EnableComponent(getApplicationContext());
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                                        intent.putExtra(Intent.EXTRA_STREAM, finalM_uri);
                                    }

                                    if (finalDoc_xls.equalsIgnoreCase("doc"))
                                    {
                                        intent.setDataAndType(finalM_uri, "application/msword");
                                    } else
                                    {
                                        intent.setDataAndType(finalM_uri, "application/vnd.ms-excel");
                                    }
                                    startActivity(intent);
                                    PackageUtil.DisableComponent(getApplicationContext());
                                }
                                break;
                            // Index 2 is reached only from the three-item list and always opens
                            // the generic viewer.
                            case 2:
                            {
                                PackageUtil.EnableComponent(getApplicationContext());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                                    intent.putExtra(Intent.EXTRA_STREAM, finalM_uri);
                                }

                                if (finalDoc_xls.equalsIgnoreCase("doc"))
                                {
                                    intent.setDataAndType(finalM_uri, "application/msword");
                                } else
                                {
                                    intent.setDataAndType(finalM_uri, "application/vnd.ms-excel");
                                }
                                startActivity(intent);
                                PackageUtil.DisableComponent(getApplicationContext());
                            }
                            break;
                        }
                    }
                });
                builder.setNegativeButton(m_cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog pdfAlert = builder.create();
                pdfAlert.show();
            }
            return;
        } else
        {
            // Inside the inner PDF viewer no dialog is shown: the office intent wins if present,
            // otherwise the other intent starts.
            if (officeIntent != null)
            {
                startActivity(officeIntent);
            } else
            {
                startActivity(googleIntent);
            }
        }

    }

    /**
     * Opens an item with an outside app using request code 24, which lets shouldEditNotSelf mark
     * editable types for locking. Cloud items need network unless a master cached copy exists.
     */
    protected void viewFile2OpenWith(ObjItem objItem)
    {
        boolean ifHasBeenCached = false;
        File cacheFile = objItem.getMasterCachedFile();
        if (cacheFile != null && cacheFile.exists())
        {
            ifHasBeenCached = true;
        }
        if (!ifHasBeenCached && objItem.DataSource == DataSourceType.CloudStorage)
        {
            if (!NetworkManager.GetInternetState())
            {
                this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
        }

        // Offline with a cached copy, the cached file opens at once; online, a cloud item is
        // downloaded again through the 21 branch even when it is cached.
        if (ifHasBeenCached && objItem.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState())
        {
            oPenTheFileByThirdPart(cacheFile.getAbsolutePath(), objItem, 24, false);
            return;
        }

        // DialogDownloadCancellableActivity reports back with request code 21; only result code 8
        // makes the 21 branch open the file.
        if (objItem.DataSource == DataSourceType.CloudStorage)
        {
            Intent m_intent = new Intent(this, DialogDownloadCancellableActivity.class);
            m_intent.putExtra("type", "foropen");
            m_intent.putExtra("objItem", objItem);
            startActivityForResult(m_intent, 21);
        } else
        {
            // Local items open from their own path, with the component switched on only for the
            // duration of the call.
            PackageUtil.EnableComponent(getApplicationContext());
            oPenTheFileByThirdPart(objItem.ObjPath, objItem, 24, false);
            PackageUtil.DisableComponent(getApplicationContext());
        }
    }

    /**
     * Opens an item for viewing with request code 4 for local files. Cloud items need network
     * unless isCached reports a local copy.
     */
    protected void viewFile2Open(ObjItem objItem)
    {
        boolean ifHasBeenCached = objItem.isCached();
        if (!ifHasBeenCached && objItem.DataSource == DataSourceType.CloudStorage)
        {
            if (!NetworkManager.GetInternetState())
            {
                this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
        }

        if (objItem.DataSource == DataSourceType.CloudStorage)
        {
            // Offline with a cached copy, onActivityResult is called directly with request 11 and
            // result 8, so the 11 branch opens the cached file as if a download had just finished.
            if (!NetworkManager.GetInternetState() && ifHasBeenCached)
            {
                // offline with a cached copy: hand the item straight to the result handler
                Intent m_intent = new Intent();
                m_intent.putExtra("objItem", objItem);
                onActivityResult(11, 8, m_intent);
            } else
            {
                // Cloud office files within the size limit that are not OpenDocument open straight
                // through the DAV address with no download. Example: a 5 MB .docx online takes
                // this path, while a 20 MB one or an .odt is downloaded first through request 11.
                if (objItem.ObjSize <= 11534336 && StringUtil.isOffice(objItem.ObjName) && !StringUtil.IsOpenOfficeFormat(objItem.ObjName))
                {
                    this.openOffice_MS_DAVUrl(objItem.ObjPath, true);
                } else
                {
                    Intent intent = new Intent(this, DialogDownloadCancellableActivity.class);
                    intent.putExtra("type", "foropen");
                    intent.putExtra("objItem", objItem);
                    startActivityForResult(intent, 11);
                }
            }
        } else
        {
            // Local items go straight to the opener; request code 4 keeps shouldEditNotSelf false,
            // so no lock is taken.
            oPenTheFileByThirdPart(objItem.ObjPath, objItem, 4, false);
        }
    }

    /**
     * Routes an item to a viewer by suffix. Without external storage, a dialog whose OK finishes
     * this activity is shown. Cloud files that FMSettings accepts for preview get a .pv.pdf
     * preview; other non-office files go to ViewFileWithOther with request 4; office files are
     * opened through the cache, a download, decryption or an installed office app.
     */
    protected void openBySuffix(ObjItem objItem)
    {
        if (!this.existSDcard())
        {
            new AlertDialog.Builder(this).setMessage("There is no disk on this device.").setIcon(LocalResource.getInstance().GetDrawableID("icon")).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    FMActivityBase.this.finish();
                }
            }).show();
            return;
        }

        // The extension passed on starts at the last dot. Example: report.final.docx gives .docx,
        // which FMSettings checks together with ObjSize.
        if (objItem.DataSource == DataSourceType.CloudStorage && objItem.ObjName != null && objItem.ObjName.contains(".") &&
                FMSettings.ifSuppportGetPreviewAndThumb_office(objItem.ObjName.substring(objItem.ObjName.lastIndexOf(".")), objItem.ObjSize))
        {
            File pvFile = objItem.getPvCachedFile();
            // Only offline with a cached preview is the download skipped, by calling the 12 branch
            // directly with result 8; online the preview is fetched again.
            if (pvFile != null && pvFile.exists() && objItem.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState())
            {
                Intent m_intent = new Intent();
                m_intent.putExtra("objItem", objItem);
                onActivityResult(12, 8, m_intent);
            } else
            {
                Intent m_intent = new Intent(this, DialogDownloadCancellableActivity.class);
                m_intent.putExtra("type", "pv.pdf");
                m_intent.putExtra("objItem", objItem);
                startActivityForResult(m_intent, 12);
            }
        } else
        {
            if (!StringUtil.isOffice(objItem.ObjName))
            {
                Intent m_intent = GetDestActiIntent("ViewFileWithOther");
                m_intent.putExtra("type", "");
                m_intent.putExtra("objItem", objItem);
                startActivityForResult(m_intent, 4);
            } else
            {
                File cacheFile = objItem.getMasterCachedFile();
                // A missing cache only stops cloud items while offline; local items carry on to
                // the local branch.
                if ((cacheFile == null || !cacheFile.exists()))
                {
                    if (objItem.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState())
                    {
                        this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }
                }
                String objPath = objItem.ObjPath;
                if (objItem.DataSource == DataSourceType.CloudStorage)
                {
                    // Cache presence for the office branch is tested on the path from
                    // PathUtil.GetCachedFilePath; a hit reuses the 20 branch with result 8 instead
                    // of downloading.
                    if (StorageUtil.FileExist(PathUtil.GetCachedFilePath(objItem.ObjPath, "")))
                    {
                        Intent m_intent = new Intent();
                        m_intent.putExtra("objItem", objItem);
                        onActivityResult(20, 8, m_intent);
                    } else
                    {
                        Intent m_intent = new Intent(this, DialogDownloadCancellableActivity.class);
                        m_intent.putExtra("type", "foropen");
                        m_intent.putExtra("objItem", objItem);
                        startActivityForResult(m_intent, 20);
                    }
                } else
                {
                    File local_file = new File(objPath);
                    // A missing local file or a null handler ends the method silently.
                    if (local_file.exists() && null != mHandler_FMABase)
                    {
                        //检测加密库中是否有该文件，如果有则代表是加密文件，需要解密后再打开;
                        if (FileKeys.containKey(local_file))
                        {
                            sendFileToDecryptionWithType(local_file, DecryptionItemType.LocalOffice);
                            return;
                        }
                        // With an office app from the listed packages installed, the file opens
                        // directly through request 24 with oneMode set; otherwise it goes to the
                        // chooser flow with request 4.
                        if (StringUtil.IsDoc(objPath))
                        {
                            if (PackageUtil.ifContainsThirdApps(this, "com.microsoft.office.word", "com.microsoft.office.officehub", "com.microsoft.office.officehubrow"))
                            {
                                oPenTheFileByThirdPartDirectly(objItem.ObjPath, objItem);
                            } else
                            {
                                oPenTheFileByThirdPart(objItem.ObjPath, objItem, 4, false);
                            }
                        }
                        if (StringUtil.IsXls(objPath))
                        {
                            if (PackageUtil.ifContainsThirdApps(this, "com.microsoft.office.excel", "com.microsoft.office.officehub", "com.microsoft.office.officehubrow"))
                            {
                                oPenTheFileByThirdPartDirectly(objItem.ObjPath, objItem);
                            } else
                            {
                                oPenTheFileByThirdPart(objItem.ObjPath, objItem, 4, false);
                            }
                        }
                        if (StringUtil.IsPpt(objPath))
                        {
                            if (PackageUtil.ifContainsThirdApps(this, "com.microsoft.office.powerpoint", "com.microsoft.office.officehub", "com.microsoft.office.officehubrow"))
                            {
                                oPenTheFileByThirdPartDirectly(objItem.ObjPath, objItem);
                            } else
                            {
                                oPenTheFileByThirdPart(objItem.ObjPath, objItem, 4, false);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Dispatches results by request code. Every download branch acts only on result code 8, and
     * several methods call this directly with 8 to reuse a branch for a cached file. A null data
     * intent, or a missing objItem extra outside request 141, ends handling before the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;

        // Request 141 returns a multi-file share. One item goes through ShareOtherTypeFile, more
        // than one through the multi-file share. The result must carry the partlyfinish extra,
        // since unboxing a missing one throws.
        if (requestCode == 141)
        {
            if (resultCode == 8)
            {
                ObjItem[] objItems = (ObjItem[])data.getSerializableExtra("objItems");
                if ((Boolean)data.getSerializableExtra("partlyfinish"))
                {
                    showToastInCenter("Some files are not downloaded successfully");
                }
                if (objItems.length == 1)
                    ShareOtherTypeFile(objItems[0]);
                else
                    ShareOtherTypeFiles_localAlbum(objItems);
            }
            return;
        }

        ObjItem objItem = (ObjItem)data.getSerializableExtra("objItem");
        if (objItem == null)
            return;

        switch (requestCode)
        {
            // Request 12 comes from the preview download. RESULT_OK opens the item in ViewFile;
            // result 8 opens the downloaded .pv.pdf preview in PdfViewerInner, whose result comes
            // back as request 15.
            case 12:
            {
                if (resultCode == RESULT_OK)
                {
                    Intent in = GetDestActiIntent("ViewFile");
                    if(reset)
                    {
                        objItem.Modify = "searchMode";
                    }
                    else
                    {
                        objItem.Modify = null;
                    }

                    reset = false;
                    in.putExtra("objItem",objItem);
                    this.currentFileItem = objItem;
                    in.putExtra("position",position_now);//add the position of the item in the group
                    startActivity(in);
                }
                if (resultCode == 8) {
                    String suffixName = ".pv.pdf";
                    String filepath = PathUtil.GetCachedFilePath(objItem.ObjPath, "") + suffixName;

                    // A cached path under /sdcard or /mnt/sdcard is moved onto the real SD card
                    // root. Example: /sdcard/x/a.pv.pdf loses its first 7 characters, leaving
                    // /x/a.pv.pdf, which is appended to GetSDCardRoot(); the /mnt form drops 11.
                    if (filepath.startsWith("/sdcard"))
                    {
                        String strNewFilepath = filepath.substring(7);
                        filepath = PathUtil.GetSDCardRoot() + strNewFilepath;
                    }
                    /* 如果有/mnt/sdcard */
                    else if (filepath.startsWith("/mnt/sdcard"))
                    {
                        String strNewFilepath = filepath.substring(11);
                        filepath = PathUtil.GetSDCardRoot() + strNewFilepath;
                    }

                    Uri pdfURI = Uri.fromFile(new File(filepath));

                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW,pdfURI);

                    pdfIntent.putExtra("objItem", objItem);

                    pdfIntent.setClassName( ApplicationBase.getInstance().getApplicationContext(), GetFullActivityName("PdfViewerInner"));

                    startActivityForResult(pdfIntent, 15);
                }
            }
            break;
            case 15:
            {
                // Result 16 skips this branch and is forwarded to the handler after the switch;
                // RESULT_OK reopens the item in ViewFileWithOther.
                if (resultCode != 16)
                {
                    if (resultCode == RESULT_OK)
                    {
                        Intent in = GetDestActiIntent("ViewFileWithOther");
                        if(!this.reset)
                        {
                            objItem.Modify = null;
                        }
                        else
                        {
                            objItem.Modify = "searchMode";
                        }

                        reset = false;
                        in.putExtra("objItem",objItem);
                        this.currentFileItem = objItem;
                        in.putExtra("position",position_now);//add the position of the item in the group
                        startActivity(in);
                    }
                }
            }
            break;

            // Request 21 comes from viewFile2OpenWith. The plain cache file is tried first, then
            // the decrypted-cache path from PathUtil; when neither exists nothing opens.
            case 21:
            {
                justDownloadForOpenOrEdit = true;
                if (resultCode == 8) {
                    PackageUtil.EnableComponent(getApplicationContext());
                    String filepath = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                    File file = new File(filepath);

                    if (file.exists()) {
                        // Request code 24 lets the opener lock editable files before an outside
                        // app opens them.
                        oPenTheFileByThirdPart(filepath, objItem, 24, false);
                    } else {
                        String newFilePath = PathUtil.getCacheFileDecryptedPath(file);
                        File decryptFile = new File(newFilePath);
                        if (decryptFile.exists())
                        {

                            // The decrypted copy is wrapped in a fresh item by SetObjItem, so the
                            // opener sees the decrypted path and its file times rather than the
                            // cloud item.
                            oPenTheFileByThirdPart(newFilePath, SetObjItem(decryptFile), 4, false);
                        }
                    }

                    PackageUtil.DisableComponent(getApplicationContext());
                }
            }
            break;
            // Request 11 comes from viewFile2Open. OpenDocument is tested first, so those files
            // always open directly whatever office app is installed.
            case 11:
            {
                justDownloadForOpenOrEdit = true;
            if (resultCode == 8) {

                String filepath = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                if( StringUtil.IsOpenOfficeFormat(objItem.ObjPath))
                {
                    oPenTheFileByThirdPartDirectly(filepath, objItem);
                }
                else if (StringUtil.IsDoc(objItem.ObjPath))
                {
                    // Word, Excel and PowerPoint files open directly only when a matching office
                    // package is installed, and otherwise go through the chooser flow with request
                    // 4.
                    if(PackageUtil.ifContainsThirdApps(FMActivityBase.this,
                            "com.microsoft.office.word",
                            "com.microsoft.office.officehub",
                            "com.microsoft.office.officehubrow"))
                        oPenTheFileByThirdPartDirectly(filepath, objItem);
                    else
                        oPenTheFileByThirdPart(filepath, objItem, 4, false);
                }
                else if (StringUtil.IsXls(objItem.ObjPath))
                {
                    if(PackageUtil.ifContainsThirdApps(FMActivityBase.this,
                            "com.microsoft.office.excel",
                            "com.microsoft.office.officehub",
                            "com.microsoft.office.officehubrow"))
                        oPenTheFileByThirdPartDirectly(filepath, objItem);
                    else
                        oPenTheFileByThirdPart( filepath,objItem,4,false);
                }
                else if (StringUtil.IsPpt(objItem.ObjPath))
                {
                    if(PackageUtil.ifContainsThirdApps(FMActivityBase.this,
                            "com.microsoft.office.powerpoint",
                            "com.microsoft.office.officehub",
                            "com.microsoft.office.officehubrow"))
                        oPenTheFileByThirdPartDirectly(filepath, objItem);
                    else
                        oPenTheFileByThirdPart( filepath,objItem,4,false);
                }
                else
                {
                    // Other types use the plain cache file if it exists, else the decrypted-cache
                    // path if that exists; with neither, nothing opens.
                    String filepathTemp = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                    File file = new File(filepathTemp);

                    if (file.exists())
                    {
                        oPenTheFileByThirdPart(filepath, objItem, 4, false);
                    }
                    else
                    {
                        String newFilePath = PathUtil.getCacheFileDecryptedPath(file);

                        File decryptFile = new File(newFilePath);

                               if(decryptFile.exists())
                               {
                                   oPenTheFileByThirdPart(newFilePath, SetObjItem(decryptFile), 4, false);
                               }

                    }
                }
            }
            }
                break;
            // Request 20 comes from openBySuffix or the encrypted-office path. openBySuffix is
            // entered again with an item that SetObjItem builds from the cached file, or from the
            // decrypted-cache path when the plain file is gone.
            case 20:
            {
                if (resultCode == 8) {

                    String strTempFullName = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                    File file = new File(strTempFullName);

                    if (file.exists()) {
                        openBySuffix(SetObjItem(file));
                    } else {
                        String newFilePath = PathUtil.getCacheFileDecryptedPath(file);

                        openBySuffix(SetObjItem(new File(newFilePath)));
                    }
                }
                break;
            }
            // Request 19 comes from the encrypted-video download; the cached or decrypted file is
            // played locally, and decryption is requested there if it is still encrypted.
            case 19: {

                if (resultCode == 8) {
                    String strTempFullName = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                    File file = new File(strTempFullName);

                    if (file.exists())
                    {
                        openLocalOrCachedVideo(SetObjItem(file));
                    }
                    else
                    {
                        String newFilePath = PathUtil.getCacheFileDecryptedPath(file);
                        openLocalOrCachedVideo(SetObjItem(new File(newFilePath)));
                    }
                }
                break;
            }

            // Request 14 comes from ShareOtherTypeFile, which calls this branch directly when
            // offline with a cached copy.
            case 14:
                {
                    if (resultCode == 8)
                    {
                        String strFullPath = PathUtil.GetCachedFilePath(objItem.ObjPath, "");
                        File file = new File(strFullPath);

                        if (file.exists())
                        {
                            ShareOtherTypeFile(SetObjItem(file));
                        }
                        else
                        {
                            String strNewFilePath = PathUtil.getCacheFileDecryptedPath(file);
                            ShareOtherTypeFile(SetObjItem(new File(strNewFilePath)));
                        }
                    }
                }
                break;
            default:
                break;
        }



        // Result 16 is forwarded as message 201 with the item's name in obj and the item in the
        // data bundle; without a handler it is dropped.
        if(resultCode == 16)
        {
            if( mHandler_FMABase == null)
                return;
            Message msg = mHandler_FMABase.obtainMessage();
            msg.what = 201;
            msg.obj =  ""+objItem.ObjName;
            msg.getData().putSerializable("objItem", objItem);
            mHandler_FMABase.sendMessage(msg);

        }

        // Result 18 is forwarded in the same form as message 202.
        if(resultCode == 18)
        {
            if( mHandler_FMABase == null)
                return;
            Message msg = mHandler_FMABase.obtainMessage();
            msg.what = 202;
            msg.obj =  ""+objItem.ObjName;
            msg.getData().putSerializable("objItem", objItem);
            mHandler_FMABase.sendMessage(msg);
        }
    }

    /**
     * Builds a URI that makes an office app open the server copy over WebDAV with the current
     * session: the scheme follows the file type (document, spreadsheet, anything else as
     * presentation), edit mode is appended when useInternalApp is true and view mode otherwise,
     * then the host with the session ID and the path in forward slashes.
     */
    private void openOffice_MS_DAVUrl(String filepath, boolean useInternalApp)
    {
        // The timestamp is recorded before the null check, so a null path is also entered in the
        // map.
        DAVUrls.put(filepath, System.currentTimeMillis());

        if (filepath == null || filepath.equalsIgnoreCase(""))
            return;
        // Team-folder paths start with two backslashes; every double backslash becomes a
        // teamfolders segment. Example: a path of two backslashes, T, a backslash and a.docx
        // becomes \teamfolders\T\a.docx and ends up as /teamfolders/T/a.docx in the URI.
        if (filepath.startsWith("\\\\"))
        {
            filepath = filepath.replace("\\\\",  "\\teamfolders\\");
        }
        String url = "";
        if (StringUtil.IsDoc(filepath))
        {

            url =  "ms-word:";
        }
        else
        {
            if (StringUtil.IsXls(filepath))
            {
                url =  "ms-excel:";
            }
            else
            {
                url =  "ms-powerpoint:";
            }
        }

        if(!useInternalApp)
        {
            url += "ofv";
        }
        else
        {
            url += "ofe";
        }

        // replaceAll treats its first argument as a regex that matches one backslash, so each
        // backslash in the path becomes a forward slash.
        url += "|u|https://www.storage-host.example/webdav/sesID" + ApplicationBase.getInstance().sessionID + filepath.replaceAll("\\\\", "/");

        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // startActivity throws when no app handles the scheme; the catch turns any exception
            // into the MSCanotOpenTip dialog.
            try
            {
                Intent ms_wordPackageIntent = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(FMActivityBase.this, intent, "com.microsoft.office.word");
                if ( ms_wordPackageIntent == null)
                {
                    ms_wordPackageIntent = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(FMActivityBase.this, intent, "com.microsoft.office.officehub");
                }

                if(ms_wordPackageIntent != null)
                {
                    this.startActivity(intent);
                }
                else
                {
                    this.startActivity(intent);
                }

            }
            catch (Exception e)
            {
                popUpDialogTip(LocalResource.getInstance().GetStringID("dialogTips"),LocalResource.getInstance().GetStringID("MSCanotOpenTip"),LocalResource.getInstance().GetStringID("button_ok"));
            }
    }


    /**
     * Only request code 24 can mark a file for editing by another app, and then only for office,
     * CSV, PDF, HTML, text, PSD or image files. Example: a.pdf with code 24 gives true, the same
     * file with code 4 gives false. The result decides locking and is passed to the core opener's
     * last argument.
     */
    private boolean shouldEditNotSelf(String filepath,int requestCode)
    {
        boolean transForEdit = false;
        if( requestCode == 24 )
        {
            if(StringUtil.isOffice(filepath) || StringUtil.IsCSV(filepath) || StringUtil.IsPdf(filepath) || StringUtil.IsHtml(filepath) || StringUtil.IsTextFile(filepath) || StringUtil.IsPSD(filepath) || StringUtil.IsImage(filepath))
                transForEdit = true;
        }
        return  transForEdit;
    }

    /**
     * Request code 24 with oneMode set makes office files open without the choice dialog.
     */
    protected void oPenTheFileByThirdPartDirectly(String filepath, ObjItem objItem) {
        oPenTheFileByThirdPart(filepath,objItem,24,true);
    }
    /**
     * Checks the in-memory lock table for shared items, whose path starts with a backslash, before
     * opening. ModifyTime must be set, because it is logged here and read again by the core
     * method.
     */
    protected void oPenTheFileByThirdPart(final String filepath,final ObjItem objItem,final int requestCode, final boolean directlyOpenForDavico)
    {
        Log.e("oPenTheFileByThirdPart", objItem.ModifyTime.toString()+"---"+objItem.ModifyTime.getTime());
        boolean transForEdit = shouldEditNotSelf(filepath, requestCode);

        boolean isShared = objItem.ObjPath.startsWith("\\");
        LockFileInfo info;
        String lockedBy = null;
        String lockedByName = "";
        int ownerCouldForceunlock = 0;
        if(isShared) {
            info = ApplicationBase.getLockedFileByPath(objItem.ObjPath);
            if (info != null) {
                // lockedBy becomes empty when the lock holder is the current user by user name or
                // e-mail, ignoring case, and otherwise holds the holder's name. Example: a file
                // locked by this user's own name gives an empty string, so no lock dialog appears.
                lockedBy = info.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username) || info.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.EmailAddress) ? "" : info.LockedByWho;
                // The owner of the file, matched the same way, may force the unlock; this adds the
                // Unlock & open button.
                ownerCouldForceunlock = info.OwnerName.equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username) || info.OwnerName.equalsIgnoreCase(ApplicationBase.getInstance().Customer.EmailAddress) ? 1 : 0;
                lockedByName = info.LockedByWho;
            } else {
                lockedByName = "";
            }
        }

        // the file is locked by someone else: let the user decide how to open it
        if(!TextUtils.isEmpty(lockedBy))
        {
            // The locked-file dialog offers Cancel and Open; Open opens the file without taking a
            // lock.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("File Locked Tips");
            builder.setPositiveButton("Cancel",new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Open",new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    oPenTheFileByThirdPartCore( filepath,objItem,requestCode, directlyOpenForDavico, transForEdit);
                }
            });

            String messageFromSrting;
            if(ownerCouldForceunlock == 0) {
                messageFromSrting = LocalResource.getInstance().GetString("edit_file_locked_by_other_tip");
            } else {
                messageFromSrting = LocalResource.getInstance().GetString("edit_file_can_force_unlock_tip");
                builder.setNeutralButton("Unlock & open", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Unlock & open first releases the other user's lock and then locks the
                        // file for this user, but only when the file is opened for editing.
                        if(transForEdit)
                            lockFileProcess(objItem,true);
                        oPenTheFileByThirdPartCore( filepath,objItem,requestCode, directlyOpenForDavico, transForEdit);
                    }
                });
            }
            // The message names the lock holder as stored, even when lockedBy was matched against
            // a different field.
            builder.setMessage(String.format(messageFromSrting, lockedByName));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else {
            // Without a foreign lock, editable files are locked on a background thread while
            // opening goes ahead at once, without waiting for the lock result.
            if(transForEdit)
                lockFileProcess(objItem,false);
            oPenTheFileByThirdPartCore( filepath,objItem,requestCode, directlyOpenForDavico, transForEdit);
        }



    }

    /**
     * With unlock true, an unlock is sent first; a lock request with fixed type, scope and flag
     * values always follows. The team-folder argument is true for paths starting with two
     * backslashes. Errors are only logged, and the progress bar is removed in finally on every
     * path.
     */
    private void lockFileProcess(final ObjItem objItem, final boolean unlock)
    {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                if(unlock) {
                    ApplicationBase.getInstance().apiUtil.FileLockProcess(objItem.ObjPath, APILockUnLockFile.LockAction.unlock, APILockUnLockFile.LockType.W, APILockUnLockFile.LockScope.E,objItem.ObjPath.startsWith("\\\\"), "7");
                }

                    FuncResult funcResultLock = ApplicationBase.getInstance().apiUtil.FileLockProcess(objItem.ObjPath, APILockUnLockFile.LockAction.lock, APILockUnLockFile.LockType.W, APILockUnLockFile.LockScope.E,objItem.ObjPath.startsWith("\\\\"), "7");
                    if (funcResultLock.Result) {
                        LockFileInfo info;
                        LockedFilesDBCache dbCache = new LockedFilesDBCache(mContext);
                        // The item counts as owned unless the server description says it is locked
                        // by someone.
                        boolean isOwner = (funcResultLock.Description == null || !funcResultLock.Description.contains("is locked by"));
                        ApplicationBase.removeOneLockedFileByPath(objItem.ObjPath);
                        // The old cache entry is found by parent folder, name and customer ID.
                        // Example: \a\b.doc gives parent \a. A path with no backslash makes
                        // substring throw; the catch logs it, after the lock itself has already
                        // succeeded.
                        dbCache.DeleteCachedItemByFilepath(objItem.ObjPath.substring(0, objItem.ObjPath.lastIndexOf("\\")), objItem.ObjName, "" + ApplicationBase.getInstance().GetCustomID() );
                        info = dbCache.InsertItemByObj(objItem, isOwner);
                        ApplicationBase.addOneLockedFileByPath(objItem.ObjPath, info);
                    }
                } catch (Exception e) {
                    XLog.logINFOToFile("lock-Unlock",e.getMessage());
                } finally {
                    DestroyProgressBar();
                }
            }
        }).start();
    }

    // Opens the local copy of the item with an inner viewer or a matching
    // third-party app, chosen by file type.
    protected void oPenTheFileByThirdPartCore(String relativePath, ObjItem objitem,
                                              int script, boolean oneMode, boolean isCloud) {
        // script is the request code, oneMode skips the choice dialog, and isCloud receives the
        // transForEdit flag from oPenTheFileByThirdPart and is passed on to getPathInfo along with
        // the modify time. An empty resolved path ends the method.
        PathInfo pathInfo = FileManagerProviderUtil.getPathInfo(getApplicationContext(),
                relativePath, isCloud, objitem.ModifyTime.getTime());

        if (pathInfo.path.equalsIgnoreCase("")) {
            return;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileManagerProvider.getUriForFile(pathInfo.path);
        } else {
            uri = Uri.fromFile(new File(pathInfo.path));
        }

        // OpenDocument files start a plain view intent with the matching OpenDocument MIME type;
        // one that fits none of the three subtypes is started with no data set.
        if (StringUtil.IsOpenOfficeFormat(pathInfo.path)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            if (StringUtil.IsOpenDoc(pathInfo.path)) {
                intent.setDataAndType(uri,
                        "application/vnd.oasis.opendocument.text");
            } else if (StringUtil.IsOpenXls(pathInfo.path)) {
                intent.setDataAndType(uri,
                        "application/vnd.oasis.opendocument.spreadsheet");
            } else if (StringUtil.IsOpenPpt(pathInfo.path)) {
                intent.setDataAndType(uri,
                        "application/vnd.oasis.opendocument.presentation");
            }

            startActivity(intent);

        } else if (StringUtil.IsDoc(pathInfo.path)) {

            // Look for an installed app (MS Word or Google Docs) that can open the document.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setDataAndType(uri, "application/msword");

            // On API 24 and later, setFlags replaces the FLAG_ACTIVITY_NEW_TASK added above with
            // the grant flags; the office app is looked up under its own package first and then
            // the hub package, and the docs editor is looked up separately.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                Intent msi = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(
                        FMActivityBase.this, intent, "com.microsoft.office.word");
                if (msi == null) {
                    msi = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(
                            FMActivityBase.this, intent,
                            "com.microsoft.office.officehub");
                }

                final Intent GoogleOfficeIntent = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.google.android.apps.docs.editors.docs");
                // With neither app installed, the install tip appears, and its Open with button
                // still lets any app take the file.
                if (msi == null && GoogleOfficeIntent == null) {
                    popUpDialogTipAndOthers_Office(
                            "Tips",
                            "Please install MS Word app (or Google Docs) to open this file:",
                            objitem.ObjName, "ok", "doc", uri);
                } else {
                    // oneMode opens without asking: a local item goes to the found app, preferring
                    // the office one; a cloud item opens the server copy through the DAV address
                    // even when a local copy exists.
                    if (oneMode) {
                        if (objitem.DataSource == DataSourceType.LocalStorage) {
                            if (msi != null) {
                                startActivity(msi);
                            } else {
                                startActivity(GoogleOfficeIntent);
                            }
                        } else {
                            openOffice_MS_DAVUrl(objitem.ObjPath, true);
                        }


                    } else {
                        // Final copies for the runnable; runOnUiThread runs at once when already
                        // on the UI thread and posts otherwise, so the dialog is built on the UI
                        // thread either way.
                        final String cachePth = pathInfo.path;
                        final String cloudPath = pathInfo.upCloudPath;
                        final String realPath = pathInfo.oriPath;
                        final Intent fmsi = msi;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gotoOpenDOCEXCEL(cachePth, cloudPath, realPath, fmsi,
                                        GoogleOfficeIntent, uri,
                                        objitem.ObjPath, "doc", objitem.DataSource,
                                        oneMode);
                            }
                        });
                    }

                }

            } else {

                // Below API 24 the same lookups run on the intent without the grant flags or the
                // stream extra.
                Intent msi = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(
                        FMActivityBase.this, intent, "com.microsoft.office.word");
                if (msi == null) {
                    msi = PackageUtil.getAppViewIntentByPartlyPackageNameAnd(
                            FMActivityBase.this, intent,
                            "com.microsoft.office.officehub");
                }

                final Intent GoogleOfficeIntent = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.google.android.apps.docs.editors.docs");
                if (msi == null && GoogleOfficeIntent == null) {
                    popUpDialogTipAndOthers_Office(
                            "Tips",
                            "Please install MS Word app (or Google Docs) to open this file:",
                            objitem.ObjName, "ok", "doc", uri);
                } else {
                    if (oneMode) {
                        if (objitem.DataSource == DataSourceType.LocalStorage) {
                            if (msi != null) {
                                startActivity(msi);
                            } else {
                                startActivity(GoogleOfficeIntent);
                            }
                        } else {
                            openOffice_MS_DAVUrl(objitem.ObjPath, true);
                        }
                    } else {

                        final String cachePth = pathInfo.path;
                        final String cloudPath = pathInfo.upCloudPath;
                        final String realPath = pathInfo.oriPath;
                        final Intent fmsi = msi;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gotoOpenDOCEXCEL(cachePth, cloudPath, realPath, fmsi,
                                        GoogleOfficeIntent, uri,
                                        objitem.ObjPath, "doc", objitem.DataSource,
                                        oneMode);
                            }
                        });
                    }
                }
            }

        } else if (StringUtil.IsXls(pathInfo.path)) {
            // Look for an installed app (MS Excel or Google Sheets) that can open the sheet.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setDataAndType(uri, "application/vnd.ms-excel");

            // CSV files look only for the spreadsheet office app, never the Google one, and pass
            // null as the second intent, so the choice list has at most two entries.
            if (StringUtil.IsCSV(pathInfo.path)) {
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.excel");
                    if (msi == null) {
                        msi = PackageUtil
                                .getAppViewIntentByPartlyPackageNameAnd(
                                        FMActivityBase.this, intent,
                                        "com.microsoft.office.officehub");
                    }

                    // With no office app found for a CSV file, the install tip appears; its Open
                    // with button still offers other apps.
                    if (msi == null) {
                        popUpDialogTipAndOthers_Office("Tips",
                                "Please install MS Excel to edit this file:",
                                objitem.ObjName, "ok", "excel", uri);
                    } else {
                        if (oneMode) {
                            if (objitem.DataSource == DataSourceType.LocalStorage) {
                                // Unlike the document branch, a failing launch here is caught and
                                // turned into the MSCanotOpenTip dialog.
                                try {
                                    startActivity(msi);
                                } catch (Exception e) {
                                    popUpDialogTip(
                                            LocalResource.getInstance()
                                                    .GetStringID("dialogTips"),
                                            LocalResource.getInstance()
                                                    .GetStringID("MSCanotOpenTip"),
                                            LocalResource.getInstance()
                                                    .GetStringID("button_ok"));
                                }
                            } else {
                                openOffice_MS_DAVUrl(objitem.ObjPath, true);
                            }

                        } else {

                            final String cachePth = pathInfo.path;
                            final String cloudPath = pathInfo.upCloudPath;
                            final String realPath = pathInfo.oriPath;
                            final Intent fmsi = msi;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    gotoOpenDOCEXCEL(cachePth, cloudPath,
                                            realPath,
                                            fmsi,
                                            null, uri, objitem.ObjPath, "excel", objitem.DataSource,
                                            oneMode);
                                }
                            });
                        }
                    }
                } else {
                    Intent msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.excel");
                    if (msi == null) {
                        msi = PackageUtil
                                .getAppViewIntentByPartlyPackageNameAnd(
                                        FMActivityBase.this, intent,
                                        "com.microsoft.office.officehub");
                    }

                    if (msi == null) {
                        popUpDialogTipAndOthers_Office("Tips",
                                "Please install MS Excel app to edit this file:",
                                objitem.ObjName, "ok", "excel", uri);
                    } else {
                        if (oneMode) {
                            if (objitem.DataSource == DataSourceType.LocalStorage) {
                                try {
                                    startActivity(msi);
                                } catch (Exception e) {
                                    popUpDialogTip(
                                            LocalResource.getInstance()
                                                    .GetStringID("dialogTips"),
                                            LocalResource.getInstance()
                                                    .GetStringID("MSCanotOpenTip"),
                                            LocalResource.getInstance()
                                                    .GetStringID("button_ok"));
                                }
                            } else {
                                openOffice_MS_DAVUrl(objitem.ObjPath, true);
                            }
                        } else {
                            final String cachePth = pathInfo.path;
                            final String cloudPath = pathInfo.upCloudPath;
                            final String realPath = pathInfo.oriPath;
                            final Intent fmsi = msi;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    gotoOpenDOCEXCEL(cachePth, cloudPath,
                                            realPath,
                                            fmsi,
                                            null, uri, objitem.ObjPath, "excel", objitem.DataSource,
                                            oneMode);
                                }
                            });
                        }
                    }
                }
            } else {
                // Non-CSV spreadsheets look for both the office app and the Sheets editor, as
                // documents do.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    Intent msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.excel");
                    if (msi == null) {
                        msi = PackageUtil
                                .getAppViewIntentByPartlyPackageNameAnd(
                                        FMActivityBase.this, intent,
                                        "com.microsoft.office.officehub");
                    }

                    final Intent GoogleOfficeIntent = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.google.android.apps.docs.editors.sheets");
                    if (msi == null && GoogleOfficeIntent == null) {
                        popUpDialogTipAndOthers_Office(
                                "Tips",
                                "Please install MS Excel app (or Google Sheets) to open this file:",
                                objitem.ObjName, "ok", "excel", uri);

                    } else {
                        if (oneMode) {
                            if (objitem.DataSource == DataSourceType.LocalStorage) {

                                if (msi != null) {
                                    startActivity(msi);
                                } else {
                                    startActivity(GoogleOfficeIntent);
                                }

                            } else {
                                openOffice_MS_DAVUrl(objitem.ObjPath, true);
                            }

                        } else {
                            final String cachePth = pathInfo.path;
                            final String cloudPath = pathInfo.upCloudPath;
                            final String realPath = pathInfo.oriPath;
                            final Intent fmsi = msi;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    gotoOpenDOCEXCEL(cachePth, cloudPath,
                                            realPath,
                                            fmsi,
                                            GoogleOfficeIntent,
                                            uri, objitem.ObjPath, "excel", objitem.DataSource,
                                            oneMode);
                                }
                            });
                        }

                    }
                } else {

                    Intent msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.excel");
                    if (msi == null) {
                        msi = PackageUtil
                                .getAppViewIntentByPartlyPackageNameAnd(
                                        FMActivityBase.this, intent,
                                        "com.microsoft.office.officehub");
                    }

                    final Intent GoogleOfficeIntent = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.google.android.apps.docs.editors.sheets");
                    if (msi == null && GoogleOfficeIntent == null) {
                        popUpDialogTipAndOthers_Office(
                                "Tips",
                                "Please install MS Excel app (or Google Sheets) to open this file:",
                                objitem.ObjName, "ok", "excel", uri);

                    } else {
                        if (oneMode) {
                            if (objitem.DataSource == DataSourceType.LocalStorage) {

                                if (msi != null) {
                                    startActivity(msi);
                                } else {
                                    startActivity(GoogleOfficeIntent);
                                }

                            } else {

                                openOffice_MS_DAVUrl(objitem.ObjPath, true);
                            }
                        } else {

                            final String cachePth = pathInfo.path;
                            final String cloudPath = pathInfo.upCloudPath;
                            final String realPath = pathInfo.oriPath;
                            final Intent fmsi = msi;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    gotoOpenDOCEXCEL(cachePth, cloudPath,
                                            realPath,
                                            fmsi,
                                            GoogleOfficeIntent,
                                            uri, objitem.ObjPath, "excel", objitem.DataSource,
                                            oneMode);
                                }
                            });
                        }
                    }
                }
            }

        } else if (StringUtil.IsPpt(pathInfo.path)) {


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Presentations follow the same pattern, except that the choice goes through
            // gotoOpenPPT.
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");

            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                Intent msi = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.microsoft.office.powerpoint");
                if (msi == null) {
                    msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.officehub");
                }

                final Intent GoogleOfficeIntent = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.google.android.apps.docs.editors.slides");
                if (msi == null && GoogleOfficeIntent == null) {
                    popUpDialogTipAndOthers_Office(
                            "Tips",
                            "Please install MS PowerPoint app (or Google Slides) to open this file:",
                            objitem.ObjName, "ok", "powerpoint", uri);

                } else {
                    // With oneMode set, a local presentation opens in the office app if found,
                    // else in the slides app; a cloud one opens through the DAV address.
                    if (oneMode) {
                        if (objitem.DataSource == DataSourceType.LocalStorage) {
                            if (msi != null) {
                                startActivity(msi);
                            } else {
                                startActivity(GoogleOfficeIntent);
                            }
                        } else {
                            openOffice_MS_DAVUrl(objitem.ObjPath, true);
                        }


                    } else {
                        final String cachePth = pathInfo.path;
                        final String cloudPath = pathInfo.upCloudPath;
                        final String realPath = pathInfo.oriPath;
                        final Intent fmsi = msi;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gotoOpenPPT(cachePth, cloudPath, realPath, fmsi,
                                        GoogleOfficeIntent, uri, objitem.ObjPath,
                                        "powerpoint", objitem.DataSource, oneMode);
                            }
                        });
                    }
                }

            } else {
                Intent msi = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.microsoft.office.powerpoint");
                if (msi == null) {
                    msi = PackageUtil
                            .getAppViewIntentByPartlyPackageNameAnd(
                                    FMActivityBase.this, intent,
                                    "com.microsoft.office.officehub");
                }

                final Intent GoogleOfficeIntent = PackageUtil
                        .getAppViewIntentByPartlyPackageNameAnd(
                                FMActivityBase.this, intent,
                                "com.google.android.apps.docs.editors.slides");
                if (msi == null && GoogleOfficeIntent == null) {
                    popUpDialogTipAndOthers_Office(
                            "Tips",
                            "Please install MS PowerPoint app (or Google Slides) to open this file:",
                            objitem.ObjName, "ok", "powerpoint", uri);

                } else {
                    if (oneMode) {
                        if (objitem.DataSource == DataSourceType.LocalStorage) {
                            if (msi != null) {
                                startActivity(msi);
                            } else {
                                startActivity(GoogleOfficeIntent);
                            }
                        } else {

                            openOffice_MS_DAVUrl(objitem.ObjPath, true);
                        }
                    } else {
                        final String cachePth = pathInfo.path;
                        final String cloudPath = pathInfo.upCloudPath;
                        final String realPath = pathInfo.oriPath;
                        final Intent fmsi = msi;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gotoOpenPPT(cachePth, cloudPath, realPath, fmsi,
                                        GoogleOfficeIntent, uri, objitem.ObjPath,
                                        "powerpoint", objitem.DataSource, oneMode);
                            }
                        });
                    }
                }
            }

        } else if (StringUtil.IsTextFile(pathInfo.path)) {
            // For a missing file or no handler the branch returns, unless openFileInResume is
            // true, in which case it goes on with the path anyway.
            File file = new File(pathInfo.path);
            if (!file.exists() || mHandler_FMABase == null) {
                if (!openFileInResume) {
                    openFileInResume = false;
                    return;
                }
            }

            // Encrypted text files are decrypted first; the decryption thread opens them
            // afterwards with request code 4.
            if (FileKeys.containKey(file)) {
                sendFileToDecryptionWithType(file, DecryptionItemType.LocalTxT);
                return;
            }

            // Request 24 sends text to an outside app; other codes use the built-in viewers: files
            // over 256 × 1024 = 262144 bytes go to TXTReader, smaller ones to TxtEditor. Example:
            // a 300 KB file of 307200 bytes goes to TXTReader.
            if (script == 24) {
                openByThirdApp(objitem.ObjName, pathInfo.path, "text/*");
            } else {
                if (file.length() > 256 * 1024) {
                    // Large text files go to the TXTReader activity instead of the editor.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pathInfo.path)));
                        intent.putExtra("openItem", objitem);
                        intent.setClassName(ApplicationBase.getInstance()
                                .getApplicationContext(), GetFullActivityName("TXTReader"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    editTxtFile(pathInfo.path, objitem, false);
                }
            }
        } else if (StringUtil.IsCanUseASPdf(pathInfo.path)) {
            File file = new File(pathInfo.path);
            if (!file.exists() || mHandler_FMABase == null) {
                if (!openFileInResume) {
                    openFileInResume = false;
                    return;
                }
            }

            if (FileKeys.containKey(file)) {
                sendFileToDecryptionWithType(file, DecryptionItemType.LocalPDF);
                return;
            }

            try {
                if (script == 24) {
                    openByThirdApp(objitem.ObjName, pathInfo.path, "application/pdf");
                } else {

                    // The inner viewer uses request 17, which has no case in the switch; only the
                    // result 16 and 18 forwarding after the switch applies to it.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.fromFile(new File(pathInfo.path)));
                    intent.putExtra("objItem", objitem);

                    intent.setClassName(ApplicationBase.getInstance()
                            .getApplicationContext(), GetFullActivityName("PdfViewerInner"));

                    startActivityForResult(intent, 17);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (StringUtil.IsMovie(pathInfo.path)) {

            if (script == 24) {
                openByThirdApp(objitem.ObjName, pathInfo.path, "video/*");
            } else {
                openByThirdApp(objitem.ObjName, pathInfo.path, "video/*");
            }


        } else if (StringUtil.IsApkFile(pathInfo.path)) {

            // APK files get the same existence and encryption checks and then go to the outside
            // chooser with the package-archive MIME type.
            File file = new File(pathInfo.path);
            if (!file.exists() || mHandler_FMABase == null) {
                if (!openFileInResume) {
                    openFileInResume = false;
                    return;
                }
            }

            if (FileKeys.containKey(file)) {
                sendFileToDecryptionWithType(file, DecryptionItemType.LocalAPK);
                return;
            }
            openByThirdApp(objitem.ObjName, pathInfo.path,
                    "application/vnd.android.package-archive");


        } else if (StringUtil.IsAudio(pathInfo.path)) {
            // Audio files get the same checks; their chooser intent also carries the extra audio
            // settings set in openByThirdApp.
            File file = new File(pathInfo.path);
            if (!file.exists() || mHandler_FMABase == null) {
                if (!openFileInResume) {
                    openFileInResume = false;
                    return;
                }

            }

            if (FileKeys.containKey(file)) {
                sendFileToDecryptionWithType(file, DecryptionItemType.LocalAudio);
                return;
            }

            if (script == 24) {
                openByThirdApp(objitem.ObjName, pathInfo.path, "audio/*");
            } else {
                openByThirdApp(objitem.ObjName, pathInfo.path, "audio/*");
            }


        } else if (StringUtil.IsPSD(pathInfo.path)
                || StringUtil.IsImage(pathInfo.path)) {

            // Images and PSD files go straight to the chooser, with no existence or encryption
            // check.
            openByThirdApp(objitem.ObjName, pathInfo.path, "image/*");


        } else {

            // Every other type goes through the same checks and opens with the wildcard MIME type.
            File file = new File(pathInfo.path);
            if (!file.exists() || mHandler_FMABase == null) {
                if (!openFileInResume) {
                    openFileInResume = false;
                    return;
                }
            }

            if (FileKeys.containKey(file)) {
                sendFileToDecryptionWithType(file, DecryptionItemType.TypeOthers);
                return;
            }

            openByThirdApp(objitem.ObjName, pathInfo.path, "*/*");

        }
    }

    /**
     * Opens TxtEditor for the path; cloud files also get a parentPath extra. When a cloud folder
     * is open, its path is used; with no folder open, the parent comes from the item. Results
     * return as request 4, which has no case in onActivityResult.
     */
    public void editTxtFile(String uri, ObjItem item, boolean isNew) {
        Intent intent = new Intent(this, TxtEditor.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(uri), "text/plain");
        intent.putExtra("requestfrom", "dhq");
        ObjItem current = this.currentObjItem;
        if (current == null) {
            // derive the cloud parent folder from the item's own path
            if (item != null && item.DataSource == DataSourceType.CloudStorage && item.ObjPath.endsWith(item.ObjName)) {
                String parentPath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("\\"));
                intent.putExtra("parentPath", !parentPath.equalsIgnoreCase("") ? parentPath : "\\");
            }
        } else if (current.DataSource == DataSourceType.CloudStorage) {
            intent.putExtra("parentPath", this.currentObjItem.ObjPath);
        }
        intent.putExtra("isNew", isNew);
        startActivityForResult(intent, 4);
    }

    /**
     * Asks for confirmation, then deletes the items one by one on AsyncRun and calls
     * callback.refresh on that worker thread whether or not any delete succeeded. objItems must
     * hold at least one item, since its first element is read.
     */
    protected void DeleteFiles(ObjItem[] objItems, final OperateCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
        builder.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title"));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        String message = LocalResource.getInstance().GetString("fflist_delete_Message");
        String more = "";
        if (objItems.length == 1)
            more = "this file";
        else
            more = "the files";
        message = String.format(message, more);
        // fileAPI is replaced by a local API when unset or when the first item is local; otherwise
        // the API already set is kept.
        if (fileAPI == null || objItems[0].DataSource == DataSourceType.LocalStorage) {
            fileAPI = new APILocalFileUtil();
        }

        final ObjItem[] items = objItems;

        builder.setMessage(message);
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                String progressStr = FMActivityBase.this
                                        .getString(LocalResource.getInstance().GetStringID(
                                                "fflist_delete_PopMessage"));
                                ShowProgressBar(progressStr);
                                AsyncRun("", new Runnable() {
                                    public void run() {

                                        // ObjType 1 goes into the file array and any other type
                                        // into the folder array, so each Delete call gets one path
                                        // and a null for the other kind.
                                        for (int i = 0; i < items.length; i++) {
                                            ObjItem item = items[i];
                                            String[] delfiles = null;
                                            String[] delfolders = null;
                                            if (item.ObjType == 1) {
                                                delfiles = new String[]{
                                                        item.ObjPath
                                                };
                                            } else {
                                                delfolders = new String[]{
                                                        item.ObjPath
                                                };
                                            }
                                            fileAPI.Delete(
                                                    delfolders,
                                                    delfiles, null);
                                        }
                                        callback.refresh();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DestroyProgressBar();
                                            }
                                        });

                                    }
                                });
                            }
                        });
                    }
                });
        builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        builder.create().show();

    }

    /**
     * Unlike DeleteFiles, this stops at the first failure and shows its description; each success
     * shows a toast and posts message 202 to mHandler_FMABase.
     */
    protected void DeleteObjItemsBase(ObjItem[] objItems) {

        AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
        builder.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title"));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        String message = LocalResource.getInstance().GetString("fflist_delete_Message");
        String more = "";
        // The file or folder wording is chosen from the first item alone.
        if (objItems[0].ObjType == 1)
            more = "this file";
        else
            more = "this folder";
        message = String.format(message, more);
        // fileAPI is chosen on each call from the first item's source. Cloud items use apiUtil;
        // the same API is then used for every item.
        if (objItems[0].DataSource == DataSourceType.CloudStorage) {
            fileAPI = apiUtil;
        } else {
            fileAPI = new APILocalFileUtil();
        }

        final ObjItem[] items = objItems;

        builder.setMessage(message);
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                String progressStr = FMActivityBase.this
                                        .getString(LocalResource.getInstance().GetStringID(
                                                "fflist_delete_PopMessage"));
                                ShowProgressBar(progressStr);
                                AsyncRun("", new Runnable() {
                                    public void run() {

                                        for (int i = 0; i < items.length; i++) {
                                            ObjItem item = items[i];
                                            String[] delfiles = null;
                                            String[] delfolders = null;
                                            if (item.ObjType == 1) {
                                                delfiles = new String[]{
                                                        item.ObjPath
                                                };
                                            } else {
                                                delfolders = new String[]{
                                                        item.ObjPath
                                                };
                                            }
                                            final FuncResult fRet = fileAPI.Delete(
                                                    delfolders,
                                                    delfiles, null);
                                            // The success and failure runnables are posted to the
                                            // UI thread, while the loop goes on with the next item
                                            // at once.
                                            if (fRet.Result) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showToast("Delete Successfully!");
                                                        Message msg = mHandler_FMABase.obtainMessage();
                                                        msg.what = 202;
                                                        mHandler_FMABase.sendMessage(msg);
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (fRet.Description != null)
                                                            showToast(fRet.Description);
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DestroyProgressBar();
                                            }
                                        });

                                    }
                                });
                            }
                        });
                    }
                });
        builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Requires a logged-in user, else shows the welcome dialog. The items go onto the shared
     * clipboard before the dialog appears; currentLocalObjItem must be set, since its path fills
     * the message.
     */
    private void TryDownloadCloudFiles(ObjItem[] objItems) {
        if (!ApplicationBase.getInstance().Customer.IsLogon()) {
            PopupLogonAlarm();
            return;
        }
        // fileAPI is chosen from the first item only when it is still null; otherwise the earlier
        // choice is used for Copy.
        if (fileAPI == null) {
            if (objItems[0].DataSource == DataSourceType.CloudStorage) {
                fileAPI = apiUtil;
            } else {
                fileAPI = new APILocalFileUtil();
            }
        }
        final ObjItem[] items = objItems;

        fileAPI.Copy(items, clipBoard);

        AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
        builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_download_confirm")));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        String message = getString(LocalResource.getInstance().GetStringID("fflist_download_message"));
        message = String.format(message, currentLocalObjItem.ObjPath);
        builder.setMessage(message);

        // OK pastes into the local folder on a new thread, going through TryPaste's name-clash
        // check first.
        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                new Thread(new Runnable() {
                    public void run() {

                        TryPaste(currentLocalObjItem, new Runnable() {
                            public void run() {
                                TryPasteAction(currentLocalObjItem);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        showToast(LocalResource.getInstance().GetString("fflist_download_inqueue"));

                                    }
                                });
                            }
                        });

                    }
                }).start();

            }
        });

        // Cancel empties the clipboard, undoing the Copy done above.
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clipBoard.Reset();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Copy keeps the items on the clipboard for a later paste and finishes this activity.
        builder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                if (dialog != null) {
                    dialog.dismiss();
                }

                finish();
                showToastInCenter(LocalResource.getInstance().GetString("fflist_action_copy"));

            }
        });

        builder.create().show();


    }

    /**
     * Local items are uploaded to currentCloudObjItem, which must be chosen first; cloud items are
     * downloaded to currentLocalObjItem. Login is required either way.
     */
    protected void viewFile2UpDown(final ObjItem item, final String fileUri) {
        if (!ApplicationBase.getInstance().Customer.IsLogon()) {
            PopupLogonAlarm();
            return;
        }

        if (item.DataSource == DataSourceType.LocalStorage) {//上传

            if (!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            String destinationString = getString(LocalResource.getInstance().GetStringID("fflist_action_selectdestination"));
            if (currentCloudObjItem == null) {
                showToast(destinationString);
                return;
            }
            TryUploadLocalFiles(new ObjItem[]{item});

        } else if (item.DataSource == DataSourceType.CloudStorage) { //下载

            // default destination: the public Downloads folder
            if (currentLocalObjItem == null) {
                // With no download folder chosen, the public Downloads directory becomes the
                // destination for this and later calls, since the field is static.
                currentLocalObjItem = new ObjItem();
                currentLocalObjItem.DataSource = DataSourceType.LocalStorage;
                File publicDirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                currentLocalObjItem.ObjPath = publicDirFile.getAbsolutePath();
            }
            boolean inCloud = false;
            // A local copy is searched in the master cache, then at the checkLocalPath carried in
            // fileUri, then, for images, in the preview cache.
            File file = item.getMasterCachedFile();
            if (file != null && file.exists()) {
                inCloud = true;
            }

            // fall back to the local path carried in the uri
            if (!inCloud && fileUri.contains("&checkLocalPath=")) {
                // The path lies between &checkLocalPath= and &size=; the key is cut off by replace
                // and the rest appended to the SD card root. Example: a fileUri containing
                // &checkLocalPath=/DCIM/a.jpg&size=10 gives the root plus /DCIM/a.jpg. &size= must
                // follow the key, or substring throws.
                String path = fileUri.substring(fileUri.indexOf("&checkLocalPath="), fileUri.indexOf("&size="));
                path = PathUtil.GetSDCardRoot() + path.replace("&checkLocalPath=", "");
                file = new File(path);
                inCloud = file.exists();
            }

            if (!inCloud && StringUtil.IsImage(item.ObjName)) {
                if (item.isPreviewCached()) {
                    file = item.getImgPVFile();
                    if (file != null && file.exists()) {
                        inCloud = true;
                    }
                }
            }

            // Offline with no local copy, nothing can be downloaded.
            if (!inCloud && item.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }

            // offline, but a local copy of the file is available
            if (inCloud && item.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState()) {

                if (currentLocalObjItem == null) {
                    currentLocalObjItem = new ObjItem();
                    currentLocalObjItem.DataSource = DataSourceType.LocalStorage;
                    File publicDirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    currentLocalObjItem.ObjPath = publicDirFile.getAbsolutePath();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);

                builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_download_confirm")));
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));

                String message = getString(LocalResource.getInstance().GetStringID("fflist_download_message"));
                message = String.format(message, currentLocalObjItem.ObjPath);
                builder.setMessage(message);

                final File finalFile = file;
                builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The OK handler runs on the UI thread. When still offline, the local copy
                        // is written into the destination under the item's name and the handler
                        // returns.
                        if (item.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState()) {

                            copyFile(finalFile.getAbsolutePath(), currentLocalObjItem.ObjPath + "/" + item.ObjName);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("Downloaded successfully!");
                                }
                            });
                            return;

                        }

                        // Online, only an http fileUri is handled here, on a new thread: images
                        // are looked up in the image loader's disk cache, other types through the
                        // item's cached file.
                        if (fileUri.startsWith("http")) {

                            new Thread(new Runnable() {
                                public void run() {

                                    try {
                                        // Everything after &filepath= is taken as the file name.
                                        // Example: x&filepath=a.jpg gives a.jpg, and the cache key
                                        // is x.
                                        String filePath = fileUri.substring(fileUri.indexOf("&filepath=") + "&filepath=".length());
                                        File finalfile = null;
                                        if (StringUtil.IsImage(filePath)) {
                                            String key = fileUri.replace("&filepath=" + filePath, "");
                                            finalfile = ImageLoader.getInstance().getDiskCache().get(key);
                                        } else {
                                            finalfile = item.getCachedFile();
                                        }

                                        // fall back to the local path carried in the uri
                                        if (finalfile != null && !finalfile.exists() && fileUri.contains("&checkLocalPath=")) {
                                            String path = fileUri.substring(fileUri.indexOf("&checkLocalPath="), fileUri.indexOf("&size="));
                                            path = PathUtil.GetSDCardRoot() + path.replace("&checkLocalPath=", "");
                                            finalfile = new File(path);
                                        }
                                        if (finalfile != null && finalfile.exists()) {
                                            copyFile(finalfile.getAbsolutePath(), currentLocalObjItem.ObjPath + "/" + filePath);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast("Downloaded successfully!");
                                                }
                                            });

                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        }
                    }
                });

                builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clipBoard.Reset();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                builder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // A field-by-field copy with DataSource forced to cloud goes on the
                        // clipboard, so the original item is not changed.
                        ObjItem objItem = new ObjItem();
                        objItem.ObjName = item.ObjName;
                        objItem.ObjPath = item.ObjPath;
                        objItem.DataSource = DataSourceType.CloudStorage;
                        objItem.ModifyTime = item.ModifyTime;
                        objItem.RefreshTime = item.RefreshTime;
                        objItem.CreatorID = item.CreatorID;
                        objItem.ObjID = item.ObjID;
                        objItem.ObjSize = item.ObjSize;
                        objItem.CreateTime = item.CreateTime;
                        objItem.Md5Code = item.Md5Code;
                        objItem.ObjType = item.ObjType;
                        objItem.Permission = item.Permission;
                        objItem.ShareID = item.ShareID;
                        objItem.SubFilesCount = item.SubFilesCount;
                        objItem.SubFoldersCount = item.SubFoldersCount;

                        ObjItem[] objItems = new ObjItem[]{objItem};
                        if (fileAPI == null) {
                            if (objItems[0].DataSource == DataSourceType.CloudStorage) {
                                fileAPI = apiUtil;
                            } else {
                                fileAPI = new APILocalFileUtil();
                            }
                        }
                        fileAPI.Copy(objItems, clipBoard);

                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // The copy stays on the clipboard and this activity finishes, as in
                        // TryDownloadCloudFiles.
                        finish();
                        showToastInCenter(LocalResource.getInstance().GetString("fflist_action_copy"));

                    }
                });

                builder.create().show();
            } else {
                if (!NetworkManager.GetInternetState() && !StringUtil.IsImage(item.ObjName)) {
                    showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                    return;
                }
                // The same field copy is made before a normal download, so TryDownloadCloudFiles
                // works on an item marked as cloud.
                ObjItem objItem = new ObjItem();
                objItem.ObjName = item.ObjName;
                objItem.ObjPath = item.ObjPath;
                objItem.DataSource = DataSourceType.CloudStorage;
                objItem.ModifyTime = item.ModifyTime;
                objItem.RefreshTime = item.RefreshTime;
                objItem.CreatorID = item.CreatorID;
                objItem.ObjID = item.ObjID;
                objItem.ObjSize = item.ObjSize;
                objItem.CreateTime = item.CreateTime;
                objItem.Md5Code = item.Md5Code;
                objItem.ObjType = item.ObjType;
                objItem.Permission = item.Permission;
                objItem.ShareID = item.ShareID;
                objItem.SubFilesCount = item.SubFilesCount;
                objItem.SubFoldersCount = item.SubFoldersCount;

                TryDownloadCloudFiles(new ObjItem[]{objItem});

            }

        }

    }

    /**
     * Requires a logged-in user and a non-null currentCloudObjItem. The items go onto the
     * clipboard before any check, so the encryption-key stop still leaves them there.
     */
    protected void TryUploadLocalFiles(ObjItem[] objItems) {
        if (!ApplicationBase.getInstance().Customer.IsLogon()) {
            PopupLogonAlarm();
            return;
        }
        final ObjItem[] items = objItems;

        if (fileAPI == null) {
            if (objItems[0].DataSource == DataSourceType.CloudStorage) {
                fileAPI = apiUtil;
            } else {
                fileAPI = new APILocalFileUtil();
            }
        }
        fileAPI.Copy(items, clipBoard);


        // A destination under the encrypted folder, matched case-insensitively, with an empty key
        // reported by FileKeys stops here; response ID 0 makes the key dialog resume this paste
        // after a key is saved.
        if (currentCloudObjItem.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())) {
            if (FileKeys.getEncryptKey().equalsIgnoreCase("")) {
                goSetEncryptionKeyTip("uploaded", 0);
                return;
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_upload_confirm")));
        String message = getString(LocalResource.getInstance().GetStringID("fflist_upload_message"));
        message = String.format(message, currentCloudObjItem.ObjPath);
        builder.setMessage(message);

        // OK pastes to the cloud folder on a new thread after TryPaste's name-clash check.
        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                new Thread(new Runnable() {
                    public void run() {

                        TryPaste(currentCloudObjItem, new Runnable() {
                            public void run() {
                                TryPasteAction(currentCloudObjItem);
                            }
                        });

                    }
                }).start();
                // The queued toast appears at once, before the background paste has begun.
                showToast(LocalResource.getInstance().GetString("fflist_upload_inqueue"));

            }
        });

        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clipBoard.Reset();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                if (dialog != null) {
                    dialog.dismiss();
                }

                finish();
                showToastInCenter(LocalResource.getInstance().GetString("fflist_action_copy"));

            }
        });

        builder.create().show();


    }

	/**
	 * Runs on a worker thread. fileAPI and apiUtil are reset to the application's shared API, the
	 * destination is listed, and clipboard names already present there are collected, ignoring
	 * case, one per line. Example: clipboard [a.txt, B.jpg] with b.jpg in the destination gives a
	 * body of B.jpg.
	 */
	private void TryPaste(final ObjItem currentDesObjItem, final Runnable runHandler) {
		List<ObjItem> items = clipBoard.GetItems();
		 fileAPI = apiUtil = ApplicationBase.getInstance().apiUtil;
		// The listing always uses the application's apiUtil, whatever the destination's source; a
		// failed listing counts as no clash.
		final FuncResult fdir = fileAPI.GetFileFolderList2(0, 0, currentDesObjItem.ObjPath, true);
		String body = "";
		if (fdir.Result) {
			for (int i = 0; i < items.size(); i++) {
				for (int j = 0; j < ((List<ObjItem>) fdir.ObjValue).size(); j++) {
					if (items.get(i).ObjName.equalsIgnoreCase(((List<ObjItem>) fdir.ObjValue).get(j).ObjName)) {
						body += items.get(i).ObjName + "\r\n";
					}
				}
			}
		}
		if (!body.equalsIgnoreCase("")) {
			AlertDialog.Builder AMessage = new AlertDialog.Builder(this);
			AMessage.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
			if (currentDesObjItem.DataSource == DataSourceType.CloudStorage) {
				AMessage.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_tip")));
			} else {
				AMessage.setTitle(
						getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_tip_down")));
			}
			AMessage.setMessage(
					getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_msg")) + "\r\n"
							+ body);
			// With clashes, runHandler runs only if the user answers yes in the dialog, and then
			// on the UI thread.
			AMessage.setNeutralButton(LocalResource.getInstance().GetStringID("button_yes"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							runHandler.run();
						}
					});
			AMessage.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
			// Prepares a looper for the calling worker thread; a thread can be prepared only once,
			// so a second call on the same thread throws.
			Looper.prepare();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AMessage.create().show();

				}
			});
		} else {
			// With no clash, the paste starts at once on the calling thread.
			runHandler.run();
		}
	}

	/**
	 * Runs the paste through AsyncRun with the handler for progress, then on the UI thread posts
	 * message 102 with the result description. A successful paste posts only when ObjValue is
	 * Boolean true; a failure always posts. mHandler_FMABase must be set.
	 */
	private void TryPasteAction(final ObjItem currentDesObjItem) {
		AsyncRun("", new Runnable() {
			public void run() {
				final FuncResult fRet = fileAPI.Paste(clipBoard, currentDesObjItem, mHandler_FMABase);
				DestroyProgressBar();
				runOnUiThread(new Runnable() {
					public void run() {
						String title;
						String body;
						if (fRet.Result) {
							if (currentDesObjItem.DataSource == DataSourceType.LocalStorage) {
								title = FMActivityBase.this
										.getString(LocalResource.getInstance().GetStringID("fflist_download_succ"));
							} else {
								title = FMActivityBase.this
										.getString(LocalResource.getInstance().GetStringID("fflist_upload_succ"));
							}
							// A success whose ObjValue is null or false returns without posting,
							// so the handler hears nothing for it.
							if (fRet.ObjValue == null || !((Boolean) fRet.ObjValue)) {
								return;
							}
						} else {
							body = fRet.Description;
						}
						Message messageMsg = new Message();
						messageMsg.what = 102;
						messageMsg.obj = fRet.Description;
						mHandler_FMABase.sendMessage(messageMsg); // 发送结果
					}
				});
			}
		});
	}

	/**
	 * Fills the property layout: ObjType 1 gets file labels and any other type folder labels;
	 * cloud times are converted from UTC to local time, local ones shown as stored. An empty or
	 * missing caption or description shows N/A.
	 */
	protected void viewFileProperty(final ObjItem item) {
		final AlertDialog.Builder ADialog = new AlertDialog.Builder(this);
		final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = factory.inflate(LocalResource.getInstance().GetLayoutID("fileproperty"), null);
		TextView title = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("title"));
		title.setText(LocalResource.getInstance().GetStringID("viewfile_property_title"));
		// 显示名称
		TextView picnametitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picnametitle"));
		TextView picname = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picname"));
		if (item.ObjType == 1) {
			picnametitle.setText(LocalResource.getInstance().GetString("viewfile_text_filename"));
		} else {
			picnametitle.setText(LocalResource.getInstance().GetString("viewfile_text_foldername"));
		}
		picname.setText(item.ObjName);
		// 显示文件/文件夹大小
		TextView picsizetitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picsizetitle"));
		TextView picsize = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picsize"));
		if (item.ObjType == 1) {
			picsizetitle.setText(LocalResource.getInstance().GetString("viewfile_text_filesize"));
		} else {
			picsizetitle.setText(LocalResource.getInstance().GetString("viewfile_text_foldersize"));
		}
		picsize.setText(StringUtil.FormatStorage(item.ObjSize));
		// 显示文件/文件夹创建时间
		TextView piccreatetitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("piccreatetitle"));
		TextView piccreate = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("piccreate"));
		piccreatetitle.setText(LocalResource.getInstance().GetString("viewfile_text_createtime"));
		if (item.DataSource == DataSourceType.CloudStorage) {
			piccreate.setText(StringUtil.DateToStr(StringUtil.UTCToLocalDate(item.CreateTime)));
		} else {
			piccreate.setText(StringUtil.DateToStr(item.CreateTime));
		}
		// 显示文件/文件夹修改时间
		TextView picmodifytitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picmodifytitle"));
		TextView picmodify = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picmodify"));
		picmodifytitle.setText(LocalResource.getInstance().GetString("viewfile_text_modifytime"));
		if (item.DataSource == DataSourceType.CloudStorage) {
			picmodify.setText(StringUtil.DateToStr(StringUtil.UTCToLocalDate(item.ModifyTime)));
		} else {
			picmodify.setText(StringUtil.DateToStr(item.ModifyTime));
		}

		// ///显示文件/文件夹路径
		TextView picpathtitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picpathtitle"));
		TextView picpath = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picpath"));
		if (item.ObjType == 1) {
			picpathtitle.setText(LocalResource.getInstance().GetString("filepath"));
		} else {
			picpathtitle.setText(LocalResource.getInstance().GetString("folderPath"));
		}
		picpath.setText(item.ObjPath);
		// 显示文件图说
		TextView piccaptitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("piccaptitle"));
		TextView piccap = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("piccap"));
		piccaptitle.setText(LocalResource.getInstance().GetString("fileCaption"));
		String caption = item.caption;
		if (caption == null || caption.equalsIgnoreCase("")) {
			piccap.setText("N/A");
		} else {
			piccap.setText(caption);
		}
		// 显示文件描述
		TextView picdestitle = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picdestitle"));
		TextView picdes = (TextView) layout.findViewById(LocalResource.getInstance().GetIDID("picdes"));
		picdestitle.setText(LocalResource.getInstance().GetString("fileDescription"));
		String picdescription = item.Description;
		if (picdescription == null || picdescription.equalsIgnoreCase("")) {
			picdes.setText("N/A");
		} else {
			picdes.setText(picdescription);
		}

		ADialog.setView(layout);
		ADialog.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		// Copy full path puts the raw ObjPath on the system clipboard, separate from this app's
		// own Clipboard.
		ADialog.setNeutralButton("Copy full path", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("ObjPath", item.ObjPath);
				if (clipboard != null) {
					clipboard.setPrimaryClip(clip);
					showToast("Copied to clipboard.");
				}
			}
		});
		// The window is set to 0.7 opacity, and the dialog is shown only when it has a window.
		AlertDialog dialog = ADialog.create();
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.alpha = 0.7f; // 窗口透明度，0.0-1.0
			window.setAttributes(layoutParams);
			dialog.show();
		}
	}

	/**
	 * Null or empty input also shows the network-error toast. Only the first item's source is
	 * checked: cloud items are downloaded for sharing with request 141, local items shared
	 * straight away.
	 */
	protected void ShareOtherTypeFiles_server(ObjItem[] items) {
		if (items == null || items.length == 0
				|| (items[0].DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState())) {
			showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
		} else {
			if (items[0].DataSource == DataSourceType.CloudStorage) {
				Intent intent = new Intent(this, DialogDownloadwithTasksCancellableActivity.class);
				intent.putExtra("type", "forshare");
				intent.putExtra("objItems", items);
				startActivityForResult(intent, 141);
			} else {
				ShareOtherTypeFiles_localAlbum(items);
			}
		}
	}

	/**
	 * Checks on the server whether a video or office file is encrypted before opening it. Offline,
	 * an uncached cloud item stops with the network error; a cached one opens as it is, videos
	 * through openServerVideoDirectly and anything else through openBySuffix.
	 */
	protected void openByCheckHeaderThenHandleOnServer(final ObjItem item, final DecryptionItemType itemType) {
		boolean isCached = item.isCached();
		if (!isCached && item.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState()) {
			showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			return;
		}
		if (isCached && item.DataSource == DataSourceType.CloudStorage && !NetworkManager.GetInternetState()) {
			if (itemType == DecryptionItemType.ServerVideo) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DestroyProgressBar();
						openServerVideoDirectly(item);
					}
				});
			} else if (itemType == DecryptionItemType.ServerOffice) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DestroyProgressBar();
						openBySuffix(item);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DestroyProgressBar();
						openBySuffix(item);
					}
				});
			}
			return;
		}
		// Online, the header check runs on a daemon thread so it cannot keep the process alive;
		// the progress bar goes up first on the UI thread.
		Runnable checkTask = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowProgressBar("Preparing...");
					}
				});
				long size = item.ObjSize;
				String params = "";
				try {
					// UTF-8 is supported on every Java platform, so the catch is not expected to
					// run. Example: \a b.docx encodes as %5Ca+b.docx.
					params = "filepath=" + URLEncoder.encode(item.ObjPath, "utf-8") + "&Encrypt=true";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				FuncResult frheaders = new APICheckDecryptionKey(item.ShareID, item.ObjID, params).getHeadBytes();
				// A missing result or header gives a toast; a 404 status with a handler present
				// goes to it as message 5 instead.
				if (frheaders == null || frheaders.ObjValue == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DestroyProgressBar();
							if (frheaders == null)
								showToastInCenter("Some errors happened.");
							else if (frheaders.Description != null) {
								if (frheaders.status != null && frheaders.status.contains("404")
										&& mHandler_FMABase != null) {
									Message messageMsg = new Message();
									messageMsg.what = 5;
									mHandler_FMABase.sendMessage(messageMsg); // 发送结果
								} else
									showToastInCenter(frheaders.Description);
							} else
								showToastInCenter("Some errors happened.");
						}
					});
				} else {
					// A header that FileKeys recognises means an encrypted file: videos are
					// downloaded with request 19 for local decryption, others stream directly.
					if (itemType == DecryptionItemType.ServerVideo) {
						if (FileKeys.containkey((byte[]) frheaders.ObjValue)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DestroyProgressBar();
									Intent intent = new Intent(FMActivityBase.this,
											DialogDownloadCancellableActivity.class);
									intent.putExtra("type", "foropen");
									intent.putExtra("objItem", item);
									startActivityForResult(intent, 19);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DestroyProgressBar();
									openServerVideoDirectly(item);
								}
							});
						}
					} else if (itemType == DecryptionItemType.ServerOffice) {
						// Encrypted office files download with type foropen_directly and request
						// 20; plain ones open through openBySuffix.
						if (FileKeys.containkey((byte[]) frheaders.ObjValue)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DestroyProgressBar();
									Intent intent = new Intent(FMActivityBase.this,
											DialogDownloadCancellableActivity.class);
									intent.putExtra("type", "foropen_directly");
									intent.putExtra("objItem", item);
									startActivityForResult(intent, 20);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DestroyProgressBar();
									openBySuffix(item);
								}
							});
						}
					}
				}
			}
		};
		Thread th = new Thread(checkTask);
		th.setName("CheckThenOpen");
		th.setDaemon(true);
		th.start();
	}

	/**
	 * 拍照
	 * 
	 * @param requestCode 请求码
	 */
	public void takePhotos(int requestCode) {
		{ // 有SD卡
			// Needs mounted external storage. The image file path comes from currentPath and must
			// already be readable, or a toast ends the call. From API N the camera gets a provider
			// content uri with read and write grants, before N a file uri; the result comes back
			// under requestCode.
			String sdcardState = Environment.getExternalStorageState();
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				mCameraFile = PathUtil.GetCameraImageFile(this.currentPath);
				File fileUri = new File(mCameraFile);
				if (!fileUri.canRead()) {
					showToast("Can't read temporary file!");
					return;
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri urituri = FileManagerProvider.getUriForFile(mCameraFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, urituri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
					startActivityForResult(intent, requestCode);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
					startActivityForResult(intent, requestCode);
				}
			} else {
				showToast("NO SD card");
			}
		}
	}

	/**
	 * On a new thread, finds a local file for the photo and sets it as home or lock screen
	 * wallpaper. The file name is the text after &filepath=, which is 10 characters long; the
	 * cache key is the uri without that part.
	 */
	protected void setWallPaperWithType(final Activity activity, final String photoUri,
			final ScreenUtils.SetWallpaperType actionType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowProgressBar(actionType == ScreenUtils.SetWallpaperType.homeScreen
									? "Setting home screen wallpaper..."
									: "Setting lock screen wallpaper...");
						}
					});

					String fileName = photoUri.substring(photoUri.indexOf("&filepath=") + 10, photoUri.length());
					String photoPath = photoUri.replace("&filepath=" + fileName, "");

					// 判断图片是否在本地有缓存
					File localFile = ImageLoader.getInstance().getDiskCache().get(photoPath);
					// Lookup order when a file is missing: checkLocalPath location, the key cut
					// before &objID=, then the key itself used as a path.
					if (!localFile.exists() && photoUri.contains("&checkLocalPath=")) {
						String localPath = PathUtil.GetSDCardRoot() // 本地地址
								+ photoUri.substring(photoUri.indexOf("&checkLocalPath="), photoUri.indexOf("&size="))
										.replace("&checkLocalPath=", "");
						localFile = new File(localPath);
					}
					if (!localFile.exists() && photoPath.contains("&objID=")) {

						// Full image.
						photoPath = photoPath.substring(0, photoPath.indexOf("&objID="));
						localFile = new File(photoPath);
					}
					if (!localFile.exists()) {
						localFile = new File(photoPath);
					}
					if (localFile.exists()) {
						String actionResult = "";
						// 调用系统方法来设置壁纸
						if (actionType == ScreenUtils.SetWallpaperType.homeScreen) {
							actionResult = ScreenUtils.setWallpaperFromFile(activity, localFile.getAbsolutePath());
						}
						if (actionType == ScreenUtils.SetWallpaperType.lockScreen) {
							actionResult = ScreenUtils.setLockScreenWallpaper(activity, localFile.getAbsolutePath());
						}
						// Only a non-empty result message from ScreenUtils is shown, as a toast on
						// the UI thread.
						if (!dhq.common.util.TextUtils.isEmpty(actionResult)) {
							final String finalResult = actionResult;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, finalResult, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DestroyProgressBar();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * On a new thread, copies the cached image into a sendToShare temp folder under the name from
	 * the uri, so the shared file carries that name.
	 */
	protected void sharePhotoServerInUILCache(final String photoURI)
	{
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					String fileName = photoURI.substring(photoURI.indexOf("&filepath=")+10, photoURI.length());
					String photoURL = photoURI.replace("&filepath="+fileName, "");
					final File p = ImageLoader.getInstance().getDiskCache().get(photoURL);
					String tmpPath = PathUtil.GetTemporaryFolder("thumbnailCache") + "sendToShare/";
					File f = new File(tmpPath);
					if (!f.exists())
					{
						f.mkdirs();
					}
					File pFile;
					// If the copy fails the cache file itself is used; if that does not exist
					// either, the checkLocalPath file is tried, and with nothing found the method
					// ends silently.
					if(copyFile(p.getAbsolutePath(), tmpPath + fileName))
					{
						pFile = new File(tmpPath + fileName);
					}else
					{
						pFile = p;
					}
					//如果文件不存在,并且路径中曾经包含本地文件路径checkLocalPath
					if (!pFile.exists() && photoURI.contains("&checkLocalPath="))
					{
						String sdCard = PathUtil.GetSDCardRoot();
						String pathInfo = photoURI.substring(photoURI.indexOf("&checkLocalPath="), photoURI.indexOf("&size="));
						String localPath = sdCard+ pathInfo.replace("&checkLocalPath=", "");
						pFile = new File(localPath);
					}

					if (!pFile.exists())
					{
						return;
					}

					ShareOtherTypeFile(SetObjItem(pFile));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Starts the host check on its own thread, then opens in the browser an auto-logon address
	 * that carries the session ID and, URL-encoded, the item's share page as gotoURL.
	 */
	protected void ShareObjItem(final ObjItem fileInParent_server)
	{
		new Thread(CheckRemoteServer.getHostRunnable()).start();
        String urlStr = ApplicationBase.getInstance().GetUrlBase()
				+ getString(LocalResource.getInstance().GetStringID("API_Share"))
        		+ fileInParent_server.ObjID;
		String AutoLogonUrlStr = "";
		try{
			AutoLogonUrlStr = ApplicationBase.getInstance().GetUrlBase()
					+ getString(LocalResource.getInstance().GetStringID("API_AutoLogon"))
					+ "?sesID="
					+ ApplicationBase.getInstance().sessionID
					+ "&gotoURL="
					+ URLEncoder.encode(urlStr, "utf-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AutoLogonUrlStr));  
		startActivity(intent);
	}
	/**
	 * Same as ShareObjItem, with the dropbox page as the target.
	 */
	protected void SetDropbox(final ObjItem fileInParent_server)
	{
		new Thread(CheckRemoteServer.getHostRunnable()).start();
		String urlStr = ApplicationBase.getInstance().GetUrlBase()
				+ getString(LocalResource.getInstance().GetStringID("API_Dropbox"))
				+ fileInParent_server.ObjID;
		String AutoLogonUrlStr = "";
		try{
			AutoLogonUrlStr = ApplicationBase.getInstance().GetUrlBase()
					+ getString(LocalResource.getInstance().GetStringID("API_AutoLogon"))
					+ "?sesID="
					+ ApplicationBase.getInstance().sessionID
					+ "&gotoURL="
					+ URLEncoder.encode(urlStr, "utf-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AutoLogonUrlStr));
		startActivity(intent);
	}
	/**
	 * Passes the item to the publishing screen through static fields on
	 * SetASPublishByWebInterface, with action s; the share ID comes from the share list, or 0 when
	 * there is none or the lookup throws NullPointerException.
	 */
	protected void SetAsShare(final ObjItem fileInParent_server)
	{
		Intent toSetAsWebShareIntent = GetDestActiIntent("SetASPublishByWeb");
	    SetASPublishByWebInterface.objID = fileInParent_server.ObjID;
	    SetASPublishByWebInterface.path = fileInParent_server.ObjPath;
	    SetASPublishByWebInterface.actionType = "s";
	    if (AppCoreBase.shareList != null)
	    {
	    	try
	    	{
		    	Long sharedIDObj = ApplicationBase.shareList.get(String.valueOf(fileInParent_server.ObjID));
		    	SetASPublishByWebInterface.shareID = sharedIDObj;	
	    	}catch (NullPointerException e) {
	    		SetASPublishByWebInterface.shareID = 0;
			}
	    }
	    else
	    {
	    	SetASPublishByWebInterface.shareID = 0;
	    }
	    startActivity(toSetAsWebShareIntent);
	}
	/**
	 * Action d; shareID is not set here, so it keeps whatever an earlier call stored.
	 */
	protected void SetAsDropbox(final ObjItem fileInParent_server)
	{
		Intent toSetAsDropboxShareIntent = GetDestActiIntent("SetASPublishByWeb");
		SetASPublishByWebInterface.objID = fileInParent_server.ObjID;
	    SetASPublishByWebInterface.path = fileInParent_server.ObjPath;
	    SetASPublishByWebInterface.actionType = "d";
	    startActivity(toSetAsDropboxShareIntent);
	}

	/**
	 * Action p; shareID is likewise left as it was.
	 */
	protected void SetAsPublish(final ObjItem fileInParent_server)
	{		  
		  Intent toSetAsWebShareIntent = GetDestActiIntent("SetASPublishByWeb");
	      SetASPublishByWebInterface.objID = fileInParent_server.ObjID;
	      SetASPublishByWebInterface.path = fileInParent_server.ObjPath;
	      SetASPublishByWebInterface.actionType = "p";  
	      startActivity(toSetAsWebShareIntent);
	}

	/**
	 * An empty array returns before the progress bar appears. On a new thread, one published URL
	 * is fetched for all IDs and shared through ShareURL, which dismisses the progress bar; a
	 * failure shows the description instead.
	 */
	protected void publishFilesByIDS(final String[] fileIDS)
	{
		if (fileIDS.length == 0)
		{
			return;
		}
		fileAPI = apiUtil;
		ShowProgressBar("Publishing...");

		new Thread(new Runnable() {
			public void run() {
				final FuncResult result = fileAPI.getSomeFilesPublishedURL(fileIDS);
				if (result.Result) {
					runOnUiThread(new Runnable() {
						public void run() {
							String URLcode = (String) result.ObjValue;
							if (URLcode != null && !URLcode.equalsIgnoreCase("")) {
								ShareURL(URLcode);
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							showToastInCenter(result.Description);
						}
					});
				}

			}
		}).start();
	}

	/**
	 * Builds a local item from a File: ID from the File's hashCode, create and modify time both
	 * equal to its last-modified time, permission 7 when writable and 3 otherwise, ObjType 0 for
	 * directories and 1 for everything else. For a missing file, java.io.File reports size 0 and
	 * time 0.
	 */
	protected ObjItem SetObjItem(File f)
	{
		ObjItem fileObjItem = new ObjLocalItem();
		fileObjItem.ObjName = f.getName();
		fileObjItem.ObjID = (int) f.hashCode();
		fileObjItem.CreateTime = new Date(f.lastModified());
		fileObjItem.ModifyTime = new Date(f.lastModified());
		fileObjItem.ObjPath = f.getPath();
		fileObjItem.ObjSize = f.length();
		int permission = f.canWrite() ? 7 : 3;
		fileObjItem.Permission = permission;
		if (f.isDirectory())
		{
			fileObjItem.ObjType = 0;
		} 
		else
		{
			fileObjItem.ObjType = 1;
		}
		return fileObjItem;
	}

	/**
	 * Sets up a horizontal 0–100 progress dialog in the inherited field without showing it.
	 */
	protected void addDownloadProgressBar()
    {
        popMessageProgressDialog = new ProgressDialog(FMActivityBase.this);
        popMessageProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        popMessageProgressDialog.setMax(100);
        popMessageProgressDialog.setProgress(0);
        popMessageProgressDialog.onStart();
        popMessageProgressDialog.setCancelable(true);
    }

	/**
	 * Refuses a paste when any clipboard item is the current folder or one of its ancestors, when
	 * the current folder is already the item's parent, or when a cut folder would move between
	 * sources. Example: copying \A\x.txt while \A is open returns false.
	 */
	protected boolean canPaste()
	{
		if (clipBoard == null || clipBoard.GetItems().size() <= 0)
		{
			return false;
		}
		boolean noPasteAble = false;
		int size = clipBoard.GetItems().size();
		for(int i = 0; i < size; i++)
		{
			String copiedPath = ((ObjItem) clipBoard.GetItems().get(i)).ObjPath;
			String copiedParentFolder = PathUtil.GetParentsFolder(copiedPath);
			// An item at the top level has an empty parent, which is compared as the root
			// backslash.
			if(copiedParentFolder.equalsIgnoreCase(""))
			{
				copiedParentFolder = "\\";
			}
			// contains is a plain substring test, so an open folder \A\Bar also matches a copied
			// \A\B. currentObjItem must be set.
			if (currentObjItem.ObjPath.contains(copiedPath) || currentObjItem.ObjPath.equalsIgnoreCase(copiedParentFolder) ||
					(((ObjItem) clipBoard.GetItems().get(i)).DataSource != currentObjItem.DataSource &&
					clipBoard.Action == Clipboard.OperationAction.Cut &&
							((ObjItem) clipBoard.GetItems().get(i)).ObjType == 0))
			{
				noPasteAble = true;
				break;
			}
		}
		return !noPasteAble;
	}

	/**
	 * Shown on the UI thread at the request of the decryption thread. Cancel writes --cancel--
	 * into editStr_enter; confirm rejects empty input, keys FileKeys marks as old and keys whose
	 * CRC32 differs from checksumpwd, keeping the dialog open with a tip.
	 */
	private void showEnterDecryptKeyDialog(String fileName, long checksumpwd) {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View v = layoutInflater.inflate(LocalResource.getInstance().GetLayoutID("dialog_fragment_setpwd_layout"), null, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(v);

		EnterKeyDialog = builder.create();
		Button btn1 = (Button) v.findViewById(LocalResource.getInstance().GetIDID("btnCancel"));
		Button btn2 = (Button) v.findViewById(LocalResource.getInstance().GetIDID("btnConfirm"));
		VerdanaTextView title = (VerdanaTextView) v.findViewById(LocalResource.getInstance().GetIDID("title"));
		title.setText(Html.fromHtml(String.format(LocalResource.getInstance().GetString("encryptKeyRequired_des2"), fileName)));

		final TextView tipsView = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("tipsTV"));
		final EditText editTextPassword = (EditText) v.findViewById(LocalResource.getInstance().GetIDID("editTextPassword"));

		editTextPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tipsView.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EnterKeyDialog.dismiss();
				editStr_enter = "--cancel--";
				shouldEnterKeyProcess = false;
				if (mTImageView != null) {
					mTImageView.progress.setProgress(0);
				}
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String getEdittext = editTextPassword.getText().toString();
				if ("".equalsIgnoreCase(getEdittext)) {
					runOnUiThread(new Runnable() {
						public void run() {
							tipsView.setVisibility(View.VISIBLE);
							tipsView.setText(LocalResource.getInstance().GetString("encryptKeyEmpty"));
						}
					});
				} else if (FileKeys.keyIsOld(getEdittext)) {
					runOnUiThread(new Runnable() {
						public void run() {
							tipsView.setVisibility(View.VISIBLE);
							tipsView.setText(LocalResource.getInstance().GetString("encryptKeyEmptyIsOld"));
						}
					});
				} else {
					if (CRC32Util.GetCheckSum(getEdittext) != checksumpwd) {
						tipsView.setVisibility(View.VISIBLE);
						tipsView.setText(LocalResource.getInstance().GetString("encryptKeyEmptyIsOld"));
					} else {
						// A key whose checksum matches is handed over through editStr_enter;
						// clearing shouldEnterKeyProcess releases the waiting thread.
						editStr_enter = getEdittext;
						shouldEnterKeyProcess = false;
						EnterKeyDialog.dismiss();
					}
				}
			}
		});
		// Not cancelable, so the back key cannot close it and leave the decryption thread waiting.
		EnterKeyDialog.setCancelable(false);
		EnterKeyDialog.show();
	}

	/**
	 * Starts a daemon thread that polls the queue every 100 ms. For each item that FileKeys still
	 * lists, it reads and parses the header, finds a key, then decrypts or opens according to the
	 * item type. Exceptions are caught per item, so one failure does not end the loop.
	 */
	public void decryptionProcess(){
		Thread decryptThreadLocal = new Thread(new Runnable() {
			@Override
			public void run() {
				do {
					try {
						Thread.sleep(100);
						DecryptionItem tmpItem = DecryptionItemS.poll();
						if (tmpItem == null) continue;
						final String filePath = tmpItem.filePath;
						final String fileName = tmpItem.fileName;
						final String uriPath = tmpItem.uriPath;

						File temp = new File(filePath);
						boolean shouldDecryptFile = FileKeys.containKey(temp);

						if (shouldDecryptFile) {
							// A missing header or one that cannot be parsed gives a toast and
							// skips the item.
							byte[] seekIoByte = FileKeys.getHeadBytes(temp);
							if (seekIoByte == null) {
								runOnUiThread(new Runnable() {
									public void run() {
										showToastInCenter("Some errors happened.");
									}
								});
								continue;
							}

							final HeaderInfo hinfo = new HeaderInfo();
							boolean parseFlag = hinfo.ParseHeader(seekIoByte);
							if (parseFlag) {
								//喊出输入框，如果输入密码就使用输入密码
								shouldEnterKeyProcess = false;
								editStr_enter = "";

								boolean decryptKeyOK = false;
								boolean cancelled = false;

								// Example: no saved key matches, so the dialog opens and the
								// thread waits in 10 ms steps; the user types a matching key, the
								// next pass saves it with saveOneKey and leaves the loop. A typed
								// key that does not match gives a toast and clears editStr_enter,
								// so the saved keys are tried again and the dialog returns.
								while (!decryptKeyOK && !cancelled) {
									if (shouldEnterKeyProcess) {
										//等待输入框关闭
										try {
											Thread.sleep(10);
											continue;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (editStr_enter.equalsIgnoreCase("")) {
										//在本地密码集中找个能用的密码
										String[] associatedKeys = FileKeys.getDecryptKeys();
										// A saved key whose CRC32 equals the header's password
										// checksum is accepted without asking.
										for (String key : associatedKeys) {
											long checksumpwd = CRC32Util.GetCheckSum(key);
											if (hinfo.dwCRCPSW == checksumpwd) {
												editStr_enter = "";
												decryptKeyOK = true;
												break;
											}
										}
										if (!decryptKeyOK) {
											shouldEnterKeyProcess = true;
											//弹窗询问输入密码
											runOnUiThread(new Runnable() {
												public void run() {
													showEnterDecryptKeyDialog(fileName, hinfo.dwCRCPSW);
												}
											});
										}
									} else if (!editStr_enter.equalsIgnoreCase("--cancel--")) {
										long checksumpwd = CRC32Util.GetCheckSum(editStr_enter);
										if (hinfo.dwCRCPSW == checksumpwd) {
											FileKeys.saveOneKey(editStr_enter);
											editStr_enter = "";
											decryptKeyOK = true;
										} else {
											//密码错误再问弹窗
											runOnUiThread(new Runnable() {
												public void run() {
													showToastInCenter(LocalResource.getInstance().GetString("encryptKeyEmptyIsOld"));
												}
											});
											editStr_enter = "";
										}
									} else {
										editStr_enter = "";
										cancelled = true;
									}
								}
								//密码对了就解密
								if (decryptKeyOK) {
									final String decryptedFilePath = temp.getAbsolutePath();
									if (tmpItem.itemType == DecryptionItemType.ServerImage) {
										mTImageView = tmpItem.tiv;
										final DisplayImageOptions opt = tmpItem.opt;

										runOnUiThread(new Runnable() {
											public void run() {
												mTImageView.progress.setVisibility(View.VISIBLE);
												mTImageView.progress.setProgress(0);
												mTImageView.speedCheckTV.setVisibility(View.VISIBLE);
												mTImageView.speedCheckTV.setText(LocalResource.getInstance().GetString("decryptingStr"));

											}
										});

										// ServerImage items are decrypted into a sibling with the
										// .encrypted suffix, removed first, and renamed over the
										// source on success; the image view is then reloaded from
										// uriPath.
										File encryFile = new File(decryptedFilePath + ".encrypted");
										if (encryFile.exists()) {
											encryFile.delete();
										}

										File encrypydata = EncryManager.DecryptFile(encryFile, temp, mHandler_FMABase, null);
										if (encrypydata != null) {
											encrypydata.renameTo(temp);
										}

										runOnUiThread(new Runnable() {
											public void run() {
												mTImageView.progress.setVisibility(View.GONE);
												mTImageView.speedCheckTV.setVisibility(View.GONE);
												mTImageView.setUrl(uriPath, fileName, opt);
											}
										});
									} else if (tmpItem.itemType == DecryptionItemType.LocalImage) {
										if (pagerAdapter != null) {
											runOnUiThread(new Runnable() {
												public void run() {
													pagerAdapter.notifyDataSetChanged();
												}
											});
										}
									} else if (tmpItem.itemType == DecryptionItemType.LocalVideo || tmpItem.itemType == DecryptionItemType.ForShare
                                            || tmpItem.itemType == DecryptionItemType.LocalTxT|| tmpItem.itemType == DecryptionItemType.LocalPDF
                                            || tmpItem.itemType == DecryptionItemType.LocalAudio || tmpItem.itemType == DecryptionItemType.LocalAPK
											|| tmpItem.itemType == DecryptionItemType.LocalOffice|| tmpItem.itemType == DecryptionItemType.TypeOthers) {
                                        // These types are decrypted and opened or shared on this
                                        // same thread through openShareFileAfterDecryption.
                                        openShareFileAfterDecryption(filePath, fileName, tmpItem.itemType);
									}
								}
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										showToastInCenter("Some errors happened.");
									}
								});
							}
						}
					} catch (Exception e) {
						//防止解密线程死掉
						e.printStackTrace();
					}
				} while (appNotPausedState);
			}
		}, "deCryptProcess_image");
		decryptThreadLocal.setDaemon(true);
		decryptThreadLocal.start();
	}

	/**
	 * Case-insensitive prefix test. Example: \my documents\my encrypted data\a.txt gives true. A
	 * null path throws.
	 */
	public boolean checkIfInEncryptionFolder(String sourcePath)
	{
		if (sourcePath.toLowerCase().startsWith((("\\My Documents\\My Encrypted Data").toLowerCase())))
		{
			return true;
		}
		return false;
	}

    /**
     * Wraps the file in a DecryptionItem, with the absolute path used for both filePath and
     * uriPath, and sends it to mHandler_FMABase as message 501. The handler must be set, since it
     * is used without a check.
     */
    public void sendFileToDecryptionWithType(File privateFile, DecryptionItemType fileType) {
        Message m = mHandler_FMABase.obtainMessage();
        DecryptionItem item = new DecryptionItem();
        item.filePath = privateFile.getAbsolutePath();
        item.fileName = privateFile.getName();
        item.uriPath = privateFile.getAbsolutePath();
        item.itemType = fileType;
        m.obj = item;
        m.what = 501;
        mHandler_FMABase.sendMessage(m);
    }

	/**
	 * Runs on the decryption thread: shows a progress message (share wording for ForShare),
	 * decrypts synchronously, removes the progress, then opens or shares the result. A return of
	 * -1 from decrypting means failure.
	 */
	void openShareFileAfterDecryption(final String filePath, final String titleStr, final DecryptionItemType fileType)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				String showStr;
				if(fileType == DecryptionItemType.ForShare)
				{
					showStr = String.format(LocalResource.getInstance().GetString("decryptingStrwithTitle_share"), titleStr);
				}else {
					showStr = String.format(LocalResource.getInstance().GetString("decryptingStrwithTitle"), titleStr);
				}
				ShowProgressBarOri( showStr);
			}
		});
		final String fromPath = decrypting(filePath);
		runOnUiThread(new Runnable() {
			public void run() {
				DestroyProgressBarOri();
			}
		});
		if(!fromPath.equalsIgnoreCase("-1"))
		{
			openORShareLocalOrCachedFile(SetObjItem(new File(fromPath)), fileType);
		}
		else
		{
			showToastInCenter("Some errors occurred!");
		}
	}





    /**
     * The progress bar appears on the calling thread; encryption runs on a new thread and the bar
     * is removed on the UI thread when it ends.
     */
    public void encryptProcess(final String path){
        ShowProgressBar("Encrypting...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                encrypting(path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DestroyProgressBar();
                    }
                });
            }
        }).start();
    }
    /**
     * Encrypts into the fm_enc temp folder under the same name, deleting earlier output first.
     * Returns the encrypted file's path, or -1 when the source is missing or no file came out.
     * Example: /sdcard/a.txt ends up as that folder's path followed by a.txt.
     */
    public String encrypting(String filePath){
        //return local cryptopath
        File sourcfiele=new File(filePath);
        if(sourcfiele.exists()){
            String dest=dhq.common.util.PathUtil.GetTempFileFolder("fm_enc")+sourcfiele.getName();
            File desfile=new File(dest);
            if(desfile.exists()){
                desfile.delete();
            }
            File encrytedfile	=EncryManager.EncryptFile(desfile, sourcfiele, mHandler_FMABase, null);
            if(encrytedfile!=null&&encrytedfile.exists()){
                return encrytedfile.getAbsolutePath();
            }
        }
        return "-1";
    }
    /**
     * Decrypts only files that FileKeys lists and whose key findkey finds, writing to the
     * decrypted-cache path plus .encrypted first. Returns the final path, or -1 on any failure.
     */
    private String decrypting(String filePath){
        File sourcfiele=new File(filePath);
        if(sourcfiele.exists()&& FileKeys.containKey(sourcfiele)){
            if(FileKeys.findkey(sourcfiele)){
                String dest=dhq.common.util.PathUtil.getCacheFileDecryptedPath(sourcfiele)+".encrypted";
                File desfile=new File(dest);
                if(desfile.exists()){
                    desfile.delete();
                }
                File decrytedfile	=EncryManager.DecryptFile(desfile, sourcfiele, mHandler_FMABase, null);
                if(decrytedfile!=null){
                    // cloud cache files are decrypted into their own decrypted-cache path
                    File toDecrypt=sourcfiele;
                    String sPath=sourcfiele.getAbsolutePath();
                    // Files in the app's cloud file cache are moved to their decrypted-cache path,
                    // created empty first if needed, and the encrypted source is deleted; other
                    // files are replaced in place by the rename.
                    if(sPath.contains("/DHQ.FileManagerForAndroid/files/FileCache/")&&sPath.contains("/cloud/"))
                    {
                        toDecrypt=null;
                        String FileCacheDecryptedDate =PathUtil.getCacheFileDecryptedPath(sourcfiele);
                        File fd=new File(FileCacheDecryptedDate);
                        if(fd.exists())
                        {
                            toDecrypt=fd;
                        }
                        else
                        {
                            try {
                                fd.createNewFile();
                                toDecrypt=fd;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if((toDecrypt!=null)&&(toDecrypt.exists()))
                        {
                            if(sourcfiele.exists())
                            {
                                sourcfiele.delete();
                            }
                            sourcfiele=toDecrypt;
                        }
                    }
                    decrytedfile.renameTo(sourcfiele);
                    return sourcfiele.getAbsolutePath();
                }
            }
        }
        return "-1";
    }

    /*****************open or share first download files in cache*********************************/
    private void openORShareLocalOrCachedFile(final ObjItem itemfromcloudonrecyle,DecryptionItemType type2){

        if(type2== DecryptionItemType.LocalVideo){
            openLocalOrCachedVideo(itemfromcloudonrecyle);
        }
        if(type2== DecryptionItemType.ForShare){
            ShareOtherTypeFile(itemfromcloudonrecyle);
        }
        if(type2== DecryptionItemType.LocalTxT||type2==DecryptionItemType.LocalPDF
        		||type2== DecryptionItemType.LocalAudio||type2==DecryptionItemType.LocalAPK
        		||type2==DecryptionItemType.TypeOthers){
            oPenTheFileByThirdPart(itemfromcloudonrecyle.ObjPath,itemfromcloudonrecyle,4,false);
        }
        if(type2==DecryptionItemType.LocalOffice){
            openBySuffix(itemfromcloudonrecyle);
        }
    }
    /**
     * Offers to open the file read-only; view-only applies to text and office files, and any other
     * type closes the dialog without opening anything.
     */
    private void popNotSupportEditAndSaveBackTips(final ObjItem newobjitem,final DecryptionItemType finaltype){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
                builder.setTitle("Tips");
                builder.setMessage(LocalResource.getInstance().GetStringID("NotSupportEditAndSaveBackTip"));
                // 设置positive按钮
                builder.setPositiveButton(LocalResource.getInstance().GetStringID("onlyViewEncryptionfile"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //open type was setting before
                        if(finaltype==DecryptionItemType.LocalTxT){
                            editTxtFile(newobjitem.ObjPath,newobjitem,false);
                        }
                        if(finaltype==DecryptionItemType.LocalOffice){
                            oPenTheFileByThirdPartDirectly(newobjitem.ObjPath,newobjitem);
                        }
                    }
                });
                builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });
    }
    /**
     * The learn-more button opens ManageEncryptionKey, cancel closes the dialog, and the neutral
     * button opens the key dialog with responseID. action is inserted into the message.
     */
    public void goSetEncryptionKeyTip(final String action, final int responseID){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
                builder.setTitle(LocalResource.getInstance().GetStringID("encryptKeyRequired"));
                builder.setMessage(String.format(LocalResource.getInstance().GetString("Encryptionkeynotfound"),action));
                builder.setNegativeButton(LocalResource.getInstance().GetStringID("Encryptionkeyknowmoreandset"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = ActivityBase.GetDestActiIntent("ManageEncryptionKey");
                        startActivity(intent);
                    }
                });
                builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton(action.equalsIgnoreCase("uploaded")?LocalResource.getInstance().GetString("Encryptionkeysetandaction"):LocalResource.getInstance().GetString("Encryptionkeysetandaction"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveEncryptKeyDialog(responseID);
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });

    }
    // 设置Key
    private void SaveEncryptKeyDialog(final int id) {

        //只允许关闭，不允许用户返回
        View view = LayoutInflater.from(mContext).inflate(LocalResource.getInstance().GetLayoutID("dialog_fragment_savepwd_layout").intValue(), null, false);
        // Validation order: empty key, empty confirmation, key shorter than 8 characters,
        // mismatch; only the first failing rule is shown. Example: abc typed twice fails the
        // length rule. A valid key is saved, and id 0 resumes the upload paste to
        // currentCloudObjItem on a new thread.
        final AlertDialog SaveKeyKeydialog = new AlertDialog.Builder(mContext).setView(view).create();

        Button btnCancel = (Button) view.findViewById(LocalResource.getInstance().GetIDID("btnCancel"));
        Button btnConfirm = (Button) view.findViewById(LocalResource.getInstance().GetIDID("btnConfirm"));
        final EditText etPassword = (EditText) view.findViewById(LocalResource.getInstance().GetIDID("etPassword"));
        final EditText etPwdconfirm = (EditText) view.findViewById(LocalResource.getInstance().GetIDID("etPwdconfirm"));

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SaveKeyKeydialog.dismiss();

            }
        });
        final TextView tipsView=(TextView) view.findViewById(LocalResource.getInstance().GetIDID("tipsTV"));
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipsView.setVisibility(View.GONE);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPwdconfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipsView.setVisibility(View.GONE);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so the tip text below is not covered.
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                //判断是否为空
                if (inputMethodManager != null && v != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String pwd = etPassword.getText().toString();
                String repwd = etPwdconfirm.getText().toString();

                if (pwd.equalsIgnoreCase("")) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeyisEmpty"));
                } else if (repwd.equalsIgnoreCase("")) {

                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeyagainisEmpty"));
                } else if (pwd.length() < 8) {

                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeynotLengthEnough"));
                } else if(!pwd.equals(repwd)){
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeyisNotMatch"));
                }  else {
                    FileKeys.saveOneEncryptKey(pwd);
                    if(id==0){
                        new Thread(new Runnable() {
                            public void run() {
                                TryPaste(currentCloudObjItem, new Runnable() {
                                    @Override
                                    public void run() {
                                        TryPasteAction(currentCloudObjItem);
                                    }
                                });
                            }
                        }).start();
                    }
                    SaveKeyKeydialog.dismiss();
                }
            }
        });
        // Not cancelable: only its two buttons close it.
        SaveKeyKeydialog.setCancelable(false);
        SaveKeyKeydialog.show();
    }
    /**
     * Cloud items share the downloaded copy: offline with a master cached copy the 14 branch runs
     * directly; otherwise a download with request 14 comes first. Local encrypted files go to
     * decryption as ForShare.
     */
    protected void ShareOtherTypeFile(ObjItem itemFromTarget) {

        File file=itemFromTarget.getMasterCachedFile();
        boolean justshare=false;
        if(file!=null&&file.exists()){
            justshare=true;
        }
        //标记需要下载再分享
        if(!justshare&&itemFromTarget.DataSource==DataSourceType.CloudStorage&&!NetworkManager.GetInternetState())
        {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }

        if(itemFromTarget.DataSource==DataSourceType.CloudStorage){
            if(!NetworkManager.GetInternetState()&&justshare){
                Intent intent=new Intent();
                intent.putExtra("objItem",itemFromTarget);
                onActivityResult(14, 8, intent);
            }else{
                Intent intent = new Intent(FMActivityBase.this, DialogDownloadCancellableActivity.class);
                intent.putExtra("type", "forshare");
                intent.putExtra("objItem", itemFromTarget);
                startActivityForResult(intent, 14);
            }

        } else {
            String path= itemFromTarget.ObjPath;
            File localfile=new File(path);
            if(FileKeys.containKey(localfile)){
                sendFileToDecryptionWithType(localfile,DecryptionItemType.ForShare);
            }else{
                if (mMimeTypes == null) {
                    mMimeTypes = MimeTypes.getInstance();
                }
                // The MIME type comes from the path, and the wildcard type is used when it is
                // unknown.
                String type = mMimeTypes.getMimeType(path);
                if(type==null||"".equalsIgnoreCase(type)){
                    type="*/*";
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(type);   // 此处可发送多种文件


                // On API 29 and later the base intent carries the stream with grants; below that
                // only the per-app intents built in the loop carry it.
                if (Build.VERSION.SDK_INT >= 29) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileManagerProvider.getUriForFile(localfile.getAbsolutePath()));
                    intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                PackageManager pm = this.getPackageManager();
                List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);//遍历隐式意图能过处理此Intent的程序
                if (!appList.isEmpty()) {
                    List<ComponentName> manualzieComponentNames = new ArrayList<>();
                    List<Intent> manualzieIntents = new ArrayList<>();
                    // Resolvers from this app are collected for exclusion; each other app gets its
                    // own explicit send intent.
                    for (ResolveInfo resolveInfo : appList) {
                        String pkgName = resolveInfo.activityInfo.packageName;
                        String clsName = resolveInfo.activityInfo.name;
                        boolean isOurapp= isOurAPP(pkgName,clsName);
                        if (isOurapp) {
                            manualzieComponentNames.add(new ComponentName(pkgName, clsName));
                        } else {
                            Intent appintent = new Intent(Intent.ACTION_SEND);
                            if(Build.VERSION.SDK_INT >= 24) {
                                Uri uri_data = FileManagerProvider.getUriForFile(localfile.getAbsolutePath());
                                appintent.setType(type);
                                appintent.putExtra(Intent.EXTRA_STREAM, uri_data);
                                appintent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                appintent.setType(type);
                                appintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(localfile));
                            }
                            appintent.addCategory(Intent.CATEGORY_DEFAULT);
                            appintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appintent.setComponent(new ComponentName(pkgName, clsName));//显示限定Selector模式下的intent为当前app组件
                            appintent.setClassName(pkgName, clsName);//显示限定当前intent的resolver为指定组件
                            appintent.setPackage(pkgName);//隐式设置当前intent的resolver为指定包
                            manualzieIntents.add(appintent);
                        }

                    }
                    //创建去除我们自己的Chooser
                    Intent chooserIntent = Intent.createChooser(intent, "By DriveHQ.com");
                    if (chooserIntent == null) {
                        return;
                    }
                    // API 29 and later exclude this app's components from the chooser; below 29
                    // the chooser is built from the first outside intent and the rest are offered
                    // as initial intents. Example: on API 28 with resolvers [ours, X, Y], the
                    // chooser wraps X and lists Y.
                    if ((Build.VERSION.SDK_INT >= 29)&&(manualzieComponentNames.size() != 0)) {
                        chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, manualzieComponentNames.toArray(new ComponentName[]{}));
                    } else if ((Build.VERSION.SDK_INT < 29)&&(manualzieIntents.size() != 0)) {
                        chooserIntent = Intent.createChooser(manualzieIntents.remove(0), "By DriveHQ.com");
                        if (chooserIntent == null) {
                            return;
                        }
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, manualzieIntents.toArray(new Parcelable[]{}));
                    }

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shares a URL as plain text through a chooser that leaves this app out, in the same way as
     * ShareOtherTypeFile. Network is required, and any progress bar is dismissed first.
     */
    protected void ShareURL(String theurl) {

        if (!NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }

        DestroyProgressBar();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (Build.VERSION.SDK_INT >= 29) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, theurl);
            intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);//遍历隐式意图能过处理此Intent的程序
        if (!appList.isEmpty()) {
            List<ComponentName> manualzieComponentNames = new ArrayList<>();
            List<Intent> manualzieIntents = new ArrayList<>();
            for (ResolveInfo resolveInfo : appList) {
                String pkgName = resolveInfo.activityInfo.packageName;
                String clsName = resolveInfo.activityInfo.name;
                boolean isOurapp= isOurAPP(pkgName,clsName);
                if (isOurapp) {
                    manualzieComponentNames.add(new ComponentName(pkgName, clsName));
                } else {
                    Intent appintent = new Intent(Intent.ACTION_SEND);
                    if(Build.VERSION.SDK_INT >= 24) {
                        appintent.setType("text/plain");
                        appintent.putExtra(Intent.EXTRA_TEXT, theurl);
                        appintent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        appintent.setType("text/plain");
                        appintent.putExtra(Intent.EXTRA_TEXT, theurl);
                    }
                    // Only the per-app intents carry the subject line; the base intent used on API
                    // 29 and later does not.
                    appintent.putExtra(Intent.EXTRA_SUBJECT,"The Files' Public URLs");

                    appintent.addCategory(Intent.CATEGORY_DEFAULT);
                    appintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appintent.setComponent(new ComponentName(pkgName, clsName));//显示限定Selector模式下的intent为当前app组件
                    appintent.setClassName(pkgName, clsName);//显示限定当前intent的resolver为指定组件
                    appintent.setPackage(pkgName);//隐式设置当前intent的resolver为指定包
                    manualzieIntents.add(appintent);
                }
            }
            //创建去除我们自己的Chooser
            Intent chooserIntent = Intent.createChooser(intent, "By DriveHQ.com");
            if (chooserIntent == null) {
                return;
            }
            if ((Build.VERSION.SDK_INT >= 29)&&(manualzieComponentNames.size() != 0)) {
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, manualzieComponentNames.toArray(new ComponentName[]{}));
            } else if ((Build.VERSION.SDK_INT < 29)&&(manualzieIntents.size() != 0)) {
                chooserIntent = Intent.createChooser(manualzieIntents.remove(0), "By DriveHQ.com");
                if (chooserIntent == null) {
                    return;
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, manualzieIntents.toArray(new Parcelable[]{}));
            }

            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * Opens a file in an outside app through a chooser titled with the file name, leaving this
     * app's components out. An empty or null type becomes the wildcard type.
     */
    public void openByThirdApp(String fileName,String filePathname,String type2){
        String type = type2;
        if(type==null||"".equalsIgnoreCase(type)){
            type="*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(filePathname);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri_jpg = FileManagerProvider.getUriForFile(filePathname);
            // setFlags replaces the FLAG_ACTIVITY_NEW_TASK added above with the grant flags; audio
            // also gets oneshot and configchange extras set to 0.
            intent.setFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri_jpg);
            intent.setDataAndType(uri_jpg, type);
            if (type.equalsIgnoreCase("audio/*")) {
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);//遍历隐式意图能过处理此 Intent的程序
        if (!appList.isEmpty()) {
            List<ComponentName> manualzieComponentNames = new ArrayList<>();
            List<Intent> manualzieIntents = new ArrayList<>();
            for (ResolveInfo resolveInfo : appList) {
                String pkgName = resolveInfo.activityInfo.packageName;
                String clsName = resolveInfo.activityInfo.name;
                boolean isOurapp= isOurAPP(pkgName,clsName);
                if (isOurapp) {
                    manualzieComponentNames.add(new ComponentName(pkgName, clsName));
                } else {
                    Intent appintent = new Intent(Intent.ACTION_VIEW);
                    appintent.addCategory(Intent.CATEGORY_DEFAULT);
                    appintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(Build.VERSION.SDK_INT >= 24) {
                        Uri uri_jpg = FileManagerProvider.getUriForFile(filePathname);
                        appintent.setFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        appintent.putExtra(Intent.EXTRA_STREAM, uri_jpg);
                        appintent.setDataAndType(uri_jpg, type);
                        if (type.equalsIgnoreCase("audio/*")) {
                            appintent.putExtra("oneshot", 0);
                            appintent.putExtra("configchange", 0);
                        }
                    } else {
                        appintent.setDataAndType(Uri.fromFile(file), type);
                    }
                    // Each outside app gets an explicit intent for the same uri and type, used as
                    // the chooser's initial intents below API 29.
                    appintent.setComponent(new ComponentName(pkgName, clsName));//显示限定Selector模式下的intent为当前app组件
                    manualzieIntents.add(appintent);
                }
            }

            //创建Chooser
            Intent chooserIntent = Intent.createChooser(intent, "Open "+fileName+" with");
            if (chooserIntent == null) {
                return;
            }
            // If every resolver belongs to this app on an API below 29, the chooser is built over
            // the base intent with nothing removed.
            if ((Build.VERSION.SDK_INT >= 29)&&(manualzieComponentNames.size() != 0)) {
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, manualzieComponentNames.toArray(new ComponentName[]{}));
            } else if ((Build.VERSION.SDK_INT < 29)&&(manualzieIntents.size() != 0)) {
                chooserIntent = Intent.createChooser(manualzieIntents.remove(0), "Open "+fileName+" with");
                if (chooserIntent == null) {
                    return;
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, manualzieIntents.toArray(new Parcelable[]{}));
            }

            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void ShareOtherTypeFiles_localAlbum(ObjItem[] files) {
        if (files == null || files.length == 0)
            return;

        ArrayList<Uri> imageUris;
        // Uris are built per file: provider uris on API N and later, file uris before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUris = new ArrayList<>();
            for (ObjItem file : files) {
                Uri contentUri = FileManagerProvider.getUriForFile(file.ObjPath);
                imageUris.add(contentUri);
            }
        } else {
            imageUris = new ArrayList<>();
            for (ObjItem file : files) {
                Uri sourceUri = Uri.fromFile(new File(file.ObjPath));
                imageUris.add(sourceUri);
            }
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);//同时分享多个文件
        shareIntent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setType("image/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        }

        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
            List<Intent> targetIntents = new ArrayList<>();
            List<ComponentName> excludedComponentNames = new ArrayList<>();
            for (ResolveInfo resInfo : resInfos) {

                ActivityInfo info = resInfo.activityInfo;
                if (isOurAPP(info.packageName, info.name)) {
                    excludedComponentNames.add(new ComponentName(info.packageName, info.name));
                } else {
                    Intent targeted = new Intent();
                    targeted.setAction(Intent.ACTION_SEND_MULTIPLE);//同时分享多个文件

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        targeted.setType("image/*");
                        targeted.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                        targeted.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    } else {
                        targeted.setType("image/*");
                        targeted.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    }
                    targeted.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    targeted.setClassName(info.packageName, info.name); // 设置包名
                    targetIntents.add(targeted);
                }
            }
            Intent chooserIntent = Intent.createChooser(shareIntent, "By files.example");
            if (chooserIntent == null) {
                return;
            }
            // The exclusion works as in ShareOtherTypeFile: EXTRA_EXCLUDE_COMPONENTS from API Q,
            // an explicit first target plus initial intents below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && excludedComponentNames.size() != 0) {
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponentNames.toArray(new ComponentName[]{}));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && targetIntents.size() != 0) {
                chooserIntent = Intent.createChooser(targetIntents.remove(0), "By files.example");
                if (chooserIntent == null) {
                    return;
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
            }

            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens Upgrade only for a logged-in user; otherwise the welcome dialog asks the user to log
     * in.
     */
    protected void gotoUpgrade() {
        if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()) {
            Intent versionpriceActivity = GetDestActiIntent("Upgrade");//指定activity的类名
            startActivity(versionpriceActivity);
        } else {
            PopupLogonAlarm();
        }
    }

    /**
     * Rating dialog callback: stores that the prompt should not show again and saves the
     * shown-state string, then offers the store review and the tutorial for an average of 3 or
     * more, and a plain thank-you below 3. Example: 3.0 takes the first branch, 2.5 the second.
     */
    @Override
    public void showMsgToUser(float avgRating, String hasShowedStr, boolean goInnerRate) {
        SharedPreferences sp = ApplicationBase.getInstance().getSharedPreferences(CommonParams.DHQ_SP_NAME, MODE_PRIVATE);
        // commit writes synchronously, so the flag is on disk before the dialog appears.
        sp.edit().putBoolean("ShowRatingUI", false).commit();//不再显示
        sp.edit().putString(Commonparams.RatingHasShowedStr, hasShowedStr).commit();
        if (avgRating >= 3) {
            final android.app.AlertDialog ad = new android.app.AlertDialog.Builder(this).create();
            ad.setTitle("Thank you for your feedback!");
            LocalResource resource = LocalResource.getInstance();
            String showMsg = resource.GetString("rateBack_Up3");
            ad.setMessage(showMsg);

            ad.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Rate on Google Play", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PackageUtil.openGooglePlayReview(FMActivityBase.this, "com.example.filemanager", goInnerRate);
                }
            });

            ad.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Tutorial Video", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(GetDestActiIntent("WatchTutorialByWebview"));
                }
            });

            ad.show();
        } else {
            final android.app.AlertDialog ad = new android.app.AlertDialog.Builder(this).create();
            ad.setTitle("Thank you for your feedback!");
            LocalResource resource = LocalResource.getInstance();
            String showMsg = resource.GetString("rateBack_Under3");
            ad.setMessage(showMsg);

            {
                ad.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            ad.show();
        }
    }

    /**
     * Returns early when a fragment with this tag is already added, so repeated calls show one
     * dialog. The stored shown-state string and goInnerRate are passed to the fragment; an
     * exception from show is only printed.
     */
    public void showRatingUI(boolean goInnerRate) {
        //单例的新必需版本
        DialogFragment alreadyDialog = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment");
        if (alreadyDialog != null && alreadyDialog.isAdded())
            return;

        SharedPreferences sp = ApplicationBase.getInstance().getSharedPreferences(CommonParams.DHQ_SP_NAME, MODE_PRIVATE);
        String hasShowedStr = sp.getString(Commonparams.RatingHasShowedStr, "");
        RatingDialogFragment rateDil = new RatingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appName", "Example File Manager");
        bundle.putString("mTaskTag", "RatingTask_FM");
        bundle.putString("hasShowedStr", hasShowedStr);
        bundle.putBoolean("goInnerRate", goInnerRate);
        rateDil.setArguments(bundle);//传参

        try {
            rateDil.show(getSupportFragmentManager(), "RatingDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads RatingLastCheckValue off the UI thread; when it is true, it is cleared before the
     * dialog is posted, so one true value shows the dialog once.
     */
    protected void checkToShowRatingUI() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = ApplicationBase.getInstance().getSharedPreferences(CommonParams.DHQ_SP_NAME, MODE_PRIVATE);
                boolean lastCheckValue = sp.getBoolean("RatingLastCheckValue", false);
                if (lastCheckValue) {
                    sp.edit().putBoolean("RatingLastCheckValue", false).commit();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRatingUI(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Schedules RatingCheckWorker every 8 hours, first after 60000 ms, only with a network
     * connection. KEEP under the fixed unique name leaves an existing schedule untouched on later
     * calls.
     */
    protected void addCheckRatingWorkManager() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        final String mTaskTag = "RatingTask_FM";
        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(RatingCheckWorker.class, 8, TimeUnit.HOURS)
                        .addTag(mTaskTag)
                        .setInitialDelay(60000, TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork(mTaskTag, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);//避免重复添加
    }

    /**
     * Refreshes the network state and notifies the mask callback with 0 when one is registered;
     * failures are only printed.
     */
    public void checkNetWorkSelf() {
        try {
            NetworkManager.checkNetwork();
            if (ApplicationBase.maskCall != null)
                ApplicationBase.maskCall.stateChange(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any Throwable from the launch, such as no app for the intent, falls back to the built-in
     * WebViewLinks page with the same URL.
     */
    public void openLinksByOutBrowser(Intent intent, String outerURL) {
        try {
            startActivity(intent);
        } catch (Throwable u) {
            Intent newMPAdForLocal = new Intent().setClass(this, WebViewLinks.class);
            newMPAdForLocal.putExtra("LinksURL", outerURL);
            startActivity(newMPAdForLocal);
        }
    }

    /**
     * Acts only when the backup setting is on, in any letter case. While no check is running and
     * the backup service is not running, it claims the flag and checks on a new thread whether a
     * backup is needed. With bindBackupService true and the service already running, it binds with
     * flag 1.
     */
    protected void runBackUpTask(boolean bindBackupService) {
        //已经开始运行备份,或者备份服务正在运行,看下是否需要重新绑定备份服务?
        String backupOnOrOFf = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
        if (!"".equalsIgnoreCase(backupOnOrOFf)) {
            if (backupOnOrOFf.equalsIgnoreCase("on")) {        //check 是否需要重新绑定备份服务
                if (!InRunBackUpTask) {        //本次启动,备份检查和备份服务开启尚未执行
                    // The service test and the claim are separate steps; claimBackUpTask's
                    // synchronized test-and-set is what keeps two callers from both starting a
                    // check.
                    if (!PackageUtil.serviceIsRunningOfAppSelf(Commonparams.backupServicePath) && claimBackUpTask()) {
                        new Thread(new Runnable() {      //备份检测&启动的线程
                            @Override
                            public void run() {
                                Cursor hasNotUploadedItems;
                                BackupDBOperate db4Backup = new BackupDBOperate(FMActivityBase.this);
                                hasNotUploadedItems = db4Backup.GetItemsNotUpload();
                                // A non-null cursor means pending uploads; it is closed at once
                                // because only its presence matters.
                                if (hasNotUploadedItems != null) {        //有待上传的备份内容,开启备份服务
                                    hasNotUploadedItems.close();
                                } else if (!checkNeedToBackup()) {
                                    //no items in DB need to upload, and no local changes: 直接返回
                                    //需要刊显备份类型
                                    toShowThumbnail();
                                    // With nothing pending and no new local files, the flag is
                                    // cleared and the thumbnails shown without starting the
                                    // service.
                                    InRunBackUpTask = false;
                                    return;
                                }

                                //启动备份服务
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After starting the service, its presence is polled up to
                                        // 10 times at 1200 ms intervals, about 12 s in all, and it
                                        // is bound with flag 64 once seen.
                                        AlarmServiceManager.startBackup(mContext);

                                        int tryTimes = 10;
                                        while (tryTimes > 0) {
                                            try {
                                                Thread.sleep(1200);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (PackageUtil.serviceIsRunningOfAppSelf(Commonparams.backupServicePath)) {
                                                toBindBackupService(64);
                                                break;
                                            }
                                            tryTimes--;
                                        }
                                    }
                                }).start();

                                // The flag is cleared when the check thread ends, which can be
                                // before the polling thread has found the service.
                                InRunBackUpTask = false;
                            }
                        }).start();
                    }
                }

                //更新备份缩略图提示,提供刷新功能,若用户在外地设置了备份内容,重新刊显在这可以更新缩略图提示!
                //再次bind,配合该部分
                if (bindBackupService) {    //check 备份缩略图提示是否显示完整
                    if (PackageUtil.serviceIsRunningOfAppSelf(Commonparams.backupServicePath)) {
                        toBindBackupService(1);
                    }
                }
            }
        }
    }

    /**
     * Synchronized test-and-set: only the first caller while the flag is clear gets true.
     */
    private synchronized boolean claimBackUpTask() {
        if (InRunBackUpTask)
            return false;
        InRunBackUpTask = true;
        return true;
    }

    /**
     * Returns true when there is no backup record, no backup task, no usable folder path, a folder
     * that is missing or has length 0, or a folder holding a newer media file than the last
     * backed-up file's modify time. Any exception also counts as true.
     */
    private boolean checkNeedToBackup() {
        BackupDBOperate db = null;
        try {
            db = new BackupDBOperate(mContext);
            //取出最新的纪录
            FileInfoRecord newBackupedItem = db.GetNewestBackupedItem();
            if (newBackupedItem != null) {
                Date lastBackupDate = StringUtil.UTCToLocalDate(newBackupedItem.fileModifyTime);
                String timeStr = "" + lastBackupDate.getTime();
                if ("".equalsIgnoreCase(timeStr))
                    needToBackUp = true;
                else {        //检测本地文件是否有变化
                    Cursor allBackupTaskRecord = db.loadAllBackupTaskRecord();
                    if (allBackupTaskRecord == null || allBackupTaskRecord.getCount() < 1) {
                        if (allBackupTaskRecord != null)
                            allBackupTaskRecord.close();
                        db.close();
                        db = null;
                        needToBackUp = true;
                    } else {
                        StringBuilder allLocalFolderBuffer = new StringBuilder();

                        allBackupTaskRecord.moveToFirst();
                        while (!allBackupTaskRecord.isAfterLast()) {
                            SyncTaskRecord syncTaskRecord = db.CursorToBackupTaskRecord(allBackupTaskRecord);
                            if (syncTaskRecord != null) {
                                if (syncTaskRecord.localFolderPath != null && !"".equalsIgnoreCase(syncTaskRecord.localFolderPath)) {
                                    allLocalFolderBuffer.append(syncTaskRecord.localFolderPath);
                                    // Paths are joined with a separator and split again; Java's
                                    // split drops trailing empty parts. Example: /a and /b give
                                    // /a_###_###_/b, which splits into [/a, /b].
                                    if (!allBackupTaskRecord.isLast())
                                        allLocalFolderBuffer.append("_###_###_");
                                }
                            }
                            allBackupTaskRecord.moveToNext();
                        }
                        allBackupTaskRecord.close();
                        db.close();
                        db = null;

                        String allLocalFolderBufferStr = allLocalFolderBuffer.toString().trim();
                        if (allLocalFolderBufferStr.equalsIgnoreCase("")) {
                            //忽略检测
                            needToBackUp = true;
                        } else {
                            String[] localFolders = allLocalFolderBufferStr.split("_###_###_");
                            if (localFolders.length == 0)
                                needToBackUp = true;
                            else {
                                for (String folderPath : localFolders) {
                                    if (folderPath == null || folderPath.equalsIgnoreCase("")) {
                                        //忽略检测
                                        needToBackUp = true;
                                    } else {
                                        // Each non-empty folder resets the result to false before
                                        // it is checked, so an earlier true from an empty entry is
                                        // overwritten by a later unchanged folder.
                                        needToBackUp = false;
                                        File folderPathF = new File(folderPath);
                                        if (!folderPathF.exists() || folderPathF.length() == 0) {
                                            needToBackUp = true;
                                            break;
                                        } else {
                                            if (ContainsNewFile(folderPathF, lastBackupDate.getTime())) {
                                                needToBackUp = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else
                needToBackUp = true;
        } catch (Exception e) {
            needToBackUp = true;
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return needToBackUp;
    }

    /**
     * Depth-first search for entries that are media files or directories, modified after
     * lastBackupTime, not hidden and not starting with a dot. Any such file returns true at once;
     * otherwise each such directory is searched in turn. Directories not themselves newer are not
     * entered, so a new file inside an old folder is not found.
     */
    private boolean ContainsNewFile(File folderPathF, long lastBackupTime) {
        File[] newFiles = folderPathF.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                //!isHidden判断条件无法在带点的隐藏目录下取出任何文件,该条件并不妥当,需要判断文件名!
                return (StringUtil.isMedia(file.getName()) || file.isDirectory()) && file.lastModified() > lastBackupTime && !file.isHidden() && !file.getName().startsWith(".");
            }
        });
        if (newFiles != null) {
            if (newFiles.length >= 1) {
                List<File> directories = null;
                for (File td : newFiles) {
                    if (td.isFile())
                        return true;
                    else {
                        if (directories == null)
                            directories = new ArrayList<>();
                        directories.add(td);
                    }
                }

                // Reaching here means every match was a directory, so the list has been created
                // and is not empty.
                if (directories.size() > 0) {
                    for (File td : directories) {
                        if (ContainsNewFile(td, lastBackupTime))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Variant without the hidden-file filters: any newer media file or directory returns true at
     * once; otherwise every subdirectory is searched, whatever its own modify time.
     */
    private boolean isContainNewFile(File folderPathF, long lastBackupTime) {
        File[] newFiles = folderPathF.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return (StringUtil.isMedia(file.getName()) || file.isDirectory()) && file.lastModified() > lastBackupTime;
            }
        });
        if (newFiles != null && newFiles.length > 0)
            return true;
        else {
            File[] newDirs = folderPathF.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            if (newDirs != null && newDirs.length > 0) {
                boolean hasContent = false;
                for (File td : newDirs) {
                    hasContent = isContainNewFile(td, lastBackupTime);
                    if (hasContent)
                        break;
                }
                return hasContent;
            } else
                return false;
        }
    }

    /**
     * Called with 64 after the backup service has been started and with 1 for a refresh bind, in
     * both cases from threads other than the UI thread when runBackUpTask was started from the
     * receiver.
     */
    public abstract void toBindBackupService(int flag);

    /**
     * Called from the backup check thread when no backup is needed, so an implementation that
     * touches views must switch to the UI thread itself.
     */
    public abstract void toShowThumbnail();

    /**
     * Shows a spinner dialog at the bottom of the screen that cannot be cancelled; it is not
     * stored in a field.
     */
    public void showRotatingProgressBar() {
        ProgressDialog mDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        mDialog.setMessage("");
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setIndeterminate(true);//禁用掉中间一直无动画的图片
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;//默认在中间显示
            window.setAttributes(attributes);
        }

        mDialog.show();
    }

    /**
     * Returns the number of transfer tasks with a non-empty error for the current customer, or 0
     * when the query throws.
     */
    public int checkIfTransferIssues() {
        try {
            TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
            return transferTaskDBOperate.getErrorNotEmptyNum();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Expects rv's child 1 to be a LinearLayout whose child 4 is the anchor button. The popup is
     * measured before showing so it can be placed with its right edge at the anchor's centre and
     * its bottom half the anchor's height above the anchor's top.
     */
    public void showMoreViewFileActions(LinearLayout rv) {
        if (rv == null)
            return;

        int viewPopSelectOptionsID = LocalResource.getInstance().GetLayoutID("actionsselection");
        LinearLayout rv1 = (LinearLayout) rv.getChildAt(1);

        View ivMore = rv1.getChildAt(4);//Toolbar 距离两边都有一定距离,不能精确的获取点击位置,统一弹出在右侧按键的上方

        View publish_shareView = LayoutInflater.from(getBaseContext()).inflate(viewPopSelectOptionsID, null, false);
        PopupWindow publish_share_pop = new PopupWindow(publish_shareView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        //计算视图大小
        publish_shareView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = publish_shareView.getMeasuredHeight();  //获取测量后的高度
        int popupWidth = publish_shareView.getMeasuredWidth();    //获取测量后的宽度

        publish_share_pop.setContentView(publish_shareView);
        publish_share_pop.setBackgroundDrawable(getResources().getDrawable(LocalResource.getInstance().GetDrawableID("arrowshadow2"), getTheme()));
        publish_share_pop.setFocusable(true);//设置点击其它区域非可点击区时，popwindow自动消失
        publish_share_pop.setOutsideTouchable(true);
        publish_share_pop.update();
        publish_share_pop.setAnimationStyle(LocalResource.getInstance().GetStyleID("popwindow_anim_style"));

        int[] location = new int[2];
        ivMore.getLocationOnScreen(location);

        int ivWidth = ivMore.getWidth();
        int ivHeight = ivMore.getHeight();

        //向上移动到控件顶端显示,向左移动,确保显示完整
        publish_share_pop.showAtLocation(ivMore, Gravity.NO_GRAVITY,
                location[0] - popupWidth + ivWidth / 2,
                location[1] - popupHeight - ivHeight / 2);

        //刷新当前页
        publish_shareView.findViewById(LocalResource.getInstance().GetIDID("refreshNowPos")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish_share_pop.dismiss();

                refreshCurrentPage();
            }
        });

        //设为背景
        publish_shareView.findViewById(LocalResource.getInstance().GetIDID("setAsPaper")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish_share_pop.dismiss();

                setAsHomePaper();
            }
        });

        //设锁屏
        publish_shareView.findViewById(LocalResource.getInstance().GetIDID("setAsLock")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish_share_pop.dismiss();

                setAsScreenPaper();
            }
        });
    }

    /**
     * Empty hook run by the lock-screen item of the popup; it does nothing unless a subclass
     * overrides it.
     */
    protected void setAsScreenPaper() {
    }

    /**
     * Empty hook run by the wallpaper item of the popup; subclasses supply the behaviour.
     */
    protected void setAsHomePaper() {
    }

    /**
     * Empty hook run by the refresh item of the popup; subclasses supply the behaviour.
     */
    protected void refreshCurrentPage() {
    }
}
