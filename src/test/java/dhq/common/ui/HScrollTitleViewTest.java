/*
 * Opens MainActivity and inspects its path bar, whose HorizontalScrollView holds a LinearLayout
 * with one view per level. Each tap or long press is followed by idling the main looper, and the
 * latest toast shows which path was reported.
 */
package dhq.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dhq.filemanagerforandroid.MainActivity;
import dhq.filemanagerforandroid.R;

@RunWith(RobolectricTestRunner.class)
public class HScrollTitleViewTest {
    /** The path bar of "\aa\bb..\ww": the root and one level per folder; a tap goes to that level, a long press copies it. */
    @Test
    public void breadcrumbSplitsThePathAndReportsTheTouchedLevel() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        HScrollTitleView bar = screen.findViewById(R.id.album_title_FFlist);
        LinearLayout levels = (LinearLayout) ((HorizontalScrollView) bar.getChildAt(0)).getChildAt(0);
        // 1 root view plus 23 folder levels, aa through ww.
        assertEquals(1 + 23, levels.getChildCount());

        // Child 3 is the third folder, so the reported path is "\\aa\\bb\\cc".
        levels.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\\aa\\bb\\cc", ShadowToast.getTextOfLatestToast());

        // Child 0 is the root and reports "\\".
        levels.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\\", ShadowToast.getTextOfLatestToast());

        // A long press on child 2 copies "\\aa\\bb" and says so in a toast.
        levels.getChildAt(2).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Copied: \\aa\\bb", ShadowToast.getTextOfLatestToast());
    }
}
