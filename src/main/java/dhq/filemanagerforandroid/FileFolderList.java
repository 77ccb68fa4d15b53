/*
 * Hosts the app's main browser screen and switches it between tabs for cloud storage, shares,
 * local storage, sync and backup, account, an FTP server and a photo album. onCreate wires the
 * views, the select-mode handler, the search list and the path bar, in that order. onResume then
 * reads one-shot intent extras, saved settings and shortcut preferences to pick the tab and path
 * before calling SwitchTab. Path, tab and navigation state is shared with the base classes and
 * read by goUpLevel, onBackPressed and the long-press menus. Background threads report back
 * through mHandler_FMABase, runOnUiThread or selectHandler. BackupUIHandler turns backup progress
 * callbacks into text, thumbnails and progress bars in the backup section.
 */
package dhq.filemanagerforandroid;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import com.cydanix.album.adapter.AlbumFileListAdapter2;
import com.cydanix.album.model.ImageScannerModelImpl2;
import dhq.InterFace.DoActionStateCallBack;
import dhq.base.FMActivityBase;
import dhq.common.data.DataSourceType;
import dhq.common.data.ILogOff;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.HScrollTitleView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.TransferTaskManager;
import dhq.data.Commonparams;

import java.io.File;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import dhq.adapter.AlbumFileListAdapter2_server;
import dhq.base.NewEditFileBase;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.FileInfoRecord;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SyncTaskRecord;
import dhq.common.ui.IconTextView;
import dhq.common.util.DocumentsUtils;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;
import dhq.common.util.xlog.XLog;
import java.net.URLDecoder;
import java.util.List;
import android.app.Service;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import androidx.appcompat.app.AlertDialog;
import dhq.common.data.Clipboard;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import java.util.ArrayList;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import dhq.adapter.Adapter_menu;
import dhq.base.AppCoreBase;
import dhq.common.data.LockFileInfo;
import dhq.data.FolderView;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import dhq.common.util.PackageUtil;
import dhq.common.util.StorageUtil;
import dhq.fragment.AddFavoritesDialogFragment;
import dhq.provider.MyCloudProviderUtil;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.PopupWindow;
import androidx.appcompat.widget.PopupMenu;
import dhq.common.data.TransferTaskDBOperate;
import dhq.ui.BadgeView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ListView;
import dhq.adapter.Adapter_View_search_result;
import dhq.common.ui.CustomDialog;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import com.cydanix.album.util.Constants;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.FileUtil;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.DocumentsContract;
import android.widget.ProgressBar;
import androidx.core.content.ContextCompat;
import dhq.InterFace.ActionStateEnum;
import dhq.common.data.ObjLocalItem;
import dhq.common.data.TransferTaskData;
import dhq.fragment.TransFragment;
import dhq.fragment.ViewEventLogsDialogFragment;
import java.util.Date;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.Menu;
import android.widget.Toast;
import dhq.common.data.BackupEventInfo;
import dhq.common.data.BackupEventInfoDBOperate;
import dhq.common.data.ProgressInfo;
import dhq.common.itface.ITransferTaskManagerProgressHandler;

/**
 * Drag handler for a floating view. The bounds it ends on are kept in the margin fields so the
 * position can be restored, and are reset when the orientation changes.
 *
 * Activity for the file and folder list. It also receives log-off, touch, show-state, action-state
 * and transfer-list callbacks.
 *
 * The file list activity. It also receives transfer task and backup progress callbacks through
 * BackupUIHandler.
 */
public class FileFolderList extends FileFolderListADESBase implements ILogOff, View.OnTouchListener, ShowStateCallBack,
        DoActionStateCallBack, TransferTaskListInterface {

    /**
     * This is static, so every instance shares it. goUpLevel reads "localhome" and resets it to
     * "localsdcard".
     *
     * Static, so the value is shared across instances. It is reset to "localsdcard" when a granted
     * storage tree is opened.
     *
     * This is static, so the last origin ("localsdcard" or "localhome") is shared by every
     * instance.
     */
    public static String currentfrom = "localsdcard";
    /**
     * Raw screen X of the previous touch event; onTouch takes each move's delta from it and stores
     * the new position after the view is laid out again.
     */
    int lastX;
    /**
     * Raw screen Y of the previous touch event, paired with lastX so the dragged view follows the
     * finger by the difference between two events rather than by absolute position.
     */
    int lastY;
    /**
     * True until the first onResume, then set again on every pause.
     *
     * Starts true, so refreshAccount posts nothing until this flag is cleared.
     */
    private boolean pausedOrLogoff = true;
    /**
     * One handler instance per activity; each of its callbacks posts to mHandler_FMABase or
     * runOnUiThread, so backup code on other threads can call it safely with respect to view
     * access.
     */
    protected final BackupUIHandler backupRefreshCallback = new BackupUIHandler();
    //上一次刷新账户信息的时间点
    private long lasTime = 0L;
    /**
     * Only increments a counter printed in the refreshAccount debug log, so repeated refresh
     * attempts can be told apart in logcat.
     */
    private int testID = 0;
    //上一次搜索的内容
    private String lastSearchedPart = "";
    /**
     * Last upload speed text from CalculateSpeed, in a form like "512.5 KB/S"; Update strips
     * "KB/S" and parses the rest, and an empty value means no speed has been computed yet, which
     * hides the speed and time-left texts.
     */
    private String lastSpeed = "";
    // Time when the thumbnail was last updated
    private long lastUpdate = 0L;

    @Override
    public void onCreate(Bundle bundle) {
        // The base class must finish its own setup first, because every following step uses views
        // and fields such as toolbarTxt, imageSearch and mSearchBarLayout that this class does not
        // create.
        super.onCreate(bundle);

        // ilogoff points back at this activity so log-off callbacks reach it; onBackPressed sets
        // it again before switching tabs.
        ilogoff = this;

        initHandler();
        // Must run before addSearchFUNCWithEvent, because that method passes selectHandler to the
        // search result adapter; the handler would still be null if the order were swapped.
        addSelectModelUI();

        // fileAPI is the same object as apiUtil, so uploads started from onActivityResult and
        // trySaveFileWith_utf16 use the API instance the base class already configured.
        fileAPI = apiUtil;

        // SyncTab is registered as a lifecycle observer, so it gets this activity's lifecycle
        // events without onResume or onPause calling it directly.
        syncTab = new SyncTab(this);
        // 注册页面生命周期管理
        getLifecycle().addObserver(syncTab);
        // A placeholder item named Root for the starting path, so search, favorites and the
        // long-press menus have a currentObjItem to read before any folder has been bound.
        currentObjItem = new ObjItem();
        currentObjItem.ObjPath = this.currentPath;
        currentObjItem.ObjName = "Root";


        initViewClickAction();

        addNavigationWithEvent();

        addSearchFUNCWithEvent();
        btnRightViewAndListener();

        changeView();

        // Callbacks from the breadcrumb path bar: refreshPathView keeps the deepest segment in
        // view, bindNewPath opens a tapped segment, and copyTouchedPath copies a long-pressed
        // segment.
        toolbarTxt.setBindPathCallBack(
                new HScrollTitleView.NewFullPathSetCallBack() {
                    @Override
                    public void refreshPathView() {
                        // Assumes the path bar's first child is its HorizontalScrollView; the
                        // scroll is posted so it runs after the new segments have been laid out,
                        // otherwise fullScroll would measure the old width.
                        final HorizontalScrollView scrollView = (HorizontalScrollView) toolbarTxt.getChildAt(0);
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_RIGHT);

                            }
                        });
                    }

                    @Override
                    public void bindNewPath(String e) {
                        String walk = e;
                        // Only checks the permission here without asking for it; the request at
                        // the else branch runs only when local storage is actually blocked.
                        AppBase.canUseLocalStorage = PermissionUtil
                                .checkStoragePermission(FileFolderList.this);
                        if (AppBase.canUseLocalStorage || dataSourceType == DataSourceType.CloudStorage) {
                            if (dataSourceType != DataSourceType.CloudStorage) {
                                // dhq_local_root stores every local storage root in one string
                                // joined by "##@##". If the tapped segment is a prefix of any
                                // root, for example "\storage" against "/storage/emulated/0/", it
                                // lies above the user's storage, so the virtual local home
                                // "\sdcard" is bound instead.
                                String[] root = SystemSettings.GetValueByKey("dhq_local_root").split("##@##");
                                for (String i : root) {
                                    if (i.startsWith(walk)) {
                                        walk = "\\sdcard";
                                        break;
                                    }
                                }
                            }
                            // Cloud paths and local paths below a root are bound as tapped; false
                            // is passed as the same flag the other navigation calls use when
                            // changing folders.
                            bindData(walk, false);
                        } else {
                            // Request code 101 returns through onRequestPermissionsResult or
                            // onActivityResult. fromRequestPermission becomes true only when
                            // access is still missing, which makes the next onResume skip its tab
                            // restore once.
                            AppBase.canUseLocalStorage = PermissionUtil
                                    .checkStoragePermission(FileFolderList.this, 101);
                            fromRequestPermission = AppBase.canUseLocalStorage ? false : true;
                        }
                    }

                    public void copyTouchedPath(String touchedPath) {
                        // The clipboard service can be null, so the copy is guarded, while the
                        // confirmation toast is shown in both cases.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("ObjPath", touchedPath);
                        if (clipboard != null)
                            clipboard.setPrimaryClip(clip);
                        showToastInCenter("Copied: " + touchedPath);
                    }
                });
        // A logged-on user is asked for storage access at start-up with code 101, so local tabs
        // and backup can read files; anonymous users are asked later when they open local storage.
        if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()) {
            AppBase.canUseLocalStorage = PermissionUtil
                    .checkStoragePermission(FileFolderList.this, 101);
        }

        // Android 13 and later need a runtime grant before notifications can be posted; request
        // code 107 is not handled in this class.
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionUtil.checkPostNotificationPermission(FileFolderList.this, 107);
        }

        findViewById(R.id.solve_go_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar stays up while TransferCenter starts; onResume calls
                // DestroyProgressBar, which clears it when the user comes back.
                ShowProgressBar(getString(LocalResource.getInstance().GetStringID("TransferListBase_load_tip")));

                Intent intent = ActivityBase.GetDestActiIntent("TransferCenter");
                startActivityForResult(intent,9);
            }
        });


        // fixDB starts its own thread, and the image scan below runs on another. Neither blocks
        // onCreate, and scan failures are only printed.
        fixDB();
        addCheckRatingWorkManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageScannerModelImpl2.scanAllFilesInDirectory(getApplicationContext());
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Backup is restarted on every resume on Android 8.0 and later only; older versions
            // reach runBackUpTask through backupOnOrOff.
            runBackUpTask(true);
        }
        LoginBase.Loginshowpartly = false;
        DestroyProgressBar();
        // Cleared before refreshAccount, because that method's worker thread returns at once while
        // the flag is still true from construction or the last pause.
        pausedOrLogoff = false;
        refreshAccount();
        if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()) {
            SystemSettings settings = new SystemSettings(this);
            // isFirstLogin is stored per customer; an empty value means it was never set, so it
            // becomes "1" and the first-backup dialog appears once for each account on this
            // device.
            String isFirst = settings.GetValue("isFirstLogin", ApplicationBase.getInstance().Customer.CustomerID);
            if (isFirst.equals("")) {
                settings.UpdateKey("isFirstLogin", "1", ApplicationBase.getInstance().Customer.CustomerID);
                syncTab.PopupFirstBackUpDialog();
            }
            settings.Close();
        } else {
            // With no logged-on customer, only the local and FTP tabs are usable. A from_login_to
            // extra of "local" or "ftp" opens that tab and is then blanked, so a later resume does
            // not switch again.
            Intent intent = getIntent();
            if (intent != null && intent.getStringExtra("from_login_to") != null
                    && intent.getStringExtra("from_login_to").equalsIgnoreCase("local")) {
                SwitchNavigation(LocalResource.getInstance().GetIDID("navigation_localstorage_FFlist"));
                intent.putExtra("from_login_to", "");
            } else if (intent != null && intent.getStringExtra("from_login_to") != null
                    && intent.getStringExtra("from_login_to").equalsIgnoreCase("ftp")) {
                preTabOfBtnLeft = 5;
                SwitchNavigation(LocalResource.getInstance().GetIDID("tab_ftp_server_FFList"));
                intent.putExtra("from_login_to", "");
            } else if (navigation != 2 && navigation != 5) {
                Intent in = GetDestActiIntent("Splash");
                this.startActivity(in);
                finish();
            }
        }

        String from = "";
        // getIntent can be null here, because the branches below call setIntent(null) after
        // consuming their extras.
        if (getIntent() != null && getIntent().getExtras() != null)
            from = getIntent().getExtras().getString("from");
        if (from != null && from.equalsIgnoreCase("UploadFileFromOutBase")) {

            // Files shared into the app arrive as two parallel arrays: filepath[i] is uploaded
            // under the display name realname[i] into parentpath. nowIndex advances for null paths
            // too, so names stay aligned, and realname needs at least as many entries as filepath.
            String parentpath = getIntent().getExtras().getString("parentpath");
            String[] filePathSelected = getIntent().getExtras().getStringArray("filepath");
            String[] names = getIntent().getExtras().getStringArray("realname");
            Intent in = getIntent();
            in.removeExtra("from");
            in.removeExtra("parentpath");
            in.removeExtra("filepath");
            in.removeExtra("realname");
            // Extras are removed and the intent cleared before uploading, so a second onResume,
            // for example after TransferCenter returns, cannot queue the same files again.
            setIntent(null);

            int nowIndex = 0;
            if (filePathSelected != null && names != null) {
                for (String iie : filePathSelected) {
                    String n = names[nowIndex++];
                    if (iie != null) {
                        UploadFile(iie, parentpath, true, n);
                    }
                }
                startActivity(FMActivityBase.GetDestActiIntent("TransferCenter"));
            }
        } else if (from != null && (from.equalsIgnoreCase("TransferTaskAdapter") ||
                from.equalsIgnoreCase("Favoritelist"))) {
            String realPath = getIntent().getExtras().getString("parentpath");
            // State 1 marks a cloud path. A path starting with two backslashes is a share and
            // selects navigation 1 with the CURRENT_DATASOURCE_Share key; any other cloud path
            // selects 0 with CURRENT_DATASOURCE_MyStorage, and anything else is local, navigation
            // 2.
            int cloudOrLocal = getIntent().getExtras().getInt("State");

            Intent in = getIntent();
            in.removeExtra("from");
            in.removeExtra("parentpath");
            in.removeExtra("State");
            setIntent(null);
            if (cloudOrLocal == 1) {
                if (realPath!=null && realPath.startsWith("\\\\")) {
                    navigation=1;
                    SystemSettings settings=new SystemSettings(mContext);
                    settings.UpdateKey("CURRENT_DATASOURCE_Share",realPath);
                    settings.Close();
                } else {
                    navigation=0;
                    SystemSettings settings=new SystemSettings(mContext);
                    settings.UpdateKey("CURRENT_DATASOURCE_MyStorage",realPath);
                    settings.Close();
                }
            } else {
                navigation=2;
                SystemSettings settings=new SystemSettings(mContext);
                settings.UpdateKey("CURRENT_DATASOURCE_Local",realPath);
                settings.Close();
            }
            // Only a favorite binds the path immediately. For TransferTaskAdapter just the tab
            // number and the saved path are updated here, before the tab switch further down.
            if(from.equalsIgnoreCase("Favoritelist")) {
                bindData(realPath,false);
            }

        }

        // Skipped for one resume after a permission request, so returning from the system
        // permission screen does not re-run shortcut handling and SwitchTab; the flag is cleared
        // at the end of this block.
        if (fromRequestPermission == false) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getInstance().getApplicationContext());

            // A launcher shortcut leaves fromshortcut = "addShortcut" with its type, path and
            // owner in default preferences. Local shortcuts open for anyone; share and storage
            // shortcuts open only when nobody is logged on (id 0) or the saved cusid matches the
            // current customer, and otherwise a toast explains the mismatch.
            if (sharedPreferences.getString("fromshortcut", "").equalsIgnoreCase("addShortcut")) {
                String shorcut_type = sharedPreferences.getString("shorcut_type", "");
                String shorcut_path = sharedPreferences.getString("shorcut_path", "");
                long cusid = sharedPreferences.getLong("cusid", 0);

                if (shorcut_type.equalsIgnoreCase("local"))
                    dataSourceType = DataSourceType.LocalStorage;
                else
                    dataSourceType = DataSourceType.CloudStorage;
                checkPathExist(shorcut_path);

                if (shorcut_type.equalsIgnoreCase("local")) {
                    navigation=2;
                    SystemSettings settings=new SystemSettings(getApplicationContext());
                    settings.UpdateKey("CURRENT_DATASOURCE_Local",shorcut_path);
                    settings.Close();
                }
                else if (ApplicationBase.getInstance().GetCustomID() == 0 || ApplicationBase.getInstance().GetCustomID() == cusid) {
                    if(shorcut_type.equalsIgnoreCase("share")) {
                        navigation=1;
                        SystemSettings settings=new SystemSettings(getApplicationContext());
                        settings.UpdateKey("CURRENT_DATASOURCE_Share",shorcut_path);
                        settings.Close();
                    }
                    if(shorcut_type.equalsIgnoreCase("storage")) {
                        navigation=0;
                        SystemSettings settings=new SystemSettings(getApplicationContext());
                        settings.UpdateKey("CURRENT_DATASOURCE_MyStorage",shorcut_path);
                        settings.Close();
                    }
                } else showToast(R.string.shortcut_cusidissue);
            }

            // When fromCreateNewTask is set, the shortcut marker is kept and no tab switch happens
            // on this resume; the flag is reset just below, so only one resume is skipped.
            if (Commonparams.fromCreateNewTask == false) {
                sharedPreferences.edit().putString("fromshortcut", "").apply();

                // Opening the photo album tab from a resume sets setSAlbumVisibleFromResume before
                // SwitchTab runs.
                if(navigation==6)
                    setSAlbumVisibleFromResume=true;

                SwitchTab(navigation);
            }

            fromRequestPermission = false;
            Commonparams.fromCreateNewTask = false;
        }

        setStateOfMoreNow();

        // Registers this activity as the transfer task callback only while it is in the
        // foreground; onPause sets it back to null.
        TransferTaskManager.setSetCurrentTransferTask(this);

        AppBase.maskCall = FileFolderList.this;
        checkNetWorkSelf();
        // The offline banner follows HostReachable as known at resume time; stateChange updates it
        // later when connectivity changes.
        findViewById(R.id.offlineTip).setVisibility(ApplicationBase.getInstance().HostReachable == true ? View.GONE : View.VISIBLE);
        LogUtil.logNetStateInfoToFile("FFList set in resume, ApplicationBase.getInstance().HostReachable = " +
                ApplicationBase.getInstance().HostReachable);

        try {
            // notHandleOpenFile holds one pending cloud path. It is blanked right away so it is
            // handled at most once, and it opens only if a cached copy exists locally.
            String pathwait2Open = SystemSettings.GetValueByKey("notHandleOpenFile");
            SystemSettings.SetValueByKey("notHandleOpenFile", "");
            if (!TextUtils.isEmpty(pathwait2Open)) {
                String outPath = PathUtil.GetCachedFilePath(pathwait2Open, "");
                File f = new File(outPath);
                if (f.exists()) {
                    DestroyProgressBar();

                    ObjItem mObjItem = new ObjItem();
                    mObjItem.ObjName = f.getName();
                    mObjItem.ObjType = 1;
                    mObjItem.ObjPath = pathwait2Open;
                    mObjItem.DataSource = DataSourceType.CloudStorage;
                    Intent intent = new Intent();
                    intent.putExtra("objItem", mObjItem);
                    openFileInResume = true;
                    // Result code 8 is not RESULT_OK (-1), so this class's own switch returns
                    // early and only the superclass's handling of request 11 acts on the built
                    // item.
                    onActivityResult(11, 8, intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApplicationBase.setupDataWithCurrentPath(this.currentPath);

        // checkIfTransferIssues returns a count; any positive value shows the conflicts banner,
        // and zero hides it again.
        if(checkIfTransferIssues()>0)
            findViewById(R.id.encounted_Conflicst).setVisibility(View.VISIBLE);
        else findViewById(R.id.encounted_Conflicst).setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
        DestroyProgressBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any refreshAccount thread that has not yet passed its check will now return without
        // calling the API; maskCall and the transfer callback are cleared so background work stops
        // calling into a paused screen.
        pausedOrLogoff = true;
        AppBase.maskCall = null;
        TransferTaskManager.setSetCurrentTransferTask(null);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void addNavigationWithEvent() {

        LinearLayout tab_mystorage = (LinearLayout) findViewById(LocalResource.getInstance()
                .GetIDID("navigation_mystorage_FFlist"));
        LinearLayout tab_mycloud = (LinearLayout) findViewById(LocalResource.getInstance()
                .GetIDID("navigation_share_FFlist"));
        LinearLayout tab_localstorage = (LinearLayout) findViewById(LocalResource.getInstance()
                .GetIDID("navigation_localstorage_FFlist"));
        LinearLayout tab_syncfolder = (LinearLayout) findViewById(LocalResource.getInstance()
                .GetIDID("manage_synchronization_FFlist"));
        LinearLayout tab_myAccount = (LinearLayout) findViewById(LocalResource.getInstance()
                .GetIDID("myAccountTab_FFlist"));
        LinearLayout ftp_server_FFList = (LinearLayout) findViewById(LocalResource.getInstance()
                .GetIDID("tab_ftp_server_FFList"));
        LinearLayout tab_photoAlbum = (LinearLayout) findViewById(LocalResource.getInstance()
                .GetIDID("navigation_photos_FFlist"));
        // Array index equals the navigation number used everywhere else: 0 my storage, 1 shares, 2
        // local, 3 sync, 4 account, 5 FTP server, 6 photos. onBackPressed and the menu handler
        // depend on that numbering.
        navigates = new LinearLayout[7];
        navigates[0] = tab_mystorage;
        navigates[1] = tab_mycloud;
        navigates[2] = tab_localstorage;
        navigates[3] = tab_syncfolder;
        navigates[4] = tab_myAccount;
        navigates[5] = ftp_server_FFList;
        navigates[6] = tab_photoAlbum;

        for (LinearLayout targetBtn : navigates) {
            targetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Search results from the previous tab are dropped before switching, so they
                    // are not shown against another data source.
                    temp_result_search_all.clear();
                    listResult_search.clear();
                    SwitchNavigation(view.getId());
                }
            });
        }

    }

    /*Tool Method*/
    private void goUpLevel() {
        // Photo album mode, path "/album". Inside an album folder, the first back press clears the
        // static selection and a second returns to the cover grid; at the cover grid, a selection
        // is cleared first, and otherwise local home "\sdcard" is bound.
        if (currentPath != null && currentPath.equalsIgnoreCase("/album") && oneFolderFragment != null) {
            if (oneFolderFragment.CurrentPath != null && !"".equalsIgnoreCase(oneFolderFragment.CurrentPath)) {
                if (AlbumFileListAdapter2.mCheckStates.size() > 0) {
                    AlbumFileListAdapter2.mCheckStates.clear();
                    oneFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                    refreshSelectedUI(false);
                } else {
                    oneFolderFragment.CurrentPath = "";
                    oneFolderFragment.goCovers();
                }
            } else {
                if (oneFolderFragment.albumFileListAdapter != null &&
                        oneFolderFragment.albumFileListAdapter.mCheckStates != null &&
                        oneFolderFragment.albumFileListAdapter.mCheckStates.size() > 0) {
                    oneFolderFragment.albumFileListAdapter.mCheckStates.clear();
                    oneFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                    refreshSelectedUI(false);
                } else
                    bindData("\\sdcard", false, dataSourceType);
            }

            return;
        }
        /*Specail Case - Cloud Storage*/
        if (dataSourceType == DataSourceType.CloudStorage
                && currentPath != null && (currentPath.equalsIgnoreCase("\\")
                || currentPath.equalsIgnoreCase("")|| currentPath.equalsIgnoreCase("\\\\"))) {
            bindData(currentPath, false);
            return;
        }

        /*Stage - Cancel Checked State*/
        if (arrayAdapter.GetSelectedCount() >= 1) {
            makeSureDeselect();
            return;
        }
        /*Local Storage*/
        if (currentfrom.equalsIgnoreCase("localhome")) {
            String localPic = SystemSettings.GetValueByKey("dhq_local_root");
            String localPic_dcim = "/sdcard/dcim";
            if (localPic != null) {
                String[] temps = localPic.split("##@##");
                if (temps.length >= 1)
                    localPic_dcim = temps[0] + "dcim";
                localPic_dcim = localPic_dcim.replace("/", "\\");
            }
            String localPic_pictures = "/sdcard/pictures";
            if (localPic != null) {
                String[] temps = localPic.split("##@##");
                if (temps.length >= 1)
                    localPic_pictures = temps[0] + "pictures";
                localPic_pictures = localPic_pictures.replace("/", "\\");
            }
            String localPic_download = "/sdcard/download";
            if (localPic != null) {
                String[] temps = localPic.split("##@##");
                if (temps.length >= 1)
                    localPic_download = temps[0] + "download";
                localPic_download = localPic_download.replace("/", "\\");
            }
            String localPic_music = "/sdcard/music";
            if (localPic != null) {
                String[] temps = localPic.split("##@##");
                if (temps.length >= 1)
                    localPic_music = temps[0] + "music";
                localPic_music = localPic_music.replace("/", "\\");
            }
            String localPic_filemanager = "/sdcard/CloudStorage/filemanager";
            if (localPic != null) {
                String[] temps = localPic.split("##@##");
                if (temps.length >= 1)
                    localPic_filemanager = temps[0] + "CloudStorage/filemanager";
                localPic_filemanager = localPic_filemanager.replace("/", "\\");
            }
            if (currentPath.equalsIgnoreCase(localPic_filemanager)
                    || currentPath.equalsIgnoreCase(localPic_music)
                    || currentPath.equalsIgnoreCase(localPic_download)
                    || currentPath.equalsIgnoreCase(localPic_pictures)
                    || currentPath.equalsIgnoreCase(localPic_dcim)) {
                bindData("\\sdcard", false);
                // Resetting the origin means later up-navigation from other folders walks parents
                // normally.
                currentfrom = "localsdcard";
                return;
            }
        }
        String noBslashCpath = currentPath;
        String current_sdcard = currentPath.replace("\\", "/");
        String localRoot = SystemSettings.GetValueByKey("dhq_local_root");
        // Local paths at a storage root go to the virtual home. For example, "\storage\emulated\0"
        // becomes "/storage/emulated/0", which the root string "/storage/emulated/0/" contains, so
        // "\sdcard" is bound.
        if (dataSourceType == DataSourceType.LocalStorage &&
                (noBslashCpath.toLowerCase().endsWith("\\sdcard") ||
                        noBslashCpath.toLowerCase().endsWith("\\sdcard\\")
                        || localRoot.contains(current_sdcard))) {
            bindData("\\sdcard", false);
            return;
        }

        /*Trim the path string from the right end*/
        if (currentPath.endsWith("\\\\")) {
            // Trailing separators are trimmed first, so "\Docs\Sub\" and "\Docs\Sub" both find the
            // same last separator below.
            currentPath = currentPath.substring(0, currentPath.length() - 2);
        }
        if (currentPath.endsWith("\\")) {
            currentPath = currentPath.substring(0, currentPath.length() - 1);
        }


        // The parent is everything before the last backslash. An index of 0 or 1 is moved forward
        // one place, so a top cloud folder keeps its root and a share keeps both leading
        // backslashes. For example, "\Docs\Sub" gives "\Docs", "\Docs" gives "\", and a share
        // named after two backslashes gives the two-backslash root.
        int tempStart = currentPath.lastIndexOf("\\");

        if (tempStart == 0 || tempStart == 1)
            tempStart++;

        String requstPath = currentPath.substring(0, tempStart);
        Log.e("go up path - current-", currentPath);
        Log.e("go up path - request-", requstPath);
        // A parent that comes out empty falls back to the cloud root "\".
        if (requstPath.equalsIgnoreCase(""))
            requstPath = "\\";
        if (dataSourceType == DataSourceType.LocalStorage) {
            // For local storage the folder being left is saved in forward-slash form under
            // current_sdcard before the parent is bound.
            SystemSettings.SetValueByKey("current_sdcard", current_sdcard);
        }
        /*Regular Going Route*/
        bindData(requstPath, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the search bar is open, any key closes it through the search button's toggle and
        // the event is consumed; only otherwise does normal key handling run.
        if (mSearchBarLayout.isShown()){
            imageSearch.performClick();
            return true;
        }
        setStateOfMoreNow();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Any running background listing is interrupted first, so a late result cannot overwrite
        // the folder reached by going back.
        interruptThread();
        // This branch covers every path except local home, the share root, the photos root and the
        // all-pictures view; those four fall through to the root handling after this block.
        if (!currentPath.equalsIgnoreCase("\\sdcard") && !currentPath.equalsIgnoreCase("\\\\") && !currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_") && !currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\allpics")){
            // At the cloud root of tab 0, back clears a multi-item selection after confirmation;
            // otherwise the app is sent to the home screen.
            if (currentPath.equalsIgnoreCase("\\") && tab==0) {
                if (arrayAdapter != null  && arrayAdapter.GetSelectedCount() > 1) {
                    makeSureDeselect();
                } else {
                    Utils.goToHome(this);
                }
            }
            // Inside a folder on the storage, share or local tabs, back walks one level up; tabs 3
            // to 6 and the roots take the per-tab handling below.
            if ((!currentPath.equalsIgnoreCase("\\"))  && (!currentPath.equalsIgnoreCase("\\\\")) && (!currentPath.equalsIgnoreCase("")) && tab!=3 && tab!=4 && tab!=5 && tab!=6) {
                goUpLevel();
            } else {
                this.ilogoff=this;
                if (tab==5) {
                    // Returns from the FTP server to the tab it was opened from. If that tab was
                    // the FTP server itself, logged-on users get tab 0 and anonymous users get
                    // local storage, 2.
                    if (preTabOfBtnLeft==5) {
                        preTabOfBtnLeft=ApplicationBase.getInstance().Customer!=null && ApplicationBase.getInstance().Customer.IsLogon()?0:2;
                    }
                    if(hsb!=null && btnLeft!=null){
                        hsb.setVisibility(View.VISIBLE);
                        btnLeft.setVisibility(View.GONE);
                    }
                    navigation=preTabOfBtnLeft;
                    this.SwitchTab(preTabOfBtnLeft);

                }
                else if (tab==4) {
                    if (preTabOfBtnLeft==4) {
                        preTabOfBtnLeft=0;
                    }
                    if(hsb!=null && btnLeft!=null){
                        hsb.setVisibility(View.VISIBLE);
                        btnLeft.setVisibility(View.GONE);
                    }
                    navigation=preTabOfBtnLeft;
                    this.SwitchTab(preTabOfBtnLeft);
                }
                else if (tab==3) {

                    synchronization_intro = (WebView)findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
                    // On the sync tab, back first closes the intro page and restores the
                    // management view with its icons and title; only when the intro is not showing
                    // does it leave for tab 0.
                    if (synchronization_intro.isShown()){
                        synchronization_intro.setVisibility(View.INVISIBLE);
                        synchronization=(LinearLayout) findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
                        synchronization.setVisibility(View.VISIBLE);
                        IconTextView manageSync=(IconTextView) findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"));
                        manageSync.setText(R.string.icon_sync);
                        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
                        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);
                    }else{
                        navigation=0;
                        this.SwitchTab(navigation);
                    }
                }
                else if (currentPath.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
                    // The server photo views need the network; a server-side selection is cleared
                    // before any navigation, so the first back press only deselects.
                    if (!NetworkManager.GetInternetState()) {
                        showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }
                    if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null && AlbumFileListAdapter2_server.mCheckStates != null && AlbumFileListAdapter2_server.mCheckStates.size() > 0){
                        AlbumFileListAdapter2_server.mCheckStates.clear();
                        serverFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                        refreshSelectedUI(true);
                        return;
                    }
                    // From a device's album list, back returns to the photos root; the path is
                    // saved under CURRENT_DATASOURCE_Photos before SwitchTab(6) shows it.
                    currentPath="\\_mymobiledevices_photos_";
                    SystemSettings ss_temp = new SystemSettings(this.getApplicationContext());
                    ss_temp.UpdateKey("CURRENT_DATASOURCE_Photos",currentPath);
                    ss_temp.Close();

                    navigation = 6;
                    this.SwitchTab(6);
                }
                else if (currentPath.startsWith("\\_mymobiledevices_photos_onedevice_third")) {
                    if (!NetworkManager.GetInternetState()) {
                        showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }
                    if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null && AlbumFileListAdapter2_server.mCheckStates != null && AlbumFileListAdapter2_server.mCheckStates.size() > 0){
                        AlbumFileListAdapter2_server.mCheckStates.clear();
                        serverFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                        refreshSelectedUI(true);
                        return;
                    }


                    // At the exact "My Mobile Devices" level, back returns to the photos root; the
                    // substring work in this branch is replaced by that root path.
                    if (currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices")) {
                        currentPath=currentPath.substring(41);
                        if (currentPath.contains("\\"))
                            currentPath=currentPath.substring(0,currentPath.indexOf("\\"));
                        currentPath = "\\_mymobiledevices_photos_";
                    }else {
                        // strip the "\_mymobiledevices_photos_onedevice_third\My Mobile Devices\" prefix
                        currentPath=currentPath.substring(59);
                        if (currentPath.contains("\\"))
                            currentPath=currentPath.substring(0,currentPath.indexOf("\\"));
                        // The device name is the first segment after the stripped prefix. For
                        // example, "...third\My Mobile Devices\Phone1\Camera" yields "Phone1" and
                        // leads back to that device's album list in the sec view.
                        currentPath = "\\_mymobiledevices_photos_onedevice_sec\\My Mobile Devices\\"+currentPath;
                    }
                    SystemSettings ss_ = new SystemSettings(this.getApplicationContext());
                    ss_.UpdateKey("CURRENT_DATASOURCE_Photos",currentPath);
                    ss_.Close();

                    navigation = 6;
                    this.SwitchTab(6);
                }
            }
            return;
        }
        // At the four root paths, back first clears a server photo selection, then a file
        // selection, then leaves the FTP or account tab; from anywhere else it returns to tab 0,
        // but only with a network connection.
        if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null && AlbumFileListAdapter2_server.mCheckStates != null && AlbumFileListAdapter2_server.mCheckStates.size() > 0){
            AlbumFileListAdapter2_server.mCheckStates.clear();
            serverFolderFragment.albumFileListAdapter.notifyDataSetChanged();
            refreshSelectedUI(true);
            return;
        }
        if (arrayAdapter != null && arrayAdapter.GetSelectedCount() > 0) {
            makeSureDeselect();
        }
        else if (tab==5) {
            if (preTabOfBtnLeft==5) {
                preTabOfBtnLeft=0;
            }
            if(hsb!=null && btnLeft!=null){
                hsb.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.GONE);
            }
            navigation=preTabOfBtnLeft;
            this.SwitchTab(preTabOfBtnLeft);
        }
        else if (tab==4) {
            if (preTabOfBtnLeft==4) {
                preTabOfBtnLeft=0;
            }
            if(hsb!=null && btnLeft!=null){
                hsb.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.GONE);
            }
            navigation=preTabOfBtnLeft;
            this.SwitchTab(preTabOfBtnLeft);
        }
        else {
            if (!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            navigation=0;
            this.SwitchTab(0);
        }

    }

    private int getCurrentObjPermissionOfSupper(ObjItem objItem) {
        // A null item means the folder currently shown. The result is the permission of the item's
        // parent, which the long-press menus use: above 3 allows copy, exactly 7 allows cut and
        // delete, and 3 or more allows sharing and caching.
        if (objItem == null) {
            objItem = currentObjItem;
        }

        // For "\Docs\a.txt" the parent is "\Docs". For a share directly under the two-backslash
        // root, the parent is "\", which returns 0, so share tops get no copy, cut or delete
        // entries.
        int pos = objItem.ObjPath.lastIndexOf("\\");
        String path = "";
        if (pos > 0) {
            path = objItem.ObjPath.substring(0, pos);
        }
        if (path.equalsIgnoreCase("\\")) {
            return 0;
        }
        // The parent is looked up in the local item cache. Share paths and local storage take the
        // cached permission, and recycle bin paths get 5, which allows copy but not cut or delete.
        ObjItemDBCache objItemDBCache = new ObjItemDBCache(ApplicationBase.getInstance().getApplicationContext());
        ObjItem objItemSupper = objItemDBCache.GetSingleItemByPath(path);
        if (objItemSupper != null) {
            if (objItemSupper.ObjPath.startsWith("\\\\")) {
                return objItemSupper.Permission;
            } else if (dataSourceType == DataSourceType.LocalStorage) {
                return objItemSupper.Permission;
            } else if (objItemSupper.ObjPath.toLowerCase().startsWith(Commonparams.RecycleBin)) {
                return 5;
            }
        }
        // Everything else, including a parent missing from the cache, gets full permission 7.
        return 7;
    }

    /**
     * Request 101 is handled before the result-code check, because all-files access is re-checked
     * directly whatever the result. The other requests act only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tempstr = "";

        switch (requestCode){
            case 101:
                if (PermissionUtil.allFilesCanAccess()) {
                    AppBase.canUseLocalStorage = true;
                    // With access granted, the local tab is rebuilt only if it is the tab being
                    // shown; otherwise a welcome dialog is closed and an alert offers to ask
                    // again.
                    if (navigation == 2) {
                        SwitchTab(navigation);
                    }
                } else {
                    if (syncTab.welDialog != null) {
                        syncTab.welDialog.dismiss();
                    }
                    AppBase.canUseLocalStorage = false;
                    alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage_all"),
                            LocalResource.getInstance().GetStringID("reauthorization"), requestCode);
                }
                return;
        }

        // only confirmed results are handled
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                Uri uri = data.getData(); //uri: file:///mnt/sdcard/Pictures/Pic140206-15139.jpg
                if (uri != null) {
                    tempstr = uri.toString();
                }

                if (tempstr.startsWith("file://")) {
                    if (tempstr.startsWith("file:///mnt")) {
                        tempstr = tempstr.substring(11);
                    }
                    if (tempstr.startsWith("file://")) {
                        tempstr = tempstr.substring(7);
                    }
                } else if (uri != null) {
                    // Content URIs are resolved through the provider's _data column; if the column
                    // or row is missing, the path stays empty and that empty path is handed to
                    // UploadFile.
                    String[] proj = {"_data"};
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    tempstr = "";
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        if (columnIndex >= 0 && cursor.moveToFirst()) {
                            tempstr = cursor.getString(columnIndex); //  /mnt/sdcard/Pictures/Pic140206-15139.jpg
                        }
                        cursor.close();
                    }
                }
                UploadFile(tempstr, currentPath, false, null);
                break;
            case 1:
                UploadFile(mCameraFile, currentPath, false, null);
                break;
            case 2:
                if (data != null) {
                    // The returned path may be URL-encoded; if decoding fails the raw value is
                    // used, and an unreadable file stops here with a toast before any upload.
                    final String sendFile = data.getStringExtra("tempFile");
                    String decodePath = sendFile;
                    try {
                        decodePath = URLDecoder.decode(decodePath, "UTF-8");
                    } catch (Exception e) {

                    }
                    final File inFile = new File(decodePath);
                    if (!inFile.canRead()) {
                        if (Commonparams.DEBUG) {
                            Log.i("FileFolderList", "Cound't read file " + sendFile);
                        }
                        showToast("Can't read selected file!");
                        return;
                    }
                    AsyncRun(getString(
                                    LocalResource.getInstance().GetStringID(
                                            "fflist_create_file_tip")),
                            new Runnable() {
                                public void run() {
                                    // The upload runs off the UI thread through AsyncRun, and the
                                    // folder is rebound with refresh on the handler thread once it
                                    // finishes.
                                    fileAPI.UploadFile(currentPath, inFile, 0, true,"",null);
                                    mHandler_FMABase.post(new Runnable() {
                                        public void run() {
                                            bindData(currentPath, true);
                                        }
                                    });
                                }
                            });
                }
                break;
            case 3:
                //content://com.android.providers.downloads.documents/tree/downloads
                //content://com.android.externalstorage.documents/tree/sdcard1%3A/document/sdcard1%3Adata
                Uri treeUri = data.getData();
                if (treeUri != null){
                    String sysKey = SystemSettings.GetValueByKey("dhq_local_root");
                    String[] sysKeyStrings = sysKey.split("##@##");
                    if (sysKeyStrings.length >= 2) {
                        // The granted tree URI is stored for the second storage root, the part
                        // after "##@##" in dhq_local_root, and the grant is made persistable so it
                        // survives restarts.
                        DocumentsUtils.saveTreeUri(this, sysKeyStrings[1], treeUri);
                    }
                }
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String sysKey = SystemSettings.GetValueByKey("dhq_local_root");
                String[] sysKeyStrings = sysKey.split("##@##");
                if (sysKeyStrings.length >= 2) {
                    String localPath = sysKeyStrings[1];
                    File localFile = new File(localPath);
                    ObjItem objItem = SetObjItem(localFile);
                    // The granted volume is then opened as a normal local folder; currentfrom is
                    // reset so going up from it walks parents instead of returning to local home.
                    currentfrom = "localsdcard";
                    Goto(objItem);
                    SetLocalView();
                }
                break;
            case 4:
                if (data != null) {
                    // Result of the NewEditFile screen started with request 4. A file that exists
                    // but cannot be read stops with a toast; otherwise it is uploaded to the
                    // current folder.
                    final String tempFile = data.getStringExtra("tempFile");
                    String decodePath = tempFile;
                    try {
                        decodePath = URLDecoder.decode(decodePath, "UTF-8");
                    } catch (Exception e) {

                    }
                    final File inputFile = new File(decodePath);
                    if (inputFile.exists()) {
                        if (!inputFile.canRead()) {
                            Log.i("FileFolderList", "Cound't read file " + tempFile);
                            showToast("Can't read selected file!");
                            return;
                        }
                    }

                    new Thread(new Runnable() {
                        public void run() {
                            // Messages 105 and 104 are sent to mHandler_FMABase before and after
                            // the blocking upload, and the folder is rebound with refresh
                            // afterwards whatever the upload result.
                            Message msg = mHandler_FMABase.obtainMessage();
                            msg.what = 105;
                            mHandler_FMABase.sendMessage(msg);
                            FuncResult fr = fileAPI.UploadFile(currentPath, inputFile, 0, true,"",null);

                            msg = mHandler_FMABase.obtainMessage();
                            msg.what = 104;
                            mHandler_FMABase.sendMessage(msg);

                            if (fr.Result) {
                                mHandler_FMABase.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            mHandler_FMABase.post(new Runnable() {
                                public void run() {
                                    bindData(currentPath, true);
                                }
                            });
                        }
                    }).start();
                }
                // The temporary-upload flag is cleared even when no data came back, so the next
                // edit starts from a clean state.
                NewEditFileBase.uploadTemp = false;
                break;
            case 5:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Step one of a two-step pick: the local folder is stored in
                        // LocalFolderPath, then the cloud folder picker is opened with request 6.
                        LocalFolderPath = extras.getString("localFolderPath");
                        Intent dst = new Intent();
                        startActivityForResult(GetDestActiIntent("CloudFolder_Select"), 6);
                    }
                }
                break;
            case 7:
                Bundle extras;
                if (data!=null){
                    if((extras=data.getExtras())!=null){
                        LocalFolderPath = extras.getString("localFolderPath");
                        String localBackupPath = extras.getString("localBasePath");

                        // A backup task is created only when both the local folder and the local
                        // base path came back, and the backup UI is redrawn straight after.
                        if (localBackupPath!= null){
                            syncTab.createBackupTask(LocalFolderPath,localBackupPath);
                            syncTab.refreshBackupUI();
                        }
                    }
                }
                break;
            case 13:
                ObjItem obj = (ObjItem) data.getSerializableExtra("objItem");
                if (obj != null){
                    Goto(obj);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void toBindBackupService(int strIntent){
        if (syncTab != null && syncTab.conn_backup != null) {
            Intent backupService = GetDestActiIntent("BackupService");
            // Binds through the application context, so the connection held by syncTab is not tied
            // to this activity's window; the flags come from the caller.
            this.getApplicationContext().bindService(backupService,syncTab.conn_backup,strIntent);
        }
    }

    @Override
    public void toShowThumbnail(){
        BackupDBOperate backDB = new BackupDBOperate(this);
        List<FileInfoRecord> file;
        String fullPath;
        // Takes the ten newest backed-up records and shows the first one whose local copy still
        // exists; the loop breaks after scheduling that image.
        file = backDB.GetNewestBackupedItems(10);
        if (file != null && file.size() > 0){
            try{
                for (final FileInfoRecord fi : file){
                    if (fi.filePath != null)
                        fullPath = fi.filePath;
                    else
                        continue;

                    SyncTaskRecord taskRecord = backDB.getTaskRecordByDBID(fi.taskID);
                    // Converts the cloud path to the local source path: the cloud folder prefix is
                    // replaced by the task's local folder and backslashes become slashes. For
                    // example, "\Backup\Cam\a.jpg" with cloud folder "\Backup" and local
                    // "/sdcard/DCIM" gives "/sdcard/DCIM/Cam/a.jpg".
                    final String finalPath = ((taskRecord.localFolderPath + fullPath.substring(taskRecord.cloudFolderPath.length())).replace("\\","/"));

                    if (new File(finalPath).exists()){
                        runOnUiThread(new Runnable(){
                            public void run() {
                                try{
                                    ImageView image = (ImageView) findViewById(R.id.backupcurrentimage);
                                    if (StringUtil.IsImage(finalPath)){
                                        // Images and videos load through Glide with no disk cache,
                                        // so a changed file is not shown from a stale cache; audio
                                        // falls back to an audio icon, and other types show the
                                        // default backup image.
                                        Glide.with((Context) mContext).load(finalPath).centerInside().placeholder(image.getDrawable())
                                                .error(R.drawable.backup_default).diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(image);
                                    }else if (StringUtil.IsMovie(finalPath)){
                                        Glide.with((Context) mContext).load(finalPath).centerInside().placeholder(image.getDrawable())
                                                .error(R.drawable.backup_default).diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(image);
                                    }else if (StringUtil.IsAudio(finalPath)){
                                        Glide.with((Context) mContext).load(finalPath).centerInside().placeholder(image.getDrawable())
                                                .error(R.drawable.audio).diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(image);
                                    }else{
                                        image.setImageResource(R.drawable.backup_default);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    XLog.logINFOToFile("Exception ",e.getMessage());
                                }
                            }
                        });
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        int ea = event.getAction();
        final int MIDDLE_TOPBAR_HEIGHT=160;

        Display dis = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        dis.getSize(point);
        mScreenWidth = point.x;
        // The usable height leaves 160 dp for the top bars, so the dragged view cannot be pushed
        // under them.
        mScreenHeight = point.y-dip2px(mContext,MIDDLE_TOPBAR_HEIGHT);

        switch (ea){
            case MotionEvent.ACTION_DOWN:
                lastX= (int) event.getRawX();
                lastY= (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX= (int) event.getRawX()-lastX;
                int deltaY= (int) event.getRawY()-lastY;
                int left = arg0.getLeft()+ deltaX;
                int bottom=arg0.getBottom()+ deltaY;
                int right=arg0.getRight()+deltaX;
                int top=arg0.getTop()+deltaY;
                // keep the dragged view inside the usable screen area
                if(left<0)
                {
                    left=0;
                    right = left +arg0.getWidth();
                }
                if(top<0)
                {
                    top=0;
                    bottom=top+arg0.getHeight();
                }
                if(right>mScreenWidth)
                {
                    right=mScreenWidth;
                    left=right-arg0.getWidth();
                }
                if(bottom>mScreenHeight)
                {
                    bottom=mScreenHeight;
                    top=bottom-arg0.getHeight();
                }

                arg0.layout(left, top, right, bottom);
                lastX= (int) event.getRawX();
                lastY= (int) event.getRawY();
                // The final bounds are kept in the margin fields so the position can be restored
                // after the view is laid out again.
                topMargin=top;
                leftMargin=left;
                rightMargin=right;
                bottomMargin=bottom;
                arg0.postInvalidate();
                break;
            default:
                break;
        }


        // Returning false leaves the touch unconsumed, so the view's own click handling still
        // receives the events.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
        {
            topMargin=-1;
            leftMargin=-1;
            rightMargin=-1;
            bottomMargin=-1;
        }
        else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        {
            topMargin=-1;
            leftMargin=-1;
            rightMargin=-1;
            bottomMargin=-1;
        }
        // The album grid adapter is notified so its items are redrawn for the new screen
        // configuration.
        if (oneFolderFragment!=null && oneFolderFragment.albumFileListAdapter!=null){
            oneFolderFragment.albumFileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Menu for a multi-item selection. Entries are added by the parent folder's permission, and
     * the choice is matched back by comparing text, so each label must be unique.
     */
    private void OnLongClick(final ObjItem obj) {

        Vibrator vibrator = (Vibrator)this.getSystemService(Service.VIBRATOR_SERVICE);
        // A 35 ms vibration confirms the long press; a missing vibrator service is skipped.
        if(vibrator!=null)vibrator.vibrate(35);

        final List<String> listChoices=new ArrayList<String>();

        int permissionCode=getCurrentObjPermissionOfSupper(obj);

        if(permissionCode > 3)
        {
            listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_copy")));
        }

        if(permissionCode==7)
        {
            listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_cut")));
            listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_delete")));
        }

        // Share entries are offered only when more than one item is selected and all of them are
        // files. Cloud files get publish-link and share-files entries, and other sources get the
        // general share entry.
        if(permissionCode >= 3&&(!obj.ObjPath.startsWith("\\\\"))) {
            if (arrayAdapter != null && BasePagerAdapter.listSelected!=null && BasePagerAdapter.listSelected.size()>1)
            {
                ObjItem[] items = arrayAdapter.GetSelectedItems();
                int folderCount=0;
                try {
                    // object type 0 is a folder
                    for (ObjItem item : items) {
                        // Object type 0 is a folder, as in the rest of the class; a failure while
                        // counting is logged and leaves the count as far as it got.
                        if (item.getObjType() == 0)folderCount++;
                    }
                }catch (Exception ex){
                    XLog.logINFOToFile("FFlist",ex.getMessage());
                    ex.printStackTrace();
                }

                if(folderCount==0){
                    if(this.dataSourceType == DataSourceType.CloudStorage)
                    {
                        listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_url")));
                        listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_files")));
                    }
                    else
                        listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_pop")));
                }

            }
        }

        // Cloud items on Android 8.0 and later get the cache entry, because caching runs as a
        // foreground service that needs that version.
        if(permissionCode >= 3&&obj.DataSource == DataSourceType.CloudStorage && android.os.Build.VERSION.SDK_INT >= 26)
        {
            if (arrayAdapter != null && BasePagerAdapter.listSelected!=null && BasePagerAdapter.listSelected.size()>1) {
                ObjItem[] items = arrayAdapter.GetSelectedItems();
                int folderCount=0;
                int otherCount=0;
                for(ObjItem item:items){
                    if(item.getObjType()== 0){
                        folderCount++;
                    }else{
                        otherCount++;
                    }
                }

                if(folderCount==0){
                    listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")));
                }else if(otherCount==0){
                    listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")));
                }else{
                    listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")));
                }

            }
        }

        String[] lstItems = new String[listChoices.size()];
        int indexItem=0;
        for(String item:listChoices){
            lstItems[indexItem]=item;
            indexItem++;
        }
        ArrayAdapter<String> choiceList=new ArrayAdapter<String>(mContext, LocalResource.getInstance().GetLayoutID("customdialoglistitem"),lstItems);

        AlertDialog.Builder selectDialog=new AlertDialog.Builder(mContext);
        if (arrayAdapter != null && BasePagerAdapter.listSelected!=null && BasePagerAdapter.listSelected.size()>1) {
            ObjItem[] items = arrayAdapter.GetSelectedItems();
            int folderCount=0;
            int otherCount=0;
            for(ObjItem item:items){
                if(item.getObjType()== 0){
                    folderCount++;
                }else{
                    otherCount++;
                }
            }
            String title;
            if(folderCount==0){
                // The title counts the selection. For example, 2 files and 1 folder give "2 files
                // and 1 folder selected", while a files-only selection uses the plain "%s files
                // selected" form.
                title=String.format("%s files selected",otherCount);
            }else if(otherCount==0){
                title=String.format("%s folders selected",folderCount);
            }else{
                title=String.format("%s%s and %s%s selected",otherCount,otherCount>1?" files":" file",folderCount,folderCount>1?" folders":" folder");
            }
            selectDialog.setTitle(title);
        }else{
            selectDialog.setTitle(obj.ObjName);
        }

        selectDialog.setAdapter(choiceList,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String selecteItem=listChoices.get(which);
                if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_url")))){
                    // Publishing links for a selection is limited to 32 files; above that only the
                    // toast is shown. The selection is cleared either way.
                    if(arrayAdapter.GetSelectedItems().length>32)
                    {
                        FileFolderList.this.showToast("You can publish a maximum of 32 files. To publish more, please publish a folder. You can then copy/move files into the folder.");
                    }else{

                        FileFolderList.this.getFilesPublishLink(arrayAdapter.GetSelectedItems());
                    }

                    arrayAdapter.DisSelectAll();
                }

                if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_files")))){
                    FileFolderList.this.ShareOtherTypeFiles_server(arrayAdapter.GetSelectedItems());
                    arrayAdapter.DisSelectAll();
                }

                if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_copy")))){
                    FileFolderList.this.Copy(arrayAdapter.GetSelectedItems(),Clipboard.OperationAction.Copy);
                    arrayAdapter.DisSelectAll();
                }else if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_cut")))){
                    FileFolderList.this.Copy(arrayAdapter.GetSelectedItems(),Clipboard.OperationAction.Cut);
                    arrayAdapter.DisSelectAll();
                }else if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_delete")))){
                    // Delete is refused with a toast when nothing is selected; otherwise the
                    // selected items are passed to DeleteObjItems with true.
                    final ObjItem[] selectedObj = arrayAdapter.GetSelectedItems();
                    if (selectedObj == null || selectedObj.length<=0) {
                        String info = getString(LocalResource.getInstance().GetStringID("fflist_delete_emptyselected"));
                        FileFolderList.this.showToast(info);
                    }else{
                        FileFolderList.this.DeleteObjItems(selectedObj,true);
                    }

                } else if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_pop")))){

                    // Sharing outside local storage needs a connection. More than one item goes to
                    // ShareOtherTypeFiles_server; a single item is shared only if it is a folder
                    // with full permission, and only the first such folder is handled.
                    if(currentObjItem.DataSource!= DataSourceType.LocalStorage && !NetworkManager.GetInternetState()){
                        FileFolderList.this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }
                    final ObjItem[] selectedobj = arrayAdapter.GetSelectedItems();
                    if(selectedobj!=null && selectedobj.length>1){
                        FileFolderList.this.ShareOtherTypeFiles_server(arrayAdapter.GetSelectedItems());
                        arrayAdapter.DisSelectAll();
                        return;
                    }
                    if (selectedobj != null && selectedobj.length>0) {
                        for(ObjItem oi : selectedobj){
                            if(oi.ObjType == 0){
                                int permit=FileFolderList.this.getCurrentObjPermission(oi);
                                if (permit == 7) {
                                    FileFolderList.this.SetAsShare(oi);
                                } else {
                                    FileFolderList.this.showToast(LocalResource.getInstance().GetStringID("sys_info_nopermission"));
                                }
                                break;
                            }
                        }
                    }else{
                        String info = getString(LocalResource.getInstance().GetStringID("fflist_action_selecteonefolder"));
                        FileFolderList.this.showToast(info);
                    }
                } else if (selecteItem.equals(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")))
                        ||selecteItem.equals(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")))
                        ||selecteItem.equals(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")))) {
                    // Caching needs a connection; the chosen label is passed on as the
                    // confirmation dialog's title.
                    if(!NetworkManager.GetInternetState()){
                        FileFolderList.this.showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }
                    CacheDirectory(selecteItem);
                }

            }
        });
        selectDialog.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        selectDialog.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        selectDialog.create().show();
    }

	/**
	 * Shows the context menu for a long-pressed file or folder entry and handles the chosen action.
	 */
	private void OnLongClick(final ObjItem item,final int position,final boolean allshow)
	{
		// Storage roots themselves get no menu. A local item whose path appears inside the root
		// string is treated as a root and ignored.
		String storagePath= SystemSettings.GetValueByKey("dhq_local_root");
		if(item.DataSource== DataSourceType.LocalStorage &&storagePath.contains(item.ObjPath))
		{
			return;
		}

		Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if(vibrator!=null)
		{
			vibrator.vibrate(35);
		}

		final List<String> listChoices=new ArrayList<String>();
		// Entries depend on the parent folder's permission and on allshow, which is false for
		// search results, so search items lose open-with, rename, edit and the shortcut-file
		// entry.
		int permission=getCurrentObjPermissionOfSupper(item);

		if(permission==7&&allshow&&item.ObjType==1){
			listChoices.add("Open with");
		}

		if(permission==7&&allshow){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_edit")));
			if(item.ObjName.endsWith(".txt")){
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_edit_content")));
			}
		}

		if(permission>3){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_copy")));
		}


		if(permission==7&&item.ObjType==1&&item.DataSource== DataSourceType.CloudStorage)
		{
			// For cloud files with full permission a lock entry is chosen: Unlock when the current
			// user holds the lock, Force unlock when the user owns the file, a read-only "Locked
			// by" entry otherwise, and Lock when there is no lock.
			LockFileInfo lockFileInfo=ApplicationBase.getLockedFileByPath(item.ObjPath);
			if(lockFileInfo!=null)
			{
				if(lockFileInfo.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username)||lockFileInfo.LockedByWho.equalsIgnoreCase(ApplicationBase.getInstance().Customer.EmailAddress)) {
					listChoices.add("Unlock");
				}
				else{
					if(lockFileInfo.OwnerName.equalsIgnoreCase(ApplicationBase.getInstance().Customer.Username)||lockFileInfo.OwnerName.equalsIgnoreCase(ApplicationBase.getInstance().Customer.EmailAddress)) {
						listChoices.add("Force unlock(Locked by "+lockFileInfo.LockedByWho+")");
					}
					else {
						listChoices.add("Locked by " + lockFileInfo.LockedByWho);
					}
				}
			}
			else {
				listChoices.add("Lock");
			}
		}


		if(permission==7){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_cut")));
			// Paste is offered only on folders, and only when canPaste reports clipboard content.
			if(canPaste()&&item.ObjType==0){
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_paste")));
			}
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_delete")));
		}

		if(!item.ObjPath.startsWith("\\\\")&&dataSourceType== DataSourceType.CloudStorage&&permission==7&&item.ObjType==0){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_on_dhq")));
		}


		if(!item.ObjPath.startsWith("\\\\")&&dataSourceType== DataSourceType.CloudStorage&&permission==7){
			// publishList is keyed by the item id as text; already published items get the manage
			// entry for folders or files, and others get the publish-link entry.
			if(AppCoreBase.publishList.containsKey(String.valueOf(item.ObjID))) {
				if(item.ObjType==0) {
					listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_pop")));
				}
				else
				{
					listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_pop2")));
				}
			}
			else{
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_url")));
			}
		}


		if(item.ObjType==0&&!item.ObjPath.startsWith("\\\\")&&dataSourceType== DataSourceType.CloudStorage&&permission==7){
			// dropboxList is keyed by item id as text and picks between the two drop-folder
			// entries for cloud folders with full permission.
			if(AppCoreBase.dropboxList.containsKey(String.valueOf(item.ObjID))) {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_dropbox_pop2")));
			}
			else{
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_dropbox_pop")));
			}
		}


		if(dataSourceType== DataSourceType.LocalStorage){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_upload")));
		}

		if(item.ObjType==0&&item.getDataSource()== DataSourceType.CloudStorage){
			// favoriteList is keyed by the full path and chooses between adding and editing a
			// favorite for cloud folders.
			if(!ApplicationBase.favoriteList.containsKey(item.ObjPath)) {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_new_title")));
			}
			else
			{
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_edit_title")));
			}

		}

		if(item.ObjType==0){
			listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_add")));
			if(permission==7&&allshow) {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_create")));
			}
		}

		if(item.ObjType==1&&permission==7&&allshow&&!item.ObjPath.startsWith("\\\\")) {
			if(item.getDataSource()== DataSourceType.CloudStorage) {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_files")));
			}
			else {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_pop")));
			}
		}

		if(permission>=3&&item.DataSource== DataSourceType.CloudStorage&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			if (item.ObjType == 0) {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")));

			} else {
				listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")));
			}
		}

		// Copy-path and Properties are added for every item, so the menu is never empty.
		listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_fullpath_pop")));
		listChoices.add("Properties");


		String[] choiceitems=new String[listChoices.size()];
		int i=0;
		for(String objchoice:listChoices){
			choiceitems[i] = objchoice;
			i++;
		}
		// Adapter_menu renders the labels; the click handler reads listChoices by the same index,
		// so both lists must keep the same order.
		Adapter_menu itemsAdapter = new Adapter_menu(this.mContext, LocalResource.getInstance()
				.GetLayoutID("customdialoglistitem"), choiceitems);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setTitle(item.ObjName);
		builder.setAdapter(itemsAdapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String itemval=listChoices.get(which);

						if(itemval.equalsIgnoreCase("Open with")){
							viewFile2OpenWith(item);
						}
						// The publish-link entry acts on the whole selection only when more than
						// one item is selected; a single item falls through to the single-item
						// publish branch further down.
						if(itemval.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_url")))&&arrayAdapter.GetSelectedItems()!=null&&arrayAdapter.GetSelectedItems().length>1){
							if(arrayAdapter.GetSelectedItems()!=null&&arrayAdapter.GetSelectedItems().length>32){
								showToast("You can publish a maximum of 32 files. To publish more, please publish a folder. You can then copy/move files into the folder.");
							}
							else {
								final ObjItem[] items;
								if (arrayAdapter.GetSelectedItems() == null) {
									items = new ObjItem[]{item};
								} else {
									items = arrayAdapter.GetSelectedItems();
								}
								getFilesPublishLink(items);
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_on_dhq")))){
							// Each action that changes cloud data first checks the connection
							// unless the current folder is local, and shows a centered toast when
							// offline.
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								SetAsShare(item);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_files")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								ShareOtherTypeFile(item);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_pop")))){
							ShareOtherTypeFile(item);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_pop")))){
							SetAsPublish(item);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_pop2")))){
							SetAsPublish(item);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_url")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								SetAsPublish(item);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_dropbox_pop")))||itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_dropbox_pop2")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								SetAsDropbox(item);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_fullpath_pop")))){
							ClipboardManager clipboardManager=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clipData=ClipData.newPlainText("ObjPath",item.ObjPath);

							if(clipboardManager!=null) {
								clipboardManager.setPrimaryClip(clipData);
								showToastInCenter("Copied: "+item.ObjPath);
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_edit")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								NewEditFolder(currentObjItem, item);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_edit_content")))){
							Goto(item);
						}

						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_delete")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								DeleteObjItems(new ObjItem[]{item},allshow);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals("Lock")||itemval.equals("Unlock")||itemval.startsWith("Force unlock")){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								lockUnlockFile(item,itemval);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.startsWith("Locked by")){
							// Locked by someone else: nothing to do
							return;
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_upload")))){
							// Uploading from local storage needs a connection
							if(currentObjItem.DataSource !=DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								TryUploadLocalFiles(new ObjItem[]{item});
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals("EnCrypt")){
							encryptProcess(item.ObjPath);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_copy")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								Copy(new ObjItem[]{item}, Clipboard.OperationAction.Copy);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_cut")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								Copy(new ObjItem[]{item}, Clipboard.OperationAction.Cut);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_paste")))){
							Paste(currentObjItem);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_newfolder")))){
							NewEditFolder(currentObjItem, null);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_newfile")))){
							AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this);
							if (!AppBase.canUseLocalStorage) {
								AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this, 101);
								fromRequestPermission=!AppBase.canUseLocalStorage;
								return;
							}
							else {
								Intent newEditFileView = ActivityBase.GetDestActiIntent("NewEditFile");
								newEditFileView.putExtra("parentItem", currentObjItem);
								newEditFileView.putExtra("neworedit", "new");
								startActivityForResult(newEditFileView, 4);
							}
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_add")))||itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_create")))){
							if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_add")))){
								// Shortcut type is local for local items; cloud items are share or
								// storage depending on the two-backslash prefix. The label suffix
								// is share, cloud or local by prefix, so a cloud folder "Docs" is
								// added as "Docs(cloud)".
								String objType="local";
								if(item.DataSource==DataSourceType.LocalStorage){
									objType="local";
								}
								else{
									objType=item.ObjPath.startsWith("\\\\")?"share":"storage";
								}
								String pathType="cloud";

								if(item.ObjPath.startsWith("\\\\")){
									pathType="share";
								}
								else if(item.ObjPath.startsWith("\\")){
									pathType="cloud";
								}
								else {
									pathType="local";
								}

								addShortcut(item.ObjName + "("+pathType+")", item.ObjPath, objType);
							}
							else {
								if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
									String pathType="cloud";

									if(item.ObjPath.startsWith("\\\\")){
										pathType="share";
									}
									else if(item.ObjPath.startsWith("\\")){
										pathType="cloud";
									}
									else {
										pathType="local";
									}
									// The shortcut file holds the item path, the customer id and
									// the platform in tagged text, and is saved as UTF-16 through
									// trySaveFileWith_utf16.
									String fileName = item.ObjName + "("+pathType+").DHQshortcut";
									String fileContent="<ServerPath>"+item.ObjPath+"</ServerPath><UserID>"+ApplicationBase.getInstance().GetCustomID()+"</UserID>" +
											"<App>android</App>";
									// Inside cloud storage the file goes to the temporary folder
									// and is uploaded to the current folder. Locally it is written
									// next to the item, for example "/sdcard/Docs(local)" with the
									// shortcut suffix.
									if(currentObjItem.DataSource== DataSourceType.CloudStorage){
										trySaveFileWith_utf16(fileName,fileContent,true);
									}
									else{
										pathType="cloud";

										if(item.ObjPath.startsWith("\\\\")){
											pathType="share";
										}
										else if(item.ObjPath.startsWith("\\")){
											pathType="cloud";
										}
										else {
											pathType="local";
										}
										fileName = item.ObjPath + "("+pathType+").DHQshortcut";
										trySaveFileWith_utf16(fileName,fileContent,false);
									}
								}
								else {
									showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
									return;
								}
							}

						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("shortcut_select")))){
							// Toggle the entry's checkbox inside the visible row layout
							if(currentViewMode == FolderView.Detail){
								// Converts the adapter position to a visible child index, since
								// only rows on screen exist. A row that has scrolled off returns
								// null and the toggle is skipped.
								final AbsListView listView = GetCurrentContainer();
								int first = listView.getFirstVisiblePosition();
								LinearLayout convertView =(LinearLayout)listView.getChildAt(position - first);
								if(convertView==null){
									return;
								}
								// The checkbox is reached by fixed child indexes in the detail row
								// layout; any change to that layout's nesting must be mirrored
								// here.
								CheckBox checkBox = (CheckBox)((RelativeLayout)((LinearLayout)((RelativeLayout)convertView.getChildAt(1)).getChildAt(0)).getChildAt(1)).getChildAt(0);
								checkBox.performClick();
								return;
							}
							else{
								final AbsListView gridview = GetCurrentContainer();
								int first = gridview.getFirstVisiblePosition();
								int index = position - first;
								RelativeLayout convertView =(RelativeLayout)GetCurrentContainer().getChildAt(index);
								if(convertView==null){
									return;
								}
								// Grid cells use a shallower layout: the checkbox is child 1 of
								// the cell's second child.
								CheckBox checkBox = (CheckBox)((RelativeLayout)convertView.getChildAt(1)).getChildAt(1);
								checkBox.performClick();
								return;
							}

						}
						else if(itemval.equals("Properties")){
							view_file_property(item);

						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_new_title")))){
							if(currentObjItem.DataSource ==DataSourceType.LocalStorage ||NetworkManager.GetInternetState()){
								NewEditFavoriteItem(item,0);
							}
							else {
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}

						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_edit_title")))){
							NewEditFavoriteItem(item,1);
						}
						else if(itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")))||itemval.equals(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")))){
							if(!NetworkManager.GetInternetState()){
								showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
								return;
							}
							CacheDirectory(item);
						}

                        // Any action that reaches this point clears the selection; branches that
                        // returned early, such as the offline toasts, leave it unchanged.
                        if (arrayAdapter != null)
                            arrayAdapter.DisSelectAll();
						}
				});
		builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
		AlertDialog mDialog=builder.create();
		mDialog.show();
	}

    /**
     * Caching dir with confirming interface or not
     * @param title will set as title of dialog view
     */
    protected void CacheDirectory(String title) {
        // The selection is split into folders and files. A files-only selection is cached at once
        // without asking; any folder first shows a dialog that can include subfolders.
        ObjItem[] sets = arrayAdapter.GetSelectedItems();

        int iDirCount = 0;

        int iFileCount = 0;

        for (ObjItem objItem : sets) {
            if (objItem.getObjType() == 0) {
                iDirCount++;
            } else {
                iFileCount++;
            }
        }

        if (iDirCount == 0){
            for (ObjItem ls : sets) {
                // Each item is sent to the cache service with its path, type and size, and
                // cacheSub false. The service is started as a foreground service, which only
                // happens on Android 8.0 and later.
                Intent service = AppCoreBase.getCacheDirServiceIntent();
                service.putExtra("path", ls.ObjPath);
                service.putExtra("cacheSub", false);
                service.putExtra("type", ls.ObjType);
                service.putExtra("objSize", ls.ObjSize);
                service.setPackage(PackageUtil.GetThisPackageName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(service);
                }
            }
            showToastInCenter(getResources().getString(R.string.cache_files_toast));
        }else {
            String folder;
            String file;
            if (iDirCount == 1) {
                folder = " folder";
            } else {
                folder = " folders";
            }
            if (iFileCount == 1) {
                file = " file";
            } else {
                file = " files";
            }

            String selectedString;
            if (iFileCount == 0) {
                // For example, 2 folders and 1 file become "2 folders, 1 file", and folders alone
                // become just "2 folders"; the text fills the cache_folder_des3 template.
                selectedString = iDirCount + folder;
            } else {
                selectedString = iDirCount + folder + ", " + iFileCount + file;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);

            LayoutInflater inflater=getLayoutInflater();
            LinearLayout layout=(LinearLayout)inflater.inflate(R.layout.cache_folder_confirm, null);
            TextView path = layout.findViewById(R.id.pathView);
            String text = String.format(getString(R.string.cache_folder_des3), selectedString);
            path.setText(text);
            final CheckBox use_sub =  layout.findViewById(R.id.useSub_cb);
            // A one-element array holds the checkbox state, because the click listener below can
            // only capture effectively final locals and still needs the latest value.
            final boolean[] cacheSub = {false};
            use_sub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cacheSub[0] = isChecked;
                }
            });
            builder.setView(layout);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    // Every selected item is started with the same cacheSub choice when OK is
                    // pressed; cancelling starts nothing.
                    for (ObjItem ls : sets) {
                        Intent service = AppCoreBase.getCacheDirServiceIntent();
                        service.putExtra("path", ls.ObjPath);
                        service.putExtra("cacheSub", cacheSub[0]);
                        service.putExtra("type", ls.ObjType);
                        service.putExtra("objSize", ls.ObjSize);
                        service.setPackage(PackageUtil.GetThisPackageName());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getApplicationContext().startForegroundService(service);
                        }
                    }
                    showToastInCenter(getResources().getString(R.string.cache_files_toast));
                }
            });

            builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            HideKeyboard();
                        }
                    }
            );

            builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Caching dir with confirming interface or not
     * @param objItem item to cache
     */
    protected void CacheDirectory(ObjItem objItem) {
        // A single folder asks first whether to include subfolders; a single file is sent to the
        // cache service at once with cacheSub false.
        if (objItem.ObjType == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(LocalResource.getInstance().GetStringID("menu_cache")));

            LayoutInflater inflater=getLayoutInflater();
            LinearLayout layout=(LinearLayout)inflater.inflate(R.layout.cache_folder_confirm, null);
            TextView path = layout.findViewById(R.id.pathView);
            String text = String.format(getString(R.string.cache_folder_des), ("\"" + objItem.ObjPath + "\""));
            path.setText(text);
            final CheckBox use_sub =  layout.findViewById(R.id.useSub_cb);
            final boolean[] cacheSub = {false};
            use_sub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cacheSub[0] = isChecked;
                }
            });
            builder.setView(layout);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    Intent service = AppCoreBase.getCacheDirServiceIntent();
                    service.putExtra("path", objItem.ObjPath);
                    service.putExtra("cacheSub", cacheSub[0]);
                    service.putExtra("type", objItem.ObjType);
                    service.putExtra("objSize", objItem.ObjSize);
                    service.setPackage(PackageUtil.GetThisPackageName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getApplicationContext().startForegroundService(service);
                    }
                    showToastInCenter(getResources().getString(R.string.cache_files_toast));
                }
            });

            builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            HideKeyboard();
                        }
                    }
            );
            builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            Intent service = AppCoreBase.getCacheDirServiceIntent();
            service.putExtra("path", objItem.ObjPath);
            service.putExtra("cacheSub", false);
            service.putExtra("type", objItem.ObjType);
            service.putExtra("objSize", objItem.ObjSize);
            service.setPackage(PackageUtil.GetThisPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(service);
            }
            showToastInCenter(getResources().getString(R.string.cache_files_toast));
        }
    }

    /**
     * View file properties
     * @param objItem object item to view
     */
    public void view_file_property(ObjItem objItem) {
        // Builds a read-only property sheet for the item with name, size, dates, path, caption and
        // description, plus a button that copies the full path.
        AlertDialog.Builder builder;
        final ObjItem item = objItem;
        builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(LocalResource.getInstance().GetLayoutID("fileproperty"), null);
        TextView pTitle = layout.findViewById(R.id.title);
        pTitle.setText(LocalResource.getInstance().GetStringID("viewfile_property_title"));
        TextView pNameTitle = layout.findViewById(R.id.picnametitle);
        TextView pName = layout.findViewById(R.id.picname);

        if (objItem.ObjType == 1) {
            pNameTitle.setText(LocalResource.getInstance().GetString("viewfile_text_filename"));
        } else {
            pNameTitle.setText(LocalResource.getInstance().GetString("viewfile_text_foldername"));
        }
        pName.setText(objItem.ObjName);
        TextView pSizeTitle = layout.findViewById(R.id.picsizetitle);
        TextView pSize = layout.findViewById(R.id.picsize);
        if (objItem.ObjType == 1) {
            pSizeTitle.setText(LocalResource.getInstance().GetString("viewfile_text_filesize"));
        } else {
            pSizeTitle.setText(LocalResource.getInstance().GetString("viewfile_text_foldersize"));
        }
        //Calculate the size of local folders.
        if (objItem.DataSource == DataSourceType.LocalStorage && objItem.ObjType == 0){
            // Local folder sizes are computed by walking the directory before the dialog appears
            // and are written back into the item's ObjSize.
            objItem.ObjSize = StorageUtil.calculateDirectorySize(new File(objItem.ObjPath));
        }
        pSize.setText(StringUtil.FormatStorage(objItem.ObjSize));
        //Network folder share type: hide the size
        if (objItem.ObjPath.startsWith("\\\\")){
            // A share entry with id 0 is a folder share, and its size rows are hidden.
            if (objItem.ObjID == 0){//folder share
                pSizeTitle.setVisibility(View.GONE);
                pSize.setVisibility(View.GONE);
            }
        }
        TextView pCreateTitle = layout.findViewById(R.id.piccreatetitle);
        TextView pCreate = layout.findViewById(R.id.piccreate);
        pCreateTitle.setText(LocalResource.getInstance().GetString("viewfile_text_createtime"));
        if (objItem.DataSource == DataSourceType.CloudStorage) {
            // Cloud times are stored in UTC and converted to local time; local items already hold
            // local dates.
            pCreate.setText(StringUtil.UTCToLocalDate(objItem.CreateTime).toString());
        } else {
            pCreate.setText(objItem.CreateTime.toString());
        }
        TextView pModifyTitle = layout.findViewById(R.id.picmodifytitle);
        TextView pModify = layout.findViewById(R.id.picmodify);
        pModifyTitle.setText(LocalResource.getInstance().GetString("viewfile_text_modifytime"));
        if (objItem.DataSource == DataSourceType.CloudStorage) {
            pModify.setText(StringUtil.UTCToLocalDate(objItem.ModifyTime).toString());
        } else {
            // For local items the modified row shows CreateTime; SetObjItem fills both dates from
            // lastModified, so they match for items built there.
            pModify.setText(objItem.CreateTime.toString());
        }
        TextView pPathTitle = layout.findViewById(R.id.picpathtitle);
        TextView pPath = layout.findViewById(R.id.picpath);

        if (objItem.ObjType == 1) {
            pPathTitle.setText(R.string.filePathTxt);
        } else {
            pPathTitle.setText(R.string.folderPathTxt);
        }
        pPath.setText(objItem.ObjPath);

        TextView pCapTitle = layout.findViewById(LocalResource.getInstance().GetIDID("piccaptitle"));
        TextView pCap = layout.findViewById(LocalResource.getInstance().GetIDID("piccap"));
        pCapTitle.setText(R.string.CaptionTxt);
        pCap.setText("N/A");

        TextView pDesTitle = layout.findViewById(LocalResource.getInstance().GetIDID("picdestitle"));
        TextView pDes = layout.findViewById(LocalResource.getInstance().GetIDID("picdes"));
        pDesTitle.setText(R.string.DescriptionTxt);
        String description =  objItem.Description;
        // A null or empty description shows "N/A", like the caption row.
        if (description == null || description.equalsIgnoreCase("")){
            pDes.setText("N/A");
        }else{
            pDes.setText(description);
        }

        builder.setView(layout);
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                });
        builder.setNeutralButton("Copy full path",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("ObjPath", item.ObjPath);
                        if (clipboardManager != null){
                            clipboardManager.setPrimaryClip(clipData);
                            showToast("Copied to clipboard.");
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        // The dialog is shown only when it has a window; alpha 1.0 keeps it fully opaque.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1.0f;
            window.setAttributes(lp);
            alertDialog.show();
        }
    }

    private void Transfers_manage() {
        // Opens the transfer list with request 9 and closes the overflow window; onResume later
        // removes the progress bar.
        ShowProgressBar(getString(LocalResource.getInstance().GetStringID("TransferListBase_load_tip")));
        startActivityForResult(GetDestActiIntent("TransferCenter"), 9);
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    private void gotoAbout() {

        startActivity(GetDestActiIntent("About"));
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    private void gotoENCFolder() {

        startActivity(GetDestActiIntent("ManageEncryptionKey"));
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    private void goAccount() {
        // The account screen is only for logged-on users; anonymous users get the log-on alarm
        // instead.
        if (ApplicationBase.getInstance().Customer != null
                && ApplicationBase.getInstance().Customer.IsLogon()) {
            // If user login,if not it will popup alarm window.
            startActivity(GetDestActiIntent("Account"));
            if (popWindow != null) {
                popWindow.dismiss();
            }
        } else {
            PopupLogonAlarm();
        }
    }

    private void gotoFtpServer(){
        // Switches the screen to the FTP server: the tab bar is hidden, a back button appears, and
        // album, search and sync toolbars are closed.
        if (hsb != null && btnLeft != null) {
            hsb.setVisibility(View.INVISIBLE);
            btnLeft.setVisibility(View.VISIBLE);
        }
        findViewById(LocalResource.getInstance().GetIDID("btnRight_FFlist")).setVisibility(View.GONE);
        serverLocalAlbum = (LinearLayout) ((FileFolderList) mContext)
                .findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.GONE);

        oneFolderFragment.clearCover();
        toolbarAlbum.setVisibility(View.GONE);
        toolbarAlbum_server.setVisibility(View.GONE);
        toolbarTitlePath.setVisibility(View.GONE);
        toolbarSync.setVisibility(View.GONE);
        mSearchBarLayout.setVisibility(View.GONE);
        toolbarTxt_search_FFList.setVisibility(View.GONE);

        toolbarTxtSub_search.setVisibility(View.GONE);
        toolbarTxtSub_search2.setVisibility(View.GONE);
        searchTitleSub2.setVisibility(View.GONE);

        // Search paging and the page spinner are reset, and message 0 makes selectHandler leave
        // select mode.
        totalSearchedNum = 0;
        nowPage = 0;

        mSpinner.setSelection(0);
        search_back_FFList.setVisibility(View.GONE);
        result_search.setVisibility(View.GONE);
        selectHandler.sendEmptyMessage(0);
        isNeedSeedMsg = false;
        DestroyProgressBar();
        SetFtpServerView();
        setNavigationState(5);
        // Remembers the tab to return to on back; if the FTP server was already showing, the
        // return target becomes tab 0 instead of itself.
        if (preTabOfBtnLeft != 5){
            preTabOfBtnLeft = tab;
        }else{
            preTabOfBtnLeft = 0;
        }
        tab = 5;
        navigation = 5;
        if (bottom_toolbar != null)
            bottom_toolbar.setVisibility(View.GONE);
        // The control is created on first use, together with a storage permission request; later
        // visits only refresh its UI.
        if (ftpServerControl == null){
            ftpServerControl = new FtpServerControl(mContext);
            AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this, 101);
            fromRequestPermission = !AppBase.canUseLocalStorage;
        }else{
            ftpServerControl.updateUi();
        }
        if (popWindow!= null){
            popWindow.dismiss();
        }
    }

    private void cleanCache() {
        CacheClear();
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    private void logoff_App() {
        if (ApplicationBase.getInstance().Customer != null
                && ApplicationBase.getInstance().Customer.IsLogon()) {
            // Running backup tasks are cancelled before log-off, so no upload continues under the
            // old session.
            if (AppBase.backup_binder!=null){
                XLog.logINFOToFile(FileFolderList.class.getName(), "cancelAllTask :: logoff_App()");
                AppBase.backup_binder.cancelAllTask();
            }
            setLogoffResultCallBack(new ActivityBase.LogoffResultCallBack() {
                @Override
                public void doOffCallBack(boolean notifyNow) {
                    // After log-off the document provider is told its root changed, so file
                    // pickers stop listing the old account.
                    MyCloudProviderUtil.notifyRootChanged(mContext);
                }
            });
            ((FileFolderList) mContext).Logoff();
            if (popWindow != null) {
                popWindow.dismiss();
            }
        } else {
            // If user didn't login, just go to login interface.
            startActivity(GetDestActiIntent("Login"));
        }
    }

    private void feed_back() {

        startActivity(FMActivityBase.GetDestActiIntent("SendMSG"));
    }

    private void showFavoriteList(){
        // Opens the favorites dialog in list mode, type 1; the heart icon uses type 0 to add the
        // current folder.
        AddFavoritesDialogFragment fragment = new AddFavoritesDialogFragment();
        Bundle bundle =new Bundle();
        bundle.putString("objpath", currentObjItem.ObjPath);
        bundle.putString("objname", currentObjItem.ObjName);
        bundle.putInt("type", 1) ;
        fragment.setArguments(bundle);
        try {
            fragment.show(getSupportFragmentManager(),"FavoritesDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (popWindow != null)
            popWindow.dismiss();
    }

    private void btnRightViewAndListener() {
        btnRight = (Button) findViewById(LocalResource.getInstance().GetIDID(
                "btnRight_FFlist"));

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Resources resources = getResources();
                final PopupMenu menu1 = new PopupMenu(mContext, btnRight);
                menu1.getMenuInflater().inflate(R.menu.main, menu1.getMenu());

                View localView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.nvother, null, false);
                TextView transfersTV = (TextView) localView
                        .findViewById(R.id.transfersTV);
                // The overflow window is rebuilt on every tap, so the upgrade entry and the
                // transfer badge reflect the current state each time it opens.
                popWindow = new PopupWindow(localView,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, true);

                // The upgrade entry appears only for a logged-on account whose user type is blank
                // or starts with "Free", whose RETURN_USERTYPE is blank or starts with one of the
                // listed letters, and which is its own parent or has no parent.
                if (ApplicationBase.getInstance().Customer != null
                        && ApplicationBase.getInstance().Customer.IsLogon()
                        && (ApplicationBase.getInstance().Customer
                        .GetUserType().equalsIgnoreCase("")
                        || ApplicationBase.getInstance().Customer.GetUserType()
                        .startsWith("Free"))
                        && (SystemSettings.GetValueByKey("RETURN_USERTYPE")
                        .equalsIgnoreCase("")
                        || SystemSettings.GetValueByKey("RETURN_USERTYPE")
                        .startsWith("F")
                        || SystemSettings.GetValueByKey("RETURN_USERTYPE")
                        .startsWith("H")
                        || SystemSettings.GetValueByKey("RETURN_USERTYPE")
                        .startsWith("T") || SystemSettings
                        .GetValueByKey("RETURN_USERTYPE").startsWith("G"))
                        && (ApplicationBase.getInstance().Customer.CustomerID == ApplicationBase
                        .getInstance().Customer.ParentID || ApplicationBase
                        .getInstance().Customer.ParentID == 0)) {
                    localView.findViewById(R.id.myupgrade).setVisibility(View.VISIBLE);
                } else {
                    localView.findViewById(R.id.myupgrade).setVisibility(View.GONE);
                }
                popWindow.setContentView(localView);


                localView.findViewById(R.id.transfers).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                Transfers_manage();
                            }
                        });
                localView.findViewById(R.id.favoritefolders_LL).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                if (!NetworkManager.GetInternetState()) {
                                    //无网络提示
                                    showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                                    return;
                                }
                                showFavoriteList();
                            }
                        });

                localView.findViewById(R.id.ftpServer_LL).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View paramView) {
                                gotoFtpServer();
                            }
                        });

                localView.findViewById(R.id.myaccount).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                if (!NetworkManager.GetInternetState()) {
                                    //无网络提示
                                    showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                                    return;
                                }
                                goAccount();
                            }
                        });

                localView.findViewById(R.id.myupgrade).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                gotoUpgrade();
                                if (popWindow != null) {
                                    popWindow.dismiss();
                                }
                            }
                        });

                localView.findViewById(R.id.clearCache).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                cleanCache();
                            }
                        });
                localView.findViewById(R.id.clearDecPWD).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Blanks both stored passwords for encrypted files, so the next
                                // encrypt or decrypt has to ask for them again.
                                SystemSettings.SetValueByKey("DecryptPwd", "");
                                SystemSettings.SetValueByKey("EncryptPwd", "");
                                popWindow.dismiss();
                            }
                        });
                localView.findViewById(R.id.manageDecPWD).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                gotoENCFolder();
                            }
                        });

                localView.findViewById(R.id.aboutus).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                gotoAbout();
                            }
                        });

                localView.findViewById(R.id.feedback).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                feed_back();
                            }
                        });

                localView.findViewById(R.id.rateOuter).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                showRatingUI(false);
                            }
                        });

                localView.findViewById(R.id.feedbackTV).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                feed_back();
                            }
                        });

                localView.findViewById(R.id.Watchtutorial).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                Intent intent = new Intent().setClass(
                                        getApplicationContext(),
                                        WatchTutorialByWebview.class);
                                intent.putExtra(
                                        "TutorialURL",
                                        LocalResource.getInstance().GetString(
                                                "API_videoforuser"));
                                startActivity(intent);
                            }
                        });

                localView.findViewById(R.id.logout).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View paramView) {
                                LoginBase.staticpassword = "";
                                Signup.staticpassword = "";
                                logoff_App();
                            }
                        });

                popWindow.setBackgroundDrawable(resources.getDrawable(
                        R.drawable.shadow, getTheme()));
                popWindow.setFocusable(true);
                popWindow.setOutsideTouchable(true);
                popWindow.update();
                popWindow.setAnimationStyle(R.style.popwindow_anim_style);

                popWindow.showAsDropDown(v);

                // When the window closes, the more-button state is refreshed again.
                popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        popWindow.dismiss();
                        setStateOfMoreNow();
                    }
                });

                //设置正在备份未上传的数目
                try {
                    // The transfers entry gets a badge with the number of unfinished tasks waiting
                    // to run; the cursor is closed whatever the count.
                    TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                    Cursor cursor = transferTaskDBOperate.loadUncompletedRecordWithStateWaiting();
                    if (cursor != null && cursor.getCount() > 0) {
                        BadgeView badge = new BadgeView(mContext);
                        badge.setTargetView(transfersTV);
                        badge.setBadgeCount(cursor.getCount());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                menu1.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (hsb != null && btnLeft != null) {
                            hsb.setVisibility(View.VISIBLE);
                            btnLeft.setVisibility(View.GONE);
                        }

                        if (item.getItemId() == R.id.menu_server) {
                            FMActivityBase.navigation = 0;
                            tab = 0;
                            // Each tab is 121 dp wide in the scrolling tab bar, so tab n is
                            // scrolled to n times 121 dp. For example, sync, 3, scrolls to 363 dp.
                            hsb.smoothScrollTo(dip2px(mContext, FMActivityBase.navigation * 121), 0);
                            SwitchTab(FMActivityBase.navigation);
                        }
                        if (item.getItemId() == R.id.menu_share) {
                            FMActivityBase.navigation = 1;
                            tab = 1;
                            hsb.smoothScrollTo(dip2px(mContext, FMActivityBase.navigation * 121), 0);
                            SwitchTab(FMActivityBase.navigation);
                        }
                        if (item.getItemId() == R.id.menu_local) {
                            FMActivityBase.navigation = 2;
                            tab = 2;
                            hsb.smoothScrollTo(dip2px(mContext, FMActivityBase.navigation * 121), 0);
                            SwitchTab(FMActivityBase.navigation);
                        }
                        if (item.getItemId() == R.id.menu_sync) {
                            FMActivityBase.navigation = 3;
                            tab = 3;
                            hsb.smoothScrollTo(dip2px(mContext, FMActivityBase.navigation * 121), 0);
                            SwitchTab(FMActivityBase.navigation);
                        }
                        if (item.getItemId() == R.id.menu_transfer) {
                            // 显示进度条

                            ShowProgressBar(getString(LocalResource.getInstance()
                                    .GetStringID("TransferListBase_load_tip")));

                            Intent intent = (Intent) ActivityBase.GetDestActiIntent("TransferCenter");
                            startActivityForResult(intent, 9);
                        }
                        if (item.getItemId() == R.id.menu_account) {
                            FMActivityBase.navigation = 4;
                            tab = 4;
                            hsb.smoothScrollTo(dip2px(mContext, FMActivityBase.navigation * 121), 0);
                            SwitchTab(FMActivityBase.navigation);

                        }
                        if (item.getItemId() == R.id.menu_ftp) {

                            if (hsb != null && btnLeft != null) {
                                hsb.setVisibility(View.INVISIBLE);
                                btnLeft.setVisibility(View.VISIBLE);
                            }

                            serverLocalAlbum = (LinearLayout) ((FileFolderList) mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
                            oneFolderFragment.clearCover();
                            serverLocalAlbum.setVisibility(View.GONE);
                            toolbarAlbum.setVisibility(View.GONE);
                            toolbarAlbum_server.setVisibility(View.GONE);
                            toolbarTitlePath.setVisibility(View.GONE);
                            mSearchBarLayout.setVisibility(View.GONE);
                            toolbarTxt_search_FFList.setVisibility(View.GONE);
                            toolbarTxtSub_search.setVisibility(View.GONE);
                            toolbarTxtSub_search2.setVisibility(View.GONE);
                            searchTitleSub2.setVisibility(View.GONE);
                            totalSearchedNum = 0;
                            nowPage = 0;

                            mSpinner.setSelection(0);// 重置

                            search_back_FFList.setVisibility(View.GONE);
                            result_search.setVisibility(View.GONE);
                            toolbarSync.setVisibility(View.GONE);
                            selectHandler.sendEmptyMessage(0);// 改变选择的个数

                            isNeedSeedMsg = false;

                            DestroyProgressBar();
                            // 设置ftp 相关视图
                            SetFtpServerView();

                            /* 根据state 动态设置 title*/
                            setNavigationState(5);
                            setTitle(LocalResource.getInstance().GetString("menu_ftp"));
                            if (preTabOfBtnLeft != 5) {
                                preTabOfBtnLeft = tab;
                            } else { // //如果 本身就在ftp界面 preTabOfBtnLeft=0
                                preTabOfBtnLeft = 0;
                            }
                            tab = 5;// 区别其他界面 表示当前在ftpserver 界面
                            FMActivityBase.navigation = 5;
                            if (bottom_toolbar != null) {
                                bottom_toolbar.setVisibility(View.GONE);
                            }
                            if (ftpServerControl == null) {
                                ftpServerControl = new FtpServerControl(mContext);

                                //检查是否有磁盘读写权限
                                AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this, 101);
                                fromRequestPermission = !AppBase.canUseLocalStorage;

                            } else {
                                ftpServerControl.updateUi();
                            }
                        }

                        if (item.getItemId() == R.id.menu_clearcache) {
                            CacheClear();
                        }
                        if (item.getItemId() == R.id.menu_about) {
                            Intent intent = (Intent) ActivityBase.GetDestActiIntent("About");
                            startActivity(intent);
                        }

                        if (item.getItemId() == R.id.menu_quit) {
                            ((FileFolderList) mContext).Logoff();
                        }

                        return true;

                    }
                });
            }

        });
    }

	//初始化搜索模块所需要用的数据
	private void addSearchFUNCWithEvent() {

		// The search list uses its own adapter with selectHandler, whose message 12 opens the
		// reduced long-press menu for results. Click and scroll behavior are set up here.
		temp_result_search_all.clear();
		ArrayList<ObjItem> objItems = new ArrayList<ObjItem>();
		arrayAdapter_search = new Adapter_View_search_result(this,LocalResource.getInstance().GetIDID("view_detail"),objItems, selectHandler);
		ListView filelist = (ListView) findViewById(LocalResource.getInstance().GetIDID("fileListLV_search_FFlist"));
		filelist.setAdapter(arrayAdapter_search);
		filelist.setLongClickable(false);
		filelist.setOnItemClickListener(itemClickListener_search);
		filelist.setOnItemLongClickListener(null);
		filelist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Fast scroll is turned off at the top and bottom of the results and on only in
				// between.
				if (firstVisibleItem == 0) {
					view.setFastScrollEnabled(false);
				} else if (visibleItemCount + firstVisibleItem == totalItemCount) {
					view.setFastScrollEnabled(false);
				} else {
					view.setFastScrollEnabled(true);
				}
			}
		});
			mSearchBarLayout.getEditor().addTextChangedListener(
					new TextWatcher() {
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// Each keystroke sends message 301 with the lowercased text and arg2
							// 0; the handler thread filters the pool, so typing does no work on
							// the text watcher.
							Message message = mHandler_FMABase.obtainMessage();
							message.what = 301;
							message.obj = s.toString().toLowerCase();
							message.arg2 = 0;
							mHandler_FMABase.sendMessage(message);
						}

						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						public void afterTextChanged(Editable s) {
						}
					});
		
			imageSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opening search copies the current folder's items into temp_result_search_all
					// as the pool for local filtering, hides the file views and sends the current
					// text at once.
					if(imageSearch.isShown()){
					    toolbarTitlePath.setVisibility(View.GONE);
						toolbarSync.setVisibility(View.GONE);
						mSearchBarLayout.setVisibility(View.VISIBLE);
						toolbarTxt_search_FFList.setVisibility(View.GONE);

						toolbarTxtSub_search.setVisibility(View.VISIBLE);
						toolbarTxtSub_search2.setVisibility(View.VISIBLE);
						search_back_FFList.setVisibility(View.VISIBLE);
						result_search.setVisibility(View.VISIBLE);
						mSearchBarLayout.focused();
						SetALLFileListViewGone();
						temp_result_search_all.clear();
						listResult_search.clear();
						for (ObjItem objItem : arrayAdapter.getM_Items()) {
							temp_result_search_all.add(objItem);
						}
						Message message = mHandler_FMABase.obtainMessage();
						message.what = 301;
						message.obj = mSearchBarLayout.getEditor().getText().toString();
						message.arg2 = 0;
						mHandler_FMABase.sendMessage(message);

					}else{
						// Closing search resets the pool, results, paging and text, and restores
						// the title bar and file views.
						temp_result_search_all.clear();
						listResult_search.clear();
						totalSearchedNum = 0;
						nowPage = 0;
						mSpinner.setSelection(0);
						mSearchBarLayout.getEditor().setText("");
                        setToolbarTitlePathVisible();
						toolbarSync.setVisibility(View.GONE);
						mSearchBarLayout.setVisibility(View.GONE);
						toolbarTxt_search_FFList.setVisibility(View.GONE);
						toolbarTxtSub_search.setVisibility(View.GONE);
						toolbarTxtSub_search2.setVisibility(View.GONE);
						searchTitleSub2.setVisibility(View.GONE);
						search_back_FFList.setVisibility(View.GONE);
						result_search.setVisibility(View.GONE);
						mSearchBarLayout.focused();
						SetALLFileListViewGoneBack();
					}
				}
			});
			
			search_back_FFList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageSearch.performClick();
				}
			});
			
			mSearchBarLayout.getGoSearchButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(mSearchBarLayout.getEditor().getText().toString().equalsIgnoreCase(""))
					{
						return;
					}
					// A local search walks the whole subtree of the current folder on a new
					// thread, then posts message 301 with the keyword.
					if(currentObjItem.DataSource==DataSourceType.LocalStorage)
					{
						ShowProgressBar("Searching in path: "+ currentObjItem.ObjPath);
						Thread thread=new Thread(new Runnable(){

							@Override
							public void run() {

								String keyWorld = mSearchBarLayout.getEditor().getText().toString().toLowerCase();
								temp_result_search_all.clear();
								searchLocalRecursively(new File(currentObjItem.ObjPath), keyWorld);

								Message message = mHandler_FMABase.obtainMessage();
								message.what = 301;
								message.arg2 = 0;
								message.obj= keyWorld;
								mHandler_FMABase.sendMessage(message);
							}

						});
						thread.start();
					}

					if(currentObjItem.DataSource==DataSourceType.CloudStorage)
					{
						// A cloud search remembers the keyword so the page spinner can ask for
						// other pages of the same query.
						lastSearchedPart=mSearchBarLayout.getEditor().getText().toString().toLowerCase();
						searchByTagAndPageNum(lastSearchedPart,0);
					}
				}
			});
			
			dataList = new ArrayList<String>();
			adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, dataList);

			mSpinner.setAdapter(adapter);
			mSpinner.setSelection(0, true);
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
                     // Choosing a page in the spinner repeats the last cloud search for that page
                     // index.
                     searchByTagAndPageNum(lastSearchedPart,position);

					return;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
	}

	//搜索指定目录下的文件
	private void searchByTagAndPageNum(final String searchPart,final int nowpage) {
		// Runs the server search on a new thread. On success the result list replaces the pool and
		// message 301 is sent with arg1 101; on failure the server's description is shown as a
		// toast.
		ShowProgressBar("Searching in path: "+ currentObjItem.ObjPath);
		Thread thread=new Thread(new Runnable(){

			@Override
			public void run() {
				final FuncResult fr =apiUtil.GetListBySearchTag(currentObjItem.ObjPath, searchPart,nowpage);

				if(fr.Result){
					// For search results the server puts the total page count in Description, and
					// it is parsed as an int.
					int totalPage = Integer.parseInt(fr.Description);
					temp_result_search_all.clear();
					for(ObjItem myObjItem:(List<ObjItem>)fr.ObjValue)
					{
						if(myObjItem.ObjPath!=null)
						{
						   // append the folder name unless the path already ends with it
						   if((myObjItem.ObjType == 0) && !(myObjItem.ObjPath.endsWith(myObjItem.ObjName)||myObjItem.ObjPath.endsWith(myObjItem.ObjName+"\\")))
				           {
				               // Folder results are given a full path when the server returned
				               // only the parent. For example, path "\Docs" with name "Sub"
				               // becomes "\Docs\Sub", while "\Docs\Sub" is left as it is.
				               myObjItem.ObjPath = myObjItem.ObjPath+ "\\" +myObjItem.ObjName;
				           }
						   temp_result_search_all.add(myObjItem);
						
						}
					}
					Message message = mHandler_FMABase.obtainMessage();
					message.what = 301;
					message.obj = searchPart;
					totalSearchedNum = totalPage;
					// totalSearchedNum holds the page total, and nowPage restarts at 1 for a new
					// result set.
					nowPage=1;
					message.arg1 = 101;

					mHandler_FMABase.sendMessage(message);
				}
				else
				{
					runOnUiThread(new Runnable() {
						public void run() {
							showToast(fr.Description);
						}
					});
					DestroyProgressBar();
				}
			}
		});
		thread.start();
	}

	/**
	 * Depth-first walk that adds every file and folder whose lowercased name contains the keyword;
	 * the caller lowercases the keyword. A directory that cannot be listed ends that branch
	 * through the catch.
	 */
	private void searchLocalRecursively(File father,String keyWorld)
	{
        if (father != null && father.isDirectory()) {  
            File[] children = null;
			try {
				children = father.listFiles();
				for (File myFile : children) {  
				    if (myFile.isDirectory()) { 
				    	if(myFile.getName().toLowerCase().contains(keyWorld))
				    	{
				    		temp_result_search_all.add(SetObjItem(myFile));
				    	}
				    	searchLocalRecursively(myFile,keyWorld);	
				    } else{
				    	if(myFile.getName().toLowerCase().contains(keyWorld))
				    	{
				    		temp_result_search_all.add(SetObjItem(myFile));
				    	}
				    }     
				}
			} catch (Exception e) {
				e.printStackTrace();
			}              
        }
	}
	
	private void refreshAccount() {
		long currentTime=System.currentTimeMillis();
		// Throttled to one run per 300 seconds. For example, resumes at 0 s and 120 s refresh
		// once, and a resume at 310 s refreshes again.
		if(currentTime-lasTime<300*1000)
		{
			
			return ;
		}
		lasTime=currentTime;
		
		Log.d("test_relogon", "refreshAccount()"+(testID++));
		Thread thread=new Thread(new Runnable(){

			@Override
			public void run() {
                // Checked on the worker thread, so a pause or log-off that happens before it
                // starts cancels the refresh.
                if(pausedOrLogoff)
                {
                	return;
                }
                if(ApplicationBase.getInstance().sessionID==null)
                	return ;
                try {

					((FileFolderList) mContext).apiUtil.GetAcctbalance();
					((FileFolderList) mContext).apiUtil.GetCustomerInfo();
	                if(AppCoreBase.getInstance().Customer==null||AppCoreBase.getInstance().Customer.acctBalance==null) {
	                	return;
	                }
				
					double usedSpaceRate = 0.0;
	                // Space and download quotas are converted to MB, and a zero quota leaves its
	                // rate at 0 instead of dividing by zero.
	                double totalSize_MB = (double)AppCoreBase.getInstance().Customer.acctBalance.MaxSpace / (1024 * 1024);
	    	        double usedSpace_MB = (double)AppCoreBase.getInstance().Customer.acctBalance.UsedSpace / (1024 * 1024);
	    	        if(totalSize_MB != 0) usedSpaceRate = usedSpace_MB/totalSize_MB;
	    	       
	    	         
	    	        double usedDownload_Rate = 0.0;
	    	        double totalDownload_MB = (double)(AppCoreBase.getInstance().Customer.acctBalance.MaxDownloadBytes / 1024.0 / 1024.0);
	    	        double usedDownload_MB = (double)(AppCoreBase.getInstance().Customer.acctBalance.UsedMaxDownloadBytes / 1024.0 / 1024.0);
	    	        if(totalDownload_MB != 0) usedDownload_Rate = usedDownload_MB/totalDownload_MB;
	    	        
	    	        
	    	        double acctBalance = (double)AppCoreBase.getInstance().Customer.acctBalance.CashBalance;
	    	        
	    	        
	    	        Message message = mHandler_FMABase.obtainMessage();
	    			message.what = 235;
	    			String userType = AppCoreBase.getInstance().Customer.GetUserType();
	    			if(userType == null || "".endsWith(userType))
	    			{
	    				message.obj = "";
	    			}
	    			else
	    			{
	    				if (userType.startsWith("Free"))
	    				{
	    					message.obj = "";
	    				}
	    				else {
	    					message.obj = "";    				
	    				}
	    			}
	    	        
	    	        // Warnings appear at 90 percent. For example, 9.5 GB used of 10 GB gives 95
	    	        // percent; download use and a negative cash balance are appended to the same
	    	        // message 235.
	    	        if(usedSpaceRate >= 0.90)
	    			{
	    				message.obj = "Cloud storage" + " usage: " + (int)(usedSpaceRate * 100) + "%. You can upgrade on storagevendor.example website.";
	    			}
	    			else
	    			{
	    				message.obj += "";
	    			}
	    	        if(usedDownload_Rate >= 0.90)
	    			{
	    				message.obj += " Download space usage: " + (int)(usedDownload_Rate * 100)+"%.";
	    			}
	    			else
	    			{
	    				message.obj += "";
	    			}
	    	        if(acctBalance < 0)
	    			{
	    				message.obj += "  Cash Balance: "+ StringUtil.FormatCash(acctBalance)+".";
	    			}
	    			else
	    			{
	    				message.obj += "";
	    			}
	    			mHandler_FMABase.sendMessage(message);
	    			// The worker then sleeps 180 seconds before ending; as a daemon thread it does
	    			// not keep the process alive.
	    			Thread.sleep(180*1000);

				} catch (Exception e) {
					e.printStackTrace();
					final String errorInfo=e.getMessage();
					// Exceptions with a message are shown as a toast on the UI thread; those
					// without one are only printed.
					if(errorInfo==null||"".equals(errorInfo))
					{
						return ;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							showToast(errorInfo);
						}
					});
				}
								
			}
		
		},"refreshByTime");
		thread.setDaemon(true);
		thread.start();
	}

	private void SetALLFileListViewGone() {
		// Hides the list, grid and empty views and brings the search list forward; the bottom
		// toolbar is hidden too.
		AbsListView abslistviewlist = (AbsListView) findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		AbsListView abslistviewlist_grid = (AbsListView) findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
		ListView listviewlist = (ListView) findViewById(LocalResource.getInstance().GetIDID("fileListLV_search_FFlist"));

		abslistviewlist.setVisibility(View.GONE);
		abslistviewlist_grid.setVisibility(View.GONE);
		if(fileListEmpty != null)
		{
			fileListEmpty.setVisibility(View.GONE);
		}
		listviewlist.setVisibility(View.VISIBLE);
		listviewlist.bringToFront();
		if(bottom_toolbar != null)
		{
			bottom_toolbar.setVisibility(View.GONE);
		}
	}

	
	/*
	 * Get name of a file or directory from a local path: the part after the last '/'.
	 */
	public String getNameByLocalPath(String myStr)
	{
		// For example, "/sdcard/a/b.txt" gives "b.txt"; a string with no slash is returned whole,
		// because lastIndexOf returns -1 and the substring starts at 0.
		return myStr.substring(myStr.lastIndexOf('/') + 1);
	}

	/*
	 * Get name of a file or directory from a cloud path: the part after the last '\'.
	 */
	public String getNameByCloudPath(String myStr)
	{
		// Same rule with backslashes. For example, "\Docs\a.txt" gives "a.txt".
		return myStr.substring(myStr.lastIndexOf('\\') + 1);
	}


	private void quit_FtpServer() {
		// Leaves the FTP server for the remembered tab when logged on, or for local storage when
		// not; a remembered FTP tab is replaced by tab 0.
		if (preTabOfBtnLeft == 5) {
			preTabOfBtnLeft = 0;
		}
		if (hsb != null && btnLeft != null) {
			hsb.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.GONE);
		}
		if(ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()){
			navigation = preTabOfBtnLeft;
		}
		else
			navigation = 2;
		SwitchTab(navigation);
	}

	protected void backupOnOrOff(){
		TextView backupFeatureStatus = (TextView)findViewById(LocalResource.getInstance().GetIDID("backupFeatureStatus"));
		IconTextView backupFeatureOnOrOff = (IconTextView)findViewById(LocalResource.getInstance().GetIDID("backupFeatureOnOrOff"));
		// The switch is stored without a user id, so it applies to everyone on the device. An
		// empty value counts as off, so the first tap turns backup on.
		String backupStatus = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
		if(backupStatus.equalsIgnoreCase("") || backupStatus.equalsIgnoreCase("off"))
		{
			SystemSettings.SetValueByKeyWithNoUserID("backupFeatureOnOrOff","on");
			backupFeatureOnOrOff.setText(R.string.icon_checkon);

			backupFeatureStatus.setText(R.string.onTxt);
			backupFeatureStatus.setTextColor(LocalResource.getInstance().GetColorID(
					"synctext_color"));

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView file_upload_name_back = (TextView) findViewById(R.id.theuploadingdirectory);
					file_upload_name_back.setVisibility(View.VISIBLE);
					file_upload_name_back.setText("");
				}
			});
			// Turning backup on starts the backup run and clears the status line; turning it off
			// writes the stopped message and cancels every running task.
			runBackUpTask(false);
		}
		else 
		{
			SystemSettings.SetValueByKeyWithNoUserID("backupFeatureOnOrOff", "off");
			backupFeatureOnOrOff.setText(R.string.icon_checkoff);

			backupFeatureStatus.setText(R.string.offTxt);
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView file_upload_name_back = (TextView) findViewById(R.id.theuploadingdirectory);
					file_upload_name_back.setVisibility(View.VISIBLE);
					file_upload_name_back.setText("Automatic backup is stopped.");
				}
			});

			if(AppBase.backup_binder != null)
			{
				XLog.logINFOToFile(FileFolderList.class.getName(),"cancelAllTask :: backupOnOrOff()");
				AppBase.backup_binder.cancelAllTask();
			}
		}
		syncTab.refreshBackupUI();
	}

	protected void setStandByState(final View v) {

		// Dialog about the device's stand-by state; Set passes control to checkStandby and Cancel
		// only closes it.
		LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(LocalResource.getInstance().GetLayoutID("changestandbystate"), null);
		syncTab.welDialog = new CustomDialog(this,view);

		Button btncancel = (Button)view.findViewById(LocalResource.getInstance().GetIDID("btncancel"));
		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				syncTab.welDialog.dismiss();
			}
		});
		Button btnSet =(Button)view.findViewById(LocalResource.getInstance().GetIDID("btnSet"));
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				syncTab.welDialog.dismiss();
				ApplicationBase.getInstance().checkStandby();
			}
		});
		syncTab.welDialog.show();
	}

	protected void setOnlyWiFiState(View v) {
		String onlyWifiState = SystemSettings.GetValueByKey("backuponlywifi");
		// An empty Wi-Fi-only setting is stored as "on", its default. When it is on, a
		// confirmation dialog is needed to turn it off; turning it back on happens at once.
		if(onlyWifiState.equalsIgnoreCase("")) {
			SystemSettings.SetValueByKey("backuponlywifi","on");
			onlyWifiState = "on";
		}
		if("on".equalsIgnoreCase(onlyWifiState)) {
			this.popUpAlertWithNotOnlyWiFi(v);
		}
		else {
			SystemSettings.SetValueByKey("backuponlywifi","on");
			// Switching to Wi-Fi only while the device is on mobile data without Wi-Fi cancels the
			// running backup tasks straight away.
			if(!NetworkManager.GetWifiState() && NetworkManager.GetGprsState() && AppBase.backup_binder!=null)
			{
				XLog.logINFOToFile(FileFolderList.class.getName(), "cancelAllTask \uff1a\uff1a setOnlyWiFiState()");
				AppBase.backup_binder.cancelAllTask();
			}
			((IconTextView)v).setText(LocalResource.getInstance().GetString("onlywifistateon"));
		}
	}

	public void popUpAlertWithNotOnlyWiFi(final View v){

		LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(LocalResource.getInstance().GetLayoutID("changewifidialog"), null);

		// The dialog is stored in syncTab.welDialog, the same field the permission handlers
		// dismiss.
		syncTab.welDialog = new CustomDialog(this,view);

		Button btnNoCreate = (Button)view.findViewById(LocalResource.getInstance().GetIDID("btnNoCreate"));
		btnNoCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				syncTab.welDialog.dismiss();
			}
		});
		Button btnCreate =(Button)view.findViewById(LocalResource.getInstance().GetIDID("btnCreate"));
		btnCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SystemSettings.SetValueByKey("backuponlywifi","off");
				((IconTextView)v).setText(LocalResource.getInstance().GetString("onlywifistateoff"));

				syncTab.welDialog.dismiss();
			}
		});
		syncTab.welDialog.show();
	}

    private void toManageSyncTAsk()
    {
        // Shows the sync management view, hides the intro page and restores the sync icon and
        // title; toSyncAbout does the reverse.
        synchronization_intro = (WebView) findViewById(LocalResource.getInstance().GetIDID( "synchronization_intro" ));
        synchronization_intro.setVisibility(View.INVISIBLE);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_sync);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
        synchronization = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID( "synchronization_FFlist" ));
        synchronization.setVisibility(View.VISIBLE);
        ((TextView) findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);

    }

    private void toSyncAbout(){
        synchronization_intro = (WebView) findViewById(LocalResource.getInstance().GetIDID( "synchronization_intro" ));
        synchronization_intro.setVisibility(View.VISIBLE);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_normalback);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.GONE);
        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.GONE);
        synchronization = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID( "synchronization_FFlist" ));
        synchronization.setVisibility(View.GONE);
        ((TextView) findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle2);

    }

private void picAndVideos_cardView(){
        // Opens the local photo album: a 6-column cover grid, with "/album" saved as the current
        // path, the path goUpLevel treats as album mode.
        Constants.oneColumCount = 6;
        SystemSettings system = new SystemSettings(getApplicationContext());
        system.UpdateKey(GetSavedPathKey(), "/album");
        system.Close();

        currentPath = "/album";

    setLocalAlbumVisible();
}

    private void download_cardView() {

        SetLocalView();
        // Opens the Download folder of the first storage root, creating it if missing. currentfrom
        // "localhome" makes going up return to local home.
        String value = SystemSettings.GetValueByKey("dhq_local_root");
        String downLoadPath;
        if (value != null) {
            String[] pathList = value.split("##@##");
            if (pathList.length >= 1) {
                downLoadPath = pathList[0] + "Download";
            } else {
                downLoadPath = "/sdcard" + "/Download";
            }
        } else {
            downLoadPath = "/sdcard" + "/Download";
        }

        File mfile = new File(downLoadPath);
        FileUtil.mkdirs(downLoadPath);

        ObjItem item = SetObjItem(mfile);
        currentfrom = "localhome";
        Goto(item);
    }

    private void sdcard4_1_cardView(){
        // Opens the FTP server tab; when the tab bar cannot show tabs up to the FTP server at
        // perHSBWidth each, it is scrolled 121 dp per tab to bring it into view.
        if (preTabOfBtnLeft != 5) {
            preTabOfBtnLeft = tab;
        } else {
            preTabOfBtnLeft = 0;
        }

        navigation = 5;
        if (mScreenWidth <= (perHSBWidth * (navigation + 1))) {
            hsb.smoothScrollBy(dip2px(mContext, 121 * (navigation + 1)), 0);
        }
        SwitchTab(navigation);
    }
    private void sdcard0_cardView() {
        SetLocalView();

        String actualPath;
        // Opens the first storage root itself, falling back to "/sdcard" when no root is
        // configured.
        String value = SystemSettings.GetValueByKey("dhq_local_root");
        if (value != null) {
            String[] pathList = value.split("##@##");
            if (pathList.length >= 1) {
                actualPath = pathList[0];
            } else {
                actualPath = "/sdcard";
            }
        } else {
            actualPath = "/sdcard";
        }

        File pathFile = new File(actualPath);
        ObjItem item = SetObjItem(pathFile);
        currentfrom = "localsdcard";
        Goto(item);
    }

    private void Sdcard0_pre_cardView() {
        SetLocalView();
        String actualPath;
        // Opens the CloudStorage/filemanager folder under the first root; like Download, it counts
        // as a local home card.
        String value = SystemSettings.GetValueByKey("dhq_local_root");
        if (value != null) {
            String[] pathList = value.split("##@##");
            if (pathList.length >= 1) {
                actualPath = pathList[0] + "CloudStorage/filemanager";
            } else {
                actualPath = "/sdcard" + "/CloudStorage/filemanager";
            }
        } else {
            actualPath = "/sdcard" + "/CloudStorage/filemanager";
        }
        File pathFile = new File(actualPath);
        ObjItem item = SetObjItem(pathFile);
        currentfrom = "localhome";
        Goto(item);
    }

    private void sdcard1_cardView(){
        // 获取外置SD卡路径
        String value = SystemSettings.GetValueByKey("dhq_local_root");
        String actualPath;
        String[] pathList = value.split("##@##");
        if (pathList.length >= 2) {
            actualPath = pathList[1];
        } else {
            actualPath = "/sdcard1";
        }

        ObjItem item = SetObjItem(new File(actualPath));
        currentfrom = "localsdcard";
        Goto(item);
        SetLocalView();
    }


    private void showOpenDocumentTree(File sdPath) {
        // From Android 7.0 the storage volume's own access intent asks for the tree; earlier
        // versions explain the need first and then open the system tree picker. Both return
        // through request 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            StorageVolume volume = getSystemService(StorageManager.class).getStorageVolume(sdPath);
            Intent intent = volume != null ? volume.createAccessIntent(null) : null;
            startActivityForResult(intent, 3);

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
            builder.setTitle(LocalResource.getInstance().GetStringID("needsaccess"));
            builder.setView(LocalResource.getInstance().GetLayoutID("grant"));
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                  startActivityForResult(intent, 3);
                }
            });
            builder.show();
        }
    }

    @Override
    public void stateChange(int state) {
        // State 0 starts a background search for an available server. Any other state redraws the
        // offline banner and network icons on the UI thread.
        if (state == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CheckRemoteServer.GetAvailableServer(true);
                }
            }).start();
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    View noserview = findViewById(R.id.offlineTip);
                    if (noserview != null) {
                        Log.e("HostReachable = ",String.valueOf(ApplicationBase.getInstance().HostReachable));
                        noserview.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE);
                    }
                    // The network icons may not exist in every layout, so the redraw stops after
                    // the banner if any is missing.
                    if (toolBarSync_wifi == null || toolBarSync_mobile == null || toolBarSync_none == null)
                        return;
                    // InternetState "10" and "11" show the Wi-Fi icon, "01" the mobile icon, and
                    // any other value the no-network icon.
                    if (ApplicationBase.getInstance().InternetState.equalsIgnoreCase("10")) {
                        toolBarSync_wifi.setVisibility(View.VISIBLE);
                        toolBarSync_mobile.setVisibility(View.GONE);
                        toolBarSync_none.setVisibility(View.GONE);
                    } else if (ApplicationBase.getInstance().InternetState.equalsIgnoreCase("01")) {
                        toolBarSync_wifi.setVisibility(View.GONE);
                        toolBarSync_mobile.setVisibility(View.VISIBLE);
                        toolBarSync_none.setVisibility(View.GONE);
                        String backuponlywifi = SystemSettings.GetValueByKey("backuponlywifi");
                        if (backuponlywifi.equalsIgnoreCase("")) {
                            SystemSettings.SetValueByKey("backuponlywifi", "on");
                            backuponlywifi = "on";
                        }
                        // On mobile data the icon shows whether backup is waiting for Wi-Fi, with
                        // an empty setting stored as "on" first.
                        if (backuponlywifi.equalsIgnoreCase("on")) {
                            toolBarSync_mobile.setText(R.string.icon_wait_wifi);
                        } else {
                            toolBarSync_mobile.setText(R.string.icon_mobileData);
                        }
                    } else if (ApplicationBase.getInstance().InternetState.equalsIgnoreCase("11")) {
                        toolBarSync_wifi.setVisibility(View.VISIBLE);
                        toolBarSync_mobile.setVisibility(View.GONE);
                        toolBarSync_none.setVisibility(View.GONE);
                    } else {
                        toolBarSync_wifi.setVisibility(View.GONE);
                        toolBarSync_mobile.setVisibility(View.GONE);
                        toolBarSync_none.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void makeSureDeselect() {
        // Confirmation before clearing the selection; Yes clears every checked item and Cancel
        // keeps them.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.icon);
        dialog.setTitle(LocalResource.getInstance().GetStringID("deselection_title"));
        dialog.setMessage(LocalResource.getInstance().GetStringID("deselection_message"));

        dialog.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                arrayAdapter.DisSelectAll();
            }
        });
        dialog.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog newdlg = dialog.create();
        newdlg.show();
    }

    private void trySaveFileWith_utf16(String name_path, String content, boolean isTempFile) {
        String errormsg = "";
        // Backslashes are turned into slashes so a cloud-style name becomes a file path. Temporary
        // files are placed under the app's temporary folder, and an existing file is deleted
        // first.
        String filePath = name_path.replace("\\", "/");
        if (isTempFile) {
            String tempFolder = PathUtil.GetTemporaryFolder();
            filePath = tempFolder + filePath;
        }
        File file = new File(filePath);

        if (file.exists()) {
            file.delete();
        }
        OutputStream out = null;
        try {
            StorageUtil.mkfile(file, getApplicationContext());
            out = StorageUtil.getOutputStream(file, getApplicationContext());

            // Java's UTF-16 encoder writes a byte-order mark followed by big-endian text.
            OutputStreamWriter writer = new OutputStreamWriter(out, "utf-16");
            char[] chars = content.toCharArray();

            writer.write(chars, 0, chars.length);
            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errormsg = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            errormsg = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only file-not-found and I/O errors fill errormsg and show a toast; otherwise the written
        // file is checked for reading and uploaded to the current folder.
        if (errormsg.equalsIgnoreCase("")) {
            // The readability check and the upload use the path the content was written to.
            final File inputfile = new File(filePath);
            if (!inputfile.canRead()) {
                if (Commonparams.DEBUG) {
                    Log.i("FileFolderList", "Cound't read file " + filePath);
                }
                showToast("Can't read selected file!");
                return;
            }

            AsyncRun(getString(LocalResource.getInstance().GetStringID("fflist_create_file_tip")), new Runnable() {
                public void run() {
                    fileAPI.UploadFile(currentPath, inputfile, 0L, true, "", null);
                    mHandler_FMABase.post(new Runnable() {
                        public void run() {
                            bindData(currentPath, true);
                        }
                    });
                }

            });
        } else {
            showToast(errormsg);
        }
    }

    //在选择多个文件时激活选择模式
    private void addSelectModelUI() {
        // Creates selectHandler, which drives the select-mode title bar and opens the long-press
        // menus for messages from adapters and buttons.
        final RelativeLayout selectModeTitle = (RelativeLayout) findViewById(R.id.selectModel_FFlist);
        final Button btnRight_FFList = (Button) findViewById(R.id.btnRight_FFlist);
        final Button selectModeTitleBtn = (Button) findViewById(R.id.selectModelBtn_FFlist);

        selectHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {


                // Message 0 leaves select mode and message 1 enters it; 3 and 4 only change the
                // select-all label. The label reads "select all" or "deselect all" to match what
                // the button will do.
                if (msg.what == 0) {
                    if (selectModeTitle.isShown()) {
                        selectModeTitle.setVisibility(View.GONE);
                        btnRight_FFList.setVisibility(View.VISIBLE);
                    }
                    selectModeTitleBtn.setText(R.string.sellectallTxt);
                }

                if (msg.what == 1) {
                    if (!selectModeTitle.isShown()) {
                        selectModeTitle.setVisibility(View.VISIBLE);
                        btnRight_FFList.setVisibility(View.GONE);
                        selectModeTitle.bringToFront();
                    }
                    selectModeTitleBtn.setText(R.string.desellectallTxt);
                }

                if (msg.what == 3) {
                    if (!selectModeTitle.isShown()) {
                        selectModeTitle.setVisibility(View.VISIBLE);
                        btnRight_FFList.setVisibility(View.GONE);
                        selectModeTitle.bringToFront();
                    }
                    selectModeTitleBtn.setText(R.string.sellectallTxt);
                }

                if (msg.what == 4) {
                    selectModeTitleBtn.setText(R.string.desellectallTxt);
                }

                // Message 11 carries a list position. With more than one item selected it opens
                // the multi-item menu; otherwise it opens the single-item menu for the one
                // selected item, or the item at that position.
                if (msg.what == 11) {
                    int position = msg.arg1;
                    ObjItem obj = null;
                    if (arrayAdapter != null && arrayAdapter.getCount() > 0) {
                        obj = arrayAdapter.getItem(position);
                        if (BasePagerAdapter.listSelected != null && BasePagerAdapter.listSelected.size() > 1 && obj != null) {
                            OnLongClick(obj);
                        } else {
                            if (BasePagerAdapter.listSelected != null && BasePagerAdapter.listSelected.size() == 1 && arrayAdapter.GetSelectedItems() != null) {
                                obj = arrayAdapter.GetSelectedItems()[0];
                            }
                            if (obj != null) {
                                OnLongClick(obj, position, true);
                            }
                        }
                    }
                }
                // Message 12 comes from the search list and opens the single-item menu with
                // allshow false, which leaves out the editing entries.
                if (msg.what == 12) {
                    int position = msg.arg1;
                    ObjItem obj = arrayAdapter_search.getItem(position);
                    if (obj != null) {
                        OnLongClick(obj, position, false);
                    }
                }
                return false;
            }
        });

    }

    private void initViewClickAction() {
        // Both the back arrow and the cancel button of the FTP screen leave it the same way.
        findViewById(R.id.leftFTPBack_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                quit_FtpServer();
            }
        });

        findViewById(R.id.buttonCancle_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                quit_FtpServer();
            }
        });

        findViewById(R.id.selectModel_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // no action
            }
        });
        findViewById(R.id.selected_more_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The more buttons send message 11 with position 0; with exactly one item
                // selected, the handler uses that item instead of the first row.
                Message msg = new Message();
                msg.arg1 = 0;
                msg.what = 11;
                selectHandler.sendMessage(msg);
            }
        });
        findViewById(R.id.selected_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Message msg = new Message();
                msg.arg1 = 0;
                msg.what = 11;
                selectHandler.sendMessage(msg);
            }
        });
        findViewById(R.id.cancelSelected_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (arrayAdapter != null) arrayAdapter.DisSelectAll();
            }
        });
        findViewById(R.id.selectModelBtn_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Compares the selection count with totalListCount, so the button deselects
                // everything when all items are checked and selects all otherwise.
                if (arrayAdapter != null) {
                    // toggle between select all and deselect all
                    if (arrayAdapter.GetSelectedCount() == totalListCount)
                        arrayAdapter.DisSelectAllBytitle();
                    else
                        arrayAdapter.SelectAll();
                }
            }
        });

        findViewById(R.id.cardviewCard0_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each storage card checks, and if needed requests, storage permission with
                // request code 111000222 before opening.
                if (PermissionUtil.checkStoragePermission(FileFolderList.this, 111000222) == true) {
                    Sdcard0_pre_cardView();
                }
            }
        });

        findViewById(R.id.cardviewCard0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (PermissionUtil.checkStoragePermission(FileFolderList.this, 111000222) == true) {
                    sdcard0_cardView();
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findViewById(R.id.cardviewADV).setVisibility(View.VISIBLE);
            findViewById(R.id.cardviewADV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From Android 10 a card opens the system document picker for several local
                    // files, starting at primary storage on Android 8.0 and later; the result goes
                    // to multiFileLauncher.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT,null);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/document/primary:"));

                    multiFileLauncher.launch(intent);
                }
            });
        } else {
            findViewById(R.id.cardviewADV).setVisibility(View.GONE);
        }

        findViewById(R.id.cardviewDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (PermissionUtil.checkStoragePermission(FileFolderList.this, 111000222) == true) {
                    download_cardView();
                }
            }
        });
        findViewById(R.id.cardviewmedias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (PermissionUtil.checkStoragePermission(FileFolderList.this, 111000222) == true) {
                    picAndVideos_cardView();
                }
            }
        });
        findViewById(R.id.cardViewSdcard4_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (PermissionUtil.checkStoragePermission(FileFolderList.this, 111000222) == true) {
                    sdcard4_1_cardView();
                }
            }
        });
        findViewById(R.id.localroot_sdcard1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (PermissionUtil.checkStoragePermission(FileFolderList.this, 111000222) == true) {
                    sdcard1_cardView();
                }
            }
        });

        findViewById(R.id.search_back_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSyncAbout();
            }
        });

        findViewById(R.id.sync_about_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSyncAbout();
            }
        });

        findViewById(R.id.sync_settings_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncTab != null)
                    syncTab.showBackupSettings();
            }
        });

        findViewById(R.id.addsourcefolders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncTab != null)
                    syncTab.showBackupSettings();
            }
        });

        findViewById(R.id.view_backup_events).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewEventLogsDialogFragment newFragment = new ViewEventLogsDialogFragment();
                try {
                    newFragment.show(getSupportFragmentManager(), "EventLogsDialogFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.view_backup_events2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewEventLogsDialogFragment newFragment = new ViewEventLogsDialogFragment();
                try {
                    newFragment.show(getSupportFragmentManager(), "EventLogsDialogFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.manageSync_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go the syntask activity
                toManageSyncTAsk();
            }
        });

        findViewById(R.id.gotoRootFolder_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Root for the tab shown: "\sdcard" for local, the two-backslash root for shares,
                // and "\" otherwise.
                String path = "\\";
                if (tab == 2)
                    path = "\\sdcard";
                else if (tab == 0)
                    path = "\\";
                else if (tab == 1)
                    path = "\\\\";

                bindData(path, false, dataSourceType);
            }
        });

        findViewById(R.id.icon_back_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks without asking first. Going up needs local access unless the source is
                // cloud; when access is missing it is requested and the tab restore is skipped on
                // the next resume.
                AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this);//checks not request permission
                if (AppBase.canUseLocalStorage == true || dataSourceType == DataSourceType.CloudStorage) {
                    goUpLevel();
                } else {
                    AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this, 101);//requests permission
                    fromRequestPermission = !AppBase.canUseLocalStorage;
                }
            }
        });

        findViewById(R.id.icon_like_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites need the network; offline taps show only the error toast.
                if (NetworkManager.GetInternetState() == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileFolderList.this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        }
                    });
                    return;
                }
                AddFavoritesDialogFragment newFragment = new AddFavoritesDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putString("objpath", currentObjItem.ObjPath);
                bundle.putString("objname", currentObjItem.ObjName);
                bundle.putInt("type", 0);
                newFragment.setArguments(bundle);
                try {
                    newFragment.show(getSupportFragmentManager(), "FavoritesDialogFragment");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        findViewById(R.id.icon_liked_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkManager.GetInternetState() == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileFolderList.this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        }
                    });
                    return;
                }

                showFavoriteList();
            }
        });
        findViewById(R.id.album_selected_back_server_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                album_up_server();
            }
        });
        findViewById(R.id.album_back_server_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                album_up_server();
            }
        });
        findViewById(R.id.album_refresh_server_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumRefresh_server(v);
            }
        });
        findViewById(R.id.album_selected_back_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                album_up(v);
            }
        });
        findViewById(R.id.album_back_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                album_up(v);
            }
        });
        findViewById(R.id.album_refresh_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumRefresh(v);
            }
        });

        findViewById(R.id.backupFeatureOnOrOff_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupOnOrOff();
            }
        });

        findViewById(R.id.backupFeatureOnOrOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupOnOrOff();
            }
        });

        findViewById(R.id.showBackupDailog_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncTab != null) {
                    syncTab.showBackupSettings();
                }
            }
        });

        findViewById(R.id.showBackupDailog_itv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncTab != null) {
                    syncTab.showBackupSettings();
                }
            }
        });

        findViewById(R.id.addSyncTask_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission_newSync();
            }
        });

        findViewById(R.id.addSyncTask_itv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission_newSync();
            }
        });

        findViewById(R.id.addSyncTask_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission_newSync();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {
                // The grant is judged by WRITE_EXTERNAL_STORAGE itself rather than by the grant
                // array. A denial closes the welcome dialog and explains why storage is needed.
                if (grantResults.length > 0 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    AppBase.canUseLocalStorage = true;
                } else {
                    if (syncTab.welDialog != null)
                        syncTab.welDialog.dismiss();
                    AppBase.canUseLocalStorage = false;
                    alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));
                }
                break;
            }
        }
    }

    public void alertDialog(Integer message, Integer btn2txt, int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(LocalResource.getInstance().GetStringID("app_name")));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        builder.setMessage(message);
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // The second button asks for storage access again with the same request code, so the
        // answer returns to the same handler.
        builder.setNeutralButton(btn2txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppCoreBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this, requestCode);
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    public void doWithAction(ActionStateEnum action) {
        // Each favorite action refreshes the heart icon and shows its own message.
        if (action == ActionStateEnum.addFavorite) {
            setLikeState();
            showToastInCenter(this.getString(R.string.favoritelist_add_success));
        }
        if (action == ActionStateEnum.editFavorite) {
            setLikeState();
            showToastInCenter(this.getString(R.string.favoritelist_edit_success));
        }
        if (action == ActionStateEnum.deleteFavorite) {
            setLikeState();
            showToastInCenter(this.getString(R.string.favoritelist_remove_success));
        }
        if (action == ActionStateEnum.refreshListViewByFavorite) {
            if (arrayAdapter != null) {
                arrayAdapter.notifyDataSetChanged();
            }
            //Re-Readdatabase
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApplicationBase.getInstance().apiUtil.getFavoritesDB(FileFolderList.this);
                }
            }).start();
        }
    }

    @Override
    public void doWithActionWithString(ActionStateEnum action, String... fullPaths) {
        // Runs on the UI thread, because the favorites dialog may call from elsewhere and both
        // branches change views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action == ActionStateEnum.openFolderByFavorite) {
                    setLikeState();
                    String fullPath = fullPaths[0];
                    // Same mapping as in onResume: a two-backslash path opens the shares tab, and
                    // any other path opens my storage before binding it.
                    if (fullPath != null && fullPath.startsWith("\\\\")) {
                        FileFolderList.navigation = 1;
                        SystemSettings settings = new SystemSettings(mContext);
                        settings.UpdateKey("CURRENT_DATASOURCE_Share", fullPath);
                        settings.Close();
                    } else {
                        FileFolderList.navigation = 0;
                        SystemSettings settings = new SystemSettings(mContext);
                        settings.UpdateKey("CURRENT_DATASOURCE_MyStorage", fullPath);
                        settings.Close();
                    }
                    SwitchTab(FMActivityBase.navigation);
                    bindData(fullPath, false);
                }

                if (action == ActionStateEnum.folderSelected) {
                    String fullPath = fullPaths[0];
                    // The chosen local folder receives a paste only if it still exists.
                    File file = new File(fullPath);
                    if (file.exists()) {
                        ObjItem fileItem = SetObjItem(file);
                        Paste(fileItem);
                    }
                }
            }//end run
        });
    }

    @Override
    protected ObjItem SetObjItem(File newFile) {
        ObjItem mObjItem = new ObjLocalItem();
        mObjItem.ObjName = newFile.getName();
        // The id is File.hashCode, which follows the path, so the same file keeps the same id
        // between listings.
        mObjItem.ObjID = newFile.hashCode();
        mObjItem.CreateTime = new Date(newFile.lastModified());
        mObjItem.ModifyTime = new Date(newFile.lastModified());
        mObjItem.ObjPath = newFile.getPath();
        mObjItem.ObjSize = newFile.length();
        // Writable items get 7. Read-only items get 3, which is enough for the sharing and caching
        // entries (3 or more) but not for copy (above 3).
        mObjItem.Permission = newFile.canWrite() ? 7 : 3;
        if (newFile.isDirectory())
            mObjItem.ObjType = 0;
        else
            mObjItem.ObjType = 1;
        mObjItem.DataSource = DataSourceType.LocalStorage;
        return mObjItem;
    }

    private void fixDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    //delete the cache ones firstly
                    StorageUtil.deleteFile(new File(PathUtil.GetTemporaryFolder("convert")), false);
                    //then resolve the DB issue.
                    ObjItemDBCache dbPooLCache = new ObjItemDBCache(ApplicationBase.getInstance().getApplicationContext());
                    dbPooLCache.fixDB();
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.logINFOToFile("fixDB","fixDB in error");
                }
            }
        }).start();
    }

    @Override
    public void setCurTransferTask(TransferTaskData task) {
        // Stores the task in TransFragment's static field, which refreshProgress reads back.
        TransFragment.currentTransferTask = task;
    }

    @Override
    public void refreshProgress() {
        try {
            boolean back = false;
            // The top progress bar carries tag7 while the album fragment is shown and tag13
            // otherwise. Failures, such as no current task, are printed and skipped.
            if (oneFolderFragment != null && oneFolderFragment.isVisible() && oneFolderFragment.getView()!=null && oneFolderFragment.getView().isShown())
                back = true;
            String showTag = "tag7";
            if(!back)
                showTag = "tag13";
            LinearLayout showTaskRl = findViewById(R.id.show_gvTool_FFlist).findViewWithTag(showTag);
            LinearLayout ll_progress = showTaskRl.findViewById(R.id.progressOuter);
            ll_progress.setVisibility(View.VISIBLE);
            ProgressBar progressBar = showTaskRl.findViewById(R.id.progress);
            if (progressBar != null) {
                progressBar.setProgress(TransFragment.currentTransferTask.getProgress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true lets the options menu show without changes.
		return true;
	}

	@Override
	public void checkNetAndupDateTopState() {
	}

	@Override
	public void cancelAllTask() {
	}

	@Override
	public void enableOperation() {
	}

	@Override
	public void pausedTheCurrentTask() {
	}

	@Override
	public void clearList(TransferTaskData taskData) {
	}

	@Override
	public void clearGlobalProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Hides the same tagged progress bar after transfers end, then reloads either
					// the album fragment or the current folder.
					boolean isRelationOneFolderFragment = (oneFolderFragment != null
							&& oneFolderFragment.isVisible()
							&& oneFolderFragment.getView() != null && oneFolderFragment
								.getView().isShown());
					// tag13 and tag7 are the tags which are maybe settled on
					// the top progress bar
					String tag = "tag13";
					if (isRelationOneFolderFragment) {
						tag = "tag7";
					}
					LinearLayout progressLayOut = (LinearLayout) findViewById(R.id.show_gvTool_FFlist)
							.findViewWithTag(tag);
					LinearLayout progressOuter = (LinearLayout) progressLayOut
							.findViewById(R.id.progressOuter);
					progressOuter.setVisibility(View.GONE);
					if (null != adapter_toolbar)
						adapter_toolbar.notifyDataSetChanged();
					if (isRelationOneFolderFragment)
						oneFolderFragment.refreshData();
					else
						bindData(currentPath, true, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Receives backup progress from the transfer manager and updates the backup section.
	 * UpdateScan and the thumbnail methods post to mHandler_FMABase, and Update uses
	 * runOnUiThread.
	 */
	class BackupUIHandler implements ITransferTaskManagerProgressHandler {

		@Override
		public void UpdateScan(ProgressInfo progress) {
			mHandler_FMABase.post(new Runnable() {

				@Override
				public void run() {
					final String backupFeatureOnOrOff = SystemSettings
							.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
					// An empty switch value counts as on. Any other value except "on" shows the
					// stopped message and the log section instead of scan progress.
					if(!"".equalsIgnoreCase(backupFeatureOnOrOff)){
						if (!backupFeatureOnOrOff.equalsIgnoreCase("on")) {
							TextView backupLog = (TextView) findViewById(R.id.theuploadingdirectory);
							backupLog.setVisibility(View.VISIBLE);
							backupLog.setText("Automatic backup is stopped.");
							LinearLayout upContent = (LinearLayout) findViewById(R.id.backup_file_section);
							LinearLayout logContent = (LinearLayout) findViewById(R.id.backup_logs_section);
							upContent.setVisibility(View.GONE);
							logContent.setVisibility(View.VISIBLE);
							return;
						}
					}

					TextView estimatedtime = (TextView) findViewById(R.id.estimatedtime);
					TextView theuploadingdirectory = (TextView) findViewById(R.id.theuploadingdirectory);
					theuploadingdirectory.setVisibility(View.INVISIBLE);
					TextView scanuploadandlastbackupTime = (TextView) findViewById(R.id.scanuploadandlastbackupTime);
					// Scan progress is shown with two decimals; for example, 12.3456 becomes
					// "Scaning: 12.35%".
					scanuploadandlastbackupTime.setText("Scaning: "
							+ String.format("%.2f", progress.progress2) + "%");
					estimatedtime.setText("");
					TextView filesandsize = (TextView) findViewById(R.id.filesandsize);
					filesandsize.setText("");
				}
			});
		}

		@Override
		public void UpdateUI() {
		}

		@Override
		public void freshUI(long backupEventID) {
		}

		@Override
		public void freshUI() {
		}

		@Override
		public void Update(final ProgressInfo progress) {
			final String canNotFindFolder = LocalResource.getInstance()
					.GetString("canNotFindFolder");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView theUploadedDirectories = (TextView) findViewById(R.id.scanuploadandlastbackupTime);
					TextView speed = (TextView) findViewById(R.id.TextViewSpeed);
					final String backupFeatureOnOrOff = SystemSettings
							.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
					if(!"".equalsIgnoreCase(backupFeatureOnOrOff)){
						if (!backupFeatureOnOrOff.equalsIgnoreCase("on")) {
							TextView backupLog = (TextView) findViewById(R.id.theuploadingdirectory);
							backupLog.setVisibility(View.VISIBLE);
							backupLog.setText("Automatic backup is stopped.");
							LinearLayout upContent = (LinearLayout) findViewById(R.id.backup_file_section);
							LinearLayout logContent = (LinearLayout) findViewById(R.id.backup_logs_section);
							upContent.setVisibility(View.GONE);
							logContent.setVisibility(View.VISIBLE);
							return;
						}
					}
					if (theUploadedDirectories != null) {
						BackupEventInfoDBOperate backupDBInfoDBOperate = new BackupEventInfoDBOperate(
								mContext, ApplicationBase.getInstance()
										.GetCustomID());
						// Progress is read from the event's database record; a record with no
						// files falls back to the latest event record.
						BackupEventInfo backupEventInfo = backupDBInfoDBOperate
								.getItemByEventID(progress.eventID);
						if (backupEventInfo.allNum == 0)
							backupEventInfo = backupDBInfoDBOperate
									.getLatestInfoItem();

						String precent = String.format("%.2f",
								progress.progress2);
						String upInfo = String.format(
								LocalResource.getInstance().GetString(
										"completionPercentage"), precent)
								+ "% ";
						// Speed is recomputed only while files remain and this callback moved
						// data; otherwise the last speed is shown again.
						if (progress.doneNum != progress.totalNum) {
							if (progress.outSizeOnce > 0) {
								Log.e("test@@@@", progress.eventID + "___"
										+ backupEventInfo.currentPartlySize);
								lastSpeed = dhq.utils.Utils.CalculateSpeed(
										(backupEventInfo.finishedSize + backupEventInfo.currentPartlySize));
							}
						}
						if (!lastSpeed.equalsIgnoreCase("")) {
							upInfo += "  "
									+ LocalResource.getInstance()
											.GetString("backupspeed") + " "
									+ lastSpeed;
							// The speed text is parsed as KB/s; values above 1000 KB/s are shown
							// through Formatter as a bytes-per-second size.
							long intSpeed = (long) Float
									.parseFloat((lastSpeed.replace("KB/S",
											"")).trim());
							String speedForMB = "";
							if (intSpeed > 1000) {
								speedForMB = Formatter.formatFileSize(
										mContext, intSpeed * 1024) + "/S";
							}
							if (speedForMB.equals(""))
								speed.setText(LocalResource.getInstance()
										.GetString("backupspeed")
										+ " "
										+ lastSpeed);
							else
								speed.setText(LocalResource.getInstance()
										.GetString("backupspeed")
										+ " "
										+ speedForMB);
						}
						String displayFinished = "";
						String basePhotoWordLast = "file ";
						int finished = backupEventInfo.finishedNum;
						// Singular or plural per count. For example, 1 of 3 files gives "Uploaded
						// 1 file of 3 files, " followed by uploaded and total sizes.
						if (finished > 1) {
							basePhotoWordLast = "files ";
						}
						int allTotal = backupEventInfo.allNum;
						String basePhotoWordAll = "file, ";
						if (allTotal > 1) {
							basePhotoWordAll = "files, ";
						}
						displayFinished += "Uploaded " + finished
								+ " "
								+ basePhotoWordLast + "of " + allTotal
								+ " " + basePhotoWordAll
								+ Formatter
										.formatFileSize(mContext,
												backupEventInfo.finishedSize
														+ backupEventInfo.currentPartlySize)
								+ "/" + Formatter.formatFileSize(mContext, backupEventInfo.allSize)
								+ ". ";
						theUploadedDirectories.setText(displayFinished);
						if (progress.desc != null && !progress.desc.equalsIgnoreCase("")) {
							TextView speedUpDir = (TextView) findViewById(R.id.theuploadingdirectory);
							speedUpDir.setVisibility(View.VISIBLE);
							speedUpDir.setText(progress.desc);
							String withoutDir = ((TextView) ((FileFolderList) mContext)
									.findViewById(R.id.totalandfinisheddirectories))
									.getText().toString();
							// When the directory counter text starts with "0", there are no backup
							// folders, and the hint to add a backup task replaces the progress
							// description.
							if (withoutDir.startsWith("0")){
							  speedUpDir.setText(LocalResource.getInstance().GetString("addabackuptask"));
							}
						}
						TextView estimatedtime = (TextView) findViewById(R.id.estimatedtime);
						estimatedtime.setVisibility(View.GONE);
						long uploadedSize = backupEventInfo.finishedSize
								+ backupEventInfo.currentPartlySize;
						long size4Cal = backupEventInfo.allSize;
						double preciseUploadedSize = uploadedSize * 1.0D;
						double preciseAllSize = size4Cal * 1.0D;
						// The percent is uploaded bytes over all bytes times 100, with two
						// decimals.
						String percentage = String.format(
								"%.2f",
								(Double) (preciseUploadedSize
										/ preciseAllSize * 100.0D))
								+ "% done.";

						if (!lastSpeed.equalsIgnoreCase("")) {
							long intSpeed = (long) Float
									.parseFloat((lastSpeed.replace("KB/S",
											"")).trim());
							if (intSpeed > 0) {
								// Time left is remaining bytes divided by speed in KB/s and by
								// 1024. For example, 10,485,760 bytes at 512 KB/s gives 20
								// seconds; "0s" is shown as finished.
								String leftTime = StringUtil
										.secondsToHMS((size4Cal
												- backupEventInfo.finishedSize - backupEventInfo.currentPartlySize)
												/ (intSpeed) / 1024);
								if (leftTime.equalsIgnoreCase("0s"))
									leftTime = "finished";
								percentage += " Left time: " + leftTime
										+ ".";
							}
							theUploadedDirectories = (TextView) findViewById(R.id.filesandsize);
							theUploadedDirectories.setVisibility(View.VISIBLE);
							theUploadedDirectories.setText(percentage);
						}
						// When every file is done, the summary replaces the live view: per-type
						// counts, the last backup time and the totals for all tasks.
						if (progress.doneNum == progress.totalNum) {
							String withoutDir = ((TextView) ((FileFolderList) mContext)
									.findViewById(R.id.totalandfinisheddirectories))
									.getText().toString();
							TextView logDiv = (TextView) findViewById(R.id.theuploadingdirectory);
							if(!withoutDir.startsWith("0")){
								  logDiv.setVisibility(View.INVISIBLE);
							}

							if (!ViewEventLogsDialogFragment.isDoing_backup
									&& backupEventInfo.allNum != 0) {
								estimatedtime = (TextView) findViewById(R.id.estimatedtime);
								estimatedtime.setVisibility(View.VISIBLE);
								int videoFinished = backupEventInfo.videoFinishedNum;
								int audioFinished = backupEventInfo.audioFinishedNum;
								// Photos are what remains after videos and audio are subtracted
								// from the finished count.
								int imageFinished = backupEventInfo.finishedNum
										- videoFinished - audioFinished;
								String imageStr = " photo, ";
								String videoStr = " video, ";
								String audioStr = " audio, ";
								if (imageFinished > 1)
									imageStr = " photos, ";
								if (videoFinished > 1)
									videoStr = " videos, ";
								if (audioFinished > 1)
									audioStr = " audios, ";

								String showFinishile = "Backed up ";

								if (imageFinished > 0) {
									showFinishile += imageFinished
											+ imageStr;

								}
								if (videoFinished > 0) {
									showFinishile += videoFinished
											+ videoStr;

								}
								if (audioFinished > 0) {
									showFinishile += audioFinished
											+ audioStr;

								}
								if (imageFinished == 0 && videoFinished == 0
										&& audioFinished == 0) {
									showFinishile += "0 file, ";
								}
								showFinishile += "total: "
										+ Formatter.formatFileSize(
												mContext,
												backupEventInfo.finishedSize)
										+ ".";
								estimatedtime.setText(showFinishile);
							}
							BackupDBOperate backupRecordOperate = new BackupDBOperate(
									mContext);

							SyncTaskRecord backupRecord = backupRecordOperate
									.getFirstTaskRecord();
							if (backupRecord != null) {
								String lastBackupTime = backupRecord.lastSyncTime;
								if (lastBackupTime == null
										|| lastBackupTime.equals(""))
									lastBackupTime = StringUtil
											.DateToStr(new Date());
								TextView lastBackupTimeText = (TextView) findViewById(R.id.scanuploadandlastbackupTime);
								lastBackupTimeText.setText(LocalResource.getInstance().GetString("lastbackupTime")+lastBackupTime+".");
								LinearLayout upContent = (LinearLayout) findViewById(R.id.backup_file_section);
								LinearLayout logContent = (LinearLayout) findViewById(R.id.backup_logs_section);
								upContent.setVisibility(View.GONE);
								logContent.setVisibility(View.VISIBLE);

								TextView upLogFileTypes = (TextView) findViewById(R.id.upFileName);
								upLogFileTypes.setText("Uploading...");
							}

							// The helper returns videos at index 0, photos at 1 and audio at 2.
							// For example, 3 photos and 1 video give "In total, 3 photos, 1 video
							// have been backed up."
							int[] videoImageNum = backupRecordOperate
									.calculateAllVideoImageNum();
							int videoNum = videoImageNum[0];
							int cameraNum = videoImageNum[1];
							int audioNum = videoImageNum[2];
							String finishedBaseLogFinished = "photo";
							String finishedBaseLogFinishedVideo = "video";
							String finishedBaseLogFinishedAudio = "audio";
							if (cameraNum > 1)
								finishedBaseLogFinished = "photos";
							if (videoNum > 1)
								finishedBaseLogFinishedVideo = "videos";
							if (audioNum > 1)
								finishedBaseLogFinishedAudio = "audios";
							String prefix = "In total";
							if (cameraNum > 0)
								prefix += ", " + cameraNum + " "
										+ finishedBaseLogFinished;
							if (videoNum > 0)
								prefix += ", " + videoNum + " "
										+ finishedBaseLogFinishedVideo;
							if (audioNum > 0)
								prefix += ", " + audioNum + " "
										+ finishedBaseLogFinishedAudio;
							if (cameraNum == 0 && videoNum == 0
									&& audioNum == 0)
								prefix += ", 0 file";
							if (cameraNum + videoNum + audioNum <= 1)
								prefix += " has been backed up.";
							else
								prefix += " have been backed up.";
							TextView filesAndSize = (TextView) findViewById(R.id.filesandsize);
							filesAndSize.setVisibility(View.VISIBLE);
							filesAndSize.setText(prefix);

						} else {
							LinearLayout upContent = (LinearLayout) findViewById(R.id.backup_file_section);
							LinearLayout logContent = (LinearLayout) findViewById(R.id.backup_logs_section);
							upContent.setVisibility(View.VISIBLE);
							logContent.setVisibility(View.GONE);
							String upName = "Uploading "
									+ progress.oneFileName + "...";
							TextView upLogFileTypes = (TextView) findViewById(R.id.upFileName);
							upLogFileTypes.setText(upName);

							TextView oneFileTransferredSize = (TextView) findViewById(R.id.oneFileTransferredSize);
							oneFileTransferredSize
									.setText(Formatter.formatFileSize(
											mContext,
											progress.oneFileFinished)
											+ " / "
											+ Formatter.formatFileSize(
													mContext,
													progress.oneFileSize));
							try {
								// Percent of the current file; the result is cut to an int for the
								// progress bar, and failures are printed only.
								double widthPercentage = ((double) progress.oneFileFinished * 100.0)
										/ progress.oneFileSize * 1.0;
								ProgressBar progressBarUpFile = (ProgressBar) findViewById(R.id.oneFileProgressBarUpload);
								progressBarUpFile.setProgress((int) widthPercentage);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (!lastSpeed.equalsIgnoreCase("")) {
								TextView oneFileTimeLeft = (TextView) findViewById(R.id.oneFileTimeLeft);
								long intSpeed = (long) Float
										.parseFloat((lastSpeed.replace(
												"KB/S", "")).trim());
								if (intSpeed > 0) {
									String leftTime = StringUtil
											.secondsToHMS((progress.oneFileSize - progress.oneFileFinished)
													/ (intSpeed) / 1024);
									if (leftTime.equalsIgnoreCase("0s"))
										leftTime = "finished";
									oneFileTimeLeft.setVisibility(View.GONE);
									oneFileTimeLeft.setText("left time: "
											+ leftTime);
								}
							}
						}
					}
					final String b2 = SystemSettings
							.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
					// With backup switched off, the sync tab is redrawn only while it is the tab
					// being shown.
					if(!"".equalsIgnoreCase(b2)){
						if (!b2.equalsIgnoreCase("on")
								&& syncTab != null
								&& FMActivityBase.navigation == 3) {
							syncTab.refreshBackupUI(false);
						}
					}
				}
			});

			// Status -2 means the backup folder in desc could not be found, and a centered toast
			// reports that the task stopped.
			if (progress.status == -2) {
				mHandler_FMABase.post(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(FileFolderList.this, "",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setText(canNotFindFolder + progress.desc
								+ ". Backup task is stopped.");
						toast.show();
					}
				});
			}

		}

		@Override
		public void refreshMediaThumb(final String fullPath) {
			mHandler_FMABase.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (fullPath == null || "".equalsIgnoreCase(fullPath)) {
							return;
						}
						// refresh the thumbnail at most every 2 seconds
						if (System.currentTimeMillis() - lastUpdate < 2000)
							return;
						ImageView img = (ImageView) findViewById(R.id.backupcurrentimage);
						if (StringUtil.IsImage(fullPath)) {
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.backup_default)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else if (StringUtil.IsMovie(fullPath)) {
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.backup_default)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else if (StringUtil.IsAudio(fullPath)) {
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.audio)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else {
							img.setImageResource(R.drawable.backup_default);
						}
						lastUpdate = System.currentTimeMillis();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void refreshMediaThumb(final String fullPath, boolean scanning) {
			mHandler_FMABase.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (fullPath == null || "".equalsIgnoreCase(fullPath)) {
							return;
						}
						ImageView img = (ImageView) findViewById(R.id.backupcurrentimage);
						if (StringUtil.IsImage(fullPath)) {
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.backup_default)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else if (StringUtil.IsMovie(fullPath)) {
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.backup_default)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else if (StringUtil.IsAudio(fullPath)) {
							Glide.with((Context) mContext).load(fullPath).centerInside()
									.placeholder(img.getDrawable())
									.error(R.drawable.audio)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.into(img);

						} else {
							img.setImageResource(R.drawable.backup_default);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public boolean IfCancelled() {
			return false;
		}

		@Override
		public void SetCancelled(boolean isCanceled) {
		}

		@Override
		public boolean shouldForceBack() {
			// The force flag is kept in needToBackUp, the field that setForceBack writes.
			return needToBackUp;
		}

		@Override
		public void setForceBack(boolean bForce) {
			needToBackUp = bForce;
		}

	}
}
