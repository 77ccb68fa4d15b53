package dhq.common.data;

/** TODO-DOC class (e.g. dhq/base/FolderObserverServiceBase.java:38) */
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
