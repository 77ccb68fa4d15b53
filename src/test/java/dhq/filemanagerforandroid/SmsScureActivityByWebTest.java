/*
 * Tests the web page that carries the two-step device check: SmsScureActivityByWeb loads a page
 * from the local StandIn server and exposes a JavaScript bridge named Android, whose
 * PassedTFactAuthentication call ends the check. passOn sets the static fromto before building the
 * activity, calls the bridge directly and returns the class of the screen started next. The second
 * test goes the whole way through Login: a login held for the check, the code read from the
 * server's SMS log, the page's reply carrying a pass token, and a later login that is no longer
 * held.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dhq.base.SmsScureActivityByWebInterface;
import dhq.base.web.WebInterfaceJsLocal;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import testsupport.App;
import testsupport.StandIn;

/** Job 7: the two-step verification page; its bridge's PassedTFactAuthentication verifies the device, then goes on. */
@RunWith(RobolectricTestRunner.class)
public class SmsScureActivityByWebTest {
    private static String passOn(String fromto) {
        // fromto is static and read by the activity, so it must be set before the activity is
        // built; "login" leads on to the file list, "splash" back to Splash.
        SmsScureActivityByWebInterface.fromto = fromto;
        SmsScureActivityByWeb page = Robolectric.buildActivity(SmsScureActivityByWeb.class).setup().get();
        WebView web = page.findViewById(R.id.scurewebviewer);
        String sid = ApplicationBase.getInstance().sessionID;
        // The page URL points at port 8765 on the loopback address and carries the current session
        // ID and a DeviceID.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:8765/web/smsverify?sesID=" + sid + "&DeviceID="));
        ((WebInterfaceJsLocal) shadowOf(web).getJavascriptInterface("Android")).PassedTFactAuthentication(sid);
        return App.nextStarted(page).getComponent().getClassName();
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void verifiedDeviceGoesToTheFileListFromLoginOrBackToSplash() {
        String user = StandIn.newUser();
        // Logging in through apiUtil sets the sessionID that passOn expects to find in the URL.
        assertTrue(ApplicationBase.getInstance().apiUtil.Login(user, StandIn.PASSWORD).Result);
        assertEquals(FileFolderList.class.getName(), passOn("login"));
        // Passing on from login also records ISLOGIN as "1" in the settings kept without a user
        // ID.
        assertEquals("1", SystemSettings.GetValueByKeyWithNoUserID("ISLOGIN"));
        assertEquals(Splash.class.getName(), passOn("splash"));
    }

    /** From Login, a user with the two-step check gets the page, not the file list; a wrong code is refused, the one in the stand-in's log lets the device in, which then logs on directly. */
    @Test
    public void twoStepUserGetsInWithTheCodeFromTheLog() throws Exception {
        String user = StandIn.newUser();
        StandIn.server().needTwoStep(user);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.login_username)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(StandIn.PASSWORD);
        login.findViewById(R.id.login_btnlogin).performClick();
        SmsScureActivityByWeb page = App.open(App.nextStarted(login));
        WebView web = page.findViewById(R.id.scurewebviewer);
        String url = shadowOf(web).getLastLoadedUrl();
        // Fetching the page without a code makes the server send one and answer with a form that
        // asks for it.
        assertTrue(StandIn.http(url, null).contains("name=\"code\"")); // the page sends a code and asks for it
        // The SMS log sits two directories above the user's drive; the pattern captures the digits
        // after "Code: " in this user's entry.
        Matcher sent = Pattern.compile("to " + user + "\nDevice: .*\nCode: (\\d+)")
                .matcher(Files.readString(StandIn.drive(user).getParent().getParent().resolve("sms.log")));
        assertTrue(sent.find());
        // Prefixing a 1 gives a different number, e.g. 4821 becomes 14821, which the server
        // refuses.
        assertTrue(StandIn.http(url + "&code=1" + sent.group(1), null).contains("The code is incorrect."));
        // With the right code, the page calls Android.PassedTFactAuthentication with a token of
        // word characters; the test hands that token to the bridge itself.
        Matcher passed = Pattern.compile("Android.PassedTFactAuthentication\\('(\\w+)'\\)").matcher(StandIn.http(url + "&code=" + sent.group(1), null));
        assertTrue(passed.find());
        ((WebInterfaceJsLocal) shadowOf(web).getJavascriptInterface("Android")).PassedTFactAuthentication(passed.group(1));
        assertEquals(FileFolderList.class.getName(), App.nextStarted(page).getComponent().getClassName());
        // Once the device has passed, a fresh login comes back with an empty Description, with no
        // demand for the check.
        assertEquals("", ApplicationBase.getInstance().apiUtil.Login(user, StandIn.PASSWORD).Description);
    }
}
