/*
 * Keeps the logged-in customer's drop box rows in the dbxitem table and mirrors each change into
 * ApplicationBase.dropboxList, which maps ObjID as a string to objPath, whenever that map exists.
 * The customer id is read on every call from DataDB.currentCustomerID, so rows go to whoever is
 * logged in at that moment, or to 0 when nobody is.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;

/** The cache (SQLite) of the logged-in customer's drop boxes, with its in-memory lookup ApplicationBase.dropboxList (by ObjID). */
public class DBXItemDBCache {
    private final Context context;
    private SQLiteDatabase db;

    public DBXItemDBCache(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    public void DeleteOneCachedDBXItemByObjID(long objID) {
        db().delete("dbxitem", "customerID = ? AND ObjID = ?", DataDB.args(DataDB.currentCustomerID(), objID));
        // When the map has not been created, only the row is deleted.
        if (ApplicationBase.dropboxList != null) ApplicationBase.dropboxList.remove(String.valueOf(objID));
    }

    /** Stores (or replaces) the drop box record of the item. */
    public void InsertItem(DbxItem dbxItem) {
        ContentValues cv = new ContentValues();
        cv.put("customerID", DataDB.currentCustomerID());
        cv.put("ObjID", dbxItem.ObjID);
        cv.put("objPath", dbxItem.objPath);
        DataDB.putDate(cv, "createTime", dbxItem.createTime);
        DataDB.putDate(cv, "modifyTime", dbxItem.modifyTime);
        // A row with the same (customerID, ObjID) is replaced, so each customer has one row per
        // drop box.
        db().insertWithOnConflict("dbxitem", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        if (ApplicationBase.dropboxList != null) ApplicationBase.dropboxList.put(String.valueOf(dbxItem.ObjID), dbxItem.objPath);
    }
}
