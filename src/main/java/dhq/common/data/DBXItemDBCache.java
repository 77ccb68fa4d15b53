package dhq.common.data;

import android.content.Context;

/** The cache (SQLite) of drop boxes. */
public class DBXItemDBCache {
    private final Context context;

    public DBXItemDBCache(Context context) {
        this.context = context;
    }
    public void DeleteOneCachedDBXItemByObjID(long objID) { /* STUB */ }
    public void InsertItem(DbxItem dbxItem) { /* STUB */ }
}
