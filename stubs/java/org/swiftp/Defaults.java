// Stands in for org.swiftp.Defaults of the SwiFTP FTP server app (not published as a library): only the
// members the app calls. The FTP server itself is dhq.base.FTPServerService over Apache FtpServer.
package org.swiftp;

import android.os.Environment;

/** Default settings of the FTP server: the preferences file name and the root folder. */
public class Defaults {
    /** Root folder the FTP users see: the device's shared storage (/sdcard on a phone). */
    public static String chrootDir = Environment.getExternalStorageDirectory().getPath();

    /** Name of the SharedPreferences file of the FTP settings. */
    public static String getSettingsName() {
        return "org.swiftp";
    }
}
