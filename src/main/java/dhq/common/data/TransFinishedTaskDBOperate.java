package dhq.common.data;

import android.content.Context;
import android.database.Cursor;

/** The finished-transfer table (SQLite) of one customer. */
public class TransFinishedTaskDBOperate {
    private final Context context;
    private final long customerID;

    public TransFinishedTaskDBOperate(Context context, long customerID) {
        this.context = context;
        this.customerID = customerID;
    }

    public Cursor loadAllRecord() { /* STUB */ return null; }

    public TransFinishedTaskData cursorToTransferTask(Cursor cursor) { /* STUB */ return null; }

    /** The finished task as a list item (its record id in CreatorID). */
    public ObjItem fromTaskData(TransFinishedTaskData task) { /* STUB */ return null; }

    public void delete(TransFinishedTaskData task) { /* STUB */ }

    /** Deletes the record of that id. */
    public void delete(long recordID) { /* STUB */ }

    public void deleteAll() { /* STUB */ }
}
