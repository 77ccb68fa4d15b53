/*
 * Opens the launcher activity and the one it starts, optionally logs on, and waits for the file
 * list. It then prints the path of activities, the visible texts and any dialogs still showing.
 * Last, it draws the screen with each dialog centred over a dimmed layer into one PNG. A named
 * user is added to the StandIn server before anything opens, so the Login screen can accept that
 * user.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import dhq.filemanagerforandroid.FileFolderList;
import dhq.filemanagerforandroid.Login;
import dhq.filemanagerforandroid.R;
import testsupport.App;
import testsupport.StandIn;

/**
 * Starts the app as the launcher does (not a test; run it by name): the stand-in server, the app's
 * Application, then the launcher activity and whatever it opens. With -Duser=NAME -Dpassword=PW it
 * seeds that user on the stand-in and logs on through the Login screen. It prints what the screen
 * shows and saves a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // An empty user, the default, skips both seeding and logging on.
        String user = System.getProperty("user", "");
        // Either branch starts the StandIn server; only a named user is added to it.
        if (!user.isEmpty()) StandIn.server().addUser(user, System.getProperty("password", ""));
        else StandIn.server();

        List<String> path = new ArrayList<>();
        path.add(RuntimeEnvironment.getApplication().getClass().getSimpleName());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity only starts another one. App.nextStarted fails if nothing starts
        // within 15 s.
        Activity screen = App.open(launch);
        path.add(screen.getClass().getSimpleName());
        screen = App.open(App.nextStarted(screen));
        path.add(screen.getClass().getSimpleName());

        // Logging on is tried only when the launcher led to Login and a user was given.
        if (screen instanceof Login && !user.isEmpty()) {
            ((TextView) screen.findViewById(R.id.login_username)).setText(user);
            ((TextView) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.login_btnlogin).performClick();
            TextView tip = screen.findViewById(R.id.login_tip);
            Activity login = screen;
            Intent[] next = new Intent[1];
            // Ends on whichever comes first: a tip on Login, or a started activity kept in next.
            App.idleUntil("the file list or an error on Login", () -> tip.getText().length() > 0
                    || (next[0] = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity()) != null);
            // If only the tip appeared, the screen stays on Login, and that is what gets printed.
            if (next[0] != null) {
                screen = App.open(next[0]);
                path.add(screen.getClass().getSimpleName());
            }
        }
        if (screen instanceof FileFolderList) {
            Activity list = screen;
            // Waits for a count line such as "3 folders, 5 files" among the visible texts.
            App.idleUntil("the file list", () -> App.visibleTexts(list).stream().anyMatch(t -> t.matches("\\d+ folders, \\d+ files")));
        }
        // One more idle pass, so posts queued by the last step run before anything is printed.
        App.idleUntil(() -> true);

        System.out.println("\n=== " + String.join(" -> ", path));
        System.out.println("=== The screen shows:");
        for (String text : App.visibleTexts(screen)) System.out.println("  " + text);
        List<View> dialogs = new ArrayList<>();
        // Dialogs that were shown and have since been dismissed are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            dialogs.add(dialog.getWindow().getDecorView());
            System.out.println("=== Over it, a dialog:");
            for (String text : App.visibleTexts(dialog.getWindow().getDecorView())) System.out.println("  " + text);
        }

        View root = screen.getWindow().getDecorView();
        // Sized to the decor view. Under the w360dp-h640dp-xhdpi qualifiers (2x density), that is
        // at most 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View dialog : dialogs) {
            // Lays a half-opaque black layer (alpha 128 of 255) over what is drawn so far. Each
            // dialog adds one more, so later dialogs sit over darker layers.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            int save = canvas.save();
            // Centres the dialog: for a 600-pixel-wide dialog on a 720-pixel root, the left offset
            // is 60.
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            // Undoes the translation, so the next dialog is centred from the origin again.
            canvas.restoreToCount(save);
        }
        // The path is relative to the working directory, so the target folder must exist or the
        // stream fails.
        File png = new File("target", "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Picture: " + png.getAbsolutePath() + "\n");
    }
}
