/*
 * Opens the numlock screen with type 0 and enters a new PIN through the pad view. The test clicks
 * the pad's TextViews by their labels: the first round fills the four boxes, with Clear removing
 * the last digit, and the second round confirms the PIN. After that the code is stored under
 * "code" and the screen finishes.
 */
package dhq.common.util.numlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.filemanagerforandroid.R;
import dhq.filemanagerforandroid.numlock.numlock;

@RunWith(RobolectricTestRunner.class)
public class BlurLockViewTest {
    /** Setting a PIN: the pad's digits fill the four boxes ("Clear" takes the last back); entered twice, the code is stored. */
    @Test
    public void padEntersTheFourDigitsOfANewPin() {
        Intent intent = new Intent(ApplicationBase.getInstance(), numlock.class).putExtra("type", 0);
        numlock screen = Robolectric.buildActivity(numlock.class, intent).setup().get();
        BlurLockView pad = screen.findViewById(R.id.nk);
        TextView info = screen.findViewById(R.id.tv_info);

        // 1, 2, 9, then Clear removes the 9, and 3, 4 complete 1234; the prompt then asks again
        // and the first box is emptied.
        tap(pad, "1", "2", "9", "Clear", "3", "4");
        assertEquals(LocalResource.getInstance().GetString("please_input_pwd_again"), info.getText().toString());
        assertEquals("", ((PasswordTextView) screen.findViewById(R.id.et_pwd1)).getTextContent());

        tap(pad, "1", "2", "3", "4");
        assertEquals("1234", SystemSettings.GetValueByKey("code"));
        assertTrue(screen.isFinishing());
    }

    private static void tap(View view, String... keys) {
        for (String key : keys) {
            assertTrue(key, click(view, key));
        }
    }

    /**
     * A depth-first search that clicks the first TextView whose text equals the key and returns
     * the result of performClick. It returns false when no view matches, so tap's assert fails and
     * names the key.
     */
    private static boolean click(View view, String key) {
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), key)) return true;
            }
        }
        return false;
    }
}
