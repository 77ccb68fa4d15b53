package dhq.common.data;

/**
 * One queued upload or download (a row of the transfer task table): paths, direction, state, sizes, progress,
 * error. An upload goes from the local filePath into the cloud destFolderPath (which may end with
 * FMSettings.uploadResetName + the name to give the file); a download from the cloud filePath into the local
 * destFolderPath.
 * States: 0 transferring, 1 paused, 2 waiting, 3 completed, 11 error.
 */
public class TransferTaskData {
    private long taskID;
    private long customerID;
    private String filePath;
    private String destFolderPath;
    /** 1 upload, otherwise download. */
    private int transferDirection;
    /** 0 transferring, 1 paused, 2 waiting, 3 completed, 11 error. */
    private int state;
    private long fileSize;
    private long transferredSize;
    private int progress;
    private boolean shouldDeleteSource;
    /** The error met (a TransferError name, e.g. "LockedByOther<-:->user"), or null. */
    public String meetError;
    /** How the user resolved the error met (a ResolveType name: "overwrite", "rename"), or null. */
    private String errorAction;
    /** An edited copy's upload: the cloud file's server time when the copy was opened (or last saved back), else 0. */
    public long serverModifyTime;

    public TransferTaskData() {
    }

    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDestFolderPath() {
        return destFolderPath;
    }

    public void setDestFolderPath(String destFolderPath) {
        this.destFolderPath = destFolderPath;
    }

    public int getTransferDirection() {
        return transferDirection;
    }

    public void setTransferDirection(int transferDirection) {
        this.transferDirection = transferDirection;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getTransferredSize() {
        return transferredSize;
    }

    public void setTransferredSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    /** Same as getTransferredSize (older spelling). */
    public long getTransferedSize() {
        return transferredSize;
    }

    /** Same as setTransferredSize (older spelling). */
    public void setTransferedSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean getShouldDeleteSource() {
        return shouldDeleteSource;
    }

    public void setShouldDeleteSource(boolean shouldDeleteSource) {
        this.shouldDeleteSource = shouldDeleteSource;
    }

    /** The resolution chosen for the error met (see taskMeetErrorWithAction), or null. */
    public String getErrorAction() {
        return errorAction;
    }

    /**
     * Records how the user resolved the error the task met (e.g. "overwrite") and queues the task again: the
     * error is cleared and the state set to waiting (2). The caller stores the task.
     */
    public void taskMeetErrorWithAction(String action) {
        errorAction = action;
        meetError = null;
        state = 2;
    }

    void setErrorAction(String errorAction) {
        this.errorAction = errorAction;
    }

    /** Errors a task can meet. */
    public enum TransferError {
        LockedByOther, ServerIsChanged
    }
}
