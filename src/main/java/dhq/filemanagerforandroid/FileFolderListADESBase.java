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

public abstract class FileFolderListADESBase extends FileFolderListAlbums {
    protected Adapter_View_search_result arrayAdapter_search;
    Handler selectHandler;
    /**
     * This is static, so the value is shared by every instance of the activity and outlives any
     * one of them.
     */
    public static String lastRefreshedCurrentPath = "";
    Toast toastSync;
    String pwd;
    PopupWindow publish_share_pop;

    /**
     * This is static, so a flag set by one instance is seen by all the others.
     */
    public static boolean byHandRefresh = false;

    protected SyncDBOperate syncTaskDB;

    protected ArrayAdapter<String> adapter;
    protected List<String> dataList;

    protected List<ObjItem> listResult_search = new ArrayList<ObjItem>();
    protected List<ObjItem> temp_result_search_all = new ArrayList<ObjItem>();

    protected FtpServerControl ftpServerControl;
    protected SyncTab syncTab;

    protected Adapter_FilListBase2 arrayAdapter = null;
    protected int toolbarStatus;
    SimpleAdapter_toolbar adapter_toolbar;
    protected LinearLayout[] navigates = null;

    public int tab = 0;
    protected boolean fromRequestPermission = false;
    boolean shouldDeleteByPDFViewer = false;

    protected ActivityResultLauncher<Intent> multiFileLauncher;

    public FileFolderListADESBase()
    {
        itemClickListener = new AdapterView.OnItemClickListener() {
            //详细列表视图
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                ObjItem currentFileItem = (ObjItem) parent.getItemAtPosition(position);
                // While anything is selected, tapping a non-media row toggles its checkbox instead
                // of opening the item. Media items still open even in that state.
                if (BasePagerAdapter.listSelected.size() > 0 && !dhq.common.util.StringUtil.isMedia(currentFileItem.ObjName)) {
                    //启用多选模式
                    LinearLayout layout = (LinearLayout) view;
                    if (layout == null) return;
                    // The child indices follow the row layout exactly (child 1, then 0, then 0,
                    // then the CheckBox at 0). Changing the row layout breaks these casts.
                    RelativeLayout child1 = (RelativeLayout) layout.getChildAt(1);//name, type.....
                    LinearLayout child2 = (LinearLayout) child1.getChildAt(0);//name, type
                    RelativeLayout child3 = (RelativeLayout) child2.getChildAt(0);//name, type
                    //checkBox
                    CheckBox child4 = (CheckBox) child3.getChildAt(0);//checkBox
                    child4.performClick();
                    return;
                }
                position_now = position;
                Goto(currentFileItem);

            }
        };

        itemClickListener_thumb = new AdapterView.OnItemClickListener() {
            //缩略图列表视图；
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                ObjItem currentFileItem = (ObjItem) parent.getItemAtPosition(position);
                if (BasePagerAdapter.listSelected.size() > 0 && !dhq.common.util.StringUtil.isMedia(currentFileItem.ObjName)) {
                    //启用多选模式
                    RelativeLayout layout = (RelativeLayout) view;
                    if (layout == null) return;
                    // In the thumbnail cell, the checkbox sits at child 1 of child 4. Both indices
                    // must track that layout.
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

        itemClickListener_search = new AdapterView.OnItemClickListener() {
            //搜索结果视图
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                ObjItem currentFileItem = (ObjItem) parent.getItemAtPosition(position);
                position_now = position;
                // Opening a search hit drops the cached results and resets paging and the spinner
                // before navigating, so the next search starts from page 0.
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

        setSyncAndRefreshUI = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // what 3 shows message.obj as a centered short toast, and a new Toast is made for
                // each message.
                if(message.obj!=null && message.what==3)
                {
                    toastSync = Toast.makeText(FileFolderListADESBase.this, "", Toast.LENGTH_SHORT);
                    toastSync.setGravity(Gravity.CENTER, 0, 0);
                    toastSync.setText(message.obj+"");
                    toastSync.show();
                }
                // what 5 swaps the sync intro for the sync panel. Message 51 does the same and
                // then opens the backup popup. Message 52 does the same, turns the backup setting
                // on and checks permissions.
                if(message.what==5)
                {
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
                    SystemSettings.SetValueByKeyWithNoUserID("backupFeatureOnOrOff","on");
                    checkPermission_newSync();
                }
                // Returning false leaves the message unconsumed, so the Handler's own
                // handleMessage still runs after this callback.
                return false;
            }
        });
    }

    /**
     * This enum describes what the current selection contains and is computed by
     * getPublishShareType.
     */
    enum PublishShareType {
        oneFolder,
        oneFile,
        onlyFolders,
        onlyFiles,
        bothContains,
        noData,
        none

    }

    /**
     * ObjType 0 counts as a folder and any other value as a file. For example, 2 folders plus 1
     * file gives bothContains, and 3 files gives onlyFiles. The value none is never returned here.
     */
    public PublishShareType getPublishShareType() {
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

    protected long folderCount = 0;
    protected long fileCount = 0;
    protected long folderCount2 = 0;
    protected long fileCount2 = 0;

    protected int totalSearchedNum = 0;
    protected int nowPage = 0;
    protected Boolean isNeedSeedMsg = true;
    protected String myCachedPath = null;
    protected int totalListCount = 0;

    protected int getCurrentObjPermission(ObjItem objItem){
        if(objItem == null)
            objItem = currentObjItem;
        // The "\\\\" literal is two backslashes, a UNC-style path. Only such paths, or any item
        // under LocalStorage, report their own Permission. Every other case returns 7, including
        // when both the argument and currentObjItem are null.
        if( objItem != null && (objItem.ObjPath.startsWith("\\\\") ||  dataSourceType == DataSourceType.LocalStorage ))
            return objItem.Permission;
        else
            return 7;  //Full Permission
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is stored on the application singleton and installed only while none is
        // set. The first activity instance to get here keeps it, and later instances reuse that
        // earlier closure.
        if(ApplicationBase.getInstance().mRefreshAPPUI==null) {
            ApplicationBase.getInstance().mRefreshAPPUI = (code) -> {
                if (ApplicationBase.RefreshUICode.refreshBottomMenu == code) {
                    // The toolbar adapter is refreshed only when it holds exactly 14 entries. The
                    // refresh is posted to the UI thread, so the adapter is touched only there.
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
                                // The list is rebound only when this window is visible and
                                // FMActivityBase.navigation is 0, 1 or 2.
                                if (FileFolderListADESBase.this.getWindow().getDecorView().getVisibility() == View.VISIBLE)
                                    if (FMActivityBase.navigation == 0 || FMActivityBase.navigation == 1 || FMActivityBase.navigation == 2) {
                                        bindData(currentPath, false);
                                    }
                            }
                        });
                }
            };
        }
        // registerForActivityResult has to run during onCreate, before the activity reaches
        // STARTED, which is why the launcher is built here and not when a picker is opened.
        multiFileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if(result.getData()!=null) {
                            Intent data = result.getData();
                            List<Uri> uris = new ArrayList<>();

                            // A multi-select result arrives as ClipData and a single pick arrives
                            // as getData. If neither is present, the list stays empty.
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
                            // All picked files are copied into this one temp folder. A later pick
                            // with the same display name overwrites the earlier copy.
                            tempDir=PathUtil.GetTempFileFolder("fm_up_cache");
                            showProgress("Preparing...");
                            final String finalTempDir = tempDir;
                            // Copying provider streams can block, so it runs off the UI thread.
                            // Only the final upload call is posted back with runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<ObjItem> listObjItemSelected = new ArrayList<>();
                                    for(Uri uri : uris) {
                                        String fileName = FileUtil.getFileName(FileFolderListADESBase.this, uri);

                                        try (InputStream inputStream = getContentResolver().openInputStream(uri);) {
                                            File file = new File(finalTempDir + fileName);
                                            // The display name comes from the content provider and
                                            // is joined to the temp folder unchanged. A name whose
                                            // path resolves outside that folder is skipped before
                                            // anything is created or written.
                                            if (!isInsideFolder(file, finalTempDir)) {
                                                continue;
                                            }
                                            FileUtil.create(finalTempDir +  fileName);
                                            // When the provider returns no stream, the empty file
                                            // created above is left in place, but it is not added
                                            // to the upload list.
                                            if (inputStream != null) {
                                                FileUtil.writeStreamToFile(inputStream, file);
                                                listObjItemSelected.add(SetObjItemFromFile(file));
                                            }
                                        } catch (IOException e) {
                                            // 处理异常情况
                                            e.printStackTrace();
                                        }
                                    }
                                    // The upload starts only when at least one file was copied.
                                    // DestroyProgressBar is called only on this path.
                                    if (listObjItemSelected.size() > 0)
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DestroyProgressBar();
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
     * Both sides are resolved to canonical paths first, so "..", "." and symbolic links are
     * collapsed before the prefix test. The base gets a trailing separator, so that with base
     * "/tmp/up" a sibling such as "/tmp/upload/a.txt" is rejected while "/tmp/up/a.txt" passes.
     * The base folder itself also fails, because its canonical path lacks the trailing separator.
     */
    private static boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    ObjItem SetObjItemFromFile(File file1) {
        ObjItem objItem = new ObjLocalItem();
        objItem.ObjName = file1.getName();
        // File.hashCode depends only on the path, so two distinct paths can still share an ObjID.
        objItem.ObjID = file1.hashCode();
        objItem.CreateTime = new Date(file1.lastModified());
        objItem.ModifyTime = new Date(file1.lastModified());
        objItem.ObjPath = file1.getPath();
        objItem.ObjSize = file1.length();
        // Permission is 7 for a writable file and 3 otherwise, matching the 7 that
        // getCurrentObjPermission treats as full permission.
        objItem.Permission = file1.canWrite() ? 7 : 3;
        if (file1.isDirectory()) {
            objItem.ObjType = 0;
        } else {
            objItem.ObjType = 1;
        }
        return objItem;
    }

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

}
