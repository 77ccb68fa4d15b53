package dhq.common.data;

import android.content.Context;
import java.util.List;

/** The save-back cache (SQLite): opened cloud files whose edits are uploaded back. */
public class FileSaveBackDBCache {
    private final Context context;

    public FileSaveBackDBCache(Context context) {
        this.context = context;
    }
    public void deleteItemByPath(String path) { /* STUB */ }
    public FileSBItem GetSingleItemByPath(String path) { /* STUB */ return null; }
    public FileSBItem GetSingleItemByPartPath(String path) { /* STUB */ return null; }
    public void AddItem(FileSBItem fileSBItem) { /* STUB */ }
    public void DeleteCachedItems() { /* STUB */ }
    public List<FileSBItem> GetCachedItems() { /* STUB */ return null; }
    public void UpdateItem(FileSBItem fileSBItem) { /* STUB */ }
    public boolean ifContainsByOriPath(String path) { /* STUB */ return false; }
    public boolean ifContainsByPath(String path) { /* STUB */ return false; }
}
