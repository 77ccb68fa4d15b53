package dhq.common.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The folder-sync task table (SQLite): add, delete, list sync tasks (of every customer: callers check the
 * task's customerID), and the file rows kept per sync task.
 */
public class SyncDBOperate {
    private final Context context;
    private SQLiteDatabase db;

    public SyncDBOperate(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    /** Releases this object's handle on the database (the shared connection stays open for others). */
    public void close() {
        db = null;
    }

    public SyncTaskRecord CursorToSyncTaskRecord(Cursor cursor) {
        return BackupDBOperate.cursorToTask(cursor);
    }

    /** Deletes the sync task (by DBID); the table name callers pass is that of the sync tasks. */
    public void delete(SyncTaskRecord task, String tableName) {
        db().delete("sync_task", "_id = ?", DataDB.args(task.DBID));
    }

    /** Deletes the file rows of the sync task. */
    public void deleteFilesByTaskID(long taskID) {
        db().delete("sync_file", "taskID = ?", DataDB.args(taskID));
    }

    /** All sync tasks, oldest first. */
    public Cursor loadAllSyncTaskRecord() {
        return db().query("sync_task", null, null, null, null, null, "_id");
    }

    /** Adds the sync task (its new id is set as DBID); the table name callers pass is that of the sync tasks. */
    public void add(SyncTaskRecord task, String tableName) {
        task.DBID = db().insert("sync_task", null, BackupDBOperate.taskValues(task));
    }
}
