package org.swiftp;

import android.content.Context;
import java.io.File;

/** TODO-DOC utility class (static members only) (e.g. dhq/filemanagerforandroid/FtpServerControl.java:60) */
public class Globals {
    public static Context getContext() { /* STUB */ return null; }
    public static void setChrootDir(File file) { /* STUB */ }
    public static void setContext(Context context) { /* STUB */ }
    public static void setLastError(Object o) { /* STUB */ } // ?null
}
