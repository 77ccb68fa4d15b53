/*
 * Checks that the video player and the web page viewer answer VIEW intents sent by other apps. The
 * view helper first asks the package manager which activities resolve the intent, which tests the
 * manifest filter, then starts the handler by class through App.open. The test then checks what
 * each viewer shows: the video's name and URI, and the URL loaded into the WebView. Finally it
 * checks that the player finishes when started with no data.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import testsupport.App;

/** Job 74: the video and web page handlers, reached by another app's VIEW intent. */
@RunWith(RobolectricTestRunner.class)
public class ViewHandlersTest {
    /** Opens the handler after checking that the VIEW intent of that type offers it. */
    private static <T extends Activity> T view(Uri data, String type, Class<T> handler) {
        // Data and type are set together here, because setting either one alone clears the other.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(data, type);
        // The handler must appear among the activities that resolve this intent, otherwise another
        // app's VIEW could not reach it.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(handler.getName())));
        // After the resolve check, the same intent is made explicit so that this handler, and not
        // a chooser, is opened.
        return App.open(intent.setClass(RuntimeEnvironment.getApplication(), handler));
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void videoAndWebPageOpenInTheirViewers() throws Exception {
        // createTempFile adds a generated part to the name, so the expected title is taken from
        // the Uri itself rather than written out.
        Uri clip = Uri.fromFile(File.createTempFile("clip", ".mp4"));
        VideoPlayer player = view(clip, "video/mp4", VideoPlayer.class);
        assertEquals(clip.getLastPathSegment(), ((TextView) player.findViewById(R.id.tv_player_video_name)).getText().toString());
        assertEquals(clip.toString(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        Uri page = Uri.fromFile(File.createTempFile("page", ".html"));
        WebViewer viewer = view(page, "text/html", WebViewer.class);
        // The WebView id comes from the com.example.filemanagermobileui R class, not this app's R.
        WebView web = viewer.findViewById(com.example.filemanagermobileui.R.id.webview);
        assertEquals(page.toString(), shadowOf(web).getLastLoadedUrl());

        // A VIEW intent with no data must make the player finish at once.
        assertTrue(App.<VideoPlayer>open(new Intent(Intent.ACTION_VIEW).setClass(viewer, VideoPlayer.class)).isFinishing());
    }
}
