package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dhq.common.util.xlog.XLog;

/**
 * The cache (SQLite) of cloud folder listings of the logged-in customer: one row per item, keyed by its
 * path, with its parent (path and id) and, for folders, the time its listing was last fetched
 * (RefreshTime). A folder's children are the rows whose parent path is the folder's path.
 */
public class ObjItemDBCache {
    private final Context context;
    private SQLiteDatabase db;
    private boolean inTransaction;

    public ObjItemDBCache(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    /** The parent folder of a cloud path: "\" for a root item, "\\" for a top share, else up to the last "\". */
    static String parentOf(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        while (p.length() > 1 && p.endsWith("\\") && !p.matches("\\\\+")) {
            p = p.substring(0, p.length() - 1);
        }
        int idx = p.lastIndexOf('\\');
        if (idx <= 0) {
            return "\\";
        }
        if (idx == 1 && p.startsWith("\\\\")) {
            return "\\\\";
        }
        return p.substring(0, idx);
    }

    public ObjItem GetSingleItemByPath(String path) {
        Cursor c = db().query("objitem", null, "customerID = ? AND ObjPath = ?",
                DataDB.args(DataDB.currentCustomerID(), path), null, null, null);
        try {
            return c.moveToFirst() ? cursorToItem(c) : null;
        } finally {
            c.close();
        }
    }

    public ObjItem GetSingleItemByObjID(long objID) {
        Cursor c = db().query("objitem", null, "customerID = ? AND ObjID = ?",
                DataDB.args(DataDB.currentCustomerID(), objID), null, null, null);
        try {
            return c.moveToFirst() ? cursorToItem(c) : null;
        } finally {
            c.close();
        }
    }

    /** The cached children of a folder (rows with that parent path, or with the parent row's id as parent id). */
    public List<ObjItem> GetCachedItems(String parentPath) {
        List<ObjItem> list = new ArrayList<>();
        Cursor c = queryChildren(parentPath);
        try {
            while (c.moveToNext()) {
                list.add(cursorToItem(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The cached children of a camera folder, as CameraItems. */
    public List<CameraItem> GetCachedCameraItems(String parentPath) {
        List<CameraItem> list = new ArrayList<>();
        Cursor c = queryChildren(parentPath);
        try {
            while (c.moveToNext()) {
                list.add((CameraItem) cursorToItem(c, new CameraItem()));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private Cursor queryChildren(String parentPath) {
        long cid = DataDB.currentCustomerID();
        return db().query("objitem", null,
                "customerID = ? AND ObjPath <> ? AND (ParentPath = ? OR ParentID IN"
                        + " (SELECT ObjID FROM objitem WHERE customerID = ? AND ObjPath = ? AND ObjID <> 0))",
                DataDB.args(cid, parentPath, parentPath, cid, parentPath), null, null, "_id");
    }

    /** Stores (or updates, by path) an item under the parent of that id; a folder keeps its RefreshTime when the item has none. */
    public void InsertItem(ObjItem item, long parentID) {
        ContentValues cv = new ContentValues();
        cv.put("customerID", DataDB.currentCustomerID());
        cv.put("ObjID", item.ObjID);
        cv.put("ParentID", parentID);
        cv.put("ParentPath", parentOf(item.ObjPath));
        cv.put("ShareID", item.ShareID);
        cv.put("ObjPath", item.ObjPath);
        cv.put("ObjName", item.ObjName);
        cv.put("ObjType", item.ObjType);
        cv.put("ObjSize", item.ObjSize);
        DataDB.putDate(cv, "CreateTime", item.CreateTime);
        DataDB.putDate(cv, "ModifyTime", item.ModifyTime);
        DataDB.putDate(cv, "RefreshTime", item.RefreshTime);
        cv.put("Description", item.Description);
        cv.put("Permission", item.Permission);
        cv.put("SubFilesCount", item.SubFilesCount);
        cv.put("SubFoldersCount", item.SubFoldersCount);
        cv.put("Modify", item.Modify);
        cv.put("Md5Code", item.Md5Code);
        cv.put("CreatorID", item.CreatorID);
        cv.put("caption", item.caption);
        if (item instanceof CameraItem) {
            CameraItem cam = (CameraItem) item;
            cv.put("isCamera", 1);
            cv.put("camStatus", cam.camStatus);
            cv.put("enableComment", cam.enableComment ? 1 : 0);
            cv.put("supportHistoryLive", cam.supportHistoryLive ? 1 : 0);
            cv.put("supportWebRTC", cam.supportWebRTC ? 1 : 0);
            cv.put("UpVote", cam.UpVote);
            cv.put("viewNum", cam.viewNum);
            cv.put("SourceType", cam.SourceType);
            cv.put("ExternalHost", cam.ExternalHost);
            cv.put("LiveViewUrl1", cam.LiveViewUrl1);
            cv.put("LiveViewUrl2", cam.LiveViewUrl2);
            cv.put("LiveViewUrl3", cam.LiveViewUrl3);
            cv.put("LiveViewUrl4", cam.LiveViewUrl4);
            cv.put("HardWareId", cam.HardWareId);
        }
        ContentValues forUpdate = new ContentValues(cv);
        if (item.RefreshTime == null) {
            // a listing of the parent does not know when this folder's own listing was fetched
            forUpdate.remove("RefreshTime");
        }
        int n = db().update("objitem", forUpdate, "customerID = ? AND ObjPath = ?",
                DataDB.args(DataDB.currentCustomerID(), item.ObjPath));
        if (n == 0) {
            db().insert("objitem", null, cv);
        }
    }

    /** Records a local change of a cached file: its new size, modified now (UTC, as the server's times). */
    public void UpdateSizeModifyTimeWithTiny(String path, long size) {
        ContentValues cv = new ContentValues();
        cv.put("ObjSize", size);
        long now = System.currentTimeMillis();
        cv.put("ModifyTime", now - java.util.TimeZone.getDefault().getOffset(now));
        db().update("objitem", cv, "customerID = ? AND ObjPath = ?", DataDB.args(DataDB.currentCustomerID(), path));
    }

    /** Drops the cached children of a folder (before its fresh listing is stored). */
    public void DeleteCachedItem(long parentID, long shareID, String parentPath) {
        long cid = DataDB.currentCustomerID();
        db().delete("objitem", "customerID = ? AND ObjPath <> ? AND (ParentPath = ? OR (ParentID = ? AND ParentID <> 0))",
                DataDB.args(cid, parentPath, parentPath, parentID));
    }

    /** Sets when the folder's listing was fetched. */
    public void UpdateLastRefreshTime(ObjItem item, long shareID, Date time) {
        ContentValues cv = new ContentValues();
        DataDB.putDate(cv, "RefreshTime", time);
        db().update("objitem", cv, "customerID = ? AND ObjPath = ?", DataDB.args(DataDB.currentCustomerID(), item.ObjPath));
        item.RefreshTime = time;
    }

    public void BeginTransaction() {
        if (!inTransaction) {
            db().beginTransaction();
            inTransaction = true;
        }
    }

    /** Commits the transaction begun by BeginTransaction (nothing when none is open). */
    public void EndTransaction() {
        if (inTransaction) {
            inTransaction = false;
            db().setTransactionSuccessful();
            db().endTransaction();
        }
    }

    /** Ends an open transaction and releases this object's handle on the database. */
    public void Close() {
        EndTransaction();
        db = null;
    }

    /** Checks the database file; when it is damaged, the listing caches (which the server can refill) are emptied. */
    public void fixDB() {
        String result = "";
        Cursor c = db().rawQuery("PRAGMA integrity_check", null);
        try {
            if (c.moveToFirst()) {
                result = c.getString(0);
            }
        } finally {
            c.close();
        }
        if (!"ok".equalsIgnoreCase(result)) {
            XLog.logINFOToFile("ObjItemDBCache", "integrity check: " + result + ", clearing the listing caches");
            db().delete("objitem", null, null);
            db().delete("objitem_photos", null, null);
            db().execSQL("REINDEX");
        }
    }

    private static ObjItem cursorToItem(Cursor c) {
        return cursorToItem(c, DataDB.getInt(c, "isCamera") == 1 ? new CameraItem() : new ObjItem());
    }

    private static ObjItem cursorToItem(Cursor c, ObjItem item) {
        item.DataSource = DataSourceType.CloudStorage;
        item.ObjID = DataDB.getLong(c, "ObjID");
        item.ShareID = DataDB.getLong(c, "ShareID");
        item.ObjPath = DataDB.getString(c, "ObjPath");
        item.ObjName = DataDB.getString(c, "ObjName");
        item.ObjType = DataDB.getInt(c, "ObjType");
        item.ObjSize = DataDB.getLong(c, "ObjSize");
        item.CreateTime = DataDB.getDate(c, "CreateTime");
        item.ModifyTime = DataDB.getDate(c, "ModifyTime");
        item.RefreshTime = DataDB.getDate(c, "RefreshTime");
        item.Description = DataDB.getString(c, "Description");
        item.Permission = DataDB.getInt(c, "Permission");
        item.SubFilesCount = DataDB.getInt(c, "SubFilesCount");
        item.SubFoldersCount = DataDB.getInt(c, "SubFoldersCount");
        item.Modify = DataDB.getString(c, "Modify");
        item.Md5Code = DataDB.getString(c, "Md5Code");
        item.CreatorID = DataDB.getLong(c, "CreatorID");
        item.caption = DataDB.getString(c, "caption");
        if (item instanceof CameraItem) {
            CameraItem cam = (CameraItem) item;
            cam.camStatus = DataDB.getString(c, "camStatus");
            cam.enableComment = DataDB.getInt(c, "enableComment") == 1;
            cam.supportHistoryLive = DataDB.getInt(c, "supportHistoryLive") == 1;
            cam.supportWebRTC = DataDB.getInt(c, "supportWebRTC") == 1;
            cam.UpVote = DataDB.getInt(c, "UpVote");
            cam.viewNum = DataDB.getInt(c, "viewNum");
            cam.SourceType = DataDB.getString(c, "SourceType");
            cam.ExternalHost = DataDB.getString(c, "ExternalHost");
            cam.LiveViewUrl1 = DataDB.getString(c, "LiveViewUrl1");
            cam.LiveViewUrl2 = DataDB.getString(c, "LiveViewUrl2");
            cam.LiveViewUrl3 = DataDB.getString(c, "LiveViewUrl3");
            cam.LiveViewUrl4 = DataDB.getString(c, "LiveViewUrl4");
            cam.HardWareId = DataDB.getString(c, "HardWareId");
        }
        return item;
    }
}
