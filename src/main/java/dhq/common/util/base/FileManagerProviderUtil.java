package dhq.common.util.base;

import android.content.Context;
import dhq.base.UpSavedWorker2s;

/** TODO-DOC utility class (static members only) (e.g. dhq/base/FMActivityBase.4.java:47) */
public class FileManagerProviderUtil {
    public static PathInfo getPathInfo(Context context, String s, boolean b, Object o) { /* STUB */ return null; } // ??
    public static PathInfo getPathInfo(Context context, String s) { /* STUB */ return null; } // ?PdfViewerInner|Context
    public static void addSBWorkManager(Context context, Class<UpSavedWorker2s> cls) { /* STUB */ }
}
