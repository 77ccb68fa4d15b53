/*
 * Checks that the forgot-password link, when no activity can take a browser intent, opens
 * WebViewLinks and loads its page in that screen's own web view.
 */
package dhq.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dhq.filemanagerforandroid.Login;
import dhq.filemanagerforandroid.R;
import testsupport.App;

/** Job 71: with no browser on the device, a link opens in the app's own web view. */
@RunWith(RobolectricTestRunner.class)
public class WebViewLinksTest {
    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void forgotPasswordOpensInTheAppWithoutABrowser() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // From here on, Robolectric throws for any intent that no activity resolves, as on a
        // device without a browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        login.findViewById(R.id.login_forgetpassword).performClick();
        Intent links = App.nextStarted(login);
        assertEquals(WebViewLinks.class.getName(), links.getComponent().getClassName());
        WebViewLinks page = App.open(links);
        WebView web = page.findViewById(com.example.filemanagermobileui.R.id.webview);
        // The shadow records the last URL handed to the web view.
        assertEquals("http://127.0.0.1:8765/web/ForgetPassword", shadowOf(web).getLastLoadedUrl());
    }
}
