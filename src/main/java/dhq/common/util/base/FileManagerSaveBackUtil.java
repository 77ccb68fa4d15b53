package dhq.common.util.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import dhq.base.OpenFileMonitorService;
import dhq.common.data.FMSettings;
import dhq.common.data.FileSBItem;
import dhq.common.data.FileSaveBackDBCache;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.TransferTaskManager;
import dhq.common.util.xlog.XLog;

/**
 * Save-back of opened cloud files: watches the local copies that other apps edit and uploads them back
 * when they change (through OpenFileMonitorService / UpSavedWorker2s). A copy is named
 * "<crc>dh_q<name>" (FileManagerProviderUtil.getPathInfo); an edited copy is copied to "<crc>dhq_up<name>"
 * beside it and to the cached original, and the "dhq_up" copy is queued for upload to the recorded
 * cloud folder.
 */
public class FileManagerSaveBackUtil {
    private static final String TAG = "FileManagerSaveBackUtil";
    /** Time of the last hand-over or queued upload; the monitor stops 30 minutes after it. */
    static final String LAST_UPLOAD_TIME_KEY = "Minitor_sb_worker";
    private static final long MONITOR_DURATION = 30 * 60 * 1000;

    /** The watched local copies, by path. */
    public static HashMap<String, File> fileMaps = new HashMap<>();
    /** Whether the monitor should schedule its next run. */
    public static boolean shouldGenerateNextWorker;

    /** Save-back copies: regular files named with "dh_q", not ".tmp". */
    private static final FileFilter COPY_FILTER = new FileFilter() {
        @Override
        public boolean accept(File f) {
            return f.isFile() && !f.getName().endsWith(".tmp") && f.getName().contains("dh_q");
        }
    };

    /** Starts watching the opened files (the monitor service) when any copy is recorded. */
    public static void startFileSBMonitor(Context context) {
        List<FileSBItem> items = new FileSaveBackDBCache(context).GetCachedItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, OpenFileMonitorService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.logINFOToFile(TAG, "start monitor failed: " + e.getMessage());
        }
    }

    /** Fills fileMaps with the save-back copies on disk. */
    public static void setupLocalFileMaps() {
        fileMaps.clear();
        String[] folders = {PathUtil.GetTempFileFolder("fm_saveback"), PathUtil.GetTempFileFolder("fm_sbup_ver")};
        for (String folder : folders) {
            File[] files = new File(folder).listFiles(COPY_FILTER);
            if (files != null) {
                for (File f : files) {
                    fileMaps.put(f.getAbsolutePath(), f);
                }
            }
        }
    }

    /**
     * Uploads the watched files that changed. Leaves shouldGenerateNextWorker false when no one is logged on
     * and no log-on is kept, the log-on fails, or 30 minutes passed since the last hand-over or upload.
     */
    public static void searchNewAndUp() {
        shouldGenerateNextWorker = true;
        ApplicationBase app = ApplicationBase.getInstance();
        if (app.Customer == null || app.GetCustID() == 0) {
            String keepPPStr = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
            String[] udps = keepPPStr == null ? new String[0] : keepPPStr.split("\\|");
            if (udps.length < 2 || udps[1] == null || udps[1].equalsIgnoreCase("")
                    || !app.apiUtil.Login(udps[0], udps[1]).Result) {
                shouldGenerateNextWorker = false;
                return;
            }
        }
        setupLocalFileMaps();
        if (fileMaps.size() > 0) {
            try {
                compareAndInsert(new HashMap<String, File>(fileMaps));
            } catch (Exception e) {
                e.printStackTrace();
                XLog.logINFOToFile(TAG, "searchNewAndUp exception: " + e.getMessage());
            }
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        long lastRunTime = sp.getLong(LAST_UPLOAD_TIME_KEY, 0);
        if (System.currentTimeMillis() - lastRunTime >= MONITOR_DURATION) {
            shouldGenerateNextWorker = false;
        }
    }

    /**
     * Deletes copies the save-back cache does not know, drops records whose copy is gone, then queues an
     * upload for each copy modified after its recorded time.
     */
    private static void compareAndInsert(HashMap<String, File> toUploadItems) throws InterruptedException {
        ApplicationBase app = ApplicationBase.getInstance();
        FileSaveBackDBCache fileSaveBackDBCache = new FileSaveBackDBCache(app);
        Iterator<String> it = toUploadItems.keySet().iterator();
        while (it.hasNext()) {
            String path = it.next();
            if (!fileSaveBackDBCache.ifContainsByPath(path)) {
                toUploadItems.get(path).delete();
                it.remove();
            }
        }
        List<FileSBItem> items = fileSaveBackDBCache.GetCachedItems();
        if (items != null) {
            for (FileSBItem item : items) {
                if (!new File(item.FilePath).exists()) {
                    fileSaveBackDBCache.deleteItemByPath(item.FilePath);
                    toUploadItems.remove(item.FilePath);
                }
            }
        }
        for (File tmp : toUploadItems.values()) {
            FileSBItem sbitem = fileSaveBackDBCache.GetSingleItemByPath(tmp.getAbsolutePath());
            if (sbitem == null || tmp.lastModified() <= sbitem.modifyTime) {
                continue;
            }
            String tfName = tmp.getName();
            tfName = tfName.substring(tfName.indexOf("dh_q") + "dh_q".length());
            String historyPath = tmp.getAbsolutePath().replace("dh_q", "dhq_up");
            TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(app, app.GetCustID());
            // An earlier upload of this copy that has not finished is stopped and dropped first.
            if (transferTaskDBOperate.ifContainsHisTransfer(historyPath) && app.transTskManager != null) {
                app.transTskManager.pausedAll();
                Thread.sleep(1000);
                TransferTaskData old = transferTaskDBOperate.getTransferTaskWithPath(historyPath, sbitem.DestFolderPath);
                if (old != null) {
                    transferTaskDBOperate.deleteOneMidUpTrans(old);
                }
            }
            if (!FileUtil.copy(tmp.getAbsolutePath(), historyPath, true)) {
                continue;
            }
            if (FileUtil.copy(tmp.getAbsolutePath(), sbitem.OriFilePath, true)) {
                new ObjItemDBCache(app).UpdateSizeModifyTimeWithTiny(sbitem.DestFolderPath
                        + (sbitem.DestFolderPath.endsWith("\\") ? "" : "\\") + tfName, tmp.length());
            }
            long fSize = new File(historyPath).length();
            TransferTaskData ttd = new TransferTaskData();
            ttd.setCustomerID(app.GetCustID());
            ttd.setFilePath(historyPath);
            ttd.setDestFolderPath(sbitem.DestFolderPath + FMSettings.uploadResetName + tfName);
            ttd.setProgress(0);
            ttd.setState(2);
            ttd.setFileSize(fSize);
            ttd.setTransferredSize(0);
            ttd.setShouldDeleteSource(true);
            ttd.setTransferDirection(1);
            ttd.serverModifyTime = sbitem.serverModifyTime;
            // the upload gives the cloud file the copy's time (as UTC): the next save is compared with that
            sbitem.serverModifyTime = StringUtil.LocalDateToUTC(new Date(new File(historyPath).lastModified())).getTime();
            long tid = transferTaskDBOperate.add(ttd);
            if (tid == -100) {
                continue;
            }
            ttd.setTaskID(tid);
            transferTaskDBOperate.update(ttd);
            if (app.transTskManager == null) {
                app.transTskManager = new TransferTaskManager(app.getApplicationContext());
            }
            app.transTskManager.setCustomID(app.GetCustID());
            XLog.logINFOToFile(TAG, "queued the edited copy " + historyPath);
            app.StartTransferTasks();
            sbitem.modifyTime = tmp.lastModified();
            fileSaveBackDBCache.UpdateItem(sbitem);
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putLong(LAST_UPLOAD_TIME_KEY, System.currentTimeMillis()).commit();
        }
    }
}
