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

public class FileFolderList extends FileFolderListADESBase implements ILogOff, View.OnTouchListener, ShowStateCallBack,
        DoActionStateCallBack, TransferTaskListInterface {

    /**
     * This is static, so every instance shares it. goUpLevel reads "localhome" and resets it to
     * "localsdcard".
     */
    public static String currentfrom = "localsdcard";
    int lastX;
    int lastY;
    /**
     * True until the first onResume, then set again on every pause.
     */
    private boolean pausedOrLogoff = true;
    protected final BackupUIHandler backupRefreshCallback = new BackupUIHandler();
    private long lasTime = 0L;
    private int testID = 0;
    private String lastSearchedPart = "";
    private String lastSpeed = "";
    private long lastUpdate = 0L;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ilogoff = this;

        initHandler();
        addSelectModelUI();

        fileAPI = apiUtil;

        syncTab = new SyncTab(this);
        // 注册页面生命周期管理
        getLifecycle().addObserver(syncTab);
        currentObjItem = new ObjItem();
        currentObjItem.ObjPath = this.currentPath;
        currentObjItem.ObjName = "Root";


        initViewClickAction();

        addNavigationWithEvent();

        addSearchFUNCWithEvent();
        btnRightViewAndListener();

        changeView();

        toolbarTxt.setBindPathCallBack(
                new HScrollTitleView.NewFullPathSetCallBack() {
                    @Override
                    public void refreshPathView() {
                        final HorizontalScrollView scrollView = (HorizontalScrollView) toolbarTxt.getChildAt(0);
                        // Posted so the scroll runs after the title has been laid out. Scrolling
                        // right keeps the deepest path segment visible.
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
                        AppBase.canUseLocalStorage = PermissionUtil
                                .checkStoragePermission(FileFolderList.this);
                        // Cloud browsing needs no storage permission.
                        if (AppBase.canUseLocalStorage || dataSourceType == DataSourceType.CloudStorage) {
                            if (dataSourceType != DataSourceType.CloudStorage) {
                                // If the tapped breadcrumb is a prefix of a configured local root,
                                // it lies above the roots, so the "\sdcard" list is shown instead.
                                String[] root = SystemSettings.GetValueByKey("dhq_local_root").split("##@##");
                                for (String i : root) {
                                    if (i.startsWith(walk)) {
                                        walk = "\\sdcard";
                                        break;
                                    }
                                }
                            }
                            bindData(walk, false);
                        } else {
                            AppBase.canUseLocalStorage = PermissionUtil
                                    .checkStoragePermission(FileFolderList.this, 101);
                            // Marks that a permission dialog is pending, so the next onResume
                            // skips the shortcut and tab-switch block.
                            fromRequestPermission = AppBase.canUseLocalStorage ? false : true;
                        }
                    }

                    public void copyTouchedPath(String touchedPath) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("ObjPath", touchedPath);
                        if (clipboard != null)
                            clipboard.setPrimaryClip(clip);
                        showToastInCenter("Copied: " + touchedPath);
                    }
                });
        // Storage permission is requested at creation only for a logged-on customer.
        if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()) {
            AppBase.canUseLocalStorage = PermissionUtil
                    .checkStoragePermission(FileFolderList.this, 101);
        }

        // Notification permission is a runtime request only from API 33.
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionUtil.checkPostNotificationPermission(FileFolderList.this, 107);
        }

        findViewById(R.id.solve_go_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowProgressBar(getString(LocalResource.getInstance().GetStringID("TransferListBase_load_tip")));

                Intent intent = ActivityBase.GetDestActiIntent("TransferCenter");
                startActivityForResult(intent,9);
            }
        });


        fixDB();
        addCheckRatingWorkManager();
        // The scan runs off the UI thread. Exceptions are caught so a failed scan doesn't take
        // down the process.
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
            runBackUpTask(true);
        }
        LoginBase.Loginshowpartly = false;
        DestroyProgressBar();
        pausedOrLogoff = false;
        refreshAccount();
        if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()) {
            SystemSettings settings = new SystemSettings(this);
            // An empty value means this customer ID has not logged in before. The key is set to
            // "1" before the dialog opens, so the dialog appears once per customer.
            String isFirst = settings.GetValue("isFirstLogin", ApplicationBase.getInstance().Customer.CustomerID);
            if (isFirst.equals("")) {
                settings.UpdateKey("isFirstLogin", "1", ApplicationBase.getInstance().Customer.CustomerID);
                settings.Close();
                syncTab.PopupFirstBackUpDialog();
            }
        } else {
            Intent intent = getIntent();
            // When not logged on, a "from_login_to" extra opens the local or FTP tab. The extra is
            // then blanked so a later resume doesn't repeat the switch.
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
        if (getIntent() != null && getIntent().getExtras() != null)
            from = getIntent().getExtras().getString("from");
        if (from != null && from.equalsIgnoreCase("UploadFileFromOutBase")) {

            String parentpath = getIntent().getExtras().getString("parentpath");
            String[] filePathSelected = getIntent().getExtras().getStringArray("filepath");
            String[] names = getIntent().getExtras().getStringArray("realname");
            // The extras are removed and the intent cleared so the upload isn't repeated on the
            // next resume. Later getIntent() calls are null-checked for this reason.
            Intent in = getIntent();
            in.removeExtra("from");
            in.removeExtra("parentpath");
            in.removeExtra("filepath");
            in.removeExtra("realname");
            setIntent(null);

            int nowIndex = 0;
            if (filePathSelected != null && names != null) {
                for (String iie : filePathSelected) {
                    // The index advances even for null paths, so names stays aligned with
                    // filePathSelected.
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
            int cloudOrLocal = getIntent().getExtras().getInt("State");

            Intent in = getIntent();
            in.removeExtra("from");
            in.removeExtra("parentpath");
            in.removeExtra("State");
            setIntent(null);
            // State 1 means cloud. A path starting with "\\" belongs to the share tab, and any
            // other cloud path to my storage. Everything else goes to the local tab. Each tab's
            // saved path is overwritten.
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
            // Only a favorite is bound straight away.
            if(from.equalsIgnoreCase("Favoritelist")) {
                bindData(realPath,false);
            }

        }

        if (fromRequestPermission == false) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getInstance().getApplicationContext());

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

            // The shortcut flag is cleared only on a resume that isn't from creating a new task,
            // so the shortcut stays pending until then.
            if (Commonparams.fromCreateNewTask == false) {
                sharedPreferences.edit().putString("fromshortcut", "").apply();

                if(navigation==6)
                    setSAlbumVisibleFromResume=true;

                SwitchTab(navigation);
            }

            // Both one-shot flags are reset, so the next resume behaves normally.
            fromRequestPermission = false;
            Commonparams.fromCreateNewTask = false;
        }

        setStateOfMoreNow();

        TransferTaskManager.setSetCurrentTransferTask(this);

        AppBase.maskCall = FileFolderList.this;
        checkNetWorkSelf();
        findViewById(R.id.offlineTip).setVisibility(ApplicationBase.getInstance().HostReachable == true ? View.GONE : View.VISIBLE);
        LogUtil.logNetStateInfoToFile("FFList set in resume, ApplicationBase.getInstance().HostReachable = " +
                ApplicationBase.getInstance().HostReachable);

        try {
            // The pending path is cleared before it is used, so it is handled at most once. It
            // opens only if its cached copy exists.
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
                    // Reuses the activity-result handling to open the file, with openFileInResume
                    // marking the call as coming from here.
                    onActivityResult(11, 8, intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApplicationBase.setupDataWithCurrentPath(this.currentPath);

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
        pausedOrLogoff = true;
        // Undoes what onResume set, so transfer and mask callbacks don't reach a paused screen.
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
        // Array indexes match the navigation values used in onResume: 0 storage, 1 share, 2 local,
        // 5 FTP, 6 album.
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
                    // Search results are cleared so they don't carry over into the newly chosen
                    // tab.
                    temp_result_search_all.clear();
                    listResult_search.clear();
                    SwitchNavigation(view.getId());
                }
            });
        }

    }

    /*Tool Method*/
    private void goUpLevel() {
        // In the album, the first back press clears any checked items. The next one leaves a
        // folder for the covers, and from the covers it goes to the local "\sdcard" list. The
        // return keeps album paths out of the generic trimming below.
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
                currentfrom = "localsdcard";
                return;
            }
        }
        String noBslashCpath = currentPath;
        String current_sdcard = currentPath.replace("\\", "/");
        String localRoot = SystemSettings.GetValueByKey("dhq_local_root");
        // In local storage, the sdcard folder and any path contained in the stored root list go
        // back to the "\sdcard" list instead of being trimmed. The forward-slash form is what gets
        // matched against the root string.
        if (dataSourceType == DataSourceType.LocalStorage &&
                (noBslashCpath.toLowerCase().endsWith("\\sdcard") ||
                        noBslashCpath.toLowerCase().endsWith("\\sdcard\\")
                        || localRoot.contains(current_sdcard))) {
            bindData("\\sdcard", false);
            return;
        }

        /*Trim the path string from the right end*/
        if (currentPath.endsWith("\\\\")) {
            currentPath = currentPath.substring(0, currentPath.length() - 2);
        }
        if (currentPath.endsWith("\\")) {
            currentPath = currentPath.substring(0, currentPath.length() - 1);
        }


        int tempStart = currentPath.lastIndexOf("\\");

        // A separator at index 0 or 1 is kept in the result, so the root prefix survives: "\a"
        // gives "\", "\\srv" gives "\\", while "\a\b" gives "\a".
        if (tempStart == 0 || tempStart == 1)
            tempStart++;

        String requstPath = currentPath.substring(0, tempStart);
        Log.e("go up path - current-", currentPath);
        Log.e("go up path - request-", requstPath);
        if (requstPath.equalsIgnoreCase(""))
            requstPath = "\\";
        if (dataSourceType == DataSourceType.LocalStorage) {
            // Only local browsing records the forward-slash form of the path being left.
            SystemSettings.SetValueByKey("current_sdcard", current_sdcard);
        }
        /*Regular Going Route*/
        bindData(requstPath, false);
    }


}
