package dhq.common.data;

import android.content.Context;
import android.database.Cursor;

/** TODO-DOC class (e.g. dhq/fragment/TransFinishedFragment.java:99) */
public class TransFinishedTaskDBOperate {
    public TransFinishedTaskDBOperate(Context context, String s) {
    }
    public void delete(TransFinishedTaskData transFinishedTaskData) { /* STUB */ }
    public TransFinishedTaskData cursorToTransferTask(Cursor cursor) { /* STUB */ return null; }
    public void deleteAll() { /* STUB */ }
    public Object fromTaskData(TransFinishedTaskData transFinishedTaskData) { /* STUB */ return null; } // ?ret ?
    public Cursor loadAllRecord() { /* STUB */ return null; }
}
