/*
 * Tests the documents provider against a user who logged on with remember-me: its roots, child
 * listings, reading and rewriting a document through a file descriptor, and a document deleted
 * from the drive. Files are written straight into the StandIn drive folder and the provider's view
 * of them is polled, because listings and uploads finish on other threads. Without a remembered
 * logon, the provider offers no root and no children.
 */
package dhq.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import dhq.filemanagerforandroid.FileFolderList;
import dhq.filemanagerforandroid.Login;
import dhq.filemanagerforandroid.R;
import testsupport.App;
import testsupport.StandIn;

/** Job 72: the documents provider shows the remembered user's cloud drive to other apps; an edited document goes back up. */
@RunWith(RobolectricTestRunner.class)
public class MyCloudProviderTest {
    /** The provider as the manifest declares it (exported, guarded by MANAGE_DOCUMENTS). */
    private static MyCloudProvider provider() throws Exception {
        // Takes the ProviderInfo from the package manager, so the provider is created with the
        // manifest's authority and permissions rather than defaults.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        return Robolectric.buildContentProvider(MyCloudProvider.class).create(app.getPackageManager()
                .getProviderInfo(new android.content.ComponentName(app, MyCloudProvider.class), 0)).get();
    }

    /**
     * Collects one column from every row; a null cursor yields an empty list.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        return values;
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void rootWhileLoggedOnListsOpensAndWritesBack() throws Exception {
        String user = StandIn.newUser();
        Path file = StandIn.drive(user).resolve("My Documents").resolve("note.txt");
        Files.write(file, "first".getBytes(StandardCharsets.UTF_8));
        // A second file of three bytes, listed now and deleted later.
        Path gone = Files.write(file.resolveSibling("gone.txt"), new byte[3]);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.login_username)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(StandIn.PASSWORD);
        ((CheckBox) login.findViewById(R.id.login_rememberme)).setChecked(true);
        // Remember-me is checked before logging on; the provider's roots depend on it, as the
        // second test shows.
        login.findViewById(R.id.login_btnlogin).performClick();
        assertEquals(FileFolderList.class.getName(), App.nextStarted(login).getComponent().getClassName());

        MyCloudProvider provider = provider();
        assertEquals(List.of(user), column(provider.queryRoots(null), Root.COLUMN_SUMMARY));
        // The two IDs under "root" are, as Java literals, a double and a single backslash.
        assertEquals(List.of("\\\\", "\\"), column(provider.queryChildDocuments("root", null, ""), Document.COLUMN_DOCUMENT_ID));
        // The folder's children appear only after its listing has arrived, so this polls.
        App.idleUntil("the folder's listing", () -> column(provider.queryChildDocuments("\\My Documents", null, ""),
                Document.COLUMN_DOCUMENT_ID).containsAll(List.of("\\My Documents\\note.txt", "\\My Documents\\gone.txt")));

        ParcelFileDescriptor doc = provider.openDocument("\\My Documents\\note.txt", "rw", null);
        byte[] read = new byte[5];
        // The read moves the descriptor's shared offset to 5.
        assertEquals(5, new FileInputStream(doc.getFileDescriptor()).read(read));
        assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), read);
        Thread.sleep(20);
        try (FileOutputStream out = new FileOutputStream(doc.getFileDescriptor())) {
            // Truncating leaves the offset at 5, so position(0) is needed. Without it, "second"
            // would be written after five zero bytes.
            out.getChannel().truncate(0).position(0);
            out.write("second".getBytes(StandardCharsets.UTF_8));
        }
        doc.close();
        // After close, the upload runs in the background, so the drive file itself is polled until
        // it holds "second".
        App.idleUntil("the edit uploaded to the stand-in", () -> {
            try {
                return "second".equals(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                return false;
            }
        });

        // a document gone from the server since the listing opens as nothing (not as the one opened before)
        Files.delete(gone);
        // Runs on its own thread with a 20 s limit, so an open that blocks fails the test instead
        // of hanging it.
        FutureTask<ParcelFileDescriptor> open = new FutureTask<>(() -> provider.openDocument("\\My Documents\\gone.txt", "r", null));
        new Thread(open).start();
        assertNull(open.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void withoutASavedLogonThereIsNoRoot() throws Exception {
        // No Login ran in this test, so nothing is remembered.
        assertNull(provider().queryRoots(null));
        assertNull(provider().queryChildDocuments("root", null, ""));
    }
}
