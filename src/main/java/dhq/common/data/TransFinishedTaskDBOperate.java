/*
 * Reads and deletes one customer's rows of the finished-transfer table and turns them into list
 * items; the rows are written by TransferTaskDBOperate when a task completes. Each instance is
 * bound to the customer id given at construction, and every query and delete here filters by it.
 * The database handle is taken from DataDB on first use and kept.
 */
package dhq.common.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The finished-transfer table (SQLite) of one customer; TransferTaskDBOperate records a task here when it completes. */
public class TransFinishedTaskDBOperate {
    private final Context context;
    private final long customerID;
    private SQLiteDatabase db;

    public TransFinishedTaskDBOperate(Context context, long customerID) {
        this.context = context;
        this.customerID = customerID;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    /** The customer's finished transfers, newest first. */
    public Cursor loadAllRecord() {
        // Rows with the same finish time fall back to _id, so the one inserted later still lists
        // first.
        return db().query("trans_finished", null, "customerID = ?", DataDB.args(customerID), null, null,
                "finishTime DESC, _id DESC");
    }

    public TransFinishedTaskData cursorToTransferTask(Cursor cursor) {
        TransFinishedTaskData t = new TransFinishedTaskData();
        t.recordID = DataDB.getLong(cursor, "_id");
        t.taskID = DataDB.getLong(cursor, "taskID");
        t.filePath = DataDB.getString(cursor, "filePath");
        t.destFolderPath = DataDB.getString(cursor, "destFolderPath");
        t.transferDirection = DataDB.getInt(cursor, "transferDirection");
        t.fileSize = DataDB.getLong(cursor, "fileSize");
        t.finishTime = DataDB.getDate(cursor, "finishTime");
        return t;
    }

    /**
     * The finished task as a list item (its record id in CreatorID): an upload as the cloud file (with the
     * cached item's id when the listing cache knows it), a download as the local file.
     */
    public ObjItem fromTaskData(TransFinishedTaskData task) {
        ObjItem item;
        String src = task.filePath == null ? "" : task.filePath;
        String dest = task.destFolderPath == null ? "" : task.destFolderPath;
        if (task.transferDirection == 1) {
            item = new ObjItem();
            item.DataSource = DataSourceType.CloudStorage;
            // Takes the part after the last '/' or '\', whichever is later; with neither, -1 + 1 =
            // 0 keeps the whole string, e.g. "/sdcard/a.txt" gives "a.txt" and "a.txt" stays
            // "a.txt".
            String localName = src.substring(Math.max(src.lastIndexOf('/'), src.lastIndexOf('\\')) + 1);
            // Adds a backslash only when missing, e.g. "\Docs" and "a.txt" give "\Docs\a.txt",
            // while "\Docs\" gives the same without doubling it.
            String folder = dest.endsWith("\\") ? dest : dest + "\\";
            item.ObjPath = folder + localName;
            item.ObjName = localName;
            String cloudPath = item.ObjPath;
            // When the marker is present, the path and name built above are discarded and replaced
            // by those after the marker.
            int marker = dest.indexOf(FMSettings.uploadResetName);
            if (marker >= 0) {
                // "\A:resetname:B" + "\f" stands for the file "\A\B"
                item.ObjName = dest.substring(marker + FMSettings.uploadResetName.length());
                cloudPath = dest.replace(FMSettings.uploadResetName, "\\");
                item.ObjPath = cloudPath;
            }
            // The lookup uses the final cloud path; when the cache has no such item, ObjID and
            // ShareID keep their defaults.
            ObjItem cached = new ObjItemDBCache(context).GetSingleItemByPath(cloudPath);
            if (cached != null) {
                item.ObjID = cached.ObjID;
                item.ShareID = cached.ShareID;
            }
        } else {
            item = new ObjLocalItem();
            // A download's source is a cloud path, so it is split at the last backslash only,
            // while the local folder is joined with '/'.
            String name = src.substring(src.lastIndexOf('\\') + 1);
            item.ObjPath = (dest.endsWith("/") ? dest : dest + "/") + name;
            item.ObjName = name;
        }
        item.ObjType = 1;
        item.ObjSize = task.fileSize;
        item.CreateTime = task.finishTime;
        item.ModifyTime = task.finishTime;
        item.CreatorID = task.recordID;
        return item;
    }

    public void delete(TransFinishedTaskData task) {
        delete(task.recordID);
    }

    /** Deletes the record of that id. */
    public void delete(long recordID) {
        // Matching customerID as well means a record id of another customer's row deletes nothing.
        db().delete("trans_finished", "_id = ? AND customerID = ?", DataDB.args(recordID, customerID));
    }

    public void deleteAll() {
        // Removes only this customer's finished records; other customers' rows stay.
        db().delete("trans_finished", "customerID = ?", DataDB.args(customerID));
    }
}
