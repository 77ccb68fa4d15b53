/*
 * Starts FTPServerService1 under Robolectric with a temporary chroot folder and settings that
 * require a login, then speaks FTP to it over a real socket on 127.0.0.1. command sends one
 * CRLF-terminated line and waits for a reply. reply skips lines until one of the form "ddd text".
 * transfer wraps LIST or RETR in a passive data connection. The in and out fields are shared by
 * these helpers and are set only after the control socket opens, so every helper call must come
 * after that. The test checks that only the configured user gets in, that the folder is listed and
 * read, and that destroy stops the server.
 */
package dhq.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.swiftp.Defaults;
import org.swiftp.Globals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dhq.filemanagerforandroid.FTPServerService1;
import testsupport.App;

/** Job 64: the FTP server serves the chroot folder to the user the FTP settings name. */
@RunWith(RobolectricTestRunner.class)
public class FTPServerServiceTest {
    private BufferedReader in;
    private Writer out;

    private String command(String line) throws Exception {
        out.write(line + "\r\n");
        out.flush();
        return reply();
    }

    /**
     * A final reply is three digits and a space, so continuation lines such as "220-..." are
     * skipped; null comes back if the stream ends first.
     */
    private String reply() throws Exception {
        String line;
        do {
            line = in.readLine();
        } while (line != null && !line.matches("\\d{3} .*"));
        return line;
    }

    /** Opens a passive data connection, sends the command and returns what the data connection carried. */
    private String transfer(String line) throws Exception {
        // The PASV reply carries h1,h2,h3,h4,p1,p2 and the data port is p1*256+p2, e.g. 4,1 gives
        // 1025; only the port is used, since the host is always loopback here.
        Matcher m = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)").matcher(command("PASV"));
        assertTrue(m.find());
        try (Socket data = new Socket("127.0.0.1", Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6)))) {
            // The data socket is opened before the command is sent; a 150 reply means the server
            // has begun the transfer on it.
            assertTrue(command(line).startsWith("150"));
            // readAllBytes returns only when the server closes the data connection, and only then
            // is the 226 completion reply read from the control connection.
            String text = new String(data.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply().startsWith("226"));
            return text;
        }
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void servesTheChrootFolderToTheConfiguredUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("ftproot").toFile();
        Files.write(new File(root, "hello.txt").toPath(), "hello over ftp".getBytes(StandardCharsets.UTF_8));
        Globals.setContext(app);
        // commit writes synchronously, so the login settings are stored before the service is
        // created and reads them.
        app.getSharedPreferences(Defaults.getSettingsName(), 0).edit()
                .putString("needAuth", "yes").putString("username", "myphone").putString("password", "123456").commit();
        Globals.setChrootDir(root);

        ServiceController<FTPServerService1> service = Robolectric.buildService(FTPServerService1.class,
                FMActivityBase.GetDestActiIntent("FTPServerService1")).create().startCommand(0, 1);
        // The server starts on its own thread, so the test polls up to 200 times, 50 ms apart, for
        // isRunning.
        for (int i = 0; i < 200 && !FTPServerService.isRunning(); i++) {
            Thread.sleep(50);
        }
        assertTrue(FTPServerService.isRunning());
        try (Socket control = new Socket("127.0.0.1", FTPServerService.getPort())) {
            in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
            assertTrue(reply().startsWith("220"));
            command("USER myphone");
            // The right user with a wrong password gets 530.
            assertTrue(command("PASS wrong").startsWith("530"));
            // With needAuth set to "yes", an anonymous login is refused as well.
            command("USER anonymous");
            assertTrue(command("PASS me@example.com").startsWith("530"));
            command("USER myphone");
            assertTrue(command("PASS 123456").startsWith("230"));
            assertTrue(transfer("LIST").contains("hello.txt"));
            assertEquals("hello over ftp", transfer("RETR hello.txt"));
        }
        // isRunning is checked straight after destroy with no wait, so destroy must stop the
        // server before it returns.
        service.destroy();
        assertFalse(FTPServerService.isRunning());
    }
}
