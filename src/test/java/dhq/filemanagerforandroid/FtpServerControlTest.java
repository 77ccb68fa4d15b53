package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import testsupport.App;

/**
 * Job 64, the screen side: the FTP page sets the user, starts the server, shows its address, restarts it on a Wi-Fi
 * change and stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpServerControlTest {
    /**
     * JUnit runs this after every test, even a failed one, so App.settle always gets its turn
     * before the next test.
     */
    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void setsTheUserStartsShowsTheAddressAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted on the application shadow before any activity is built, so
        // every screen built below already holds it.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // the phone is on Wi-Fi at 127.0.0.1; its shared storage (the folder served) is mounted
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The address put into the Wi-Fi connection info is the one the page must show and the one
        // the socket below connects to, so the service can be reached on this machine.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Login's "FTP" button opens the file list on the FTP page, without logging in
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The click only queues the next activity; App.nextStarted takes that intent and App.open
        // builds the list from it.
        login.findViewById(R.id.login_FtpServer).performClick();
        FileFolderList list = App.open(App.nextStarted(login));
        // The start button's text is what marks the FTP page as shown rather than the plain list.
        App.idleUntil("the FTP page", () -> App.visibleTexts(list).contains("Start FTP server"));
        ((TextView) list.findViewById(R.id.editTextUser_FTPs)).setText("me");
        ((TextView) list.findViewById(R.id.editTextPass_FTPs)).setText("pw123");
        // Saving comes before starting because the address text checked later must name this user
        // and password.
        list.findViewById(R.id.buttonSave_FTPs).performClick();
        assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());

        // The click only queues a start intent on the application shadow. Robolectric runs no
        // service by itself, so the test builds FTPServerService1 from that very intent and calls
        // onStartCommand (flags 0, start id 1) as the system would.
        list.findViewById(R.id.start_stop_button_FTPs).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FTPServerService1.class.getName(), start.getComponent().getClassName());
        ServiceController<FTPServerService1> service = Robolectric.buildService(FTPServerService1.class, start).create().startCommand(0, 1);
        App.idleUntil("the address is shown", () -> App.visibleTexts(list).contains("ftp://127.0.0.1:2121")
                && App.visibleTexts(list).contains("In an FTP client, connect to 127.0.0.1 (port 2121) with user name me and password pw123."));
        // The reply codes follow the FTP protocol: 220 greets, 331 asks for the password after
        // USER, and 230 confirms the logon. Both commands go in one write with CRLF line ends, and
        // the replies are read in order.
        try (Socket control = new Socket("127.0.0.1", 2121)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = control.getOutputStream();
            assertTrue(in.readLine().startsWith("220"));
            out.write("USER me\r\nPASS pw123\r\n".getBytes(StandardCharsets.UTF_8));
            assertTrue(in.readLine().startsWith("331"));
            assertTrue(in.readLine().startsWith("230"));
        }

        // a Wi-Fi change restarts the server (new address)
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Idling the main looper delivers the broadcast. The restart is then seen as one stop
        // followed by one start of the same component in the shadow's queues.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(start.getComponent(), shadowOf(app).getNextStartedService().getComponent());

        // A second click on the same button now stops the service instead of starting it.
        list.findViewById(R.id.start_stop_button_FTPs).performClick();
        assertEquals(start.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        // The service built by hand is destroyed here because nothing else ends it. The wait then
        // checks that the page shows its start button again and no longer shows the address.
        service.destroy();
        App.idleUntil("the page offers to start again", () -> App.visibleTexts(list).contains("Start FTP server")
                && !App.visibleTexts(list).contains("ftp://127.0.0.1:2121"));
    }
}
