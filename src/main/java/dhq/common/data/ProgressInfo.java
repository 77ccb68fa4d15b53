package dhq.common.data;

/** Progress of a transfer or a backup run, as reported to the UI. */
public class ProgressInfo {
    public long taskID;
    public long eventID;
    public int status;
    public String desc;
    /** Percent done (0..100). */
    public double progress2;
    public long doneNum;
    public long totalNum;
    public long doneSize;
    public long totalSize;
    /** Bytes sent in the last step. */
    public long outSizeOnce;
    public String oneFileName;
    public long oneFileSize;
    public long oneFileFinished;
    /** Seconds left. */
    public long timeLeft;

    public ProgressInfo() {
    }
}
