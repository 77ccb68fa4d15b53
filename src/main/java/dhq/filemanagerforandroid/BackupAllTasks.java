/*
 * Runs one automatic backup pass over a set of folder tasks and uploads the local media files that
 * still need sending. If a task has no database rows yet, the pass first copies that task's cloud
 * folder tree into the database. It then walks the local folders to mark which files need
 * uploading, and finally sends the pending rows one by one. StartAllTasks drives the pass through
 * doBackup, whose scan steps run in a fixed order (server fetch, local compare, pruning of other
 * tasks' rows) before DoAction performs the uploads; afterwards StartAllTasks stamps lastSyncTime
 * and recounts progress. Each row's doState in backupDB is the state shared between scan and
 * upload, and the cancelled flag set by Stop is polled by the scan and upload loops. This object
 * is also the upload progress handler, so transferred bytes flow back into the same ProgressInfo
 * and into an events-log record.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import dhq.common.api.APIDelete;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.BackupEventInfo;
import dhq.common.data.BackupEventInfoDBOperate;
import dhq.common.data.FileInfoRecord;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ProgressInfo;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;
import dhq.data.Commonparams;
import dhq.fragment.ViewEventLogsDialogFragment;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Backup all tasks , mainly in this class to do scan and upload
 * For every task folder, will first scan to insert files under this folder to db,
 * Will upload all the files of database, each file has 5 status:
 * 1. insert_l_n ：new file comes from local when first time to scan this folder and puts into db
 * 2. insert_s ：new file comes from server when first time to scan this folder and puts into db
 * 3. uploaded_f ：if this item has been uploaded
 * 4. uploading：if it is uploading
 * 5. upload ：new file comes needs to upload
 */
public class BackupAllTasks implements ITransferTaskManagerProgressHandler {

    /**
     * Events-log record for this pass; upload creates it lazily on the first file actually sent,
     * then updates it with partial and finished sizes.
     */
    private BackupEventInfo backupEventInfo;
    /**
     * Milliseconds at construction, used as the events-log ID and returned by getBackupProcessID;
     * Stop sets it to 0.
     */
    private long backupProcessID = 0;
    private Date startTime = new Date();
    /**
     * Set only when the constructor gets a non-empty array; the scan and upload methods iterate it
     * without a null check.
     */
    private SyncTaskRecord[] backupTasks = null;
    /**
     * Opened in the constructor; StartAllTasks closes it on each of its return paths.
     */
    private BackupDBOperate backupDB = null;
    private ProgressInfo progressInfo = null;
    /**
     * Bytes done across all files: seeded from the database by initParams or DoAction, then grown
     * by every upload callback chunk.
     */
    private long doneSizeALLFILEs = 0;
    /**
     * Bytes of all rows as counted by the database; progress percentages are only computed while
     * this is above zero.
     */
    private long totalSize = 0;
    /**
     * Set by Stop and never cleared here; checked between scan steps, inside the server walk and
     * the upload loop, and exposed through IfCancelled.
     */
    private boolean cancelled = false;
    /**
     * Set true in DoAction when a row in state upload or insert_l_n is passed to upload;
     * StartAllTasks uses it to choose how lastSyncTime is stamped.
     */
    private boolean realDoneBackTask = false; // photo backup task done or not -- for events logs
    private final String TAG ="BackupAllTasks";

    /**
     * Accepts folders and visible media files, skipping names that start with ".".
     */
    private final FileFilter myFileFilter = file -> (StringUtil.isMedia(file.getName()) || !file.isFile()) && !file.isHidden() && !file.getName().startsWith(".");
    /**
     * Created by upload on the first file sent or by addIssuesInEventsLogs; while it is non-null,
     * upload and Update also write backupEventInfo through it.
     */
    private BackupEventInfoDBOperate eventInfoDBOperate;
    /**
     * Caller tag that upload puts in front of each backup log line.
     */
    private String StartFrom ="";
    /**
     * Cleared by serverSubFolders on a network error or a cancel; it is tested at every recursion
     * level, so one failure unwinds the whole walk and doBackup drops that task's rows.
     */
    private boolean getServerFlagOk = true;
    /**
     * Number of visible files found by treefilesCount in the first local pass.
     */
    private int Counter;
    /**
     * Share of scan progress that each visited file adds; with 140 files it is 70 / 140 = 0.5.
     */
    private double perFileOccurOfSeventy = 0;
    /**
     * Time of the last report, shared by UpdateScanProgress and UpdateProgress for throttling.
     */
    private Date lastUpdateTime = new Date();
    private final Handler handler;
    private Context mContext;
    /**
     * Central automatic backup class
     * @param syncTaskRecords to do the tasks
     * @param context        from frame
     * @param binder         AppBase.backup_binder
     */
    BackupAllTasks(SyncTaskRecord[] syncTaskRecords, Context context, Binder binder) {
        // Bound to the main looper, so toasts posted through it show on the UI thread whatever
        // thread runs the backup.
        handler = new Handler(Looper.getMainLooper());
        this.Counter = 0;

        // With no tasks, backupTasks, backupDB and progressInfo stay null; only the handler and
        // Counter are set.
        if (syncTaskRecords == null || syncTaskRecords.length <= 0)
            return;
        backupTasks = syncTaskRecords;
        backupDB = new BackupDBOperate(context);
        progressInfo = new ProgressInfo();
        progressInfo.taskID = -100L;
        progressInfo.progress2 = 0.0;
        this.mContext = context;
        // Stored in the static field that every reporting method reads; a null binder keeps
        // whatever was stored before.
        if (binder != null)
            AppBase.backup_binder = (BackupService.BackupBinder) binder;
        // This value becomes the event ID once upload creates the events-log record.
        backupProcessID = System.currentTimeMillis();
        startTime = new Date();
        this.eventInfoDBOperate = null;
    }

    void Stop() {
        // The flag makes the scan and upload loops return at their next check; the process ID is
        // zeroed and one last report is sent.
        cancelled = true;
        ViewEventLogsDialogFragment.isDoing_backup = false;
        this.backupProcessID = 0;
        UpdateProgress();
    }

    /**
     * central methods for automatic backup
     *
     * @param startFrom caller tag written into the backup log
     */
    void StartAllTasks(String startFrom) {
        this.StartFrom = startFrom;

        // Without storage permission nothing is scanned, and the database opened by the
        // constructor is closed here.
        if (!PermissionUtil.checkStoragePermission(AppBase.getInstance())) {
            if (backupDB != null)
                backupDB.close();
            return; // Permission judgement and ask
        }

        // A Stop before the pass began only reports progress and closes the database.
        if (cancelled) {
            UpdateProgress();
            if (backupDB != null)
                backupDB.close();
            return;
        }

        // The loop stops at the first task whose local folder exists, and an exception for a path
        // counts as missing; the pass ends with status -2 only when every folder is missing.
        boolean anyLocalFolderExists = false;
        for(SyncTaskRecord object:backupTasks){
            String localFolderPath = object.localFolderPath;
            try{
                File myLocalFolder = new File(localFolderPath);
                anyLocalFolderExists = myLocalFolder.exists();
            }catch(Exception e){
                e.printStackTrace();
                anyLocalFolderExists = false;
            }
            if(anyLocalFolderExists)
                break;
        }
        if(!anyLocalFolderExists){
            progressInfo.desc = "Local files do not exist.";
            progressInfo.status = -2;
            UpdateProgress();
            backupDB.close();
            return;
        }

        XLog.logINFOToFile(TAG, "do service middle...4");
        realDoneBackTask = false;
        // Runs the whole scan and upload; it returns early on cancel, server failure or an
        // exception, and the lastSyncTime stamping below still runs.
        doBackup(); // scan and upload
        XLog.logINFOToFile(TAG, "do service middle...5");

        // Read after the uploads; true marks a manual backup request held by the binder.
        boolean shouldDoBackup = false;
        if (AppBase.backup_binder != null) {
            shouldDoBackup = AppBase.backup_binder.shouldDoBackup();
        }

        // every automatic backup -- update task table "lastSyncTime"
        if (!realDoneBackTask && !shouldDoBackup) {
            // nothing was uploaded: only set "lastSyncTime" for tasks that have none yet
            String dateStr = StringUtil.DateToStr(new Date());
            for (SyncTaskRecord backupTask : backupTasks) {
                SyncTaskRecord sr = backupDB.getTaskRecordByDBID(backupTask.DBID);
                if (sr != null && (sr.lastSyncTime == null || sr.lastSyncTime.equalsIgnoreCase(""))) {
                    sr.lastSyncTime = dateStr;
                    backupDB.update(sr, "backup_task");
                }
            }
        } else {
            // Reached when something was uploaded or a manual run was requested. The request flag
            // is cleared and every task's lastSyncTime is overwritten with the current time.
            if (shouldDoBackup && AppBase.backup_binder != null) {
                AppBase.backup_binder.setShouldDoBackup(false);//Do not need to manually back up
            }
            String dateStr = StringUtil.DateToStr(new Date());
            for (SyncTaskRecord backupTask : backupTasks) {
                SyncTaskRecord sr = backupDB.getTaskRecordByDBID(backupTask.DBID);
                if (sr != null) {
                    sr.lastSyncTime = dateStr;
                    backupDB.update(sr, "backup_task");
                }
            }
        }
        // Reset so a later call on this object starts from false.
        realDoneBackTask = false;

        // Recounts totals from the database after the uploads, so the final report reflects stored
        // rows rather than the in-memory counters.
        initParams();
        ViewEventLogsDialogFragment.isDoing_backup = false;
        backupDB.close();
    }

    /**
     * get all child items -recursive - contains child folders and child files
     *
     * @param folderPath -- server folder path
     * @param sr         -- task
     */
    private void serverSubFolders(String folderPath, SyncTaskRecord sr) {
        // Lists the folder's children; a file child becomes an insert_s row and a folder child is
        // walked by recursion.
        FuncResult result = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0, 0, folderPath, true);
        XLog.logINFOToFile(TAG, " cloudFolder :: " + sr.cloudFolderPath);
        // A network failure is recognised only by matching Description against the localized
        // message or the fixed English text. On a match the user sees a toast and the flag stops
        // the walk.
        if (result != null && result.Description != null && (result.Description.equalsIgnoreCase(
                LocalResource.getInstance().GetString("API_Descr_NetworkError")) || result.Description.equalsIgnoreCase("Failed to connect to the internet, please check your network settings."))) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            UpdateProgress();
            getServerFlagOk = false;
            return;
        }

        // A failed result without one of those messages leaves getServerFlagOk true, so doBackup
        // carries on with whatever rows were stored.
        if (result != null && result.Result) {
            if (cancelled) {
                UpdateProgress();
                getServerFlagOk = false;
                return;
            }
            if (result.ObjValue != null && ((List<?>) result.ObjValue).size() > 0) {
                for (ObjItem obj : (List<ObjItem>) result.ObjValue) {
                    // The flag is tested before and after each child, so a failure inside a nested
                    // call returns through every level without listing more folders.
                    if (!getServerFlagOk) {
                        Log.e("--!getServerFlagOk", obj.ObjPath);
                        return;
                    }
                    if (obj.ObjType == 1) {  // only file add to db
                        InsertServerItems(obj, sr.DBID);
                    } else {
                        serverSubFolders(obj.ObjPath, sr);
                    }
                    if (!getServerFlagOk) {
                        Log.e("--!getServerFlagOk", obj.ObjPath);
                        return;
                    }
                }
            }
        }
    }

    /**
     * First to scan and then to upload | all Tasks --> every task --> all files trees
     */
    private void doBackup() {
        // Set to the epoch so the first scan report is never throttled.
        lastUpdateTime = new Date(0);
        // Each task adds 5 points, reported only while below 25; with three tasks the bar shows 5,
        // 10 and 15 before the fixed step to 25.
        double startupProgress = 0;
        for (SyncTaskRecord sr : backupTasks) {
            startupProgress += 5;
            if (startupProgress < 25)
                UpdateScanProgress(startupProgress);
            try {
                // Get the cloud folder tree and store it in the database if this task has none yet
                if(backupDB.GetItemsByTaskID(sr.DBID)==null){
                    getServerFlagOk = true;
                    UpdateScanProgress(startupProgress);
                    serverSubFolders(sr.cloudFolderPath, sr);
                    if(!getServerFlagOk){
                        // A failed fetch removes that task's partial rows, so the next pass
                        // fetches the tree again; the whole pass ends here without uploading.
                        backupDB.deleteFilesByTaskID(sr.DBID);
                        UpdateProgress();
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception while fetching ends the pass before the local scan and the
                // uploads.
                XLog.logINFOToFile(TAG, "Exception occurred :: "+e.getMessage());
                e.printStackTrace();
                UpdateProgress();
                return;
            }
            if (cancelled) {
                UpdateProgress();
                return;
            }
        }
        XLog.logINFOToFile(TAG, "do service middle...4-1");

        UpdateScanProgress(25);
        XLog.logINFOToFile(TAG, "do service middle...4-2");

        resetUploadingToUpload();

        UpdateScanProgress(30);
        // In the server tree structure,
        // compare with the files in the local folder one by one,
        // and store them in the database
        CompareLocalFilesWithDBRecords();

        // Runs after the compare and before any counting or upload, and passes the IDs of this
        // pass's tasks to the database.
        clearNotNowTaskItems();

        UpdateScanProgress(100);

        XLog.logINFOToFile(TAG, "do service middle...4-3:"+cancelled);
        // A cancel during the scan skips the uploads and the final 100 percent report.
        if (cancelled) return;

        XLog.logINFOToFile(TAG, "do service middle...4-4" );
        DoAction();
        XLog.logINFOToFile(TAG, "do service middle...4-5");
        if (cancelled) return;
        try {
            // A short pause before the final report.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Exactly 100 is always reported by UpdateProgress, without throttling.
        progressInfo.progress2 = 100.0;
        UpdateProgress();
    }

    /**
     * Recounts sizes and numbers from the database and reports the progress
     */
    private void initParams() {
        // Unlike the count in DoAction, every file row is counted here, whatever its column 9
        // holds.
        Cursor cursor = backupDB.GetItemstoUpload();
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        cursor.moveToFirst();

        // Both sizes come from the database, so bytes counted by upload callbacks are replaced by
        // stored values.
        totalSize = backupDB.CalculateTotalSize();// initial total size: count again
        progressInfo.totalSize = totalSize;
        doneSizeALLFILEs = backupDB.CalculateFinishedSize();// initial finish size
        progressInfo.doneSize = doneSizeALLFILEs;

        progressInfo.totalNum = 0L;
        progressInfo.doneNum = 0L;
        while (!cursor.isAfterLast()) {
            String fileType = cursor.getString(3);
            String filePath = cursor.getString(9);
            // Column 3 holds the type as text; only "1" counts as a file, and among files only
            // doState uploaded_f counts as done.
            if (fileType.equals("1")) { // 0 folder, 1 file
                progressInfo.totalNum = progressInfo.totalNum + 1;// upload file num to server
                String doState = cursor.getString(6);
                if (doState != null && doState.equalsIgnoreCase("uploaded_f")) {
                    progressInfo.doneNum = progressInfo.doneNum + 1;
                }
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Example: 30 MB done of 120 MB gives 25.0; with a total of zero the previous percentage
        // stays.
        if (this.totalSize > 0)
            progressInfo.progress2 = (double) this.doneSizeALLFILEs * 1.0 / (double) this.totalSize * 100.0;
        UpdateProgress();
    }

    /**
     * Uploads the pending items while the network settings allow it
     */
    private void DoAction() {
        XLog.logINFOToFile(TAG, "do service middle...4-4_1");
        // Without internet the binder cancels all tasks and nothing is sent.
        if (!NetworkManager.GetInternetState()) {// no internet, should cancel backup tasks.
            if (AppBase.backup_binder != null) {
                AppBase.backup_binder.cancelAllTask(true, "DoAction() begin");
            }
            return;
        }
        XLog.logINFOToFile(TAG, "do service middle...4-4_2");

        // An empty setting is stored as "on", so wifi-only is the default.
        String backupOnlyOnWifi = SystemSettings.GetValueByKey("backuponlywifi");// check if only backup on wifi
        if(backupOnlyOnWifi.equalsIgnoreCase("")){
            SystemSettings.SetValueByKey("backuponlywifi", "on");// set default only backup on wifi
            backupOnlyOnWifi = "on";
        }
        // Cancels when mobile data is the only link and wifi-only is on; with wifi up, or with the
        // setting not "on", uploading goes ahead.
        if(!NetworkManager.GetWifiState() && NetworkManager.GetGprsState() && backupOnlyOnWifi.equalsIgnoreCase("on")){
            XLog.logINFOToFile(TAG, "do service middle...4-4_3");
            if (AppBase.backup_binder != null) {
                AppBase.backup_binder.cancelAllTask(true, "DoAction() mid1");
            }
            return;
        }

        Cursor cursorNew = null;
        try {
            XLog.logINFOToFile(TAG, "do service middle...4-4_4");

            // This count only takes file rows whose column 9 holds "1", so totalNum can differ
            // from the one in initParams.
            Cursor cursor = backupDB.GetItemstoUpload();
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            cursor.moveToFirst();

            totalSize = backupDB.CalculateTotalSize();// initial total size: count again
            progressInfo.totalSize = totalSize;

            doneSizeALLFILEs = backupDB.CalculateFinishedSize();// initial finish size
            progressInfo.doneSize = doneSizeALLFILEs;

            progressInfo.totalNum = 0L;
            progressInfo.doneNum = 0L;

            while (!cursor.isAfterLast()) {
                String fileType = cursor.getString(3);
                String filePath = cursor.getString(9);
                // Only count files, not folders;only count the ones participating in the backup
                if (fileType.equals("1") && filePath !=null && filePath.equalsIgnoreCase("1")) { // 0 folder, 1 file
                    progressInfo.totalNum = progressInfo.totalNum + 1;// upload file num to server
                    String doState = cursor.getString(6);
                    if (doState != null && doState.equalsIgnoreCase("uploaded_f")) {
                        progressInfo.doneNum = progressInfo.doneNum + 1;
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
            // Reset to 0 before sending; a 0 is never throttled, so this report goes out at once.
            progressInfo.progress2 = 0.0;
            UpdateProgress();

            // Rows to process in this pass; the loop below leaves it closed on every normal exit.
            cursorNew = backupDB.GetItemsNotUpload();
            if (cursorNew != null) {
                cursorNew.moveToFirst();
                // Looked up once, on the first row, and reused for every later row.
                int doState_index = -1;

                // Record for the current cursor row. It is built only when null, so when a pass
                // ends without moving the cursor, the same in-memory record, with any sizes upload
                // changed, is used again.
                FileInfoRecord fInfo = null;
                while (!cursorNew.isAfterLast()) {
                    System.gc();
                    if (fInfo == null) {
                        fInfo = backupDB.CursorToRecord(cursorNew);
                    }

                    /*
                     * insert_l_n: new file comes from local when first time to scan this folder and puts into db
                     * insert_s:new file comes from server when first time to scan this folder and puts into db
                     * uploaded_f: if this item has been uploaded
                     * uploading:if it is uploading
                     * upload: new file comes needs to upload
                     */
                    if(doState_index == -1)
                        doState_index = cursorNew.getColumnIndex("doState");
                    // Read for every row; an empty value or "off" stops the loop just like a
                    // cancel.
                    String backupfeatureState = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");

                    if (cancelled || "".equalsIgnoreCase(backupfeatureState) || backupfeatureState.equalsIgnoreCase("off")) {// if cancelAll task but some file still upload, after upload current,if cancel again.No need to upload
                        cursorNew.close();
                        break;
                    }
                    if (!NetworkManager.GetInternetState()) {// no Internet, should cancel backup tasks.
                        if (AppBase.backup_binder != null) {
                            AppBase.backup_binder.cancelAllTask(true, "DoAction() mid2");
                        }
                        break;
                    }

                    // Network and wifi-only rules are checked again for each row, so a change
                    // during the run stops before the next file.
                    backupOnlyOnWifi = SystemSettings.GetValueByKey("backuponlywifi");
                    if(backupOnlyOnWifi.equalsIgnoreCase("")){
                        SystemSettings.SetValueByKey("backuponlywifi", "on");// set default only backup on wifi
                        backupOnlyOnWifi = "on";
                    }
                    if(!NetworkManager.GetWifiState() && NetworkManager.GetGprsState() && backupOnlyOnWifi.equalsIgnoreCase("on")){
                        if (AppBase.backup_binder != null) {
                            AppBase.backup_binder.cancelAllTask(true, "DoAction() mid3");
                        }
                        break;
                    }

                    // The state comes from the cursor row, not from the re-read record, so a row
                    // keeps its first state while the cursor stays on it.
                    String str = cursorNew.getString(doState_index);
                    if (str.equals("upload") || str.equals("insert_l_n")) {
                        realDoneBackTask = true; // to tag photo backup task done or nor for events logs
                        // update SystemSettings
                        SystemSettings.SetValueByKey(Commonparams.last_Backup_upload_Time, StringUtil.getYMD(new Date()));
                        LogUtil.enableDebug = true;
                        XLog.logINFOToFile(TAG, "File Name::"+fInfo.filePath);
                        String errorCode = upload(fInfo);
                        // On status 21, upload has already written the row back as upload with
                        // startSize 0. The cursor is not moved, so the same row and record are
                        // attempted again.
                        if(errorCode.equals("21")) {
                            XLog.logINFOToFile(TAG, "upload meet status 21");
                            fInfo.startSize = 0L; // refresh breakpoint point-pause
                            continue;
                        }

                        XLog.logINFOToFile(TAG, "after upload");
                        if (cancelled) {
                            XLog.logINFOToFile(TAG, "cancelled all");
                            break;
                        }
                    }
                    // A row that only came from the server is deleted; the lookup below then
                    // returns null and the cursor moves on.
                    if (str.equals("insert_s")) {// If the server is inserted, no action is required.
                        backupDB.delete(fInfo.DBID);
                    }

                    FileInfoRecord fInfoNew = backupDB.GetBackupedItemByDBID(fInfo.DBID);
                    // A row is left when its record is gone or marked uploaded_f, or when a failed
                    // upload left it in uploading; a later run tries that file again. Otherwise
                    // the cursor is not moved, fInfo is kept, and the same record is handled again
                    // on the next pass.
                    if (fInfoNew == null || (fInfoNew.doState != null && fInfoNew.doState.equalsIgnoreCase("uploaded_f"))) {// upload successfully or abandoned
                        // doneNum grows only for rows not typed "0" that went through upload in
                        // this pass.
                        if (!cursorNew.getString(3).equals("0")) {
                            if (str.equals("upload") || str.equals("insert_l_n")) {
                                progressInfo.doneNum = progressInfo.doneNum + 1;
                                UpdateProgress();
                            }
                        }
                        cursorNew.moveToNext();
                        fInfo = null;
                        continue;
                    } else if (fInfoNew.doState != null && fInfoNew.doState.equalsIgnoreCase("uploading")) {
                        cursorNew.moveToNext();
                        fInfo = null;
                        continue;
                    } else {
                        continue;
                    }
                }

                // Events Logs: the event changes to "completed" if all backups are completed
                if (eventInfoDBOperate != null && backupEventInfo.finishedNum == backupEventInfo.allNum){
                    backupEventInfo.endTime = new Date();
                    eventInfoDBOperate.updateEndTime(backupEventInfo);
                    ViewEventLogsDialogFragment.isDoing_backup = false;
                }

                cursorNew.close();
            }

            // A report after the loop; it may be throttled if the last one was under 500 ms ago.
            UpdateProgress();

        } catch (Exception e) {
            // Any exception ends the upload loop; the cursor is closed if it is still open.
            e.printStackTrace();
            XLog.logINFOToFile(TAG, "AllTask Exception" + e.getMessage());
            if (cursorNew != null && !cursorNew.isClosed())
                cursorNew.close();
        }
    }

    /**
     * @return errorCode-String type, "21" if the upload has to be retried
     */
    private String upload(FileInfoRecord fInfo) {
        // Stays empty unless the server status contains "21", which DoAction treats as "try this
        // row again".
        String errorCode = "";
        if (fInfo.fileType == 1) {// file type to upload
            File checkLocal = new File(replaceCloudPathWithLocalPath(fInfo));
            if (checkLocal.exists()) {
                // The events-log record is created only when the first existing file reaches this
                // point. allNum and allSize are taken from the database's unfinished counts at
                // that moment, so a pass that sends nothing logs no event.
                if (this.eventInfoDBOperate == null) {
                    this.eventInfoDBOperate = new BackupEventInfoDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                    this.backupEventInfo = new BackupEventInfo();
                    this.backupEventInfo.eventID = backupProcessID;
                    this.backupEventInfo.startTime = this.startTime;
                    this.backupEventInfo.endTime = new Date(0);
                    this.backupEventInfo.eventType = 0;
                    this.backupEventInfo.allNum = backupDB.CalculateUnfinishedNum();
                    this.backupEventInfo.finishedNum = 0;
                    this.backupEventInfo.videoFinishedNum = 0;
                    this.backupEventInfo.audioFinishedNum = 0;
                    this.backupEventInfo.allSize = backupDB.CalculateUnfinishedSize();
                    this.backupEventInfo.currentPartlySize = 0L;
                    this.backupEventInfo.finishedSize = 0L;
                    this.backupEventInfo.customerID = ApplicationBase.getInstance().GetCustomID();
                    this.eventInfoDBOperate.add(this.backupEventInfo);
                    ViewEventLogsDialogFragment.isDoing_backup = true;
                    progressInfo.eventID = backupProcessID;
                }
                Date cDate = StringUtil.LocalDateToUTC(new Date(System.currentTimeMillis()));
                // A video whose length differs from the stored size is only re-measured and saved,
                // not sent. DoAction then sees the row not yet uploaded and passes the same record
                // again, so sending starts once two reads agree. For example, stored 10 MB and now
                // 12 MB stores 12 MB; if the next read is still 12 MB, the file is sent.
                if (StringUtil.IsMovie(checkLocal.getName()) && checkLocal.length() != fInfo.fileSize) {
                    fInfo.fileModifyTime = cDate;
                    fInfo.fileSize = checkLocal.length();
                    backupDB.update(fInfo);
                } else {
                    fInfo.fileSize = checkLocal.length();
                    // Marked uploading before the transfer, so a failure other than 21 leaves the
                    // row in this state and DoAction moves past it.
                    fInfo.doState = "uploading";
                    backupDB.update(fInfo);
                    // Files over 2 × 1024 × 1024 = 2,097,152 bytes refresh their thumbnail with
                    // the reset flag set.
                    if (checkLocal.length() > 2 * 1024 * 1024) {
                        UpdateThumbnailOfMedia(checkLocal.getPath(), true);
                    } else {
                        UpdateThumbnailOfMedia(checkLocal.getPath());
                    }

                    // Upload target is the parent of the row's cloud path.
                    String destFolderPath = PathUtil.GetParentPath(fInfo.filePath);
                    boolean isVideo = StringUtil.IsMovie(fInfo.filePath);
                    boolean isAudio = StringUtil.IsAudio(fInfo.filePath);

                    // upload breakpoint to resume from
                    long startSize = backupDB.GetStartSizeByPath(fInfo.filePath, fInfo.taskID);

                    // Per-file progress starts at the breakpoint, and Update adds each transferred
                    // chunk on top of it.
                    if (progressInfo != null) {
                        progressInfo.oneFileName = checkLocal.getName();
                        progressInfo.oneFileSize = checkLocal.length();
                        progressInfo.oneFileFinished = startSize;
                    }

                    if (this.eventInfoDBOperate != null) {
                        this.backupEventInfo.currentPartlySize = startSize;
                        this.eventInfoDBOperate.updatePartlySize(this.backupEventInfo);
                    }

                    LogUtil.logBackUpInfoToFile(StartFrom+"--> " + checkLocal.getName() + ":: isVideo = "  + isVideo + ", start = "+ startSize+"/"+checkLocal.length());
                    // Passes this object as the progress handler, so chunks come back through
                    // Update; the task ID is sent as text.
                    FuncResult fr_upload = ApplicationBase.getInstance().apiUtil.UploadFile(destFolderPath, checkLocal, 0, true, (fInfo.taskID + ""), this, startSize, true);
                    if (!fr_upload.Result && fr_upload.status != null && fr_upload.status.equalsIgnoreCase("13")) {// create the parent folder on the server, then retry
                        // The retry happens once, and only if the folder could be created; the new
                        // folder takes the file's modification time.
                        if (checkLocal.exists()) {
                            Date modifyDate = new Date(checkLocal.lastModified());
                            FuncResult fr_resultlittle = ApplicationBase.getInstance().apiUtil.NewEditFolder(destFolderPath, "", modifyDate);
                            if (fr_resultlittle.Result) {
                                fr_upload = ApplicationBase.getInstance().apiUtil.UploadFile(destFolderPath, checkLocal, 0, true, (fInfo.taskID + ""), this, startSize, true);
                            }
                        }
                    }

                    // Storage shortage is detected by the localized description and shown as a
                    // toast on the main thread; the result is then handled by the branches below.
                    if (fr_upload.Description != null && fr_upload.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("API_Descr_NotEnoughStorage"))) {
                        handler.post(() -> {
                            Context context = ApplicationBase.getInstance().getApplicationContext();
                            Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setText("Yoh don't have enough storage, please check your account.");
                            toast.show();
                        });
                    }
                    XLog.logINFOToFile(TAG, "After upload request!");
                    if (fr_upload.Result) {
                        LogUtil.logBackUpInfoToFile(StartFrom+"--> " + checkLocal.getName() +":: uploaded_f");

                        fInfo.fileModifyTime = StringUtil.LocalDateToUTC(new Date(checkLocal.lastModified()));
                        fInfo.fileSize = checkLocal.length();
                        fInfo.doState = "uploaded_f";
                        fInfo.partSize = checkLocal.length();
                        fInfo.localCompared =(long)1;
                        // Written by path rather than by ID.
                        backupDB.updateAllByPath(fInfo);

                        // Finished counts and bytes go to the event; the partial size is reset for
                        // the next file.
                        if (this.eventInfoDBOperate != null) {
                            this.backupEventInfo.finishedNum = this.backupEventInfo.finishedNum +1;
                            if (isVideo)
                                this.backupEventInfo.videoFinishedNum = this.backupEventInfo.videoFinishedNum +1;
                            if (isAudio)
                                this.backupEventInfo.audioFinishedNum = this.backupEventInfo.audioFinishedNum +1;
                            this.backupEventInfo.finishedSize = this.backupEventInfo.finishedSize + checkLocal.length();
                            this.backupEventInfo.currentPartlySize = 0L;

                            this.eventInfoDBOperate.updateFinishInfo(this.backupEventInfo, isVideo, isAudio);
                        }
                    } else {
                        // The failure log is guarded so a logging exception cannot stop the status
                        // handling below.
                        try {
                            LogUtil.logBackUpInfoToFile(StartFrom+"--> " + checkLocal.getName() +":: upload failed"+fr_upload.status);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Any status containing "21" matches; the row is rewritten to upload with
                        // startSize 0 and the code returned to DoAction.
                        if (fr_upload.status != null && fr_upload.status.contains("21")) {
                            errorCode = "21";
                            LogUtil.logBackUpInfoToFile(StartFrom+"--> " + checkLocal.getName() +":: upload failed 21");
                            fInfo.fileModifyTime = StringUtil.LocalDateToUTC(new Date(checkLocal.lastModified()));
                            fInfo.fileSize = checkLocal.length();
                            fInfo.startSize = 0L;
                            fInfo.doState = "upload";
                            fInfo.partSize = checkLocal.length();
                            fInfo.localCompared =(long)1;
                            backupDB.updateAllByPath(fInfo);
                        }
                    }
                }
            } else {
                // The local file is gone, so its row is deleted; DoAction's lookup then returns
                // null and moves on.
                backupDB.delete(fInfo.DBID);
            }
        } else {// folder type to upload
            // Folder does not need to consider half transfer-point, should directly upload, upload
            File checkLocal = new File(replaceCloudPathWithLocalPath(fInfo));
            Date cDate = null;

            if (checkLocal.exists()) {
                cDate = new Date(checkLocal.lastModified());
                // Creates or edits the cloud folder, using the local folder's modification time.
                FuncResult fr_upload = ApplicationBase.getInstance().apiUtil.NewEditFolder(fInfo.filePath, "", cDate);
                if (fr_upload.Result) {
                    fInfo.fileModifyTime = StringUtil.LocalDateToUTC(cDate);
                    fInfo.fileSize = 0L;
                    fInfo.doState = "uploaded_f";
                    fInfo.localCompared =(long)1;
                    backupDB.update(fInfo);
                } else {
                    // Failure leaves the row in upload; DoAction's re-read sees that state and
                    // does not move the cursor.
                    fInfo.doState = "upload";
                    backupDB.update(fInfo);
                }
            } else {
                backupDB.delete(fInfo.DBID);
            }
        }
        return errorCode;
    }

    /**
     * Adds an empty event of the given type to the events logs
     */
    public void addIssuesInEventsLogs(int eventType) {
        // Reuses the operator if upload already made one; the issue gets its own ID from the
        // current time, separate from backupProcessID, and zero counts.
        if (this.eventInfoDBOperate == null) {
            this.eventInfoDBOperate = new BackupEventInfoDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
        }
        BackupEventInfo issueInfo = new BackupEventInfo();
        issueInfo.eventID = System.currentTimeMillis();
        issueInfo.startTime = new Date();
        issueInfo.endTime = new Date(0);
        issueInfo.eventType = eventType;
        issueInfo.allNum = 0;
        issueInfo.finishedNum = 0;
        issueInfo.videoFinishedNum = 0;
        issueInfo.audioFinishedNum = 0;
        issueInfo.allSize = 0L;
        issueInfo.currentPartlySize = 0L;
        issueInfo.finishedSize = 0L;
        issueInfo.customerID = ApplicationBase.getInstance().GetCustomID();
        this.eventInfoDBOperate.add(issueInfo);
    }

    // -----------------------------------------scan module----------------------------------------------------------

    private void resetUploadingToUpload() {
        backupDB.TagToNormalItems();
    }

    /**
     * Resets interrupted uploads and deletes their temporary ".part" files on the server
     */
    private void clearPartFileOnServer() {
        // Each row left uploading is handled by type: non-videos are dropped and their server temp
        // files queued for deletion, while videos are set back for resuming.
        Cursor cursor = backupDB.GetItemstoUpload();
        if (cursor == null)
            return;
        String fileOnServer;
        HashSet<String> apiDeletes = new HashSet<>();
        int doState_index;
        String doState;
        // The loop starts from the position before the first row, so moveToNext visits the first
        // row too.
        while (cursor.moveToNext()) {
            doState_index = cursor.getColumnIndex("doState");
            doState = cursor.getString(doState_index);
            if (doState == null || !doState.equalsIgnoreCase("uploading")) {
                continue;
            }

            int index = cursor.getColumnIndex("path");
            fileOnServer = cursor.getString(index);//filePath..
            if(fileOnServer == null){
                continue;
            }

            if(!StringUtil.IsMovie(fileOnServer)){//non-video state_uploading, no need to resume-upload, but always remain the data-uploading state"uploading", causing the temp file can't be deleted
                // The non-video rows for this path are removed, and the server's ".part" copy is
                // queued; the HashSet sends each path once even if several rows share it.
                backupDB.deleteFilesByPath(fileOnServer);
                apiDeletes.add(fileOnServer+".part");
                continue;
            }

            int taskID_index = cursor.getColumnIndex("taskID");
            long taskID = cursor.getInt(taskID_index);
            // The video row goes back to insert_l_n, which the next local compare turns into
            // upload; its stored startSize is not touched.
            FileInfoRecord fInfo_local = backupDB.GetBackupedItemByPath(fileOnServer,taskID);
            if (fInfo_local != null) {
                fInfo_local.doState = "insert_l_n";
                backupDB.update(fInfo_local);
            }
        }

        // All queued paths go in a single delete request; when none are queued, no request is
        // sent.
        Object[] objs = apiDeletes.toArray() ;
        int len = objs.length;
        if(len == 0)
            return;
        String[] strs = new String[objs.length] ;
        for (int i = 0 ; i < strs.length ; i++) {
            strs[i] = (String) objs[i];
        }

        new APIDelete(null, strs, "").StartRequest();
    }

    private void clearNotNowTaskItems() {
        try {
            // Builds a comma list of task IDs, for example 3, 7 and 12 give "3,7,12"; an empty
            // list skips the database call.
            StringBuilder sb = new StringBuilder();
            for (SyncTaskRecord task : backupTasks) {
                if (sb.toString().equalsIgnoreCase("")) {
                    sb.append(task.DBID);
                } else {
                    sb.append(",");
                    sb.append(task.DBID);
                }
            }
            if (!sb.toString().equalsIgnoreCase("")) {
                backupDB.clearNotNowTaskItems(sb.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs two passes over the same task roots: the first counts files to size the progress step,
     * the second compares every entry with the database.
     */
    private void CompareLocalFilesWithDBRecords() {
        Counter = 0;
        String fpath;
        for (SyncTaskRecord sr : backupTasks) {
            try {
                fpath = sr.localFolderPath;
                File flocal = new File(fpath);
                if(!flocal.exists()){
                    continue;
                }

                // Only roots whose filtered listing is non-empty are counted, and the second pass
                // walks the same roots.
                File[] lowFolders = flocal.listFiles(myFileFilter);
                if (lowFolders != null && lowFolders.length > 0) {
                    treefilesCount(flocal);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // the local scan covers 70 percent of the scan progress
        perFileOccurOfSeventy = 70d / Counter;

        for (SyncTaskRecord sr : backupTasks) { // get file list of all task folders Tree
            fpath = sr.localFolderPath;
            try {
                File flocal = new File(fpath);
                if (!flocal.exists())
                    continue;
                if(flocal.exists()){
                    File[] lowFolders = flocal.listFiles(myFileFilter);
                    if (lowFolders != null && lowFolders.length > 0) {
                        for (int i = 0; i < lowFolders.length; i++) {
                            if(cancelled)
                                break;
                            // Entries with length zero or less are not compared; their cloud-path
                            // rows are deleted instead.
                            if(lowFolders[i].length()<=0L){
                                String filePath = replaceLocalPathWithCloudPath(lowFolders[i].getAbsolutePath(), sr);
                                backupDB.deleteFilesByPath(filePath);
                            }else
                                updateLocalTODB(lowFolders[i], sr);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts only files, recursing into folders that pass the same filter.
     */
    private void treefilesCount (File rootFile) {
        if (rootFile == null)
            return;

        File[] files = rootFile.listFiles(myFileFilter);

        if (files == null)
            return;

        for (File f : files) {
            if (f.isDirectory()) {
                treefilesCount(f);
            } else {
                Counter++;
            }
        }
    }

    /**
     * Compares a local file or folder tree with the database records
     */
    private void updateLocalTODB(File object, SyncTaskRecord sr) {
        // Only files advance the progress bar and refresh thumbnails.
        if (object.isFile()) {// If it is a file, deal with it first, if it is a folder, do nothing first
            progressInfo.progress2 += perFileOccurOfSeventy;
            UpdateScanProgress(progressInfo.progress2);
            UpdateThumbnailOfMedia(object.getPath());
        }

        // Folders get a row too, before their children are visited.
        insertOrUpdateDbAccordingToLocalFile(object, sr);

        if (object.isDirectory()) {// turn the folder again and compare with the database
            File[] lowFolders = object.listFiles(myFileFilter);
            if (lowFolders != null) {
                int size = lowFolders.length;// including folders and files
                for (int i = 0; i < size; i++) {
                    // Same rule as in the caller: zero-length children lose their rows instead of
                    // being walked.
                    if(lowFolders[i].length()<=0L){
                        String filePath = replaceLocalPathWithCloudPath(lowFolders[i].getAbsolutePath(), sr);
                        backupDB.deleteFilesByPath(filePath);
                    }else{
                        updateLocalTODB(lowFolders[i], sr);// recursion
                        // A cancel stops the walk after the current child, at every recursion
                        // level.
                        if (cancelled)
                            return;
                    }
                }
            }
        }

    }

    private int typeOfFile(File obj){
        return obj.isFile() ? 1 : 0;// return 1: file return  0:folder
    }

    private void insertOrUpdateDbAccordingToLocalFile(File object, SyncTaskRecord sr) {
        // ".part" names are never recorded, and nothing is recorded after a cancel.
        if (cancelled || object == null || object.getName().toLowerCase().endsWith(".part"))
            return;

        if(StringUtil.IsMovie(object.getName()) && (System.currentTimeMillis() - object.lastModified()) < 5000){// skip videos modified in the last 5 seconds, they may still be recording
            return;
        }

        // The database keys rows by cloud-form path, for example "\Backup\Camera\a.jpg".
        String filepath = replaceLocalPathWithCloudPath(object.getAbsolutePath(), sr);
        int filetype = typeOfFile(object);// 1:file, 0:folder

        Date cDate = StringUtil.LocalDateToUTC(new Date(System.currentTimeMillis()));
        // Two lookups: the first only decides the starting state of a new row, the second finds
        // this task's existing row.
        boolean isExitInDb = backupDB.GetBackupedItemByPathWithNoTaskID(filepath, sr.DBID);
        FileInfoRecord fInfo_local = backupDB.GetBackupedItemByPath(filepath,sr.DBID);

        if(StringUtil.IsMovie(object.getName())){
            XLog.logINFOToFile(TAG,"isVideo Local file:: length---modify"+ object.length() +"----"+object.lastModified());
            if(fInfo_local!=null)
                XLog.logINFOToFile(TAG,"isVideo Local file and already in db :: " + "start---length---modify(UTC)" + fInfo_local.startSize +"----" +fInfo_local.fileSize+"----"+fInfo_local.fileModifyTime);
        }

        // New row: uploaded_f when the first lookup finds the path, otherwise insert_l_n; folders
        // always start as upload.
        if (fInfo_local == null) {
            // File does not exist in database
            fInfo_local = new FileInfoRecord();
            fInfo_local.customerID = ApplicationBase.getInstance().GetCustomID();
            if (isExitInDb) {
                fInfo_local.doState = "uploaded_f";
            } else {
                fInfo_local.doState = "insert_l_n";
            }

            if (filetype == 0) {
                fInfo_local.doState = "upload";
            }

            fInfo_local.localCompared =(long)1;

            // A new row takes the current UTC time as its modification time, not the file's own
            // time.
            fInfo_local.fileModifyTime = cDate;
            fInfo_local.createTime = cDate;
            fInfo_local.fileSize = object.length();
            fInfo_local.startSize = 0L;
            fInfo_local.filePath = filepath;
            fInfo_local.fileType = filetype;
            fInfo_local.taskID = sr.DBID;
            backupDB.add(fInfo_local);
        }

        // A local-only file moves to upload. A server or uploaded row is compared by size: for
        // example, a stored 1000 bytes against a local 1200 bytes means upload with size 1200,
        // while equal sizes mean uploaded_f with nothing sent.
        if (filetype == 1) {// only contains files, no folders
            if (fInfo_local.doState.equals("insert_l_n")) {// file added locally
                fInfo_local.doState = "upload";
            } else if (fInfo_local.doState.equals("insert_s") || fInfo_local.doState.equalsIgnoreCase("uploaded_f")) {
                if (object.length() != fInfo_local.fileSize) {
                    fInfo_local.doState = "upload";
                    fInfo_local.fileSize = object.length();
                } else {
                    fInfo_local.doState = "uploaded_f";
                }
            }
            // Written on every visit, so localCompared and taskID are set even when the state is
            // unchanged.
            fInfo_local.localCompared =(long)1;
            fInfo_local.taskID=sr.DBID;
            backupDB.update(fInfo_local);
        }
    }

    private void InsertServerItems(ObjItem obj, long sID) {
        if (obj == null)
            return;
        // A non-video ".part" file is deleted on the server at once and gets no row; a video
        // ".part" file is kept as a row.
        if (obj.ObjPath.endsWith(".part")&& !StringUtil.IsMovie(obj.ObjPath.replace(".part","").trim())) {// delete temp file directly here
            String[] tempPaths = new String[]{obj.ObjPath};
            String toCCCID = "";
            new APIDelete(null, tempPaths, toCCCID).StartRequest();
            return;
        }

        if (cancelled)
            return;

        // Names ending in "~" are skipped.
        if (obj.ObjPath.endsWith("~")) // skip temporary files
            return;

        // For a folder, the children are listed and inserted recursively; after that, the folder's
        // own row is still added below.
        if (obj.ObjType == 0) {
            // is folder
            FuncResult fr = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0, 0, obj.ObjPath, true);
            if (!fr.Result)
                return;
            if (cancelled)
                return;

            if (fr.ObjValue != null && ((List<?>) fr.ObjValue).size() > 0) {
                for (ObjItem o : (List<ObjItem>) fr.ObjValue) {
                    InsertServerItems(o, sID);
                }
            }
        }

        FileInfoRecord fInfo_server = new FileInfoRecord();
        fInfo_server.customerID = ApplicationBase.getInstance().GetCustomID();
        fInfo_server.doState = "insert_s";
        fInfo_server.fileModifyTime = obj.ModifyTime;
        fInfo_server.createTime = obj.CreateTime;
        fInfo_server.fileSize = obj.ObjSize;
        // Start size equals the full size, so a server row carries no resume point.
        fInfo_server.startSize =obj.ObjSize;// no resume breakpoint for server file
        fInfo_server.filePath = obj.ObjPath;
        fInfo_server.fileType = obj.ObjType;
        fInfo_server.taskID = sID;
        backupDB.add(fInfo_server);
    }

    private void UpdateThumbnailOfMedia(String path) {
        if (AppBase.backup_binder != null)
            AppBase.backup_binder.refreshMediaThumb(path);
    }

    private void UpdateThumbnailOfMedia(String path, boolean reset) {
        if (AppBase.backup_binder != null)
            AppBase.backup_binder.refreshMediaThumb(path, reset);
    }

    /**
     * Clamps to 100, then reports. Values below 25 always go out, as do exactly 99 and 100; other
     * values go out at most once every 2000 ms.
     */
    private void UpdateScanProgress(double progress) {
        progressInfo.progress2 = progress;

        if (progressInfo.progress2 > 100)
            progressInfo.progress2 = 100.0;//to check the progress

        Date nDate = new Date();
        if (progressInfo.progress2 == 100 || progressInfo.progress2 == 99) {
            if (AppBase.backup_binder != null) {
                AppBase.backup_binder.UpdateScan(progressInfo);
            }
        } else {
            if (nDate.getTime() - lastUpdateTime.getTime() < 2000 && progress >=25) {//update not more than once every two seconds
                return;
            } else {
                if (AppBase.backup_binder != null)
                    AppBase.backup_binder.UpdateScan(progressInfo);
                lastUpdateTime = nDate;
                return;
            }
        }
    }

    /**
     * Reports the backup progress to the backup binder
     */
    private void UpdateProgress() {
        // Without a binder nothing is reported, and lastUpdateTime is left as it is.
        if (AppBase.backup_binder != null) {
            Date nDate = new Date();

            if (progressInfo.progress2 > 100)
                progressInfo.progress2 = 100.0;//to check the progress

            // Exactly 99 or 100 is always sent; 0 and anything above 0 that is due by time is sent
            // too. Otherwise reports are at least 500 ms apart, for example a second report 300 ms
            // after the first is dropped.
            if (progressInfo.progress2 == 100 || progressInfo.progress2 == 99) {
                AppBase.backup_binder.Update(progressInfo);
            } else {
                if (progressInfo.progress2 > 0 && nDate.getTime() - lastUpdateTime.getTime() < 500 && progressInfo.progress2 < 100) {//update not more than twice a second
                    return;
                } else {
                    AppBase.backup_binder.Update(progressInfo);
                    lastUpdateTime = nDate;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Upload progress callback of ITransferTaskManagerProgressHandler
     */
    @Override
    public void Update(ProgressInfo newProgressInfo) {
        // Called by the uploader for each chunk; outSizeOnce is that chunk's byte count, which
        // also grows the event's partial size.
        if (newProgressInfo != null) {
            UpdateActionProgress(newProgressInfo.outSizeOnce);
            if (this.eventInfoDBOperate != null) {
                this.backupEventInfo.currentPartlySize += newProgressInfo.outSizeOnce;
                this.eventInfoDBOperate.updatePartlySize(this.backupEventInfo);
            }
        }
    }

    /**
     * Example: 150 MB done of 200 MB plus a 2 MB chunk gives 152 / 200 × 100 = 76.0.
     */
    private void UpdateActionProgress(long outSizeTmp) {
        progressInfo.outSizeOnce = outSizeTmp;// update progressInfo
        doneSizeALLFILEs = doneSizeALLFILEs + outSizeTmp;
        progressInfo.doneSize = doneSizeALLFILEs;
        progressInfo.oneFileFinished = progressInfo.oneFileFinished + outSizeTmp;

        if (totalSize > 0)
            progressInfo.progress2 = (double) doneSizeALLFILEs * 1.0 / (double) totalSize * 100.0;

        // A value at 100 is not reported here; the final 100 comes from doBackup.
        if (progressInfo.progress2 < 100) {// second to last
            UpdateProgress();
        }
    }

    /**
     * These interface callbacks have no work to do in this class.
     */
    @Override
    public void freshUI() {

    }

    @Override
    public void freshUI(long percentage) {

    }

    @Override
    public boolean IfCancelled() {
        // Lets the code holding this handler read the flag set by Stop.
        return cancelled;
    }

    @Override
    public boolean shouldForceBack() {
        // Always false here; setForceBack below ignores its argument.
        return false;
    }

    @Override
    public void setForceBack(boolean forceBack) {

    }

    @Override
    public void SetCancelled(boolean isCancel) {
    }

    @Override
    public void UpdateUI() {}

    @Override
    public void UpdateScan(ProgressInfo newProgressInfo) {

    }

    private void showToast(String msg) {
        if(handler != null) {
            // Posted to the main looper, because a toast needs a thread that has a Looper.
            handler.post(() -> {
                Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setText(msg);
                toast.show();
            });
        }
    }

    @Override
    public void refreshMediaThumb(String fPath) {
    }

    @Override
    public void refreshMediaThumb(String fPath, boolean isVideo) {
    }

    /**
     * @return true if the database has no unfinished items of the current customer
     */
    boolean checkIfAllFinished(){
        // With no database, the result is false.
        if (backupDB != null && !backupDB.CheckIfHasUnfinishedWithCustomerID()) {
            return true;
        }
        return false;
    }

    long getBackupProcessID(){
        // Zero after Stop; otherwise the construction time in milliseconds.
        return this.backupProcessID;
    }

    /**
     * the file path in db replace with the file path in local
     */
    private String replaceCloudPathWithLocalPath(FileInfoRecord fInfo) {
        if (fInfo == null)
            return null;
        String cloudPath = fInfo.filePath;

        // The task is looked up through the row's taskID; each call also clears desc and sends a
        // progress report.
        SyncTaskRecord sr = backupDB.getTaskRecordByDBID(fInfo.taskID);

        progressInfo.desc = "";
        UpdateProgress();
        // The cloud prefix is cut, keeping the separator. For example, cloud "\Backup\Camera",
        // local "/sdcard/DCIM/Camera" and row "\Backup\Camera\a.jpg" give
        // "/sdcard/DCIM/Camera/a.jpg"; a cloud folder ending in "\" is cut one character shorter.
        int cut = sr.cloudFolderPath.length() - (sr.cloudFolderPath.endsWith("\\") ? 1 : 0);
        String result = (sr.localFolderPath + cloudPath.substring(cut)).replace("\\", "/");
        return result;
    }

    /**
     * the file path in local replace with the file path in db
     */
    private String replaceLocalPathWithCloudPath(String localPath, SyncTaskRecord sr) {
        String result = null;
        if (localPath != null) {
            // Reverse mapping: "/sdcard/DCIM/Camera/a.jpg" loses the local prefix, leaving
            // "/a.jpg", which is appended to "\Backup\Camera" and then has "/" turned into "\".
            result = (sr.cloudFolderPath + localPath.substring(sr.localFolderPath.length())).replace("/", "\\");
        }
        return result;
    }
}
