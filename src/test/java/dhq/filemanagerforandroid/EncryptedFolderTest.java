/*
 * Drives the file list and the key screen through Robolectric to check encryption: saving a key,
 * encrypting uploads into My Encrypted Data, and decrypting files when they are opened. Each test
 * creates a new user with StandIn.newUser and creates that folder under the user's drive
 * directory. It then logs in through App.loginAs or calls the API directly. The helpers chain the
 * screens: openEncryptedFolder taps down to the folder, openKeyScreen goes through the top-right
 * popup menu, and save fills in and submits the key form. Each test reads the key back through the
 * static FileKeys.getEncryptKey.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static dhq.filemanagerforandroid.Ui.next;
import static dhq.filemanagerforandroid.Ui.openCloudFile;
import static dhq.filemanagerforandroid.Ui.press;
import static dhq.filemanagerforandroid.Ui.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.util.ApplicationBase;
import dhq.common.util.fileencryption.EncryManager;
import dhq.common.util.fileencryption.FileKeys;
import dhq.txtutils.TxtEditor;
import testsupport.App;
import testsupport.StandIn;

/** Jobs 52-53: the encryption key, the encrypted folder, encrypt on upload and decrypt on open. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedFolderTest {
    private static final String KEY = "abcd1234";
    private static final String TEXT = "the plain text of a secret note";

    private static Path encryptedFolder(String user) {
        // The folder as a path on disk inside the user's drive directory, so tests can create it
        // before login and inspect what uploads store there.
        return StandIn.drive(user).resolve("My Documents").resolve("My Encrypted Data");
    }

    private static File localFile(String name) throws Exception {
        // Each call makes a new temporary directory, so the same file name can be picked again
        // without two files clashing.
        File f = new File(Files.createTempDirectory("pick").toFile(), name);
        Files.write(f.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The text of the file the list opened in the text editor. */
    private static String opened(FileFolderList list) throws Exception {
        // Takes the activity the list started last and requires it to be TxtEditor before reading
        // the file its data Uri points at.
        Intent editor = App.nextStarted(list);
        assertEquals(TxtEditor.class.getName(), editor.getComponent().getClassName());
        return new String(Files.readAllBytes(new File(editor.getData().getPath()).toPath()), StandardCharsets.UTF_8);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Logs in and opens \My Documents\My Encrypted Data in the file list. */
    private static FileFolderList openEncryptedFolder(String user) throws Exception {
        Files.createDirectories(encryptedFolder(user));
        FileFolderList list = App.loginAs(user);
        tap(list, "My Documents");
        tap(list, "My Encrypted Data");
        return list;
    }

    /** From the file list's menu "Manage decrypt password" to the key screen. */
    private static ManageEncryptionKey openKeyScreen(FileFolderList list) {
        list.findViewById(R.id.btnRight_FFlist).performClick();
        // The menu is a PopupWindow rather than a dialog, so it is found through the application
        // shadow's latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.manageDecPWD).performClick();
        Intent next = App.nextStarted(list);
        assertEquals(ManageEncryptionKey.class.getName(), next.getComponent().getClassName());
        return App.open(next);
    }

    /**
     * Returns the tip text so that a refused key can be checked against the expected message
     * string.
     */
    private static String save(ManageEncryptionKey screen, String key, String again) {
        ((EditText) screen.findViewById(R.id.encryptionkey)).setText(key);
        ((EditText) screen.findViewById(R.id.encryptionkeyconfirm)).setText(again);
        screen.findViewById(R.id.buttonSave_enc).performClick();
        App.idleUntil(() -> true);
        return ((TextView) screen.findViewById(R.id.tipsTV)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        Ui.setUp();
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void keyScreenCreatesTheEncryptedFolderAndSavesTheKey() {
        // Only the key screen is opened here; the test then waits for the folder to appear, so
        // opening the screen must create it on the drive.
        String user = StandIn.newUser();
        ManageEncryptionKey screen = openKeyScreen(App.loginAs(user));
        App.idleUntil("the encrypted folder on the drive", () -> Files.isDirectory(encryptedFolder(user)));

        save(screen, KEY, KEY);
        // A key and a matching confirmation of eight characters are accepted and become the
        // current encrypt key.
        assertEquals(KEY, FileKeys.getEncryptKey());
        Dialog saved = next(null);
        assertTrue(App.visibleTexts(saved.getWindow().getDecorView()).contains(screen.getString(R.string.Encryptionkeysavedsuccessfully)));
    }

    @Test
    public void keyScreenRefusesAShortKeyAndKeysThatDiffer() {
        ManageEncryptionKey screen = Robolectric.buildActivity(ManageEncryptionKey.class).setup().get();
        assertEquals(screen.getString(R.string.EncryptioncoKeyisEmpty), save(screen, "", ""));
        // Six characters are refused even though both fields match, while the eight-character KEY
        // is accepted elsewhere.
        assertEquals(screen.getString(R.string.EncryptioncoKeynotLengthEnough), save(screen, "abc123", "abc123"));
        assertEquals(screen.getString(R.string.EncryptioncoKeyisNotMatch), save(screen, KEY, "abcd12345"));
        // None of the three attempts may have stored a key.
        assertEquals("", FileKeys.getEncryptKey());
    }

    @Test
    public void uploadIntoTheEncryptedFolderStoresCiphertextThatOpensAsPlainText() throws Exception {
        String user = StandIn.newUser();
        FileFolderList list = openEncryptedFolder(user);
        App.idleUntil("the empty folder listed", () -> App.visibleTexts(list).contains(list.getString(R.string.EmptyFolderTxt)));

        // no key yet: the upload asks for one first, then goes on
        press(list, "Upload");
        AlertDialog tip = next(null);
        // The neutral button of the no-key tip leads on to the key dialog instead of cancelling
        // the upload.
        tip.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog keys = next(tip);
        type(keys, R.id.etPassword, KEY);
        type(keys, R.id.etPwdconfirm, KEY);
        keys.findViewById(R.id.btnConfirm).performClick();
        // Confirming the dialog must set the key before the upload goes on.
        assertEquals(KEY, FileKeys.getEncryptKey());

        // the upload's choices: the system file picker returns a device file
        AlertDialog choices = next(keys);
        // Position 2 is the third entry of the upload choices.
        choices.getListView().performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult pick = Ui.startedForResult(list);
        // The picker's result is handed back to the list as RESULT_OK with a file Uri, just as a
        // picker would return it.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(localFile("secret.txt"))));
        ((AlertDialog) next(choices)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        Path stored = encryptedFolder(user).resolve("secret.txt");
        // The stored file must end up 128 bytes longer than the text: 31 + 128 = 159 bytes for
        // TEXT.
        App.idleUntil("the encrypted upload", () -> stored.toFile().length() == TEXT.length() + 128);
        byte[] bytes = Files.readAllBytes(stored);
        assertTrue(FileKeys.containkey(bytes));
        // ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes, and the
        // check fails only if the plain bytes appear unchanged.
        assertFalse(new String(bytes, StandardCharsets.ISO_8859_1).contains(TEXT));

        // opening it from the list decrypts it into the text editor
        press(list, "Refresh");
        openCloudFile(list, "secret.txt");
        assertEquals(TEXT, opened(list));
    }

    @Test
    public void aWrongKeyIsRefusedAndTheRightOneOpensTheFile() throws Exception {
        String user = StandIn.newUser();
        Files.createDirectories(encryptedFolder(user));
        // The file is encrypted directly onto the drive with a key the app never saw, so opening
        // it has to ask for that key.
        EncryManager.EncryptFile(encryptedFolder(user).resolve("other.txt").toFile(), localFile("other.txt"), null, "otherkey9");
        FileFolderList list = openEncryptedFolder(user);

        openCloudFile(list, "other.txt");
        AlertDialog ask = next(null);
        type(ask, R.id.editTextPassword, "wrongkey1");
        ask.findViewById(R.id.btnConfirm).performClick();
        // A wrong key keeps the dialog open and shows a tip instead of opening the file.
        assertTrue(ask.isShowing());
        assertEquals(list.getString(R.string.encryptKeyEmptyIsOld), ((TextView) ask.findViewById(R.id.tipsTV)).getText().toString());

        type(ask, R.id.editTextPassword, "otherkey9");
        ask.findViewById(R.id.btnConfirm).performClick();
        assertEquals(TEXT, opened(list));
    }

    @Test
    public void anUploadQueuedIntoTheEncryptedFolderWithoutAKeyIsNotSent() throws Exception {
        String user = StandIn.newUser();
        ApplicationBase app = ApplicationBase.getInstance();
        // Logs in through the API with no screen, so no key is set at any point before the paste.
        assertTrue(app.apiUtil.Login(user, StandIn.PASSWORD).Result);
        Files.createDirectories(encryptedFolder(user));
        ObjItem plain = new ObjItem();
        plain.ObjPath = localFile("plain.txt").getPath();
        plain.DataSource = DataSourceType.LocalStorage;
        Clipboard clipboard = new Clipboard();
        clipboard.GetItems().add(plain);
        ObjItem folder = new ObjItem();
        folder.ObjPath = "\\My Documents\\My Encrypted Data";
        // Pasting a clipboard that holds a device file into the encrypted folder queues an upload
        // task.
        assertTrue(app.apiUtil.Paste(clipboard, folder, null).Result);
        App.idleUntil("the upload stopped for want of a key", () -> {
            TransferTaskData task = new TransferTaskDBOperate(app, app.GetCustomID()).getTransferTaskWithPath(plain.ObjPath, folder.ObjPath);
            // The wait ends when the queued task for this source and destination reaches state 1;
            // the next line then requires that the file never arrived.
            return task != null && task.getState() == 1;
        });
        assertFalse(Files.exists(encryptedFolder(user).resolve("plain.txt")));
    }
}
