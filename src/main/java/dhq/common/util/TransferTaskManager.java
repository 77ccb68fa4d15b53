package dhq.common.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import android.database.Cursor;

import dhq.common.api.APIUtil;
import dhq.common.data.DataSourceType;
import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ProgressInfo;
import dhq.common.data.TransferData;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.util.fileencryption.EncryManager;
import dhq.common.util.xlog.XLog;

/**
 * Runs the queued upload/download tasks one after the other on a thread and reports to the shown task list.
 * <p>
 * A task is a row of the customer's transfer task table (TransferTaskDBOperate). Direction 1 uploads the
 * local file getFilePath() into the cloud folder getDestFolderPath() (which may end in
 * FMSettings.uploadResetName + a new file name); direction 2 downloads the cloud file getFilePath() into
 * the local folder getDestFolderPath(). States: 0 transferring, 1 paused, 2 waiting, 3 completed,
 * 11 error (file size -100: the source file is missing; meetError: locked by someone else, or changed on
 * the server since an edited copy was queued).
 * <p>
 * StartTransferTasks runs the waiting tasks in order on threadStartTransfer, through the app's APIUtil
 * (UploadFile, DownloadFileWithCache). The running task's progress goes to
 * the registered task list screen (on the main thread); a finished or failed task is told to the
 * task's callback handler, else to handlerByFFListUI (message 101 with ParentPath, objName, action;
 * message 102 with the error text).
 */
public class TransferTaskManager {
    private static final String TAG = "TransferTaskManager";
    /** Handler of the main list's UI, told about transfer events. */
    public static Handler handlerByFFListUI;
    /** The thread that runs the tasks, or null. */
    public Thread threadStartTransfer;

    private static TransferTaskListInterface currentTaskList;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Tasks waiting to start in this run, in order. */
    private final LinkedList<TransferTaskData> transferTaskNeedStart = new LinkedList<TransferTaskData>();
    /** Handlers given with AddTransfer, by task id. */
    private final HashMap<Long, Handler> callbackHandlers = new HashMap<Long, Handler>();
    private long customID;
    private volatile boolean loggedOff;
    private volatile boolean pausedAllFlag;
    private volatile TaskProgress running;

    public TransferTaskManager(Context context) {
        this.context = context;
    }

    /** The screen that shows transfer progress now (null when none). */
    public static void setSetCurrentTransferTask(TransferTaskListInterface taskList) {
        currentTaskList = taskList;
    }

    private long customerID() {
        return customID != 0 ? customID : ApplicationBase.getInstance().GetCustomID();
    }

    private TransferTaskDBOperate db() {
        return new TransferTaskDBOperate(context, customerID());
    }

    /** Queues a new transfer (stored as a waiting task). */
    public void AddTransfer(TransferData transferData) {
        ObjItem source = transferData.SourceObjItem;
        TransferTaskData task = new TransferTaskData();
        task.setCustomerID(customerID());
        task.setFilePath(source.ObjPath);
        task.setDestFolderPath(transferData.DestObjItem.ObjPath);
        task.setTransferDirection(transferData.Direction == TransferData.TransferDirection.Upload ? 1 : 2);
        task.setState(2);
        task.setFileSize(source.ObjSize);
        task.setTransferredSize(0);
        task.setProgress(0);
        TransferTaskDBOperate db = db();
        long id = db.add(task);
        if (id == -100) {
            XLog.logINFOToFile(TAG, "AddTransfer: not stored " + source.ObjPath);
            return;
        }
        task.setTaskID(id);
        db.update(task);
        if (transferData.CallbackHandler != null) {
            synchronized (callbackHandlers) {
                callbackHandlers.put(id, transferData.CallbackHandler);
            }
        }
    }

    /** Runs the waiting tasks on threadStartTransfer (a running thread takes the new ones in turn). */
    public synchronized void StartTransferTasks() {
        if (loggedOff || customerID() == 0) {
            return;
        }
        pausedAllFlag = false;
        if (threadStartTransfer != null && threadStartTransfer.isAlive()) {
            return;
        }
        threadStartTransfer = new Thread(new Runnable() {
            @Override
            public void run() {
                runTasks();
            }
        }, "TransferTasks");
        threadStartTransfer.start();
    }

    /** Stops the running transfer and the run; the stopped task waits to be started again. */
    public void pausedAll() {
        pausedAllFlag = true;
        TaskProgress r = running;
        if (r != null) {
            r.cancelled = true;
        }
    }

    /** Pauses the task (stored as paused); a running transfer of it stops. */
    public void pauseTransferTask(TransferTaskData task) {
        clear_transferTaskNeedStart(task);
        TransferTaskDBOperate db = db();
        TransferTaskData stored = db.getTransferTaskWithTaskID(task.getTaskID());
        if (stored != null && stored.getState() != 3) {
            stored.setState(1);
            db.update(stored);
        }
        TaskProgress r = running;
        if (r != null && r.task.getTaskID() == task.getTaskID()) {
            r.cancelled = true;
        }
    }

    /** Empties the queue of tasks waiting to start in this run. */
    public void clearAllTasks() {
        synchronized (transferTaskNeedStart) {
            transferTaskNeedStart.clear();
        }
    }

    /** Clears the task (or all when null) from the tasks waiting to start. */
    public void clear_transferTaskNeedStart(TransferTaskData task) {
        synchronized (transferTaskNeedStart) {
            if (task == null) {
                transferTaskNeedStart.clear();
                return;
            }
            Iterator<TransferTaskData> it = transferTaskNeedStart.iterator();
            while (it.hasNext()) {
                if (it.next().getTaskID() == task.getTaskID()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Deletes the task: a running transfer of it stops, a half-done upload is dropped with its partial
     * server file, a half-done download's ".part" file is removed.
     */
    public void DeleteOneTransferTask(TransferTaskData task) {
        clear_transferTaskNeedStart(task);
        synchronized (callbackHandlers) {
            callbackHandlers.remove(task.getTaskID());
        }
        TaskProgress r = running;
        if (r != null && r.task.getTaskID() == task.getTaskID()) {
            r.cancelled = true;
        }
        TransferTaskDBOperate db = db();
        TransferTaskData stored = db.getTransferTaskWithTaskID(task.getTaskID());
        if (stored == null) {
            return;
        }
        if (stored.getTransferDirection() == 1) {
            if (stored.getTransferredSize() > 0 && stored.getState() != 3) {
                db.deleteOneMidUpTrans(stored);
            }
        } else {
            new File(partPath(stored)).delete();
        }
        db.delete(stored);
    }

    public void setCustomID(long customerID) {
        this.customID = customerID;
    }

    /** After a log-off nothing runs until logged on again. */
    public void setLoggedOff(boolean loggedOff) {
        this.loggedOff = loggedOff;
        if (loggedOff) {
            pausedAll();
        }
    }

    /** Updates the transfer state shown at the top of the list. */
    public void upDateTheTopState() {
        postToList(new ListCall() {
            @Override
            public void call(TransferTaskListInterface list) {
                list.checkNetAndupDateTopState();
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // The run

    private interface ListCall {
        void call(TransferTaskListInterface list);
    }

    /** Calls the shown task list on the main thread. */
    private void postToList(final ListCall call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TransferTaskListInterface list = currentTaskList;
                if (list != null) {
                    try {
                        call.call(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** The next task to run: the queue refilled from the stored waiting tasks when empty; null when none. */
    private TransferTaskData nextTask() {
        synchronized (transferTaskNeedStart) {
            if (transferTaskNeedStart.isEmpty()) {
                TransferTaskDBOperate db = db();
                Cursor cursor = db.loadUncompletedRecordWithStateWaiting();
                if (cursor != null) {
                    try {
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            transferTaskNeedStart.add(db.cursorToTransferTask(cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            return transferTaskNeedStart.poll();
        }
    }

    private void runTasks() {
        boolean ranAny = false;
        try {
            while (true) {
                TransferTaskData task;
                synchronized (this) {
                    task = (pausedAllFlag || loggedOff) ? null : nextTask();
                    if (task == null) {
                        threadStartTransfer = null;
                        break;
                    }
                }
                ranAny = true;
                boolean goOn = runTask(task);
                running = null;
                if (!goOn) {
                    synchronized (this) {
                        threadStartTransfer = null;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.logINFOToFile(TAG, "run ended: " + e.getMessage());
            synchronized (this) {
                threadStartTransfer = null;
            }
            running = null;
        }
        if (!ranAny) {
            // nothing was transferred: no progress to clear, no folder to list again
            return;
        }
        postToList(new ListCall() {
            @Override
            public void call(TransferTaskListInterface list) {
                list.clearGlobalProgress();
                list.enableOperation();
            }
        });
    }

    /** Runs one task; false when the run should stop (no connection). */
    private boolean runTask(TransferTaskData queued) {
        TransferTaskDBOperate db = db();
        final TransferTaskData task = db.getTransferTaskWithTaskID(queued.getTaskID());
        if (task == null || task.getState() != 2) {
            // deleted or paused since it was queued
            return true;
        }
        TaskProgress progress = new TaskProgress(task);
        running = progress;
        task.setState(0);
        task.meetError = null;
        db.update(task);
        postToList(new ListCall() {
            @Override
            public void call(TransferTaskListInterface list) {
                list.setCurTransferTask(task);
                list.refreshProgress();
            }
        });

        FuncResult result = task.getTransferDirection() == 1 ? upload(progress) : download(progress);
        if (result == null) {
            // the source is missing: stored as an error
            return true;
        }
        if (result.Result) {
            finished(task);
            return true;
        }
        if (progress.IfCancelled()) {
            // Paused or deleted from the list, or the run was stopped: a task still marked transferring
            // waits to run again.
            TransferTaskData now = db.getTransferTaskWithTaskID(task.getTaskID());
            if (now != null && now.getState() == 0) {
                now.setState(2);
                db.update(now);
            }
            return true;
        }
        XLog.logINFOToFile(TAG, "task " + task.getTaskID() + " failed: " + result.status + " " + result.Description);
        boolean offline = result.status == null || "".equals(result.status) || "14".equals(result.status);
        if (!offline) {
            // Refused: it starts over when run again (the task list shows only tasks not yet at 100%).
            progress.restart();
        }
        if ("28".equals(result.status)) {
            String desc = result.Description == null ? "" : result.Description;
            String user = desc.contains("is locked by ") ? desc.substring(desc.lastIndexOf("is locked by ") + 13) : desc;
            task.meetError = TransferTaskData.TransferError.LockedByOther.name() + "<-:->" + user;
            task.setState(11);
            db.update(task);
        } else if (offline) {
            // No connection: the task waits (unless paused meanwhile, as by Stop all before it could be
            // cancelled), and the run stops until it is started again.
            TransferTaskData now = db.getTransferTaskWithTaskID(task.getTaskID());
            if (now != null && now.getState() == 0) {
                task.setState(2);
                db.update(task);
            }
            sendToHandler(task, 102, result.Description);
            return false;
        } else {
            task.setState(1);
            db.update(task);
        }
        sendToHandler(task, 102, result.Description);
        refreshList(task);
        return true;
    }

    /** Marks the source missing (file size -100, error state). */
    private void sourceMissing(TransferTaskData task) {
        task.setFileSize(-100L);
        task.setState(11);
        db().update(task);
        refreshList(task);
    }

    private FuncResult upload(TaskProgress progress) {
        TransferTaskData task = progress.task;
        File file = new File(task.getFilePath());
        if (!file.isFile()) {
            sourceMissing(task);
            return null;
        }
        File encrypted = null;
        if (task.getDestFolderPath().toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())) {
            // the encrypted folder holds files encrypted with the user's key: the encrypted copy is sent
            encrypted = encryptedCopy(task, file);
            if (encrypted == null) {
                FuncResult noKey = new FuncResult();
                noKey.status = "-1";
                noKey.Description = LocalResource.getInstance().GetString("encryptKeyEmpty");
                return noKey;
            }
            file = encrypted;
        }
        if (task.getFileSize() != file.length()) {
            // The file changed since it was queued: it is sent again from the start.
            task.setFileSize(file.length());
            task.setTransferredSize(0);
            db().update(task);
        }
        APIUtil api = ApplicationBase.getInstance().apiUtil;
        if (changedOnServer(api, task)) {
            task.meetError = TransferTaskData.TransferError.ServerIsChanged.name();
            task.setState(11);
            db().update(task);
            refreshList(task);
            return null;
        }
        FuncResult result = sendFile(api, file, progress);
        if (!result.Result && !progress.IfCancelled()) {
            if ("21".equals(result.status)) {
                // the server refused the resume offset: start over
                progress.restart();
                result = sendFile(api, file, progress);
            } else if ("13".equals(result.status)) {
                // the target folder is gone: make it and send again from the start
                String dest = task.getDestFolderPath();
                int mark = dest.indexOf(FMSettings.uploadResetName);
                api.NewEditFolder(mark >= 0 ? dest.substring(0, mark) : dest, "");
                progress.restart();
                result = sendFile(api, file, progress);
            }
        }
        if (encrypted != null && result.Result) {
            FileUtil.delete(encrypted.getParent());
        }
        return result;
    }

    /**
     * Whether the cloud file an edited copy goes back to (a move onto the name after
     * FMSettings.uploadResetName) changed on the server after the copy was opened: the server's time is
     * later than the one the task carries (serverModifyTime, 0 when unknown). Not asked once the user chose
     * to overwrite.
     */
    private boolean changedOnServer(APIUtil api, TransferTaskData task) {
        String dest = task.getDestFolderPath();
        if (!task.getShouldDeleteSource() || !dest.contains(FMSettings.uploadResetName) || "overwrite".equals(task.getErrorAction())
                || task.serverModifyTime == 0) {
            return false;
        }
        String cloudPath = dest.replace(FMSettings.uploadResetName, "\\");
        FuncResult<ObjItem> now = api.GetFileDetail(cloudPath);
        return now != null && now.Result && now.ObjValue != null && now.ObjValue.ModifyTime != null
                && now.ObjValue.ModifyTime.getTime() > task.serverModifyTime;
    }

    /** The task's copy encrypted with the user's key (kept while its upload may resume), or null when no key is set. */
    private File encryptedCopy(TransferTaskData task, File source) {
        File copy = new File(PathUtil.GetTempFileFolder("fm_enc") + task.getTaskID() + "/" + source.getName());
        if (copy.isFile() && task.getTransferredSize() > 0) {
            return copy;
        }
        copy.getParentFile().mkdirs();
        task.setTransferredSize(0);
        return EncryManager.EncryptFile(copy, source, null, null);
    }

    /** Sends the file from the task's transferred size on (the destination may carry the new name). */
    private FuncResult sendFile(APIUtil api, File file, TaskProgress progress) {
        TransferTaskData task = progress.task;
        return api.UploadFile(task.getDestFolderPath(), file, 0, true, "" + task.getTaskID(), progress,
                task.getTransferredSize(), true);
    }

    /** The ".part" file a download of the task is written to. */
    private static String partPath(TransferTaskData task) {
        return task.getDestFolderPath() + "/" + PathUtil.GetThisName(task.getFilePath()) + ".part";
    }

    private FuncResult download(TaskProgress progress) {
        TransferTaskData task = progress.task;
        APIUtil api = ApplicationBase.getInstance().apiUtil;
        FuncResult<ObjItem> detail = api.GetFileDetail(task.getFilePath());
        if (detail == null || !detail.Result || detail.ObjValue == null) {
            if (detail != null && "3".equals(detail.status)) {
                sourceMissing(task);
                return null;
            }
            return detail != null ? detail : new FuncResult();
        }
        ObjItem item = detail.ObjValue;
        item.DataSource = DataSourceType.CloudStorage;
        if (task.getFileSize() != item.ObjSize) {
            task.setFileSize(item.ObjSize);
            db().update(task);
        }
        progress.restart();
        FuncResult result = api.DownloadFileWithCache(item, "", null, progress);
        if (result == null || !result.Result) {
            return result != null ? result : new FuncResult();
        }
        // The cached copy is put in the destination folder through a ".part" file.
        String part = partPath(task);
        File target = new File(part.substring(0, part.length() - ".part".length()));
        if (!FileUtil.copy((String) result.ObjValue, part, true)) {
            FuncResult failed = new FuncResult();
            failed.Result = false;
            failed.status = "10004";
            failed.Description = "Can't write " + target.getAbsolutePath();
            return failed;
        }
        target.delete();
        new File(part).renameTo(target);
        return result;
    }

    /** Stores the task as completed, drops it from the shown list and tells the handler. */
    private void finished(TransferTaskData task) {
        task.setTransferredSize(task.getFileSize());
        task.setProgress(100);
        task.setState(3);
        TransferTaskDBOperate db = db();
        db.update(task);
        db.deleteCompletedTask();
        if (task.getShouldDeleteSource()) {
            // a move: the source goes once the copy is done
            if (task.getTransferDirection() == 1) {
                new File(task.getFilePath()).delete();
            } else {
                ApplicationBase.getInstance().apiUtil.Delete(null, new String[]{task.getFilePath()}, null);
            }
        }
        final TransferTaskData done = task;
        postToList(new ListCall() {
            @Override
            public void call(TransferTaskListInterface list) {
                list.clearList(done);
            }
        });
        sendToHandler(task, 101, null);
    }

    private void refreshList(final TransferTaskData task) {
        postToList(new ListCall() {
            @Override
            public void call(TransferTaskListInterface list) {
                list.setCurTransferTask(task);
                list.refreshProgress();
            }
        });
    }

    /** Message 101 (done: ParentPath, objName, action) or 102 (error text) to the task's handler. */
    private void sendToHandler(TransferTaskData task, int what, String error) {
        Handler handler;
        synchronized (callbackHandlers) {
            handler = what == 101 ? callbackHandlers.remove(task.getTaskID()) : callbackHandlers.get(task.getTaskID());
        }
        if (handler == null) {
            handler = handlerByFFListUI;
        }
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        if (what == 101) {
            Bundle data = new Bundle();
            boolean up = task.getTransferDirection() == 1;
            String dest = task.getDestFolderPath();
            int mark = dest.indexOf(FMSettings.uploadResetName);
            String name = PathUtil.GetThisName(task.getFilePath());
            if (up && mark >= 0) {
                name = dest.substring(mark + FMSettings.uploadResetName.length());
                dest = dest.substring(0, mark);
            }
            data.putString("ParentPath", dest);
            data.putString("objName", name);
            data.putString("action", up ? "upload" : "download");
            msg.setData(data);
        } else {
            msg.obj = error;
        }
        handler.sendMessage(msg);
    }

    /** Progress and cancel of the running task, as the API requests report them. */
    private class TaskProgress implements ITransferTaskManagerProgressHandler {
        final TransferTaskData task;
        volatile boolean cancelled;

        TaskProgress(TransferTaskData task) {
            this.task = task;
        }

        void restart() {
            task.setTransferredSize(0);
            task.setProgress(0);
        }

        @Override
        public boolean IfCancelled() {
            return cancelled || pausedAllFlag || loggedOff;
        }

        @Override
        public void SetCancelled(boolean isCancelled) {
            cancelled = isCancelled;
        }

        @Override
        public void Update(ProgressInfo progressInfo) {
            if (progressInfo == null) {
                return;
            }
            TransferTaskDBOperate db = db();
            TransferTaskData stored = db.getTransferTaskWithTaskID(task.getTaskID());
            if (stored == null || stored.getState() != 0) {
                // paused or deleted meanwhile
                cancelled = true;
                return;
            }
            // Uploads report the bytes of each step, downloads the bytes of each write.
            long step = task.getTransferDirection() == 1 ? progressInfo.outSizeOnce : progressInfo.doneSize;
            long done = task.getTransferredSize() + Math.max(0, step);
            if (task.getFileSize() > 0) {
                done = Math.min(done, task.getFileSize());
                task.setProgress((int) (done * 100 / task.getFileSize()));
            }
            task.setTransferredSize(done);
            db.update(task);
            refreshList(task);
        }

        @Override
        public void UpdateScan(ProgressInfo progressInfo) {
        }

        @Override
        public void UpdateUI() {
            refreshList(task);
        }

        @Override
        public void freshUI() {
            refreshList(task);
        }

        @Override
        public void freshUI(long delayMillis) {
            refreshList(task);
        }

        @Override
        public void refreshMediaThumb(String path) {
        }

        @Override
        public void refreshMediaThumb(String path, boolean deleted) {
        }

        @Override
        public void setForceBack(boolean forceBack) {
        }

        @Override
        public boolean shouldForceBack() {
            return false;
        }
    }
}
