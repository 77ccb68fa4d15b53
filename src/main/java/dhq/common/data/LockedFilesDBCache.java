package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;

/** The cache (SQLite) of the files the user locked: folder, name, customer, who holds the lock and the owner. */
public class LockedFilesDBCache {
    private final Context context;
    private SQLiteDatabase db;

    public LockedFilesDBCache(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    public void DeleteCachedItemByFilepath(String folderPath, String fileName, String customerID) {
        db().delete("lockedfile", "customerID = ? AND folderPath = ? AND fileName = ?",
                new String[]{customerID, folderPath, fileName});
    }

    /**
     * Records the lock on the item and returns it: held by the logged-in user when lockedByMe (otherwise by
     * another user, name unknown: ""); the owner is the user for an item of the own drive, unknown ("") for a
     * shared item.
     */
    public LockFileInfo InsertItemByObj(ObjItem item, boolean lockedByMe) {
        Customers me = ApplicationBase.getInstance().Customer;
        String myName = me != null && me.Username != null ? me.Username : "";
        LockFileInfo info = new LockFileInfo();
        info.LockedByWho = lockedByMe ? myName : "";
        info.OwnerName = item.ObjPath != null && item.ObjPath.startsWith("\\\\") ? "" : myName;

        String folder = item.ObjPath == null ? "" : item.ObjPath.substring(0, Math.max(0, item.ObjPath.lastIndexOf('\\')));
        String cid = String.valueOf(DataDB.currentCustomerID());
        DeleteCachedItemByFilepath(folder, item.ObjName, cid);
        ContentValues cv = new ContentValues();
        cv.put("customerID", cid);
        cv.put("folderPath", folder);
        cv.put("fileName", item.ObjName);
        cv.put("lockedByWho", info.LockedByWho);
        cv.put("ownerName", info.OwnerName);
        cv.put("lockTime", System.currentTimeMillis());
        db().insert("lockedfile", null, cv);
        return info;
    }
}
