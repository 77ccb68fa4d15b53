package dhq.common.data;

import android.content.Context;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.3.java:559) */
public class LockedFilesDBCache {
    public LockedFilesDBCache(Context context) {
    }
    public void DeleteCachedItemByFilepath(String folderPath, String fileName, String customerID) { /* STUB */ }
    public LockFileInfo InsertItemByObj(ObjItem objItem, boolean b) { /* STUB */ return null; }
}
