/*
 * Drives the main file screen for the storage, share, local, sync, account, FTP and photo tabs.
 * SwitchNavigation picks each tab's data source, file API and start path, then bindData lists the
 * folder on background threads and posts the result to mHandler_FMABase. The handler built in
 * initHandler turns message codes into list updates, search filtering, progress, album switches
 * and follow-up actions, and it drops listings whose path no longer matches the static
 * lastRefreshedCurrentPath. Bottom bar taps are matched by drawable ID to share, create, upload,
 * copy, paste and delete actions, which mostly confirm in a dialog and then call the file API off
 * the UI thread. Copy and cut fill the shared clipboard, and paste and upload read it back after
 * checking the target folder for name clashes; encrypted-folder actions pause for a key dialog and
 * resume by a numeric response ID.
 */
package dhq.filemanagerforandroid;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import dhq.adapter.Adapter_FilListBase2;
import dhq.adapter.Adapter_View_search_result;
import dhq.adapter.SimpleAdapter_toolbar;
import dhq.base.FMActivityBase;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjLocalItem;
import dhq.common.data.SyncDBOperate;
import dhq.common.data.SystemSettings;
import dhq.common.ui.IconTextView;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.GridView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import dhq.common.data.Clipboard;
import dhq.common.ui.VerdanaTextView;
import dhq.common.util.NetworkManager;
import dhq.common.util.PermissionUtil;
import dhq.common.util.fileencryption.FileKeys;
import dhq.data.FolderView;
import java.util.HashMap;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import dhq.adapter.Adapter_View_Detail;
import dhq.adapter.Adapter_View_Thumbnail;
import dhq.base.web.WebInterfaceJsLocal;
import dhq.common.data.BackupDBOperate;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentTransaction;
import dhq.common.api.APILockUnLockFile;
import dhq.common.api.APIUtil;
import dhq.common.data.FuncResult;
import dhq.common.data.LockFileInfo;
import dhq.common.data.LockedFilesDBCache;
import dhq.common.data.ObjItemDBCache;
import dhq.common.util.xlog.XLog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.nostra13.universalimageloader.utils.StorageUtils;
import dhq.common.data.FavoriteItem;
import dhq.common.data.FavoriteItemDBCache;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import dhq.base.DialogDownloadCancellableActivity;
import dhq.common.api.APILocalFileUtil;
import dhq.common.data.FMSettings;
import dhq.common.data.TransferData;
import dhq.common.util.TransferTaskManager;
import dhq.common.util.fileencryption.DecryptionItemType;
import java.util.Locale;
import android.content.res.Resources;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.os.Looper;
import android.util.Log;
import android.widget.SimpleAdapter;
import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.EnumObjItemSortDirection;
import dhq.common.data.ObjItemComparator;
import dhq.common.util.Utils;
import dhq.provider.MyCloudProviderUtil;
import android.view.ViewGroup;
import dhq.InterFace.OperateCallback;
import dhq.base.AppCoreBase;
import dhq.common.data.ObjItemDBCache_photos;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import com.cydanix.album.adapter.AlbumFileListAdapter2;
import dhq.common.ui.ActivityBase;
import dhq.fragment.SelectFolderDialogFragment;
import androidx.cardview.widget.CardView;
import dhq.common.ui.CustomDialog;
import dhq.common.util.fileencryption.DecryptionItem;
import dhq.data.Commonparams;
import android.content.res.Configuration;

//网络文件、本地文件基类
/**
 * Abstract base for the file list screen. It switches among the seven navigation tabs, setting the
 * toolbar, data source, file API and current path for each. It also confirms and queues uploads of
 * local files into the current cloud folder.
 *
 * This activity base turns background results, posted as Message codes to mHandler_FMABase, into
 * updates of the file list, search results, progress display and toolbars.
 */
public abstract class FileFolderListADESBase extends FileFolderListAlbums {
    /**
     * Adapter behind the search results list. The 301 branch of mHandler_FMABase clears and
     * refills it from listResult_search, and DeleteObjItems also removes a deleted item from it
     * when called with allowable false.
     */
    protected Adapter_View_search_result arrayAdapter_search;
    /**
     * Our own Handler used for manipulation
     */
    Handler selectHandler;
    /**
     * This is static, so the value is shared by every instance of the activity and outlives any
     * one of them.
     *
     * The path is compared, ignoring case, with each listing result's "parentpath". Results for
     * any other path are discarded.
     */
    public static String lastRefreshedCurrentPath = "";
    /**
     * Holds the toast built for message 3 in setSyncAndRefreshUI; each such message makes a new
     * toast and replaces this reference, so only the latest one is kept.
     */
    Toast toastSync;
    /**
     * Decryption password typed into the 234 password dialog. Cancel clears it to empty; OK saves
     * it under the DecryptPwd setting for the current customer before the paste into
     * currentObjItem is retried.
     */
    String pwd;
    /**
     * The publish/share popup shown by showPublishSharePopWindow or showPhotoSharePopWindow. Its
     * screen position is computed once from the anchor at show time, and onConfigurationChanged
     * dismisses it if it is still showing.
     */
    PopupWindow publish_share_pop;

    /**
     * Static flag set by the three-argument bindData. While true, the listing thread first fetches
     * the PSD and drop box lists when the network and host are reachable and then clears it; it
     * also makes bindData treat the call as a full request (isREQ) even when the cache check says
     * no refresh is needed.
     */
    public static boolean byHandRefresh = false;

    protected SyncDBOperate syncTaskDB;

    /**
     * Adapter and label list for the search page spinner; the 301 branch with arg1 101 rebuilds
     * dataList as entries like " 1 / 3 " and notifies this adapter.
     */
    protected ArrayAdapter<String> adapter;
    protected List<String> dataList;

    /**
     * The search results currently shown, after any filter. The 301 branch rebuilds it from
     * temp_result_search_all, and opening a search result clears it.
     */
    protected List<ObjItem> listResult_search = new ArrayList<ObjItem>();
    //整个搜索结果，包括搜索之前的结果
    protected List<ObjItem> temp_result_search_all = new ArrayList<ObjItem>();

    /**
     * Created the first time the FTP tab opens, or when the 103 storage permission is granted;
     * later visits only call updateUi on it.
     */
    protected FtpServerControl ftpServerControl;
    /**
     * Used by the sync message handler, permission results and the sync tab setters;
     * checkPermission_newSync and navigationToSyncFirst call it without a null check, so it must
     * be set before those run.
     */
    protected SyncTab syncTab;

    //文件、文件夹显示列表
    protected Adapter_FilListBase2 arrayAdapter = null;
    /**
     * When 0, confirming an upload or resuming one after a key is saved calls
     * giveTipOfBackGroundTasks, which sets the more-menu state to false.
     */
    protected int toolbarStatus;
    /**
     * Adapter of the 14-item main bar built in addBottomToolMenu. The refresh callback installed
     * in onCreate acts only when the bar's adapter holds 14 items, which tells this bar apart from
     * the album bars with 6 and 8 items.
     */
    SimpleAdapter_toolbar adapter_toolbar;
    protected LinearLayout[] navigates = null;

    /**
     * Index of the active tab as set by SwitchNavigation: 0 storage, 1 share, 2 local, 3 sync, 5
     * FTP, 6 photos. The listing handler uses it to pick the root titles for \, \\ and \sdcard.
     */
    public int tab = 0;
    /**
     * Set to true when a storage permission request with code 101 starts because permission is
     * missing; the 103 denial path sets it back to false.
     */
    protected boolean fromRequestPermission = false;
    /**
     * Set by message 201 before DeleteObjItems runs; when set, the step after the deletes reloads
     * the deleted item's parent folder and then clears the flag.
     */
    boolean shouldDeleteByPDFViewer = false;

    /**
     * Registered in onCreate, before the activity is started, as the Activity Result API requires.
     * uploadFileAction launches it with a multi-select GET_CONTENT picker on Android 10 and later.
     */
    protected ActivityResultLauncher<Intent> multiFileLauncher;

    /** The refresh callback this screen installed, which onDestroy takes back. */
    private ApplicationBase.RefreshAPPUI installedRefreshAPPUI;

    /**
     * The constructor builds the three item click listeners and the sync refresh handler, so they
     * exist before onCreate uses them. The Handler is made without an explicit Looper, so it binds
     * to the looper of the thread that constructs the activity, the main thread.
     */
    public FileFolderListADESBase()
    {
        // Click handler for the detail list. While any item is selected and the tapped item is not
        // a media file, a tap toggles that row's checkbox instead of opening the item, so the user
        // can extend a selection by tapping.
        itemClickListener = new AdapterView.OnItemClickListener() {
            //详细列表视图
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                ObjItem currentFileItem = (ObjItem) parent.getItemAtPosition(position);
                // BasePagerAdapter.listSelected is read through the class, so the multi-select
                // state that turns taps into toggles is shared with the gallery pager rather than
                // taken from this list's adapter.
                if (BasePagerAdapter.listSelected.size() > 0 && !dhq.common.util.StringUtil.isMedia(currentFileItem.ObjName)) {
                    //启用多选模式
                    LinearLayout layout = (LinearLayout) view;
                    if (layout == null) return;
                    // Walks the detail row to its checkbox: root LinearLayout, its child 1
                    // RelativeLayout, that one's child 0 LinearLayout, then child 0
                    // RelativeLayout, whose child 0 is the CheckBox. Reordering the row layout
                    // breaks these casts with a ClassCastException.
                    RelativeLayout child1 = (RelativeLayout) layout.getChildAt(1);//name, type.....
                    LinearLayout child2 = (LinearLayout) child1.getChildAt(0);//name, type
                    RelativeLayout child3 = (RelativeLayout) child2.getChildAt(0);//name, type
                    //checkBox
                    CheckBox child4 = (CheckBox) child3.getChildAt(0);//checkBox
                    // performClick runs the checkbox's own listener, so the selection changes
                    // exactly as with a direct tap on the box; the return skips opening the item.
                    child4.performClick();
                    return;
                }
                // position_now is handed to the viewer by Goto as the start position when the item
                // is an image, PSD or movie.
                position_now = position;
                Goto(currentFileItem);

            }
        };

        // Same selection rule for the thumbnail grid; there the checkbox is child 1 of the root
        // RelativeLayout's child 4, so this is tied to the thumbnail item layout.
        itemClickListener_thumb = new AdapterView.OnItemClickListener() {
            //缩略图列表视图；
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                ObjItem currentFileItem = (ObjItem) parent.getItemAtPosition(position);
                if (BasePagerAdapter.listSelected.size() > 0 && !dhq.common.util.StringUtil.isMedia(currentFileItem.ObjName)) {
                    //启用多选模式
                    RelativeLayout layout = (RelativeLayout) view;
                    if (layout == null) return;
                    RelativeLayout child5 = (RelativeLayout) layout.getChildAt(4);//folder_type
                    //checkBox
                    CheckBox child6 = (CheckBox) child5.getChildAt(1);//folder_type
                    child6.performClick();
                    return;
                }
                position_now = position;
                Goto(currentFileItem);
            }
        };

        // Opening a search result leaves search mode: both result lists are cleared, the search
        // and album toolbars are hidden, paging resets to page 0, and the normal list views are
        // shown before Goto_Search opens the item with the search flag set.
        itemClickListener_search = new AdapterView.OnItemClickListener() {
            //搜索结果视图
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                ObjItem currentFileItem = (ObjItem) parent.getItemAtPosition(position);
                position_now = position;
                // Clearing temp_result_search_all as well means a later 301 filter message finds
                // nothing to show until a new search fills it.
                temp_result_search_all.clear();
                listResult_search.clear();


                setToolbarTitlePathVisible();
                toolbarSync.setVisibility(View.GONE);
                toolbarAlbum.setVisibility(View.GONE);
                toolbarAlbum_server.setVisibility(View.GONE);
                mSearchBarLayout.setVisibility(View.GONE);
                toolbarTxt_search_FFList.setVisibility(View.GONE);
                toolbarTxtSub_search.setVisibility(View.GONE);
                toolbarTxtSub_search2.setVisibility(View.GONE);
                searchTitleSub2.setVisibility(View.GONE);
                // Search paging is reset to zero hits and page 0, and the spinner moves back to
                // its first entry.
                totalSearchedNum = 0;
                nowPage = 0;
                mSpinner.setSelection(0);
                search_back_FFList.setVisibility(View.GONE);
                result_search.setVisibility(View.GONE);

                mSearchBarLayout.focused();
                SetALLFileListViewGoneBack();
                Goto_Search(currentFileItem,true);
            }
        };

        // Handler given to the sync intro page's JavaScript bridge in SetSyncView. Message 3 with
        // an object shows it as a centered toast. Messages 5, 51 and 52 all replace the intro page
        // with the sync panel and reset its icons and title; 51 then opens the create-backup
        // dialog, and 52 turns the backup setting on and starts a new sync once storage permission
        // is held.
        setSyncAndRefreshUI = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(message.obj!=null && message.what==3)
                {
                    // A new toast is made for every message, so toastSync only keeps the latest
                    // one.
                    toastSync = Toast.makeText(FileFolderListADESBase.this, "", Toast.LENGTH_SHORT);
                    toastSync.setGravity(Gravity.CENTER, 0, 0);
                    toastSync.setText(message.obj+"");
                    toastSync.show();
                }
                if(message.what==5)
                {
                    // The intro page is made INVISIBLE rather than GONE, so it keeps its place in
                    // the layout while the sync panel becomes visible.
                    synchronization_intro = findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
                    synchronization_intro.setVisibility(View.INVISIBLE);
                    synchronization = findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
                    synchronization.setVisibility(View.VISIBLE);
                    ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_sync);
                    ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
                    ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);
                }
                if(message.what==51)
                {
                    synchronization_intro = findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
                    synchronization_intro.setVisibility(View.INVISIBLE);
                    synchronization = findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
                    synchronization.setVisibility(View.VISIBLE);
                    ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_sync);
                    ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
                    ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);
                    syncTab.showCreateBackupPopupDialog();
                }
                if(message.what==52)
                {
                    synchronization_intro = findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
                    synchronization_intro.setVisibility(View.INVISIBLE);
                    synchronization = findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
                    synchronization.setVisibility(View.VISIBLE);
                    ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_sync);
                    ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
                    ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);
                    // The switch is stored with SetValueByKeyWithNoUserID, the same call
                    // SetSyncView and SetSyncViewVisible read, so later visits to the tab show the
                    // sync panel instead of the intro page.
                    SystemSettings.SetValueByKeyWithNoUserID("backupFeatureOnOrOff","on");
                    // checkPermission_newSync creates the sync at once only when storage
                    // permission is already held; otherwise the request with code 104 finishes in
                    // onRequestPermissionsResult, which creates it there.
                    checkPermission_newSync();
                }
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing extra for a plain Handler.
                return false;
            }
        });
    }

    /**
     * This enum describes what the current selection contains and is computed by
     * getPublishShareType.
     *
     * Classifies the current selection for the share action. onlyFolders and bothContains are
     * refused, and oneFolder is refused for local storage.
     */
    enum PublishShareType {
        oneFolder,
        oneFile,
        onlyFolders,
        onlyFiles,
        bothContains,
        noData,
        /**
         * getPublishShareType returns noData for an empty selection and never returns none; none
         * is passed only by the server album share button, and it makes showPublishSharePopWindow
         * anchor on toolbar child 4 instead of child 5.
         */
        none

    }

    /**
     * Counts folders (ObjType 0) and files among the adapter's selected items. For example two
     * folders and three files give nFold 2 and nFile 3, hence bothContains; a single item is
     * classified by its own type without the loop.
     */
    public PublishShareType getPublishShareType() {
        // Reads the selection from whichever detail or thumbnail adapter is current; the cast only
        // restates the field's declared type.
        ObjItem[] objItemsSelected = ((Adapter_FilListBase2)arrayAdapter).GetSelectedItems();
        if (objItemsSelected == null || objItemsSelected.length < 1) {
            return PublishShareType.noData;
        }
        if (objItemsSelected.length == 1) {
            if (objItemsSelected[0].ObjType == 0) {
                return PublishShareType.oneFolder;
            } else
                return PublishShareType.oneFile;
        } else {
            int nFold = 0, nFile = 0;
            for (ObjItem item : objItemsSelected) {
                if (item.getObjType() == 0)
                    nFold++;
                else
                    nFile++;
            }
            if (nFold == 0)
                return PublishShareType.onlyFiles;
            else if (nFile == 0)
                return PublishShareType.onlyFolders;
            else
                return PublishShareType.bothContains;
        }
    }

    /**
     * Folder and file counts of the current listing, recounted by the message 0 handler and shown
     * in the title subline by setTitle. The 2 variants count the filtered search results from
     * message 301.
     */
    protected long folderCount = 0;
    protected long fileCount = 0;
    protected long folderCount2 = 0;
    protected long fileCount2 = 0;

    /**
     * Total hits of the current search and the chosen page. setTitle switches to the over-500 text
     * when the total exceeds 500, and message 301 with arg1 101 builds one spinner entry per 500
     * hits.
     */
    protected int totalSearchedNum = 0;
    protected int nowPage = 0;
    //Is need show more menu is activated Msg ?
    protected Boolean isNeedSeedMsg = true;
    /**
     * Set to the requested path at the start of every bindData call, before any retry with a
     * parent folder.
     */
    protected String myCachedPath = null;
    /**
     * Item count of the last non-empty listing; select-all compares the adapter's selected count
     * with it to choose between selecting all and clearing all.
     */
    protected int totalListCount = 0;

    /**
     * Returns the item's own Permission only for shared paths (two leading backslashes) or while
     * the tab is local storage; any other item, and a null item with no current item, counts as 7,
     * full permission. addBottomToolMenu disables editing actions below 6, and the drop box and
     * publish actions need exactly 7.
     */
    protected int getCurrentObjPermission(ObjItem objItem){
        if(objItem == null)
            objItem = currentObjItem;
        // Cloud items in the user's own storage get 7 whatever their own Permission field holds.
        if( objItem != null && (objItem.ObjPath.startsWith("\\\\") ||  dataSourceType == DataSourceType.LocalStorage ))
            return objItem.Permission;
        else
            return 7;  //Full Permission
    }

    /**
     * onCreate installs the shared refresh callback and registers the multi-file picker. The
     * callback may be called from any thread, so each branch posts its UI work through
     * runOnUiThread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is stored on the application singleton and installed only while none is
        // set. The screen that installed it keeps it until it is destroyed (onDestroy), so a
        // screen opened on top reuses it and a recreated one installs its own.
        if(ApplicationBase.getInstance().mRefreshAPPUI==null) {
            ApplicationBase.getInstance().mRefreshAPPUI = installedRefreshAPPUI = (code) -> {
                if (ApplicationBase.RefreshUICode.refreshBottomMenu == code) {
                    // getCount()==14 matches only the main bar from addBottomToolMenu, so album
                    // bars, which are built with 6 or 8 items, are not redrawn here.
                    if (bottom_toolbar != null && bottom_toolbar.getAdapter() != null && bottom_toolbar.getAdapter().getCount()==14)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((SimpleAdapter_toolbar) bottom_toolbar.getAdapter()).notifyDataSetChanged();
                            }
                        });
                }
                if (ApplicationBase.RefreshUICode.refreshContentList == code) {
                    if (bottom_toolbar != null && bottom_toolbar.getAdapter() != null && bottom_toolbar.getAdapter().getCount()==14)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((SimpleAdapter_toolbar) bottom_toolbar.getAdapter()).notifyDataSetChanged();
                                // The list is reloaded only while this window is visible and a
                                // file tab (0, 1 or 2) is active, with bRefresh false so the cloud
                                // cache check may avoid a server request.
                                if (FileFolderListADESBase.this.getWindow().getDecorView().getVisibility() == View.VISIBLE)
                                    if (FMActivityBase.navigation == 0 || FMActivityBase.navigation == 1 || FMActivityBase.navigation == 2) {
                                        bindData(currentPath, false);
                                    }
                            }
                        });
                }
            };
        }
        // Handles the picker result: collects one URI from getData or all URIs from ClipData, then
        // copies each into the fm_up_cache temp folder on a worker thread, so the upload code
        // receives ordinary local files.
        multiFileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled picker, or one that returns no data, ends here without any work.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if(result.getData()!=null) {
                            Intent data = result.getData();
                            List<Uri> uris = new ArrayList<>();

                            if (data.getClipData() != null) {
                                // Multiple files selected
                                ClipData clipData = data.getClipData();
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    Uri uri = clipData.getItemAt(i).getUri();
                                    uris.add(uri);
                                }
                            } else if (data.getData() != null) {
                                // Single file selected
                                Uri uri = data.getData();
                                uris.add(uri);
                            }
                            String tempDir="";
                            tempDir=PathUtil.GetTempFileFolder("fm_up_cache");
                            // The progress bar shown here is closed on the UI thread after the
                            // copy loop, whether or not any file was copied.
                            showProgress("Preparing...");
                            final String finalTempDir = tempDir;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<ObjItem> listObjItemSelected = new ArrayList<>();
                                    for(Uri uri : uris) {
                                        String fileName = FileUtil.getFileName(FileFolderListADESBase.this, uri);

                                        // try-with-resources closes each input stream even when
                                        // the copy throws; an IOException skips only that one URI
                                        // and the loop goes on.
                                        try (InputStream inputStream = getContentResolver().openInputStream(uri);) {
                                            File file = new File(finalTempDir + fileName);
                                            // A display name such as ../x would resolve outside
                                            // the temp folder; isInsideFolder compares canonical
                                            // paths and such an entry is skipped before anything
                                            // is written.
                                            if (!isInsideFolder(file, finalTempDir)) {
                                                continue;
                                            }
                                            // FileUtil.create makes the target path first; the
                                            // stream is then written into the File object built
                                            // above.
                                            FileUtil.create(finalTempDir +  fileName);
                                            if (inputStream != null) {
                                                FileUtil.writeStreamToFile(inputStream, file);
                                                // SetObjItemFromFile wraps the copy as a local item
                                                // whose path lies under fm_up_cache;
                                                // TryUploadLocalFiles looks for that folder in the
                                                // first item's path to choose Cut instead of Copy.
                                                listObjItemSelected.add(SetObjItemFromFile(file));
                                            }
                                        } catch (IOException e) {
                                            // 处理异常情况
                                            e.printStackTrace();
                                        }
                                    }
                                    // The progress bar is closed either way; the upload starts
                                    // only when at least one file was copied.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DestroyProgressBar();
                                            if (listObjItemSelected.size() > 0)
                                                TryUploadLocalFiles(listObjItemSelected.toArray(new ObjItem[0]));
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                }
        );
    }

    /**
     * The identity check leaves a callback that another screen installed in place; once this one
     * is cleared, the next screen's onCreate installs its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ApplicationBase.getInstance().mRefreshAPPUI == installedRefreshAPPUI) {
            ApplicationBase.getInstance().mRefreshAPPUI = null;
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes . and .. parts, then requires the
     * file path to start with the folder plus one separator. For folder /tmp/c, /tmp/c/a.txt
     * passes, while /tmp/cache2/a.txt, /tmp/c/../a.txt and /tmp/c itself fail. An IOException from
     * resolving is left to the caller.
     */
    private static boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Builds an ObjLocalItem from a java.io.File: ObjID is the File's hashCode, both times come
     * from lastModified, Permission is 7 when writable and 3 otherwise, and ObjType is 0 for a
     * directory and 1 for anything else.
     */
    ObjItem SetObjItemFromFile(File file1) {
        ObjItem objItem = new ObjLocalItem();
        objItem.ObjName = file1.getName();
        objItem.ObjID = file1.hashCode();
        // Date here is java.sql.Date from the imports, built from the millisecond modification
        // time.
        objItem.CreateTime = new Date(file1.lastModified());
        objItem.ModifyTime = new Date(file1.lastModified());
        objItem.ObjPath = file1.getPath();
        objItem.ObjSize = file1.length();
        // A read-only file gets 3, which is below 6, so in the local tab getCurrentObjPermission's
        // callers treat it as not editable.
        objItem.Permission = file1.canWrite() ? 7 : 3;
        if (file1.isDirectory()) {
            objItem.ObjType = 0;
        } else {
            objItem.ObjType = 1;
        }
        return objItem;
    }

    /**
     * onResume and onPause both set appNotPausedState to false; message 501 also sets it to false
     * before decryptionProcess runs.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        appNotPausedState=false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        appNotPausedState=false;
    }

    PopupWindow popWindow = null;
    protected int preTabOfBtnLeft = 0;
    final String txtNameFirstPart = "New Text Document";
    final String txtNameSecondPart = ".txt";
    AdapterView.OnItemClickListener itemClickListener;
    AdapterView.OnItemClickListener itemClickListener_thumb;
    AdapterView.OnItemClickListener itemClickListener_search;
    Handler setSyncAndRefreshUI;

	/**
	 * Dispatches a bottom bar tap by the drawable ID stored in the tapped item. Each action is a
	 * separate if, and most first return with a network error toast when currentObjItem is not
	 * local and there is no connection. Disabled drawables have their own IDs, so a disabled item
	 * matches no branch and the tap does nothing.
	 */
	private void clickBottomBarID(int ID) {
		if(ID == LocalResource.getInstance().GetDrawableID("menu_share2_normal")) {
			//Share to other people
			if (currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			// An empty selection only shows a hint, worded differently for local storage and for
			// cloud folders.
			ObjItem[] objItems = arrayAdapter.GetSelectedItems();
			if (objItems == null || objItems.length == 0) {
				if (currentObjItem.DataSource == DataSourceType.LocalStorage) {
					showToast(getString(LocalResource.getInstance().GetStringID("fflist_select_files_firstly2")));
				} else {
					showToast(getString(LocalResource.getInstance().GetStringID("fflist_select_files_firstly")));
				}
			}else{
				// Folders are not shared from here: a selection of only folders, or folders mixed
				// with files, gets an explanation dialog whose text differs for local storage and
				// for folders only.
				FileFolderListADESBase.PublishShareType PSType = getPublishShareType();
				if(PSType==FileFolderListADESBase.PublishShareType.onlyFolders || PSType==FileFolderListADESBase.PublishShareType.bothContains ){
					//folders can't share(folder + files)
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_select_files_tips")));
					LayoutInflater inflater = getLayoutInflater();
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fflist_select_files_tips, null);
					if (currentObjItem.DataSource == DataSourceType.LocalStorage) {
						VerdanaTextView aboutusInfo = layout.findViewById(R.id.aboutus_info);
						aboutusInfo.setText(R.string.fflist_select_files_tips_content3);
					}else if(PSType== FileFolderListADESBase.PublishShareType.onlyFolders){
						VerdanaTextView aboutusInfo = layout.findViewById(R.id.aboutus_info);
						aboutusInfo.setText(R.string.fflist_select_files_tips_content4);
					}
					builder.setView(layout);
					builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_ok"), (dialog, which) -> {
						dialog.dismiss();
						HideKeyboard();
					});
					builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
					builder.create().show();
				}else if(PSType== FileFolderListADESBase.PublishShareType.oneFolder && currentObjItem.DataSource==DataSourceType.LocalStorage){
					//Local folders can't upload
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// A single local folder is refused as well; the dialog body uses the local
					// storage text.
					builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_select_files_tips")));
					LayoutInflater inflater = getLayoutInflater();
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fflist_select_files_tips, null);
					if (currentObjItem.DataSource == DataSourceType.LocalStorage) {
						VerdanaTextView aboutusInfo = layout.findViewById(R.id.aboutus_info);
						aboutusInfo.setText(R.string.fflist_select_files_tips_content3);
					}
					builder.setView(layout);
					builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_ok"), (dialog, which) -> {
						dialog.dismiss();
						HideKeyboard();
					});
					builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
					builder.create().show();
				}else{
					// Cloud selections get the publish/share popup; any other source goes straight
					// to ShareOtherTypeFiles_server. Only the first selected item's source is
					// checked.
					ObjItem item = objItems[0];
					if(item!=null &&  item.DataSource ==DataSourceType.CloudStorage){
						showPublishSharePopWindow(objItems,PSType);
					}else {
						ShareOtherTypeFiles_server(objItems);
					}
				}
			}
		}
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_newfolder_normal"))){
			if (currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			// A null second argument makes NewEditFolder create a new folder inside currentObjItem
			// rather than rename an existing item.
			NewEditFolder(currentObjItem,null);
		}
		if(ID==LocalResource.getInstance().GetDrawableID("menu_newfile_normal")){
			// In a local folder the storage permission is needed first; if it is missing the
			// request with code 101 starts and the tap ends there, so the user taps again after
			// granting.
			AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
			if(!AppBase.canUseLocalStorage && currentObjItem.DataSource==DataSourceType.LocalStorage){
				AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
				fromRequestPermission = !AppBase.canUseLocalStorage;
			}else {
				if (currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
					showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
					return;
				}
				// Creating a file inside the encrypted-data folder needs an encryption key. With
				// no key saved, the key prompt uses response ID 3, which reopens
				// createNewFileSelection once a key is saved.
				if (currentObjItem.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase()) && FileKeys.getEncryptKey().equalsIgnoreCase("")) {
					goSetEncryptionKeyTip("newfile", 3);
				} else {
					createNewFileSelection();
				}
			}
		}
		if(ID== (LocalResource.getInstance().GetDrawableID("menu_sort_normal"))){
			SortItem();
		}
		//show the right view after choice
		if(ID==LocalResource.getInstance().GetDrawableID("menu_view_thumb_normal")
				|| ID==LocalResource.getInstance().GetDrawableID("menu_view_detail_normal")){
			// The saved FFLIST_VIEW is flipped: detail mode stores 1 for thumbnail and thumbnail
			// mode stores 0 for detail. changeView reads it back and builds a new adapter, and
			// bindData refills it.
			SystemSettings settings=new SystemSettings(this.getApplicationContext());
			settings.UpdateKey("FFLIST_VIEW",(currentViewMode==FolderView.Detail ? "1":"0")+"");
			settings.Close();
			changeView();
			bindData(currentPath,false);
		}
		//Select all
		if(ID==LocalResource.getInstance().GetDrawableID("menu_selectall_normal")){
			// Select all works as a toggle: when every listed item is already selected (selected
			// count equals totalListCount) it clears the selection instead.
			if(arrayAdapter.GetSelectedCount()==totalListCount){
				arrayAdapter.DisSelectAll();
			}else {
				arrayAdapter.SelectAll();
			}
		}
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_refresh_normal"))){
			if (currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			// For local storage the permission is checked and requested if needed, but bindData
			// still runs at once; the three-argument form sets byHandRefresh, so the folder is
			// fetched in full.
			if(currentObjItem.DataSource==DataSourceType.LocalStorage) {
				AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
				if(!AppBase.canUseLocalStorage){
					AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
					fromRequestPermission = !AppBase.canUseLocalStorage;
				}
			}
			bindData(currentPath,true,true);
		}
		//Upload
		if(ID==LocalResource.getInstance().GetDrawableID("menu_upload_normal")){
			//Upload selected files.
			if(!NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			// Upload needs the network and the storage permission; without permission it requests
			// code 101 and stops, and the user taps again once granted.
			AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
			if(!AppBase.canUseLocalStorage){
				AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
				fromRequestPermission = !AppBase.canUseLocalStorage;
				return;
			}
			if (currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}

			// Uploads need a logged-in customer; otherwise a login prompt appears.
			if (ApplicationBase.getInstance().Customer.IsLogon()) {
				// In a cloud tab the upload source picker opens, after the encrypted-folder key
				// check with response ID 2. In a local tab the selected local files go to
				// currentCloudObjItem, the last cloud folder the listing handler accepted.
				if (dataSourceType == DataSourceType.CloudStorage) {
					if(currentCloudObjItem != null && currentCloudObjItem.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase()) && FileKeys.getEncryptKey().equalsIgnoreCase("")){
						goSetEncryptionKeyTip("uploaded",2);
						return;
					}
					uploadFileAction();
				} else {
					//Upload selected local files to the current cloud folder
					String strTemp = getString(LocalResource.getInstance().GetStringID("fflist_action_selectdestination"));
					// Before any cloud folder has been listed there is no destination, and the
					// user is asked to pick one.
					if (currentCloudObjItem == null) {
						showToast(strTemp);
					} else {
						ObjItem[] objItems = arrayAdapter.GetSelectedItems();
						if (objItems != null && objItems.length > 0) {
							TryUploadLocalFiles(objItems);
						} else {
							showToast(getString(LocalResource.getInstance().GetStringID("fflist_action_emptyselected")));
						}
					}
				}

			} else {
				PopupLogonAlarm();
			}

		}
		//Copy or cut selected items.
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_copy_normal"))|| ID==LocalResource.getInstance().GetDrawableID("menu_cut_normal")){
			if(currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			// The tapped drawable ID decides between Copy and Cut; the selection is cleared
			// afterwards so the next action starts from nothing selected.
			Copy(arrayAdapter.GetSelectedItems(), LocalResource.getInstance().GetDrawableID("menu_copy_normal")==ID?Clipboard.OperationAction.Copy:Clipboard.OperationAction.Cut);
			arrayAdapter.DisSelectAll();
		}
		//Paste what ever user has.
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_paste_normal"))){
			// Paste works from the clipboard alone, so it needs no selection; Paste and TryPaste
			// check the network themselves.
			Paste(currentObjItem);
		}
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_delete_normal"))){
			if(currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			//Delete selected items.
			ObjItem[] objItems=arrayAdapter.GetSelectedItems();
			// allowable true leaves the search adapter untouched, since the delete starts from the
			// normal list.
			if(objItems==null || objItems.length==0) {
				showToast(getString(LocalResource.getInstance().GetStringID("fflist_delete_emptyselected")));
				return;
			}
			DeleteObjItems(objItems, true);
		}
		//Show progress bar
		if(ID==LocalResource.getInstance().GetDrawableID("menu_manage_normal")
				|| ID==(LocalResource.getInstance().GetDrawableID("menu_manage_normal2"))){
			// Shows a loading bar and opens the transfer screen for a result with request code 9.
			ShowProgressBar(getString(LocalResource.getInstance().GetStringID("TransferListBase_load_tip")));
			Intent intent=new Intent();
			startActivityForResult(GetDestActiIntent("TransferCenter"), 9);
		}
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_dropbox_normal"))){
			if(currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			//get first selected operation
			ObjItem[] objItems=arrayAdapter.GetSelectedItems();
			// The condition reduces to exactly one selected item. A folder with permission 7
			// becomes the drop box; a folder with less gets the no-permission toast; a file, or no
			// selection, falls through to the select-one-folder hint.
			if((objItems==null ||objItems.length <=1) && objItems!=null && objItems.length >0)//Only select one item can do this.
			{
				//loop to find one folder
				for(ObjItem item : objItems) {
					// The loop returns at the first folder, so with one item it either acts on it
					// or falls through to the hint below.
					if(item.ObjType==0) {
						if(getCurrentObjPermission(item)==7){
							SetAsDropbox(item);
						}else {
							showToast(LocalResource.getInstance().GetStringID("sys_info_nopermission"));
						}
						return;
					}
				}
			}
			showToast(getString(LocalResource.getInstance().GetStringID("fflist_action_selecteonefolderfordropbox")));
		}
		//Put the selected item to my public share. Only select a folder.
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_publish_normal"))){
			ObjItem[] objItems=arrayAdapter.GetSelectedItems();
			// Same one-item test for publish; unlike the drop box action, the item may be a file
			// or a folder, and it still needs permission 7.
			if((objItems==null || objItems.length <=1) && objItems!=null && objItems.length>0){
				if(objItems.length>0){//only select one item
					ObjItem item= objItems[0];
					if(getCurrentObjPermission(item)==7){
						SetAsPublish(item);
					}else {
						showToast(LocalResource.getInstance().GetStringID("sys_info_nopermission"));
					}
					return;
				}
			}
			showToast(getString(LocalResource.getInstance().GetStringID("fflist_action_selecteonefolderforpublish")));
		}
	}

	//Add bottom menu icon
	protected void addBottomToolMenu(){
		// Rebuilds the 14-item main bar. A permission below 6 from getCurrentObjPermission(null)
		// swaps folder, file, upload, copy, cut, paste and delete to their disabled drawables.
		// Share is enabled only for a logged-in user outside shared paths, and drop box also needs
		// a non-local tab.
		this.bottom_toolbar=(GridView)findViewById(LocalResource.getInstance().GetIDID("show_gvTool_FFlist"));
		// Seven columns with fourteen items lay the bar out as two rows.
		this.bottom_toolbar.setNumColumns(7);
		this.bottom_toolbar.setVisibility(View.VISIBLE);
		this.bottom_toolbar.bringToFront();
		//Set the menu datas
		List<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();

		// Null asks getCurrentObjPermission to use currentObjItem.
		int objPMS=getCurrentObjPermission(null);

		//new folder
		HashMap<String,Object> item=new HashMap<String,Object>();
		// Values below 6, such as 3 for a read-only local file or 0 for the sdcard folder, show
		// the disabled drawable, which clickBottomBarID does not handle.
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_newfolder_disabled"));
			item.put("text", "Folder");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_newfolder_normal"));
			item.put("text", "Folder");
		}
		list.add(item);
		//new file
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_newfile_disabled"));
			item.put("text", "File");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_newfile_normal"));
			item.put("text", "File");
		}
		list.add(item);
		//sort
		item=new HashMap<>();
		item.put("image", LocalResource.getInstance().GetDrawableID("menu_sort_normal"));
		item.put("text", "Sort");
		list.add(item);
		//view
		item=new HashMap<>();
		// The view item shows the mode it will switch to: in thumbnail mode it offers Detail,
		// otherwise Thumb.
		if(this.currentViewMode==FolderView.Thumbnail){
			item.put("image",LocalResource.getInstance().GetDrawableID("menu_view_detail_normal"));
			item.put("text", "Detail");
		}else{
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_view_thumb_normal"));
			item.put("text", "Thumb");
		}
		list.add(item);
		//select all
		item=new HashMap<>();
		item.put("image", LocalResource.getInstance().GetDrawableID("menu_selectall_normal"));
		item.put("text", "Select");
		list.add(item);
		//share
		item=new HashMap<>();

		boolean isLogon = false;
		// Shared paths start with two backslashes; there isLogon stays false, so share and drop
		// box show as disabled even for a logged-in user.
		if(currentPath.startsWith("\\\\")){
			isLogon = false;
		}else {
			isLogon = customer.IsLogon();
		}

		if(isLogon){
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_share2_normal"));
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_share2_disabled"));
		}
		item.put("text","Share");
		list.add(item);

		//Refresh
		item=new HashMap<>();
		item.put("image", LocalResource.getInstance().GetDrawableID("menu_refresh_normal"));
		item.put("text", "Refresh");
		list.add(item);
		//Upload
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_upload_disabled"));
			item.put("text", "Upload");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_upload_normal"));
			item.put("text", "Upload");
		}
		list.add(item);
		//Copy
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_copy_disabled"));
			item.put("text", "Copy");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_copy_normal"));
			item.put("text", "Copy");
		}
		list.add(item);
		//cut
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_cut_disabled"));
			item.put("text", "Cut");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_cut_normal"));
			item.put("text", "Cut");
		}
		list.add(item);
		//paste
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_paste_disabled"));
			item.put("text", "Paste");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_paste_normal"));
			item.put("text", "Paste");
		}
		list.add(item);
		//delete
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_delete_disabled"));
			item.put("text", "Delete");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_delete_normal"));
			item.put("text", "Delete");
		}
		list.add(item);
		//set as drop box
		item=new HashMap<>();
		if(isLogon && dataSourceType != DataSourceType.LocalStorage){
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_dropbox_normal"));
		}else{
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_dropbox_disabled"));
		}
		item.put("text","Drop box");
		list.add(item);
		//Progress
		item=new HashMap<>();
		// Both branches set the same drawable, so Progress is enabled whether or not the user is
		// logged in.
		if(isLogon){
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_manage_normal"));
		}else{
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_manage_normal"));
		}
		item.put("text","Progress");
		list.add(item);
		//Make a new list mode
		adapter_toolbar = new SimpleAdapter_toolbar(this, list,
				LocalResource.getInstance().GetLayoutID("itemtool"),
				new String[]{"image", "text"},
				new int[]{LocalResource.getInstance().GetIDID("show_iv"), LocalResource.getInstance().GetIDID("show_text")});
		this.bottom_toolbar.setAdapter(adapter_toolbar);
		//Add event listener
		this.bottom_toolbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				// The tapped item's map is read for its image ID, which clickBottomBarID matches
				// against drawable IDs.
				HashMap<String,Object> map=(HashMap<String,Object>)parent.getItemAtPosition(position);
				if(map==null){
					return;
				}
				Integer iD = (Integer)map.get("image");
				if(iD==null){
					return;
				}

				//toggle the view icon between thumbnail and detail
				if(iD.equals(LocalResource.getInstance().GetDrawableID("menu_view_thumb_normal"))){
					// The view toggle swaps the map's drawable before dispatch so the icon flips
					// at once; clickBottomBarID still receives the old ID, which names the mode
					// being switched to. The second test reads iD, not the map, so only one of the
					// two swaps runs.
					map.put("image", LocalResource.getInstance().GetDrawableID("menu_view_detail_normal"));
				}

				if(iD.equals(LocalResource.getInstance().GetDrawableID("menu_view_detail_normal"))){
					map.put("image",LocalResource.getInstance().GetDrawableID("menu_view_thumb_normal"));
				}

				// The adapter redraws before the action runs, so the toggled view icon shows
				// immediately.
				adapter_toolbar.notifyDataSetChanged();

				clickBottomBarID(iD);
			}
		});
	}

	/**
	 * On Android 6.0 (API 23) and later the camera permission is requested with code 100 when
	 * missing, and onRequestPermissionsResult starts takePhotos(1) once it is granted; otherwise
	 * the camera starts at once.
	 */
	public void checkPermission_camera() {
		if (Build.VERSION.SDK_INT >= 23) {
			int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			if(checkCameraPermission != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},100);
			}else {
				takePhotos(1);//start camera
			}
		} else {
			takePhotos(1);//start camera
		}
	}

	/**
	 * checkStoragePermission with code 104 returns true when permission is already held; otherwise
	 * the answer arrives in onRequestPermissionsResult under code 104, which calls createSync
	 * there.
	 */
	public void checkPermission_newSync() {
		if(PermissionUtil.checkStoragePermission(this,104)) {
			AppBase.canUseLocalStorage = true;
			syncTab.createSync();
		}else{
			AppBase.canUseLocalStorage = false;
		}
	}

    /**
     * Request codes: 100 camera then takePhotos; 102 storage then clean_cache; 103 storage then
     * the FTP UI; 104 storage then createSync; 105 storage then syncPicAndPhoto. Each re-checks
     * the permission with checkSelfPermission, and a denial stores false in canUseLocalStorage and
     * shows a permission-needed dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhotos(1);
            } else {
               alertDialog(LocalResource.getInstance().GetStringID("permissionneed_camera"));
            }
        }
        if(requestCode == 103){
            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                // The FTP controller is created on the first grant; in either case its UI is
                // refreshed so it reflects the new permission.
                if(ftpServerControl==null){
                    ftpServerControl = new FtpServerControl(mContext);
                    AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
                    ftpServerControl.updateUi();
                }
                else {ftpServerControl.updateUi();}
                AppBase.canUseLocalStorage = true;

            } else {
                fromRequestPermission = false;
                AppBase.canUseLocalStorage = false;
                alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));

            }

        }
        if(requestCode == 102){

            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                clean_cache();
                AppBase.canUseLocalStorage = true;
            } else {
                AppBase.canUseLocalStorage = false;
                alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));
            }
        }
        if(requestCode == 104){

            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

                syncTab.createSync();

                AppBase.canUseLocalStorage = true;
            } else {
                AppBase.canUseLocalStorage = false;
                alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));
            }
        }
        if(requestCode == 105) {
            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                syncTab.syncPicAndPhoto();

                AppBase.canUseLocalStorage = true;
            } else {
                AppBase.canUseLocalStorage = false;
                alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));
            }
        }
    }

    /**
     * Chooses the detail ListView or the thumbnail GridView from FFLIST_VIEW: an empty value or 0
     * means detail, any other value thumbnail. It sets currentViewMode to match, shows the chosen
     * view, hides the other and the empty-folder view, and returns the shown one.
     */
    protected android.widget.AbsListView GetCurrentContainer()
    {
		String vws = SystemSettings.GetValue(this, "FFLIST_VIEW");

        android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
        android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        // The layout params are read and set back unchanged; setting them again requests a new
        // layout of those views.
        android.widget.FrameLayout.LayoutParams loutLV = (android.widget.FrameLayout.LayoutParams)lstView.getLayoutParams();
        android.widget.FrameLayout.LayoutParams loutGV = (android.widget.FrameLayout.LayoutParams)gstView.getLayoutParams();
        android.widget.FrameLayout.LayoutParams loutEmpty = (android.widget.FrameLayout.LayoutParams)fileListEmpty.getLayoutParams();
        
        fileListEmpty.setLayoutParams(loutEmpty);
        fileListEmpty.setVisibility(View.GONE);
        
        // An empty value selects detail view, the same as 0.
        if(vws.equalsIgnoreCase("") || vws.equalsIgnoreCase("0"))
        {
        	currentViewMode = FolderView.Detail;
        	lstView.setLayoutParams(loutLV);
        	lstView.setVisibility(View.VISIBLE);
        	gstView.setLayoutParams(loutGV);
        	gstView.setVisibility(View.GONE);
        	return lstView;
        }
        else
        {
        	currentViewMode = FolderView.Thumbnail;
        	lstView.setLayoutParams(loutLV);
        	lstView.setVisibility(View.GONE);
        	gstView.setLayoutParams(loutGV);
        	gstView.setVisibility(View.VISIBLE);
        	return gstView;
        }
    }

    /**
     * Reads FFLIST_VIEW again (1 means thumbnail, anything else detail), makes a new empty adapter
     * of the matching kind, and attaches it, with that mode's click and long-click listeners, to
     * the container GetCurrentContainer returns. The list stays empty until the next message 0
     * fills the new adapter.
     */
    protected void changeView()
    {
		String vws = SystemSettings.GetValue(this, "FFLIST_VIEW");

        if(vws.equalsIgnoreCase("1"))
        	currentViewMode = FolderView.Thumbnail;
        else
        	currentViewMode = FolderView.Detail;

        // Each adapter gets selectHandler so selection changes can be reported back to this
        // screen.
        if(currentViewMode == FolderView.Thumbnail)
            arrayAdapter = new Adapter_View_Thumbnail(this, LocalResource.getInstance().GetIDID("view_thumbnail"), new ArrayList<>(), selectHandler);
        else 
            arrayAdapter = new Adapter_View_Detail(this, LocalResource.getInstance().GetIDID("view_detail"), new ArrayList<>(), selectHandler);

        if(currentViewMode == FolderView.Thumbnail)
        {
	        // The cast to GridView relies on GetCurrentContainer returning the grid for the same
	        // setting value.
	        GridView lv = (GridView)GetCurrentContainer();

	        lv.setAdapter(arrayAdapter);
	        lv.setLongClickable(true);
	        lv.setClickable(true);
	        
	        lv.setOnItemClickListener(this.itemClickListener_thumb);
	        // A long press opens the row's menu icon through FileItemLongClickListener_thumb.
	        lv.setOnItemLongClickListener(new FileItemLongClickListener_thumb()); //long click
        }
        else
        {
        	
            ListView lv = (ListView)GetCurrentContainer();
            lv.setAdapter(arrayAdapter);
	        lv.setLongClickable(true);
	        lv.setClickable(true);
	        
	        lv.setOnItemClickListener(this.itemClickListener);
	        lv.setOnItemLongClickListener(new FileItemLongClickListener()); //long click
	        // Fast scroll is turned on at the first scroll callback rather than when the list is
	        // set up.
	        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {
					arg0.setFastScrollEnabled(true);
				}

				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					
				}
				
			});
        	
        }
        
        arrayAdapter.notifyDataSetChanged();        	
    }
    
    /**
     * Outside search mode, a title without slashes is shown as a name and anything else as a full
     * path, and the subline shows the folder and file counts or the empty-folder text. In search
     * mode it shows the filtered counts for up to 500 hits, and above 500 only the total with the
     * current path.
     */
    public void setTitle(String title) {
    	if(!mSearchBarLayout.isShown()) {
			if(title != null) {
	    	    // For example \Docs\Work is shown as a full path, while Docs alone is shown as a
	    	    // single name.
	    	    if(!title.contains("\\") && !title.contains("/")) {
	    	    	toolbarTxt.setSpecificName(title); //only the specific name
	    	    } else {
	    	    	toolbarTxt.setFullPath(title);     //the full path
	    	    }
			}
			
		    // An empty folder shows the empty-folder text instead of zero folders and zero files.
		    if(folderCount == 0 && fileCount == 0) {
				toolbarTxtSub.setText(R.string.EmptyFolderTxt);
			} else {
				toolbarTxtSub.setText(String.format(getResources().getString(R.string.Foldercontentdesc),
						(int)folderCount, (int)fileCount));
			}
    	} else {
    		// For example 730 hits take the else branch and show 730 with the path; exactly 500
    		// still shows the per-type counts.
    		if(totalSearchedNum <= 500) {
    			searchTitleSub1.setVisibility(View.VISIBLE);
    			searchTitleSub2.setVisibility(View.GONE);
    			
    			toolbarTxt_search_FFList.setText(title);
    			
    			
    	    	//search only in the current path
    			if(folderCount2 == 0 && fileCount2 == 0) {
    				toolbarTxtSub_search.setText(String.format(getResources().getString(R.string.findNothingIncurrentPath), 
    						currentObjItem.ObjPath));
    			} else {
    				toolbarTxtSub_search.setText(String.format(getResources().getString(R.string.findSomeInCurrentPath), 
    						(int)folderCount2, (int)fileCount2, currentObjItem.ObjPath));
    			}
    			
    			//search repeatedly for more information
    			toolbarTxtSub_search2.setText(R.string.clickagaintoSearch);
    			
    		} else {
    			searchTitleSub1.setVisibility(View.GONE);
    			searchTitleSub2.setVisibility(View.VISIBLE);
    			
    			toolbarTxtSub_search3.setText(String.format(
    					getResources().getString(R.string.searchNumLarge500), totalSearchedNum, currentObjItem.ObjPath)); //number large than 500
    			
    			toolbarTxtSub_search4.setVisibility(View.GONE);
    		}
    		
    	}
    }

    /**
	 * Setting several layouts to gone and back to init map
	 */
	protected void SetALLFileListViewGoneBack() {
		
		// Shows the list of the current view mode in front, hides the empty view and the search
		// list, and brings the bottom bar back; the other mode's list keeps its visibility.
		android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        android.widget.ListView lv_search = (android.widget.ListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV_search_FFlist"));

        if(currentViewMode == FolderView.Detail) {
        	lstView.setVisibility(View.VISIBLE);
        	lstView.bringToFront();
        	
        } else {
        	gstView.setVisibility(View.VISIBLE);
        	gstView.bringToFront();
        }
        
        if(fileListEmpty != null) {
        	fileListEmpty.setVisibility(View.GONE);
        }
        
        // The search result list is hidden so it no longer covers the normal list.
        lv_search.setVisibility(View.GONE);
        
        
        if(bottom_toolbar != null) {
        	
        	bottom_toolbar.setVisibility(View.VISIBLE);
        	
        	bottom_toolbar.bringToFront();
        }
	}

	/**
	 * The sync panel shows when there is at least one backup record or the backupFeatureOnOrOff
	 * setting is on, compared ignoring case; otherwise the intro page shows. Nothing changes until
	 * both views have been looked up.
	 */
	public void SetSyncViewVisible() {
		if(synchronization != null && synchronization_intro != null) {
			BackupDBOperate operate = new BackupDBOperate(mContext);
			String backupSwitch = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
			if(operate.getCount() > 0 || (!backupSwitch.equalsIgnoreCase("") && backupSwitch.equalsIgnoreCase("on"))) {
				synchronization.setVisibility(View.VISIBLE);
				synchronization_intro.setVisibility(View.INVISIBLE);
			} else {
				synchronization.setVisibility(View.INVISIBLE);
				synchronization_intro.setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * set the sync view
	 */
	public void SetSyncView() {	
		// Switches the content area to the sync tab. It hides the file lists, loads the intro page
		// from app assets with JavaScript and an Android bridge that posts to setSyncAndRefreshUI,
		// picks panel or intro by the same rule as SetSyncViewVisible, resets search state so only
		// the sync toolbar remains, then hides the FTP, root card and album areas. mContext is
		// cast to FileFolderList, so the activity must be one.
		android.widget.AbsListView lstView = (android.widget.AbsListView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		android.widget.AbsListView gstView = (android.widget.AbsListView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        
        /*
		 * sync specific
		 */
		lstView.setVisibility(View.INVISIBLE);
		// Scroll bars of the hidden detail list are turned off.
		lstView.setVerticalScrollBarEnabled(false);
		
		gstView.setVisibility(View.INVISIBLE);
		
        fileListEmpty.setVisibility(View.INVISIBLE);
        
        synchronization = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization_intro = (WebView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        // The bridge is added before loadUrl, so the page's script finds the Android object when
        // the page loads.
        synchronization_intro.addJavascriptInterface(new WebInterfaceJsLocal(this, setSyncAndRefreshUI), "Android");
        synchronization_intro.getSettings().setJavaScriptEnabled(true);
		// The intro is a local asset page under localpages, not a remote address.
		synchronization_intro.loadUrl("file:///android_asset/localpages/sync.html");
		BackupDBOperate operate = new BackupDBOperate(mContext);
		String backupSwitch = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
		if(operate.getCount() > 0 || (!backupSwitch.equalsIgnoreCase("") && backupSwitch.equalsIgnoreCase("on"))) {
			synchronization.setVisibility(View.VISIBLE);
			synchronization_intro.setVisibility(View.INVISIBLE);
			((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_sync);
			((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
            ((IconTextView)this.findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
			((TextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);
		} else {
			// With no backups and the feature off, the intro page shows, the sync icon becomes the
			// back icon, and the about and settings icons are hidden.
			synchronization.setVisibility(View.INVISIBLE);
			synchronization_intro.setVisibility(View.VISIBLE);
			((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_normalback);
			((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.GONE);
            ((IconTextView)this.findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.GONE);
			((TextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle2);
		}
		
        /*
		 * leave all the other pages
		 */
		if(this.toolbarTitlePath != null) {
			// Search state is reset to page 0 as in SwitchNavigation, and only the sync toolbar is
			// left visible.
			this.toolbarTitlePath.setVisibility(View.GONE);
			this.mSearchBarLayout.setVisibility(View.GONE);
        	toolbarAlbum.setVisibility(View.GONE);
            toolbarAlbum_server.setVisibility(View.GONE);
			toolbarTxt_search_FFList.setVisibility(View.GONE);
			this.toolbarTxtSub_search.setVisibility(View.GONE);
			this.toolbarTxtSub_search2.setVisibility(View.GONE);
			
			this.searchTitleSub2.setVisibility(View.GONE);
			
			this.totalSearchedNum = 0;
			this.nowPage = 0;
			
			mSpinner.setSelection(0);					
			
			this.search_back_FFList.setVisibility(View.GONE);
			this.result_search.setVisibility(View.GONE);
			this.toolbarSync.setVisibility(View.VISIBLE);
		}
        
        ftpServer = (ScrollView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
		ftpServer.setVisibility(View.INVISIBLE);
		
        rootCards = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("CardViewListContainer"));
                rootCards.setVisibility(View.INVISIBLE);

        serverLocalAlbum = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.INVISIBLE);
        
        if (oneFolderFragment != null){
            oneFolderFragment.clearCover();
        }

		// The backup status is refreshed each time the sync tab opens, if the sync tab object
		// exists.
		if(syncTab != null){
			syncTab.refreshTheBackupStatus();
		}
	}

	/*
	 * Set ftp server view
	 */
	protected void SetFtpServerView() {
		// Shows the FTP server panel in place of the file lists, the empty view and the sync
		// views. The root cards and album areas keep their visibility here.
		android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
        android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));

		lstView.setVisibility(View.INVISIBLE);
		lstView.setVerticalScrollBarEnabled(false);
		
		gstView.setVisibility(View.INVISIBLE);
		
        fileListEmpty = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("flistListEmpty_FFlist"));
        fileListEmpty.setVisibility(View.INVISIBLE);
        
        synchronization = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);
        synchronization_intro = (WebView) this.findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);
        
        ftpServer = (ScrollView)this.findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
		ftpServer.setVisibility(View.VISIBLE);
		
	}

	/*
	 * Set cloud VIEW
	 */
	private void SetCloudView() {
		// Shows the list for the current view mode and hides the empty, sync, FTP, root card and
		// album areas for the storage tab.
		android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));

        if(currentViewMode == FolderView.Detail) {
        	lstView.setVisibility(View.VISIBLE);
        } else {
        	gstView.setVisibility(View.VISIBLE);
        }
        
        lstView.setVerticalScrollBarEnabled(false);
		
        fileListEmpty.setVisibility(View.INVISIBLE);
        
        synchronization = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);
        synchronization_intro = (WebView) this.findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);
        
        ftpServer = (ScrollView)this.findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
		ftpServer.setVisibility(View.INVISIBLE);
    	
    	rootCards = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("CardViewListContainer"));
        serverLocalAlbum = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.INVISIBLE);
		
		// clearCover is called on oneFolderFragment without a null check, so that fragment must
		// exist before this view is shown; the same holds for the share and local views.
		oneFolderFragment.clearCover();
		rootCards.setVisibility(View.INVISIBLE);
	}
	

	/*
	 * Set shared VIEW
	 */
	private void SetSharedView() {
		// Same layout as SetCloudView, used for the share tab.
		android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));

        if(currentViewMode == FolderView.Detail) {
        	lstView.setVisibility(View.VISIBLE);
        } else {
        	gstView.setVisibility(View.VISIBLE);
        }
        
        lstView.setVerticalScrollBarEnabled(false);
		
        fileListEmpty.setVisibility(View.INVISIBLE);
        
        synchronization = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);
        synchronization_intro = (WebView) this.findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);
        
        ftpServer = (ScrollView)this.findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
		ftpServer.setVisibility(View.INVISIBLE);
    	
    	rootCards = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("CardViewListContainer"));
        serverLocalAlbum = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.INVISIBLE);
		
		oneFolderFragment.clearCover();
		rootCards.setVisibility(View.INVISIBLE);
	}
	

	/*
	 * Set local VIEW
	 */
	protected void SetLocalView() {
		// Same hiding as the storage and share views for the local tab, except that the root card
		// container is hidden before clearCover rather than after it.
		android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));

		/*
		 * local specific
		 */
        if(currentViewMode == FolderView.Detail) {
        	lstView.setVisibility(View.VISIBLE);
        } else {
        	gstView.setVisibility(View.VISIBLE);
        }
        
        lstView.setVerticalScrollBarEnabled(false);
		
        fileListEmpty.setVisibility(View.INVISIBLE);
        
        synchronization = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);
        synchronization_intro = (WebView) this.findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);
        
        ftpServer = (ScrollView)this.findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
		ftpServer.setVisibility(View.INVISIBLE);
		
		rootCards = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("CardViewListContainer"));
        rootCards.setVisibility(View.INVISIBLE);
        serverLocalAlbum = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.INVISIBLE);
        
        oneFolderFragment.clearCover();
    }
    
    /**
     * A long press opens the same menu as the item's menu button. The fixed child indexes follow
     * the detail item layout, and reordering that layout breaks these casts.
     *
     * A long press forwards a click to the row's "more" icon and returns true, so the press is
     * consumed. The casts and child indexes (1, 0, 0, 1) must match the list row layout, or a
     * ClassCastException or NullPointerException is thrown.
     */
    static class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
        	LinearLayout li = (LinearLayout)view;
 
			// A null row returns false, leaving the press to the list's default handling.
			if(li ==null)
				return false;
			
			RelativeLayout li_send_file = (RelativeLayout) li.getChildAt(1);

            LinearLayout ll = (LinearLayout) li_send_file.getChildAt(0);

            RelativeLayout rl = (RelativeLayout) ll.getChildAt(0);

            IconTextView fileItemMenuBtn = (IconTextView) rl.getChildAt(1);
            fileItemMenuBtn.performClick();

            return true;
        }       
    }
    /**
     * Thumbnail version: the menu button is child 2 of the row's fifth child, so it is tied to the
     * thumbnail item layout in the same way.
     *
     * The thumbnail variant reaches the "more" icon as child 2 of the root's child 4. Those
     * indexes must match the thumbnail layout.
     */
    static class FileItemLongClickListener_thumb implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            RelativeLayout li = (RelativeLayout)view;
            
            // A null row returns false here as well, so the press is not consumed.
            if(li ==null)
            	return false;

            RelativeLayout ts = (RelativeLayout) li.getChildAt(4);
            IconTextView fileItemMenuBtn = (IconTextView)ts.getChildAt(2);
            fileItemMenuBtn.performClick();

            return true;
        }
    }

    // LV GV LL 三个视图设置为不可见
    private void SetEmptyView()
    {
        // Hides both file lists and the empty-folder view as INVISIBLE, keeping their space; the
        // listing handler uses it when a folder has no items.
        final AbsListView fileListLV = (AbsListView) this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
        final AbsListView fileListGV = (AbsListView) this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        FrameLayout.LayoutParams flp_l = (FrameLayout.LayoutParams) fileListLV
                .getLayoutParams();
        FrameLayout.LayoutParams flp_g = (FrameLayout.LayoutParams) fileListGV
                .getLayoutParams();

        // Layout params are set back unchanged, which requests a new layout before the views are
        // hidden.
        fileListLV.setLayoutParams(flp_l);
        fileListLV.setVisibility(View.INVISIBLE);
        fileListLV.setVerticalScrollBarEnabled(false);

        fileListGV.setLayoutParams(flp_g);
        fileListGV.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams flp_r = (FrameLayout.LayoutParams) fileListEmpty
                .getLayoutParams();
        fileListEmpty.setLayoutParams(flp_r);
        fileListEmpty.setVisibility(View.INVISIBLE);
    }

    private void SetViewsInvisible()
    {
        // Looks up and hides the empty view, the sync intro, the sync panel and the FTP panel;
        // SwitchNavigation calls it before binding a file tab. The file lists themselves are left
        // as they are.
        fileListEmpty = (LinearLayout) findViewById(LocalResource
                .getInstance().GetIDID("flistListEmpty_FFlist"));
        fileListEmpty.setVisibility(View.INVISIBLE);

        synchronization_intro = (WebView) findViewById(LocalResource
                .getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);

        synchronization = (LinearLayout) findViewById(LocalResource
                .getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);

        ftpServer = (ScrollView) findViewById(LocalResource.getInstance()
                .GetIDID("ftpServer_FFlist"));
        ftpServer.setVisibility(View.INVISIBLE);
    }

    private void SetRootCardsVisible()
    {
        // Replaces everything in the content area with the local storage root cards; the listing
        // handler calls it when a result has status LocalRoot.
        final AbsListView fileListLV = (AbsListView) this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
        final AbsListView fileListGV = (AbsListView) this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        fileListLV.setVisibility(View.INVISIBLE);
        fileListLV.setVerticalScrollBarEnabled(false);

        fileListGV.setVisibility(View.INVISIBLE);

        fileListEmpty.setVisibility(View.INVISIBLE);

        synchronization = (LinearLayout) this
                .findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);

        synchronization_intro = (WebView) this
                .findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);

        ftpServer = (ScrollView) this
                .findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
        ftpServer.setVisibility(View.INVISIBLE);

        serverLocalAlbum = (LinearLayout) ((FileFolderList) mContext).findViewById(LocalResource.getInstance().GetIDID(
                "serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.INVISIBLE);

        oneFolderFragment.clearCover();

        rootCards = (LinearLayout) this.findViewById(LocalResource.getInstance().GetIDID(
                "CardViewListContainer"));
        rootCards.setVisibility(View.VISIBLE);
    }

    protected void setLocalAlbumVisible()
    {

        // Switches to the local album: both file lists go GONE, the other panels are hidden, the
        // album toolbar and the eight-item album bar appear, and the album fragment is shown.
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of not restoring it.
        final AbsListView fileListLV = (AbsListView) this .findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
        final AbsListView fileListGV = (AbsListView) this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        fileListLV.setVisibility(View.GONE);
        fileListLV.setVerticalScrollBarEnabled(false);

        fileListGV.setVisibility(View.GONE);

        fileListEmpty.setVisibility(View.INVISIBLE);

        synchronization = (LinearLayout) this  .findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);

        synchronization_intro = (WebView) this
                .findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);

        ftpServer = (ScrollView) this
                .findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
        ftpServer.setVisibility(View.INVISIBLE);

        rootCards = (LinearLayout) this.findViewById(LocalResource.getInstance().GetIDID("CardViewListContainer"));
        rootCards.setVisibility(View.INVISIBLE);

        toolbarAlbum.setVisibility(View.VISIBLE);
        toolbarAlbum_server.setVisibility(View.GONE);
        toolbarTitlePath.setVisibility(View.GONE);

        findViewById(R.id.album_fragment_container_FFlist).setVisibility(View.VISIBLE);
        findViewById(R.id.album_tv_no_image_FFlist).setVisibility(View.GONE);

        bottom_toolbar = (GridView) findViewById(LocalResource.getInstance().GetIDID("show_gvTool_FFlist"));
        bottom_toolbar.setVisibility(View.VISIBLE);
        addBottomToolMenu_album();

        serverLocalAlbum = (LinearLayout) ((FileFolderList) mContext).findViewById(LocalResource.getInstance().GetIDID(
                "serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.VISIBLE);

        if (oneFolderFragment != null)
        {
            // recoveryData runs before the fragment transaction that shows it.
            oneFolderFragment.recoveryData();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // An already added fragment is just shown; otherwise replace puts it into the album
            // container under the tag Album_fragment.
            if (oneFolderFragment.isAdded())
            {
                transaction.show(oneFolderFragment);
            } else
                transaction.replace(R.id.album_fragment_container_FFlist, oneFolderFragment, "Album_fragment");
            transaction.commitAllowingStateLoss();
        }
    }

    //在后台检查路径是否存在，不存在时给出提示
    protected void checkPathExist(String path)
    {
        // Checks on a new thread whether a path still exists and toasts on the UI thread if it
        // does not. Nothing happens when dataSourceType or the path is null.
        if (dataSourceType != null) if (path != null)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    // A leading backslash marks a cloud or shared path, which is asked of the
                    // server with GetFolderDetail; anything else is checked as a local file.
                    if (path.startsWith("\\"))
                    {
                        APIUtil apiUtil = new APIUtil(mContext);
                        FuncResult fRet = apiUtil.GetFolderDetail(path);
                        if (!fRet.Result)
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // When offline and not on local storage, the toast shows the
                                    // network error instead of the missing-path text, since the
                                    // check could not reach the server.
                                    if (currentObjItem.DataSource == DataSourceType.LocalStorage || NetworkManager.GetInternetState())
                                    {
                                        showToastInCenter(String.format(LocalResource.getInstance().GetString("shortcut_destination_cannotfind"), path));
                                    } else
                                    {
                                        showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                                    }
                                }
                            });
                    } else
                    {
                        File f = new File(path);
                        if (!f.exists())
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (currentObjItem.DataSource == DataSourceType.LocalStorage || NetworkManager.GetInternetState())
                                    {
                                        showToastInCenter(String.format(LocalResource.getInstance().GetString("shortcut_destination_cannotfind"), path));
                                    } else
                                    {
                                        showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Looks the name up in the item cache under currentObjItem's path joined with a backslash,
     * e.g. \Docs and a.docx give \Docs\a.docx. It answers from cached listings, not from the file
     * system.
     */
    protected boolean ifItemHasAlreadyExistedInCurrentLocalPath(String objItemName)
    {
        ObjItem item = new ObjItemDBCache(mContext).GetSingleItemByPath(currentObjItem.ObjPath + "\\" + objItemName);
        return item == null ? false : true;
    }

    //在现有的搜索结果中过滤
    private void searchInResult(String filter)
    {
        // Refills listResult_search with the items of temp_result_search_all whose lower-cased
        // name contains filter; the 301 caller lower-cases the filter too, so the match ignores
        // case. An empty or null full list leaves the results empty.
        listResult_search.clear();
        if (temp_result_search_all == null || temp_result_search_all.isEmpty()) return;
        for (ObjItem item : temp_result_search_all)
        {
            // Names are lower-cased with the default locale before the contains test.
            if (item.ObjName.toLowerCase().contains(filter)) listResult_search.add(item);
        }
    }

    /**
     * One listener serves the sort dialog's list and all three buttons. A list tap only remembers
     * the field; Asc (positive button, -1) saves the field with direction 1, Desc (negative, -2)
     * saves it with direction 0, and Cancel (neutral, -3) returns without saving.
     */
    private class SortButtonOnClick implements DialogInterface.OnClickListener
    {
        private int index;

        SortButtonOnClick(int index)
        {
            super();
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            int orderBy = 0;
            // A non-negative which comes from the single-choice list: the field is remembered and
            // the dialog stays open.
            if (which >= 0) index = which;
            else
            {
                if (which == -1) orderBy = 1;
                else
                {
                    if (which == -3) return;
                }

                SystemSettings fileserver_setting = new SystemSettings(
                        getApplicationContext());
                // SORT_FIELD holds the list index 0 to 3 (name, size, modify time, create time),
                // which bindData uses as an index into the EnumObjItemComparator values.
                fileserver_setting.UpdateKey("SORT_FIELD", "" + index);
                fileserver_setting.Close();

                SystemSettings fileserverOrder_setting = new SystemSettings(
                        getApplicationContext());
                fileserverOrder_setting.UpdateKey("SORT_DIRECTION",     "" + orderBy);
                fileserverOrder_setting.Close();

                // The list is rebound with bRefresh false, so the new order is applied without
                // forcing a server request.
                bindData(currentPath, false);
            }
        }
    }

    /**
     * Shows the sort dialog with the saved field checked; the same listener instance keeps the
     * checked field for the buttons.
     */
    protected void SortItem()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocalResource.getInstance().GetString(
                "fflist_sortby_title"));
        final String[] sores = new String[]{
                LocalResource.getInstance().GetString("fflist_sortby_name"),
                LocalResource.getInstance().GetString("fflist_sortby_size"),
                LocalResource.getInstance().GetString("fflist_sortby_modifytime"),
                LocalResource.getInstance().GetString("fflist_sortby_createtime")};
        // A negative stored field falls back to 0 for both the checked row and the listener's
        // start index.
        final int def = StringUtil.StrToInt(SystemSettings.GetValue(this, "SORT_FIELD"));
        int defaultOrderBy = def < 0 ? 0 : def;

        SortButtonOnClick listener = new SortButtonOnClick(defaultOrderBy);
        builder.setSingleChoiceItems(sores, defaultOrderBy, listener);
        builder.setPositiveButton(LocalResource.getInstance().GetString("fflist_sortby_asc"), listener);
        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"), listener);
        builder.setNegativeButton(LocalResource.getInstance().GetString("fflist_sortby_desc"), listener);
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks for confirmation, then sends a lock or unlock request for the item through AsyncRun.
     * Any choiceStr other than Lock, ignoring case, unlocks, and both use type W and scope E.
     * Success updates the lock cache, the shared locked-file map and the list; a failure
     * mentioning an invalid or missing path forces a reload.
     */
    protected void lockUnlockFile(final ObjItem item, final String choiceStr)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(choiceStr);

        final String lockProcessMsg;
        final APILockUnLockFile.LockAction lockAction;
        final APILockUnLockFile.LockType lockType;
        final APILockUnLockFile.LockScope lockScope;
        if (choiceStr.equalsIgnoreCase("Lock"))
        {
            lockProcessMsg = LocalResource.getInstance().GetString("lockingFile");
            lockAction = APILockUnLockFile.LockAction.lock;
            lockType = APILockUnLockFile.LockType.W;
            lockScope = APILockUnLockFile.LockScope.E;
            builder.setMessage(LocalResource.getInstance().GetString("lockThisFile"));
        } else
        {
            lockProcessMsg = LocalResource.getInstance().GetString("unlockingFile");
            lockAction = APILockUnLockFile.LockAction.unlock;
            lockType = APILockUnLockFile.LockType.W;
            lockScope = APILockUnLockFile.LockScope.E;

            builder.setMessage(LocalResource.getInstance().GetString("unlockThisFile"));
        }

        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The confirmed action is posted to the UI handler, so the progress bar appears
                // before the request starts; the request's UI work comes back through
                // runOnUiThread and the handler.
                mHandler_FMABase.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ShowProgressBar(lockProcessMsg);

                        AsyncRun("", new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // The fifth argument is true for shared paths, which start
                                    // with two backslashes.
                                    final FuncResult fRet =     fileAPI.FileLockProcess(item.ObjPath,    lockAction,  lockType, lockScope, item.ObjPath.startsWith("\\\\")  , "7");
                                    if (fRet.Result)
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                LockedFilesDBCache dbcache = new LockedFilesDBCache(mContext);
                                                if (choiceStr.equalsIgnoreCase("lock"))
                                                {
                                                    // A success whose description contains "is locked
                                                    // by" is stored with status false, any other success
                                                    // with true.
                                                    boolean status = fRet.Description == null || !fRet.Description.contains("is locked by") ? true : false;
                                                    LockFileInfo f = dbcache.InsertItemByObj(item, status);
                                                    ApplicationBase.addOneLockedFileByPath(item.ObjPath, f);
                                                    arrayAdapter.notifyDataSetChanged();
                                                } else
                                                {
                                                    ApplicationBase.removeOneLockedFileByPath(item.ObjPath);
                                                    // The folder part is everything before the last
                                                    // backslash, e.g. \Docs\a.txt gives \Docs, and the
                                                    // cache row is removed by folder, name and customer
                                                    // ID.
                                                    String filePath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("\\"));
                                                    dbcache.DeleteCachedItemByFilepath(filePath, item.ObjName, ApplicationBase.getInstance().GetCustomID() + "");
                                                    arrayAdapter.notifyDataSetChanged();
                                                }

                                                showToastInCenter(fRet.Description);
                                            }
                                        });
                                    } else
                                    {
                                        mHandler_FMABase.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // An invalid or missing path means the listing is
                                                // out of date, so the folder is reloaded with a
                                                // forced request before the message shows.
                                                if (fRet.Description != null && (fRet.Description.contains("path is invalid") || fRet.Description.contains("is not exist")))
                                                    bindData(currentPath, true, true);
                                                showToastInCenter(fRet.Description);
                                            }
                                        });
                                    }
                                } catch (Exception ex)
                                {
                                    XLog.logINFOToFile("lock-Unlock", ex.getMessage());
                                } finally
                                {
                                    // The finally block closes the progress bar whether the call
                                    // succeeds, fails or throws.
                                    DestroyProgressBar();
                                }
                            }
                        });
                    }
                });
            }
        });

        builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Confirms, then deletes items one at a time through AsyncRun, each with a one-file or
     * one-folder array. Each success removes the item from the list adapter, and from the search
     * adapter when allowable is false. The first failure shows its message and stops the loop,
     * leaving later items in place. A final UI step may reload the parent folder and closes the
     * progress bar.
     */
    protected void DeleteObjItems(final ObjItem[] items, final boolean allowable)
    {
        // Reset before every delete and read again in the final step, where true reloads the
        // parent using a slash separator.
        checkSdcardFirst = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title"));
        String content = LocalResource.getInstance().GetString("fflist_delete_Message");
        // One item is named as this file or this folder by ObjType 1; several give text like "the
        // 3 selected files".
        if (items.length == 1)
            builder.setMessage(items[0].ObjType == 1 ? String.format(content, "this file") : String.format(content, "this folder"));
        else
            builder.setMessage(String.format(content, "the " + items.length + " selected files"));

        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                mHandler_FMABase.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ShowProgressBar(getString(LocalResource.getInstance().GetStringID("fflist_delete_PopMessage")));

                        AsyncRun("", new Runnable()
                        {
                            public void run()
                            {
                                for (int index = 0; index < items.length; index++)
                                {
                                    final ObjItem item = items[index];
                                    String[] filespath = null, folderspath = null;

                                    // ObjType 1 goes into the file array and anything else into
                                    // the folder array, so each call deletes exactly one item.
                                    if (item.ObjType == 1) filespath = new String[]{item.ObjPath};
                                    else folderspath = new String[]{item.ObjPath};

                                    FuncResult fRet = fileAPI.Delete(folderspath, filespath, null);
                                    if (fRet.Result)
                                    {
                                        FileFolderListADESBase.this.runOnUiThread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                // Each success clears the selection, removes that
                                                // item from the adapter, redraws and regenerates
                                                // thumbnails.
                                                arrayAdapter.DisSelectAll();
                                                arrayAdapter.remove(item);
                                                arrayAdapter.notifyDataSetChanged();

                                                arrayAdapter.GenerateThumbnail();

                                                if (!allowable)
                                                {
                                                    arrayAdapter_search.DisSelectAll();
                                                    arrayAdapter_search.remove(item);
                                                    arrayAdapter_search.notifyDataSetChanged();
                                                    arrayAdapter_search.GenerateThumbnail();
                                                }
                                            }
                                        });
                                    } else
                                    {
                                        mHandler_FMABase.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                showToast(fRet.Description);
                                            }
                                        });
                                        // break stops at the first failure; items deleted before
                                        // it stay removed from the list.
                                        break;
                                    }
                                }

                                mHandler_FMABase.post(new Runnable()   //bindData会更新UI，需在UI线程执行
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The first item's parent folder is reloaded: the part
                                        // before the last slash for local paths or the last
                                        // backslash for cloud ones, e.g. \Docs\a.pdf gives \Docs.
                                        ObjItem item = items[0];                //第一个被删除的项目，用其父文件夹路径重新加载
                                        if (checkSdcardFirst)
                                        {
                                            if (item != null)
                                            {
                                                String parentPath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("/"));
                                                bindData(parentPath, true);
                                            }
                                        } else
                                        {
                                            // Only a delete started from the viewer by message 201
                                            // reloads here; a bottom bar delete relies on the
                                            // adapter removals above.
                                            if (shouldDeleteByPDFViewer)
                                            {
                                                if (item != null)
                                                {
                                                    if (item.DataSource == DataSourceType.CloudStorage)
                                                    {
                                                        String parentPath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("\\"));
                                                        bindData(parentPath, true);
                                                    } else
                                                    {
                                                        String parentPath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("/"));
                                                        bindData(parentPath, true);
                                                    }
                                                }
                                                shouldDeleteByPDFViewer = false;
                                            }
                                        }
                                        DestroyProgressBar();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        builder.setNegativeButton(LocalResource.getInstance().GetStringID(
                "button_cancel"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Runs clean_cache at once when storage permission is held; otherwise the 102 permission
     * result runs it after the grant.
     */
    protected void CacheClear()
    {
        if (PermissionUtil.checkStoragePermission(this, 102))
            clean_cache();
    }


    /**
     * Shows a progress bar, then on a new thread deletes cached downloads, public cached files,
     * the image loader's disk and memory caches and the app's own cache directory, and closes the
     * bar after a two-second pause.
     */
    public void clean_cache() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String clear_info = LocalResource.getInstance().GetString("clear_info");
                ((FileFolderList)mContext).ShowProgressBar("", 0, clear_info);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Empty arguments are passed to both FileUtil cache deletions.
                FileUtil.DeleteCachedFile("", "");
                FileUtil.DeletePublicLocalCachedFile("","");
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();

                try{
                    //清理应用的独立缓存目录
                    File filepath=  StorageUtils.getIndividualCacheDirectory(getApplicationContext());
                    deleteDir(filepath);
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    //等待两秒后再关闭进度条
                    Thread.sleep(2 * 1000);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Inside finally, so the bar closes even when the sleep is interrupted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((FileFolderList)mContext).DestroyProgressBar();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Deletes a file or a whole directory tree depth first, returning false at the first entry
     * that cannot be deleted and leaving the rest. A null or missing path returns false.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            // 目录此时为空，可以删除
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * Shows a name dialog for a new folder (objItem null) or a rename (title and text set to
     * objItem's name). The text is selected in full and the keyboard is shown by a timer about a
     * second later; Submit is handled by ModifyFileFolderNameOnClickImp.
     */
    protected void NewEditFolder(final ObjItem currentFolder, ObjItem objItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (objItem != null){
            builder.setTitle(objItem.ObjName);
        }
        else{
            builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_create_folder_tip")));
        }
        LinearLayout lay = (LinearLayout) getLayoutInflater().inflate(R.layout.input_message, null);
        final EditText editText = (EditText) lay.findViewById(R.id.editText);

        editText.setSingleLine(true);
        if(objItem != null){
            editText.setText(objItem.ObjName);
        }else{
            editText.setText(getString(LocalResource.getInstance().GetStringID("fflist_create_folder_defaultname")));
        }

//      Edit begin here--------
        editText.setFocusable(true);//设置输入框可聚集
        editText.setFocusableInTouchMode(true);//设置触摸聚焦
        editText.requestFocus();//请求焦点
        // A one-off Timer shows the keyboard 998 ms later, after the dialog has been shown.
        java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText,0);
            }
        },998);
        editText.selectAll();//设置全选文本内容
        editText.setSelectAllOnFocus(true);//设置在输入时，若获取焦点则会默认全选输入框中所有内容进行修改。
// End here --------
        builder.setView(lay);
        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_submit"), new ModifyFileFolderNameOnClickImp(this, builder, currentFolder, objItem, editText));
        builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            HideKeyboard();
        });

        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        AlertDialog dlg = builder.create();
        dlg.show();

    }

    /**
     * Returns txtname when no listed file has that exact name; otherwise tries "New Text Document
     * (count+1).txt" recursively. With New Text Document.txt and New Text Document (2).txt
     * present, a call with count 1 returns New Text Document (3).txt. Matching is case-sensitive
     * and covers only files in the current adapter.
     */
    private String getTheTXTNewName(String txtname, int count){
        if(arrayAdapter != null && arrayAdapter.getM_Items() != null && arrayAdapter.getM_Items().size() > 0){
            for (ObjItem item : arrayAdapter.getM_Items()) {
                if(item.ObjType == 1){
                    //file
                    if (item.ObjName.equals(txtname)){
                        //重新Check一遍命名是否OK，直到得到下一个不重复的文件名称。
                        int newCount = count+1;
                        String newtxtname = "New Text Document (" + newCount + ").txt";
                        return getTheTXTNewName(newtxtname, newCount);
                    }

                }
            }
        }
        return txtname;
    }

    /**
     * Offers text, Word, Excel and PowerPoint. A text file opens in the editor at a pending path;
     * the Office choices go to newOfficeFile. Each choice closes this dialog.
     */
    private void createNewFileSelection() {

        String cancel_button = getString(LocalResource.getInstance().GetStringID("button_cancel"));
        final View dialogView =   getLayoutInflater().inflate(R.layout.newfileselection, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(FileFolderListADESBase.this);
        builder.setTitle("New File");
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        builder.setView(dialogView);
        builder.setNegativeButton(cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.createTxtOuter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建新的txt文件
                String txt_file = "New Text Document.txt";
                // Numbering starts at 1, so the first clash gives (2).
                String txt_name = getTheTXTNewName(txt_file, 1);
                String currentPath = currentObjItem.getObjPath();
                String pendingPath;
                // For a cloud folder the pending path is the local cache path of the future cloud
                // file; for a local folder it is the file path itself.
                if(currentObjItem.DataSource == DataSourceType.CloudStorage){
                    String cloudPath = currentPath + "\\" + txt_name;
                    pendingPath = PathUtil.GetCachedFilePath(cloudPath, "");//创建新txt文件
                }else{
                    pendingPath = currentPath + "/" + txt_name;
                }
                editTxtFile(pendingPath, currentObjItem, true);
                //关闭当前框
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.createWordOuter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建word文件
                newOfficeFile("word");
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.createExcelOuter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建excel文件
                newOfficeFile("excel");
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.createPPTOuter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建ppt文件
                newOfficeFile("ppt");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for a name, then copies the matching template from app assets into the current folder,
     * uploading it for a cloud folder or saving it for a local one. Null, empty or unknown types
     * return without a dialog.
     */
    protected void newOfficeFile(String newtype) {
        if(newtype == null || newtype.equalsIgnoreCase("")){
            return;
        }

        if(newtype.equalsIgnoreCase("word") || newtype.equalsIgnoreCase("excel") || newtype.equalsIgnoreCase("ppt")){
            AlertDialog.Builder builder = new AlertDialog.Builder(FileFolderListADESBase.this);

            final View dialogView = getLayoutInflater().inflate(R.layout.newofficefile, null);
            builder.setView(dialogView);
            final EditText fileextension = (EditText)dialogView.findViewById(R.id.fileextension);
            final EditText fileName = (EditText)dialogView.findViewById(R.id.filename);
            fileName.setSingleLine(true);//禁止多行
            fileName.setFocusable(true);//设置输入框可聚集
            fileName.setFocusableInTouchMode(true);//设置触摸聚焦
            fileName.requestFocus();//请求焦点
            java.util.Timer timer = new java.util.Timer();
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager)fileName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(fileName,0);
                }
            },998);
            fileName.selectAll();//设置全选文本内容
            //设置在输入时，若获取焦点则会默认全选输入框中所有内容进行修改。
            fileName.setSelectAllOnFocus(true);
            if(newtype.equalsIgnoreCase("word")){
                fileextension.setText(".docx");
                builder.setTitle("New Word Document");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon_smallest_word"));
            }else if(newtype.equalsIgnoreCase("excel")){
                fileextension.setText(".xlsx");
                builder.setTitle("New Excel Worksheet");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon_smallest_xls"));
            }else{
                fileextension.setText(".pptx");
                builder.setTitle("New PPT Document");
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon_smallest_ppt"));
            }

            builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            // The OK listener is attached after show() through getButton, replacing the default
            // one, so an empty or duplicate name keeps the dialog open.
            builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"), null);
            // setCancelable(false) leaves Cancel or a valid OK as the only ways out.
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newfilename = fileName.getText().toString();
                    // An empty name shows a hint and the dialog stays open.
                    if("".equalsIgnoreCase(newfilename)){
                        //文件名称不能为空
                        showToastInCenter("Please input the file name！");
                        return;
                    }else{
                        String pendingSaveFileName;
                        if(newtype.equalsIgnoreCase("word")){
                            pendingSaveFileName = newfilename + ".docx";
                        }else if(newtype.equalsIgnoreCase("excel")){
                            pendingSaveFileName = newfilename + ".xlsx";
                        }else{
                            pendingSaveFileName = newfilename + ".pptx";
                        }

                        //判断该文件名称是否已经存在了。
                        Boolean ifit = ifItemHasAlreadyExistedInCurrentLocalPath(pendingSaveFileName);
                        if(ifit){
                            showToastInCenter("File " + pendingSaveFileName + " already exists!");
                            return;
                        }
                        String TempfilePath = pendingSaveFileName;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 从assets目录下读取模板文件
                                InputStream inputStream = null;
                                AssetManager am = getAssets();

                                try {
                                    long fileSize = 0;
                                    if(newtype.equalsIgnoreCase("word")){
                                        // openFd gives the asset's length for the upload size; a
                                        // separate stream from open supplies the data.
                                        AssetFileDescriptor descriptor = am.openFd("template/New Word Document.docx");
                                        fileSize = descriptor.getLength();
                                        inputStream = getAssets().open("template/New Word Document.docx");
                                    }else if(newtype.equalsIgnoreCase("excel")){
                                        AssetFileDescriptor descriptor = am.openFd("template/New Excel Worksheet.xlsx");
                                        fileSize = descriptor.getLength();
                                        inputStream = getAssets().open("template/New Excel Worksheet.xlsx");
                                    }else{
                                        AssetFileDescriptor descriptor = am.openFd("template/New PowerPoint Presentation.pptx");
                                        fileSize = descriptor.getLength();
                                        inputStream = getAssets().open("template/New PowerPoint Presentation.pptx");
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShowProgressBar("Creating file...");
                                        }
                                    });

                                    FuncResult r;
                                    if(currentObjItem.DataSource == DataSourceType.CloudStorage){
                                        // Cloud uploads go to currentPath with the chosen name;
                                        // local saves go into currentObjItem.
                                        r = fileAPI.UploadStreamWithGivenName(0, currentPath, inputStream, TempfilePath, 0, fileSize, true, "", null);
                                    }else{
                                        r = FileFolderListADESBase.this.fileAPI.SaveStreamWithGiveName(currentObjItem, inputStream, TempfilePath);
                                    }

                                    // A null result ends here; the finally block still closes the
                                    // stream and dismisses the dialog.
                                    if (null == r) {
                                        return;
                                    }
                                    final String des = "" + r.Description;

                                    if (!r.Result) {
                                        if (r.Description != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToastInCenter(des);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToastInCenter("Failed to create file!");
                                                }
                                            });
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DestroyProgressBar();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToastInCenter("Successfully!");
                                                bindData(currentPath, false);
                                            }
                                        });

                                    }

                                } catch (IOException e) {
                                    // A missing template or read error shows a reader-error toast;
                                    // the finally block still closes the stream and the dialog.
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToastInCenter("Reader Error!");
                                        }
                                    });
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }

    /**
     * Adds (type 0) or edits (type 1) a favorite for currentFolder. Saving writes the database,
     * rebuilds the shared favoriteList map from it, updates the like icons and the list, and
     * starts a background favorites sync; type 1 also offers Remove.
     */
    protected void NewEditFavoriteItem(final ObjItem currentFolder, final int type) {
        // A connection is required before the dialog even opens.
        if(!NetworkManager.GetInternetState()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout lay = (LinearLayout) getLayoutInflater().inflate(R.layout.input_message_des, null);
        final EditText editText = (EditText) lay.findViewById(R.id.editText);
        final TextView pathView = (TextView) lay.findViewById(R.id.pathView);

        if( type==0){
            builder.setTitle(getString(LocalResource.getInstance().GetStringID("favoritelist_new_title")));
            pathView.setText(String.format(getString(R.string.favoritelist_path),"\""+currentFolder.ObjPath+"\""));
        }else{
            builder.setTitle(getString(LocalResource.getInstance().GetStringID("favoritelist_edit_title")));
            pathView.setText(String.format(getString(R.string.favoritelist_path_edit),"\""+currentFolder.ObjPath+"\""));
        }

        editText.setSingleLine(true);//禁止多行
        FavoriteItem fi=null;
        try {
            FavoriteItemDBCache favoriteItemDBCache = new FavoriteItemDBCache(mContext);
            // A database error leaves fi null, so the default name is used.
            fi=favoriteItemDBCache.GetFavoritesOneItem(currentFolder.ObjPath);
        }catch (Exception e){
            e.printStackTrace();
        }
        String text=currentFolder.ObjName;
        // The default name is the cached custom name if any, else Cloud Root for \ or Share Root
        // for \\, else the folder's own name.
        if(currentFolder.ObjPath.equalsIgnoreCase("\\")){
            text="Cloud Root";
        }
        if(currentFolder.ObjPath.equalsIgnoreCase("\\\\")){
            text="Share Root";
        }
        if(fi!=null){
            text=fi.customName;
        }
        editText.setText(text);



//      Edit begin here--------
        editText.setFocusable(true);//设置输入框可聚集
        editText.setFocusableInTouchMode(true);//设置触摸聚焦

        java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 998);
        editText.selectAll();//设置全选文本内容
        editText.setSelectAllOnFocus(true);


        builder.setView(lay);
        if(type == 1 ){
            // Remove deletes the favorite by path, drops it from favoriteList, refreshes the like
            // icons and the list, and starts a favorites sync on a new thread.
            builder.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //从数据库删除该收藏
                    FavoriteItemDBCache favoriteItemDBCache = new FavoriteItemDBCache(mContext);
                    favoriteItemDBCache.deleteFavoritebyTagIt(currentFolder.ObjPath);

                    //更新全局通用cache数据
                    ApplicationBase.favoriteList.remove(currentFolder.ObjPath);
                    //刷新点赞图标
                    setLikeState();
                    //刷新Listview
                    if (arrayAdapter != null) {
                        arrayAdapter.notifyDataSetChanged();
                    }

                    //后台同步收藏数据
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApplicationBase.getInstance().apiUtil.getFavoritesDB(FileFolderListADESBase.this);
                        }
                    }).start();
                    showToastInCenter(getString(R.string.favoritelist_remove_success));
                }
            });
        }
        builder.setPositiveButton(type == 0? "Add":"Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String str = editText.getText().toString();
                if (str.equalsIgnoreCase("")) {
                    //名称为空时使用原名称
                    str=currentFolder.ObjName;
                }

                FavoriteItem item=new FavoriteItem();

                item.ifSynced=0;
                item.customName=str;
                item.favoriteFrom=1;
                item.appType=1;

                item.customId= ApplicationBase.getInstance().GetCustomID();
                item.path=currentFolder.ObjPath;
                item.name=currentFolder.ObjName;
                item.CreateTime=StringUtil.DateToStr(new java.util.Date());
                FavoriteItemDBCache favoriteItemDBCache = new FavoriteItemDBCache(mContext);
                if(type==0) {
                    favoriteItemDBCache.InsertItem(item, 0);
                }else {
                    favoriteItemDBCache.updateItem(item, 0);
                }

                //更新全局通用cache数据
                ApplicationBase.favoriteList.clear();
                List<FavoriteItem> fl = favoriteItemDBCache.GetFavoritesItems();
                if (fl != null) {
                    for (FavoriteItem f : fl) {
                        ApplicationBase.favoriteList.put(f.path,f.customName);
                    }
                }
                //刷新点赞图标
                setLikeState();
                //刷新Listview
                if (arrayAdapter != null) {
                    arrayAdapter.notifyDataSetChanged();
                }

                //后台同步收藏数据
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationBase.getInstance().apiUtil.getFavoritesDB(FileFolderListADESBase.this);
                    }
                }).start();
                if(type==0){
                    showToastInCenter(getString(R.string.favoritelist_add_success));
                }else{
                    showToastInCenter(getString(R.string.favoritelist_edit_success));
                }

            }
        });

        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                HideKeyboard();
            }
        });

        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Offers take photo, browse local files and, on Android 10 (API 29) and later, the system
     * picker, whose result multiFileLauncher handles.
     */
    protected void uploadFileAction() {

        final String cancel = getString(LocalResource.getInstance().GetStringID("button_cancel"));
        final String[] items;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            items = new String[]{
                    getString(LocalResource.getInstance().GetStringID("fflist_popup_takephoto")),
                    getString(LocalResource.getInstance().GetStringID("fflist_popup_anyfiles")),
                    getString(LocalResource.getInstance().GetStringID("fflist_popup_anyfiles2"))
            };
        } else {
            items = new String[]{
                    getString(LocalResource.getInstance().GetStringID("fflist_popup_takephoto")),
                    getString(LocalResource.getInstance().GetStringID("fflist_popup_anyfiles"))
            };
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocalResource.getInstance().GetStringID("fflist_popup_title"));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                dialog.dismiss();
                // Positions are fixed: 0 photo, 1 local files, 2 system picker, which exists only
                // on Android 10 and later.
                switch (item) {
                    case 0:
                        // Takes photo.
                        checkPermission_camera();
                        // The storage permission is requested alongside the camera one, with code
                        // 101.
                        AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderListADESBase.this, 101);
                        fromRequestPermission = !AppBase.canUseLocalStorage;
                        break;

                    case 1:
                        // Locates the file from sdcard.
                        if (arrayAdapter != null) {
                            arrayAdapter.DisSelectAll();
                        }
                        // The local tab opens so the user can pick files there and send them with
                        // the bottom bar's upload, which targets currentCloudObjItem.
                        SwitchNavigation(LocalResource.getInstance().GetIDID("navigation_localstorage_FFlist"));
                        break;

                    case 2:
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                            // only offer data that is on the device
                            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                            // optionally, specify a URI for the file that should appear in the
                            // system file picker when it loads.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                // EXTRA_INITIAL_URI, available from API 26, asks the picker to
                                // start at primary external storage.
                                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/document/primary:"));
                            }
                            multiFileLauncher.launch(intent);
                        }
                        break;

                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Lists the target folder and collects clipboard items whose names match an existing entry,
     * ignoring case. With no clash runHandler runs at once; otherwise a dialog lists the names:
     * the button labelled Yes pastes everything, No drops the clashing items and pastes the rest,
     * Cancel does nothing. The listing call runs on the calling thread.
     */
    protected void TryPaste(final Runnable runHandler, final ObjItem pasteIntoFolder) {

        final List<ObjItem> sameNameItemList = new ArrayList<ObjItem>();
        List<ObjItem> clipItems = clipBoard.GetItems();
        if (pasteIntoFolder.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }
        // A failed listing leaves errorMsg empty, so the paste goes ahead without a clash check.
        FuncResult fRet = fileAPI.GetFileFolderList2(0L, 0L, pasteIntoFolder.ObjPath, false);

        String errorMsg = "";
        if (fRet.Result) {
            for (int i = 0; i < clipItems.size(); i++) {
                for (int j = 0; j < ((List<ObjItem>) fRet.ObjValue).size(); j++) {
                    if (clipItems.get(i).ObjName.equalsIgnoreCase(((List<ObjItem>) fRet.ObjValue).get(j).ObjName)) {
                        errorMsg += clipItems.get(i).ObjName + "\r\n";
                        sameNameItemList.add(clipItems.get(i));
                    }
                }
            }
        }

        if (!errorMsg.equalsIgnoreCase("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The title depends on direction: same storage, cloud to local, or local to cloud;
            // only the first clipboard item's source is checked.
            if (clipItems.get(0).DataSource == DataSourceType.CloudStorage) {
                if (pasteIntoFolder.DataSource == DataSourceType.CloudStorage) {
                    builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_tip_ori")));
                } else
                    builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_tip_down")));
            } else {
                if (pasteIntoFolder.DataSource == DataSourceType.LocalStorage) {
                    builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_tip_ori")));
                } else
                    builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_tip")));
            }
            builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
            if (sameNameItemList.size() > 1)
                builder.setMessage(getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_msg2")) + "\r\n\r\n" + errorMsg);
            else
                builder.setMessage(getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_msg")) + "\r\n\r\n" + errorMsg);
            builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_no"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // clipBoard.remove drops the clashing items; if nothing is left the dialog
                    // closes without pasting.
                    clipBoard.remove(sameNameItemList);
                    if (clipBoard.GetItems().size() == 0) {
                        dialog.dismiss();
                    } else
                        runHandler.run();
                }
            });
            builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_yes"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    runHandler.run();
                }
            });

            builder.create().show();
        } else
            runHandler.run();

    }

    /**
     * Replaces the clipboard with the given items and records copy or cut; the transfer itself
     * happens on Paste. Null or empty input leaves the clipboard unchanged and shows the
     * empty-selection hint.
     */
    protected void Copy(ObjItem[] objs, Clipboard.OperationAction oprAction) {
        String info;

        if (objs != null && objs.length != 0) {
            // Reset empties the clipboard first, so items from an earlier copy are dropped.
            clipBoard.Reset();

            clipBoard.Action = oprAction;

            fileAPI.Copy(objs, clipBoard);

            info = getString(LocalResource.getInstance().GetStringID("fflist_action_copy"));
        } else {
            info = getString(LocalResource.getInstance().GetStringID("fflist_action_emptyselected"));
        }

        showToast(info);
    }

    /**
     * Routes transfer callbacks to this screen, then applies the encrypted-folder rules before
     * TryPaste. Items from the encrypted-data folder may not go to a cloud or shared path outside
     * it; non-encrypted cloud items may not enter it; local items may enter it only when a key is
     * saved, otherwise the key prompt uses response ID 0.
     */
    protected void Paste(ObjItem destObj) {
        // An empty clipboard returns before the WLAN lock service starts.
        if (clipBoard.GetItems().size() == 0) {
            return;
        }

        this.startService(GetDestActiIntent("WlanLockService"));

        // The handler goes into a static field of TransferTaskManager, so transfer messages reach
        // the screen that pasted last.
        TransferTaskManager.handlerByFFListUI = mHandler_FMABase;
        boolean containEncryptedObj = false;
        List<ObjItem> copyToTmp = clipBoard.GetItems();
        for (int i = 0; i < copyToTmp.size(); i++) {
            // The loop stops at the first encrypted item, so containEncryptedObj is true when any
            // item lies under the encrypted-data folder.
            containEncryptedObj = copyToTmp.get(i).ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase());
            if (containEncryptedObj)
                break;
        }
        if (containEncryptedObj) {
            // Any destination starting with a backslash that is outside the encrypted folder is
            // refused for encrypted items.
            if ((destObj.ObjPath.toLowerCase().startsWith("\\") || destObj.ObjPath.toLowerCase().startsWith("\\\\")) && !destObj.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())) {
                showTips(LocalResource.getInstance().GetString("filefolderlistbase_encrypted"));
                return;
            }
            TryPaste(new Runnable() {
                @Override
                public void run() {
                    TryPasteAction2(destObj);
                }
            }, destObj);
            return;
        } else {
            if (destObj.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())) {
                // Only the first clipboard item's source decides which rule applies when entering
                // the encrypted folder.
                if (copyToTmp.get(0) != null && copyToTmp.get(0).DataSource == DataSourceType.CloudStorage) {
                    showTips(LocalResource.getInstance().GetString("filefolderlistbase_encrypted1"));
                    return;
                }
                if (copyToTmp.get(0) != null && copyToTmp.get(0).DataSource == DataSourceType.LocalStorage) {
                    if (FileKeys.getEncryptKey().equalsIgnoreCase("")) {
                        goSetEncryptionKeyTip("pasted", 0);
                        return;
                    }
                }
            }
            TryPaste(new Runnable() {
                @Override
                public void run() {
                    TryPasteAction2(destObj);
                }
            }, destObj);
            return;
        }
    }

    /**
     * In the local tab the file is copied into currentPath by the local API through AsyncRun and
     * the folder is reloaded; otherwise an upload TransferData is queued and the transfer tasks
     * started.
     */
    protected void UploadFile(String sourcePath, final String destPath, final boolean isOverwrite, String newName) {
        final File inputFile;
        try {
            inputFile = new File(sourcePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            showToast("Can't read selected file!");
            return;
        }

        // An unreadable source file stops with a toast before anything is queued.
        if (!inputFile.canRead()) {
            showToast("Can't read selected file!");
            return;
        }

        if (dataSourceType == DataSourceType.LocalStorage) {
            AsyncRun(getString(LocalResource.getInstance().GetStringID("fflist_create_file_tip")), new Runnable() {
                @Override
                public void run() {
                    fileAPI.UploadFile(currentPath, inputFile, 0L, true, "", null);

                    mHandler_FMABase.post(new Runnable() {
                        @Override
                        public void run() {
                            bindData(currentPath, true); // Refresh the folder content.
                        }
                    });
                }
            });

        } else {
            // Adds into transfer queue.
            TransferData trsData = new TransferData();
            trsData.CallbackHandler = mHandler_FMABase;
            // A new item, so the destination path set below leaves currentObjItem.ObjPath as it is.
            trsData.DestObjItem = new ObjItem();

            ObjItem sObjItem = new ObjItem();
            sObjItem.ObjName = inputFile.getName();
            sObjItem.ObjPath = sourcePath;
            sObjItem.ObjType = 1;
            sObjItem.ObjSize = inputFile.length();

            trsData.SourceObjItem = sObjItem;

            trsData.Direction = TransferData.TransferDirection.Upload;
            //  如果文件已存在替换目标文件就是符合条件的文件名，如果文件重命名后上传，dest就是新的文件名路径
            trsData.DestObjItem.ObjPath = destPath;
            // A rename is encoded in the destination path: with destPath \Docs and newName b.txt,
            // it becomes \Docs followed by FMSettings.uploadResetName and b.txt.
            if (newName != null && !"".equalsIgnoreCase(newName)) {
                trsData.DestObjItem.ObjPath = trsData.DestObjItem.ObjPath + FMSettings.uploadResetName + newName;
            }

            ApplicationBase.getInstance().transTskManager.AddTransfer(trsData);
            ApplicationBase.getInstance().StartTransferTasks();

            showToast(getString(LocalResource.getInstance().GetStringID("fflist_upload_inqueue")));
        }
    }

    /**
     * Opens an item. Folders are listed with bindData; files go by type to shortcut parsing, the
     * viewer for images, PSD and movies, a cached download for PDF-capable and text files, server
     * handling for cloud Office files, and openBySuffix for the rest.
     */
    protected void Goto(ObjItem obj) {
        if (obj == null) {
            return;
        }
        // Checks the storage permission before opening local items.
        AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
        if (!AppBase.canUseLocalStorage && obj.DataSource != DataSourceType.CloudStorage) {
            AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
            fromRequestPermission = !AppBase.canUseLocalStorage;
        }
        // The bottom bar is shown again if it was hidden, for example after the sync or FTP tab.
        if (bottom_toolbar != null && !bottom_toolbar.isShown()) {
            bottom_toolbar.setVisibility(View.VISIBLE);
            bottom_toolbar.bringToFront();
        }
        super.interruptThread();
        if (obj.ObjType == 0) {
            // Folder case;
            if (!currentPath.endsWith("\\")) {
                currentPath += "\\";
            }
            if (obj.DataSource == DataSourceType.CloudStorage) {
                bindData(obj.ObjPath, false);
            } else {
                if (dataSourceType == DataSourceType.LocalStorage) {
                    SystemSettings.SetValueByKey("current_sdcard", obj.ObjPath);
                }
                currentPath = obj.ObjPath;
                bindData(currentPath, false);
            }
        } else {
            // File case;
            AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
            // Local files need the storage permission to open; cloud files do not.
            if (!AppBase.canUseLocalStorage && obj.DataSource != DataSourceType.CloudStorage) {
                return;
            }

            // Shortcut files, recognised by their name suffix in any case, are handed to
            // gotoByShortcut.
            if (obj.ObjName.toLowerCase(Locale.getDefault()).endsWith("dhqshortcut")) {
                gotoByShortcut(obj);
            } else if (StringUtil.IsImage(obj.ObjName) || StringUtil.IsPSD(obj.ObjName) || StringUtil.IsMovie(obj.ObjName)) {
                Intent i = GetDestActiIntent("ViewFile");
                // reset is set by Goto_Search; the viewer learns it through obj.Modify set to
                // searchMode, and reset is cleared so the next open is normal.
                if (reset) {
                    obj.Modify = "searchMode";
                } else {
                    obj.Modify = null;
                }
                reset = false;
                i.putExtra("objItem", obj);
                currentFileItem = obj;
                i.putExtra("position", position_now);
                startActivity(i);
            } else if (StringUtil.IsCanUseASPdf(obj.ObjName) || StringUtil.IsTextFile(obj.ObjName)) {
                if (obj.DataSource == DataSourceType.CloudStorage) {
                    boolean bSuc = false;
                    File file = obj.getMasterCachedFile();
                    bSuc = null != file && file.exists();

                    // Without a cached copy a cloud file needs the network. With a cached copy and
                    // no network, onActivityResult(11, 8, ...) is called directly with the item,
                    // using the download activity's request code 11.
                    if (!bSuc) {
                        if (obj.DataSource == DataSourceType.CloudStorage) {
                            if (!NetworkManager.GetInternetState()) {
                                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                                return;
                            }
                        }
                    }
                    // Check if network available.
                    if (bSuc && obj.DataSource == DataSourceType.CloudStorage) {
                        if (!NetworkManager.GetInternetState()) {
                            Intent intent = new Intent();
                            intent.putExtra("objItem", obj);
                            onActivityResult(11, 8, intent);
                            return;
                        }
                    }

                    // The download activity reports back through request code 11.
                    Intent intent = new Intent(this, DialogDownloadCancellableActivity.class);
                    intent.putExtra("type", "");
                    intent.putExtra("objItem", obj);
                    startActivityForResult(intent, 11);
                } else {
                    // Local PDF and text files are opened straight from their path.
                    oPenTheFileByThirdPart(obj.ObjPath, obj, 4, false);
                }

            } else if (StringUtil.isOffice(obj.ObjName) && obj.DataSource == DataSourceType.CloudStorage) {

                openByCheckHeaderThenHandleOnServer(obj, DecryptionItemType.ServerOffice);
            } else {
                openBySuffix(obj);
            }

        }
    }


    /**
     * Downloads the shortcut file, reads its text with readFileSdcardWithutf16 and parses the
     * ServerPath and UserID tags. The target is saved in the default SharedPreferences; a local
     * target switches to the local tab here, while cloud and share targets start FileFolderList
     * again.
     */
    private void gotoByShortcut(ObjItem obj) {
        AsyncRun(ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("fflist_list_gettingremotefiles")), new Runnable() {
            @Override
            public void run() {

                if (fileAPI == null) {
                    if (obj.DataSource == DataSourceType.LocalStorage) {
                        fileAPI = new APILocalFileUtil();
                    } else {
                        fileAPI = new APIUtil(mContext);
                    }
                }

                final FuncResult fRet = fileAPI.DownloadFileWithCache(obj, "", null, null);
                DestroyProgressBar();
                mHandler_FMABase.post(new Runnable() {
                    public void run() {

                        DestroyProgressBar();
                        if (fRet.Result) {
                            String readedS = (String) fRet.ObjValue;
                            String path = readFileSdcardWithutf16(readedS);
                            if (path == null || "".equalsIgnoreCase(path)) {
                                return;
                            }
                            // Any text before the first ServerPath tag is dropped.
                            if (!path.startsWith("<ServerPath>") && path.contains("<ServerPath>")) {
                                int start = path.indexOf("<ServerPath>");
                                path = path.substring(start);
                            }
                            // Closing tags become ##@## separators, so text like
                            // <ServerPath>\Docs</ServerPath><UserID>42</UserID> splits into \Docs
                            // and 42, followed by the App text when present.
                            path = path.replace("<ServerPath>", "").replace("</ServerPath>", "##@##").replace("<UserID>", "").replace("</UserID>", "##@##").replace("<App>", "").replace("</App>", "");
                            String pathInfos[] = path.split("##@##");
                            if (pathInfos.length < 2) {
                                return;
                            }
                            path = pathInfos[0];
                            long cusid = Long.parseLong(pathInfos[1]);
                            String pathtype = "";
                            // The path type is share for two leading backslashes, storage for one,
                            // and local otherwise.
                            if (path.startsWith("\\\\")) {
                                pathtype = "share";
                            } else if (path.startsWith("\\")) {
                                pathtype = "storage";
                            } else {
                                pathtype = "local";
                            }

                            SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getInstance().getApplicationContext());
                            pres.edit().putString("fromshortcut", "addShortcut").apply();
                            pres.edit().putString("shorcut_path", path).apply();
                            pres.edit().putString("shorcut_type", pathtype).apply();
                            pres.edit().putLong("cusid", cusid).apply();
                            // A local target becomes the local tab's saved path, its existence is
                            // checked in the background, and the local tab opens there.
                            if ("local".equalsIgnoreCase(pathtype)) {
                                FMActivityBase.navigation = 2;
                                SystemSettings sys = new SystemSettings(getApplicationContext());
                                sys.UpdateKey("CURRENT_DATASOURCE_Local", path);
                                sys.Close();

                                checkPathExist(path);
                                SwitchTab(2);
                            } else {
                                Intent i = GetDestActiIntent("FileFolderList");
                                startActivity(i);
                            }
                        } else {
                            String msg = getString(LocalResource.getInstance().GetStringID("shortcut_cannotfind"));
                            showToastInCenter(msg);
                        }

                    }
                });
            }
        });
    }

    /**
     * Ignores tabIndex and reopens the tab stored in FMActivityBase.navigation, 0 to 6; any other
     * value resets it to 0, the storage tab.
     */
    @Override
    public void SwitchTab(int tabIndex) {

        if (FMActivityBase.navigation == 0) {
            SwitchNavigation(LocalResource.getInstance().GetIDID("navigation_mystorage_FFlist"));
        } else if (FMActivityBase.navigation == 1) {
            SwitchNavigation(LocalResource.getInstance().GetIDID("navigation_share_FFlist"));
        } else if (FMActivityBase.navigation == 2) {
            SwitchNavigation(LocalResource.getInstance().GetIDID("navigation_localstorage_FFlist"));
        } else if (FMActivityBase.navigation == 3) {
            SwitchNavigation(LocalResource.getInstance().GetIDID("manage_synchronization_FFlist"));
        } else if (FMActivityBase.navigation == 4) {
            SwitchNavigation(LocalResource.getInstance().GetIDID("myAccountTab_FFlist"));
        } else if (FMActivityBase.navigation == 5) {
            SwitchNavigation(LocalResource.getInstance().GetIDID("tab_ftp_server_FFList"));
        }else if(FMActivityBase.navigation == 6){
            SwitchNavigation(LocalResource.getInstance().GetIDID("navigation_photos_FFlist"));
        }else {
            // set to MyStorage tab.
            FMActivityBase.navigation = 0;
            SwitchNavigation(LocalResource.getInstance().GetIDID("navigation_mystorage_FFlist"));
        }
    }

    // navigation bar
    protected void setNavigationState(int id){
    	
    	// Highlights the tab whose view ID equals id and resets the other six, using the views
    	// tagged text0 to text6 and image0 to image6 inside each tab. The left end background
    	// follows tab 0 and the right end background follows tab 5.
    	Resources res = this.getResources();
    	LinearLayout mysto = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("navigation_mystorage_FFlist"));
    	LinearLayout drive = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("navigation_share_FFlist"));
    	LinearLayout local = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("navigation_localstorage_FFlist"));
    	LinearLayout sync = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("manage_synchronization_FFlist"));
    	LinearLayout my = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("myAccountTab_FFlist"));
    	LinearLayout server = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("tab_ftp_server_FFList"));
    	LinearLayout photos = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("navigation_photos_FFlist"));
    	
    	LinearLayout[] tabs = new LinearLayout[7];
    	tabs[0] = mysto;
    	tabs[1] = drive;
    	tabs[2] = local;
    	tabs[3] = sync;
    	tabs[4] = my;
    	tabs[5] = server;
    	tabs[6] = photos;
    	
    	LinearLayout left = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("tab_left_FFlist"));
    	LinearLayout right = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("tab_right_FFlist"));
    	
    	Integer[] images1 = {LocalResource.getInstance().GetDrawableID("mystoragenormal"),LocalResource.getInstance().GetDrawableID("drivehqsharenormal"),LocalResource.getInstance().GetDrawableID("localfilesnormal"),LocalResource.getInstance().GetDrawableID("syncnormal"),LocalResource.getInstance().GetDrawableID("accountnormaltab"), LocalResource.getInstance().GetDrawableID("ftp_server_normal"), LocalResource.getInstance().GetDrawableID("photoalbumnormal")};
    	Integer[] images2 = {LocalResource.getInstance().GetDrawableID("mystoragefocus"),LocalResource.getInstance().GetDrawableID("drivehqsharefocus"),LocalResource.getInstance().GetDrawableID("localfilesfocus"),LocalResource.getInstance().GetDrawableID("syncfocus"),LocalResource.getInstance().GetDrawableID("accountfocustab"), LocalResource.getInstance().GetDrawableID("ftp_server_focus"), LocalResource.getInstance().GetDrawableID("photoalbumfocus")};
    	// Seven tabs are expected, and each must contain views tagged text<i> and image<i>.
    	for(int i = 0;i < 7;i++){
    		TextView text = (TextView)tabs[i].findViewWithTag("text"+i);
    		ImageView image = (ImageView)tabs[i].findViewWithTag("image"+i);
    		if(tabs[i].getId() == id){
    			tabs[i].setBackgroundResource(LocalResource.getInstance().GetDrawableID("fflist_navigation_selected"));
    			text.setTextColor(res.getColor(LocalResource.getInstance().GetColorID("storage_navigation_selected")));
    			image.setImageResource(images2[i]);
    			if(i == 0){
    				left.setBackgroundResource(LocalResource.getInstance().GetDrawableID("navleftfocusbg"));
    			}
    			if(i == 5){
    				right.setBackgroundResource(LocalResource.getInstance().GetDrawableID("navrightfocusbg"));
    			}
    		}
    		else{
    			tabs[i].setBackgroundResource(LocalResource.getInstance().GetDrawableID("fflist_navigation"));
    			text.setTextColor(res.getColor(LocalResource.getInstance().GetColorID("storage_navigation")));
    			image.setImageResource(images1[i]);
    			if(i == 0){
    				left.setBackgroundResource(LocalResource.getInstance().GetDrawableID("navleftbg"));
    			}
    			if(i == 5){
    				right.setBackgroundResource(LocalResource.getInstance().GetDrawableID("navrightbg"));
    			}
    		}
    		
    	}
    	
    }
    
    /**
     * Entry point for tab changes. Sync, account and FTP are handled in a first block that shows
     * their panel and returns. File tabs set data source, file API and start path, restore the
     * path last saved for that source, and then send an album message (110 local album, 111 server
     * photos) or call bindData.
     */
    protected void SwitchNavigation(int itemId){
    	    	
    	// Local storage and FTP open without a login; all other tabs need a logged-in customer, or
    	// the login prompt shows.
    	if(itemId == LocalResource.getInstance().GetIDID("tab_ftp_server_FFList") || itemId == LocalResource.getInstance().GetIDID("navigation_localstorage_FFlist") || (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()))
    	{
    		View btnRight = this.findViewById(LocalResource.getInstance().GetIDID("btnRight_FFlist"));
    		if (null != btnRight) {
    			btnRight.setVisibility(View.VISIBLE);
    		}

	        if(itemId == LocalResource.getInstance().GetIDID("manage_synchronization_FFlist") || itemId == LocalResource.getInstance().GetIDID("myAccountTab_FFlist") || itemId == LocalResource.getInstance().GetIDID("tab_ftp_server_FFList"))
	        {
	            if(itemId == LocalResource.getInstance().GetIDID("manage_synchronization_FFlist")){
			        // Sync needs the network before any view changes.
			        if (NetworkManager.GetInternetState() == false) {
			        	showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			    		return;
			    	}
			        
		            if(toolbarTitlePath != null)
		            {
		            	toolbarTitlePath.setVisibility(View.GONE);
		            	mSearchBarLayout.setVisibility(View.GONE);
		            	toolbarTxt_search_FFList.setVisibility(View.GONE);
		            	toolbarTxtSub_search.setVisibility(View.GONE);
		            	toolbarTxtSub_search2.setVisibility(View.GONE);
		            	searchTitleSub2.setVisibility(View.GONE);
		            	this.totalSearchedNum = 0;
		            	nowPage = 0;
		            	mSpinner.setSelection(0);
		            	this.search_back_FFList.setVisibility(View.GONE);
		            	this.result_search.setVisibility(View.GONE);
		            	toolbarSync.setVisibility(View.VISIBLE);
		            	toolbarAlbum.setVisibility(View.GONE);
		            	toolbarAlbum_server.setVisibility(View.GONE);
		            }
		            
		            this.selectHandler.sendEmptyMessage(0);
		            
                    // The login check comes after the toolbar reset, so a logged-out tap still
                    // leaves search mode.
                    if (ApplicationBase.getInstance().Customer == null || !ApplicationBase.getInstance().Customer.IsLogon())
                    {
                    	PopupLogonAlarm();
                        return;
                    }
	                
	        		// isNeedSeedMsg false makes any listing still running close its progress bar
	        		// instead of filling the list under the sync panel.
	        		isNeedSeedMsg = false;
	        		DestroyProgressBar();
	        		this.SetSyncView();
	        		setNavigationState(itemId);
	        		
	        		this.setTitle(LocalResource.getInstance().GetString("filefolderlistbaseSynchTitle"));
	        		if(syncTab != null){
	        			syncTab.refreshBackupUI();
	        		}
	        		
	        		this.runBackUpTask(false);
	        		tab = 3;
	        		navigation = 3;
	        		if(bottom_toolbar != null)
	        			bottom_toolbar.setVisibility(View.GONE);
	        		
	        		//Ask for permission
	                AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
	                fromRequestPermission = !AppBase.canUseLocalStorage;
	        		
	        		
	            }
	            else if (itemId == LocalResource.getInstance().GetIDID("tab_ftp_server_FFList")) {
	            	// btnRight was made visible above and is hidden again for FTP.
	            	btnRight.setVisibility(View.GONE);
		        	
		            if(hsb != null && btnLeft != null){
		            	hsb.setVisibility(View.INVISIBLE);
		            	btnLeft.setVisibility(View.VISIBLE);
		            }		        	
		            toolbarTitlePath.setVisibility(View.GONE);
            	    toolbarSync.setVisibility(View.GONE);
            	    toolbarAlbum.setVisibility(View.GONE);
                	toolbarAlbum_server.setVisibility(View.GONE);
		            mSearchBarLayout.setVisibility(View.GONE);
	            	toolbarTxt_search_FFList.setVisibility(View.GONE);
	            	toolbarTxtSub_search.setVisibility(View.GONE);
	            	toolbarTxtSub_search2.setVisibility(View.GONE);
	            	searchTitleSub2.setVisibility(View.GONE);
	            	this.totalSearchedNum = 0;
	            	nowPage = 0;
	            	mSpinner.setSelection(0);
	            	this.search_back_FFList.setVisibility(View.GONE);
	            	this.result_search.setVisibility(View.GONE);
	            	
	            	if(null != this.selectHandler) {
	            		this.selectHandler.sendEmptyMessage(0);
	            	}

	        		isNeedSeedMsg = false;
                	
            		DestroyProgressBar();
                	this.SetFtpServerView();
                	setNavigationState(itemId);
                	this.setTitle(LocalResource.getInstance().GetString("menu_ftp"));
                	tab = 5;
            		navigation = 5;
            		                		
            		if(bottom_toolbar != null)
            			bottom_toolbar.setVisibility(View.GONE);
                	
                	// The FTP controller is created on the first visit, with a storage permission
                	// request; later visits refresh its UI.
                	if(ftpServerControl == null) {
                		ftpServerControl = new FtpServerControl(this.mContext);
                		
                		//Ask for permission
                        AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
                        fromRequestPermission = !AppBase.canUseLocalStorage;
                	} else {
                		ftpServerControl.updateUi();
                	}
                	
                	
                }
	            
	            // Sync, account and FTP all end here after refreshing the more menu; the account
	            // tab does nothing else in this method.
	            this.setStateOfMoreNow();
	            
				return;
	        }
	        
            if(toolbarTitlePath != null)
            {            	
            	setToolbarTitlePathVisible();
            	
            	mSearchBarLayout.setVisibility(View.GONE);
            	toolbarTxt_search_FFList.setVisibility(View.GONE);
            	toolbarTxtSub_search.setVisibility(View.GONE);
            	toolbarTxtSub_search2.setVisibility(View.GONE);
            	searchTitleSub2.setVisibility(View.GONE);
            	this.totalSearchedNum = 0;
            	nowPage = 0;
            	mSpinner.setSelection(0);
            	this.search_back_FFList.setVisibility(View.GONE);
            	this.result_search.setVisibility(View.GONE);
            	toolbarSync.setVisibility(View.GONE);
            	toolbarAlbum.setVisibility(View.GONE);
            	toolbarAlbum_server.setVisibility(View.GONE);
            }

            // File tabs post listing results again.
            isNeedSeedMsg = true;

    		//to show the default menu
    		this.onCreateOptionsMenu(null);

            if(itemId == LocalResource.getInstance().GetIDID("navigation_mystorage_FFlist"))
            {
		        if (ApplicationBase.getInstance().Customer == null || !ApplicationBase.getInstance().Customer.IsLogon())
		        {
		        	PopupLogonAlarm();
		            return;
		        }
                
                NetworkManager.GetInternetState();
                
            	// The storage tab starts at the cloud root \ with the server API.
            	this.fileAPI = this.apiUtil;
            	
            	//Reset currentPath
        		this.currentPath = "\\";
            	this.dataSourceType = DataSourceType.CloudStorage;
            	
            	this.addBottomToolMenu();
            	
		        if (bottom_toolbar != null) {
					bottom_toolbar.setVisibility(View.VISIBLE);
					bottom_toolbar.bringToFront();
				}

		        this.SetCloudView();
                tab = 0;
                navigation = 0;
            }
            else if(itemId == LocalResource.getInstance().GetIDID("navigation_share_FFlist"))
            {
		        if (ApplicationBase.getInstance().Customer == null || !ApplicationBase.getInstance().Customer.IsLogon())
		        {
		        	PopupLogonAlarm();
		            return;
		        }
                
                NetworkManager.GetInternetState();
                
            	this.fileAPI = this.apiUtil;	            	
            	this.dataSourceType = DataSourceType.CloudStorage;

	            // The share tab's root is \\, which GetSavedPathKey maps to the share key.
	            this.currentPath = "\\\\";
	            this.addBottomToolMenu();
	            this.SetSharedView();
                tab = 1;
                navigation = 1;
            }
            else if (itemId == LocalResource.getInstance().GetIDID("navigation_localstorage_FFlist"))
            {
            	this.dataSourceType = DataSourceType.LocalStorage;
            	this.fileAPI = new APILocalFileUtil();
            	// The local tab starts at \sdcard; a saved \ or \\ is replaced by \sdcard below.
            	this.currentPath = "\\sdcard";
            	this.addBottomToolMenu();
            	
                tab = 2;
                navigation = 2;
                
                //Ask for permission
                AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
                fromRequestPermission = !AppBase.canUseLocalStorage;
            }
        	else if (itemId == LocalResource.getInstance().GetIDID("navigation_photos_FFlist")){

	        	// The photos tab also needs a non-zero customer ID.
	        	if (ApplicationBase.getInstance().Customer == null || !ApplicationBase.getInstance().Customer.IsLogon() || ApplicationBase.getInstance().Customer.CustomerID == 0) {
	        		PopupLogonAlarm();
	        		return;
	        	}

            	this.dataSourceType = DataSourceType.CloudStorage;
                
                // This fixed path starts with the \_mymobiledevices_photos_ prefix, so
                // GetSavedPathKey uses the photos key and the album branch below sends message
                // 111.
                String savePhotosStoragePath = "\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\allpics";
            	this.currentPath = savePhotosStoragePath;
        		this.fileAPI = this.apiUtil;
        		
        		tab = 6;
                navigation = 6;
            }
        	
        	// Pending image loads are stopped before the tab changes.
        	if(ImageLoader.getInstance() != null){
				ImageLoader.getInstance().stop();
			}	
        	
    		this.SetViewsInvisible();
            
        	// The key depends on dataSourceType and the path just set, so each tab restores its
        	// own last folder, which the listing handler saved.
        	String savedPath = SystemSettings.GetValue(this.getApplicationContext(), GetSavedPathKey());
        	if (!savedPath.equals("")) {
        		if (dataSourceType == DataSourceType.LocalStorage && (savedPath.equalsIgnoreCase("\\") || savedPath.equalsIgnoreCase("\\\\"))) {
        			this.currentPath = "\\sdcard";
        		}else {
	        		this.currentPath = savedPath;
        		}
        	}        
            
            this.setNavigationState(itemId);
            
            // A saved /album path opens the local album with message 110 instead of a file
            // listing.
            if(mHandler_FMABase != null && currentPath.equalsIgnoreCase("/album")){
            	// Local Android album in the local storage
        		this.fileAPI = new APILocalFileUtil();
                Message msg = mHandler_FMABase.obtainMessage();
                msg.what = 110;
                mHandler_FMABase.sendMessage(msg);
            }else if(mHandler_FMABase != null && currentPath.startsWith("\\_mymobiledevices_photos_")){
            	// Online system album photos
                Message msg = mHandler_FMABase.obtainMessage();
                msg.what = 111;
                mHandler_FMABase.sendMessage(msg);                
            } else {
            	// Local tabs get a new local API, and the server album area is hidden for paths
            	// other than /album before the folder is listed.
            	if(dataSourceType == DataSourceType.LocalStorage){
            		
            		this.fileAPI = new APILocalFileUtil();
            		if(!currentPath.equalsIgnoreCase("/album")){
	            		
	            		serverLocalAlbum = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
	            		serverLocalAlbum.setVisibility(View.INVISIBLE);
	            		
            		}
            		
            	}
            	
            	this.bindData(currentPath, false, dataSourceType);
            }
    	}
    	else
    	{    		
        	PopupLogonAlarm();
        	return;
    	}
    	
    	//set more menu here
    	this.setStateOfMoreNow();
    	
    }
    
    /**
     * Local tabs use CURRENT_DATASOURCE_Local; cloud paths use Share for paths starting with \\,
     * Photos for paths starting with \_mymobiledevices_photos_, and MyStorage for anything else.
     */
    protected String GetSavedPathKey() {
    	if (dataSourceType == DataSourceType.LocalStorage) {
    		return "CURRENT_DATASOURCE_Local";
    	} else {
    		if (currentPath.startsWith("\\\\")) {
    			return "CURRENT_DATASOURCE_Share";
    		} else if (currentPath.startsWith("\\_mymobiledevices_photos_")) {
            	return "CURRENT_DATASOURCE_Photos";
    		} else {
    			return "CURRENT_DATASOURCE_MyStorage";
    		}
    	}
    }
    
    /**
     * Marks the open as coming from search (reset true), so Goto tags viewer items with
     * searchMode.
     */
    private void Goto_Search(ObjItem currentFileItem, boolean front){
    	reset = true;
    	Goto(currentFileItem);
    }
    
    /**
     * Needs a login and a known cloud destination in currentCloudObjItem. Loads the items into the
     * clipboard, checks the encrypted-folder key (response ID 1), then asks for confirmation: OK
     * pastes in the background through TryPaste and TryPasteAction, Cancel resets the clipboard,
     * and Copy keeps the items on the clipboard for a later paste.
     */
    @Override
    protected void TryUploadLocalFiles(final ObjItem[] selectedObjItems)
    {
		if (!ApplicationBase.getInstance().Customer.IsLogon())
		{
			PopupLogonAlarm();
		    return;
		}
		// The destination is the last cloud folder listed; before one was listed, the user is
		// asked to choose one, as the bottom bar's upload does.
		if (currentCloudObjItem == null) {
			showToast(getString(LocalResource.getInstance().GetStringID("fflist_action_selectdestination")));
			return;
		}
			   
		// fileAPI is chosen from the first item only when none is set yet.
		if (this.fileAPI == null) {
			if (selectedObjItems[0].DataSource == DataSourceType.CloudStorage) {
				this.fileAPI = this.apiUtil;
			}else {
				this.fileAPI = new APILocalFileUtil();
			}
		}
		
		
		// Items from the fm_up_cache temp folder, the picker copies, are moved with Cut; anything
		// else is copied. Only the first item's path is checked.
		if (selectedObjItems.length > 0 && selectedObjItems[0].ObjPath.contains(PathUtil.GetTempFileFolder("fm_up_cache"))) {
			clipBoard.Action = Clipboard.OperationAction.Cut;
		} else {
			clipBoard.Action = Clipboard.OperationAction.Copy;
		}
		
		this.fileAPI.Copy(selectedObjItems, clipBoard);
		
		final ObjItem currentObjItem = currentCloudObjItem;
		
		if(currentObjItem.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())){
        	if(FileKeys.getEncryptKey().equalsIgnoreCase("")){
        		goSetEncryptionKeyTip("uploaded", 1);
        		return;
        	}
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		// The confirmation names the destination folder's path.
		builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_upload_confirm")));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
		builder.setMessage(String.format(getString(LocalResource.getInstance().GetStringID("fflist_upload_message")),
				currentObjItem.ObjPath));
        
		builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_ok"),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						if (toolbarStatus == 0) {
							giveTipOfBackGroundTasks();
						}
											
						if (arrayAdapter != null && arrayAdapter.GetSelectedCount() > 0) {
							arrayAdapter.DisSelectAll();
						}
						runOnUiThread(new Runnable() {
							public void run() {
								DestroyProgressBar();
								showToastInCenter(ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("fflist_upload_inqueue")));
							}
						});
						
						// paste in the background
						new Thread(new Runnable() {
							public void run() {
								// TryPaste lists the destination over the network, so it runs on
								// this new thread; when there are clashes it prepares a Looper for
								// the thread and shows its dialog through runOnUiThread.
								TryPaste(currentCloudObjItem, new Runnable(){
									public void run() {
										TryPasteAction(currentCloudObjItem);
									}
								});
							}
						}).start();
															
					}
				});
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_cancel"),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						// Cancel empties the clipboard so the items are not pasted later.
						clipBoard.Reset();
						dialog.dismiss();
					}
				});
        // The Copy button only confirms; the items stay on the clipboard for the Paste action.
        builder.setNegativeButton("Copy", new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int arg1) {
				if(dialog != null)
				{
					dialog.dismiss();
				}
				showToastInCenter(LocalResource.getInstance().GetString("fflist_action_copy"));
				return;
			}
        });
       
		AlertDialog dlg = builder.create(); 					
		dlg.show();
    }
    
    /**
     * Calls setStateOfMoreNow(false); used before transfers that continue in the background.
     */
    protected void giveTipOfBackGroundTasks(){
    	setStateOfMoreNow(false);
    }

	/**
	 * Variant run on a worker thread for uploads into a cloud folder. It switches fileAPI to the
	 * app's server API, lists the destination with a full request (last argument true), and
	 * collects clipboard names already present. The dialog buttons act as in the other TryPaste.
	 */
	private void TryPaste(final ObjItem currentCloudObjItem, final Runnable runHandler)
	{// Check for items with the same name in the target folder before pasting
		List<ObjItem> sdatas = new ArrayList<ObjItem>();
		List<ObjItem> clipItems = clipBoard.GetItems();
		FuncResult sRet;
		String tips = "";
		// Assigning fileAPI here changes it for the whole screen, not only for this call.
		apiUtil=ApplicationBase.getInstance().apiUtil;
		fileAPI = apiUtil;
 		sRet = fileAPI.GetFileFolderList2(0, 0,currentCloudObjItem.ObjPath, true);
		if (sRet.Result) {
			for(int i=0;i<clipItems.size();i++)
			{
				for(int j=0;j<((List<ObjItem>) sRet.ObjValue).size();j++)
				{
					if(clipItems.get(i).ObjName.equalsIgnoreCase(((List<ObjItem>) sRet.ObjValue).get(j).ObjName))
					{
						tips+=clipItems.get(i).ObjName+"\r\n";
						sdatas.add(clipItems.get(i));
					}
				}
			}			
		}
		if (!tips.equalsIgnoreCase("")) {
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(getString(LocalResource.getInstance()
					.GetStringID("fflist_paste_existsameitem_tip")));
			builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
			if(sdatas.size()>1)
				tips=getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_msg2")) + "\r\n\r\n" + tips;
			else
				tips=getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_msg")) + "\r\n\r\n" + tips;
			builder.setMessage(tips);
			builder.setNeutralButton(LocalResource.getInstance()
					.GetStringID("button_cancel"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_no"),//No, Paste except
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							clipBoard.remove(sdatas);
							if (clipBoard.GetItems().size() == 0)dialog.dismiss();
							else runHandler.run();
						}
					});
			builder.setNegativeButton(LocalResource.getInstance()
					.GetStringID("button_yes"),//yes, Paste all
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							runHandler.run();
						}
					});
				// Each call runs on a new thread, so Looper.prepare is called once per thread; a
				// second call on the same thread throws.
				Looper.prepare();
				runOnUiThread(new java.lang.Runnable() {
					@Override
					public void run() {
						builder.create().show();
					}
				});
		}
		else {
			runHandler.run();
		}
	}
	/**
	 * Pastes the clipboard items into the given folder: on the server when both sides are in the cloud,
	 * otherwise from the local cache or through the transfer queue.
	 */
	protected void TryPasteAction2(final ObjItem paste2) {
		// The first clipboard item decides the route for the whole paste.
		final ObjItem objItem=(ObjItem) clipBoard.GetItems().get(0);
		String featureFlag=objItem!=null?objItem.ObjPath:"";
		
		if (paste2.DataSource != DataSourceType.LocalStorage&&!NetworkManager.GetInternetState()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				}
			});
			return;
		}
		String targetPath=paste2.ObjPath;
		
		// When the first characters of source and target paths differ, such as \ for a cloud
		// source and / for a local target, the paste crosses storage and giveTipOfBackGroundTasks
		// updates the more menu.
		if(!(featureFlag.substring(0, 1)).equals(targetPath.subSequence(0, 1).toString())){
    		giveTipOfBackGroundTasks();
    	} 
		AsyncRun(
				ApplicationBase.getInstance().getString(
						LocalResource.getInstance().GetStringID(
								"fflist_paste_executing")), new Runnable() {
					@Override
					public void run() {
						// A null first item ends the task without pasting.
						if(objItem==null)return;
						// Source and target both in the cloud: paste on the server
						if(objItem.DataSource == DataSourceType.CloudStorage&&paste2.DataSource == DataSourceType.CloudStorage){		
							// Cloud to cloud: the server copies or moves the items; a successful
							// result with ObjValue false skips the reload and the toast.
							final FuncResult fRet = fileAPI.PasteJustOnserver(clipBoard, paste2, mHandler_FMABase);
							DestroyProgressBar();
							mHandler_FMABase.post(new Runnable() {
								@Override
								public void run() {
									String tip = "";
									if (fRet.Result) {
										tip = getString(LocalResource.getInstance().GetStringID("fflist_paste_succ"));
										if (!(Boolean) fRet.ObjValue) {
											return;
										}
										bindData(currentPath, true);
									}else {
										tip = fRet.Description;
									}	
									showToast(tip);
								}
							});
						}else{
							// For other routes, a cloud item with a cached copy, or a cached
							// preview for images, is copied straight to the target while offline,
							// without the transfer queue.
							File dst=objItem.getMasterCachedFile();
							boolean isCache=dst!=null&&dst.exists();
							if(!isCache&&(StringUtil.IsImage(objItem.ObjName)&&objItem.isPreviewCached())){// fall back to the cached preview image
								dst=objItem.getImgPVFile();
								isCache=dst!=null&&dst.exists();
							}
							if(isCache&&objItem.DataSource == DataSourceType.CloudStorage&&!NetworkManager.GetInternetState()){		
								// The target is joined with a slash, so this offline route writes
								// to a local folder path.
								copyFile(dst.getAbsolutePath(),paste2.ObjPath + "/"	+objItem.ObjName);
								try {
									if (StringUtil.isMedia(objItem.ObjName))Utils.doScanFilesInOneDirNoRecursive(ApplicationBase.getInstance().getApplicationContext(), new File(paste2.ObjPath));
								} catch (Exception e) {e.printStackTrace();}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast("Paste successfully!");
										ApplicationBase.getInstance().mRefreshAPPUI
											.refreshAppUI(ApplicationBase.RefreshUICode.refreshContentList);
									}
								});
								return;
							}
							
							
	    		    		// show the queued transfer tip on the UI thread
	    		    		runOnUiThread(new Runnable() {
		
	    		    			@Override
	    		     			public void run() {
	    		     				// Both branches close the bar; the toast names upload for
	    		     				// local-to-cloud and download for cloud-to-local.
	    		     				if (paste2.DataSource == DataSourceType.LocalStorage&&objItem.DataSource == DataSourceType.LocalStorage) {		   					
	    		     					DestroyProgressBar();
	    		     				}else{
	    		     					DestroyProgressBar();
	    		     				}
	    		    				if (paste2.DataSource == DataSourceType.CloudStorage&&objItem.DataSource == DataSourceType.LocalStorage) {
	    		    				   showToastInCenter(ApplicationBase.getInstance().getString(
	    					   		   LocalResource.getInstance().GetStringID("fflist_upload_inqueue")));
	    		    				}
	    		    				if (paste2.DataSource == DataSourceType.LocalStorage&&objItem.DataSource == DataSourceType.CloudStorage) {
	    					    	   showToastInCenter(ApplicationBase.getInstance().getString(
	    					   		   LocalResource.getInstance().GetStringID("fflist_download_inqueue")));
	    		    				}
	    		     			}
	    		    		});
							// If every item was removed from the clipboard meanwhile, nothing is
							// queued.
							if(clipBoard.GetItems().size()==0)return;
							// Passes mHandler_FMABase, whose cases 100 and 101 show transfer
							// progress and completion.
							fileAPI.Paste(clipBoard, paste2, mHandler_FMABase);
							
							if (paste2.DataSource == DataSourceType.LocalStorage&&objItem.DataSource == DataSourceType.LocalStorage) {		   					
		     					DestroyProgressBar();
		     				}
							// The refresh callback is null when no screen has installed it, so it
							// is checked first.
							if(ApplicationBase.getInstance().mRefreshAPPUI!=null){
								ApplicationBase.getInstance().mRefreshAPPUI
								.refreshAppUI(ApplicationBase.RefreshUICode.refreshBottomMenu);
								ApplicationBase.getInstance().mRefreshAPPUI
								.refreshAppUI(ApplicationBase.RefreshUICode.refreshContentList);
							}
						}
					}
		});
		
	}
	/**
	 * Runs fileAPI.Paste into the cloud folder on a new thread, refreshes the bottom menu through
	 * the shared callback, then on the UI thread reloads the list only for a success with ObjValue
	 * true; a failure shows its description.
	 */
	protected void TryPasteAction(final ObjItem currentCloudObjItem) {//upload
		new Thread(new Runnable() {
			@Override
			public void run() {
				final FuncResult fRet = fileAPI.Paste(clipBoard, currentCloudObjItem,mHandler_FMABase);
				if(ApplicationBase.getInstance().mRefreshAPPUI!=null)
					ApplicationBase.getInstance().mRefreshAPPUI
					.refreshAppUI(ApplicationBase.RefreshUICode.refreshBottomMenu);
				DestroyProgressBar();
				mHandler_FMABase.post(new Runnable() {
					@Override
					public void run() {
						String tip = "";
						if (fRet.Result) {
							tip = getString(LocalResource.getInstance().GetStringID("fflist_upload_succ"));
							// A null or false ObjValue ends without a reload or a toast.
							if (fRet.ObjValue == null || !(Boolean) fRet.ObjValue) {
								return;
							}
							bindData(currentPath, true);
						}
						else {
							tip = fRet.Description;
						}
						showToast(tip);
					}
				});
			}
		}).start();
	}
	/**
	 * Sets the static byHandRefresh before listing; true forces a full request and fetches the
	 * extra lists first.
	 */
	protected void bindData(final String currentPath,boolean bRefresh,boolean include_byHandRefresh){
		byHandRefresh=include_byHandRefresh;
		bindData(currentPath, bRefresh);
	}
	/**
	 * The source is taken from the tab's dataSourceType, not from the path.
	 */
	protected void bindData(final String currentPath, boolean bRefresh) {
		Log.e("bindData parentPath -- ", currentPath);
		if (dataSourceType == DataSourceType.LocalStorage) {
			bindData(currentPath, bRefresh,DataSourceType.LocalStorage);
		} else {
			bindData(currentPath, bRefresh,DataSourceType.CloudStorage);
		}
	}

	/**
	 * Lists a folder with two threads. The first posts the cached cloud listing when a full
	 * request follows, then starts the second, which fetches the list, retries with parent folders
	 * on status 3, sorts it and posts it as message 0 with the path actually listed. Both threads
	 * are added to threadContainer.
	 */
	@Override
	protected void bindData(final String currentPath, boolean bRefresh,DataSourceType datasource) {
		// The flag is cleared, so only the one call after a download for opening or editing is
		// skipped.
		if(justDownloadForOpenOrEdit)
		{
			justDownloadForOpenOrEdit = false;
			return;
		}

		myCachedPath=currentPath;
		// Only file tabs show the loading bar.
		if (navigation == 0
				|| navigation == 1
				|| navigation == 2) {
			String tip="";
			 tip = getString(LocalResource.getInstance().GetStringID("fflist_list_gettingremotefiles"));
			 ShowProgressBar(tip);
		}
		
		final boolean needReaquest;
		if (DataSourceType.CloudStorage == datasource) {
			fileAPI = apiUtil;
			if (bRefresh) {
				needReaquest = true;
			} 
			else {
				// Without a forced refresh the cloud list is requested only when
				// checkIfNeedRefresh says so; local lists are always read again.
				needReaquest = MyCloudProviderUtil.checkIfNeedRefresh(getApplicationContext(), currentPath, bRefresh);
			}
		}
		else {
			fileAPI = new APILocalFileUtil();
			needReaquest = true;
		}
		// byHandRefresh is read once here, so a later change does not alter this call's request
		// mode.
		final boolean isREQ = byHandRefresh?true:needReaquest;
		final Thread thGettingFiles = new Thread(new Runnable() {
			@Override
			public void run() {
				FuncResult sRet;
				String path=currentPath;
				// Retry loop: status 3 on a failed result moves to the parent folder, e.g. \A\B\C
				// then \A\B. It stops at \ or an empty path, on success, on status 5, or when
				// interrupted.
				while (true) {
					// byHandRefresh is static and cleared here after its extra lists are fetched,
					// so only one listing does this work.
					if(byHandRefresh&&NetworkManager.isNetworkReachable(FileFolderListADESBase.this)&&ApplicationBase.getInstance().HostReachable){
						Log.e("test87","pos:: 2");
						fileAPI.getPSDList();
						fileAPI.getDropboxList();
						byHandRefresh=false;
					}
					synchronized (FileFolderListADESBase.this) {
						// Written under a lock on the activity for every path tried; the handler
						// accepts only results whose parent path matches the latest value.
						lastRefreshedCurrentPath=path;
					}
					if(isREQ)
					{
						// The locked-files query is stamped with the current time converted to UTC
						// in MM/dd/yyyy HH:mm:ss form.
						String curDT = StringUtil.DateToStrWithFormat(StringUtil.LocalDateToUTC(new java.util.Date()), "MM/dd/yyyy HH:mm:ss");
						fileAPI.getLockedList(FileFolderListADESBase.this, path, false,curDT);
					}
					else
					{
						ApplicationBase.setupDataWithCurrentPath(path);
					}
					sRet = fileAPI.GetFileFolderList2(0,0,path,isREQ);
					// Thread.interrupted also clears the interrupt flag; an interrupted listing
					// closes the bar and posts nothing.
					if (Thread.interrupted()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DestroyProgressBar();
							}
						});
						return;
					}
					else if(sRet!=null&&sRet.Result&&sRet.status!=null&&sRet.status.equals("5")){
						
						// Status 5 on a successful result closes the bar and leaves the loop, then
						// still goes on to sort and post the result.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DestroyProgressBar();
							}
						});
						break;
					}
					else if (sRet == null || sRet.Result || sRet.status==null||!sRet.status.equals("3")||path.equals("\\")||path.equals("")){
						break;
					}else{
						// status "3": retry with the parent folder
						path=PathUtil.GetParentsFolder(path);
						if(path.equals("")||path.equals("null")){
							path="\\";
						}
					}
				}
				if (sRet != null && sRet.ObjValue != null
						&& ((List<ObjItem>) sRet.ObjValue).size() > 0) {
					// Sorting reads SORT_FIELD (default 0) and SORT_DIRECTION (default 1) as enum
					// ordinals; for example field 2 and direction 0 pick the third comparator
					// field and the first direction.
					totalListCount = ((List<ObjItem>) sRet.ObjValue).size();
					String sortField = SystemSettings.GetValue(mContext, "SORT_FIELD");
					if (sortField.equalsIgnoreCase("")) {
						sortField = "0";
					}
					String sortDirection = SystemSettings.GetValue(mContext, "SORT_DIRECTION");
					if (sortDirection.equalsIgnoreCase("")) {
						sortDirection = "1";
					}
					EnumObjItemComparator objItemField = EnumObjItemComparator.values()[StringUtil.StrToInt(sortField)];
					EnumObjItemSortDirection objItemDirection = EnumObjItemSortDirection.values()[StringUtil.StrToInt(sortDirection)];
					ObjItemComparator comparator = new ObjItemComparator(objItemField, objItemDirection);
					sRet.ObjValue = StringUtil.SortFileFolderOuter((List<ObjItem>) sRet.ObjValue, comparator);
				}
				// Message 0 carries the result and the path actually listed under parentpath; when
				// posting is off, the bar is just closed.
				Message msg = mHandler_FMABase.obtainMessage();
				msg.what = 0;
				msg.obj = sRet;
				Bundle data = new Bundle();
				data.putString("parentpath", path);
				msg.setData(data);
				if(isNeedSeedMsg)
					mHandler_FMABase.sendMessage(msg);
				else runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DestroyProgressBar();
					}
				});
			}
		});
		// Shows the cached cloud list first, then starts the full listing thread
		Thread thNodeFiles=new Thread(new Runnable() {
			@Override
			public void run() {
				// The cached list is posted only when isREQ is true; otherwise the second thread
				// also reads the cache and posts that list itself.
				if (DataSourceType.CloudStorage == datasource) {					
					FuncResult	sRet = fileAPI.GetFileFolderList2(0,0,currentPath,false);
					if (sRet != null && sRet.ObjValue != null
							&& ((List<ObjItem>) sRet.ObjValue).size() > 0) {
						totalListCount = ((List<ObjItem>) sRet.ObjValue).size();
						String sortField = SystemSettings.GetValue(mContext, "SORT_FIELD");
						if (sortField.equalsIgnoreCase("")) {
							sortField = "0";
						}
						String sortDirection = SystemSettings.GetValue(mContext, "SORT_DIRECTION");
						if (sortDirection.equalsIgnoreCase("")) {
							sortDirection = "1";
						}
						EnumObjItemComparator objItemField = EnumObjItemComparator.values()[StringUtil.StrToInt(sortField)];
						EnumObjItemSortDirection objItemDirection = EnumObjItemSortDirection.values()[StringUtil.StrToInt(sortDirection)];
						ObjItemComparator comparator = new ObjItemComparator(objItemField, objItemDirection);
						sRet.ObjValue = StringUtil.SortFileFolderOuter((List<ObjItem>) sRet.ObjValue, comparator);
						Message msg = mHandler_FMABase.obtainMessage();
						msg.what = 0;
						msg.obj = sRet;
						Bundle data = new Bundle();
						data.putString("parentpath", currentPath);
						msg.setData(data);						
						if(isNeedSeedMsg&&isREQ)
							mHandler_FMABase.sendMessage(msg);
						else runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DestroyProgressBar();
							}
						});
					}	
				}
				// An interrupt during the cache read keeps the full fetch from starting.
				if (Thread.interrupted()) {
					 return;
				}
				// The full fetch starts only after the cached list has been posted or skipped.
				thGettingFiles.start();
				threadContainer.add(thGettingFiles);
			}
		});
		thNodeFiles.start();
		threadContainer.add(thNodeFiles);
	}

	/**
	 * Six-item bar for the server photo album in six columns: copy, cut, delete, sort, share and
	 * refresh; taps go to clickBottomBarID_album_server together with the tapped view.
	 */
	@Override
	protected void addBottomToolMenu_album_server() {

		bottom_toolbar = (GridView) findViewById(LocalResource.getInstance().GetIDID("show_gvTool_FFlist"));
		bottom_toolbar.setVisibility(View.VISIBLE);
		bottom_toolbar.bringToFront();
		bottom_toolbar.setNumColumns(6);
		List<HashMap<String, Object>> gridItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_copy_normal"));
		map.put("text", "Copy");
		gridItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_cut_normal"));
		map.put("text", "Cut");
		gridItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_delete_normal"));
		map.put("text", "Delete");
		gridItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_sort_normal"));
		map.put("text", "Sort");
		gridItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_shar_third_normal"));
		map.put("text", "Share");
		gridItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_refresh_normal"));
		map.put("text", "Refresh");
		gridItem.add(map);

		SimpleAdapter adapter = new SimpleAdapter(FileFolderListADESBase.this, gridItem,
				LocalResource.getInstance().GetLayoutID("itemtool"), new String[] { "image", "text" },
				new int[] { LocalResource.getInstance().GetIDID("show_iv"),
						LocalResource.getInstance().GetIDID("show_text") });

		bottom_toolbar.setAdapter(adapter);
		bottom_toolbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				Integer titleImageId = (Integer) item.get("image");
				if (titleImageId == null) {
					return;
				}
				clickBottomBarID_album_server(titleImageId, view);
			}
		});
	}

    //region 相册

    protected void addBottomToolMenu_album() {

        // Eight-item local album bar in eight columns: upload, copy, cut, paste, delete, sort,
        // share and refresh. It uses SimpleAdapter_toolbar like the main bar, but its 8 items fail
        // the 14-item check in the refresh callback.
        bottom_toolbar = (GridView) findViewById(LocalResource.getInstance().GetIDID("show_gvTool_FFlist"));
        bottom_toolbar.setVisibility(View.VISIBLE);
        bottom_toolbar.bringToFront();
        bottom_toolbar.setNumColumns(8);
        List<HashMap<String, Object>> dateList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> mapupload = new HashMap<String, Object>();
        mapupload.put("image", LocalResource.getInstance().GetDrawableID("menu_upload_normal").intValue());
        mapupload.put("text", "Upload");
        dateList.add(mapupload);
        HashMap<String, Object> mapcopy = new HashMap<String, Object>();
        mapcopy.put("image", LocalResource.getInstance().GetDrawableID("menu_copy_normal").intValue());
        mapcopy.put("text", "Copy");
        dateList.add(mapcopy);
        HashMap<String, Object> mapcut = new HashMap<String, Object>();
        mapcut.put("image",LocalResource.getInstance().GetDrawableID("menu_cut_normal").intValue());
        mapcut.put("text", "Cut");
        dateList.add(mapcut);
        HashMap<String, Object> mapPast = new HashMap<String, Object>();
        mapPast.put("image", LocalResource.getInstance().GetDrawableID("menu_paste_normal").intValue());
        mapPast.put("text", "Paste");
        dateList.add(mapPast);
        HashMap<String, Object> mapdel = new HashMap<String, Object>();
        mapdel.put("image", LocalResource.getInstance().GetDrawableID("menu_delete_normal").intValue());
        mapdel.put("text", "Delete");
        dateList.add(mapdel);
        HashMap<String, Object> mapSort = new HashMap<String, Object>();
        mapSort.put("image", LocalResource.getInstance().GetDrawableID("menu_sort_normal").intValue());
        mapSort.put("text", "Sort");
        dateList.add(mapSort);

        HashMap<String, Object> mapShare = new HashMap<String, Object>();
        mapShare.put("image", LocalResource.getInstance().GetDrawableID("menu_shar_third_normal").intValue());
        mapShare.put("text", "Share");
        dateList.add(mapShare);
        HashMap<String, Object> mapRefresh = new HashMap<String, Object>();
        mapRefresh.put("image", LocalResource.getInstance().GetDrawableID("menu_refresh_normal").intValue());
        mapRefresh.put("text", "Refresh");
        dateList.add(mapRefresh);


        SimpleAdapter_toolbar saItem = new SimpleAdapter_toolbar(
                this,
                dateList,
                LocalResource.getInstance().GetLayoutID("itemtool"),
                new String[]{"image", "text"},
                new int[]{LocalResource.getInstance().GetIDID("show_iv"),
                        LocalResource.getInstance().GetIDID("show_text")});
        //添加并且显示
        bottom_toolbar.setAdapter(saItem);
        //添加点击
        bottom_toolbar.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                HashMap<String,Object> tmpMap = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
                Integer rid  = (Integer)tmpMap.get("image");
                if(rid == null)
                    return;
                clickBottomBarID_album(rid.intValue());

            }

        });
    }



    /**
     * Stores the album sort choice under the given key as 0 for Desc or 1 for Asc; a stored value
     * outside 0 to 1 is shown as Desc.
     */
    protected void SortItem_album(final String key){
        AlertDialog.Builder ad_changesort = new AlertDialog.Builder(FileFolderListADESBase.this);
        ad_changesort.setTitle("Sort by time");
        String[] sort_array = {"Desc", "Asc"};
        int key_value = StringUtil.StrToInt(SystemSettings.GetValue(FileFolderListADESBase.this, key));
        if(key_value < 0 || key_value > 1)
            key_value = 0;
        ad_changesort.setSingleChoiceItems(sort_array,
                key_value,
                new ButtonOnClickBySort(key_value, key));
        ad_changesort.setIcon(LocalResource.getInstance().GetDrawableID("icon").intValue());
        AlertDialog ad = ad_changesort.create();
        ad.show();
    }

    /**
     * Shows the publish/share popup above the bottom bar, anchored on child 5, the main bar's
     * Share item, or child 4, the server album's Share item, for type none. The layout is the
     * single-folder one for oneFolder and the local one when the first item is local.
     */
    private void showPublishSharePopWindow(final ObjItem[] selectedItems, final PublishShareType PSType){
        if(bottom_toolbar == null)
            return;

        View topView = null;

        {
            View v = bottom_toolbar.getChildAt(PSType != PublishShareType.none ?5:4);
            int  popupWidth   = ViewGroup.LayoutParams.WRAP_CONTENT;
            int  popupHeight  = ViewGroup.LayoutParams.WRAP_CONTENT;
            int popContentID = R.layout.shareselection;
            if(PSType == PublishShareType.oneFolder)
                popContentID = R.layout.shareselection2;
            if(selectedItems != null) {
                ObjItem item = selectedItems[0];
                if (item != null && item.DataSource == DataSourceType.LocalStorage)
                    popContentID = R.layout.shareselection3;
            }

            topView = v;
            LayoutInflater mLayoutInflater = LayoutInflater.from(getBaseContext());
            View pop_view = mLayoutInflater.inflate(popContentID, null, false);
            publish_share_pop = new PopupWindow(pop_view,  popupWidth, popupHeight, true);
            // measure(0, 0) passes UNSPECIFIED specs, which gives the content's natural size for
            // placing the popup.
            pop_view.measure(0, 0);
            int pp_height = pop_view.getMeasuredHeight();
            int pp_width = pop_view.getMeasuredWidth();
            publish_share_pop.setContentView(pop_view);
            if((PSType == PublishShareType.oneFolder) || (PSType == PublishShareType.oneFile)){
                ObjItem item = selectedItems[0];
                // When the item's ObjID is already in publishList, the text offers the existing
                // link with folder or file wording; otherwise it offers to make a public link.
                if(AppCoreBase.publishList.containsKey(String.valueOf(item.ObjID))) {
                        if (item.ObjType == 0){
                            TextView textView = ((TextView) pop_view.findViewById(R.id.getpublishlink));
                            textView.setText(R.string.fflist_selected_publish_pop);
                        }
                        else{
                            TextView textView = ((TextView) pop_view.findViewById(R.id.getpublishlink));
                            textView.setText(R.string.fflist_selected_publish_pop2);
                        }
                }else{
                    TextView textView = ((TextView) pop_view.findViewById(R.id.getpublishlink));
                    textView.setText(R.string.fflist_selected_publish_url);
                }
            }
            publish_share_pop.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.arrowshadow2, getTheme()));

            // Focusable and outside-touchable let a tap outside or the back key close the popup.
            publish_share_pop.setFocusable(true);
            publish_share_pop.setOutsideTouchable(true);
            publish_share_pop.update();
            publish_share_pop.setAnimationStyle(R.style.popwindow_anim_style);
            // 在指定位置

            int location[] = new int[2];
            topView.getLocationOnScreen(location);
            int view_width = topView.getWidth();
            int view_height = topView.getHeight();

            // Places the popup's right edge at the anchor's horizontal centre and its bottom half
            // the anchor's height above the anchor's top. With anchor x 600, anchor width 100 and
            // popup width 300, x is 600 - 300 + 50 = 350.
            publish_share_pop.showAtLocation(topView, 0, location[0] - pp_width + view_width/2, location[1]-pp_height - view_height/2);
            pop_view.findViewById(R.id.getpublishlink).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if((PSType == PublishShareType.oneFolder) || (PSType == PublishShareType.oneFile)){
                        SetAsPublish(selectedItems[0]);
                        publish_share_pop.dismiss();
                        return;
                    }
                    if(selectedItems != null && selectedItems.length > 0){
                        // More than 32 files only shows a toast and leaves the popup open; a
                        // single item was already published through SetAsPublish above.
                        if(selectedItems.length > 32){
                            showToast("You can publish a maximum of 32 files. To publish more, please publish a folder. You can then copy/move files into the folder.");
                        }
                        else {
                            publish_share_pop.dismiss();
                            getFilesPublishLink(selectedItems);
                        }
                    }
                }
            });
            pop_view.findViewById(R.id.downandshare).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(PSType == PublishShareType.oneFolder){
                        SetAsShare(selectedItems[0]);
                        publish_share_pop.dismiss();
                        return;
                    }
                    if(selectedItems != null && selectedItems.length > 0){
                        if(selectedItems.length > 1){
                            if(selectedItems.length > 6){
                                showToast("You can share a maximum of 6 files. To share more, please use public file/folder URLs.");
                            } else {
                                publish_share_pop.dismiss();
                                ShareOtherTypeFiles_server(selectedItems);
                            }
                        }
                        else{
                            publish_share_pop.dismiss();
                            ShareOtherTypeFiles_server(selectedItems);
                        }
                    }

                }

            });

        }
    }


    /**
     * Photo variant: always the general share layout anchored on toolbar child 4, with the same
     * 32-file publish and 6-file share limits.
     */
    void showPhotoSharePopWindow(final ObjItem[] selectedItems){
        if(bottom_toolbar == null)
            return;

        View topView = null;

        {
            View v = bottom_toolbar.getChildAt(4);
            int  popupWidth   = ViewGroup.LayoutParams.WRAP_CONTENT;
            int  popupHeight  = ViewGroup.LayoutParams.WRAP_CONTENT;
            int popContentID = R.layout.shareselection;

            topView = v;
            LayoutInflater mLayoutInflater = LayoutInflater.from(getBaseContext());
            View pop_view = mLayoutInflater.inflate(popContentID, null, false);
            publish_share_pop = new PopupWindow(pop_view,  popupWidth, popupHeight, true);
            pop_view.measure(0, 0);
            int pp_height = pop_view.getMeasuredHeight();
            int pp_width = pop_view.getMeasuredWidth();
            publish_share_pop.setContentView(pop_view);
            publish_share_pop.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.arrowshadow2, getTheme()));
            publish_share_pop.setFocusable(true);
            publish_share_pop.setOutsideTouchable(true);
            publish_share_pop.update();
            publish_share_pop.setAnimationStyle(R.style.popwindow_anim_style);
            // 在指定位置

            int location[] = new int[2];
            topView.getLocationOnScreen(location);
            int view_width = topView.getWidth();
            int view_height = topView.getHeight();

            publish_share_pop.showAtLocation(topView, 0, location[0] - pp_width + view_width/2, location[1]-pp_height - view_height/2);
            pop_view.findViewById(R.id.getpublishlink).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(selectedItems != null && selectedItems.length > 0){
                        if(selectedItems.length > 32){
                            showToast("You can publish a maximum of 32 files. To publish more, please publish a folder. You can then copy/move files into the folder.");
                        }
                        else {
                            publish_share_pop.dismiss();
                            getFilesPublishLink(selectedItems);
                        }
                    }
                }
            });
            pop_view.findViewById(R.id.downandshare).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(selectedItems != null && selectedItems.length > 0){
                        if(selectedItems.length > 1){
                            if(selectedItems.length > 6){
                                showToast("You can share a maximum of 6 files. To share more, please use public file/folder URLs.");
                            } else {
                                publish_share_pop.dismiss();
                                ShareOtherTypeFiles_server(selectedItems);
                            }
                        }
                        else{
                            publish_share_pop.dismiss();
                            ShareOtherTypeFiles_server(selectedItems);
                        }
                    }

                }

            });

        }
    }


    /**
     * Joins the non-null items' ObjIDs with commas and splits them again, so publishFilesByIDS
     * receives the IDs as strings; IDs 11 and 42 give ["11", "42"], and all-null input gives one
     * empty string.
     */
    public void getFilesPublishLink(final ObjItem[] selectedItems){
        int count = 0;
        String IDStr = "";
        for (ObjItem obj : selectedItems) {
            // Null entries are skipped without advancing count, so the comma still goes only
            // between real IDs.
            if (obj == null) {
            } else {
                if (count == 0)
                    IDStr += obj.ObjID;
                else
                    IDStr += "," + obj.ObjID;
                count++;
            }
        }
        publishFilesByIDS(IDStr.split(","));
    }

    /**
     * Handles the server album bar. Sort works without the fragment; every other action needs
     * serverFolderFragment and its adapter. Share, delete, copy/cut and refresh need the network;
     * delete also removes the photos cache rows and rebinds, and copy/cut clear the check states.
     */
    private void clickBottomBarID_album_server(int rid, View view) {
        if (rid == LocalResource.getInstance().GetDrawableID("menu_sort_normal").intValue())
        {
            this.SortItem_album("SORT_FIELD_ALBUM_SERVER");
        }
        if(serverFolderFragment == null || serverFolderFragment.albumFileListAdapter == null)
            return;
        if (rid == LocalResource.getInstance().GetDrawableID("menu_publish_normal").intValue()) {
            ObjItem[] selectedItems = serverFolderFragment.GetSelectedItems();
            // Publish goes ahead only with at most one checked item and needs permission 7.
            if (selectedItems == null || serverFolderFragment.albumFileListAdapter == null || serverFolderFragment.albumFileListAdapter.mCheckStates == null || serverFolderFragment.albumFileListAdapter.mCheckStates.size() <= 1) {
                if (selectedItems != null && selectedItems.length > 0) {
                    if(selectedItems.length > 0){
                        if(getCurrentObjPermission(selectedItems[0])==7)
                            SetAsPublish(selectedItems[0]);//Publish
                        else
                            showToast(LocalResource.getInstance().GetStringID("sys_info_nopermission").intValue());
                        return;
                    }
                }
            }
            showToast(getString(LocalResource.getInstance().GetStringID("fflist_action_selecteonefileforpublish")));
        }
        if (rid == LocalResource.getInstance().GetDrawableID("menu_shar_third_normal").intValue())
        {
            if(!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            final ObjItem[] selectedItems = serverFolderFragment.GetSelectedItems();
            // An empty check-state map gives a hint; otherwise a non-empty selection opens the
            // popup with type none.
            if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null && serverFolderFragment.albumFileListAdapter.mCheckStates != null && serverFolderFragment.albumFileListAdapter.mCheckStates.size() <= 0) {
                showToast("Please select at least one file to publish / share!(long press to select)");
            }
            else if (selectedItems != null && selectedItems.length > 0) {
                showPublishSharePopWindow(selectedItems,PublishShareType.none);

            }
        }
        if (rid == LocalResource.getInstance().GetDrawableID("menu_delete_normal").intValue())
        {
            if(!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            final ObjItem[] selectedItems = serverFolderFragment.GetSelectedItems();
            if(selectedItems != null && selectedItems.length > 0){
                DeleteFiles(selectedItems,new OperateCallback() {
                    @Override
                    public void refresh() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                for (ObjItem f : selectedItems)
                                {
                                    // Deleted photos are also removed from the photos cache by
                                    // path before the fragment rebinds.
                                    new ObjItemDBCache_photos(FileFolderListADESBase.this).deleteFilebyPath(f.getObjPath());
                                }
                                serverFolderFragment.albumFileListAdapter.mCheckStates.clear();
                                refreshSelectedUI(true);
                                if(serverFolderFragment != null){
                                    serverFolderFragment.bindData(currentPath, false);
                                }
                            }
                        });
                    }
                });
            }
            else{
                showToast(getString(LocalResource.getInstance().GetStringID("fflist_delete_emptyselected")) + "(long press to select)");
            }
        }
        if ((rid == LocalResource.getInstance().GetDrawableID("menu_copy_normal").intValue()) || (rid == LocalResource.getInstance().GetDrawableID("menu_cut_normal").intValue()))
        {
            if(!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            ObjItem[] selectedItems = serverFolderFragment.GetSelectedItems();
            if(selectedItems != null && selectedItems.length > 0){
                Copy(serverFolderFragment.GetSelectedItems(),
                        LocalResource.getInstance().GetDrawableID("menu_copy_normal").intValue() == rid ?
                                Clipboard.OperationAction.Copy :Clipboard.OperationAction.Cut);
                runOnUiThread(new Runnable() {
                    public void run() {
                        serverFolderFragment.albumFileListAdapter.mCheckStates.clear();
                        serverFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                        refreshSelectedUI(true);
                    }
                });
            }
            else{
                showToast("Please select some files firstly! (long press to select)");
            }
        }
        if (rid == LocalResource.getInstance().GetDrawableID("menu_refresh_normal").intValue())
        {
            if(!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            this.albumRefresh_server(view);
        }
    }


    //endregion

    private void clickBottomBarID_album(int iItemID) {
        // Local album actions work on oneFolderFragment's selection. After a delete, the first
        // visible position is kept in posCoverAll, and either the open album folder or the whole
        // album is reloaded.
        if(iItemID == LocalResource.getInstance().GetDrawableID("menu_sort_normal")) {
            SortItem_album("SORT_FIELD_ALBUM");
        }

        if(iItemID == LocalResource.getInstance().GetDrawableID("menu_delete_normal")) {
            ObjItem[] itemArrays =  oneFolderFragment.GetSelectedItems();
            if(itemArrays != null && itemArrays.length>0){
                DeleteFiles(itemArrays, new OperateCallback() {
                    @Override
                    public void refresh() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // mCheckStates is read through the class, so clearing it empties
                                // the selection shared by the album list adapters.
                                AlbumFileListAdapter2.mCheckStates.clear();
                                if (oneFolderFragment.CurrentPath != null && !"".equalsIgnoreCase(oneFolderFragment.CurrentPath)) {
                                    oneFolderFragment.posCoverAll = oneFolderFragment.gridLayoutManager.findFirstVisibleItemPosition();
                                    oneFolderFragment.bandPageData(oneFolderFragment.CurrentPath);
                                }else {
                                    oneFolderFragment.posCoverAll = oneFolderFragment.gridLayoutManager.findFirstVisibleItemPosition();
                                    albumRefresh(null);
                                }
                                refreshSelectedUI(false);
                            }
                        });
                    }
                });
            }else{
                showToast(getString(LocalResource.getInstance().GetStringID("fflist_delete_emptyselected")) + "(long press to select)");
            }
        }

        if(iItemID == LocalResource.getInstance().GetDrawableID("menu_upload_normal")) {
            ObjItem[] itemArrays =  oneFolderFragment.GetSelectedItems();
            if(itemArrays != null && itemArrays.length>0){
                // Album uploads go through the same confirmation path as the main upload button.
                TryUploadLocalFiles(itemArrays);
            }else{
                showToast("Please select some files firstly!(long press to select)");
            }
        }

        if(iItemID == LocalResource.getInstance().GetDrawableID("menu_copy_normal") || iItemID == LocalResource.getInstance().GetDrawableID("menu_cut_normal")) {
            ObjItem[] itemArrays =  oneFolderFragment.GetSelectedItems();
            if(itemArrays != null && itemArrays.length>0){
                Copy(oneFolderFragment.GetSelectedItems(), LocalResource.getInstance().GetDrawableID("menu_copy_normal") == iItemID ? Clipboard.OperationAction.Copy : Clipboard.OperationAction.Cut);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlbumFileListAdapter2.mCheckStates.clear();
                        oneFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                        refreshSelectedUI(false);
                    }
                });
            }else{
                showToast("Please select some files firstly!(long press to select)");
            }
        }

        if(iItemID == LocalResource.getInstance().GetDrawableID("menu_shar_third_normal")) {
            ObjItem[] itemArrays =  oneFolderFragment.GetSelectedItems();
            if(itemArrays != null && itemArrays.length>0){
                // Several files use ShareOtherTypeFiles_localAlbum; a single file uses
                // ShareOtherTypeFile.
                if(itemArrays.length > 1){
                    ShareOtherTypeFiles_localAlbum(itemArrays);
                }else{
                    ShareOtherTypeFile(itemArrays[0]);
                }
            }else{
                showToast("Please select some files to share!(long press to select)");
            }
        }

        if(iItemID == LocalResource.getInstance().GetDrawableID("menu_refresh_normal")) {
            if (oneFolderFragment !=null && oneFolderFragment.gridLayoutManager != null) {
                oneFolderFragment.posCoverAll = oneFolderFragment.gridLayoutManager.findFirstVisibleItemPosition();
            }
            albumRefresh(null);

        }

        if(iItemID == LocalResource.getInstance().GetDrawableID("menu_paste_normal")) {
            if(clipBoard.GetItems() == null || clipBoard.GetItems().size() == 0){
                showToast("No files to paste!");
                return;
            }
            fileAPI = new APILocalFileUtil();
            if(currentPath != null && currentPath.equalsIgnoreCase("/album")){
                // A paste target is picked directly when a folder is open or there is at most one
                // album folder: the open folder, the only album cover folder, or Download under
                // the SD card root. Otherwise SelectFolderDialogFragment asks for a folder, which
                // needs the network.
                if(!TextUtils.isEmpty(oneFolderFragment.CurrentPath) || oneFolderFragment.albumViewData.getAlbumsFolderList().size() <= 1) {
                    String pasteDir = "";
                    if (!TextUtils.isEmpty(oneFolderFragment.CurrentPath)) {
                        pasteDir = oneFolderFragment.CurrentPath;
                    } else {
                        if (oneFolderFragment.albumViewData.getAlbumFolderCoverList().size() == 1) {
                            pasteDir = (String) oneFolderFragment.albumViewData.getAlbumsFolderList().get(0);
                        } else {
                            pasteDir = PathUtil.GetSDCardRoot() + "/Download"; // create it if it does not exist
                            File paste = new File(pasteDir);
                            if(!paste.exists()){
                                StorageUtils.getOwnCacheDirectory(FileFolderListADESBase.this, "Download");
                            }
                        }
                    }
                    try {
                        File paste = new File(pasteDir);
                        // Paste runs only when the target folder exists.
                        if(paste.exists()){
                            Paste(SetObjItem(paste));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else if(NetworkManager.GetInternetState()) {
                    SelectFolderDialogFragment newFragment = new SelectFolderDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("albumFolderList", oneFolderFragment.albumViewData.getAlbumsFolderList());
                    bundle.putInt("type", 0);
                    newFragment.setArguments(bundle);
                    try {
                        newFragment.show(getSupportFragmentManager(), "FavoritesDialogFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        }
                    });
                }
            }
        }
    }


    /**
     * Opens the sync tab directly, as message 236 does when arg1 is positive. It checks login
     * before network and, unlike SwitchNavigation, runs no backup task and requests no storage
     * permission.
     */
    private void navigationToSyncFirst() {
        if (ApplicationBase.getInstance().Customer == null || !ApplicationBase.getInstance().Customer.IsLogon()) {
            PopupLogonAlarm();
            return;
        } else if (!NetworkManager.GetInternetState()) {
            showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }
        isNeedSeedMsg = false;
        DestroyProgressBar();
        SetSyncView();
        setNavigationState(LocalResource.getInstance().GetIDID("manage_synchronization_FFlist"));
        setTitle(LocalResource.getInstance().GetString("filefolderlistbaseSynchTitle"));
        syncTab.refreshBackupUI();
        tab = 3;
        navigation = 3;
        if(bottom_toolbar != null) {
            bottom_toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows, on the UI thread, a dialog saying the encryption key is missing for the action, with
     * "added" shown for newfile. The buttons open the key management screen, cancel, or enter a
     * key on the spot through SaveEncryptKeyDialog with responseID; the neutral label is the same
     * string for every action.
     */
    @Override
    public void goSetEncryptionKeyTip(String action, int responseID) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FileFolderListADESBase.this);
                        builder.setTitle(LocalResource.getInstance().GetStringID("encryptKeyRequired"));
                        if(!action.equalsIgnoreCase("newfile"))
                            builder.setMessage(String.format(LocalResource.getInstance().GetString("Encryptionkeynotfound"), action));
                        else
                            builder.setMessage(String.format(LocalResource.getInstance().GetString("Encryptionkeynotfound"), "added"));
                        builder.setNegativeButton(LocalResource.getInstance().GetStringID("Encryptionkeyknowmoreandset"), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = ActivityBase.GetDestActiIntent("ManageEncryptionKey");
                                startActivity(intent);
                            }
                        });
                        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                        builder.setNeutralButton(
                                action.equalsIgnoreCase("uploaded")? LocalResource.getInstance().GetString("Encryptionkeysetandaction") :
                                        action.equalsIgnoreCase("pasted")? LocalResource.getInstance().GetString("Encryptionkeysetandaction") :
                                                LocalResource.getInstance().GetString("Encryptionkeysetandaction"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        SaveEncryptKeyDialog(responseID);
                                    }
                                });

                        AlertDialog alert = builder.create();

                        alert.show();
                    }
                });
    }

    /**
     * Checks the key: both fields filled, at least 8 characters, and equal; typing in either field
     * hides the error. On success the key is saved and the blocked action resumes by id: 0 paste
     * into currentObjItem, 1 upload to currentCloudObjItem on a new thread, 2 the upload picker, 3
     * the new-file dialog. Back and outside taps do not close the dialog.
     */
    private void SaveEncryptKeyDialog(int id) {
        View dialogView = LayoutInflater.from(mContext).inflate(LocalResource.getInstance().GetLayoutID("dialog_fragment_savepwd_layout"), null, false);
        final AlertDialog SaveKeyKeydialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
        Button btnCancel = (Button) dialogView.findViewById(LocalResource.getInstance().GetIDID("btnCancel"));
        Button btnConfirm = (Button) dialogView.findViewById(LocalResource.getInstance().GetIDID("btnConfirm"));

        final EditText encryptionKey = (EditText) dialogView.findViewById(LocalResource.getInstance().GetIDID("etPassword"));
        final EditText encryptionKeyConfirm = (EditText) dialogView.findViewById(LocalResource.getInstance().GetIDID("etPwdconfirm"));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveKeyKeydialog.dismiss();

            }
        });
        final TextView tipsView = (TextView) dialogView.findViewById(R.id.tipsTV);

        encryptionKey.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable arg0)
            {  }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                tipsView.setVisibility(View.GONE);
            }
        });
        encryptionKeyConfirm.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable arg0)
            {  }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                tipsView.setVisibility(View.GONE);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String encryptionkey = encryptionKey.getText().toString();
                String encryptionkeyConfirm = encryptionKeyConfirm.getText().toString();
                if (encryptionkey.equalsIgnoreCase("")) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeyisEmpty"));
                } else if (encryptionkeyConfirm.equalsIgnoreCase("")) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeyagainisEmpty"));
                } else if (encryptionkey.length() < 8) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeynotLengthEnough"));
                } else if (!encryptionkey.equals(encryptionkeyConfirm)) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeyisNotMatch"));
                } else {
                    // The key is saved before the action resumes, so the encrypted-folder checks
                    // pass on the retry.
                    FileKeys.saveOneEncryptKey(encryptionkey);
                    // resume the action that needed the key
                    if(id == 0){
                         TryPaste(new Runnable() {
                             @Override
                             public void run() {
                                 TryPasteAction2(currentObjItem);
                             }
                         }, currentObjItem);
                    }else if(id == 1){
                        if(toolbarStatus== 0){
                            giveTipOfBackGroundTasks();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                TryPaste(currentCloudObjItem,new Runnable() {
                                    @Override
                                    public void run() {
                                        TryPasteAction(currentCloudObjItem);
                                    }
                                });

                            }
                        }).start();
                    }else if(id == 2){
                        uploadFileAction();
                    }
                    else if(id == 3){
                        createNewFileSelection();
                    }




                    SaveKeyKeydialog.dismiss();
                }

            }
        });

        SaveKeyKeydialog.setCancelable(false);
        SaveKeyKeydialog.show();
    }

    /**
     * Shows the path toolbar; the like control appears only outside local storage.
     */
    void setToolbarTitlePathVisible() {
        if(toolbarTitlePath != null) {
            toolbarTitlePath.setVisibility(View.VISIBLE);
            if (dataSourceType == DataSourceType.LocalStorage) {
                toolbarTitlePath.findViewById(R.id.like_LL).setVisibility(View.GONE);
            } else {
                toolbarTitlePath.findViewById(R.id.like_LL).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the liked icon when currentObjItem's path is a key of favoriteList, otherwise the
     * plain like icon.
     */
    void setLikeState() {
        if(ApplicationBase.favoriteList.containsKey(currentObjItem.ObjPath)){
            iconLikedView.setVisibility(View.VISIBLE);
            iconLikeView.setVisibility(View.GONE);
        }else{
            iconLikedView.setVisibility(View.GONE);
            iconLikeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds mHandler_FMABase, which always returns false. Code 0 applies a listing; 5 forces a
     * refresh; 201 deletes an item sent back by the viewer; 231 and 233 finish renames and folder
     * creation; 234 asks for a decryption password; 235 sets the over-space tip; 236 opens sync;
     * 100 to 105 show transfer progress; 110 and 111 open albums; 501 and 502 drive decryption.
     */
    protected void initHandler() {
        mHandler_FMABase = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                if (what == 0) {
                    // The photos tab ignores file listings.
                    if (FMActivityBase.navigation == 6) {
                        return false;
                    }
                    String parentPath = message.getData().getString("parentpath");
                    // ignore listings for a path that is no longer the current one
                    if (!FileFolderListADESBase.lastRefreshedCurrentPath.equalsIgnoreCase(parentPath)) {
                        return false;
                    }
                    FuncResult result = (FuncResult) message.obj;
                    if (result == null) {
                        FileFolderListADESBase.this.DestroyProgressBar();
                        FileFolderListADESBase.this.showToast("Unknown error!!");
                    } else {
                        // A connection failure closes the bar but the result is still processed
                        // below.
                        if (result.Description != null && result.Description.startsWith("Failed to connect to the internet")) {
                            FileFolderListADESBase.this.DestroyProgressBar();
                        }
                        if (result.Result && result.ObjValue != null) {
                            List list = (List) result.ObjValue;
                            if (!((List) result.ObjValue).isEmpty()) {
                                // GetCurrentContainer is called for its side effect of showing the
                                // list view that matches the saved mode.
                                FileFolderListADESBase.this.GetCurrentContainer();
                                int size = list.size();
                                if (Commonparams.DEBUG) {
                                    Log.i("File folder count:", "" + size);
                                }
                                // The adapter is cleared and refilled item by item while counting
                                // ObjType 0 as folders and everything else as files.
                                FileFolderListADESBase.this.arrayAdapter.clear();
                                FileFolderListADESBase.this.folderCount = 0L;
                                FileFolderListADESBase.this.fileCount = 0L;
                                for (int index = 0; index < size; index++) {
                                    FileFolderListADESBase.this.arrayAdapter.add((ObjItem) list.get(index));
                                    // type 0 marks a folder
                                    if (((ObjItem) list.get(index)).ObjType == 0) {
                                        FileFolderListADESBase.this.folderCount++;
                                    } else {
                                        FileFolderListADESBase.this.fileCount++;
                                    }
                                }
                                FileFolderListADESBase.this.DestroyProgressBar();
                                FileFolderListADESBase.this.arrayAdapter.notifyDataSetChanged();
                                FileFolderListADESBase.this.arrayAdapter.GenerateThumbnail();
                            } else {
                                FileFolderListADESBase.this.folderCount = 0L;
                                FileFolderListADESBase.this.fileCount = 0L;
                                // An empty result hides the lists and the empty view, resets both
                                // counts and clears the adapter.
                                FileFolderListADESBase.this.SetEmptyView();
                                if (FileFolderListADESBase.this.arrayAdapter != null) {
                                    FileFolderListADESBase.this.arrayAdapter.clear();
                                    FileFolderListADESBase.this.arrayAdapter.notifyDataSetChanged();
                                }
                            }
                            // Root titles: tab 2 at \ or \sdcard gets the local title, tab 0 at \
                            // the storage title, tab 1 at \\ the share title. Any other path is
                            // shown with slashes turned into backslashes, e.g. /sdcard/Music
                            // becomes \sdcard\Music.
                            String title = (FileFolderListADESBase.this.tab != 2 || parentPath == null || !(parentPath.equals("\\") || parentPath.equals("\\sdcard"))) ? (FileFolderListADESBase.this.tab != 0 || !parentPath.equals("\\")) ? (FileFolderListADESBase.this.tab != 1 || !parentPath.equals("\\\\")) ? parentPath.replace("/", "\\") : LocalResource.getInstance().GetString("filefolderlistbaseShareTitle") : LocalResource.getInstance().GetString("filefolderlistbaseCloudTitle") : LocalResource.getInstance().GetString("filefolderlistbaseLocalTitle");
                            // currentPath is replaced only here, once a listing is accepted, and
                            // always in backslash form.
                            FileFolderListADESBase.this.currentPath = parentPath.replace("/", "\\");
                            FileFolderListADESBase base = FileFolderListADESBase.this;
                            // currentObjItem is looked up through fileAPI by the accepted path, so
                            // it comes from whichever API the last bindData set.
                            base.currentObjItem = base.fileAPI.GetObjItemByPath(FileFolderListADESBase.this.currentPath);
                            if (FileFolderListADESBase.this.currentObjItem != null) {
                                // A folder named sdcard gets Permission 0, so in the local tab the
                                // bottom bar shows its editing actions disabled there.
                                if (FileFolderListADESBase.this.currentObjItem.ObjName != null && FileFolderListADESBase.this.currentObjItem.ObjName.equalsIgnoreCase("sdcard")) {
                                    FileFolderListADESBase.this.currentObjItem.Permission = 0;
                                }
                                // currentCloudObjItem, the upload destination, follows the listed
                                // cloud folder when its permission is at least 6 or it lies in the
                                // user's own storage (one leading backslash, not two);
                                // currentLocalObjItem follows local folders by the same rule.
                                if (FileFolderListADESBase.this.dataSourceType == DataSourceType.CloudStorage && FileFolderListADESBase.this.currentObjItem.DataSource == DataSourceType.CloudStorage && (FileFolderListADESBase.this.currentObjItem.Permission >= 6 || (FileFolderListADESBase.this.currentObjItem.ObjPath.startsWith("\\") && !FileFolderListADESBase.this.currentObjItem.ObjPath.startsWith("\\\\")))) {
                                    FileFolderListADESBase.currentCloudObjItem = FileFolderListADESBase.this.currentObjItem;
                                }
                                if (FileFolderListADESBase.this.dataSourceType == DataSourceType.LocalStorage && FileFolderListADESBase.this.currentObjItem.DataSource == DataSourceType.LocalStorage && (FileFolderListADESBase.this.currentObjItem.Permission >= 6 || (FileFolderListADESBase.this.currentObjItem.ObjPath.startsWith("\\") && !FileFolderListADESBase.this.currentObjItem.ObjPath.startsWith("\\\\")))) {
                                    FileFolderListADESBase.currentLocalObjItem = FileFolderListADESBase.this.currentObjItem;
                                }
                                SystemSettings settings = new SystemSettings(FileFolderListADESBase.this.getApplicationContext());
                                // Saving the path under GetSavedPathKey lets SwitchNavigation
                                // reopen this folder the next time the tab is chosen.
                                settings.UpdateKey(FileFolderListADESBase.this.GetSavedPathKey(), FileFolderListADESBase.this.currentPath);
                                settings.Close();
                                // Local titles are shown with forward slashes again.
                                String shownTitle = FileFolderListADESBase.this.currentObjItem.DataSource != DataSourceType.LocalStorage ? title : title.replace("\\", "/");
                                FileFolderListADESBase.this.setTitle(shownTitle);
                                FileFolderListADESBase.this.setLikeState();
                                FileFolderListADESBase.this.DestroyProgressBar();
                                FileFolderListADESBase.this.addBottomToolMenu();
                                // Status LocalRoot marks the local storage root: the root cards
                                // replace the list and the bottom bar hides.
                                if (result.status == null || !result.status.equalsIgnoreCase("LocalRoot")) {
                                    if (FileFolderListADESBase.this.toolbarTitlePath != null) {
                                        FileFolderListADESBase.this.setToolbarTitlePathVisible();
                                        // 8 is View.GONE and 0 is View.VISIBLE.
                                        FileFolderListADESBase.this.mSearchBarLayout.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarTxt_search_FFList.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarTxtSub_search.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarTxtSub_search2.setVisibility(8);
                                        FileFolderListADESBase.this.searchTitleSub2.setVisibility(8);
                                        FileFolderListADESBase.this.totalSearchedNum = 0;
                                        FileFolderListADESBase.this.nowPage = 0;
                                        FileFolderListADESBase.this.mSpinner.setSelection(0);
                                        FileFolderListADESBase.this.search_back_FFList.setVisibility(8);
                                        FileFolderListADESBase.this.result_search.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarSync.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarAlbum.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarAlbum_server.setVisibility(8);
                                    }
                                    FileFolderListADESBase.this.bottom_toolbar.setVisibility(0);
                                } else {
                                    if (FileFolderListADESBase.this.bottom_toolbar != null) {
                                        FileFolderListADESBase.this.bottom_toolbar.setVisibility(8);
                                    }
                                    if (FileFolderListADESBase.this.toolbarTitlePath != null) {
                                        FileFolderListADESBase.this.toolbarTitlePath.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarAlbum.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarAlbum_server.setVisibility(8);
                                        FileFolderListADESBase.this.mSearchBarLayout.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarTxt_search_FFList.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarTxtSub_search.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarTxtSub_search2.setVisibility(8);
                                        FileFolderListADESBase.this.searchTitleSub2.setVisibility(8);
                                        FileFolderListADESBase.this.totalSearchedNum = 0;
                                        FileFolderListADESBase.this.nowPage = 0;
                                        FileFolderListADESBase.this.mSpinner.setSelection(0);
                                        FileFolderListADESBase.this.search_back_FFList.setVisibility(8);
                                        FileFolderListADESBase.this.result_search.setVisibility(8);
                                        FileFolderListADESBase.this.toolbarSync.setVisibility(8);
                                    }
                                    FileFolderListADESBase.this.SetRootCardsVisible();
                                    // A five-item root list hides the first SD card card; any
                                    // other count shows it.
                                    if (list.size() == 5) {
                                        ((CardView) ((FileFolderList) FileFolderListADESBase.this.mContext).findViewById(R.id.localroot_sdcard1)).setVisibility(8);
                                    } else {
                                        ((CardView) ((FileFolderList) FileFolderListADESBase.this.mContext).findViewById(R.id.localroot_sdcard1)).setVisibility(0);
                                    }
                                }
                            }
                        } else {
                            FileFolderListADESBase.this.DestroyProgressBar();
                            FileFolderListADESBase.this.showToast((result.Description == null || result.Description.equalsIgnoreCase("Unknown error!!!")) ? "" : "");
                        }
                    }
                } else if (what == 5) {
                    // Code 5 reloads the current folder with a forced request and byHandRefresh
                    // set.
                    FileFolderListADESBase.this.bindData(FileFolderListADESBase.this.currentPath, true, true);
                } else if (what == 201) {
                    if (message.getData() != null) {
                        // Code 201 carries the item in the Bundle; flagging
                        // shouldDeleteByPDFViewer makes the delete reload the parent folder, and
                        // allowable false also removes it from the search list.
                        ObjItem objItem = (ObjItem) message.getData().getSerializable("objItem");
                        if (objItem != null) {
                            ObjItem[] items = {objItem};
                            FileFolderListADESBase.this.shouldDeleteByPDFViewer = true;
                            FileFolderListADESBase.this.DeleteObjItems(items, false);
                        }
                    }
                } else if (what == 231) {
                    Bundle data = message.getData();
                    FuncResult result = (FuncResult) message.obj;
                    // Code 231 finishes a file rename: success reloads parentPath from the Bundle
                    // with a forced request, failure shows the description.
                    if (result.Result) {
                        FileFolderListADESBase.this.bindData(data.getString("parentPath"), true);
                    } else {
                        FileFolderListADESBase.this.showToast(result.Description);
                    }
                } else if (what == 301) {
                    FileFolderListADESBase.this.listResult_search.clear();
                    // Code 301 filters the search results: an empty filter restores all results,
                    // otherwise searchInResult matches names. arg1 101 also rebuilds the page
                    // spinner.
                    int searchFlag = message.arg1;
                    // an empty filter shows all results again
                    if (message.obj.toString().equalsIgnoreCase("")) {
                        if (FileFolderListADESBase.this.temp_result_search_all != null && !FileFolderListADESBase.this.temp_result_search_all.isEmpty()) {
                            for (ObjItem item : FileFolderListADESBase.this.temp_result_search_all) {
                                FileFolderListADESBase.this.listResult_search.add(item);
                            }
                        }
                    } else {
                        FileFolderListADESBase.this.searchInResult(message.obj.toString().toLowerCase());
                    }
                    int size = FileFolderListADESBase.this.listResult_search.size();
                    FileFolderListADESBase.this.arrayAdapter_search.clear();
                    FileFolderListADESBase.this.folderCount2 = 0L;
                    FileFolderListADESBase.this.fileCount2 = 0L;
                    for (int index = 0; index < size; index++) {
                        FileFolderListADESBase.this.arrayAdapter_search.add(FileFolderListADESBase.this.listResult_search.get(index));
                        if (FileFolderListADESBase.this.listResult_search.get(index).ObjType == 0) {
                            FileFolderListADESBase.this.folderCount2++;
                        } else {
                            FileFolderListADESBase.this.fileCount2++;
                        }
                    }
                    FileFolderListADESBase.this.DestroyProgressBar();
                    FileFolderListADESBase.this.arrayAdapter_search.notifyDataSetChanged();
                    FileFolderListADESBase.this.arrayAdapter_search.GenerateThumbnail();
                    if (searchFlag == 101) {
                        // one page entry for every 500 search results
                        int pages = FileFolderListADESBase.this.totalSearchedNum / 500;
                        if (FileFolderListADESBase.this.totalSearchedNum % 500 != 0) {
                            pages++;
                        }
                        FileFolderListADESBase.this.dataList.clear();
                        for (int page = 1; page <= pages; page++) {
                            FileFolderListADESBase.this.dataList.add(" " + page + " / " + pages + " ");
                        }
                        FileFolderListADESBase.this.adapter.notifyDataSetChanged();
                    }
                    FileFolderListADESBase base = FileFolderListADESBase.this;
                    base.setTitle(base.currentObjItem.ObjPath);
                } else if (what == 236) {
                    if (message.arg1 > 0) {
                        FileFolderListADESBase.this.navigationToSyncFirst();
                    }
                } else if (what == 233) {
                    Bundle data = message.getData();
                    FuncResult result = (FuncResult) message.obj;
                    // Code 233 finishes folder creation or rename: success reloads objPath; a Long
                    // ObjValue of 201 shows the same-folder-name dialog; other failures show the
                    // description.
                    if (result.Result) {
                        FileFolderListADESBase.this.bindData(data.getString("objPath"), true);
                    } else if (result.ObjValue != null && ((Long) result.ObjValue).longValue() == 201) {
                        FileFolderListADESBase.this.popUpDialogTip(LocalResource.getInstance().GetStringID("neweditfile_samefolder_title"), LocalResource.getInstance().GetStringID("neweditfile_samefolder_info"), LocalResource.getInstance().GetStringID("button_yes"));
                    } else {
                        FileFolderListADESBase.this.showToast(result.Description);
                    }
                } else if (what == 234) {
                    // Code 234 asks for a decryption password. OK stores it under DecryptPwd for
                    // the customer and retries the paste into currentObjItem; Cancel clears it and
                    // closes the bar.
                    View pwdView = ((LayoutInflater) FileFolderListADESBase.this.mContext.getSystemService("layout_inflater")).inflate(LocalResource.getInstance().GetLayoutID("input_decry_pwd").intValue(), null);
                    final CustomDialog pwdDialog = new CustomDialog(FileFolderListADESBase.this.mContext, pwdView);
                    final EditText pwdEdit = (EditText) pwdView.findViewById(LocalResource.getInstance().GetIDID("editTextPwd"));
                    ((Button) pwdView.findViewById(LocalResource.getInstance().GetIDID("inputPwd_no"))).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pwdDialog.dismiss();
                            FileFolderListADESBase.this.pwd = "";
                            FileFolderListADESBase.this.DestroyProgressBar();
                        }
                    });
                    ((Button) pwdView.findViewById(LocalResource.getInstance().GetIDID("inputPwd_ok"))).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pwdDialog.dismiss();
                            FileFolderListADESBase.this.pwd = pwdEdit.getText().toString();
                            SystemSettings pwdSettings = new SystemSettings(FileFolderListADESBase.this.getApplicationContext());
                            pwdSettings.UpdateKey("DecryptPwd", FileFolderListADESBase.this.pwd, ApplicationBase.getInstance().Customer.CustomerID);
                            pwdSettings.Close();
                            FileFolderListADESBase.this.TryPaste(new Runnable() {
                                @Override
                                public void run() {
                                    FileFolderListADESBase.this.TryPasteAction2(FileFolderListADESBase.this.currentObjItem);
                                }
                            }, FileFolderListADESBase.this.currentObjItem);
                        }
                    });
                    pwdDialog.show();
                } else if (what == 235) {
                    String tip = (String) message.obj;
                    // Code 235: a non-empty tip other than the text "null" is shown in
                    // overSpaceTip; null, empty or "null" hides it.
                    if (tip != null && !"null".equals(tip) && !"".equals(tip) && FileFolderListADESBase.this.overSpaceTip != null) {
                        FileFolderListADESBase.this.overSpaceTip.setVisibility(0);
                        FileFolderListADESBase.this.overSpaceTip.setText(tip);
                    }
                    if (tip == null || "".equals(tip) || "null".equals(tip)) {
                        FileFolderListADESBase.this.overSpaceTip.setVisibility(8);
                    }
                } else if (what == 237) {
                    FileFolderListADESBase.this.showToast((String) message.obj);
                } else {
                    switch (what) {
                        case 100:
                            Bundle progressData = message.getData();
                            long totalSize = progressData.getLong("TotalSize");
                            long loaded = progressData.getLong("Loaded");
                            // Percent of bytes loaded, e.g. 250 of 1000 gives 25; a zero total
                            // gives 0, and 0 is shown as 1.
                            int percent = totalSize > 0 ? (int) (((double) loaded / totalSize) * 100.0d) : 0;
                            Log.i("Data", percent + "---" + loaded + "/" + totalSize + " --- " + (((loaded * 1.0d) / totalSize) * 100.0d));
                            // Progress is shown only while a progress dialog exists.
                            if (FileFolderListADESBase.this.popMessageProgressDialog != null) {
                                if (percent == 0) {
                                    percent = 1;
                                }
                                FileFolderListADESBase.this.popMessageProgressDialog.setProgress(percent);
                                FileFolderListADESBase.this.popMessageProgressDialog.setProgressNumberFormat("");
                                break;
                            }
                            break;
                        case 101:
                            FileFolderListADESBase.this.DestroyProgressBar();
                            Bundle doneData = message.getData();
                            String donePath = doneData.getString("ParentPath");
                            String objName = doneData.getString("objName");
                            String action = doneData.getString("action");
                            // Code 101 closes the bar, toasts the item name with upload success,
                            // or download success when action is download, and reloads the list
                            // when the finished item's parent, with slashes as backslashes, equals
                            // currentPath ignoring case.
                            String messageKey = (action == null || !action.equalsIgnoreCase("download")) ? "fflist_upload_succ" : "fflist_download_succ";
                            FileFolderListADESBase.this.showToast(objName + " " + FileFolderListADESBase.this.getString(LocalResource.getInstance().GetStringID(messageKey).intValue()));
                            if (donePath != null && donePath.replace("/", "\\").equalsIgnoreCase(FileFolderListADESBase.this.currentPath)) {
                                FileFolderListADESBase.this.bindData(FileFolderListADESBase.this.currentPath, false);
                                break;
                            }
                            break;
                        case 102:
                            FileFolderListADESBase.this.DestroyProgressBar();
                            if (message.obj != null) {
                                FileFolderListADESBase.this.showToast(message.obj.toString());
                                break;
                            }
                            break;
                        case 103:
                            // 103 and 105 show a progress bar, 104 closes it, and 102 closes it
                            // and toasts the message object.
                            FileFolderListADESBase.this.ShowProgressBar(LocalResource.getInstance().GetString("fflist_list_gettingremotefiles"));
                            break;
                        case 104:
                            FileFolderListADESBase.this.DestroyProgressBar();
                            break;
                        case 105:
                            FileFolderListADESBase.this.ShowProgressBar("Uploading the edited file...");
                            break;
                        default:
                            switch (what) {
                                case 110:
                                    // 110 and 111 come from SwitchNavigation for the local album
                                    // and the server photo paths.
                                    FileFolderListADESBase.this.setLocalAlbumVisible();
                                    break;
                                case 111:
                                    FileFolderListADESBase.this.setServerAlbumVisible();
                                    break;
                                default:
                                    switch (what) {
                                        case 501:
                                            // 501 queues a decryption item in DecryptionItemS and
                                            // starts decryptionProcess; 502 reports decryption
                                            // progress as arg1 out of arg2, e.g. 3 of 4 gives 75.
                                            DecryptionItem decryptionItem = (DecryptionItem) message.obj;
                                            if (decryptionItem != null) {
                                                FileFolderListADESBase.this.DecryptionItemS.offer(decryptionItem);
                                                FileFolderListADESBase.this.appNotPausedState = false;
                                                FileFolderListADESBase.this.decryptionProcess();
                                                break;
                                            }
                                            break;
                                        case 502:
                                            if (FileFolderListADESBase.this.mTImageView != null) {
                                                if (!FileFolderListADESBase.this.mTImageView.progress.isShown()) {
                                                    FileFolderListADESBase.this.mTImageView.progress.setVisibility(0);
                                                    FileFolderListADESBase.this.mTImageView.speedCheckTV.setVisibility(0);
                                                    FileFolderListADESBase.this.mTImageView.speedCheckTV.setText(LocalResource.getInstance().GetString("decryptingStr"));
                                                }
                                                FileFolderListADESBase.this.mTImageView.progress.setProgress((int) ((message.arg1 * 1.0d) / message.arg2 * 100.0d));
                                            }
                                            FileFolderListADESBase.this.showProgressPercent((int) ((message.arg1 * 1.0d) / message.arg2 * 100.0d));
                                            break;
                                    }
                            }
                    }
                }
                return false;
            }
        });
    }

    
    /**
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

        // An open share popup is dismissed because its position was worked out from the anchor in
        // the old layout.
        if(publish_share_pop!=null&&publish_share_pop.isShowing()){
            publish_share_pop.dismiss();
        }
    }


   /**
    * Submit handler for NewEditFolder. The name is trimmed and checked with IsValidName. A file
    * rename checks the target in the item cache for cloud or on disk for local, then renames on a
    * new thread and posts 231. A new folder or a folder rename checks the cache and calls
    * NewEditFolder, posting 233. An unchanged name, ignoring case, does nothing.
    */
   private class ModifyFileFolderNameOnClickImp implements DialogInterface.OnClickListener {

        private final ObjItem mParentObject;
        private final ObjItem mCurrentObject;
        private final EditText meditText;
        
        private final Context mContext;
        /**
         * Holds the renamed item's full path, or for a new folder the new folder's full path.
         */
        String parentPath;
        String newObjName;

        ModifyFileFolderNameOnClickImp(Context context,AlertDialog.Builder builderDialog, ObjItem parentObject, ObjItem currentObject, EditText editText) {
        	mParentObject=parentObject;
            mCurrentObject=currentObject;
        	meditText=editText;
        	mContext=context;
        }

		@Override
		public void onClick(DialogInterface dialog, int which) {
            if(arrayAdapter!=null) {
                arrayAdapter.DisSelectAll();
            }
            HideKeyboard();
            newObjName = meditText.getText().toString().trim();
            if (newObjName.equals("")) {
                showToast(LocalResource.getInstance().GetStringID("fflist_valid_foldername_invalid"));
                return;
            } else if (!StringUtil.IsValidName(newObjName)) {
                showToast(LocalResource.getInstance().GetStringID("fflist_valid_foldername_invalid"));
                return;
            }
            parentPath = "";
            
            if (mCurrentObject != null) {

                // A name equal to the old one, ignoring case, returns without closing the dialog.
                if (mCurrentObject.ObjName.equalsIgnoreCase(newObjName)){
                    return;
                }
                parentPath = mCurrentObject.ObjPath;
                String queryFilePath ;
                // ObjType 1 is a file
                if( mCurrentObject.ObjType == 1){

                    ObjItem objItemExsit=null;
                    ObjItemDBCache itemCache = new ObjItemDBCache(mContext);
                    if(currentObjItem.DataSource == DataSourceType.CloudStorage){
                        // The clash path is the item's parent plus the new name, e.g. renaming
                        // \Docs\a.txt to b.txt checks \Docs\b.txt.
                        queryFilePath = PathUtil.GetParentsFolder(parentPath)+"\\"+newObjName;
                        objItemExsit = itemCache.GetSingleItemByPath(queryFilePath);
                    }else {
                        queryFilePath = PathUtil.GetParentsFolder(parentPath)+"/"+newObjName;
                        // For local files the file system is checked directly; the item built here
                        // only signals that a clash exists.
                        File cloudFile = new File(queryFilePath);
                        if (cloudFile.exists()) {
                            objItemExsit = new ObjItem();
                            objItemExsit.ObjName = currentPath;
                            objItemExsit.ObjPath = queryFilePath;
                            objItemExsit.ObjType = 1;
                            objItemExsit.DataSource = DataSourceType.LocalStorage;
                        }
                    }
                    itemCache.Close();
                    if (objItemExsit != null) {

                        AlertDialog.Builder builderDialog = new AlertDialog.Builder(mContext);
                        builderDialog.setIcon( LocalResource.getInstance().GetDrawableID("icon").intValue());
                        builderDialog.setTitle(LocalResource.getInstance().GetStringID(
                                "neweditfile_samefile_title").intValue());
                        builderDialog.setMessage(LocalResource.getInstance().GetStringID("neweditfile_samefile_info").intValue());
                        builderDialog.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes").intValue(),
                                new DialogInterface.OnClickListener() {           
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                        builderDialog.create().show();
                        dialog.dismiss();
                        return;
                    }
                    new Thread(
                            new Runnable(){
                                @Override
                                public void run(){
                                    FuncResult<Boolean> uiRefreshObj= fileAPI.EditFile(parentPath, newObjName,"","");
                                    Message msg=mHandler_FMABase.obtainMessage();
                                    msg.what = 231;
                                    msg.obj=uiRefreshObj;
                                    Bundle data = new Bundle();
                                    data.putString("parentPath",mParentObject.ObjPath);
                                    msg.setData(data);
                                    mCurrentObject.updateFileCaches(newObjName);
                                    mHandler_FMABase.sendMessage(msg);
                                }
                            }
                    ).start();
                    dialog.dismiss();
                    return;
                }
            } else {
                // For a new folder the full path is the parent plus the name, adding a backslash
                // unless the parent already ends with one: \Docs and X give \Docs\X, \ and X give
                // \X. newObjName is then cleared, so NewEditFolder receives the path with an empty
                // new name.
                if(mParentObject.ObjPath.endsWith("\\") == true)
                    parentPath = mParentObject.ObjPath+newObjName;
                else
                    parentPath = mParentObject.ObjPath+ "\\"+newObjName;
                newObjName = "";
            }
            String queryFilePath = parentPath;
            // For a folder rename the clash path is the parent plus the new name; for a new folder
            // it is the new path itself.
            if(!newObjName.equals(""))
                queryFilePath = PathUtil.GetParentsFolder(parentPath) + "\\" + newObjName;
            ObjItemDBCache itemCache = new ObjItemDBCache(mContext);
            ObjItem objItemExsit = itemCache.GetSingleItemByPath(queryFilePath);
            itemCache.Close();
            if(objItemExsit != null){
                popUpDialogTip(LocalResource.getInstance().GetStringID("neweditfile_samefolder_title"),LocalResource.getInstance().GetStringID("neweditfile_samefolder_info"),LocalResource.getInstance().GetStringID("button_yes"));
            	dialog.dismiss();
                return;
            }
            new Thread(
                new Runnable(){

                    @Override
                    public void run() {

                        // oldName is the last path segment, e.g. Old from \Docs\Old.
                        int pathIndex=parentPath.lastIndexOf("\\");
                        String oldName=parentPath.substring(pathIndex+1);

                        FuncResult<Long> uiRefreshObj= fileAPI.NewEditFolder(parentPath, newObjName);
                        Message msg=mHandler_FMABase.obtainMessage();
                        msg.what = 233;
                        msg.obj=uiRefreshObj;
                        Bundle data = new Bundle();
                        data.putString("objPath",mParentObject.ObjPath);
                        data.putString("oldpath",parentPath);
                        data.putString("newpath",mParentObject.ObjPath+"\\"+newObjName);

                        data.putString("oldname",oldName);
                        data.putString("newname",newObjName);
                        msg.setData(data);
                        mHandler_FMABase.sendMessage(msg);
                    }}
            ).start();
            dialog.dismiss();
        }
    }

    /**
     * Sort choice for the album bars. A new value is saved under Sort_Field; SORT_FIELD_ALBUM then
     * reloads the open local album folder or the whole album, and any other key rebinds the server
     * album.
     */
    private class ButtonOnClickBySort implements DialogInterface.OnClickListener {
    	 String Sort_Field;
    	 int presentID;
    	 ButtonOnClickBySort(int checkid,String sortfield)
     	{
    	  	 presentID=checkid;
    	  	 Sort_Field=sortfield;
     	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			 // which above 1 is treated as 1, so only 0 and 1 are ever stored.
			 if(which>1 )
		     {
				 which=1; 
		     }
			 
		    if (which>=0)  
		    {
	    		// Choosing the value already in use only closes the dialog.
	    		if (presentID==which){
	    			dialog.dismiss(); 
	    			return;
	    		}  
		        SystemSettings systemSettings = new SystemSettings(getApplicationContext());  
		        systemSettings.UpdateKey(Sort_Field,""+which);
		        systemSettings.Close();  
		        if (Sort_Field.equalsIgnoreCase("SORT_FIELD_ALBUM")){
					if (oneFolderFragment.CurrentPath!=null&&!"".equalsIgnoreCase(oneFolderFragment.CurrentPath)){
						oneFolderFragment.bandPageData(oneFolderFragment.CurrentPath);
					}else {
						albumRefresh(null);
					}
			 	 }else {
					if (serverFolderFragment != null)
						serverFolderFragment.bindData(currentPath, false);
				 }
		        dialog.dismiss();  
		    }
			
		}
    	
    }
}
