package dhq.filemanagerforandroid;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import dhq.InterFace.ActionStateEnum;
import dhq.InterFace.DoActionStateCallBack;
import dhq.base.AppCoreBase;
import dhq.base.FMActivityBase;
import dhq.common.data.DataSourceType;
import dhq.common.data.ILogOff;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.ObjLocalItem;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StorageUtil;
import dhq.common.util.xlog.XLog;
import dhq.fragment.AddFavoritesDialogFragment;
import dhq.fragment.TransFragment;
import dhq.fragment.ViewEventLogsDialogFragment;

import java.io.File;
import java.util.Date;

public class FileFolderList extends FileFolderListADESBase implements ILogOff, View.OnTouchListener, ShowStateCallBack,
        DoActionStateCallBack, TransferTaskListInterface {

    private void initViewClickAction() {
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

        // Attaching a listener, even an empty one, makes the view clickable, so taps on it are
        // used up here and do not reach views beneath it.
        findViewById(R.id.selectModel_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // no action
            }
        });
        findViewById(R.id.selected_more_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both the outer layout and the icon send the same message, what 11 and arg1 0, to
                // selectHandler.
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
                // Each local storage card opens only if storage permission is already held. This
                // request code is not handled in onRequestPermissionsResult below; only 101 is.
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

        // The document picker is offered only on Android 10 and above; on older versions the card
        // is hidden and has no click listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findViewById(R.id.cardviewADV).setVisibility(View.VISIBLE);
            findViewById(R.id.cardviewADV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system document picker for any openable file type, with multiple
                    // selection and local files only. The chosen documents are delivered to
                    // multiFileLauncher.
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
                // show() can throw, for example IllegalStateException once the activity state has
                // been saved. The exception is printed and the dialog is not shown.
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
                // Each tab has its own root. In source form "\\" is one backslash, so tab 0 goes
                // to \, tab 2 to \sdcard and tab 1 to \\, the share root. Any other tab value
                // falls back to \.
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
                // This first checks without prompting. Cloud storage does not need local storage
                // access, so its navigation goes ahead either way.
                AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this);//checks not request permission
                if (AppBase.canUseLocalStorage == true || dataSourceType == DataSourceType.CloudStorage) {
                    goUpLevel();
                } else {
                    // Otherwise the permission is requested with code 101, which
                    // onRequestPermissionsResult handles. fromRequestPermission stays true while
                    // access is still missing.
                    AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderList.this, 101);//requests permission
                    fromRequestPermission = !AppBase.canUseLocalStorage;
                }
            }
        });

        findViewById(R.id.icon_like_FFlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favourites need the network. With no connection, a toast is posted and no dialog
                // opens.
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
                // currentObjItem must not be null here. Its path and name identify the item being
                // added as a favourite.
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
                // Access counts as granted only if grantResults is non-empty and
                // WRITE_EXTERNAL_STORAGE is granted when checked again, whatever values
                // grantResults holds.
                if (grantResults.length > 0 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    AppBase.canUseLocalStorage = true;
                } else {
                    // On denial the sync welcome dialog is closed first, so the permission
                    // explanation is not shown on top of it.
                    if (syncTab.welDialog != null)
                        syncTab.welDialog.dismiss();
                    AppBase.canUseLocalStorage = false;
                    alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));
                }
                break;
            }
        }
    }

    /**
     * The OK button only closes the dialog. The neutral button asks for storage permission again
     * with the given requestCode and stores the result in AppCoreBase.canUseLocalStorage.
     */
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
        // The checks are independent ifs rather than else-ifs. Each favourite change refreshes the
        // like icon before its toast.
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
            // The list is redrawn at once. The favourites database is then read again on a
            // background thread so the UI thread does not wait for it.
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
        // All handling is posted to the UI thread, so this callback may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action == ActionStateEnum.openFolderByFavorite) {
                    setLikeState();
                    // fullPaths must hold at least one element, or this throws.
                    String fullPath = fullPaths[0];
                    // A path starting with two backslashes is a share path. It selects navigation
                    // 1 and is stored as the current share location. Any other path, null
                    // included, selects navigation 0 and the My Storage key.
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
                    // The tab is switched before bindData, so the favourite's path is the last one
                    // bound.
                    SwitchTab(FMActivityBase.navigation);
                    bindData(fullPath, false);
                }

                if (action == ActionStateEnum.folderSelected) {
                    String fullPath = fullPaths[0];
                    // The selected folder is pasted only if it exists on local storage. It is
                    // wrapped as a local item first.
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
        mObjItem.ObjID = newFile.hashCode();
        mObjItem.CreateTime = new Date(newFile.lastModified());
        mObjItem.ModifyTime = new Date(newFile.lastModified());
        mObjItem.ObjPath = newFile.getPath();
        mObjItem.ObjSize = newFile.length();
        mObjItem.Permission = newFile.canWrite() ? 7 : 3;
        if (newFile.isDirectory())
            mObjItem.ObjType = 0;
        else
            mObjItem.ObjType = 1;
        mObjItem.DataSource = DataSourceType.LocalStorage;
        return mObjItem;
    }

    /**
     * Runs off the UI thread. The "convert" temporary folder is cleared before the database
     * repair. Any failure is logged to file and not rethrown, so nothing reaches the caller.
     */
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
        // Kept in a static field so refreshProgress and TransFragment read the same task.
        TransFragment.currentTransferTask = task;
    }

    @Override
    public void refreshProgress() {
        // A missing slot view or a null current task throws inside the try. The exception is
        // printed and that update is skipped.
        try {
            boolean back = false;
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
}
