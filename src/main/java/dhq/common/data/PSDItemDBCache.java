package dhq.common.data;

import android.content.Context;

/** The cache (SQLite) of published/shared items. */
public class PSDItemDBCache {
    private final Context context;

    public PSDItemDBCache(Context context) {
        this.context = context;
    }
    public void InsertItem(PsdItem psdItem) { /* STUB */ }
    public void DeleteOneCachedPsdItemByObjID(long objID) { /* STUB */ }
}
