package dhq.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.swiftp.Defaults;
import org.swiftp.Globals;
import org.swiftp.MyLog;
import org.swiftp.UiUpdater;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * The FTP server service: serves the root folder (Globals.getChrootDir(), else Defaults.chrootDir) over
 * FTP through Apache FtpServer. Who may log in is read from the settings FtpServerControl writes
 * (needAuth "no": anyone, anonymous included; otherwise only username/password) at each login.
 */
public class FTPServerService extends Service {
    private static final int DEFAULT_PORT = 2121;
    private static FtpServer server;
    private final MyLog myLog = new MyLog(getClass().getName());
    private boolean destroyed;

    /** The port the server listens on. */
    public static int getPort() {
        return DEFAULT_PORT;
    }

    public static boolean isRunning() {
        FtpServer s = server;
        return s != null && !s.isStopped();
    }

    /** The FTP settings (needAuth, username, password), or null before a context is known. */
    public static SharedPreferences getSettings() {
        Context context = Globals.getContext();
        return context == null ? null : context.getSharedPreferences(Defaults.getSettingsName(), 0);
    }

    /** The device's Wi-Fi address, or null. */
    public static InetAddress getWifiIp() {
        if (!isWifiEnabled()) {
            return null;
        }
        WifiManager wm = (WifiManager) Globals.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        try {
            return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /** Whether Wi-Fi is on and connected. */
    public static boolean isWifiEnabled() {
        Context context = Globals.getContext();
        if (context == null) {
            return false;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || !wm.isWifiEnabled()) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Globals.getContext() == null) {
            Globals.setContext(getApplicationContext());
        }
        if (!isRunning()) {
            new Thread(this::startServer).start();
        }
        return START_STICKY;
    }

    private void startServer() {
        synchronized (FTPServerService.class) {
            if (destroyed || isRunning()) {
                return;
            }
            File root = Globals.getChrootDir() != null ? Globals.getChrootDir() : new File(Defaults.chrootDir);
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setPort(DEFAULT_PORT);
            factory.addListener("default", listener.createListener());
            ConnectionConfigFactory config = new ConnectionConfigFactory();
            // Anonymous logins reach the user manager, which refuses them while authentication is on.
            config.setAnonymousLoginEnabled(true);
            factory.setConnectionConfig(config.createConnectionConfig());
            factory.setUserManager(new SettingsUsers(root.getAbsolutePath()));
            FtpServer ftpServer = factory.createServer();
            try {
                ftpServer.start();
                server = ftpServer;
                myLog.l(Log.INFO, "FTP server started on port " + DEFAULT_PORT + ", root " + root, true);
            } catch (FtpException | RuntimeException e) {
                Globals.setLastError(e.getMessage());
                myLog.l(Log.ERROR, "FTP server failed to start: " + e, false);
                stopSelf();
            }
        }
        UiUpdater.updateClients();
    }

    @Override
    public void onDestroy() {
        synchronized (FTPServerService.class) {
            destroyed = true;
            if (server != null) {
                server.stop();
                server = null;
            }
        }
        UiUpdater.updateClients();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Users as the FTP settings allow them, all with the served root as their home. */
    private static class SettingsUsers implements UserManager {
        private final String home;

        SettingsUsers(String home) {
            this.home = home;
        }

        private User user(String name) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setHomeDirectory(home);
            user.setAuthorities(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0), new TransferRatePermission(0, 0)));
            return user;
        }

        @Override
        public User authenticate(Authentication auth) throws AuthenticationFailedException {
            SharedPreferences settings = getSettings();
            boolean needAuth = settings == null || !"no".equals(settings.getString("needAuth", ""));
            if (auth instanceof UsernamePasswordAuthentication) {
                UsernamePasswordAuthentication login = (UsernamePasswordAuthentication) auth;
                if (!needAuth || (login.getUsername().equals(settings.getString("username", null))
                        && String.valueOf(login.getPassword()).equals(settings.getString("password", null)))) {
                    return user(login.getUsername());
                }
            } else if (!needAuth) {
                return user("anonymous");
            }
            throw new AuthenticationFailedException("Authentication failed");
        }

        @Override
        public User getUserByName(String name) {
            return user(name);
        }

        @Override
        public String[] getAllUserNames() {
            return new String[0];
        }

        @Override
        public void delete(String name) throws FtpException {
            throw new FtpException("Users are set in the FTP settings");
        }

        @Override
        public void save(User user) throws FtpException {
            throw new FtpException("Users are set in the FTP settings");
        }

        @Override
        public boolean doesExist(String name) {
            return true;
        }

        @Override
        public String getAdminName() {
            return "";
        }

        @Override
        public boolean isAdmin(String name) {
            return false;
        }
    }
}
