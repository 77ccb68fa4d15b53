package dhq.base;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.net.InetAddress;

/**
 * The FTP server service: serves the device's storage over FTP on the Wi-Fi address (handing on to a
 * served FTP server library), with the port and user in its settings; FtpServerControl starts and stops it.
 */
public class FTPServerService extends Service {
    /** The port the server listens on (21 by default). */
    public static int getPort() { /* STUB */ return 0; }

    public static boolean isRunning() { /* STUB */ return false; }

    /** The FTP settings (port, username, password, root folder). */
    public static SharedPreferences getSettings() { /* STUB */ return null; }

    /** The device's Wi-Fi address, or null. */
    public static InetAddress getWifiIp() { /* STUB */ return null; }

    public static boolean isWifiEnabled() { /* STUB */ return false; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { /* STUB */ return START_NOT_STICKY; }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
