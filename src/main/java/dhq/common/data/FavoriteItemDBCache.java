package dhq.common.data;

import android.content.Context;
import java.util.List;

/** The favorites cache (SQLite). */
public class FavoriteItemDBCache {
    public FavoriteItemDBCache(Context context) {
    }
    public List<FavoriteItem> GetFavoritesItems() { /* STUB */ return null; }
    public void InsertItem(FavoriteItem favoriteItem, int i) { /* STUB */ }
    public void deleteFavoritebyTagIt(String s) { /* STUB */ }
    public FavoriteItem GetFavoritesOneItem(String s) { /* STUB */ return null; }
    public void updateItem(FavoriteItem favoriteItem, int i) { /* STUB */ }
}
