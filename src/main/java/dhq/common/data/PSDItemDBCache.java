package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;

/**
 * The cache (SQLite) of the logged-in customer's published ("p") and shared ("s") items, with its
 * in-memory lookups ApplicationBase.publishList / shareList (by ObjID), from which the list rows
 * take their icons and the item menu its publish entry.
 */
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
        String id = String.valueOf(psdItem.ObjID);
        if ("s".equalsIgnoreCase(psdItem.toUsers) && ApplicationBase.shareList != null && !ApplicationBase.shareList.containsKey(id)) {
            ApplicationBase.shareList.put(id, 0L);
        } else if ("p".equalsIgnoreCase(psdItem.toUsers) && ApplicationBase.publishList != null) {
            ApplicationBase.publishList.put(id, psdItem.ObjPath);
        }
    }

    /** Drops every share/publish record of the item. */
    public void DeleteOneCachedPsdItemByObjID(long objID) {
        db().delete("psditem", "customerID = ? AND ObjID = ?", DataDB.args(DataDB.currentCustomerID(), objID));
        if (ApplicationBase.shareList != null) ApplicationBase.shareList.remove(String.valueOf(objID));
        if (ApplicationBase.publishList != null) ApplicationBase.publishList.remove(String.valueOf(objID));
    }
}
