package dhq.filemanagerforandroid;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import dhq.InterFace.DoActionStateCallBack;
import dhq.adapter.AlbumFileListAdapter2_server;
import dhq.base.NewEditFileBase;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.DataSourceType;
import dhq.common.data.FileInfoRecord;
import dhq.common.data.FuncResult;
import dhq.common.data.ILogOff;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.DocumentsUtils;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;
import dhq.common.util.xlog.XLog;
import dhq.data.Commonparams;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

public class FileFolderList extends FileFolderListADESBase implements ILogOff, View.OnTouchListener, ShowStateCallBack, DoActionStateCallBack, TransferTaskListInterface {
    /**
     * Static, so the value is shared across instances. It is reset to "localsdcard" when a granted
     * storage tree is opened.
     */
    public static String currentfrom="localsdcard";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the search bar is shown, a key press closes it and consumes the event.
        if (mSearchBarLayout.isShown()){
            imageSearch.performClick();
            return true;
        }
        setStateOfMoreNow();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Runs for every back press, before any navigation decision.
        interruptThread();
        // Paths other than these four roots take this branch and always return from it. The roots
        // fall through to the selection and tab handling below.
        if (!currentPath.equalsIgnoreCase("\\sdcard") && !currentPath.equalsIgnoreCase("\\\\") && !currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_") && !currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\allpics")){
            if (currentPath.equalsIgnoreCase("\\") && tab==0) {
                // At the root of tab 0, more than one selected item is deselected first; otherwise
                // back leaves for the home screen.
                if (arrayAdapter != null  && arrayAdapter.GetSelectedCount() > 1) {
                    makeSureDeselect();
                } else {
                    Utils.goToHome(this);
                }
            }
            // Only non-root paths outside tabs 3 to 6 go up a level; those tabs, and the root,
            // switch tabs instead.
            if ((!currentPath.equalsIgnoreCase("\\"))  && (!currentPath.equalsIgnoreCase("\\\\")) && (!currentPath.equalsIgnoreCase("")) && tab!=3 && tab!=4 && tab!=5 && tab!=6) {
                goUpLevel();
            } else {
                this.ilogoff=this;
                if (tab==5) {
                    if (preTabOfBtnLeft==5) {
                        // Returning to tab 5 itself is avoided; the fallback depends on whether
                        // the customer is logged on, 0 if so, otherwise 2.
                        preTabOfBtnLeft=ApplicationBase.getInstance().Customer!=null && ApplicationBase.getInstance().Customer.IsLogon()?0:2;
                    }
                    if(hsb!=null && btnLeft!=null){
                        hsb.setVisibility(View.VISIBLE);
                        btnLeft.setVisibility(View.GONE);
                    }
                    navigation=preTabOfBtnLeft;
                    this.SwitchTab(preTabOfBtnLeft);

                }
                else if (tab==4) {
                    if (preTabOfBtnLeft==4) {
                        preTabOfBtnLeft=0;
                    }
                    if(hsb!=null && btnLeft!=null){
                        hsb.setVisibility(View.VISIBLE);
                        btnLeft.setVisibility(View.GONE);
                    }
                    navigation=preTabOfBtnLeft;
                    this.SwitchTab(preTabOfBtnLeft);
                }
                else if (tab==3) {

                    // In tab 3, back first hides the sync intro page and restores the sync panel.
                    // Only when the intro is not shown does it switch to tab 0.
                    synchronization_intro = (WebView)findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
                    if (synchronization_intro.isShown()){
                        synchronization_intro.setVisibility(View.INVISIBLE);
                        synchronization=(LinearLayout) findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
                        synchronization.setVisibility(View.VISIBLE);
                        IconTextView manageSync=(IconTextView) findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"));
                        manageSync.setText(R.string.icon_sync);
                        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
                        ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);
                    }else{
                        navigation=0;
                        this.SwitchTab(navigation);
                    }
                }
                else if (currentPath.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
                    // Moving up inside the server photo tree needs a connection; without one the
                    // back press does nothing but show a toast.
                    if (!NetworkManager.GetInternetState()) {
                        showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }
                    // A pending album selection is cleared first, and that back press does nothing
                    // else.
                    if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null && AlbumFileListAdapter2_server.mCheckStates != null && AlbumFileListAdapter2_server.mCheckStates.size() > 0){
                        AlbumFileListAdapter2_server.mCheckStates.clear();
                        serverFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                        refreshSelectedUI(true);
                        return;
                    }
                    currentPath="\\_mymobiledevices_photos_";
                    SystemSettings ss_temp = new SystemSettings(this.getApplicationContext());
                    // The new photo level is saved under CURRENT_DATASOURCE_Photos before
                    // switching to tab 6.
                    ss_temp.UpdateKey("CURRENT_DATASOURCE_Photos",currentPath);
                    ss_temp.Close();

                    navigation = 6;
                    this.SwitchTab(6);
                }
                else if (currentPath.startsWith("\\_mymobiledevices_photos_onedevice_third")) {
                    if (!NetworkManager.GetInternetState()) {
                        showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }
                    if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null && AlbumFileListAdapter2_server.mCheckStates != null && AlbumFileListAdapter2_server.mCheckStates.size() > 0){
                        AlbumFileListAdapter2_server.mCheckStates.clear();
                        serverFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                        refreshSelectedUI(true);
                        return;
                    }


                    // At the "My Mobile Devices" level itself, this branch always ends at the
                    // photos root "\_mymobiledevices_photos_".
                    if (currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices")) {
                        // The offset of 41 skips the 40-character
                        // "\_mymobiledevices_photos_onedevice_third" and the backslash after it.
                        currentPath=currentPath.substring(41);
                        if (currentPath.contains("\\"))
                            currentPath=currentPath.substring(0,currentPath.indexOf("\\"));
                        currentPath = "\\_mymobiledevices_photos_";
                    }else {
                        // strip the "\_mymobiledevices_photos_onedevice_third\My Mobile Devices\" prefix
                        currentPath=currentPath.substring(59);
                        // Only the first segment after the prefix is kept. For example,
                        // "...third\My Mobile Devices\Phone1\Camera" becomes "Phone1", so back
                        // leads to "\_mymobiledevices_photos_onedevice_sec\My Mobile
                        // Devices\Phone1".
                        if (currentPath.contains("\\"))
                            currentPath=currentPath.substring(0,currentPath.indexOf("\\"));
                        currentPath = "\\_mymobiledevices_photos_onedevice_sec\\My Mobile Devices\\"+currentPath;
                    }
                    SystemSettings ss_ = new SystemSettings(this.getApplicationContext());
                    ss_.UpdateKey("CURRENT_DATASOURCE_Photos",currentPath);
                    ss_.Close();

                    navigation = 6;
                    this.SwitchTab(6);
                }
            }
            return;
        }
        // At the roots, album selections are cleared before list selections, and here any single
        // selected list item triggers deselection.
        if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null && AlbumFileListAdapter2_server.mCheckStates != null && AlbumFileListAdapter2_server.mCheckStates.size() > 0){
            AlbumFileListAdapter2_server.mCheckStates.clear();
            serverFolderFragment.albumFileListAdapter.notifyDataSetChanged();
            refreshSelectedUI(true);
            return;
        }
        if (arrayAdapter != null && arrayAdapter.GetSelectedCount() > 0) {
            makeSureDeselect();
        }
        else if (tab==5) {
            // At the roots the fallback is always tab 0, whatever the logon state.
            if (preTabOfBtnLeft==5) {
                preTabOfBtnLeft=0;
            }
            if(hsb!=null && btnLeft!=null){
                hsb.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.GONE);
            }
            navigation=preTabOfBtnLeft;
            this.SwitchTab(preTabOfBtnLeft);
        }
        else if (tab==4) {
            if (preTabOfBtnLeft==4) {
                preTabOfBtnLeft=0;
            }
            if(hsb!=null && btnLeft!=null){
                hsb.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.GONE);
            }
            navigation=preTabOfBtnLeft;
            this.SwitchTab(preTabOfBtnLeft);
        }
        else {
            // Returning to tab 0 also requires a connection.
            if (!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            navigation=0;
            this.SwitchTab(0);
        }

    }

    /**
     * Returns the permission value of the parent of objItem, falling back to currentObjItem when
     * objItem is null.
     */
    private int getCurrentObjPermissionOfSupper(ObjItem objItem) {
        if (objItem == null) {
            objItem = currentObjItem;
        }

        // The parent path is everything before the last backslash; it is empty when the only
        // backslash is at index 0. "\A\b.txt" gives "\A", and "\\x" gives "\", which returns 0
        // without a cache lookup.
        int pos = objItem.ObjPath.lastIndexOf("\\");
        String path = "";
        if (pos > 0) {
            path = objItem.ObjPath.substring(0, pos);
        }
        if (path.equalsIgnoreCase("\\")) {
            return 0;
        }
        ObjItemDBCache objItemDBCache = new ObjItemDBCache(ApplicationBase.getInstance().getApplicationContext());
        ObjItem objItemSupper = objItemDBCache.GetSingleItemByPath(path);
        if (objItemSupper != null) {
            if (objItemSupper.ObjPath.startsWith("\\\\")) {
                return objItemSupper.Permission;
            } else if (dataSourceType == DataSourceType.LocalStorage) {
                return objItemSupper.Permission;
            } else if (objItemSupper.ObjPath.toLowerCase().startsWith(Commonparams.RecycleBin)) {
                return 5;
            }
        }
        // Also returned when the parent is not in the cache, or when no rule above matches it.
        return 7;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tempstr = "";

        switch (requestCode){
            // The all-files permission result is handled before the RESULT_OK filter, because the
            // outcome is read from PermissionUtil rather than from resultCode.
            case 101:
                if (PermissionUtil.allFilesCanAccess()) {
                    AppBase.canUseLocalStorage = true;
                    if (navigation == 2) {
                        SwitchTab(navigation);
                    }
                } else {
                    if (syncTab.welDialog != null) {
                        syncTab.welDialog.dismiss();
                    }
                    AppBase.canUseLocalStorage = false;
                    alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage_all"),
                            LocalResource.getInstance().GetStringID("reauthorization"), requestCode);
                }
                return;
        }

        // only confirmed results are handled
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                Uri uri = data.getData(); //uri: file:///mnt/sdcard/Pictures/Pic140206-15139.jpg
                if (uri != null) {
                    tempstr = uri.toString();
                }

                if (tempstr.startsWith("file://")) {
                    if (tempstr.startsWith("file:///mnt")) {
                        tempstr = tempstr.substring(11);
                    }
                    if (tempstr.startsWith("file://")) {
                        tempstr = tempstr.substring(7);
                    }
                } else if (uri != null) {
                    // A non-file URI is resolved to a filesystem path through its "_data" column.
                    String[] proj = {"_data"};
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    cursor.moveToFirst();
                    tempstr = cursor.getString(cursor.getColumnIndex(proj[0])); //  /mnt/sdcard/Pictures/Pic140206-15139.jpg
                    cursor.close();
                }
                UploadFile(tempstr, currentPath, false, null);
                break;
            case 1:
                UploadFile(mCameraFile, currentPath, false, null);
                break;
            case 2:
                if (data != null) {
                    final String sendFile = data.getStringExtra("tempFile");
                    String decodePath = sendFile;
                    try {
                        // A string that fails to decode is used as received.
                        decodePath = URLDecoder.decode(decodePath, "UTF-8");
                    } catch (Exception e) {

                    }
                    final File inFile = new File(decodePath);
                    if (!inFile.canRead()) {
                        if (Commonparams.DEBUG) {
                            Log.i("FileFolderList", "Cound't read file " + sendFile);
                        }
                        showToast("Can't read selected file!");
                        return;
                    }
                    // The upload runs in the background, and the list rebind is posted to
                    // mHandler_FMABase afterwards.
                    AsyncRun(getString(
                                    LocalResource.getInstance().GetStringID(
                                            "fflist_create_file_tip")),
                            new Runnable() {
                                public void run() {
                                    fileAPI.UploadFile(currentPath, inFile, 0, true,"",null);
                                    mHandler_FMABase.post(new Runnable() {
                                        public void run() {
                                            bindData(currentPath, true);
                                        }
                                    });
                                }
                            });
                }
                break;
            case 3:
                //content://com.android.providers.downloads.documents/tree/downloads
                //content://com.android.externalstorage.documents/tree/sdcard1%3A/document/sdcard1%3Adata
                Uri treeUri = data.getData();
                if (treeUri != null){
                    String sysKey = SystemSettings.GetValueByKey("dhq_local_root");
                    // The setting holds parts joined by "##@##"; the second part is the local root
                    // path, and nothing is stored when fewer than two parts exist.
                    String[] sysKeyStrings = sysKey.split("##@##");
                    if (sysKeyStrings.length >= 2) {
                        DocumentsUtils.saveTreeUri(this, sysKeyStrings[1], treeUri);
                    }
                }
                // Taking the persistable grant keeps read and write access to the chosen tree
                // after the app restarts.
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String sysKey = SystemSettings.GetValueByKey("dhq_local_root");
                String[] sysKeyStrings = sysKey.split("##@##");
                if (sysKeyStrings.length >= 2) {
                    String localPath = sysKeyStrings[1];
                    File localFile = new File(localPath);
                    ObjItem objItem = SetObjItem(localFile);
                    // Set before Goto so the opened root is treated as local storage.
                    currentfrom = "localsdcard";
                    Goto(objItem);
                    SetLocalView();
                }
                break;
            case 4:
                if (data != null) {
                    final String tempFile = data.getStringExtra("tempFile");
                    String decodePath = tempFile;
                    try {
                        decodePath = URLDecoder.decode(decodePath, "UTF-8");
                    } catch (Exception e) {

                    }
                    final File inputFile = new File(decodePath);
                    // A file that does not exist skips the readability check and is still passed
                    // to the upload.
                    if (inputFile.exists()) {
                        if (!inputFile.canRead()) {
                            Log.i("FileFolderList", "Cound't read file " + tempFile);
                            showToast("Can't read selected file!");
                            return;
                        }
                    }

                    new Thread(new Runnable() {
                        public void run() {
                            // Message 105 is sent before the upload and 104 after it, whatever the
                            // upload result.
                            Message msg = mHandler_FMABase.obtainMessage();
                            msg.what = 105;
                            mHandler_FMABase.sendMessage(msg);
                            FuncResult fr = fileAPI.UploadFile(currentPath, inputFile, 0, true,"",null);

                            msg = mHandler_FMABase.obtainMessage();
                            msg.what = 104;
                            mHandler_FMABase.sendMessage(msg);

                            if (fr.Result) {
                                mHandler_FMABase.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            // The list is rebound after every upload attempt, successful or not.
                            mHandler_FMABase.post(new Runnable() {
                                public void run() {
                                    bindData(currentPath, true);
                                }
                            });
                        }
                    }).start();
                }
                // Reset even when no data was returned.
                NewEditFileBase.uploadTemp = false;
                break;
            case 5:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        LocalFolderPath = extras.getString("localFolderPath");
                        Intent dst = new Intent();
                        // After the local folder is chosen, the cloud folder picker is started
                        // with request code 6. Code 6 has no case of its own here and reaches the
                        // default branch.
                        startActivityForResult(GetDestActiIntent("CloudFolder_Select"), 6);
                    }
                }
                break;
            case 7:
                Bundle extras;
                if (data!=null){
                    if((extras=data.getExtras())!=null){
                        LocalFolderPath = extras.getString("localFolderPath");
                        String localBackupPath = extras.getString("localBasePath");

                        // A backup task is created only when localBasePath is present.
                        if (localBackupPath!= null){
                            syncTab.createBackupTask(LocalFolderPath,localBackupPath);
                            syncTab.refreshBackupUI();
                        }
                    }
                }
                break;
            case 13:
                ObjItem obj = (ObjItem) data.getSerializableExtra("objItem");
                if (obj != null){
                    Goto(obj);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void toBindBackupService(int strIntent){
        // Binding happens only when both syncTab and its connection exist. The application context
        // is used, so the binding is not tied to this activity's lifetime.
        if (syncTab != null && syncTab.conn_backup != null) {
            Intent backupService = GetDestActiIntent("BackupService");
            this.getApplicationContext().bindService(backupService,syncTab.conn_backup,strIntent);
        }
    }

    @Override
    public void toShowThumbnail(){
        BackupDBOperate backDB = new BackupDBOperate(this);
        List<FileInfoRecord> file;
        String fullPath;
        // At most 10 of the newest backed-up items are checked. Only the first whose local file
        // exists is shown, then the loop stops.
        file = backDB.GetNewestBackupedItems(10);
        if (file != null && file.size() > 0){
            try{
                for (final FileInfoRecord fi : file){
                    if (fi.filePath != null)
                        fullPath = fi.filePath;
                    else
                        continue;

                    SyncTaskRecord taskRecord = backDB.getTaskRecordByDBID(fi.taskID);
                    // The cloud path is mapped to the local copy by swapping the task's cloud
                    // folder prefix for its local folder. For example, local "/sdcard/DCIM", cloud
                    // "\Backup" and file "\Backup\a.jpg" give "/sdcard/DCIM\a.jpg", which becomes
                    // "/sdcard/DCIM/a.jpg".
                    final String finalPath = ((taskRecord.localFolderPath + fullPath.substring(taskRecord.cloudFolderPath.length())).replace("\\","/"));

                    if (new File(finalPath).exists()){
                        runOnUiThread(new Runnable(){
                            public void run() {
                                try{
                                    ImageView image = (ImageView) findViewById(R.id.backupcurrentimage);
                                    if (StringUtil.IsImage(finalPath)){
                                        // Using the current drawable as the placeholder keeps the
                                        // previous thumbnail visible while loading. Disk caching
                                        // is off for these files.
                                        Glide.with((Context) mContext).load(finalPath).centerInside().placeholder(image.getDrawable())
                                                .error(R.drawable.backup_default).diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(image);
                                    }else if (StringUtil.IsMovie(finalPath)){
                                        Glide.with((Context) mContext).load(finalPath).centerInside().placeholder(image.getDrawable())
                                                .error(R.drawable.backup_default).diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(image);
                                    }else if (StringUtil.IsAudio(finalPath)){
                                        Glide.with((Context) mContext).load(finalPath).centerInside().placeholder(image.getDrawable())
                                                .error(R.drawable.audio).diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(image);
                                    }else{
                                        image.setImageResource(R.drawable.backup_default);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    XLog.logINFOToFile("Exception ",e.getMessage());
                                }
                            }
                        });
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
