package dhq.base;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.InterFace.OperateCallback;
import dhq.common.api.APILocalFileUtil;
import dhq.common.api.IFileAPI;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.fileencryption.FileKeys;
import dhq.txtutils.TxtEditor;

import java.io.File;

/**
 * Base for file-manager screens. The static fields are shared by every instance, so the clipboard
 * and the current local and cloud folders carry over between screens.
 */
public abstract class FMActivityBase extends ActivityBase implements RatingDialogFragment.DialogFragmentRateCallbackWithActions {


    protected static Clipboard clipBoard;
    protected static ObjItem currentLocalObjItem;
    protected static ObjItem currentCloudObjItem;

    /**
     * This is the folder shown by this screen; null means no folder is open.
     */
    protected ObjItem currentObjItem = null;

    protected IFileAPI fileAPI = null;

    public void editTxtFile(String uri, ObjItem item, boolean isNew) {
        Intent intent = new Intent(this, TxtEditor.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(uri), "text/plain");
        intent.putExtra("requestfrom", "dhq");
        ObjItem current = this.currentObjItem;
        if (current == null) {
            // derive the cloud parent folder from the item's own path
            if (item != null && item.DataSource == DataSourceType.CloudStorage && item.ObjPath.endsWith(item.ObjName)) {
                // For ObjPath "\Docs\a.txt" and ObjName "a.txt" this gives "\Docs". For "\a.txt"
                // it gives "", which the next line turns into "\".
                String parentPath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("\\"));
                intent.putExtra("parentPath", !parentPath.equalsIgnoreCase("") ? parentPath : "\\");
            }
        } else if (current.DataSource == DataSourceType.CloudStorage) {
            intent.putExtra("parentPath", this.currentObjItem.ObjPath);
        }
        intent.putExtra("isNew", isNew);
        // The editor's result comes back with request code 4.
        startActivityForResult(intent, 4);
    }

    /**
     * Asks for confirmation, then deletes the items one by one off the UI thread and calls
     * callback.refresh afterwards.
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
        // Local items always switch fileAPI to the local implementation. Otherwise whatever API
        // was set earlier is reused, and objItems must hold at least one item.
        if (fileAPI == null || objItems[0].DataSource == DataSourceType.LocalStorage) {
            fileAPI = new APILocalFileUtil();
        }

        final ObjItem[] items = objItems;

        builder.setMessage(message);
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The progress bar is shown on the UI thread before the deletes start, and
                        // it is dismissed once they end.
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
                                            // ObjType 1 goes to the file list and any other value
                                            // to the folder list. Each Delete call gets exactly
                                            // one non-null array.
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
                                        // refresh runs on the worker thread after all deletes,
                                        // whatever each Delete returned, and before the progress
                                        // bar is dismissed.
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
     * Like DeleteFiles, but reports each result and stops at the first failure.
     */
    protected void DeleteObjItemsBase(ObjItem[] objItems) {

        AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
        builder.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title"));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        String message = LocalResource.getInstance().GetString("fflist_delete_Message");
        String more = "";
        // The wording follows only the first item's type, even when several items are deleted.
        if (objItems[0].ObjType == 1)
            more = "this file";
        else
            more = "this folder";
        message = String.format(message, more);
        // fileAPI is chosen only once, from the first item's source. Cloud items use apiUtil;
        // after that the same API is used for every item.
        if (fileAPI == null) {
            if (objItems[0].DataSource == DataSourceType.CloudStorage) {
                fileAPI = apiUtil;
            } else {
                fileAPI = new APILocalFileUtil();
            }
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
                                            // Each successful delete posts its own toast and
                                            // handler message, so a batch of n items sends up to n
                                            // messages.
                                            final FuncResult fRet = fileAPI.Delete(
                                                    delfolders,
                                                    delfiles, null);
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
                                                // The first failure stops the loop. Items already
                                                // deleted stay deleted, and the rest are not
                                                // attempted.
                                                break;
                                            }
                                        }
                                        // The progress bar is dismissed whether the loop finished
                                        // or broke early.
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
     * This is null until a subclass assigns it. DeleteObjItemsBase posts to it after every
     * successful delete, so it must be set before that runs.
     */
    public Handler mHandler_FMABase = null;

    /**
     * Requires a logged-on user and a non-null currentLocalObjItem, which is used as the download
     * target.
     */
    private void TryDownloadCloudFiles(ObjItem[] objItems) {
        if (!ApplicationBase.getInstance().Customer.IsLogon()) {
            PopupLogonAlarm();
            return;
        }
        if (fileAPI == null) {
            if (objItems[0].DataSource == DataSourceType.CloudStorage) {
                fileAPI = apiUtil;
            } else {
                fileAPI = new APILocalFileUtil();
            }
        }
        final ObjItem[] items = objItems;

        // The clipboard is filled before the dialog opens. OK pastes from it, Copy finishes the
        // activity with it still filled, and only Cancel resets it.
        fileAPI.Copy(items, clipBoard);

        AlertDialog.Builder builder = new AlertDialog.Builder(FMActivityBase.this);
        builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_download_confirm")));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        String message = getString(LocalResource.getInstance().GetStringID("fflist_download_message"));
        message = String.format(message, currentLocalObjItem.ObjPath);
        builder.setMessage(message);

        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The paste runs on a new thread, and its completion toast is posted back to the
                // UI thread.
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

        // The buttons do not match their slots: neutral is OK, positive is Cancel, and negative is
        // Copy.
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

                // The activity closes with the items still on the clipboard, so they can be pasted
                // elsewhere.
                finish();
                showToastInCenter(LocalResource.getInstance().GetString("fflist_action_copy"));

            }
        });

        builder.create().show();


    }

    /**
     * Local items are uploaded into currentCloudObjItem. Cloud items are downloaded into
     * currentLocalObjItem, which defaults to the public Downloads folder.
     */
    protected void viewFile2UpDown(final ObjItem item, final String fileUri) {
        if (!ApplicationBase.getInstance().Customer.IsLogon()) {
            PopupLogonAlarm();
            return;
        }

        if (item.DataSource == DataSourceType.LocalStorage) {//上传

            // An upload needs a network connection and a chosen cloud folder.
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
                currentLocalObjItem = new ObjItem();
                currentLocalObjItem.DataSource = DataSourceType.LocalStorage;
                File publicDirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                currentLocalObjItem.ObjPath = publicDirFile.getAbsolutePath();
            }
            // inCloud is set whenever some local copy of the file is found. The checks run in
            // order: master cache, then the path in the uri, then the image preview cache.
            boolean inCloud = false;
            File file = item.getMasterCachedFile();
            if (file != null && file.exists()) {
                inCloud = true;
            }

            // fall back to the local path carried in the uri
            if (!inCloud && fileUri.contains("&checkLocalPath=")) {
                // The uri must carry "&size=" after "&checkLocalPath=", since the slice ends
                // there. For "...&checkLocalPath=/Docs/a.txt&size=12" the value is "/Docs/a.txt",
                // which is then appended to the SD card root.
                String path = fileUri.substring(fileUri.indexOf("&checkLocalPath="), fileUri.indexOf("&size="));
                path = PathUtil.GetSDCardRoot() + path.replace("&checkLocalPath=", "");
                file = new File(path);
                inCloud = file.exists();
            }

            // For images, a cached preview also counts as a local copy.
            if (!inCloud && StringUtil.IsImage(item.ObjName)) {
                if (item.isPreviewCached()) {
                    file = item.getImgPVFile();
                    if (file != null && file.exists()) {
                        inCloud = true;
                    }
                }
            }

            // With no local copy, a cloud file cannot be fetched offline.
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

                        // Connectivity is checked again at click time. If still offline, the local
                        // copy is saved under item.ObjName; if back online with an http uri, the
                        // caches are searched instead.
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

                        if (fileUri.startsWith("http")) {

                            new Thread(new Runnable() {
                                public void run() {

                                    try {
                                        // Everything after "&filepath=" is taken as the file path,
                                        // so that parameter must come last. For
                                        // "...?id=1&filepath=a.jpg" this gives "a.jpg".
                                        String filePath = fileUri.substring(fileUri.indexOf("&filepath=") + "&filepath=".length());
                                        File finalfile = null;
                                        if (StringUtil.IsImage(filePath)) {
                                            // The disk cache key is the uri with the "&filepath="
                                            // part removed. In the example above it is "...?id=1".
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
                                            // This branch names the target after the uri's
                                            // filepath value, while the offline branch uses
                                            // item.ObjName.
                                            copyFile(finalfile.getAbsolutePath(), currentLocalObjItem.ObjPath + "/" + filePath);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast("Downloaded successfully!");
                                                }
                                            });

                                        }


                                    } catch (Exception e) {
                                        // Failures here are only printed and show no message to
                                        // the user.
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

                        // A fresh item goes onto the clipboard, with DataSource forced to
                        // CloudStorage.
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

                        // The activity closes with the item on the clipboard, so the user can
                        // paste it elsewhere.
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

                // Online downloads go through the clipboard-and-paste flow.
                TryDownloadCloudFiles(new ObjItem[]{objItem});

            }

        }

    }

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
        // The clipboard is filled before the encryption check. If that check returns early, the
        // items stay on the clipboard.
        fileAPI.Copy(items, clipBoard);


        // This is a case-insensitive prefix match, so any folder under the encrypted root also
        // needs a key. currentCloudObjItem must be non-null here.
        if (currentCloudObjItem.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())) {
            // When no encryption key is set, the user is sent to set one and no upload dialog is
            // shown.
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

        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The upload paste runs on a new thread. The queued toast appears right away and
                // does not wait for it.
                new Thread(new Runnable() {
                    public void run() {

                        TryPaste(currentCloudObjItem, new Runnable() {
                            public void run() {
                                TryPasteAction(currentCloudObjItem);
                            }
                        });

                    }
                }).start();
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
}
