/*
 * Checks the feedback screen SendMSG. A logged-in user writes an INFO event to the log file, opens
 * the screen from the file list's menu and sends a message. A message that is too short turns the
 * length tip red. A long enough one ends in a success dialog, a log.zip holding DBCopy.txt under
 * the drop box folders of StandIn's storage, and a mail.log entry naming the user and quoting the
 * message. Without a logon, sending shows a failure toast and the screen stays open.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import dhq.common.util.xlog.XLog;
import testsupport.App;
import testsupport.StandIn;

/** Job 69: "Feedback" in the file list's menu zips the event logs into the support drop box and mails support. */
@RunWith(RobolectricTestRunner.class)
public class SendMSGTest {
    /**
     * This text is long enough to pass the length check that "too short" fails, and it must appear
     * word for word in the mail checked at the end.
     */
    private static final String MESSAGE = "The list does not refresh after I upload a photo from the camera.";

    private static void send(SendMSG screen, String text) {
        ((EditText) screen.findViewById(R.id.contentMSG)).setText(text);
        // Each call replaces the whole text before sending, so the second send does not carry the
        // first one's words.
        screen.findViewById(R.id.sendMsg).performClick();
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void logsReachTheSupportDropBoxAndSupportIsMailed() throws Exception {
        String user = StandIn.newUser();
        FileFolderList list = App.loginAs(user);
        // Writes one event to the log files, so the zip has something to hold.
        XLog.logINFOToFile("SendMSGTest", "event to report");
        AccountTest.menu(list, R.id.feedback);
        SendMSG screen = App.open(App.nextStarted(list));

        send(screen, "too short");
        // The only sign of the rejection checked is the tip's red background. The wait below is
        // therefore for the second send only.
        assertEquals(Color.RED, ((ColorDrawable) screen.findViewById(R.id.contentLengthTip).getBackground()).getColor());

        send(screen, MESSAGE);
        // The latest dialog may still be null, or may lack a message view, before the report ends;
        // both cases count as not yet sent.
        App.idleUntil("the report is sent", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            return message != null && "Send logs successfully!".contentEquals(message.getText());
        });
        // Two levels above the user's drive is the storage root that holds both the dropbox folder
        // and mail.log.
        Path root = StandIn.drive(user).getParent().getParent();
        File zip;
        // The whole tree under dropbox/1/AndroidUser is walked because the zip sits in a folder
        // whose name starts with the user name and an underscore. findFirst().get() fails the test
        // when no such log.zip exists.
        try (Stream<Path> found = Files.walk(root.resolve("dropbox").resolve("1").resolve("AndroidUser"))) {
            zip = found.filter(p -> p.getParent().getFileName().toString().startsWith(user + "_")
                    && p.getFileName().toString().equals("log.zip")).findFirst().get().toFile();
        }
        try (ZipFile entries = new ZipFile(zip)) {
            assertTrue(entries.stream().anyMatch(e -> e.getName().endsWith("DBCopy.txt")));
        }
        String mail = new String(Files.readAllBytes(root.resolve("mail.log")), StandardCharsets.UTF_8);
        // Both the fixed sentence naming the user and the user's own message must be in the mail
        // log.
        assertTrue(mail.contains("The event logs from user " + user + ".") && mail.contains(MESSAGE));
    }

    @Test
    public void withoutLogonNothingIsSent() {
        SendMSG screen = Robolectric.buildActivity(SendMSG.class).setup().get();
        send(screen, MESSAGE);
        // With no logon there is nothing to send to, and the toast text is the only result waited
        // for.
        App.idleUntil("the failure toast", () -> "Failed to send logs.".equals(ShadowToast.getTextOfLatestToast()));
        // isFinishing staying false shows the screen was left open after the failure.
        assertFalse(screen.isFinishing());
    }
}
