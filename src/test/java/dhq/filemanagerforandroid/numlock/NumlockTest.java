/*
 * Tests the PIN lock end to end through the real screens. loggedOnWithPin logs a new user on,
 * switches the PIN on from the account page, keys the code twice and then rebuilds the file list.
 * lockAfterThreeMinutes backdates the background time and resumes that list to reach the lock
 * screen, and tap walks the keypad's view tree to press digit keys. Each numlock screen is reached
 * through a chooser activity that finishes at once, which pad asserts. The second test also resets
 * the code and uses up the wrong-code attempts to reach Login, whose unlock button leads back to
 * the PIN screen.
 */
package dhq.filemanagerforandroid.numlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dhq.base.AppCoreBase;
import dhq.common.data.SystemSettings;
import dhq.filemanagerforandroid.Account;
import dhq.filemanagerforandroid.AccountTest;
import dhq.filemanagerforandroid.FileFolderList;
import dhq.filemanagerforandroid.Login;
import dhq.filemanagerforandroid.LoginBase;
import dhq.filemanagerforandroid.R;
import testsupport.App;
import testsupport.StandIn;

/** Job 11: the PIN lock, set from the account page, asked for after 3 minutes away, reset; five wrong codes end in Login. */
@RunWith(RobolectricTestRunner.class)
public class NumlockTest {
    /** Opens the account page from the file list's menu. */
    private static Account account(FileFolderList list) {
        // The menu item starts the account activity, and its intent is then built into a live
        // activity.
        AccountTest.menu(list, R.id.myaccount);
        return App.open(App.nextStarted(list));
    }

    /** Opens numlockMainActivity from the intent, then the numlock screen it starts. */
    private static numlock pad(Intent main) {
        Activity chooser = App.open(main);
        assertTrue(chooser.isFinishing());
        return App.open(App.nextStarted(chooser));
    }

    /**
     * Each character must match the text of some TextView under view. The key itself is the
     * assertion message, so a failure names the digit that had no button.
     */
    private static void tap(View view, String keys) {
        for (char key : keys.toCharArray()) assertTrue(key + "", click(view, String.valueOf(key)));
    }

    /**
     * Depth-first search that stops at the first TextView whose text equals key. performClick
     * returns true only when a click listener is set, so a key with no handler counts as not
     * found.
     */
    private static boolean click(View view, String key) {
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), key)) return true;
            }
        }
        return false;
    }

    private static ActivityController<FileFolderList> loggedOnWithPin(String code) {
        String user = StandIn.newUser();
        FileFolderList list = App.loginAs(user);
        // The saved logon is written as the user, a bar, then the password, before the PIN switch
        // is used.
        SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", user + "|" + StandIn.PASSWORD);
        SwitchCompat pinSwitch = account(list).findViewById(R.id.pin_switch);
        // The switch is marked pressed first and then clicked, so it sees a click on a pressed
        // view.
        pinSwitch.setPressed(true);
        pinSwitch.performClick();
        numlock setter = pad(App.nextStarted(list));
        // Eight digits: the four-digit code keyed twice in a row. After them the screen must
        // finish and the code must be stored under "code".
        tap(setter.findViewById(R.id.nk), code + code);
        assertTrue(setter.isFinishing());
        assertEquals("yes", SystemSettings.GetValueByKey("isPinUIOpened"));
        assertEquals(code, SystemSettings.GetValueByKey("code"));
        // A fresh list is built so the lock check can drive its pause and resume, and it is
        // returned as a controller.
        ActivityController<FileFolderList> again = Robolectric.buildActivity(FileFolderList.class).setup();
        App.idleUntil("the list loaded again", () -> App.visibleTexts(again.get()).contains("My Documents"));
        return again;
    }

    /** Back after more than 3 minutes away: the app asks for the PIN before it shows the list again. */
    private static numlock lockAfterThreeMinutes(ActivityController<FileFolderList> list) {
        list.pause();
        // Backdates the time the app went to the background by 3 min plus 1 s, which is 181000 ms
        // before now and just past the three-minute limit.
        AppCoreBase.BOnBgTime = System.currentTimeMillis() - 3 * 60 * 1000 - 1000;
        // Drains intents already recorded, so the one read after resume is the lock screen's.
        while (shadowOf(list.get()).getNextStartedActivity() != null) { }
        list.resume();
        Intent lock = App.nextStarted(list.get());
        assertEquals("FileFolderList", lock.getStringExtra("fromto"));
        return pad(lock);
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void pinSetOnTheAccountPageUnlocksTheAppAfterThreeMinutesAway() {
        ActivityController<FileFolderList> list = loggedOnWithPin("2580");
        numlock lock = lockAfterThreeMinutes(list);
        tap(lock.findViewById(R.id.nk), "2580");
        assertTrue(lock.isFinishing());

        // Right after unlocking, the time away is short, so a second pause and resume must start
        // nothing.
        list.pause().resume();
        assertEquals(null, shadowOf(list.get()).getNextStartedActivity());
    }

    @Test
    public void resetTakesANewCodeAndFiveWrongCodesGoToLoginWhichUnlocksAgain() {
        ActivityController<FileFolderList> list = loggedOnWithPin("1111");
        Account account = account(list.get());
        account.findViewById(R.id.resetpin).performClick();
        numlock reset = pad(App.nextStarted(account));
        assertEquals(View.VISIBLE, reset.findViewById(R.id.quit_reset_btn).getVisibility());
        // Keys the new code 9731 twice; the visible quit button shows this is the reset screen.
        tap(reset.findViewById(R.id.nk), "97319731");
        assertEquals("9731", SystemSettings.GetValueByKey("code"));

        numlock lock = lockAfterThreeMinutes(list);
        // Four wrong codes: 1111, the code before the reset, and then 1234 three times. After them
        // the info line must be formatted with 1.
        tap(lock.findViewById(R.id.nk), "1111123412341234");
        assertEquals(String.format(lock.getString(R.string.please_input_login_failed), 1),
                ((TextView) lock.findViewById(R.id.tv_info)).getText().toString());
        // The fifth wrong code sends the app to Login.
        tap(lock.findViewById(R.id.nk), "1234");
        Intent login = App.nextStarted(lock);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        View unlockButton = App.<Login>open(login).findViewById(R.id.bio_btn);
        assertEquals(View.VISIBLE, unlockButton.getVisibility());
        LoginBase.Loginshowpartly = false;

        unlockButton.performClick();
        // The unlock button leads back to a PIN screen, where the reset code opens the file list.
        numlock again = pad(App.nextStarted(lock));
        tap(again.findViewById(R.id.nk), "9731");
        assertEquals(FileFolderList.class.getName(), App.nextStarted(again).getComponent().getClassName());
    }
}
