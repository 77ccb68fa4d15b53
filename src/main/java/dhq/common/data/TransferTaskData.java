package dhq.common.data;

/** TODO-DOC class (e.g. dhq/base/TransferTaskListBase.java:49) */
public class TransferTaskData {
    public CharSequence meetError;
    public TransferTaskData() {
    }
    public long getTaskID() { /* STUB */ return 0; }
    public void setState(int i) { /* STUB */ }
    public int getState() { /* STUB */ return 0; }
    public long getFileSize() { /* STUB */ return 0; }
    public int getProgress() { /* STUB */ return 0; }
    public void setFileSize(long l) { /* STUB */ }
    public long getTransferredSize() { /* STUB */ return 0; }
    public String getDestFolderPath() { /* STUB */ return null; } // ?ret String | Object
    public long getTransferedSize() { /* STUB */ return 0; }
    public String getFilePath() { /* STUB */ return null; }
    public int getTransferDirection() { /* STUB */ return 0; } // ?ret int | Bundle
    public void setDestFolderPath(String s) { /* STUB */ }
    public void setFilePath(String s) { /* STUB */ }
    public void setShouldDeleteSource(boolean b) { /* STUB */ }
    public void setCustomerID(int i) { /* STUB */ } // ?int|String+
    public void setProgress(int i) { /* STUB */ }
    public void setTaskID(long l) { /* STUB */ }
    public void setTransferDirection(int i) { /* STUB */ }
    public void setTransferedSize(int i) { /* STUB */ }
    public void setTransferredSize(int i) { /* STUB */ }
    public void taskMeetErrorWithAction(String s) { /* STUB */ }

    /** TODO-DOC enum (or constants holder) — constants: LockedByOther, ServerIsChanged (e.g. dhq/adapter/TransTaskListAdapter.java:166) */
    public static enum TransferError {
        LockedByOther, ServerIsChanged
        ;
    }
}
