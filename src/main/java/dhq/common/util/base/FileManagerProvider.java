package dhq.common.util.base;

import android.net.Uri;

/** TODO-DOC utility class (static members only) (e.g. dhq/base/FMActivityBase.4.java:58) */
public class FileManagerProvider {
    public static Uri getUriForFile(String s) { /* STUB */ return null; }
}
