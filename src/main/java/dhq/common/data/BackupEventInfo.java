package dhq.common.data;

import java.util.Date;

/** One backup run for the event log: start/end times, counts and sizes done, event type. */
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
