package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import dhq.common.util.StringUtil;

/**
 * The cache (SQLite) of the server photo albums under "\My Mobile Devices" of the logged-in customer: items by
 * path, with their parent folder and layer path (the device folder they belong to). The album layers: the
 * first layer is the root's children (the device folders), the second a device's photos (any depth), the third
 * the photos directly in one folder. Photo lists are newest first.
 */
public class ObjItemDBCache_photos {
    /** The root of the server albums. */
    static final String ROOT = "\\My Mobile Devices";

    private final Context context;
    private SQLiteDatabase db;

    public ObjItemDBCache_photos(Context context) {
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

    /** The device folder a path belongs to ("\My Mobile Devices\Device"), or the path itself outside a device. */
    static String layerOf(String path) {
        if (path != null && path.toLowerCase().startsWith(ROOT.toLowerCase() + "\\")) {
            String rest = path.substring(ROOT.length() + 1);
            int idx = rest.indexOf('\\');
            return ROOT + "\\" + (idx < 0 ? rest : rest.substring(0, idx));
        }
        return path;
    }

    private static String nameOf(String path) {
        String p = path.endsWith("\\") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('\\') + 1);
    }

    // "under P": the path starts with P followed by a backslash
    private static final String UNDER = "substr(ObjPath, 1, length(?) + 1) = ? || '\\'";

    private List<ObjItem> items(String where, String[] args, String orderBy, int limit) {
        List<ObjItem> list = new ArrayList<>();
        Cursor c = db().query("objitem_photos", null, "customerID = ? AND " + where, prepend(cid(), args),
                null, null, orderBy, limit > 0 ? String.valueOf(limit) : null);
        try {
            while (c.moveToNext()) {
                list.add(cursorToItem(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private int count(String where, String[] args) {
        return (int) DataDB.queryLong(db(), "SELECT COUNT(*) FROM objitem_photos WHERE customerID = ? AND " + where,
                prepend(cid(), args));
    }

    private static String[] prepend(String first, String[] rest) {
        String[] a = new String[rest.length + 1];
        a[0] = first;
        System.arraycopy(rest, 0, a, 1, rest.length);
        return a;
    }

    /** Number of photos (files) under the path, at any depth. */
    public int getFilesNumsbyLayerPath(String path) {
        return count("ObjType = 1 AND " + UNDER, new String[]{path, path});
    }

    /** First layer: the children of the path (the device folders of the root). */
    public List<ObjItem> GetCachedItemsInFirstLayer(String path) {
        return items("ParentPath = ?", new String[]{path}, "ObjType, ObjName COLLATE NOCASE", 0);
    }

    /** Second layer: the photos under a device folder, at any depth. */
    public List<ObjItem> GetCachedItemsInSecondLayer(String path) {
        return GetCachedItems_all(path);
    }

    /** Third layer: the photos directly in the folder. */
    public List<ObjItem> GetCachedItemsInThirdLayer(String path) {
        return items("ObjType = 1 AND ParentPath = ?", new String[]{path}, "ModifyTime DESC", 0);
    }

    /** All photos under the path, at any depth. */
    public List<ObjItem> GetCachedItems_all(String path) {
        return items("ObjType = 1 AND " + UNDER, new String[]{path, path}, "ModifyTime DESC", 0);
    }

    /** The device's "all photos" list: every photo under the path (the same list as GetCachedItems_all). */
    public List<ObjItem> GetCachedItemsInThirdLayer_all(String path) {
        return GetCachedItems_all(path);
    }

    public ObjItem GetSingleItemByPath(String path) {
        List<ObjItem> list = items("ObjPath = ?", new String[]{path}, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Drops everything cached under the path (not the path's own row). */
    public void DeleteCachedItemsByParentPath(String path) {
        db().delete("objitem_photos", "customerID = ? AND " + UNDER, new String[]{cid(), path, path});
    }

    /** Whether the path has cached children. */
    public boolean containsChildByParentPath(String path) {
        return count("ParentPath = ?", new String[]{path}) > 0;
    }

    /** Whether anything is cached under the path deeper than its own children (i.e. inside its sub folders). */
    public boolean containsChildByParentPathAndNotInclude(String path) {
        return count(UNDER + " AND ParentPath <> ?", new String[]{path, path, path}) > 0;
    }

    /** Whether any photo (file) is cached under the path. */
    public boolean containsFileTypeChildByParentPath(String path) {
        return getFilesNumsbyLayerPath(path) > 0;
    }

    public void deleteFilebyPath(String path) {
        db().delete("objitem_photos", "customerID = ? AND ObjPath = ?", new String[]{cid(), path});
    }

    /**
     * Stores (or updates, by path) an item. parentPath null: the folder part of its path; layerPath null: the
     * device folder it belongs to.
     */
    public void InsertItem(ObjItem item, String parentPath, String layerPath) {
        ContentValues cv = new ContentValues();
        cv.put("customerID", DataDB.currentCustomerID());
        cv.put("ObjID", item.ObjID);
        cv.put("ObjPath", item.ObjPath);
        cv.put("ParentPath", parentPath != null ? parentPath : ObjItemDBCache.parentOf(item.ObjPath));
        cv.put("LayerPath", layerPath != null ? layerPath : layerOf(item.ObjPath));
        cv.put("ObjName", item.ObjName);
        cv.put("ObjType", item.ObjType);
        cv.put("ObjSize", item.ObjSize);
        DataDB.putDate(cv, "CreateTime", item.CreateTime);
        DataDB.putDate(cv, "ModifyTime", item.ModifyTime);
        DataDB.putDate(cv, "RefreshTime", item.RefreshTime);
        cv.put("ShareID", item.ShareID);
        cv.put("Permission", item.Permission);
        cv.put("SubFilesCount", item.SubFilesCount);
        cv.put("SubFoldersCount", item.SubFoldersCount);
        cv.put("Md5Code", item.Md5Code);
        cv.put("Description", item.Description);
        db().insertWithOnConflict("objitem_photos", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Covers of a device folder on the first layer: its newest photos (any depth). */
    public List<AlbumBean> getCoversByLayerPath_first(String layerPath, int limit) {
        return covers("ObjType = 1 AND " + UNDER, new String[]{layerPath, layerPath}, limit,
                layerPath, nameOf(layerPath), layerPath);
    }

    /** Covers of the root on the first layer: the newest photos directly in it. */
    public List<AlbumBean> getCoversByLayerPath_first_root(String layerPath, int limit) {
        return covers("ObjType = 1 AND ParentPath = ?", new String[]{layerPath}, limit,
                layerPath, nameOf(layerPath), layerPath);
    }

    /** Covers of one folder on the second layer: the newest photos directly in it. */
    public List<AlbumBean> getCoversByLayerPath_second(String layerPath, int limit) {
        return covers("ObjType = 1 AND ParentPath = ?", new String[]{layerPath}, limit,
                layerPath, nameOf(layerPath), layerPath);
    }

    /** The "All Photos" covers of a device on the second layer: its newest photos (any depth). */
    public List<AlbumBean> getAllCovers_second(String layerPath, int limit) {
        return covers("ObjType = 1 AND " + UNDER, new String[]{layerPath, layerPath}, limit,
                layerPath + "\\All Photos", "All Photos", layerPath);
    }

    private List<AlbumBean> covers(String where, String[] args, int limit, String group, String groupName,
                                   String parentPath) {
        int total = count(where, args);
        List<AlbumBean> beans = new ArrayList<>();
        for (ObjItem item : items(where, args, "ModifyTime DESC", limit)) {
            AlbumBean bean = new AlbumBean();
            bean.setTotalSize(total);
            bean.setParentFolderName(groupName);
            bean.setLayerPath(group);
            bean.setParentPath(parentPath);
            bean.setParentFolderIndex(0);
            bean.setFileID(item.ObjID);
            bean.setName(item.ObjName);
            bean.setFileSize(item.ObjSize);
            bean.setFilePath(item.ObjPath);
            bean.setModifyDate(StringUtil.UTCToLocalDate(item.ModifyTime));
            beans.add(bean);
        }
        return beans;
    }

    private static ObjItem cursorToItem(Cursor c) {
        ObjItem item = new ObjItem();
        item.DataSource = DataSourceType.CloudStorage;
        item.ObjID = DataDB.getLong(c, "ObjID");
        item.ObjPath = DataDB.getString(c, "ObjPath");
        item.ObjName = DataDB.getString(c, "ObjName");
        item.ObjType = DataDB.getInt(c, "ObjType");
        item.ObjSize = DataDB.getLong(c, "ObjSize");
        item.CreateTime = DataDB.getDate(c, "CreateTime");
        item.ModifyTime = DataDB.getDate(c, "ModifyTime");
        item.RefreshTime = DataDB.getDate(c, "RefreshTime");
        item.ShareID = DataDB.getLong(c, "ShareID");
        item.Permission = DataDB.getInt(c, "Permission");
        item.SubFilesCount = DataDB.getInt(c, "SubFilesCount");
        item.SubFoldersCount = DataDB.getInt(c, "SubFoldersCount");
        item.Md5Code = DataDB.getString(c, "Md5Code");
        item.Description = DataDB.getString(c, "Description");
        return item;
    }
}
