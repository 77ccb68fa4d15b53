package dhq.common.util.base;

import android.net.Uri;

/** The app's file provider: content URIs for local files to hand to other apps. */
public class FileManagerProvider {
    /** content:// URI of the file at path. */
    public static Uri getUriForFile(String path) { /* STUB */ return null; }
}
