package dhq.common.data;

import android.content.Context;
import java.util.List;

/** The favorites cache (SQLite). */
public class FavoriteItemDBCache {
    private final Context context;

    public FavoriteItemDBCache(Context context) {
        this.context = context;
    }
    public List<FavoriteItem> GetFavoritesItems() { /* STUB */ return null; }
    public void InsertItem(FavoriteItem item, int synced) { /* STUB */ }
    public void deleteFavoritebyTagIt(String path) { /* STUB */ }
    public FavoriteItem GetFavoritesOneItem(String path) { /* STUB */ return null; }
    public void updateItem(FavoriteItem item, int synced) { /* STUB */ }
}
