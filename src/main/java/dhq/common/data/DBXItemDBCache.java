package dhq.common.data;

import android.content.Context;

/** TODO-DOC class (e.g. dhq/base/SetASPublishByWebInterface.java:176) */
public class DBXItemDBCache {
    public DBXItemDBCache(Context context) {
    }
    public void DeleteOneCachedDBXItemByObjID(long l) { /* STUB */ }
    public void InsertItem(DbxItem dbxItem) { /* STUB */ }
}
