package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites cache (SQLite) of the logged-in customer, keyed by path. ifSynced 0 marks a local change the
 * server sync (apiUtil.getFavoritesDB) has not sent yet. A removed favorite is tagged (kept as deleted, not
 * listed) until that sync has removed it on the server and calls RemoveItem.
 */
public class FavoriteItemDBCache {
    private final Context context;
    private SQLiteDatabase db;

    public FavoriteItemDBCache(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    private static String cid() {
        return String.valueOf(DataDB.currentCustomerID());
    }

    /** The favorites (not removed ones), in the order they were added. */
    public List<FavoriteItem> GetFavoritesItems() {
        return query("customerID = ? AND deleted = 0", new String[]{cid()});
    }

    /** The favorites the user removed that the server sync has not removed yet. */
    public List<FavoriteItem> GetTaggedDeletedItems() {
        return query("customerID = ? AND deleted = 1", new String[]{cid()});
    }

    public FavoriteItem GetFavoritesOneItem(String path) {
        List<FavoriteItem> list = query("customerID = ? AND deleted = 0 AND path = ?", new String[]{cid(), path});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Adds (or replaces) the favorite of item.path with that sync state. */
    public void InsertItem(FavoriteItem item, int synced) {
        db().insertWithOnConflict("favorite", null, values(item, synced), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Updates the favorite of item.path (its names, creation time, sync state). */
    public void updateItem(FavoriteItem item, int synced) {
        ContentValues cv = values(item, synced);
        int n = db().update("favorite", cv, "customerID = ? AND path = ?", new String[]{cid(), item.path});
        if (n == 0) {
            db().insert("favorite", null, cv);
        }
    }

    /** Removes the favorite for the user: tags it deleted (and unsynced) for the server sync. */
    public void deleteFavoritebyTagIt(String path) {
        ContentValues cv = new ContentValues();
        cv.put("deleted", 1);
        cv.put("ifSynced", 0);
        db().update("favorite", cv, "customerID = ? AND path = ?", new String[]{cid(), path});
    }

    /** Drops the favorite's row (after the server sync handled it). */
    public void RemoveItem(String path) {
        db().delete("favorite", "customerID = ? AND path = ?", new String[]{cid(), path});
    }

    private ContentValues values(FavoriteItem item, int synced) {
        ContentValues cv = new ContentValues();
        cv.put("customerID", DataDB.currentCustomerID());
        cv.put("path", item.path);
        cv.put("name", item.name);
        cv.put("customName", item.customName);
        cv.put("CreateTime", item.CreateTime);
        cv.put("ifSynced", synced);
        cv.put("favoriteFrom", item.favoriteFrom);
        cv.put("appType", item.appType);
        cv.put("deleted", 0);
        item.ifSynced = synced;
        return cv;
    }

    private List<FavoriteItem> query(String where, String[] args) {
        List<FavoriteItem> list = new ArrayList<>();
        Cursor c = db().query("favorite", null, where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                FavoriteItem f = new FavoriteItem();
                f.path = DataDB.getString(c, "path");
                f.name = DataDB.getString(c, "name");
                f.customName = DataDB.getString(c, "customName");
                f.CreateTime = DataDB.getString(c, "CreateTime");
                f.ifSynced = DataDB.getInt(c, "ifSynced");
                f.favoriteFrom = DataDB.getInt(c, "favoriteFrom");
                f.appType = DataDB.getInt(c, "appType");
                f.customId = DataDB.getLong(c, "customerID");
                list.add(f);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
