package dhq.filemanagerforandroid;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import dhq.adapter.Adapter_FilListBase2;
import dhq.adapter.Adapter_View_search_result;
import dhq.common.api.APILockUnLockFile;
import dhq.common.api.APIUtil;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.LockFileInfo;
import dhq.common.data.LockedFilesDBCache;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//网络文件、本地文件基类
public abstract class FileFolderListADESBase extends FileFolderListAlbums
{
    /**
     * The search results currently displayed: the subset of temp_result_search_all that matches
     * the current filter.
     */
    protected List<ObjItem> listResult_search = new ArrayList<ObjItem>();
    protected List<ObjItem> temp_result_search_all = new ArrayList<ObjItem>();      //整个搜索结果，包括搜索之前的结果
    protected Adapter_FilListBase2 arrayAdapter = null;

    protected Adapter_View_search_result arrayAdapter_search;

    // LV GV LL 三个视图设置为不可见
    private void SetEmptyView()
    {
        final AbsListView fileListLV = (AbsListView) this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
        final AbsListView fileListGV = (AbsListView) this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        FrameLayout.LayoutParams flp_l = (FrameLayout.LayoutParams) fileListLV
                .getLayoutParams();
        FrameLayout.LayoutParams flp_g = (FrameLayout.LayoutParams) fileListGV
                .getLayoutParams();

        // Setting the same layout params again requests a new layout pass. The values themselves
        // are not changed.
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

    /**
     * Assigns the shared view fields from the current layout. The other visibility methods rely on
     * fileListEmpty being set here.
     */
    private void SetViewsInvisible()
    {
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

    /**
     * Hides every content pane and shows only the card container. INVISIBLE keeps each pane's
     * space in the layout. oneFolderFragment must be non-null here.
     */
    private void SetRootCardsVisible()
    {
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

        // Looked up through mContext, so mContext must be a FileFolderList.
        serverLocalAlbum = (LinearLayout) ((FileFolderList) mContext).findViewById(LocalResource.getInstance().GetIDID(
                "serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.INVISIBLE);

        oneFolderFragment.clearCover();

        rootCards = (LinearLayout) this.findViewById(LocalResource.getInstance().GetIDID(
                "CardViewListContainer"));
        rootCards.setVisibility(View.VISIBLE);
    }

    /**
     * The lists are set to GONE rather than INVISIBLE so they take no space beside the album
     * container, which is shown in their place.
     */
    protected void setLocalAlbumVisible()
    {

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

        // An already added fragment is only shown again. Otherwise it is placed in the container
        // under the tag "Album_fragment". recoveryData runs first, before the fragment becomes
        // visible.
        if (oneFolderFragment != null)
        {
            oneFolderFragment.recoveryData();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (oneFolderFragment.isAdded())
            {
                transaction.show(oneFolderFragment);
            } else
                transaction.replace(R.id.album_fragment_container_FFlist, oneFolderFragment, "Album_fragment");
            // Allowing state loss lets this run after the activity has saved its state without
            // throwing. If the state is then restored, the change may be lost.
            transaction.commitAllowingStateLoss();
        }
    }

    //在后台检查路径是否存在，不存在时给出提示
    protected void checkPathExist(String path)
    {
        if (dataSourceType != null) if (path != null)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    // A path starting with a backslash is treated as a server path and checked
                    // through the API. Anything else is checked on the local file system. Both
                    // checks run off the UI thread because they may block.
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
                                    // If the current item is not in local storage and there is no
                                    // internet, the failure is more likely a network error, so
                                    // that message is shown instead of "cannot find".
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
     * Looks only in the cached item database, not on disk or the server. The name is joined with a
     * backslash, so "\Docs" and "a.txt" look up "\Docs\a.txt".
     */
    protected boolean ifItemHasAlreadyExistedInCurrentLocalPath(String objItemName)
    {
        ObjItem item = new ObjItemDBCache(mContext).GetSingleItemByPath(currentObjItem.ObjPath + "\\" + objItemName);
        return item == null ? false : true;
    }

    //在现有的搜索结果中过滤
    private void searchInResult(String filter)
    {
        listResult_search.clear();
        // The result is cleared first, so an empty or null source leaves an empty result.
        if (temp_result_search_all == null || temp_result_search_all.isEmpty()) return;
        for (ObjItem item : temp_result_search_all)
        {
            if (item.ObjName.toLowerCase().contains(filter)) listResult_search.add(item);
        }
    }

    /**
     * When true, the next confirmed delete reloads the parent folder of the first item.
     */
    boolean shouldDeleteByPDFViewer = false;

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
            // A non-negative value is a tap on a list row: only the chosen field is remembered and
            // the dialog stays open. Negative values are the dialog buttons: -1 is the positive
            // ("asc") button and stores direction 1, -2 is the negative ("desc") button and keeps
            // 0, and -3 is the neutral (cancel) button, which returns without saving anything.
            if (which >= 0) index = which;
            else
            {
                if (which == -1) orderBy = 1;
                else
                {
                    if (which == -3) return;
                }

                // Reached only from the asc or desc button. The field picked earlier in the list
                // (or the initial default) is saved together with the direction, then the current
                // folder is reloaded so the new order takes effect.
                SystemSettings fileserver_setting = new SystemSettings(
                        getApplicationContext());
                fileserver_setting.UpdateKey("SORT_FIELD", "" + index);
                fileserver_setting.Close();

                SystemSettings fileserverOrder_setting = new SystemSettings(
                        getApplicationContext());
                fileserverOrder_setting.UpdateKey("SORT_DIRECTION",     "" + orderBy);
                fileserverOrder_setting.Close();

                bindData(currentPath, false);
            }
        }
    }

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
        final int def = StringUtil.StrToInt(SystemSettings.GetValue(this, "SORT_FIELD"));
        // A negative stored SORT_FIELD falls back to 0, the first entry (name), which keeps the
        // preselected row inside the four-entry list.
        int defaultOrderBy = def < 0 ? 0 : def;

        // One listener serves the list and all three buttons, so the row picked in the list is
        // still held in its index when a button is pressed.
        SortButtonOnClick listener = new SortButtonOnClick(defaultOrderBy);
        builder.setSingleChoiceItems(sores, defaultOrderBy, listener);
        builder.setPositiveButton(LocalResource.getInstance().GetString("fflist_sortby_asc"), listener);
        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"), listener);
        builder.setNegativeButton(LocalResource.getInstance().GetString("fflist_sortby_desc"), listener);
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void lockUnlockFile(final ObjItem item, final String choiceStr)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(choiceStr);

        final String lockProcessMsg;
        final APILockUnLockFile.LockAction lockAction;
        final APILockUnLockFile.LockType lockType;
        final APILockUnLockFile.LockScope lockScope;
        // Any choiceStr other than "Lock" (any case) is treated as unlock. Both branches use the
        // same lock type and scope.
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
                                    // The fifth argument is true only when the path starts with
                                    // two backslashes.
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
                                                    // A successful lock is still recorded with status
                                                    // false when the server description says the file
                                                    // "is locked by" someone. Otherwise, and when there
                                                    // is no description, status is true.
                                                    boolean status = fRet.Description == null || !fRet.Description.contains("is locked by") ? true : false;
                                                    LockFileInfo f = dbcache.InsertItemByObj(item, status);
                                                    ApplicationBase.addOneLockedFileByPath(item.ObjPath, f);
                                                    arrayAdapter.notifyDataSetChanged();
                                                } else
                                                {
                                                    ApplicationBase.removeOneLockedFileByPath(item.ObjPath);
                                                    // Splits the server path at its last backslash into
                                                    // parent folder and name for the cache delete. For
                                                    // example, "\Docs\a.txt" gives the parent "\Docs".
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
                                                // When the server reports the path as invalid or
                                                // missing, the list is reloaded so the stale entry
                                                // goes away before the message is shown.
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
     * items must hold at least one entry: the message and the final reload both read items[0].
     * Each item is deleted with its own call, in array order.
     */
    protected void DeleteObjItems(final ObjItem[] items, final boolean allowable)
    {
        // Cleared before the dialog opens. The final step reads it to choose between the sdcard
        // reload and the viewer reload.
        checkSdcardFirst = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title"));
        String content = LocalResource.getInstance().GetString("fflist_delete_Message");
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

                                    // ObjType 1 is sent as a file path and anything else as a
                                    // folder path. Exactly one of the two arrays is non-null for
                                    // each call.
                                    if (item.ObjType == 1) filespath = new String[]{item.ObjPath};
                                    else folderspath = new String[]{item.ObjPath};

                                    FuncResult fRet = fileAPI.Delete(folderspath, filespath, null);
                                    if (fRet.Result)
                                    {
                                        FileFolderListADESBase.this.runOnUiThread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                arrayAdapter.DisSelectAll();
                                                arrayAdapter.remove(item);
                                                arrayAdapter.notifyDataSetChanged();

                                                arrayAdapter.GenerateThumbnail();

                                                // When allowable is false, the deleted item is also
                                                // removed from the search result adapter so both
                                                // views stay in step.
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
                                        // The first failure shows its message and stops the loop.
                                        // Items deleted before it stay removed and are not
                                        // restored.
                                        break;
                                    }
                                }

                                // Posted after the loop, so it runs after the failure toast that
                                // was posted before it. Queued adapter updates may still run after
                                // it.
                                mHandler_FMABase.post(new Runnable()   //bindData会更新UI，需在UI线程执行
                                {
                                    @Override
                                    public void run()
                                    {
                                        ObjItem item = items[0];                //第一个被删除的项目，用其父文件夹路径重新加载
                                        if (checkSdcardFirst)
                                        {
                                            if (item != null)
                                            {
                                                // Local paths use "/" separators. For example,
                                                // "/sdcard/Download/a.pdf" reloads
                                                // "/sdcard/Download".
                                                String parentPath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("/"));
                                                bindData(parentPath, true);
                                            }
                                        } else
                                        {
                                            if (shouldDeleteByPDFViewer)
                                            {
                                                if (item != null)
                                                {
                                                    // Cloud paths are split at "\" and local ones at "/"
                                                    // to find the parent folder to reload.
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
                                                // Reset after use so a later delete started from
                                                // elsewhere does not reload the parent folder.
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

    protected void CacheClear()
    {
        // The cache is cleared only when the storage permission check passes. 102 is the request
        // code given to that check.
        if (PermissionUtil.checkStoragePermission(this, 102))
            clean_cache();
    }
}
