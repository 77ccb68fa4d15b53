package dhq.filemanagerforandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import dhq.common.util.ApplicationBase;
import testsupport.App;
import testsupport.StandIn;

/** Job 73: a file shared from another app goes, with the picked cloud folder, to the file list, which uploads it. */
@RunWith(RobolectricTestRunner.class)
public class UploadFileFromOutTest {
    @Test
    public void handsTheSharedFileToTheFileList() throws Exception {
        String user = StandIn.newUser();
        assertTrue(ApplicationBase.getInstance().apiUtil.Login(user, StandIn.PASSWORD).Result);
        File shared = new File(Files.createTempDirectory("share").toFile(), "notes.txt");
        Files.write(shared.toPath(), "shared text".getBytes());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        UploadFileFromOut activity = Robolectric.buildActivity(UploadFileFromOut.class, send).setup().get();
        TextView names = activity.findViewById(R.id.upFileName);
        for (int i = 0; i < 200 && names.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("notes.txt", names.getText().toString());

        activity.findViewById(R.id.destinationFolder).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CloudFolder_Select.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("FolderPath", "\\Inbox"));
        activity.findViewById(R.id.btnUpload).performClick();

        Intent handed = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileFolderList.class.getName(), handed.getComponent().getClassName());
        assertEquals("UploadFileFromOutBase", handed.getStringExtra("from"));
        assertEquals("\\Inbox", handed.getStringExtra("parentpath"));
        assertArrayEquals(new String[]{shared.getPath()}, handed.getStringArrayExtra("filepath"));
        assertArrayEquals(new String[]{"notes.txt"}, handed.getStringArrayExtra("realname"));

        // the file list queues the upload and shows the Transfer Center
        FileFolderList list = App.open(handed);
        assertEquals(TransferCenter.class.getName(), App.nextStarted(list).getComponent().getClassName());
        Path uploaded = StandIn.drive(user).resolve("Inbox/notes.txt");
        App.idleUntil("the upload", () -> Files.exists(uploaded));
        assertEquals("shared text", new String(Files.readAllBytes(uploaded)));
    }

    /** Not logged on: the share opens Login instead. */
    @Test
    public void withoutLoginASharedFileOpensLogin() throws Exception {
        File shared = new File(Files.createTempDirectory("share").toFile(), "notes.txt");
        Files.write(shared.toPath(), "shared text".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        UploadFileFromOut activity = Robolectric.buildActivity(UploadFileFromOut.class, send).setup().get();
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
