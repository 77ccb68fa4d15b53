package dhq.common.data;

import android.content.Context;
import android.database.Cursor;

/** The folder-sync task table (SQLite): add, delete, list sync tasks. */
public class SyncDBOperate {
    public SyncDBOperate(Context context) {
    }
    public void close() { /* STUB */ }
    public SyncTaskRecord CursorToSyncTaskRecord(Cursor cursor) { /* STUB */ return null; }
    public void delete(SyncTaskRecord syncTaskRecord, String s) { /* STUB */ }
    public void deleteFilesByTaskID(long l) { /* STUB */ }
    public Cursor loadAllSyncTaskRecord() { /* STUB */ return null; }
    public void add(SyncTaskRecord syncTaskRecord, String s) { /* STUB */ }
}
