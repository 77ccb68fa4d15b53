package dhq.common.data;

import android.content.Context;
import android.database.Cursor;

/** TODO-DOC class (e.g. dhq/adapter/SimpleAdapter_toolbar.java:37) */
public class TransferTaskDBOperate {
    public TransferTaskDBOperate(Context context, String s) { // ?Context|ApplicationBase|TransferTaskListBase; String+|int
    }
    public void update(TransferTaskData transferTaskData) { /* STUB */ }
    public TransferTaskData getTransferTaskWithTaskID(String s) { /* STUB */ return null; } // ?String+|long
    public void deleteCompletedTask() { /* STUB */ }
    public TransferTaskData cursorToTransferTask(Cursor cursor) { /* STUB */ return null; }
    public Cursor loadUncompletedRecord() { /* STUB */ return null; }
    public void delete(TransferTaskData transferTaskData) { /* STUB */ }
    public long add(TransferTaskData transferTaskData) { /* STUB */ return 0; }
    public void changeAllStateToPaused() { /* STUB */ }
    public boolean ifContainsHisTransfer(String s) { /* STUB */ return false; }
    public void deleteAll() { /* STUB */ }
    public void deleteOneMidUpTrans(TransferTaskData transferTaskData) { /* STUB */ }
    public long getSumOfSizeOfAllTasks() { /* STUB */ return 0; }
    public int getSumOfSizeOfWaiting_TransferingTasks() { /* STUB */ return 0; }
    public long getSumOfTransferedSizeOfAllTasks() { /* STUB */ return 0; }
    public int getSumOfTransferedSizeOfWaiting_TransferingTasks() { /* STUB */ return 0; }
    public TransferTaskData getTransferTaskWithPath(String s, String s2) { /* STUB */ return null; }
    public Cursor loadUncompletedRecordWithStatePaused() { /* STUB */ return null; }
    public Cursor loadUncompletedRecordWithStateWaiting() { /* STUB */ return null; }
    public int getErrorNotEmptyNum() { /* STUB */ return 0; }
    public boolean ifContainsFilePath(String s) { /* STUB */ return false; }
}
