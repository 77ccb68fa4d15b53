package dhq.common.util;

import android.content.Context;
import android.net.Uri;

/** Storage Access Framework helpers (tree URIs granted for removable storage). */
public class DocumentsUtils {
    /** Saves the tree URI granted for the storage root path. */
    public static void saveTreeUri(Context context, String rootPath, Uri uri) { /* STUB */ }
}
