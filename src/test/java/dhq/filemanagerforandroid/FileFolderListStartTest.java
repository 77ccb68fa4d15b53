/*
 * Starts the file list from Login and from a logged-in session to check three paths: opening local
 * files with no account, logging off through the top-right menu, and logging on again when a
 * refresh follows an expired session. Each test ends with App.settle so that queued UI work does
 * not leak into the next test.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import testsupport.App;
import testsupport.StandIn;

/** The file list reached from Login: without an account, log off, re-logon after a timeout. */
@RunWith(RobolectricTestRunner.class)
public class FileFolderListStartTest {
    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void localFilesWithoutAnAccountOpenTheLocalTab() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Nobody is logged in here; the local files link alone must lead to the file list.
        login.findViewById(R.id.login_localfiles).performClick();

        FileFolderList list = App.open(App.nextStarted(login));
        App.idleUntil("the Local tab's root cards", () -> list.findViewById(R.id.CardViewListContainer).isShown());
        assertFalse(list.isFinishing());
        // The static navigation field must read 2 once the list opens on the Local tab.
        assertEquals(2, FileFolderList.navigation);
        assertFalse(ApplicationBase.getInstance().Customer.IsLogon());
    }

    @Test
    public void logOffFromTheMenuOpensLoginAndEndsTheSession() {
        FileFolderList list = App.loginAs(StandIn.newUser());
        list.findViewById(R.id.btnRight_FFlist).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The log-out entry sits in the popup menu of the top-right button.
        menu.getContentView().findViewById(R.id.logout).performClick();

        Intent next = App.nextStarted(list);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertFalse(ApplicationBase.getInstance().Customer.IsLogon());
        // Log-off must clear the session ID and store ISLOGIN as "0", not just leave the screen.
        assertEquals("", ApplicationBase.getInstance().sessionID);
        assertEquals("0", SystemSettings.GetValueByKeyWithNoUserID("ISLOGIN"));
    }

    @Test
    public void refreshAfterTheSessionTimedOutLogsOnAgain() throws Exception {
        String user = StandIn.newUser();
        FileFolderList list = App.loginAs(user);
        // After the server has dropped every session, the folder made next can only be listed once
        // the client has logged on again.
        StandIn.server().expireSessions();
        Files.createDirectories(StandIn.drive(user).resolve("Fresh"));

        // The refresh is the first request after the expiry, so the new folder appearing shows
        // that it logged on again without the user doing so.
        App.tap(list.getWindow().getDecorView(), "Refresh");
        App.idleUntil("the new folder", () -> App.visibleTexts(list).contains("Fresh"));
        assertTrue(ApplicationBase.getInstance().Customer.IsLogon());
    }
}
