package dhq.common.data;

import java.util.Date;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/BackupAllTasks.java:553) */
public class BackupEventInfo {
    public int allNum;
    public long currentPartlySize;
    public int finishedNum;
    public long finishedSize;
    public int videoFinishedNum;
    public int audioFinishedNum;
    public int eventType;
    public long allSize;
    public Date endTime;
    public Date startTime;
    public long customerID;
    public long eventID;
    public BackupEventInfo() {
    }
}
