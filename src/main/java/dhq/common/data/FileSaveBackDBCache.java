package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The save-back cache (SQLite): opened cloud files whose edits are uploaded back. Each row: the working copy
 * (FilePath, unique), the cloud folder to upload to, the original cached file, the working copy's modify
 * time when it was last handled, and the cloud file's server time when it was opened (or last saved back).
 */
public class FileSaveBackDBCache {
    private final Context context;
    private SQLiteDatabase db;

    public FileSaveBackDBCache(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    public void deleteItemByPath(String path) {
        db().delete("saveback", "FilePath = ?", new String[]{path});
    }

    public FileSBItem GetSingleItemByPath(String path) {
        List<FileSBItem> list = query("FilePath = ?", new String[]{path});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The entry whose working-copy path contains the given part (e.g. "7%/A/f.jpg"). */
    public FileSBItem GetSingleItemByPartPath(String path) {
        List<FileSBItem> list = query("instr(FilePath, ?) > 0", new String[]{path});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Adds (or replaces) the entry of item.FilePath. Without a modify time, the working copy's current one is
     * recorded, so only later edits count as changes.
     */
    public void AddItem(FileSBItem fileSBItem) {
        if (fileSBItem.modifyTime == 0 && fileSBItem.FilePath != null) {
            fileSBItem.modifyTime = new File(fileSBItem.FilePath).lastModified();
        }
        db().insertWithOnConflict("saveback", null, values(fileSBItem), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Empties the cache. */
    public void DeleteCachedItems() {
        db().delete("saveback", null, null);
    }

    public List<FileSBItem> GetCachedItems() {
        return query(null, null);
    }

    public void UpdateItem(FileSBItem fileSBItem) {
        db().update("saveback", values(fileSBItem), "FilePath = ?", new String[]{fileSBItem.FilePath});
    }

    public boolean ifContainsByOriPath(String path) {
        return !query("OriFilePath = ?", new String[]{path}).isEmpty();
    }

    public boolean ifContainsByPath(String path) {
        return GetSingleItemByPath(path) != null;
    }

    private static ContentValues values(FileSBItem item) {
        ContentValues cv = new ContentValues();
        cv.put("FilePath", item.FilePath);
        cv.put("DestFolderPath", item.DestFolderPath);
        cv.put("OriFilePath", item.OriFilePath);
        cv.put("modifyTime", item.modifyTime);
        cv.put("serverModifyTime", item.serverModifyTime);
        return cv;
    }

    private List<FileSBItem> query(String where, String[] args) {
        List<FileSBItem> list = new ArrayList<>();
        Cursor c = db().query("saveback", null, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                FileSBItem item = new FileSBItem();
                item.FilePath = DataDB.getString(c, "FilePath");
                item.DestFolderPath = DataDB.getString(c, "DestFolderPath");
                item.OriFilePath = DataDB.getString(c, "OriFilePath");
                item.modifyTime = DataDB.getLong(c, "modifyTime");
                item.serverModifyTime = DataDB.getLong(c, "serverModifyTime");
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
