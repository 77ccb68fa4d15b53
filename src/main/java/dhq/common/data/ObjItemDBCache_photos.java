package dhq.common.data;

import android.content.Context;
import java.util.List;

/** The cache (SQLite) of the server photo albums: items by layer path, album covers. */
public class ObjItemDBCache_photos {
    private final Context context;

    public ObjItemDBCache_photos(Context context) {
        this.context = context;
    }
    public int getFilesNumsbyLayerPath(String path) { /* STUB */ return 0; }
    public List<ObjItem> GetCachedItemsInSecondLayer(String path) { /* STUB */ return null; }
    public List<ObjItem> GetCachedItemsInThirdLayer(String path) { /* STUB */ return null; }
    public List<ObjItem> GetCachedItems_all(String path) { /* STUB */ return null; }
    public ObjItem GetSingleItemByPath(String path) { /* STUB */ return null; }
    public void DeleteCachedItemsByParentPath(String path) { /* STUB */ }
    public List<ObjItem> GetCachedItemsInFirstLayer(String path) { /* STUB */ return null; }
    public boolean containsChildByParentPath(String path) { /* STUB */ return false; }
    public void deleteFilebyPath(String path) { /* STUB */ }
    public List<AlbumBean> getCoversByLayerPath_first(String layerPath, int limit) { /* STUB */ return null; }
    public List<AlbumBean> getCoversByLayerPath_second(String layerPath, int limit) { /* STUB */ return null; }
    public List<ObjItem> GetCachedItemsInThirdLayer_all(String path) { /* STUB */ return null; }
    public void InsertItem(ObjItem item, String parentPath, String layerPath) { /* STUB */ }
    public boolean containsChildByParentPathAndNotInclude(String path) { /* STUB */ return false; }
    public boolean containsFileTypeChildByParentPath(String path) { /* STUB */ return false; }
    public List<AlbumBean> getAllCovers_second(String layerPath, int limit) { /* STUB */ return null; }
    public List<AlbumBean> getCoversByLayerPath_first_root(String layerPath, int limit) { /* STUB */ return null; }
}
