package dhq.common.data;

import android.content.Context;

/** The cache (SQLite) of the files the user locked. */
public class LockedFilesDBCache {
    private final Context context;

    public LockedFilesDBCache(Context context) {
        this.context = context;
    }
    public void DeleteCachedItemByFilepath(String folderPath, String fileName, String customerID) { /* STUB */ }
    public LockFileInfo InsertItemByObj(ObjItem item, boolean lockedByMe) { /* STUB */ return null; }
}
