/*
 * Drives the About screen reached from the file list's menu. It checks the brand line and the
 * feedback block, then follows each link by reading the Intent the click starts and opening that
 * activity: the tutorial web page, the presentation video, and the intro slides from two buttons.
 * The intro opened from toIntro_aboutus only finishes on btnStart, while the one opened from
 * aboutus_intro goes on to the file list. A second test builds About with no login and expects the
 * feedback block to be gone. The helper tap searches the view tree depth-first for a TextView with
 * exactly the given text and clicks it.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.App;
import testsupport.StandIn;

/** Job 68: About from the file list's menu: version, tutorial page, presentation video, intro slides. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Clicks the view and returns performClick's result when it is a TextView with exactly this
     * text. Otherwise it recurses into a ViewGroup's children in order, stopping at the first
     * match. A non-matching leaf yields false at once, because the loop condition fails.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void aboutShowsTheVersionTutorialVideoAndIntro() {
        FileFolderList list = App.loginAs(StandIn.newUser());
        AccountTest.menu(list, R.id.aboutus);
        About about = App.open(App.nextStarted(list));
        assertEquals("File Manager for Android, version 5.0", ((TextView) about.findViewById(R.id.aboutus_brandname)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.aboutus_feedbackset).getVisibility());

        // The tutorial entry is found by the text of its string resource, not by an id, searching
        // the whole decor view.
        assertTrue(tap(about.getWindow().getDecorView(), about.getString(R.string.tutorialVideoTxt)));
        WatchTutorialByWebview tutorial = App.open(App.nextStarted(about));
        assertEquals("http://127.0.0.1:8765/web/videoforuser",
                shadowOf((android.webkit.WebView) tutorial.findViewById(com.example.filemanagermobileui.R.id.webview)).getLastLoadedUrl());

        about.findViewById(R.id.aboutus_playvideo).performClick();
        PlayActivity video = App.open(App.nextStarted(about));
        assertEquals("Presentation.mp4", ((TextView) video.findViewById(R.id.tv_player_video_name)).getText().toString());
        assertTrue(shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString().startsWith("http://127.0.0.1:"));

        about.findViewById(R.id.toIntro_aboutus).performClick();
        Instruction_ fromAccount = App.open(App.nextStarted(about));
        assertEquals(5, ((ViewGroup) fromAccount.findViewById(R.id.viewGroup)).getChildCount());
        // Drains every activity the intro has already started, so the null check after btnStart
        // sees only what that click started.
        while (shadowOf(fromAccount).getNextStartedActivity() != null) { }
        fromAccount.findViewById(R.id.btnStart).performClick();
        assertTrue(fromAccount.isFinishing());
        assertEquals(null, shadowOf(fromAccount).getNextStartedActivity());

        about.findViewById(R.id.aboutus_intro).performClick();
        Instruction_ intro = App.open(App.nextStarted(about));
        intro.findViewById(R.id.btnStart).performClick();
        assertEquals(FileFolderList.class.getName(), App.nextStarted(intro).getComponent().getClassName());
    }

    @Test
    public void withoutLogonAboutHidesFeedback() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.aboutus_feedbackset).getVisibility());
    }
}
