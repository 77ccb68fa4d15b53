package dhq.filemanagerforandroid;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.cydanix.album.adapter.AlbumFileListAdapter2;
import com.nostra13.universalimageloader.utils.StorageUtils;

import dhq.InterFace.OperateCallback;
import dhq.common.api.APILocalFileUtil;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.fileencryption.FileKeys;
import dhq.fragment.SelectFolderDialogFragment;

import java.io.File;

public abstract class FileFolderListADESBase extends FileFolderListAlbums {
    public int tab = 0;
    protected Boolean isNeedSeedMsg = true;
    protected SyncTab syncTab;
    protected int toolbarStatus;
    /**
     * Each branch compares the tapped id with a drawable id resolved at run time. The branches are
     * separate ifs and not else-if, and only the paste branch can return early.
     */
    private void clickBottomBarID_album(int iItemID) {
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
                                // The check states are static and shared. They are cleared before
                                // the reload so old positions do not mark the wrong items once the
                                // list changes.
                                AlbumFileListAdapter2.mCheckStates.clear();
                                // When a folder is open, only that folder's page is rebound.
                                // Otherwise the whole album overview is reloaded. The first
                                // visible position is recorded first, while the grid still holds
                                // the old items.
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
                TryUploadLocalFiles(itemArrays);
            }else{
                showToast("Please select some files firstly!(long press to select)");
            }
        }

        if(iItemID == LocalResource.getInstance().GetDrawableID("menu_copy_normal") || iItemID == LocalResource.getInstance().GetDrawableID("menu_cut_normal")) {
            ObjItem[] itemArrays =  oneFolderFragment.GetSelectedItems();
            if(itemArrays != null && itemArrays.length>0){
                // Only the copy icon gives Copy. The cut icon is the only other way into this
                // branch, so it gives Cut.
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
                // One item uses the single-file share. Two or more use the album multi-share.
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
            // The grid position is recorded only when the fragment and its layout manager exist.
            // The refresh runs either way.
            if (oneFolderFragment !=null && oneFolderFragment.gridLayoutManager != null) {
                oneFolderFragment.posCoverAll = oneFolderFragment.gridLayoutManager.findFirstVisibleItemPosition();
            }
            albumRefresh(null);

        }

        if(iItemID == LocalResource.getInstance().GetDrawableID("menu_paste_normal")) {
            // With an empty clipboard the method returns after the toast, and no paste target is
            // resolved.
            if(clipBoard.GetItems() == null || clipBoard.GetItems().size() == 0){
                showToast("No files to paste!");
                return;
            }
            fileAPI = new APILocalFileUtil();
            // Paste acts only when currentPath is "/album", in any letter case. On any other path
            // the tap does nothing further.
            if(currentPath != null && currentPath.equalsIgnoreCase("/album")){
                // The target is chosen without asking when a folder is open or there is at most
                // one album folder. Otherwise the user picks one in a dialog, which needs a
                // network connection.
                if(!TextUtils.isEmpty(oneFolderFragment.CurrentPath) || oneFolderFragment.albumViewData.getAlbumsFolderList().size() <= 1) {
                    String pasteDir = "";
                    if (!TextUtils.isEmpty(oneFolderFragment.CurrentPath)) {
                        pasteDir = oneFolderFragment.CurrentPath;
                    } else {
                        // With exactly one cover entry, the first album folder is the target.
                        // Otherwise the Download folder under the SD card root is used.
                        if (oneFolderFragment.albumViewData.getAlbumFolderCoverList().size() == 1) {
                            pasteDir = (String) oneFolderFragment.albumViewData.getAlbumsFolderList().get(0);
                        } else {
                            pasteDir = PathUtil.GetSDCardRoot() + "/Download"; // create it if it does not exist
                            File paste = new File(pasteDir);
                            if(!paste.exists()){
                                StorageUtils.create(pasteDir);
                            }
                        }
                    }
                    try {
                        File paste = new File(pasteDir);
                        // Paste runs only if the target directory exists. If creating it failed,
                        // the tap ends here without a message.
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
     * Opens the sync tab only for a logged-on customer with a network connection. Otherwise it
     * shows the prompt and returns with the tab, navigation and toolbar unchanged.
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
        // tab and navigation both use 3 for the sync view. The bottom toolbar is hidden there.
        tab = 3;
        navigation = 3;
        if(bottom_toolbar != null) {
            bottom_toolbar.setVisibility(View.GONE);
        }
    }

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
                        // The negative button opens key management, the positive button only
                        // dismisses, and the neutral button opens the key entry dialog.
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
     * Collects and checks a new encryption key, then resumes the action that asked for it. The id
     * comes from goSetEncryptionKeyTip's responseID: 0 resumes a local paste, 1 a cloud paste on a
     * background thread, 2 an upload and 3 new-file creation. Any other id only saves the key.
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
                // Editing either field hides the last validation message.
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
                // The checks run in order and only the first failure is shown: empty key, empty
                // confirmation, fewer than 8 characters, then mismatch. The match uses
                // equalsIgnoreCase, so "Abcdefgh" and "abcdefgh" are accepted as equal.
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
                } else if (!encryptionkey.equalsIgnoreCase(encryptionkeyConfirm)) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(LocalResource.getInstance().GetString("EncryptioncoKeyisNotMatch"));
                } else {
                    // The key is saved before the pending action resumes, so that action can find
                    // it. The dialog is dismissed only on this path, and a failed check leaves it
                    // open.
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
                        // When toolbarStatus is 0, the background-task tip is shown before the
                        // cloud paste starts.
                        if(toolbarStatus== 0){
                            giveTipOfBackGroundTasks();
                        }
                        // The cloud paste runs on its own thread and not on the UI thread.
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

        // Back and outside taps cannot close this dialog, so it ends only through Cancel or a key
        // that passes every check.
        SaveKeyKeydialog.setCancelable(false);
        SaveKeyKeydialog.show();
    }

    void setToolbarTitlePathVisible() {
        if(toolbarTitlePath != null) {
            toolbarTitlePath.setVisibility(View.VISIBLE);
            // The like control is hidden for local storage and shown for every other data source.
            if (dataSourceType == DataSourceType.LocalStorage) {
                toolbarTitlePath.findViewById(R.id.like_LL).setVisibility(View.GONE);
            } else {
                toolbarTitlePath.findViewById(R.id.like_LL).setVisibility(View.VISIBLE);
            }
        }
    }

    void setLikeState() {
        // Favorites are keyed by the item's ObjPath, so currentObjItem must be set before this is
        // called.
        if(ApplicationBase.favoriteList.containsKey(currentObjItem.ObjPath)){
            iconLikedView.setVisibility(View.VISIBLE);
            iconLikeView.setVisibility(View.GONE);
        }else{
            iconLikedView.setVisibility(View.GONE);
            iconLikeView.setVisibility(View.VISIBLE);
        }
    }

}
