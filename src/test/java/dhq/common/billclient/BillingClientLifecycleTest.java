/*
 * Checks the Upgrade screen's two purchase paths under Robolectric. With no billing service
 * present, the Subscribe button gets its listener only after the billing client answers. Clicking
 * it then starts a VIEW intent whose URL holds the API_managesub path, and once the StandIn server
 * runs, that URL leads to the page. From the file list's menu, a purchase passed to
 * BillingClientLifecycle.onPurchasesUpdated is sent to the server. The reloaded account then
 * carries the maximum space set on the server beforehand.
 */
package dhq.common.billclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;

import dhq.common.util.ApplicationBase;
import dhq.filemanagerforandroid.AccountTest;
import dhq.filemanagerforandroid.FileFolderList;
import testsupport.App;
import testsupport.StandIn;

import dhq.common.util.LocalResource;
import dhq.filemanagerforandroid.R;
import dhq.filemanagerforandroid.Upgrade;

@RunWith(RobolectricTestRunner.class)
public class BillingClientLifecycleTest {
    @After
    public void settle() {
        App.settle();
    }

    /** No store here: the billing client answers that the app cannot sell, so "Subscribe" opens the web page. */
    @Test
    public void withoutAStoreSubscribeGoesToTheWebPage() throws Exception {
        Upgrade screen = Robolectric.buildActivity(Upgrade.class).setup().get();
        View subscribe = screen.findViewById(R.id.btnSubscribe);
        // The listener is attached only once the billing client answers, so the test idles and
        // sleeps up to 200 times, 50 ms apart.
        for (int i = 0; i < 200 && !subscribe.hasOnClickListeners(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Drains activities started during setup, so the next read returns only the one the click
        // starts.
        while (shadowOf(screen).getNextStartedActivity() != null) { }
        subscribe.performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(URLDecoder.decode(web.getDataString(), "UTF-8").contains(LocalResource.getInstance().GetString("API_managesub")));
        StandIn.server(); // its auto-logon leads on to the subscription page
        // HttpURLConnection follows same-protocol redirects, so after the response getURL gives
        // the final address, which the auto-logon sends on to the subscription page.
        HttpURLConnection site = (HttpURLConnection) new URL(web.getDataString()).openConnection();
        assertEquals(200, site.getResponseCode());
        assertEquals(LocalResource.getInstance().GetString("API_managesub"), site.getURL().getPath());
    }

    /** Job 67: "Upgrade" in the file list's menu; a purchase (only this test's own) is told to the server, the account reloaded. */
    @Test
    public void upgradeFromTheMenuTellsThePurchaseToTheServer() throws Exception {
        String user = StandIn.newUser();
        FileFolderList list = App.loginAs(user);
        AccountTest.menu(list, R.id.myupgrade);
        Upgrade screen = App.open(App.nextStarted(list));
        // 7L << 30 is 7 GiB, or 7,516,192,768 bytes; it is set before the purchase so the account
        // reload after it reads the new value.
        StandIn.server().setMaxSpace(user, 7L << 30);

        Purchase bought = new Purchase("{\"packageName\":\"DHQ.FileManagerForAndroid\",\"productId\":\"40009\","
                + "\"purchaseToken\":\"tok-1\",\"purchaseState\":0}", "sig");
        BillingClientLifecycle.getInstance(ApplicationBase.getInstance(), AppType.filemanager).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(bought));
        // The screen finishing is taken as the sign that the server accepted the purchase and the
        // account was reloaded.
        App.idleUntil("the server took the purchase", screen::isFinishing);
        assertEquals(7L << 30, ApplicationBase.getInstance().Customer.acctBalance.MaxSpace);
    }
}
