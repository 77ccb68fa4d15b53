package dhq.common.data;

import android.content.Context;

/** TODO-DOC class (e.g. dhq/base/SetASPublishByWebInterface.java:159) */
public class PSDItemDBCache {
    public PSDItemDBCache(Context context) {
    }
    public void InsertItem(PsdItem psdItem) { /* STUB */ }
    public void DeleteOneCachedPsdItemByObjID(long l) { /* STUB */ }
}
