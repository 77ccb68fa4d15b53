package dhq.filemanagerforandroid;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import dhq.InterFace.DoActionStateCallBack;
import dhq.base.AppCoreBase;
import dhq.base.FMActivityBase;
import dhq.common.data.DataSourceType;
import dhq.common.data.ILogOff;
import dhq.common.data.ObjItem;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StorageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;
import dhq.fragment.AddFavoritesDialogFragment;
import dhq.provider.MyCloudProviderUtil;

import java.io.File;

/**
 * Activity for the file and folder list. It also receives log-off, touch, show-state, action-state
 * and transfer-list callbacks.
 */
public class FileFolderList extends FileFolderListADESBase
        implements ILogOff, View.OnTouchListener, ShowStateCallBack, DoActionStateCallBack, TransferTaskListInterface {

    /**
     * Caching dir with confirming interface or not
     * @param title will set as title of dialog view
     */
    protected void CacheDirectory(String title) {
        // ObjType 0 marks a folder. Any other value is counted as a file.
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

        // With only files selected there are no subfolders to ask about, so no dialog is shown.
        // Each file is queued at once with cacheSub set to false.
        if (iDirCount == 0){
            for (ObjItem ls : sets) {
                Intent service = AppCoreBase.getCacheDirServiceIntent();
                service.putExtra("path", ls.ObjPath);
                service.putExtra("cacheSub", false);
                service.putExtra("type", ls.ObjType);
                service.putExtra("objSize", ls.ObjSize);
                service.setPackage(PackageUtil.GetThisPackageName());
                // startForegroundService exists only from API 26 (O), hence the version check
                // around every call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(service);
                }
            }
            showToastInCenter(getResources().getString(R.string.cache_files_toast));
        }else {
            String folder;
            String file;
            // Builds the summary for the dialog text. For example, 2 folders and 1 file give "2
            // folders, 1 file", and 1 folder with no files gives "1 folder".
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
            // A one-element array because the anonymous listener may only capture effectively
            // final locals. The checkbox listener writes it and the Ok handler reads it later.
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
                    // Every selected item, files included, gets its own service intent carrying
                    // the same subfolder choice.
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

            // Cancel sits on the neutral slot and only closes the dialog; nothing is queued.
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
        // Only a folder needs the subfolder question. A file is queued at once with cacheSub set
        // to false.
        if (objItem.ObjType == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(LocalResource.getInstance().GetStringID("menu_cache")));

            LayoutInflater inflater=getLayoutInflater();
            LinearLayout layout=(LinearLayout)inflater.inflate(R.layout.cache_folder_confirm, null);
            TextView path = layout.findViewById(R.id.pathView);
            // The path is wrapped in double quotes before it goes into the message format.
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
        AlertDialog.Builder builder;
        // A final copy so the clipboard listener can read the path after this method returns.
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
            // Walks the whole local folder on the calling thread before the dialog appears. The
            // result overwrites objItem.ObjSize, so the item keeps the computed size afterwards.
            objItem.ObjSize = StorageUtil.calculateDirectorySize(new File(objItem.ObjPath));
        }
        pSize.setText(StringUtil.FormatStorage(objItem.ObjSize));
        //Network folder share type: hide the size
        if (objItem.ObjPath.startsWith("\\\\")){
            // On a share path, ObjID 0 marks a folder share. Its size row is hidden but still
            // filled in above.
            if (objItem.ObjID == 0){//folder share
                pSizeTitle.setVisibility(View.GONE);
                pSize.setVisibility(View.GONE);
            }
        }
        TextView pCreateTitle = layout.findViewById(R.id.piccreatetitle);
        TextView pCreate = layout.findViewById(R.id.piccreate);
        pCreateTitle.setText(LocalResource.getInstance().GetString("viewfile_text_createtime"));
        // Cloud times are stored in UTC and converted to local time. Other sources are printed as
        // stored, so CreateTime must be non-null here.
        if (objItem.DataSource == DataSourceType.CloudStorage) {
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
        // A null or empty description shows "N/A".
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
                        // The clipboard copy and its toast happen only when the clipboard service
                        // is available.
                        if (clipboardManager != null){
                            clipboardManager.setPrimaryClip(clipData);
                            showToast("Copied to clipboard.");
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        // The dialog is shown only when it has a window. Alpha 1.0 makes it fully opaque.
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1.0f;
            window.setAttributes(lp);
            alertDialog.show();
        }
    }

    private void Transfers_manage() {
        // The progress bar is shown before the transfer screen starts. Request code 9 is the value
        // the result callback must match.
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
        // The account screen needs a logged-in customer. Otherwise the log-on prompt is shown and
        // the popup stays open.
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
        // Hides hsb and shows the left button in the toolbar, but only when both views exist.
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

        // Resets search paging so a later search starts from the first page.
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
        // Records the tab that was active before switching to 5. If the stored value was already
        // 5, it falls back to 0.
        if (preTabOfBtnLeft != 5){
            preTabOfBtnLeft = tab;
        }else{
            preTabOfBtnLeft = 0;
        }
        tab = 5;
        navigation = 5;
        if (bottom_toolbar != null)
            bottom_toolbar.setVisibility(View.GONE);
        // On the first entry the controller is created and storage permission is checked with
        // request code 101. fromRequestPermission records that a permission result is still
        // pending. Later entries only refresh the existing controller's UI.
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
            // Backup tasks are cancelled before logging off, and the cancel is written to the log
            // file.
            if (AppBase.backup_binder!=null){
                XLog.logINFOToFile(FileFolderList.class.getName(), "cancelAllTask :: logoff_App()");
                AppBase.backup_binder.cancelAllTask();
            }
            // The callback is registered before Logoff() so it is in place when log-off reports
            // back. It tells the document provider that the root changed.
            setLogoffResultCallBack(new ActivityBase.LogoffResultCallBack() {
                @Override
                public void doOffCallBack(boolean notifyNow) {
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
        // Arguments for the favorites dialog: the current item's path and name, with type 1.
        AddFavoritesDialogFragment fragment = new AddFavoritesDialogFragment();
        Bundle bundle =new Bundle();
        bundle.putString("objpath", currentObjItem.ObjPath);
        bundle.putString("objname", currentObjItem.ObjName);
        bundle.putInt("type", 1) ;
        fragment.setArguments(bundle);
        // A failure while showing the dialog is only printed. The popup is still dismissed
        // afterwards.
        try {
            fragment.show(getSupportFragmentManager(),"FavoritesDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (popWindow != null)
            popWindow.dismiss();
    }
}
