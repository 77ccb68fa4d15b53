package dhq.common.data;

import android.content.Context;

/** The cache (SQLite) of drop boxes. */
public class DBXItemDBCache {
    public DBXItemDBCache(Context context) {
    }
    public void DeleteOneCachedDBXItemByObjID(long objID) { /* STUB */ }
    public void InsertItem(DbxItem dbxItem) { /* STUB */ }
}
