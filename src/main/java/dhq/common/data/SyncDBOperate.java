package dhq.common.data;

import android.content.Context;
import android.database.Cursor;

/** The folder-sync task table (SQLite): add, delete, list sync tasks. */
public class SyncDBOperate {
    private final Context context;

    public SyncDBOperate(Context context) {
        this.context = context;
    }
    public void close() { /* STUB */ }
    public SyncTaskRecord CursorToSyncTaskRecord(Cursor cursor) { /* STUB */ return null; }
    public void delete(SyncTaskRecord task, String tableName) { /* STUB */ }
    public void deleteFilesByTaskID(long taskID) { /* STUB */ }
    public Cursor loadAllSyncTaskRecord() { /* STUB */ return null; }
    public void add(SyncTaskRecord task, String tableName) { /* STUB */ }
}
