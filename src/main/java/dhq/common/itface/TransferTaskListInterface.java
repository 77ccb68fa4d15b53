package dhq.common.itface;

import dhq.common.data.TransferTaskData;

/** A screen that shows the transfer tasks: TransferTaskManager reports the running task and its progress to it. */
public interface TransferTaskListInterface {
    /** The task now running. */
    void setCurTransferTask(TransferTaskData task);

    /** Shows the running task's progress. */
    void refreshProgress();

    /** Clears the overall progress display. */
    void clearGlobalProgress();

    /** Removes the finished task from the list (and reloads it). */
    void clearList(TransferTaskData task);

    /** Enables the task buttons again. */
    void enableOperation();

    /** Shows the running task as paused. */
    void pausedTheCurrentTask();

    /** Checks the network and updates the state shown at the top. */
    void checkNetAndupDateTopState();
}
