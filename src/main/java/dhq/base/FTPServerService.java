package dhq.base;

import android.content.SharedPreferences;
import java.net.InetAddress;

/** TODO-DOC base class of FTPServerService1 (e.g. dhq/filemanagerforandroid/FtpServerControl.java:276) */
public class FTPServerService {
    public static int getPort() { /* STUB */ return 0; } // ?ret int | (string concat)
    public static boolean isRunning() { /* STUB */ return false; }
    public static SharedPreferences getSettings() { /* STUB */ return null; }
    public static InetAddress getWifiIp() { /* STUB */ return null; }
    public static boolean isWifiEnabled() { /* STUB */ return false; }
}
