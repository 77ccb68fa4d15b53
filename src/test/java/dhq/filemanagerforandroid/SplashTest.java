/*
 * Checks where the launcher Splash goes on start: to Login when no login is saved or the saved
 * password is wrong, to the file list when a valid one is saved under KEEP_USER_PWD. opened builds
 * a new Splash for each case and polls for the Intent it starts.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dhq.common.data.SystemSettings;
import testsupport.App;
import testsupport.StandIn;

/** Job 2: the launcher restores the saved login and opens the file list, or Login without a valid one. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /** Starts Splash and returns the screen it opens (waiting for its logon thread). */
    private static String opened() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = null;
        // Splash decides on a background thread, so the loop idles the main looper and looks for a
        // started activity up to 200 times, 50 ms apart, about ten seconds before the assertion
        // fails.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void opensTheFileListOnlyForAValidSavedLogin() throws Exception {
        // Nothing is saved yet, so Splash falls back to Login.
        assertEquals(Login.class.getName(), opened());

        String user = StandIn.newUser();
        // KEEP_USER_PWD holds the user name and password joined by a bar, as name|password.
        SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", user + "|wrong-password");
        assertEquals(Login.class.getName(), opened());

        SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", user + "|" + StandIn.PASSWORD);
        assertEquals(FileFolderList.class.getName(), opened());
    }
}
