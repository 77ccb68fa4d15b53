// Stands in for org.swiftp.Globals of the SwiFTP FTP server app (not published as a library): only the
// members the app calls.
package org.swiftp;

import android.content.Context;

import java.io.File;

/** State shared by the FTP server and its control screen: the context, the root folder, the last error (set by the server when it cannot start). */
public class Globals {
    private static Context context;
    private static File chrootDir;
    private static String lastError;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        Globals.context = context;
    }

    public static File getChrootDir() {
        return chrootDir;
    }

    public static void setChrootDir(File chrootDir) {
        Globals.chrootDir = chrootDir;
    }

    public static void setLastError(String lastError) {
        Globals.lastError = lastError;
    }
}
