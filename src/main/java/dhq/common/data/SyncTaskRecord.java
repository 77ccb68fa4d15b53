package dhq.common.data;

/** A backup or sync task: local and cloud folders, mode (both, ltoc, ctol), state, last sync time, customer. */
public class SyncTaskRecord {
    public long DBID;
    public String editState;
    public String cloudFolderPath;
    public String localFolderPath;
    public String SyncingState;
    public String lastSyncTime;
    public String SyncMode;
    public String cloudFolderName;
    public String localFolderName;
    public long customerID;
    public String SyncWifiOnlyState;
    public SyncTaskRecord() {
    }
}
