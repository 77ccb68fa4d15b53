package dhq.common.util;

import android.content.Context;
import android.os.Handler;

import dhq.common.data.TransferData;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.TransferTaskListInterface;

/** Runs the queued upload/download tasks one after the other on a thread and reports to the shown task list. */
public class TransferTaskManager {
    /** Handler of the main list's UI, told about transfer events. */
    public static Handler handlerByFFListUI;
    /** The thread that runs the tasks, or null. */
    public Thread threadStartTransfer;

    private final Context context;

    public TransferTaskManager(Context context) {
        this.context = context;
    }

    /** The screen that shows transfer progress now (null when none). */
    public static void setSetCurrentTransferTask(TransferTaskListInterface taskList) { /* STUB */ }

    /** Queues a new transfer. */
    public void AddTransfer(TransferData transferData) { /* STUB */ }

    public void pausedAll() { /* STUB */ }

    public void pauseTransferTask(TransferTaskData task) { /* STUB */ }

    public void clearAllTasks() { /* STUB */ }

    /** Clears the task (or all when null) from the tasks waiting to start. */
    public void clear_transferTaskNeedStart(TransferTaskData task) { /* STUB */ }

    public void DeleteOneTransferTask(TransferTaskData task) { /* STUB */ }

    public void setCustomID(long customerID) { /* STUB */ }

    public void setLoggedOff(boolean loggedOff) { /* STUB */ }

    /** Updates the transfer state shown at the top of the list. */
    public void upDateTheTopState() { /* STUB */ }
}
