// Stands in for org.swiftp.MyLog of the SwiFTP FTP server app (not published as a library): only the
// members the app calls.
package org.swiftp;

import android.util.Log;

/** Logging of the FTP server under a tag. */
public class MyLog {
    private final String tag;

    public MyLog(String tag) {
        this.tag = tag;
    }

    /** Logs msg at the android.util.Log level; sysOnly: to logcat only (not the UI log). */
    public void l(int level, String msg, boolean sysOnly) {
        Log.println(level, tag, msg);
    }

    public void i(String msg) {
        l(Log.INFO, msg, false);
    }
}
