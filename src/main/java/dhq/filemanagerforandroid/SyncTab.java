/*
 * Runs the backup and sync tab of the file list screen: it stages, shows and saves backup folder
 * tasks and offers a default camera sync task. The constructor fills in the backup destination
 * label and calls refreshTheBackupStatus, which wires the tab's buttons and calls refreshBackupUI,
 * which in turn runs initParams to recompute task counts and upload progress from the backup
 * database. showBackupSettings and createBackupTask both stage records in the static map
 * SyncTaskAdapter.dirList, keyed by cloud folder path, and the dialog's save or cancel button
 * commits or discards them and then clears the map. After a save, a background thread starts the
 * backup service and binds conn_backup, which publishes the binder in AppBase.backup_binder for
 * later cancel calls.
 */
package dhq.filemanagerforandroid;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import dhq.adapter.BackupLocalPathesAdapter;
import dhq.adapter.SyncTaskAdapter;
import dhq.base.AlarmServiceManager;
import dhq.common.api.APILocalFileUtil;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.ProgressInfo;
import dhq.common.data.SyncDBOperate;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.CustomDialog;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.PackageUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.xlog.XLog;
import dhq.data.Commonparams;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Every method casts mContext to FileFolderList, so the context passed in must be that activity or
 * the first cast throws ClassCastException. Of the lifecycle callbacks, only onResume does any
 * work of its own.
 */
public class SyncTab implements DefaultLifecycleObserver {
    private final Context mContext;
    /**
     * Welcome dialog built by PopupFirstBackUpDialog; it is kept in a field so that dialog's
     * button listeners can dismiss it. PopupDialogCreateDefaultSyncTask shadows it with a local of
     * the same name.
     */
    CustomDialog welDialog = null;
    /**
     * Reassigned by showBackupSettings and createBackupTask. The save and repair listeners read
     * this field when clicked, so they use whichever instance was assigned last.
     */
    private BackupDBOperate backupDBOperate;
    private SyncDBOperate syncTaskDB;
    /**
     * Held in a field because the background thread started by the create button reads its cloud
     * path after the click handler has returned.
     */
    private SyncTaskRecord sync_taskRecord2;
    /**
     * Set only when showBackupSettings builds its layout; createBackupTask re-adapts it when it is
     * non-null so a newly staged folder appears in the open dialog.
     */
    private  ListView locallistview;
    /**
     * Remembered by showBackupSettings so that onResume can update the standby label text when the
     * activity comes back to the foreground.
     */
    IconTextView standbyViewOuter = null;
    /**
     * Needs the activity's layout to be inflated already, because it looks up backup_des straight
     * away.
     */
    SyncTab(Context mContext) {
        this.mContext = mContext;
        TextView bdes =  (TextView) ((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("backup_des"));
        bdes.setVisibility(View.VISIBLE);
        // The format argument is the device's cloud root; for Build.MODEL "Pixel 7" it is \My
        // Mobile Devices\Pixel 7, since each Java "\\" is one backslash.
        bdes.setText(String.format(LocalResource.getInstance().GetString("backupserverdir"),"\\My Mobile Devices\\"+Build.MODEL));
        syncTaskDB = new SyncDBOperate(mContext.getApplicationContext());
        // Wires the tab's click listeners and fills in the status, count and progress views.
        refreshTheBackupStatus();
    }

    /**
     * Only delegates to showBackupSettings; the welcome dialog calls it after switching tabs.
     */
    void showCreateBackupPopupDialog() {
        showBackupSettings();
    }

    /**
     * Builds and shows the backup folder dialog. It first fills SyncTaskAdapter.dirList, with two
     * default records when the database has no backup task and with the stored tasks otherwise. It
     * then inflates the layout, sets the WiFi and standby labels and hooks up the buttons. Nothing
     * reaches the database until the save button runs, and both save and cancel clear dirList.
     */
    void showBackupSettings(){
        APILocalFileUtil util = new APILocalFileUtil();
        util.GetFileFolderList_sync(0L, 0L, "//sdcard", false);
        // Creates DCIM and Pictures under the external storage root when they are missing, so the
        // two default tasks proposed below point at folders that exist.
        String SDRoot = Environment.getExternalStorageDirectory().getPath();
        String dcimPath = SDRoot + "/DCIM";
        String picPath = SDRoot + "/Pictures";
        File f = new File(dcimPath);
        if (!f.exists()) {
            try {
                f.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        f = new File(picPath);
        if (!f.exists()) {
            try {
                f.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Declared final so the anonymous background thread can read their cloud paths.
        final SyncTaskRecord back_taskRecord = new SyncTaskRecord();
        final SyncTaskRecord back_taskRecord2 = new SyncTaskRecord();
        // Stored in the field rather than a local because the save and repair listeners use it
        // later.
        backupDBOperate = new BackupDBOperate(mContext);
        Cursor c = backupDBOperate.loadAllBackupTaskRecord();
        // The defaults are marked "add", so the save handler inserts them with addNoRepeat; if the
        // user cancels, they are dropped along with the rest of dirList.
        if (c.getCount() == 0) {
            // no backup task yet: propose DCIM and Pictures as defaults
            back_taskRecord.customerID = ((ApplicationBase)ApplicationBase.getInstance()).Customer.CustomerID;
            back_taskRecord.localFolderName = "DCIM";
            back_taskRecord.localFolderPath = dcimPath;
            back_taskRecord.cloudFolderName = Build.MODEL;
            // With Build.MODEL "Pixel 7" this yields \My Mobile Devices\Pixel 7\DCIM.
            back_taskRecord.cloudFolderPath = "\\My Mobile Devices\\"+Build.MODEL+"\\DCIM";
            back_taskRecord.lastSyncTime = "";
            back_taskRecord.SyncMode = "ltoc";
            back_taskRecord.SyncingState = "auto-only";
            back_taskRecord.SyncWifiOnlyState = "only";
            back_taskRecord.editState = "add" ;
            // dirList is keyed by cloudFolderPath, so a later put with the same path replaces the
            // earlier record instead of adding a second one.
            SyncTaskAdapter.dirList.put(back_taskRecord.cloudFolderPath, back_taskRecord);
            back_taskRecord2.customerID = ((ApplicationBase)ApplicationBase.getInstance()).Customer.CustomerID;
            back_taskRecord2.localFolderName = "Pictures";
            back_taskRecord2.localFolderPath = picPath;
            back_taskRecord2.cloudFolderName = Build.MODEL;
            back_taskRecord2.cloudFolderPath = "\\My Mobile Devices\\"+Build.MODEL+"\\Pictures";
            back_taskRecord2.lastSyncTime = "";
            back_taskRecord2.SyncMode = "ltoc";
            back_taskRecord2.SyncingState = "auto-only";
            back_taskRecord2.SyncWifiOnlyState = "only";
            back_taskRecord2.editState = "add" ;
            SyncTaskAdapter.dirList.put(back_taskRecord2.cloudFolderPath, back_taskRecord2);

            // Both cloud folders are requested off the UI thread as soon as the dialog is
            // prepared, whether or not the user later saves.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApplicationBase.getInstance().apiUtil.NewEditFolder(back_taskRecord.cloudFolderPath, "");
                    ApplicationBase.getInstance().apiUtil.NewEditFolder(back_taskRecord2.cloudFolderPath, "");
                }
            }).start();
            c.close();
        } else {
            // Stored tasks are marked "indb"; the save handler leaves these untouched unless the
            // adapter changes the mark to "indb_delete".
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                SyncTaskRecord item_s = backupDBOperate.CursorToBackupTaskRecord(c);
                item_s.editState = "indb";
                SyncTaskAdapter.dirList.put(item_s.cloudFolderPath, item_s);
                c.moveToNext();
            }
        }
        c.close();
        String cloudroot ="\\My Mobile Devices\\"+Build.MODEL;
        final View layout = ((FileFolderList) mContext).getLayoutInflater().inflate(LocalResource.getInstance().GetLayoutID("managebackupdirectories"), null);

        // An empty setting is treated as the default "on" and written back, the same rule that
        // refreshBackupUI applies.
        String backuponlywifi = SystemSettings.GetValueByKey("backuponlywifi");
        if (backuponlywifi.equalsIgnoreCase("")) {
            SystemSettings.SetValueByKey("backuponlywifi", "on");
            backuponlywifi = "on";
        }
        if (backuponlywifi.equalsIgnoreCase("on")) {
            ((IconTextView) layout.findViewById(LocalResource.getInstance().GetIDID("onlywifiStatu_manageBackup"))).setText(LocalResource.getInstance().GetString("onlywifistateon"));
        } else {
            ((IconTextView) layout.findViewById(LocalResource.getInstance().GetIDID("onlywifiStatu_manageBackup"))).setText(LocalResource.getInstance().GetString("onlywifistateoff"));
        }
        // isBackgroundRestricted exists only from API 28 (P), so on older releases the flag stays
        // false and the standby branch below is never taken.
        boolean isRestricted = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isRestricted = am.isBackgroundRestricted();
        }
        IconTextView standbyView = (IconTextView) layout.findViewById(LocalResource.getInstance().GetIDID("standby_manageBackup"));
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        String packageName = mContext.getPackageName();
        // Only when background work is restricted and the app is not exempt from battery
        // optimization is the view remembered in standbyViewOuter and given a click handler; on
        // both branches it is set to GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isRestricted && !pm.isIgnoringBatteryOptimizations(packageName)) {
            standbyView.setVisibility(View.GONE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                standbyView.setText(R.string.standby_ignore_stateoff);
            } else {
                standbyView.setText(R.string.standby_ignore_stateon);
            }
            standbyViewOuter = standbyView;
            standbyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FileFolderList) mContext).setStandByState(view);
                }
            });
        } else {
            standbyView.setVisibility(View.GONE);
        }
        ((TextView) layout.findViewById(R.id.textViewCloud)).setText(cloudroot);
        // The adapter is built over the live dirList map, so entries that createBackupTask adds
        // show up once the adapter is set again.
        locallistview = (ListView) layout
                .findViewById(R.id.localdirlist);
        locallistview.setDrawSelectorOnTop(false);
        locallistview.setAdapter(new BackupLocalPathesAdapter(mContext,
                SyncTaskAdapter.dirList));
        // The folder picker result comes back to the activity's onActivityResult with request code
        // 7.
        layout.findViewById(R.id.addNewDirectory_manageBackup)
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        final Intent intent = ActivityBase.GetDestActiIntent("Folder_Select_Backup");
                        ((FileFolderList)mContext).startActivityForResult(intent, 7);
                    }
                });
        // Confirming calls deleteFilesByTaskID with the DBID of every record currently in dirList,
        // whatever its editState. The dialog cannot be cancelled by touching outside it, so the
        // user has to pick one of the two buttons.
        layout.findViewById(R.id.repair_manageBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(LocalResource.getInstance().GetString("repair_backup_task_title"));
                builder.setMessage(LocalResource.getInstance().GetString("repair_backup_task_content"));
                builder.setPositiveButton(LocalResource.getInstance().GetStringID("repair_backup_task_run"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Iterator iter = SyncTaskAdapter.dirList.entrySet().iterator();
                                while(iter.hasNext())
                                {
                                    Map.Entry<String,SyncTaskRecord> entry = (Map.Entry)iter.next();
                                    SyncTaskRecord val = entry.getValue();
                                    backupDBOperate.deleteFilesByTaskID(val.DBID);
                                }
                            }
                        });
                builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(false);
                AlertDialog alertDialog =builder.create();
                alertDialog.show();
            }
        });

        //onlywifiStatu_manageBackup
        layout.findViewById(R.id.onlywifiStatu_manageBackup)
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        ((FileFolderList)mContext).setOnlyWiFiState(v);
                    }
                });


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(LocalResource.getInstance().GetString("backup_directory_detail"));
        builder.setView(layout);
        // isRestricted is reassigned above, so it is not effectively final; this copy lets the
        // anonymous save listener capture its value.
        final boolean finalIsRestricted = isRestricted;
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_savechanges"),
                new DialogInterface.OnClickListener() {
                    // Commits the staged edits by editState. "add" is inserted. "indb" and
                    // "add_delete" need no database work, because a staged record that was removed
                    // was never stored. "indb_delete" deletes the task row and its file records
                    // and, when a binder is bound, cancels that task. Any insert or delete sets
                    // bcancell, which later cancels all running tasks so the service works from
                    // the new task set.
                    public void onClick(DialogInterface dialog, int whichButton ) {
                        dialog.dismiss();
                        Iterator iter = SyncTaskAdapter.dirList.entrySet().iterator();
                        boolean bcancell =false;
                        while(iter.hasNext())
                        {
                            Map.Entry<String,SyncTaskRecord> entry = (Map.Entry)iter.next();
                            SyncTaskRecord val = (SyncTaskRecord) entry.getValue();
                            if (val.editState.equalsIgnoreCase("add")) {
                                backupDBOperate.addNoRepeat(val);
                                bcancell =true;
                            } else if (val.editState.equalsIgnoreCase("indb")) {
                            } else if (val.editState.equalsIgnoreCase("add_delete")) {
                            } else if (val.editState.equalsIgnoreCase("indb_delete")) {
                                backupDBOperate.delete(val, "");
                                backupDBOperate.deleteFilesByTaskID(val.DBID);
                                bcancell = true;
                                if (AppBase.backup_binder != null) {
                                    AppBase.backup_binder.cancelTaskByDel(val.DBID);
                                }
                            }
                        }
                        // Cleared so the next opening of the dialog reloads from the database
                        // rather than reusing staged state.
                        SyncTaskAdapter.dirList.clear();
                        if (bcancell) {
                            if (AppBase.backup_binder != null) {
                                LogUtil.logBackUpInfoToFile("cancelAllTask 3");

                                XLog.logINFOToFile(SyncTab.class.getName(),"cancelAllTask :: button->saveChanges");
                                AppBase.backup_binder.cancelAllTask();
                            }
                        }

                        // Saving always switches the backup feature on before the status views are
                        // refreshed, so refreshTheBackupStatus shows "On".
                        SystemSettings.SetValueByKeyWithNoUserID( "backupFeatureOnOrOff", "on");
                        refreshBackupUI();
                        refreshTheBackupStatus();
                        ((TextView) ((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);
                        ((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
                        ((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
                        //region auto sync backup
                        BackupDBOperate backupDBOperate = new BackupDBOperate(mContext);
                        Cursor c = backupDBOperate.loadAllBackupTaskRecord();
                        // The service is started and bound only when at least one backup task is
                        // stored after the save.
                        if (c != null && c.getCount() >= 1) {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AlarmServiceManager.startBackup(mContext);
                                    // wait for the backup service to come up, then bind to it
                                    for(int k=10;k>0;k--) {
                                        try{
                                            Thread.sleep(1200);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        if (PackageUtil.serviceIsRunningOfAppSelf(Commonparams.backupServicePath)) {
                                            Intent aIntent;
                                            aIntent = ActivityBase
                                                    .GetDestActiIntent("BackupService");
                                            // Binding goes through the application context, so the
                                            // connection is not tied to the activity instance that
                                            // opened the dialog.
                                            mContext.getApplicationContext()
                                                    .bindService(aIntent, conn_backup,
                                                            Context.BIND_IMPORTANT);
                                            break;
                                        }
                                    }
                                }
                            });
                            thread.start();
                            c.close();
                            backupDBOperate.close();
                        } else {
                            if (c != null) {
                                c.close();
                            }
                            backupDBOperate.close();
                        }
                        //endregion
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)  {
                            if (finalIsRestricted && !pm.isIgnoringBatteryOptimizations(packageName)) {
                                ((FileFolderList) mContext).setStandByState(null);
                            }
                        }
                    }
                });
        // Cancel drops every staged record. The database stays unchanged, but cloud folders
        // already requested for defaults or picked folders are not removed.
        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        SyncTaskAdapter.dirList.clear();
                    }
                });
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        builder.setCancelable(false);

        AlertDialog alertDialog =builder.create();
        alertDialog.show();
        // On API 33 (TIRAMISU) and above, the notification permission check is made with request
        // code 107 right after the dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)  {
            PermissionUtil.checkPostNotificationPermission(((FileFolderList) mContext),107);
        }

    }
    /**
     * Normalizes the stored backupFeatureOnOrOff value and shows it. Empty or "off" (in any case)
     * is stored as "off"; any other value, such as "ON" or "yes", is stored as "on". Listeners are
     * set again on every call, and since setOnClickListener replaces the old listener, repeated
     * calls do not stack handlers.
     */
    void refreshTheBackupStatus(){
        TextView backupFeatureStatusTextView = (TextView) ((FileFolderList)mContext)
                .findViewById(LocalResource.getInstance().GetIDID("backupFeatureStatus"));
        IconTextView backupFeatureStatusIconTextView = (IconTextView) ((FileFolderList)mContext)
                .findViewById(LocalResource.getInstance().GetIDID("backupFeatureOnOrOff"));
        String backupFeatureOnOrOff = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
        if (backupFeatureOnOrOff.equalsIgnoreCase("")
                || backupFeatureOnOrOff.equalsIgnoreCase("off")) {
            SystemSettings.SetValueByKeyWithNoUserID("backupFeatureOnOrOff", "off");
            backupFeatureStatusIconTextView.setText(R.string.icon_checkoff);
            backupFeatureStatusTextView.setText("Off");
        } else {
            SystemSettings.SetValueByKeyWithNoUserID("backupFeatureOnOrOff", "on");
            backupFeatureStatusIconTextView.setText(R.string.icon_checkon);
            backupFeatureStatusTextView.setText("On");
            backupFeatureStatusTextView.setTextColor(LocalResource.getInstance().GetColorID("synctext_color"));
        }
        ((FileFolderList)mContext).findViewById(R.id.standby_ignore_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationBase.getInstance().checkStandby();
            }
        });
        ((FileFolderList)mContext).findViewById(R.id.backupFeatureOnOrOff_outer).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((FileFolderList)mContext).backupOnOrOff();
            }
        });
        ((FileFolderList)mContext).findViewById(R.id.backupFeatureOnOrOff).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((FileFolderList)mContext).backupOnOrOff();
            }
        });

        ((FileFolderList)mContext).findViewById(R.id.showBackupDailog_outer).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showBackupSettings();
            }
        });
        ((FileFolderList)mContext).findViewById(R.id.showBackupDailog_itv).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showBackupSettings();
            }
        });

        ((FileFolderList)mContext).findViewById(R.id.addSyncTask_ll).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((FileFolderList)mContext).checkPermission_newSync();
            }
        });
        ((FileFolderList)mContext).findViewById(R.id.addSyncTask_itv).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((FileFolderList)mContext).checkPermission_newSync();
            }
        });
        ((FileFolderList)mContext).findViewById(R.id.addSyncTask_tv).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((FileFolderList)mContext).checkPermission_newSync();
            }
        });
        // Always finishes by recomputing the task count and progress.
        refreshBackupUI();
    }
    /**
     * Read and reset by initParams; false suppresses exactly one progress callback.
     */
    private boolean mAgain=true;
    /**
     * Lets a caller skip the next backupRefreshCallback update; initParams sets the flag back to
     * true afterwards.
     */
    public void refreshBackupUI(boolean mAgain){
        this.mAgain = mAgain;
        refreshBackupUI();
    }
    /**
     * Shows the number of backup tasks, adds the WiFi-only note, and toggles between the
     * add-a-task prompt and the scan and last-backup area, then refreshes progress.
     */
    void refreshBackupUI() {
        String backuponlywifi = SystemSettings.GetValueByKey("backuponlywifi");
        if (backuponlywifi.equalsIgnoreCase("")) {
            SystemSettings.SetValueByKey("backuponlywifi", "on");
            backuponlywifi = "on";
        }

        TextView totalandfinisheddirectories = (TextView) ((FileFolderList)mContext).findViewById(R.id.totalandfinisheddirectories);
        BackupDBOperate backupDBOperate = new BackupDBOperate(mContext);
        Cursor c = backupDBOperate.loadAllBackupTaskRecord();
        ((FileFolderList)mContext).SetSyncViewVisible();
        int totaldirectories = c.getCount();
        // For 3 tasks this gives "3" plus the label plus "s"; for 1 or 0 tasks no "s" is appended.
        String totalandfinisheddirectoriesText = c.getCount() + LocalResource.getInstance().GetString("totalandfinisheddirectories");
        if (totaldirectories > 1) {
            totalandfinisheddirectoriesText += "s";
        }
        totalandfinisheddirectories.setText(totalandfinisheddirectoriesText);
        if (backuponlywifi.equalsIgnoreCase("on")) {
            int total = totalandfinisheddirectoriesText.length();
            // total is the length before the suffix, and adding 2 skips the ", ", so the span
            // covers exactly "backup on WiFi only". For a 20-character count text, the span runs
            // from 22 to 41.
            totalandfinisheddirectoriesText+=", backup on WiFi only";
            SpannableString ss = new SpannableString(totalandfinisheddirectoriesText);
            ss.setSpan(new URLSpan(""), total+2, totalandfinisheddirectoriesText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalandfinisheddirectories.setText(ss);
        } else {
            totalandfinisheddirectories.setText(totalandfinisheddirectoriesText);
        }
        totalandfinisheddirectories.setClickable(true);
        totalandfinisheddirectories.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showBackupSettings();
            }
        });

        TextView theuploadingdirectory = ((TextView) ((FileFolderList)mContext)
                .findViewById(R.id.theuploadingdirectory));

        RelativeLayout scanuploadandlastbackupTime_outer = ((RelativeLayout) ((FileFolderList)mContext)
                .findViewById(R.id.scanuploadandlastbackupTime_outer));
        // With no tasks, the prompt text is shown and the scan area is hidden. Otherwise the text
        // view is cleared only while it still holds the prompt, so progress text written elsewhere
        // survives.
        if (c.getCount() == 0) {
            theuploadingdirectory.setText(LocalResource.getInstance().GetString("addabackuptask"));
            theuploadingdirectory.setVisibility(View.VISIBLE);
            scanuploadandlastbackupTime_outer.setVisibility(View.INVISIBLE);
        } else {
            if (theuploadingdirectory.getText().toString().startsWith("Add a backup")) {
                theuploadingdirectory.setText("");
            }
            scanuploadandlastbackupTime_outer.setVisibility(View.VISIBLE);
        }
        c.close();
        initParams();
    }
    /**
     * Aggregates upload progress from GetItemstoUpload. Rows whose column 3 is "1" count as files,
     * and those whose column 6 equals "uploaded_f" (in any case) count as done. Byte totals come
     * from CalculateTotalSize and CalculateFinishedSize. For 25 of 200 bytes done, progress2 is 25
     * * 1.0 / 200 * 100 = 12.5.
     */
    private void initParams() {
        BackupDBOperate backupDBOperate = new BackupDBOperate((Context) mContext);
        Cursor cursor = backupDBOperate.GetItemstoUpload();
        // A null or closed cursor skips both the callback and the reset of mAgain, so a pending
        // suppression carries over to the next call.
        if (cursor != null && cursor.isClosed() == false) {
            cursor.moveToFirst();

            long totalSize = backupDBOperate.CalculateTotalSize(); // Bytes
            ProgressInfo pi = new ProgressInfo();
            pi.totalSize = totalSize;
            pi.doneSize = (long) backupDBOperate.CalculateFinishedSize();
            pi.totalNum = 0;
            pi.doneNum = 0;
            while (cursor.isAfterLast() == false) {
                String isfile = cursor.getString(3);
                cursor.getString(9);
                if (isfile.equals("1")) {
                    pi.totalNum++;
                    String uploadState = cursor.getString(6);
                    if (uploadState != null
                            && uploadState.equalsIgnoreCase("uploaded_f")) {
                        pi.doneNum++;
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
            // A zero total leaves progress2 at its default and avoids dividing by zero.
            if (totalSize > 0) {
                pi.progress2 = (double) (pi.doneSize * 1.0 / totalSize) * 100;
            }
            if(mAgain)
            ((FileFolderList) mContext).backupRefreshCallback.Update(pi);
            // Reset so that only one update is ever suppressed per refreshBackupUI(false) call.
            mAgain=true;
        }

    }

    /**
     * On connect, publishes the binder globally, routes the service's progress updates to the
     * activity's backupRefreshCallback, and hands the binder this connection. Disconnect does
     * nothing, so AppBase.backup_binder keeps its last value.
     */
    ServiceConnection conn_backup = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppBase.backup_binder = (BackupService.BackupBinder) service;
            AppBase.backup_binder
                    .SetupUIHandler(((FileFolderList) mContext).backupRefreshCallback);
            AppBase.backup_binder.setConnection(this);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Stages a backup task for a picked folder and derives its cloud path from the local path
     * relative to rootPath, after giving rootPath a trailing slash. A local path no longer than
     * rootPath maps to the device's cloud root. When rootPath contains PathUtil.GetSDCardRoot(),
     * the remainder is used with / turned into \. Otherwise the root folder's name is put in
     * front. For root /storage/X and local /storage/X/Music, the second case gives \My Mobile
     * Devices\<model>\X\Music.
     */
    void createBackupTask(final String localFolderPath,String rootPath){
        final SyncTaskRecord back_taskRecord = new SyncTaskRecord();
        if(!rootPath.endsWith("/")){
            rootPath = rootPath+ "/";
        }
        backupDBOperate = new BackupDBOperate((Context) mContext);
        back_taskRecord.customerID = ((ApplicationBase)ApplicationBase.getInstance()).Customer.CustomerID;
        // Every task staged here gets the local folder name "Camera", whatever folder was picked.
        back_taskRecord.localFolderName = "Camera";

        back_taskRecord.localFolderPath = localFolderPath;
        back_taskRecord.cloudFolderName = Build.MODEL;
        // This compares lengths only; it does not check that localFolderPath starts with rootPath
        // before the substring call.
        if(localFolderPath.length() <= rootPath.length()){
            back_taskRecord.cloudFolderPath = "\\My Mobile Devices\\"+Build.MODEL+"\\";
        }else {
            if(rootPath.contains(PathUtil.GetSDCardRoot())){
                back_taskRecord.cloudFolderPath = "\\My Mobile Devices\\" + Build.MODEL + "\\" + localFolderPath.substring(rootPath.length()).replace("/","\\");
            }else{
                // File strips the trailing slash, so getName on "/storage/X/" returns "X".
                File file = new File(rootPath);
                back_taskRecord.cloudFolderPath = "\\My Mobile Devices\\" + Build.MODEL + "\\" + file.getName()+"\\" + localFolderPath.substring(rootPath.length()).replace("/","\\");
            }
        }
        back_taskRecord.lastSyncTime = "";
        back_taskRecord.SyncMode = "ltoc";
        back_taskRecord.SyncingState = "auto-only";
        back_taskRecord.SyncWifiOnlyState = "only";
        back_taskRecord.editState = "add" ;
        // The cloud folder is requested at once, even though the record is only written if the
        // dialog is saved.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApplicationBase.getInstance().apiUtil.NewEditFolder(back_taskRecord.cloudFolderPath, "");

            }
        }).start();
        // The record is staged only; the save handler in showBackupSettings inserts it because its
        // editState is "add".
        if(SyncTaskAdapter.dirList!=null) {
            SyncTaskAdapter.dirList.put(back_taskRecord.cloudFolderPath, back_taskRecord);
        }
        if( locallistview != null){
            locallistview.setAdapter(new BackupLocalPathesAdapter(mContext,
                SyncTaskAdapter.dirList));
        }
    }

    //createnewsyncTask
    void createSync(){
        // The picked folder comes back to the activity's onActivityResult with request code 5.
        final Intent intent = ActivityBase.GetDestActiIntent("Folder_Select");
        ((FileFolderList)mContext).startActivityForResult(intent, 5);
    }

    /**
     * Only delegates to the default camera sync task dialog.
     */
    void syncPicAndPhoto() {
        PopupDialogCreateDefaultSyncTask();
    }

    /**
     * Shows the welcome dialog. Its create button reveals the sync panel, selects tab 3, refreshes
     * the backup status and then opens the backup settings dialog; the other two controls only
     * dismiss it.
     */
    void PopupFirstBackUpDialog() {
        final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewNoteSyncConfirm = layoutInflater.inflate(LocalResource.getInstance().GetLayoutID("popupfirstlogindialog"),null);
        welDialog = new CustomDialog((Context) mContext, viewNoteSyncConfirm);
        Button btnNoCreate = (Button) viewNoteSyncConfirm.findViewById(LocalResource.getInstance().GetIDID("btnNoCreate"));
        btnNoCreate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                welDialog.dismiss();
            }
        });
        Button btnCreate = (Button) viewNoteSyncConfirm.findViewById(LocalResource.getInstance().GetIDID("btnCreate"));
        btnCreate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((FileFolderList)mContext).synchronization_intro= (WebView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
                ((FileFolderList)mContext).synchronization_intro.setVisibility(View.INVISIBLE);
                ((FileFolderList)mContext).synchronization = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
                ((FileFolderList)mContext).synchronization.setVisibility(View.VISIBLE);
                ((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_sync);
                ((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
                ((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
                ((TextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);
                // The static navigation field is set before SwitchTab, and SwitchTab receives it
                // as its argument.
                FileFolderListADESBase.navigation=3;
                ((FileFolderList)mContext).SwitchTab(FileFolderListADESBase.navigation);
                refreshTheBackupStatus();
                showCreateBackupPopupDialog();
                welDialog.dismiss();
            }
        });
        ImageView fflist_closewindow = (ImageView)viewNoteSyncConfirm.findViewById(LocalResource.getInstance().GetIDID("fflist_closewindow"));
        fflist_closewindow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                welDialog.dismiss();
            }
        });
        welDialog.show();
    }

    /**
     * Offers to create a default "Camera" sync task unless the current customer already has one
     * whose cloud folder name is this device's model; in that case it shows a toast and returns
     * without a dialog.
     */
    private void PopupDialogCreateDefaultSyncTask() {

        syncTaskDB = new SyncDBOperate(mContext);
        Cursor c = syncTaskDB.loadAllSyncTaskRecord();
        // On an empty cursor, moveToFirst fails and isAfterLast returns true, so the loop body
        // never runs.
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            SyncTaskRecord item_s = syncTaskDB.CursorToSyncTaskRecord(c);
            if ((item_s.customerID == ((ApplicationBase)ApplicationBase.getInstance()).Customer.CustomerID && item_s.localFolderName
                    .equals("Camera")) && item_s.cloudFolderName.equals(Build.MODEL)) {
                ((FileFolderList)mContext).toastSync = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                ((FileFolderList)mContext).toastSync.setGravity(Gravity.CENTER, 0, 0);
                ((FileFolderList)mContext).toastSync
                        .setText(LocalResource.getInstance().GetString("filefolderlistbaseDefaultTaskAlreadyExist"));
                ((FileFolderList)mContext).toastSync.show();
                syncTaskDB.close();
                c.close();
                return;
            }
            c.moveToNext();
        }
        c.close();
        syncTaskDB.close();

        final LayoutInflater inflater = (LayoutInflater) ((FileFolderList)mContext)
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewSyncConfirm = inflater.inflate(LocalResource.getInstance().GetLayoutID("popupfirstlogindialog"), null);
        // Local and final so the listeners can capture it; it shadows the field of the same name.
        final CustomDialog welDialog = new CustomDialog((Context) mContext, viewSyncConfirm);
        Button btnNoCreate = (Button) viewSyncConfirm.findViewById(LocalResource.getInstance().GetIDID("btnNoCreate"));
        btnNoCreate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                welDialog.dismiss();
            }
        });
        Button btnCreate = (Button) viewSyncConfirm.findViewById(LocalResource.getInstance().GetIDID("btnCreate"));
        btnCreate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sync_taskRecord2 = new SyncTaskRecord();
                syncTaskDB = new SyncDBOperate(mContext);
                // In the mounted, unmounted or read-only states, DCIM/Camera is used if it exists;
                // otherwise Pictures is used and created if needed. In any other state, the
                // DCIM/Camera path computed above is kept even if it does not exist.
                String state = Environment.getExternalStorageState();
                String dest_path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM + "/Camera").getAbsolutePath();
                if (state.equals(Environment.MEDIA_MOUNTED)
                        || state.equals(Environment.MEDIA_UNMOUNTED)
                        || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                    File destDir = Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM + "/Camera");
                    File destDir2 = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // fall back to Pictures when there is no camera folder
                    if (destDir.exists() == false) {
                        if (destDir2.exists() == false) {
                            destDir2.mkdirs();
                        }
                        dest_path = destDir2.getAbsolutePath();
                    } else {
                        dest_path = destDir.getAbsolutePath();
                    }
                }
                sync_taskRecord2.customerID = ((ApplicationBase)ApplicationBase.getInstance()).Customer.CustomerID;
                sync_taskRecord2.localFolderName = "Camera";
                sync_taskRecord2.localFolderPath = dest_path;
                sync_taskRecord2.cloudFolderName = Build.MODEL;
                // The cloud path is the device root itself, with no subfolder. Unlike backup
                // tasks, the record is written to the database at once, with SyncMode "both".
                sync_taskRecord2.cloudFolderPath = "\\My Mobile Devices\\"+Build.MODEL;
                sync_taskRecord2.lastSyncTime = "";
                sync_taskRecord2.SyncMode = "both";
                sync_taskRecord2.SyncingState = "auto-only";
                sync_taskRecord2.SyncWifiOnlyState = "only";
                syncTaskDB.add(sync_taskRecord2, "sync_task");
                syncTaskDB.close();
                // The cloud folder is requested off the UI thread after the database insert.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((ApplicationBase)ApplicationBase.getInstance()).apiUtil.NewEditFolder(sync_taskRecord2.cloudFolderPath, "");
                    }
                }).start();
                ((FileFolderList)mContext).toastSync = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                ((FileFolderList)mContext).toastSync.setGravity(Gravity.CENTER, 0, 0);
                ((FileFolderList)mContext).toastSync.setText(LocalResource.getInstance().GetString("filefolderlistbaseDefaultTaskCreated"));
                ((FileFolderList)mContext).toastSync.show();
                welDialog.dismiss();
            }
        });
        ImageView fflist_closewindow = (ImageView)viewSyncConfirm.findViewById(LocalResource.getInstance().GetIDID("fflist_closewindow"));
        fflist_closewindow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                welDialog.dismiss();
            }
        });
        welDialog.show();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onCreate(lifecycleOwner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onStart(lifecycleOwner);
    }

    /**
     * Updates the remembered standby label from the current battery optimization state, then shows
     * the background restriction banner only on API 28 and above when the app is restricted and
     * not exempt. The banner lookup sits outside the try block, so an error there is not caught.
     */
    @Override
    public void onResume(@NonNull LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onResume(lifecycleOwner);
        try {
            if (standbyViewOuter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    standbyViewOuter.setVisibility(View.GONE);
                    String packageName = mContext.getPackageName();
                    PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                    if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                        standbyViewOuter.setText(R.string.standby_ignore_stateoff);
                    } else {
                        standbyViewOuter.setText(R.string.standby_ignore_stateon);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        View backgroundrestrict_issue = ((FileFolderList) mContext).findViewById(R.id.backgroundrestrict_issue);
        boolean isRestricted = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isRestricted = am.isBackgroundRestricted();
        }
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        String packageName = mContext.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isRestricted && !pm.isIgnoringBatteryOptimizations(packageName)) {
            backgroundrestrict_issue.setVisibility(View.VISIBLE);
        }else{
            backgroundrestrict_issue.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onPause(lifecycleOwner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onStop(lifecycleOwner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onDestroy(lifecycleOwner);
    }
}
