package dhq.common.data;

import android.content.Context;
import java.util.Date;
import java.util.List;

/** The cache (SQLite) of cloud folder listings: items by path/id, refresh times, transactions. */
public class ObjItemDBCache {
    private final Context context;

    public ObjItemDBCache(Context context) {
        this.context = context;
    }
    public ObjItem GetSingleItemByPath(String path) { /* STUB */ return null; }
    public void Close() { /* STUB */ }
    public void EndTransaction() { /* STUB */ }
    public void InsertItem(ObjItem item, long parentID) { /* STUB */ }
    public void UpdateSizeModifyTimeWithTiny(String path, long size) { /* STUB */ }
    public void BeginTransaction() { /* STUB */ }
    public void DeleteCachedItem(long parentID, long shareID, String parentPath) { /* STUB */ }
    public List<CameraItem> GetCachedCameraItems(String parentPath) { /* STUB */ return null; }
    public ObjItem GetSingleItemByObjID(long objID) { /* STUB */ return null; }
    public void UpdateLastRefreshTime(ObjItem item, long shareID, Date time) { /* STUB */ }
    public void fixDB() { /* STUB */ }
}
