package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The transfer task table (SQLite) of one customer: add, update, delete, query tasks and their sizes. States
 * as in TransferTaskData: 0 transferring, 1 paused, 2 waiting, 3 completed, 11 error. When a task is stored
 * as completed it is also recorded in the finished-transfer list (TransFinishedTaskDBOperate).
 */
public class TransferTaskDBOperate {
    static final int STATE_TRANSFERRING = 0;
    static final int STATE_PAUSED = 1;
    static final int STATE_WAITING = 2;
    static final int STATE_COMPLETED = 3;
    static final int STATE_ERROR = 11;

    private final Context context;
    private final long customerID;
    private SQLiteDatabase db;

    public TransferTaskDBOperate(Context context, long customerID) {
        this.context = context;
        this.customerID = customerID;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    private String cid() {
        return String.valueOf(customerID);
    }

    private ContentValues values(TransferTaskData task) {
        ContentValues cv = new ContentValues();
        cv.put("customerID", customerID);
        cv.put("filePath", task.getFilePath());
        cv.put("destFolderPath", task.getDestFolderPath());
        cv.put("transferDirection", task.getTransferDirection());
        cv.put("state", task.getState());
        cv.put("fileSize", task.getFileSize());
        cv.put("transferredSize", task.getTransferredSize());
        cv.put("progress", task.getProgress());
        cv.put("shouldDeleteSource", task.getShouldDeleteSource() ? 1 : 0);
        cv.put("meetError", task.meetError);
        cv.put("errorAction", task.getErrorAction());
        cv.put("serverModifyTime", task.serverModifyTime);
        return cv;
    }

    /** Adds the task; returns its new task id (also set on the task), or -100 when it could not be stored. */
    public long add(TransferTaskData task) {
        long id;
        try {
            id = db().insert("transfer_task", null, values(task));
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        }
        if (id < 0) {
            return -100;
        }
        task.setTaskID(id);
        task.setCustomerID(customerID);
        if (task.getState() == STATE_COMPLETED) {
            recordFinished(task);
        }
        return id;
    }

    /** Stores the task's fields; a task stored as completed for the first time is added to the finished list. */
    public void update(TransferTaskData task) {
        boolean wasCompleted = false;
        Cursor c = db().query("transfer_task", new String[]{"state"}, "taskID = ?", DataDB.args(task.getTaskID()),
                null, null, null);
        try {
            if (c.moveToFirst()) {
                wasCompleted = c.getInt(0) == STATE_COMPLETED;
            }
        } finally {
            c.close();
        }
        int n = db().update("transfer_task", values(task), "taskID = ? AND customerID = ?",
                new String[]{String.valueOf(task.getTaskID()), cid()});
        if (n > 0 && !wasCompleted && task.getState() == STATE_COMPLETED) {
            recordFinished(task);
        }
    }

    private void recordFinished(TransferTaskData task) {
        ContentValues cv = new ContentValues();
        cv.put("customerID", customerID);
        cv.put("taskID", task.getTaskID());
        cv.put("filePath", task.getFilePath());
        cv.put("destFolderPath", task.getDestFolderPath());
        cv.put("transferDirection", task.getTransferDirection());
        cv.put("fileSize", task.getFileSize());
        cv.put("finishTime", System.currentTimeMillis());
        db().insert("trans_finished", null, cv);
    }

    public void delete(TransferTaskData task) {
        db().delete("transfer_task", "taskID = ? AND customerID = ?", new String[]{String.valueOf(task.getTaskID()), cid()});
    }

    /** Deletes every task of the customer. */
    public void deleteAll() {
        db().delete("transfer_task", "customerID = ?", new String[]{cid()});
    }

    /** Deletes the completed tasks (they stay in the finished list). */
    public void deleteCompletedTask() {
        db().delete("transfer_task", "customerID = ? AND state = ?", DataDB.args(customerID, STATE_COMPLETED));
    }

    /** Deletes the record of an upload that was stopped midway (it is queued anew by the caller). */
    public void deleteOneMidUpTrans(TransferTaskData task) {
        delete(task);
    }

    /** Pauses every task that is transferring or waiting (errors and completed tasks keep their state). */
    public void changeAllStateToPaused() {
        ContentValues cv = new ContentValues();
        cv.put("state", STATE_PAUSED);
        db().update("transfer_task", cv, "customerID = ? AND state IN (?, ?)",
                DataDB.args(customerID, STATE_TRANSFERRING, STATE_WAITING));
    }

    public TransferTaskData getTransferTaskWithTaskID(long taskID) {
        Cursor c = db().query("transfer_task", null, "taskID = ? AND customerID = ?",
                new String[]{String.valueOf(taskID), cid()}, null, null, null);
        try {
            return c.moveToFirst() ? cursorToTransferTask(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The newest unfinished task of that file into that folder (the stored destination may also carry the
     * FMSettings.uploadResetName marker and a new name after the folder).
     */
    public TransferTaskData getTransferTaskWithPath(String filePath, String destFolderPath) {
        String withName = destFolderPath + FMSettings.uploadResetName;
        Cursor c = db().query("transfer_task", null,
                "customerID = ? AND state <> ? AND filePath = ? AND (destFolderPath = ?"
                        + " OR substr(destFolderPath, 1, length(?)) = ?)",
                new String[]{cid(), String.valueOf(STATE_COMPLETED), filePath, destFolderPath, withName, withName},
                null, null, "taskID DESC", "1");
        try {
            return c.moveToFirst() ? cursorToTransferTask(c) : null;
        } finally {
            c.close();
        }
    }

    public TransferTaskData cursorToTransferTask(Cursor cursor) {
        TransferTaskData task = new TransferTaskData();
        task.setTaskID(DataDB.getLong(cursor, "taskID"));
        task.setCustomerID(DataDB.getLong(cursor, "customerID"));
        task.setFilePath(DataDB.getString(cursor, "filePath"));
        task.setDestFolderPath(DataDB.getString(cursor, "destFolderPath"));
        task.setTransferDirection(DataDB.getInt(cursor, "transferDirection"));
        task.setState(DataDB.getInt(cursor, "state"));
        task.setFileSize(DataDB.getLong(cursor, "fileSize"));
        task.setTransferredSize(DataDB.getLong(cursor, "transferredSize"));
        task.setProgress(DataDB.getInt(cursor, "progress"));
        task.setShouldDeleteSource(DataDB.getInt(cursor, "shouldDeleteSource") == 1);
        task.meetError = DataDB.getString(cursor, "meetError");
        task.setErrorAction(DataDB.getString(cursor, "errorAction"));
        task.serverModifyTime = DataDB.getLong(cursor, "serverModifyTime");
        return task;
    }

    private Cursor load(String where, String[] args) {
        return db().query("transfer_task", null, where, args, null, null, "taskID");
    }

    /** The tasks not completed, oldest first. */
    public Cursor loadUncompletedRecord() {
        return load("customerID = ? AND state <> ?", DataDB.args(customerID, STATE_COMPLETED));
    }

    public Cursor loadUncompletedRecordWithStatePaused() {
        return load("customerID = ? AND state = ?", DataDB.args(customerID, STATE_PAUSED));
    }

    /** The tasks still to run: waiting or transferring. */
    public Cursor loadUncompletedRecordWithStateWaiting() {
        return load("customerID = ? AND state IN (?, ?)", DataDB.args(customerID, STATE_WAITING, STATE_TRANSFERRING));
    }

    /**
     * Whether an unfinished task transfers that file. The path may end with "?true" or "?false": then the
     * task must also (not) delete its source after the transfer.
     */
    public boolean ifContainsFilePath(String filePath) {
        String path = filePath;
        String where = "customerID = ? AND state <> ? AND filePath = ?";
        String[] args;
        int q = filePath.lastIndexOf('?');
        String flag = q >= 0 ? filePath.substring(q + 1) : "";
        if (flag.equalsIgnoreCase("true") || flag.equalsIgnoreCase("false")) {
            path = filePath.substring(0, q);
            where += " AND shouldDeleteSource = ?";
            args = DataDB.args(customerID, STATE_COMPLETED, path, flag.equalsIgnoreCase("true") ? 1 : 0);
        } else {
            args = DataDB.args(customerID, STATE_COMPLETED, path);
        }
        return DataDB.queryLong(db(), "SELECT COUNT(*) FROM transfer_task WHERE " + where, args) > 0;
    }

    /** Whether an unfinished task transfers that (history copy) file. */
    public boolean ifContainsHisTransfer(String filePath) {
        return DataDB.queryLong(db(), "SELECT COUNT(*) FROM transfer_task WHERE customerID = ? AND state <> ? AND filePath = ?",
                DataDB.args(customerID, STATE_COMPLETED, filePath)) > 0;
    }

    private long sum(String column, String where, String[] args) {
        return DataDB.queryLong(db(), "SELECT SUM(" + column + ") FROM transfer_task WHERE " + where, args);
    }

    /** Total size of all the customer's tasks. */
    public long getSumOfSizeOfAllTasks() {
        return sum("fileSize", "customerID = ?", new String[]{cid()});
    }

    /** Bytes transferred over all the customer's tasks. */
    public long getSumOfTransferedSizeOfAllTasks() {
        return sum("transferredSize", "customerID = ?", new String[]{cid()});
    }

    public long getSumOfSizeOfWaiting_TransferingTasks() {
        return sum("fileSize", "customerID = ? AND state IN (?, ?)", DataDB.args(customerID, STATE_WAITING, STATE_TRANSFERRING));
    }

    public long getSumOfTransferedSizeOfWaiting_TransferingTasks() {
        return sum("transferredSize", "customerID = ? AND state IN (?, ?)", DataDB.args(customerID, STATE_WAITING, STATE_TRANSFERRING));
    }

    /** Number of tasks that met an error (meetError set). */
    public int getErrorNotEmptyNum() {
        return (int) DataDB.queryLong(db(), "SELECT COUNT(*) FROM transfer_task WHERE customerID = ? AND meetError IS NOT NULL AND meetError <> ''",
                new String[]{cid()});
    }
}
