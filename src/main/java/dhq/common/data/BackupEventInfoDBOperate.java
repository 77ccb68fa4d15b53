package dhq.common.data;

import android.content.Context;
import java.util.List;

/** The backup event log table (SQLite) of one customer. */
public class BackupEventInfoDBOperate {
    private final Context context;
    private final long customerID;

    public BackupEventInfoDBOperate(Context context, long customerID) {
        this.context = context;
        this.customerID = customerID;
    }
    public BackupEventInfo getItemByEventID(long eventID) { /* STUB */ return null; }
    public BackupEventInfo getLatestInfoItem() { /* STUB */ return null; }
    public void add(BackupEventInfo backupEventInfo) { /* STUB */ }
    public void updatePartlySize(BackupEventInfo backupEventInfo) { /* STUB */ }
    public void deleteAll(boolean keepLatest) { /* STUB */ }
    public List<BackupEventInfo> loadAllRecordList() { /* STUB */ return null; }
    public void updateEndTime(BackupEventInfo backupEventInfo) { /* STUB */ }
    public void updateFinishInfo(BackupEventInfo info, boolean finished, boolean stopped) { /* STUB */ }
}
