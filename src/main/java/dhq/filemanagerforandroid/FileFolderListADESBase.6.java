package dhq.filemanagerforandroid;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.View;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import dhq.adapter.Adapter_FilListBase2;
import dhq.base.DialogDownloadCancellableActivity;
import dhq.base.FMActivityBase;
import dhq.common.api.APILocalFileUtil;
import dhq.common.api.APIUtil;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferData;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.TransferTaskManager;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.fileencryption.FileKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class FileFolderListADESBase extends FileFolderListAlbums {

    protected Adapter_FilListBase2 arrayAdapter = null;

    protected boolean fromRequestPermission = false;
    protected ActivityResultLauncher<Intent> multiFileLauncher;

    protected void uploadFileAction() {

        final String cancel = getString(LocalResource.getInstance().GetStringID("button_cancel"));
        final String[] items;
        // The third option exists only on Android Q and later. The switch below relies on this
        // item order.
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
                switch (item) {
                    case 0:
                        // Takes photo.
                        checkPermission_camera();
                        // The camera permission is checked first, then storage is requested with
                        // code 101. fromRequestPermission is set only when storage is not yet
                        // granted.
                        AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(FileFolderListADESBase.this, 101);
                        fromRequestPermission = !AppBase.canUseLocalStorage;
                        break;

                    case 1:
                        // Locates the file from sdcard.
                        if (arrayAdapter != null) {
                            arrayAdapter.DisSelectAll();
                        }
                        SwitchNavigation(LocalResource.getInstance().GetIDID("navigation_localstorage_FFlist"));
                        break;

                    case 2:
                        // Index 2 can only be chosen when the three-item list was shown.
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
                                // The picker opens at the primary external storage root.
                                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/document/primary:"));
                            }
                            // multiFileLauncher must be assigned before this option is chosen.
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


    protected void TryPaste(final Runnable runHandler, final ObjItem pasteIntoFolder) {

        final List<ObjItem> sameNameItemList = new ArrayList<ObjItem>();
        List<ObjItem> clipItems = clipBoard.GetItems();
        // Only non-local destinations need a connection. Offline, the paste is abandoned with a
        // toast.
        if (pasteIntoFolder.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }
        // Lists the destination so names can be compared. If the listing fails, no conflicts are
        // found and the paste runs directly.
        FuncResult fRet = fileAPI.GetFileFolderList2(0L, 0L, pasteIntoFolder.ObjPath, false);

        String errorMsg = "";
        if (fRet.Result) {
            for (int i = 0; i < clipItems.size(); i++) {
                for (int j = 0; j < ((List<ObjItem>) fRet.ObjValue).size(); j++) {
                    // Names are compared ignoring case. A clip item that matches several listed
                    // entries is added and reported once per match.
                    if (clipItems.get(i).ObjName.equalsIgnoreCase(((List<ObjItem>) fRet.ObjValue).get(j).ObjName)) {
                        errorMsg += clipItems.get(i).ObjName + "\r\n";
                        sameNameItemList.add(clipItems.get(i));
                    }
                }
            }
        }

        if (!errorMsg.equalsIgnoreCase("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // errorMsg is non-empty only when clipItems has at least one entry, so get(0) is
            // within range here.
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
            // This button drops the conflicting items and pastes the rest. If nothing remains, the
            // dialog just closes.
            builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_no"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    clipBoard.remove(sameNameItemList);
                    if (clipBoard.GetItems().size() == 0) {
                        dialog.dismiss();
                    } else
                        runHandler.run();
                }
            });
            // This button pastes every clipboard item, the conflicting ones included.
            builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_yes"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    runHandler.run();
                }
            });

            builder.create().show();
        } else
            runHandler.run();

    }

    protected void Copy(ObjItem[] objs, Clipboard.OperationAction oprAction) {
        String info;

        // A null or empty selection leaves the clipboard unchanged and only shows a toast.
        if (objs != null && objs.length != 0) {
            // The old clipboard contents are cleared before the new action and items are set, so
            // operations never mix.
            clipBoard.Reset();

            clipBoard.Action = oprAction;

            fileAPI.Copy(objs, clipBoard);

            info = getString(LocalResource.getInstance().GetStringID("fflist_action_copy"));
        } else {
            info = getString(LocalResource.getInstance().GetStringID("fflist_action_emptyselected"));
        }

        showToast(info);
    }

    protected void Paste(ObjItem destObj) {
        // An empty clipboard returns here, before the service is started or the handler is
        // replaced.
        if (clipBoard.GetItems().size() == 0) {
            return;
        }

        this.startService(GetDestActiIntent("WlanLockService"));

        // Transfer callbacks from the manager are delivered to this screen's handler from here on.
        TransferTaskManager.handlerByFFListUI = mHandler_FMABase;
        boolean containEncryptedObj = false;
        List<ObjItem> copyToTmp = clipBoard.GetItems();
        for (int i = 0; i < copyToTmp.size(); i++) {
            // True as soon as any clipboard item lies under the encrypted folder. The prefix test
            // ignores case, and the loop stops at the first match.
            containEncryptedObj = copyToTmp.get(i).ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase());
            if (containEncryptedObj)
                break;
        }
        if (containEncryptedObj) {
            // Encrypted items may only be pasted into a destination that does not start with a
            // backslash, or into the encrypted folder itself. Other backslash-rooted targets are
            // refused with a tip.
            if ((destObj.ObjPath.toLowerCase().startsWith("\\") || destObj.ObjPath.toLowerCase().startsWith("\\\\")) && !destObj.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())) {
                showTips(LocalResource.getInstance().GetString("filefolderlistbase_encrypted"));
                return;
            }
            TryPaste(new Runnable() {
                @Override
                public void run() {
                    // TryPaste runs the paste only after its name-conflict check. Encrypted items
                    // must not reach a backslash-rooted destination outside the encrypted folder.
                    TryPasteAction2(destObj);
                }
            }, destObj);
            return;
        } else {
            if (destObj.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())) {
                // Only the first clipboard item's source decides. Cloud items cannot be pasted
                // into the encrypted folder at all.
                if (copyToTmp.get(0) != null && copyToTmp.get(0).DataSource == DataSourceType.CloudStorage) {
                    showTips(LocalResource.getInstance().GetString("filefolderlistbase_encrypted1"));
                    return;
                }
                if (copyToTmp.get(0) != null && copyToTmp.get(0).DataSource == DataSourceType.LocalStorage) {
                    // Local items need an encryption key before they can go into the encrypted
                    // folder. While the key is empty, the user is sent to set one and nothing is
                    // pasted.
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

    protected void UploadFile(String sourcePath, final String destPath, final boolean isOverwrite, String newName) {
        final File inputFile;
        try {
            // A null sourcePath throws NullPointerException in the File constructor and ends here
            // with the toast.
            inputFile = new File(sourcePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            showToast("Can't read selected file!");
            return;
        }

        if (!inputFile.canRead()) {
            showToast("Can't read selected file!");
            return;
        }

        if (dataSourceType == DataSourceType.LocalStorage) {
            // The local write runs off the UI thread. The refresh is posted back to the handler
            // because bindData touches views.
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
            // DestObjItem is the same object as currentObjItem, so the path assignments below also
            // change currentObjItem.ObjPath.
            trsData.DestObjItem = currentObjItem;

            ObjItem sObjItem = new ObjItem();
            sObjItem.ObjName = inputFile.getName();
            sObjItem.ObjPath = sourcePath;
            // 1 marks a file. Goto treats ObjType 0 as a folder.
            sObjItem.ObjType = 1;
            sObjItem.ObjSize = inputFile.length();

            trsData.SourceObjItem = sObjItem;

            trsData.Direction = TransferData.TransferDirection.Upload;
            //  如果文件已存在替换目标文件就是符合条件的文件名，如果文件重命名后上传，dest就是新的文件名路径
            trsData.DestObjItem.ObjPath = destPath;
            if (newName != null && !"".equalsIgnoreCase(newName)) {
                // A non-empty newName is appended after the FMSettings.uploadResetName separator.
                // An empty or null newName keeps destPath unchanged.
                trsData.DestObjItem.ObjPath = trsData.DestObjItem.ObjPath + FMSettings.uploadResetName + newName;
            }

            ApplicationBase.getInstance().transTskManager.AddTransfer(trsData);
            // Transfers are started only after the item has been queued.
            ApplicationBase.getInstance().StartTransferTasks();

            showToast(getString(LocalResource.getInstance().GetStringID("fflist_upload_inqueue")));
        }
    }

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
                // currentPath is replaced only for non-cloud folders. Cloud folders are bound by
                // their own path.
                currentPath = obj.ObjPath;
                bindData(currentPath, false);
            }
        } else {
            // File case;
            AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
            if (!AppBase.canUseLocalStorage && obj.DataSource != DataSourceType.CloudStorage) {
                return;
            }

            if (obj.ObjName.toLowerCase(Locale.getDefault()).endsWith("dhqshortcut")) {
                gotoByShortcut(obj);
            } else if (StringUtil.IsImage(obj.ObjName) || StringUtil.IsPSD(obj.ObjName) || StringUtil.IsMovie(obj.ObjName)) {
                Intent i = GetDestActiIntent("ViewFile");
                // reset is consumed here, so only the first viewer opened after it was set gets
                // "searchMode".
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
                    // bSuc means a cached copy exists. Without one, a cloud file cannot be opened
                    // offline.
                    bSuc = null != file && file.exists();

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
                            // When offline with a cached copy, the download dialog is skipped. The
                            // result is delivered directly under the same request code 11 the
                            // dialog uses, so the same path handles it.
                            Intent intent = new Intent();
                            intent.putExtra("objItem", obj);
                            onActivityResult(11, 8, intent);
                            return;
                        }
                    }

                    Intent intent = new Intent(this, DialogDownloadCancellableActivity.class);
                    intent.putExtra("type", "");
                    intent.putExtra("objItem", obj);
                    startActivityForResult(intent, 11);
                } else {
                    oPenTheFileByThirdPart(obj.ObjPath, obj, 4, false);
                }

            } else if (StringUtil.isOffice(obj.ObjName) && obj.DataSource == DataSourceType.CloudStorage) {

                openByCheckHeaderThenHandleOnServer(obj, DecryptionItemType.ServerOffice);
            } else {
                openBySuffix(obj);
            }

        }
    }


    private void gotoByShortcut(ObjItem obj) {
        AsyncRun(ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("fflist_list_gettingremotefiles")), new Runnable() {
            @Override
            public void run() {

                // fileAPI may be null when this runs. It is then created to match the shortcut's
                // source.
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
                            // Any text before the first <ServerPath> tag is dropped.
                            if (!path.startsWith("<ServerPath>")) {
                                int start = path.indexOf("<ServerPath>");
                                path = path.substring(start);
                            }
                            // Closing tags become the "##@##" separator. For example,
                            // "<ServerPath>\a\b</ServerPath><UserID>42</UserID><App>x</App>"
                            // becomes "\a\b##@##42##@##x", which splits into path, user id and
                            // app.
                            path = path.replace("<ServerPath>", "").replace("</ServerPath>", "##@##").replace("<UserID>", "").replace("</UserID>", "##@##").replace("<App>", "").replace("</App>", "");
                            String pathInfos[] = path.split("##@##");
                            // At least a path and a user id are required. Otherwise the shortcut
                            // is ignored silently.
                            if (pathInfos.length < 2) {
                                return;
                            }
                            path = pathInfos[0];
                            long cusid = Long.parseLong(pathInfos[1]);
                            String pathtype = "";
                            // Two leading backslashes mean a shared path, one means storage, and
                            // anything else is local.
                            if (path.startsWith("\\\\")) {
                                pathtype = "share";
                            } else if (path.startsWith("\\")) {
                                pathtype = "storage";
                            } else {
                                pathtype = "local";
                            }

                            SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getInstance().getApplicationContext());
                            // These preferences carry the shortcut target to the screen opened
                            // below.
                            pres.edit().putString("fromshortcut", "addShortcut").apply();
                            pres.edit().putString("shorcut_path", path).apply();
                            pres.edit().putString("shorcut_type", pathtype).apply();
                            pres.edit().putLong("cusid", cusid).apply();
                            if ("local".equalsIgnoreCase(pathtype)) {
                                // navigation is set first because SwitchTab picks its tab from
                                // this static field and not from its argument.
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

    @Override
    public void SwitchTab(int tabIndex) {

        // tabIndex is ignored here, and the tab follows FMActivityBase.navigation. Values outside
        // 0 to 6 are reset to 0, MyStorage.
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
}
