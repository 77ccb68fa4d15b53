package org.swiftp;

import android.os.Handler;

/** TODO-DOC utility class (static members only) (e.g. dhq/filemanagerforandroid/FtpServerControl.java:234) */
public class UiUpdater {
    public static void registerClient(Handler handler) { /* STUB */ }
}
