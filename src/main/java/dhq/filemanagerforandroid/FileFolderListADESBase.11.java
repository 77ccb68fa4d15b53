package dhq.filemanagerforandroid;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import androidx.cardview.widget.CardView;
import dhq.adapter.Adapter_FilListBase2;
import dhq.adapter.Adapter_View_search_result;
import dhq.base.FMActivityBase;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.ui.CustomDialog;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.fileencryption.DecryptionItem;
import dhq.data.Commonparams;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity base turns background results, posted as Message codes to mHandler_FMABase, into
 * updates of the file list, search results, progress display and toolbars.
 */
public abstract class FileFolderListADESBase extends FileFolderListAlbums {
    /**
     * The path is compared, ignoring case, with each listing result's "parentpath". Results for
     * any other path are discarded.
     */
    public static String lastRefreshedCurrentPath = "";
    protected ArrayAdapter<String> adapter;
    protected Adapter_View_search_result arrayAdapter_search;
    protected List<String> dataList;
    String pwd;
    protected List<ObjItem> listResult_search = new ArrayList<>();
    protected List<ObjItem> temp_result_search_all = new ArrayList<>();
    protected Adapter_FilListBase2 arrayAdapter = null;
    public int tab = 0;
    boolean shouldDeleteByPDFViewer = false;
    /**
     * folderCount and fileCount count the main listing, while folderCount2 and fileCount2 count
     * the search results. Each pair is zeroed before every recount.
     */
    protected long folderCount = 0L;
    protected long fileCount = 0L;
    protected long folderCount2 = 0L;
    protected long fileCount2 = 0L;
    /**
     * totalSearchedNum sets the page count for search results. It and nowPage are reset to 0
     * whenever a normal folder listing is shown.
     */
    protected int totalSearchedNum = 0;
    protected int nowPage = 0;

    /**
     * The Handler binds to the looper of the calling thread, so all view updates below run on that
     * thread.
     */
    protected void initHandler() {
        mHandler_FMABase = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                if (what == 0) {
                    // While navigation is 6, listing results are dropped entirely, including
                    // progress-bar removal.
                    if (FMActivityBase.navigation == 6) {
                        return false;
                    }
                    String parentPath = message.getData().getString("parentpath");
                    // ignore listings for a path that is no longer the current one
                    if (!FileFolderListADESBase.lastRefreshedCurrentPath.equalsIgnoreCase(parentPath)) {
                        return false;
                    }
                    FuncResult result = (FuncResult) message.obj;
                    // A null result only removes the progress bar and shows a generic toast. The
                    // list, path and title stay as they were.
                    if (result == null) {
                        FileFolderListADESBase.this.DestroyProgressBar();
                        FileFolderListADESBase.this.showToast("Unknown error!!");
                    } else {
                        if (result.Description != null && result.Description.startsWith("Failed to connect to the internet")) {
                            FileFolderListADESBase.this.DestroyProgressBar();
                        }
                        if (result.Result && result.ObjValue != null) {
                            List list = (List) result.ObjValue;
                            if (!((List) result.ObjValue).isEmpty()) {
                                FileFolderListADESBase.this.GetCurrentContainer();
                                int size = list.size();
                                if (Commonparams.DEBUG) {
                                    Log.i("File folder count:", "" + size);
                                }
                                // The adapter and both counters are rebuilt from scratch on every
                                // listing, so no entries from an earlier folder remain.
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
                                // Thumbnails are generated only after notifyDataSetChanged, once
                                // the adapter holds the new items.
                                FileFolderListADESBase.this.arrayAdapter.GenerateThumbnail();
                            } else {
                                // For an empty listing the counters are zeroed and the empty view
                                // is shown. arrayAdapter is null-checked on this path.
                                FileFolderListADESBase.this.folderCount = 0L;
                                FileFolderListADESBase.this.fileCount = 0L;
                                FileFolderListADESBase.this.SetEmptyView();
                                if (FileFolderListADESBase.this.arrayAdapter != null) {
                                    FileFolderListADESBase.this.arrayAdapter.clear();
                                    FileFolderListADESBase.this.arrayAdapter.notifyDataSetChanged();
                                }
                            }
                            // Title rule, where a single backslash is the Java literal "\\": tab 0
                            // with "\" gives the cloud title, tab 1 with "\\" gives the share
                            // title, and tab 2 with "\" or "\sdcard" gives the local title. Any
                            // other case shows the path with slashes turned to backslashes, so
                            // "a/b" becomes "a\b".
                            String title = (FileFolderListADESBase.this.tab != 2 || parentPath == null || !(parentPath.equals("\\") || parentPath.equals("\\sdcard"))) ? (FileFolderListADESBase.this.tab != 0 || !parentPath.equals("\\")) ? (FileFolderListADESBase.this.tab != 1 || !parentPath.equals("\\\\")) ? parentPath.replace("/", "\\") : LocalResource.getInstance().GetString("filefolderlistbaseShareTitle") : LocalResource.getInstance().GetString("filefolderlistbaseCloudTitle") : LocalResource.getInstance().GetString("filefolderlistbaseLocalTitle");
                            // currentPath always holds backslashes. The comparison at code 101
                            // normalises the incoming path the same way before matching it.
                            FileFolderListADESBase.this.currentPath = parentPath.replace("/", "\\");
                            FileFolderListADESBase base = FileFolderListADESBase.this;
                            base.currentObjItem = base.fileAPI.GetObjItemByPath(FileFolderListADESBase.this.currentPath);
                            if (FileFolderListADESBase.this.currentObjItem != null) {
                                // Forcing Permission to 0 keeps an item named "sdcard" out of the
                                // Permission >= 6 test below, though it can still pass through the
                                // single-backslash path test.
                                if (FileFolderListADESBase.this.currentObjItem.ObjName != null && FileFolderListADESBase.this.currentObjItem.ObjName.equalsIgnoreCase("sdcard")) {
                                    FileFolderListADESBase.this.currentObjItem.Permission = 0;
                                }
                                // The current folder is remembered as the cloud folder only when
                                // both the view and the item are cloud storage, and either
                                // Permission is at least 6 or ObjPath starts with exactly one
                                // backslash. For example, "\Docs" qualifies but "\\Share" needs
                                // Permission >= 6.
                                if (FileFolderListADESBase.this.dataSourceType == DataSourceType.CloudStorage && FileFolderListADESBase.this.currentObjItem.DataSource == DataSourceType.CloudStorage && (FileFolderListADESBase.this.currentObjItem.Permission >= 6 || (FileFolderListADESBase.this.currentObjItem.ObjPath.startsWith("\\") && !FileFolderListADESBase.this.currentObjItem.ObjPath.startsWith("\\\\")))) {
                                    FileFolderListADESBase.currentCloudObjItem = FileFolderListADESBase.this.currentObjItem;
                                }
                                // This is the local-storage counterpart of the cloud rule above,
                                // with the same Permission and path tests.
                                if (FileFolderListADESBase.this.dataSourceType == DataSourceType.LocalStorage && FileFolderListADESBase.this.currentObjItem.DataSource == DataSourceType.LocalStorage && (FileFolderListADESBase.this.currentObjItem.Permission >= 6 || (FileFolderListADESBase.this.currentObjItem.ObjPath.startsWith("\\") && !FileFolderListADESBase.this.currentObjItem.ObjPath.startsWith("\\\\")))) {
                                    FileFolderListADESBase.currentLocalObjItem = FileFolderListADESBase.this.currentObjItem;
                                }
                                // The normalised path is saved under GetSavedPathKey, and the
                                // settings object is closed straight after the write.
                                SystemSettings settings = new SystemSettings(FileFolderListADESBase.this.getApplicationContext());
                                settings.UpdateKey(FileFolderListADESBase.this.GetSavedPathKey(), FileFolderListADESBase.this.currentPath);
                                settings.Close();
                                // Local items show forward slashes, so the title "\sdcard\DCIM"
                                // becomes "/sdcard/DCIM".
                                String shownTitle = FileFolderListADESBase.this.currentObjItem.DataSource != DataSourceType.LocalStorage ? title : title.replace("\\", "/");
                                FileFolderListADESBase.this.setTitle(shownTitle);
                                FileFolderListADESBase.this.setLikeState();
                                FileFolderListADESBase.this.DestroyProgressBar();
                                FileFolderListADESBase.this.addBottomToolMenu();
                                // A status of "LocalRoot" switches to the root-card layout. A null
                                // or any other status shows the normal folder toolbar and resets
                                // search state: the count, the page and the spinner go back to the
                                // first entry.
                                if (result.status == null || !result.status.equalsIgnoreCase("LocalRoot")) {
                                    if (FileFolderListADESBase.this.toolbarTitlePath != null) {
                                        FileFolderListADESBase.this.setToolbarTitlePathVisible();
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
                                    // Exactly five entries in the root listing hide the
                                    // localroot_sdcard1 card, and any other count shows it. The
                                    // cast requires mContext to be a FileFolderList.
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
                    FileFolderListADESBase.this.bindData(FileFolderListADESBase.this.currentPath, true, true);
                } else if (what == 201) {
                    if (message.getData() != null) {
                        ObjItem objItem = (ObjItem) message.getData().getSerializable("objItem");
                        if (objItem != null) {
                            ObjItem[] items = {objItem};
                            // A single item is wrapped in an array for DeleteObjItems.
                            // shouldDeleteByPDFViewer is set before that call and is not reset
                            // here.
                            FileFolderListADESBase.this.shouldDeleteByPDFViewer = true;
                            FileFolderListADESBase.this.DeleteObjItems(items, false);
                        }
                    }
                } else if (what == 231) {
                    Bundle data = message.getData();
                    FuncResult result = (FuncResult) message.obj;
                    // The bundle key here is "parentPath", while code 0 reads "parentpath" and
                    // code 101 reads "ParentPath". Bundle keys are case-sensitive, so senders must
                    // match each spelling exactly.
                    if (result.Result) {
                        FileFolderListADESBase.this.bindData(data.getString("parentPath"), true);
                    } else {
                        FileFolderListADESBase.this.showToast(result.Description);
                    }
                } else if (what == 301) {
                    // Clearing the list first means it holds only the current filter's entries.
                    // The empty-filter path refills it from temp_result_search_all.
                    FileFolderListADESBase.this.listResult_search.clear();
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
                    // The search counters are reset before the recount. As in the main listing,
                    // any ObjType other than 0 is counted as a file.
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
                        // The page count rounds up: 1201 results give 3 pages, 1000 give 2, and 0
                        // give an empty page list. Entries look like " 1 / 3 ".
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
                    // After filtering, the title goes back to the raw ObjPath of the current
                    // folder, so currentObjItem must be set.
                    base.setTitle(base.currentObjItem.ObjPath);
                } else if (what == 236) {
                    if (message.arg1 > 0) {
                        // Navigation happens only for a positive arg1. Zero or a negative value
                        // does nothing.
                        FileFolderListADESBase.this.navigationToSyncFirst();
                    }
                } else if (what == 233) {
                    Bundle data = message.getData();
                    FuncResult result = (FuncResult) message.obj;
                    if (result.Result) {
                        FileFolderListADESBase.this.bindData(data.getString("objPath"), true);
                    } else if (result.ObjValue != null && ((Long) result.ObjValue).longValue() == 201) {
                        FileFolderListADESBase.this.popUpDialogTip(LocalResource.getInstance().GetStringID("neweditfile_samefolder_title"), LocalResource.getInstance().GetStringID("neweditfile_samefolder_info"), LocalResource.getInstance().GetStringID("button_yes"));
                    } else {
                        FileFolderListADESBase.this.showToast(result.Description);
                    }
                } else if (what == 234) {
                    // The password dialog works as follows. Cancel clears pwd and removes the
                    // progress bar. OK stores the typed password, then retries the paste into
                    // currentObjItem.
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
                            // The password is stored under "DecryptPwd", keyed to the current
                            // customer's CustomerID.
                            pwdSettings.UpdateKey("DecryptPwd", FileFolderListADESBase.this.pwd, ApplicationBase.getInstance().Customer.CustomerID);
                            pwdSettings.Close();
                            // currentObjItem is read when OK is clicked, not when message 234
                            // arrived. It is passed both directly and through the runnable.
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
                    // The tip is shown only for non-empty text other than the literal "null".
                    // Null, empty or "null" hides the view instead.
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
                    // Codes 100-105, then 110-111, then 501-502 are tried in nested switches. A
                    // code matching none of them is ignored.
                    switch (what) {
                        case 100:
                            Bundle progressData = message.getData();
                            long totalSize = progressData.getLong("TotalSize");
                            long loaded = progressData.getLong("Loaded");
                            // A totalSize of zero or less gives 0 percent instead of dividing. For
                            // example, 512 loaded of 2048 gives 25.
                            int percent = totalSize > 0 ? (int) (((double) loaded / totalSize) * 100.0d) : 0;
                            Log.i("Data", percent + "---" + loaded + "/" + totalSize + " --- " + (((loaded * 1.0d) / totalSize) * 100.0d));
                            if (FileFolderListADESBase.this.popMessageProgressDialog != null) {
                                // The dialog never receives 0. For example, 3 bytes loaded of 1000
                                // computes to 0 and is shown as 1.
                                if (percent == 0) {
                                    percent = 1;
                                }
                                FileFolderListADESBase.this.popMessageProgressDialog.setProgress(percent);
                                // An empty number format leaves the numeric label beside the bar
                                // blank.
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
                            // Any action other than "download", including null, shows the upload
                            // success text.
                            String messageKey = (action == null || !action.equalsIgnoreCase("download")) ? "fflist_upload_succ" : "fflist_download_succ";
                            FileFolderListADESBase.this.showToast(objName + " " + FileFolderListADESBase.this.getString(LocalResource.getInstance().GetStringID(messageKey).intValue()));
                            // The list reloads only if the finished item's parent, with slashes
                            // normalised and case ignored, is the folder being shown.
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
                                    FileFolderListADESBase.this.setLocalAlbumVisible();
                                    break;
                                case 111:
                                    FileFolderListADESBase.this.setServerAlbumVisible();
                                    break;
                                default:
                                    switch (what) {
                                        case 501:
                                            // The item is queued before decryptionProcess runs, so
                                            // the item is already in DecryptionItemS when
                                            // processing starts. appNotPausedState is cleared
                                            // first.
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
                                                // Percent is arg1 / arg2 * 100, so arg1 3 and arg2 4
                                                // give 75. The progress views are made visible and
                                                // labelled only when they are not already shown.
                                                FileFolderListADESBase.this.mTImageView.progress.setProgress((int) ((message.arg1 * 1.0d) / message.arg2 * 100.0d));
                                            }
                                            FileFolderListADESBase.this.showProgressPercent((int) ((message.arg1 * 1.0d) / message.arg2 * 100.0d));
                                            break;
                                    }
                            }
                    }
                }
                // Every message returns false, including handled ones, so the Handler's own
                // handleMessage still runs after this callback.
                return false;
            }
        });
    }
}
