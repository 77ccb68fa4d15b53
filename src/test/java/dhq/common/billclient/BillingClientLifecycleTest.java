package dhq.common.billclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;

import dhq.common.util.LocalResource;
import dhq.filemanagerforandroid.R;
import dhq.filemanagerforandroid.Upgrade;

@RunWith(RobolectricTestRunner.class)
public class BillingClientLifecycleTest {
    /** No store here: the billing client answers that the app cannot sell, so "Subscribe" opens the web page. */
    @Test
    public void withoutAStoreSubscribeGoesToTheWebPage() throws Exception {
        Upgrade screen = Robolectric.buildActivity(Upgrade.class).setup().get();
        View subscribe = screen.findViewById(R.id.btnSubscribe);
        for (int i = 0; i < 200 && !subscribe.hasOnClickListeners(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        while (shadowOf(screen).getNextStartedActivity() != null) { }
        subscribe.performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(URLDecoder.decode(web.getDataString(), "UTF-8").contains(LocalResource.getInstance().GetString("API_managesub")));
    }
}
