/*
 * A background worker that uploads edited copies of files back to the cloud and then re-schedules
 * itself while uploads keep happening. doWork calls searchNewAndUp, which needs a stored
 * credential with a non-empty second field and logs in when no session exists. It then gathers the
 * filtered files from the save-back and history temp folders and passes them to compareAndInsert.
 * compareAndInsert matches those files against FileSaveBackDBCache and queues an upload task for
 * each file edited since its recorded time. searchNewAndUp sets loginFailed and the inherited
 * shouldGenerateNextWorker, and doWork reads both. The "Minitor_sb_worker" preference holds the
 * time of the last queued upload, and the chain of workers ends once 30 minutes pass without a new
 * one.
 */
package dhq.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.WorkerParameters;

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
import dhq.common.util.TransferTaskManager;
import dhq.common.util.base.FileManagerProviderUtil;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UpSavedWorker2s extends UpSavedWorkerBase {

    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    final String Tag = this.getClass().getName();

    /**
     * Set only when the stored credentials fail to log in. doWork then returns Result.retry and
     * leaves the temp files on disk.
     */
    private boolean loginFailed = false;

    public UpSavedWorker2s(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
    /**
     * There are three outcomes. A failed login returns retry. If the chain should continue,
     * another UpSavedWorker2s is enqueued. Otherwise both temp folders are emptied and the
     * save-back cache is cleared. The last two cases return success.
     */
    @Override
    public Result doWork() {
        XLog.logINFOToFile(Tag, "begin doWork()");
        searchNewAndUp();
        if (loginFailed)
        {
            return Result.retry();
        }
        if (this.shouldGenerateNextWorker)
        {
            FileManagerProviderUtil.addSBWorkManager(getApplicationContext(), UpSavedWorker2s.class);
        }else{
            // This branch is reached when no usable credential is stored or no upload has been
            // queued for 30 minutes. Deleting the temp copies here ends the save-back chain.
            String saveBackPath = PathUtil.GetTempFileFolder("fm_saveback");
            String historyPath = PathUtil.GetTempFileFolder("fm_sbup_ver");
            File historyFolder = new File(historyPath);
            File f = new File(saveBackPath);
            File[] fs = f.listFiles();
            File[] hisfs = historyFolder.listFiles();
            // listFiles returns null when the folder is missing or cannot be read, so each loop is
            // guarded.
            if(fs != null){
                for(File file : fs){
                    FileUtil.delete(file);
                }
            }
            if(hisfs != null){
                for (File file : hisfs){
                    FileUtil.delete(file);
                }
            }
            new FileSaveBackDBCache(ApplicationBase.getInstance()).DeleteCachedItems();
        }
        return Result.success();
    }

    void searchNewAndUp(){
        // The chain continues by default, and each early exit below turns it off.
        shouldGenerateNextWorker = true;
        String keepPPStr = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
        // Java's split drops trailing empty strings, so a stored value of "u1|" yields only
        // ["u1"]. Its length is 1, and the chain stops without a login attempt.
        String[] udps = keepPPStr.split("\\|");
        if (udps.length < 2 || (udps[1] == null || udps[1].equalsIgnoreCase("")))
        {
            shouldGenerateNextWorker = false;
            return;
        }
        // Logs in only when no session exists. A failed login keeps the files and asks for a retry.
        if(ApplicationBase.getInstance().Customer==null || ApplicationBase.getInstance().GetCustID()==0){
            Log.e("ApiBase", "Moniter logon -- pre:: 3 up saved worker");
            if (!ApplicationBase.getInstance().apiUtil.Login(udps[0], udps[1]).Result){
                loginFailed = true;
                shouldGenerateNextWorker = false;
                return;
            }
        }
        XLog.logINFOToFile(Tag, "doWork()");
        String saveBackPath = PathUtil.GetTempFileFolder("fm_saveback");
        String historyPath = PathUtil.GetTempFileFolder("fm_sbup_ver");
        File historyFolder = new File(historyPath);
        File saveBackFolder = new File(saveBackPath);
        // The folders are created so the listing below has something to read. Failures are only
        // printed, and a missing folder then lists as null.
        try {
            if (!historyFolder.exists()){
                historyFolder.mkdirs();
            }
            if (!saveBackFolder.exists()){
                saveBackFolder.mkdirs();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // myFilter keeps only regular files whose names contain "dh_q" and do not end in ".tmp".
        File[] files = saveBackFolder.listFiles( myFilter);
        File[] hisfiles = historyFolder.listFiles( myFilter);
        int fCount = 0;
        int hfCount = 0;
        if (files != null)
        {
            fCount = files.length;
        }
        if (hisfiles != null)
        {
            hfCount = hisfiles.length;
        }
        // Entries are keyed by absolute path, so the two folders merge into one map.
        // compareAndInsert looks up the save-back cache by these same keys.
        HashMap<String, File> toUploadItems = new HashMap<String, File>();
        if (fCount>0)
        {
            for(File ff : files){
                toUploadItems.put(ff.getAbsolutePath(), ff);
            }
        }
        if (hfCount>0)
        {
            for(File ff : hisfiles){
                toUploadItems.put(ff.getAbsolutePath(), ff);
            }
        }
        if (toUploadItems.size() > 0)
        {//do compare and insert upload task
            try {
                compareAndInsert(toUploadItems);
            }catch (Exception e)
            {
                e.printStackTrace();
                XLog.logINFOToFile(Tag, "doWork() exception: " +e.getMessage());
            }

        }
        //do checkpoint
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default of 0 means no upload has ever been queued, which makes the difference huge
        // and stops the chain. For example, a difference of 1,200,000 ms (20 min) is below
        // 1,800,000, so another worker is scheduled.
        long lastRunTime =  sp.getLong("Minitor_sb_worker", 0);
        long now_ms = System.currentTimeMillis();
        long difference = now_ms - lastRunTime;
        int duration_minus = 30 * 60 * 1000;
        if (difference >= duration_minus) //exceed 30 minutes, stop create new worker
        {
            shouldGenerateNextWorker = false;
        }
        return;
    }
    /**
     * Runs three passes in a fixed order. First it drops disk files the cache doesn't know. Then
     * it drops cache rows whose file is gone. Last, it queues uploads for the files that remain
     * and are newer. The InterruptedException comes from the one-second pause before a stale
     * transfer record is removed.
     */
    void compareAndInsert( HashMap<String, File> toUploadItems) throws InterruptedException {
        FileSaveBackDBCache fileSaveBackDBCache = new FileSaveBackDBCache(ApplicationBase.getInstance());
        //先删除无用的file
        Iterator<String> it = toUploadItems.keySet().iterator();
        while (it.hasNext()){
            String tfpath = it.next();
            // A file with no cache row is deleted from disk. Removing it through the iterator
            // keeps the key-set iteration valid.
            if (!fileSaveBackDBCache.ifContainsByPath(tfpath)){
                File dFile = toUploadItems.get(tfpath);
                dFile.delete();
                it.remove();
            }
        }
        //再删除无用的数据库条目
        List<FileSBItem> items = fileSaveBackDBCache.GetCachedItems();
        // Stale rows are also removed from the map, so the third pass sees only files that have
        // both a file and a row.
        for(FileSBItem item : items){
            String tfpath = item.FilePath;
            File tfile = new File(tfpath);
            if (!tfile.exists()){
                fileSaveBackDBCache.deleteItemByPath(tfpath);
                toUploadItems.remove(tfpath);
            }
        }
        for(File tmp : toUploadItems.values())
        {
            FileSBItem sbitem = fileSaveBackDBCache.GetSingleItemByPath(tmp.getAbsolutePath());
            if (sbitem == null){
                continue;
            }
            long lModified = tmp.lastModified();
            long oModified = sbitem.modifyTime;
            // Only files edited after the stored modifyTime are processed. That time is updated
            // once a task is queued, so each edit is uploaded once.
            if (lModified - oModified >0){
                String tfName = tmp.getName();
                if (!tfName.contains("dh_q")){
                    continue;
                }
                // Takes the text after the first "dh_q". For example, "12dh_qreport.txt" gives
                // "report.txt".
                tfName = tfName.substring(tfName.indexOf("dh_q") + "dh_q".length());
                //是否已存在，存在则删除
                String historyPath = tmp.getAbsolutePath().replace("dh_q", "dhq_up");
                TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(ApplicationBase.getInstance(), ApplicationBase.getInstance().GetCustID());
                // When a transfer for this copy already exists, all transfers are paused first.
                // After one second, the record for this path and destination is deleted before the
                // copy is overwritten.
                if (transferTaskDBOperate.ifContainsHisTransfer(historyPath)) {
                    if (ApplicationBase.getInstance().transTskManager != null){
                        ApplicationBase.getInstance().transTskManager.pausedAll();
                        //中间传输记录，需要停止传输
                        Thread.sleep(1 * 1000);
                        TransferTaskData ttd = transferTaskDBOperate.getTransferTaskWithPath(historyPath, sbitem.DestFolderPath);
                        if (ttd != null) {
                            transferTaskDBOperate.deleteOneMidUpTrans(ttd); //有的话先把之前的上传任务给删除掉
                        }
                    }
                }
                //新建文件copy到history文件夹
                if (FileUtil.copy(tmp.getAbsolutePath(), historyPath, true)) {
                    //新建文件copy到同名的原始文件
                    String oFileName = sbitem.OriFilePath;
                    // The edited file also overwrites OriFilePath. The size record is keyed by
                    // DestFolderPath plus one backslash plus the name, so "\Docs" and "\Docs\"
                    // both give "\Docs\report.txt".
                    if (FileUtil.copy(tmp.getAbsolutePath(), oFileName, true)) {
                        new ObjItemDBCache(this.getApplicationContext()).UpdateSizeModifyTimeWithTiny(sbitem.DestFolderPath
                                + (sbitem.DestFolderPath.endsWith("\\") ? "" : "\\") + tfName, tmp.length());
                    }
                    //加入上传
                    String foldPath = sbitem.DestFolderPath;
                    File tFile = new File(historyPath);
                    // The task size is read from the history copy that will actually be uploaded.
                    long fSize = tFile.length();
                    try{
                        TransferTaskData ttd = new TransferTaskData();
                        ttd.setCustomerID(ApplicationBase.getInstance().GetCustID());
                        ttd.setFilePath(historyPath);
                        ttd.setDestFolderPath(foldPath + FMSettings.uploadResetName + tfName);
                        ttd.setProgress(0);
                        ttd.setState(2);
                        // The recorded size is 128 bytes larger than the copy when the history
                        // path contains "/saveback/".
                        if (historyPath.contains("/saveback/")){
                            ttd.setFileSize(fSize + 128);
                        }else {
                            ttd.setFileSize(fSize);
                        }
                        ttd.setTransferedSize(0);
                        ttd.setShouldDeleteSource(true);
                        ttd.setTransferDirection(1);

                        long tid = transferTaskDBOperate.add(ttd);
                        // A result of -100 skips the rest for this file. modifyTime is then left
                        // unchanged, so the next run tries the file again.
                        if (tid == -100)
                        {
                            continue;
                        }
                        ttd.setTaskID(tid);
                        transferTaskDBOperate.update(ttd);
                        if (ApplicationBase.getInstance().transTskManager == null)
                        {
                            ApplicationBase.getInstance().transTskManager = new TransferTaskManager(ApplicationBase.getInstance().getApplicationContext());
                        }
                        // The manager is created on demand, bound to the current customer, paused
                        // and cleared before StartTransferTasks runs. This happens for every file
                        // queued in this pass.
                        ApplicationBase.getInstance().transTskManager.setCustomID(ApplicationBase.getInstance().Customer.CustomerID);
                        ApplicationBase.getInstance().transTskManager.pausedAll();
                        ApplicationBase.getInstance().transTskManager.clearAllTasks();
                        XLog.logINFOToFile("ApplicationBase", "TransTask -- compare and insert");
                        ApplicationBase.getInstance().StartTransferTasks();
                        // Recording the new modifyTime stops pass three from queuing this file
                        // again. The preference timestamp restarts the 30-minute window that
                        // searchNewAndUp checks.
                        sbitem.modifyTime = tmp.lastModified();
                        fileSaveBackDBCache.UpdateItem(sbitem);
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        sp.edit().putLong("Minitor_sb_worker", System.currentTimeMillis()).commit();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
