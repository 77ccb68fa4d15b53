package dhq.common.data;

import android.content.Context;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.3.java:559) */
public class LockedFilesDBCache {
    public LockedFilesDBCache(Context context) {
    }
    public void DeleteCachedItemByFilepath(String s, String s2, Object o) { /* STUB */ } // ??
    public LockFileInfo InsertItemByObj(ObjItem objItem, boolean b) { /* STUB */ return null; }
}
