package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The cache (SQLite) of the logged-in customer's published ("p") and shared ("s") items. */
public class PSDItemDBCache {
    private final Context context;
    private SQLiteDatabase db;

    public PSDItemDBCache(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    /** Stores (or replaces) the item's share or publish record. */
    public void InsertItem(PsdItem psdItem) {
        ContentValues cv = new ContentValues();
        cv.put("customerID", DataDB.currentCustomerID());
        cv.put("ObjID", psdItem.ObjID);
        cv.put("ObjPath", psdItem.ObjPath);
        cv.put("toUsers", psdItem.toUsers);
        DataDB.putDate(cv, "createTime", psdItem.createTime);
        DataDB.putDate(cv, "modifyTime", psdItem.modifyTime);
        db().insertWithOnConflict("psditem", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Drops every share/publish record of the item. */
    public void DeleteOneCachedPsdItemByObjID(long objID) {
        db().delete("psditem", "customerID = ? AND ObjID = ?", DataDB.args(DataDB.currentCustomerID(), objID));
    }
}
