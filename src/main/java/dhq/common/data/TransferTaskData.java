package dhq.common.data;

/** One queued upload or download (a row of the transfer task table): paths, direction, state, sizes, progress, error. */
public class TransferTaskData {
    private long taskID;
    private long customerID;
    private String filePath;
    private String destFolderPath;
    /** 1 upload, otherwise download. */
    private int transferDirection;
    /** 0 waiting, 1 paused, ... 11 error. */
    private int state;
    private long fileSize;
    private long transferredSize;
    private int progress;
    private boolean shouldDeleteSource;
    /** The error met (a TransferError name, e.g. "LockedByOther<-:->user"), or null. */
    public String meetError;

    public TransferTaskData() {
    }

    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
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

    public void setShouldDeleteSource(boolean shouldDeleteSource) {
        this.shouldDeleteSource = shouldDeleteSource;
    }

    /** Whether the local source file is deleted once the upload is done. */
    public boolean isShouldDeleteSource() {
        return shouldDeleteSource;
    }

    /** Records the error met (meetError) and puts the task into the error state, stored. */
    public void taskMeetErrorWithAction(String error) { /* STUB */ }

    /** Errors a task can meet. */
    public enum TransferError {
        LockedByOther, ServerIsChanged
    }
}
