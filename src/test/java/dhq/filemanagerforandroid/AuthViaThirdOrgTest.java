/*
 * Checks third-party sign-in against the StandIn server, which answers with the REFUSED message.
 * The Apple test opens AuthViaThirdOrg from Login, feeds the page's JavaScript bridge a cancelled
 * callback and then a token, and hands the result back to Login. The second test shows that a
 * token from a page off the API host is ignored. The Google test sets the static token and source,
 * then presses the confirm dialog's positive button. Both sign-ins that reach the server end in
 * serverRefusal, which waits for the refusal dialog and checks that nobody is logged on.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import dhq.base.web.WebInterfaceJsLocal;
import dhq.common.api.APISSOSignIn;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.fragment.ConfirmThirdSignupDialogFragment;
import testsupport.App;

/** Jobs 4 and 5: third-party sign-in (Apple through the web page's bridge; Google's token) at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthViaThirdOrgTest {
    /**
     * The exact message the server's refusal must show; serverRefusal compares the dialog's
     * message with it using contentEquals.
     */
    private static final String REFUSED = "Third-party sign-in is not available on this server.";

    /**
     * Builds a three-part, dot-separated token: a fixed first part, a URL-safe, unpadded,
     * unwrapped Base64 payload of {"email":...}, and a literal sig part. Only the email in the
     * payload varies.
     */
    private static String jwt(String email) {
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return "eyJhbGciOiJub25lIn0." + Base64.encodeToString(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    private static void serverRefusal() {
        // Both the dialog and its android.R.id.message view are null-checked, since no dialog may
        // be shown yet and a dialog may lack that view.
        App.idleUntil("the stand-in's answer in a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            return d != null && d.isShowing() && message != null && REFUSED.contentEquals(message.getText());
        });
        assertFalse(ApplicationBase.getInstance().Customer.IsLogon());
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void appleTokenFromThePageGoesToTheServer() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_apple_outer).performClick();
        Intent started = App.nextStarted(login);
        AuthViaThirdOrg auth = App.open(started);
        WebView page = auth.findViewById(R.id.scurewebview);
        assertEquals("https://127.0.0.1:8765/api/secure/auth/apple.aspx", shadowOf(page).getLastLoadedUrl());

        WebInterfaceJsLocal bridge = (WebInterfaceJsLocal) shadowOf(page).getJavascriptInterface("Android");
        // A first argument of "1" with "cancelled" must leave the activity open and show a dialog
        // instead.
        bridge.NativeCallback("1", "cancelled", "");
        App.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(auth.isFinishing());

        // A first argument of "0" carries the token; the activity then finishes with RESULT_OK and
        // the email taken from the token's payload.
        bridge.NativeCallback("0", jwt("apple.user@mail.example"), "");
        App.idleUntil("the page's result", auth::isFinishing);
        Intent result = shadowOf(auth).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("apple.user@mail.example", result.getStringExtra("email"));

        // Passes the page's result back to Login by hand, since Robolectric does not deliver it;
        // Login then sends it on to the server.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, result);
        serverRefusal();
        assertEquals("apple.user@mail.example", LoginBase.confirmEmail);
    }

    @Test
    public void aTokenFromAPageOffTheApiHostIsIgnored() {
        AuthViaThirdOrg auth = Robolectric.buildActivity(AuthViaThirdOrg.class).setup().get();
        WebView page = auth.findViewById(R.id.scurewebview);
        // Loads a page on another host, so the bridge callback comes from off the API host and
        // must neither finish the activity nor set a result.
        page.loadUrl("https://other.example/apple.aspx");
        ((WebInterfaceJsLocal) shadowOf(page).getJavascriptInterface("Android")).NativeCallback("0", jwt("x@mail.example"), "");
        App.idleUntil(() -> true);
        assertFalse(auth.isFinishing());
        assertNull(shadowOf(auth).getResultIntent());
    }

    /** Google gives no account here; the token the confirm dialog re-sends (confirm = create) still reaches the server. */
    @Test
    public void googleTokenConfirmedForANewAccountGoesToTheServer() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ActivityBase.authSource = APISSOSignIn.SupplyType.Google;
        LoginBase.idTokenStr = jwt("google.user@mail.example");
        ConfirmThirdSignupDialogFragment confirm = new ConfirmThirdSignupDialogFragment();
        confirm.show(login.getSupportFragmentManager(), "ConfirmThirdSignupDialogFragment");
        App.idleUntil(() -> confirm.getDialog() != null && confirm.getDialog().isShowing());
        assertTrue(((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick());
        serverRefusal();
    }
}
