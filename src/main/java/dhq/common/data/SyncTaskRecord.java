package dhq.common.data;

/** TODO-DOC class (e.g. dhq/base/FolderObserverServiceBase.java:38) */
public class SyncTaskRecord {
    public long DBID;
    public String editState;
    public String cloudFolderPath;
    public String localFolderPath;
    public String SyncingState; // ?String | SyncTaskRecord
    public String lastSyncTime;
    public String SyncMode; // ?String | SyncTaskRecord
    public String cloudFolderName; // ?String | SyncTaskRecord
    public String localFolderName; // ?String | SyncTaskRecord
    public long customerID;
    public String SyncWifiOnlyState;
    public SyncTaskRecord() {
    }
}
