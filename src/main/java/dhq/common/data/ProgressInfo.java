package dhq.common.data;

/** TODO-DOC class (e.g. dhq/common/api/APIBase_huconnection.java:570) */
public class ProgressInfo {
    public int progress2; // ?int | double
    public long doneNum; // ?long | int
    public long totalNum; // ?long | int
    public String desc;
    public long doneSize; // ?long | int
    public long outSizeOnce; // ?long | int
    public long oneFileFinished;
    public long totalSize;
    public long oneFileSize;
    public int status;
    public long taskID;
    public long eventID;
    public String oneFileName;
    public long timeLeft;
    public ProgressInfo() {
    }
}
