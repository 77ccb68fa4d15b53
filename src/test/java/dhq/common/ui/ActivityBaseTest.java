package dhq.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.filemanagerforandroid.Account;
import dhq.filemanagerforandroid.Login;
import dhq.filemanagerforandroid.R;
import testsupport.App;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {
    @After
    public void settle() {
        App.settle();
    }

    /** The account page shows its progress while it loads; "Sign out" ends the session, forgets the saved log-on and opens Login. */
    @Test
    public void accountPageProgressThenSignOutEndsTheSessionAndOpensLogin() throws Exception {
        String user = StandIn.newUser();
        ApplicationBase app = ApplicationBase.getInstance();
        assertTrue(app.apiUtil.Login(user, StandIn.PASSWORD).Result);
        SystemSettings settings = new SystemSettings(app);
        // Stored under user 0, where the no-user getters read them; the settings are closed before
        // the activity opens.
        settings.UpdateKey("ISLOGIN", "1", 0L);
        settings.UpdateKey("KEEP_USER_PWD", user + "|" + StandIn.PASSWORD, 0L);
        settings.Close();

        Account account = Robolectric.buildActivity(Account.class).setup().get();
        ProgressDialog progress = null;
        // The progress dialog is the shown ProgressDialog whose message equals the localized
        // "get_info" string.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog && LocalResource.getInstance().GetString("get_info")
                    .equals(shadowOf((ProgressDialog) shown).getMessage().toString())) progress = (ProgressDialog) shown;
        }
        assertNotNull(progress);
        // At most 200 rounds of 50 ms, about 10 s, idling the main looper each time so work posted
        // from the background can run.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(progress.isShowing());

        // Drains any activities started earlier, so the read at 305 sees only the one that sign
        // out starts.
        while (shadowOf(account).getNextStartedActivity() != null) { }
        account.findViewById(R.id.toSignOut).performClick();
        // Runs the work the click posted before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertFalse(app.Customer.IsLogon());
        assertEquals("", app.sessionID);
        assertEquals("0", SystemSettings.GetValueByKeyWithNoUserID("ISLOGIN"));
        assertEquals("", SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD"));
    }
}
