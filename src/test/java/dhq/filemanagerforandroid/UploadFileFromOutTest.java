/*
 * Checks that files shared into UploadFileFromOut from another app reach FileFolderList together
 * with the cloud folder the user picked, and that the list then uploads them. The share helper
 * builds the screen from a SEND or VIEW intent and waits until the names view fills. The upload
 * helper then opens CloudFolder_Select for a result, answers it with a FolderPath, presses Upload
 * and checks the intent handed to FileFolderList. Each test logs in through apiUtil first, except
 * the last, which expects Login instead. FileProvider's static root cache is cleared around every
 * test.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import dhq.common.util.ApplicationBase;
import dhq.common.util.base.FileManagerProvider;
import testsupport.App;
import testsupport.StandIn;

/** Job 73: a file shared from another app goes, with the picked cloud folder, to the file list, which uploads it. */
@RunWith(RobolectricTestRunner.class)
public class UploadFileFromOutTest {
    /** FileProvider keeps the roots it read first; each test has new storage folders. */
    @Before
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Opens the screen with the shared items and waits for their names. */
    private static UploadFileFromOut share(Class<? extends UploadFileFromOut> screen, Intent intent) {
        // setup() drives the activity through create, start and resume, so the screen reads the
        // intent before the names are checked.
        UploadFileFromOut activity = Robolectric.buildActivity(screen, intent).setup().get();
        TextView names = activity.findViewById(R.id.upFileName);
        // App.idleUntil is polled until the view holds some text, so later reads of upFileName see
        // the full list of names.
        App.idleUntil("the shared names", () -> names.getText().length() > 0);
        return activity;
    }

    /** Picks the cloud folder, presses Upload and returns what goes to the file list. */
    private static Intent upload(UploadFileFromOut activity, String folder) {
        activity.findViewById(R.id.destinationFolder).performClick();
        // The destination click must have started an activity for a result, and it must be the
        // folder picker.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CloudFolder_Select.class.getName(), pick.intent.getComponent().getClassName());
        // Delivers the picked folder back to the screen under "FolderPath" with RESULT_OK, as the
        // picker does when a folder is chosen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("FolderPath", folder));
        activity.findViewById(R.id.btnUpload).performClick();
        // The Upload press must start exactly this next activity, the file list, carrying the
        // "from" marker and the picked folder as "parentpath".
        Intent handed = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileFolderList.class.getName(), handed.getComponent().getClassName());
        assertEquals("UploadFileFromOutBase", handed.getStringExtra("from"));
        assertEquals(folder, handed.getStringExtra("parentpath"));
        return handed;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void handsTheSharedFileToTheFileList() throws Exception {
        String user = StandIn.newUser();
        // The login must succeed first; without it the screen starts Login and finishes, as the
        // last test shows.
        assertTrue(ApplicationBase.getInstance().apiUtil.Login(user, StandIn.PASSWORD).Result);
        // A fresh temporary folder lets the file keep the fixed name notes.txt, which the name and
        // upload checks rely on.
        File shared = new File(Files.createTempDirectory("share").toFile(), "notes.txt");
        Files.write(shared.toPath(), "shared text".getBytes());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        UploadFileFromOut activity = share(UploadFileFromOut.class, send);
        assertEquals("notes.txt", text(activity.findViewById(R.id.upFileName)));
        // Cloud paths are rooted with a backslash, so "\\Inbox" names the Inbox folder under the
        // drive root.
        Intent handed = upload(activity, "\\Inbox");
        assertArrayEquals(new String[]{shared.getPath()}, handed.getStringArrayExtra("filepath"));
        assertArrayEquals(new String[]{"notes.txt"}, handed.getStringArrayExtra("realname"));

        // the file list queues the upload and shows the Transfer Center
        FileFolderList list = App.open(handed);
        // Opening the list with this intent must start the Transfer Center as its next activity.
        assertEquals(TransferCenter.class.getName(), App.nextStarted(list).getComponent().getClassName());
        // StandIn.drive maps the cloud folder \Inbox to Inbox/ under the user's drive folder.
        Path uploaded = StandIn.drive(user).resolve("Inbox/notes.txt");
        // The upload finishes later than the list opens, so the test polls until the file appears
        // before comparing its bytes.
        App.idleUntil("the upload", () -> Files.exists(uploaded));
        assertEquals("shared text", new String(Files.readAllBytes(uploaded)));
    }

    /** SEND_MULTIPLE hands on every file, a content URI as a local copy under its own name; VIEW (the viewer's entry) one. */
    @Test
    public void severalFilesAndContentUrisAreHandedOnByName() throws Exception {
        Context app = ApplicationBase.getInstance();
        assertTrue(ApplicationBase.getInstance().apiUtil.Login(StandIn.newUser(), StandIn.PASSWORD).Result);
        File a = new File(app.getCacheDir(), "a.txt");
        File b = new File(app.getCacheDir(), "b.txt");
        Files.write(a.toPath(), "aaa".getBytes());
        Files.write(b.toPath(), "bbb".getBytes());
        // b is reached through a content Uri from FileManagerProvider, so the screen can only read
        // it through a resolver, not by a path.
        Uri content = FileManagerProvider.getUriForFile(b.getPath());

        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(a), content)));
        UploadFileFromOut several = share(UploadFileFromOut.class, send);
        // The names are joined with newlines in the order the Uris were given.
        assertEquals("a.txt\nb.txt", text(several.findViewById(R.id.upFileName)));
        Intent handed = upload(several, "\\");
        assertArrayEquals(new String[]{"a.txt", "b.txt"}, handed.getStringArrayExtra("realname"));
        String[] paths = handed.getStringArrayExtra("filepath");
        assertEquals(a.getPath(), paths[0]);
        assertEquals("bbb", new String(Files.readAllBytes(new File(paths[1]).toPath())));

        // The view variant takes its single item from the intent's data rather than EXTRA_STREAM,
        // and still shows the provider's display name.
        UploadFileFromOut viewed = share(UploadFileFromOutForView.class, new Intent(Intent.ACTION_VIEW).setDataAndType(content, "text/plain"));
        assertEquals("b.txt", text(viewed.findViewById(R.id.upFileName)));
    }

    /** Not logged on: the share opens Login instead. */
    @Test
    public void withoutLoginASharedFileOpensLogin() throws Exception {
        File shared = new File(Files.createTempDirectory("share").toFile(), "notes.txt");
        Files.write(shared.toPath(), "shared text".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        // Built directly rather than through share(), because without a login the names are never
        // filled and that wait would not end.
        UploadFileFromOut activity = Robolectric.buildActivity(UploadFileFromOut.class, send).setup().get();
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The share screen must finish as well as start Login, so pressing back does not return to
        // it.
        assertTrue(activity.isFinishing());
    }
}
