/*
 * Logs on through the Login screen as a fresh user from StandIn, once with the right password and
 * once with a wrong one. The shared helper fills the fields, sets "remember me" and clicks log in;
 * each test then checks the screen and the ISLOGIN and KEEP_USER_PWD settings.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import dhq.common.data.SystemSettings;
import testsupport.App;
import testsupport.StandIn;

/** Job 3: log in with user name and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Builds a new Login activity on each call, so no typed text carries over. The click only
     * starts the logon, and callers wait for its outcome.
     */
    private static Login typeAndLogOn(String user, String password, boolean remember) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.login_username)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_rememberme)).setChecked(remember);
        login.findViewById(R.id.login_btnlogin).performClick();
        return login;
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void rememberedLogOnOpensTheUsersDrive() {
        String user = StandIn.newUser();
        Login login = typeAndLogOn(user, StandIn.PASSWORD, true);

        // A successful logon starts the file list; the wait ends once the three root entries and
        // their count line are shown.
        FileFolderList list = App.open(App.nextStarted(login));
        App.idleUntil("the root folders", () -> App.visibleTexts(list).containsAll(Arrays.asList("3 folders, 0 files", "My Documents", "My Mobile Devices")));
        assertEquals("1", SystemSettings.GetValueByKeyWithNoUserID("ISLOGIN"));
        // With remember me ticked, the user name and password are stored joined by a bar, e.g.
        // user u1 gives "u1|" followed by StandIn.PASSWORD.
        assertEquals(user + "|" + StandIn.PASSWORD, SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD"));
    }

    @Test
    public void wrongPasswordIsShownOnTheLoginScreen() {
        String user = StandIn.newUser();
        Login login = typeAndLogOn(user, "wrong-" + StandIn.PASSWORD, true);

        TextView tip = login.findViewById(R.id.login_tip);
        // The tip starts empty, so any text at all means the failed logon has answered.
        App.idleUntil("the error text", () -> tip.getText().length() > 0);
        assertEquals("Incorrect username or password.", tip.getText().toString());
        // A refused logon starts no activity and keeps nothing: KEEP_USER_PWD stays empty even
        // though remember me was ticked.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD"));
    }
}
