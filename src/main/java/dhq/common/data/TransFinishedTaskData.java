package dhq.common.data;

import java.util.Date;

/** A finished transfer (a row of the finished-transfer table): what was transferred where, and when. */
public class TransFinishedTaskData {
    /** The record's id. */
    public long recordID;
    /** The transfer task it came from. */
    public long taskID;
    /** Upload: the local file; download: the cloud file. */
    public String filePath;
    /** Upload: the cloud folder (may carry FMSettings.uploadResetName and a new name); download: the local folder. */
    public String destFolderPath;
    /** 1 upload, otherwise download. */
    public int transferDirection;
    public long fileSize;
    public Date finishTime;

    public TransFinishedTaskData() {
    }
}
