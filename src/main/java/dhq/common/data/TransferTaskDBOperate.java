package dhq.common.data;

import android.content.Context;
import android.database.Cursor;

/** The transfer task table (SQLite) of one customer: add, update, delete, query tasks and their sizes. */
public class TransferTaskDBOperate {
    private final Context context;
    private final long customerID;

    public TransferTaskDBOperate(Context context, long customerID) {
        this.context = context;
        this.customerID = customerID;
    }

    /** Adds the task; returns its new task id. */
    public long add(TransferTaskData task) { /* STUB */ return 0; }

    public void update(TransferTaskData task) { /* STUB */ }

    public void delete(TransferTaskData task) { /* STUB */ }

    public void deleteAll() { /* STUB */ }

    public void deleteCompletedTask() { /* STUB */ }

    /** Deletes an upload that stopped midway (and its partial server file). */
    public void deleteOneMidUpTrans(TransferTaskData task) { /* STUB */ }

    public void changeAllStateToPaused() { /* STUB */ }

    public TransferTaskData getTransferTaskWithTaskID(long taskID) { /* STUB */ return null; }

    public TransferTaskData getTransferTaskWithPath(String filePath, String destFolderPath) { /* STUB */ return null; }

    public TransferTaskData cursorToTransferTask(Cursor cursor) { /* STUB */ return null; }

    public Cursor loadUncompletedRecord() { /* STUB */ return null; }

    public Cursor loadUncompletedRecordWithStatePaused() { /* STUB */ return null; }

    public Cursor loadUncompletedRecordWithStateWaiting() { /* STUB */ return null; }

    public boolean ifContainsFilePath(String filePath) { /* STUB */ return false; }

    public boolean ifContainsHisTransfer(String filePath) { /* STUB */ return false; }

    public long getSumOfSizeOfAllTasks() { /* STUB */ return 0; }

    public long getSumOfTransferedSizeOfAllTasks() { /* STUB */ return 0; }

    public long getSumOfSizeOfWaiting_TransferingTasks() { /* STUB */ return 0; }

    public long getSumOfTransferedSizeOfWaiting_TransferingTasks() { /* STUB */ return 0; }

    /** Number of tasks that met an error. */
    public int getErrorNotEmptyNum() { /* STUB */ return 0; }
}
