package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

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
        SmsScureActivityByWebInterface.fromto = fromto;
        SmsScureActivityByWeb page = Robolectric.buildActivity(SmsScureActivityByWeb.class).setup().get();
        WebView web = page.findViewById(R.id.scurewebviewer);
        String sid = ApplicationBase.getInstance().sessionID;
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:8765/web/smsverify?sesID=" + sid + "&DeviceID="));
        ((WebInterfaceJsLocal) shadowOf(web).getJavascriptInterface("Android")).PassedTFactAuthentication(sid);
        return App.nextStarted(page).getComponent().getClassName();
    }

    @Test
    public void verifiedDeviceGoesToTheFileListFromLoginOrBackToSplash() {
        String user = StandIn.newUser();
        assertTrue(ApplicationBase.getInstance().apiUtil.Login(user, StandIn.PASSWORD).Result);
        assertEquals(FileFolderList.class.getName(), passOn("login"));
        assertEquals("1", SystemSettings.GetValueByKeyWithNoUserID("ISLOGIN"));
        assertEquals(Splash.class.getName(), passOn("splash"));
    }
}
