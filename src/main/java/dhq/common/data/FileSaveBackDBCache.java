package dhq.common.data;

import android.content.Context;
import java.util.List;

/** The save-back cache (SQLite): opened cloud files whose edits are uploaded back. */
public class FileSaveBackDBCache {
    public FileSaveBackDBCache(Context context) {
    }
    public void deleteItemByPath(String s) { /* STUB */ }
    public FileSBItem GetSingleItemByPath(String s) { /* STUB */ return null; }
    public FileSBItem GetSingleItemByPartPath(String s) { /* STUB */ return null; }
    public void AddItem(FileSBItem fileSBItem) { /* STUB */ }
    public void DeleteCachedItems() { /* STUB */ }
    public List<FileSBItem> GetCachedItems() { /* STUB */ return null; }
    public void UpdateItem(FileSBItem fileSBItem) { /* STUB */ }
    public boolean ifContainsByOriPath(String s) { /* STUB */ return false; }
    public boolean ifContainsByPath(String s) { /* STUB */ return false; }
}
