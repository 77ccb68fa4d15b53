/*
 * Launches Login, taps the Google sign-in area and idles the main looper. The test then checks
 * that the latest dialog's contentMSG text equals the no-account string.
 */
package dhq.common.util.sso;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dhq.filemanagerforandroid.Login;
import dhq.filemanagerforandroid.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CredentialManagerCenterTest {
    /** No Google service here: "Sign in with Google" gets no account, and the logon screen tells why. */
    @Test
    public void googleSignInEndsWithNoAccount() {
        Login screen = Robolectric.buildActivity(Login.class).setup().get();
        screen.findViewById(R.id.login_google_outer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tips = ShadowDialog.getLatestDialog();
        // The expected text is read from dhq.common.ui.R, not the app's R.
        assertEquals(screen.getString(dhq.common.ui.R.string.ui_sso_no_account),
                ((TextView) tips.findViewById(R.id.contentMSG)).getText().toString());
    }
}
