/*
 * Drives the Signup screen the way a user reaches it, from Login's no-account link, and checks its
 * form checks, the account it creates on the StandIn server and the screen it leads to.
 * openFromLogin builds Login, taps the link and opens the Signup it starts. submit fills the four
 * fields, presses register and reads back the tip line. dialogSaying waits until the latest dialog
 * is an AlertDialog showing the given text. After each test, App.settle runs.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import testsupport.App;
import testsupport.StandIn;

/** Job 6: create an account from Login's "No account" link. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private static Signup openFromLogin() {
        // Puts a fixed ANDROID_ID into Robolectric's secure settings before Login is built, so
        // code that reads the device ID gets a value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_NoAccount).performClick();
        // The link starts Signup through an Intent rather than handing back an activity, so the
        // helper takes the next started Intent and opens it.
        return App.open(App.nextStarted(login));
    }

    private static String submit(Signup screen, String user, String email, String pwd, String confirm) {
        ((TextView) screen.findViewById(R.id.signup_username)).setText(user);
        ((TextView) screen.findViewById(R.id.signup_emailaddress)).setText(email);
        ((TextView) screen.findViewById(R.id.signup_password)).setText(pwd);
        ((TextView) screen.findViewById(R.id.signup_password_confirm)).setText(confirm);
        screen.findViewById(R.id.signup_register).performClick();
        // The tip is read right after the click, so it holds only what register's checks wrote
        // synchronously; an empty string means every check passed.
        return ((TextView) screen.findViewById(R.id.login_tip)).getText().toString();
    }

    private static AlertDialog dialogSaying(String text) {
        // A one-element array carries the dialog out of the lambda, which can capture only
        // effectively final locals.
        AlertDialog[] shown = new AlertDialog[1];
        App.idleUntil("a dialog saying " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            // Only the most recent dialog is checked, and it must still be showing; with an empty
            // text, contains accepts any message.
            if (d instanceof AlertDialog && d.isShowing() && message != null && message.getText().toString().contains(text)) {
                shown[0] = (AlertDialog) d;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void newAccountIsCreatedAndLoginLogsOnWithIt() throws Exception {
        // nanoTime modulo 1,000,000 in base 36 gives at most four characters, e.g. 123456 becomes
        // "2n9c" and the name "new2n9c", so the name changes from run to run.
        String user = "new" + Long.toString(System.nanoTime() % 1000000, 36);
        Signup screen = openFromLogin();
        ((android.widget.CheckBox) screen.findViewById(R.id.agreeBox)).setChecked(true);
        // The agreement box is ticked first; an empty tip shows the form was accepted.
        assertEquals("", submit(screen, user, user + "@mail.example", StandIn.PASSWORD, StandIn.PASSWORD));

        // Pressing OK on the success dialog is what starts Login, carrying the new name as the
        // username extra.
        dialogSaying(screen.getString(R.string.signup_result_succ)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = App.nextStarted(screen);
        assertEquals(user, login.getStringExtra("username"));
        // Registration also made the user's drive on the server, with its My Documents folder.
        assertTrue(Files.isDirectory(StandIn.drive(user).resolve("My Documents")));

        // Opening the started Login Intent, with no further taps, goes straight on to the file
        // list, so the new account's credentials work.
        Login filledIn = App.open(login);
        assertEquals(FileFolderList.class.getName(), App.nextStarted(filledIn).getComponent().getClassName());
    }

    @Test
    public void formChecksThenATakenNameAsksForTheCaptcha() {
        String taken = StandIn.newUser();
        Signup screen = openFromLogin();
        // The agreement is checked before any field: valid fields still get the needAgree tip
        // while the box is clear.
        assertEquals(screen.getString(R.string.needAgree), submit(screen, taken, "a@mail.example", "pw1", "pw1"));
        ((android.widget.CheckBox) screen.findViewById(R.id.agreeBox)).setChecked(true);
        assertEquals(screen.getString(R.string.signup_req_username), submit(screen, "", "a@mail.example", "pw1", "pw1"));
        assertEquals(screen.getString(R.string.signup_emailinvalid), submit(screen, taken, "not-an-email", "pw1", "pw1"));
        assertEquals(screen.getString(R.string.signup_req_confirmpass), submit(screen, taken, "a@mail.example", "pw1", "pw2"));
        // The confirmation is compared case-sensitively, so PW1 against pw1 is refused just like
        // pw2.
        assertEquals(screen.getString(R.string.signup_req_confirmpass), submit(screen, taken, "a@mail.example", "pw1", "PW1"));

        submit(screen, taken, "a@mail.example", "pw1", "pw1");
        // A valid form with a taken name brings up a dialog; the empty text matches whatever
        // message it shows.
        assertNotNull(dialogSaying(""));
        ImageView captcha = screen.findViewById(R.id.signup_verify);
        // The captcha is in place once signup_verify holds a bitmap 240 pixels wide, the width of
        // the server's captcha image.
        App.idleUntil("the stand-in's captcha image", () -> captcha.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) captcha.getDrawable()).getBitmap().getWidth() == 240);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.refreshcode_set).getVisibility());
    }
}
