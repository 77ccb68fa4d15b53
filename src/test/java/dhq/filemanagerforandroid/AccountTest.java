/*
 * Exercises the Account page opened through the file list's popup menu; menu clicks the right
 * toolbar button, then the chosen item in the application's latest popup window. The first test
 * gives a new user a quota and a 300 KiB file, waits until the page shows the formatted quota, and
 * checks the user details and the used size. It then follows the shares link and the feedback
 * link, both of which carry the current session ID. The second test drops the active network and
 * expects the network-error toast and no started activity.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;

import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import testsupport.App;
import testsupport.StandIn;

/** Job 65: the account page, from the file list's menu, shows the stand-in's figures; its links log on to the web site, its feedback form is the server's page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** Presses an item of the file list's menu (the right toolbar button's popup). */
    public static void menu(FileFolderList list, int item) {
        // The popup exists only after this click; the next line picks it up as the latest popup
        // window.
        list.findViewById(R.id.btnRight_FFlist).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void showsTheUsersFiguresAndOpensTheSiteLoggedOn() throws Exception {
        String user = StandIn.newUser();
        // 3L << 30 is 3 × 2^30 bytes (3 GiB); the wait below looks for this value as
        // StringUtil.FormatStorage renders it.
        StandIn.server().setMaxSpace(user, 3L << 30);
        // 300 × 1024 = 307200 zero bytes, so the used figure expected is FormatStorage of that
        // file's size.
        Files.write(StandIn.drive(user).resolve("My Documents").resolve("a.bin"), new byte[300 * 1024]);
        FileFolderList list = App.loginAs(user);
        menu(list, R.id.myaccount);
        Account account = App.open(App.nextStarted(list));

        App.idleUntil("the stand-in's figures", () -> App.visibleTexts(account).contains(StringUtil.FormatStorage(3L << 30)));
        List<String> texts = App.visibleTexts(account);
        assertTrue(texts.toString(), texts.containsAll(List.of(user, user + "@localhost", "Free", "$.00")));
        assertTrue(texts.toString(), texts.contains(StringUtil.FormatStorage(Files.size(StandIn.drive(user).resolve("My Documents").resolve("a.bin")))));

        account.findViewById(R.id.myaccount_viewshares).performClick();
        Intent site = App.nextStarted(account);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        String sid = ApplicationBase.getInstance().sessionID;
        assertEquals("http://127.0.0.1:8765/web/AutoLogon?gotoURL=/web/MyShares&sesID=" + sid, site.getDataString());

        account.findViewById(R.id.myaccount_feedback).performClick();
        FeedBackByWebInterface feedback = App.open(App.nextStarted(account));
        assertEquals("http://127.0.0.1:8765/web/FBack?sesID=" + sid,
                shadowOf((WebView) feedback.findViewById(R.id.scurewebviewer)).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkTheMenuSaysSoAndOpensNothing() {
        FileFolderList list = App.loginAs(StandIn.newUser());
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Empties the queue of activities the login already started, so the final null check
        // reflects only the menu click.
        while (shadowOf(list).getNextStartedActivity() != null) { }
        menu(list, R.id.myaccount);
        App.idleUntil(() -> true);
        assertEquals(LocalResource.getInstance().GetString("API_Descr_NetworkError"), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
