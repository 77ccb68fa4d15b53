package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import dhq.base.FMActivityBase;
import dhq.common.data.ObjItem;
import dhq.common.data.TransFinishedTaskDBOperate;
import dhq.common.data.TransferData;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.util.ApplicationBase;
import dhq.common.util.PathUtil;
import testsupport.App;
import testsupport.StandIn;

/** Jobs 21-23: upload from the file list (Local tab, system picker, camera), download by copy and paste. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
    /**
     * Root of the device storage that the Local tab's first card opens; tests write their local
     * files here and read downloads back from here.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Static state outlives a test in the same process, so it is cleared before each test.
     */
    @Before
    public void newProcess() {
        // A selection left over from an earlier test would otherwise be added to this test's Copy
        // or Upload.
        BasePagerAdapter.listSelected.clear();
        // Drops the local folder an earlier test left current, so the Local tab is not reopened in
        // a folder from another test's storage.
        ReflectionHelpers.setStaticField(FMActivityBase.class, "currentLocalObjItem", null);
        // FileProvider keeps the roots it read first; each test has new storage folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Writes the text as UTF-8, replacing any earlier content, and returns the file so a caller
     * can create and use it in one expression.
     */
    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Gives null instead of throwing when the file is absent or unreadable, so `idleUntil`
     * conditions such as `"queued".equals(read(...))` simply keep polling until the transfer has
     * written it.
     */
    private static String read(Path path) {
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * Root view of the newest dialog, used to find its texts or tap its labelled items.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Taps the labelled item in the file list's bottom toolbar grid.
     */
    private static void bottomBar(Activity list, String item) {
        App.tap(list.findViewById(R.id.show_gvTool_FFlist), item);
    }

    /** Opens the folder row and waits for one of its children and the end of its listing. */
    private static void open(FileFolderList list, String folder, String child) {
        // Waiting for both the end of loading and the child's name means the next step acts on a
        // finished listing, not on rows still being filled.
        App.tap(list.getWindow().getDecorView(), folder);
        App.idleUntil(folder + " lists " + child + ": " + App.visibleTexts(list), () -> App.settled(list) && App.visibleTexts(list).contains(child));
    }

    /** The Local tab's root cards, pressed once the list's loading has ended: the first opens the device storage, which lists child. */
    private static void deviceStorage(FileFolderList list, String child) {
        // The root cards are pressed only after loading has ended and the card container is shown;
        // a click on a hidden card would do nothing.
        App.idleUntil("the Local tab's root cards", () -> App.settled(list) && list.findViewById(R.id.CardViewListContainer).isShown());
        list.findViewById(R.id.cardviewCard0).performClick();
        App.idleUntil("the storage lists " + child, () -> App.settled(list) && App.visibleTexts(list).contains(child));
    }

    /** Logs the user in, copies \My Documents\down.txt ("from the cloud") and pastes it into the device storage once that lists child. */
    private static FileFolderList pasteIntoDeviceStorage(String user, String child) throws Exception {
        // The file goes into the user's drive before login, so the first listing of My Documents
        // already contains it.
        Files.write(StandIn.drive(user).resolve("My Documents/down.txt"), "from the cloud".getBytes(StandardCharsets.UTF_8));
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents", "down.txt");
        select(list, "down.txt");
        bottomBar(list, "Copy");
        // The Local tab is opened after Copy, so the clipboard holds the cloud file when Paste is
        // pressed in device storage.
        list.findViewById(R.id.navigation_localstorage_FFlist).performClick();
        deviceStorage(list, child);
        bottomBar(list, "Paste");
        return list;
    }

    /** Ticks the row's check box, as a user selects an item. */
    private static void select(FileFolderList list, String name) {
        // Only the rows currently laid out are searched (`getChildCount`), so the item must be on
        // screen; every visible row showing the name is ticked.
        ListView rows = list.findViewById(R.id.fileListLV);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (App.visibleTexts(rows.getChildAt(i)).contains(name)) rows.getChildAt(i).findViewWithTag("chk").performClick();
        }
        // Runs the work the click posted on the main looper before the caller presses a toolbar
        // button.
        shadowOf(list.getMainLooper()).idle();
    }

    /** Presses OK on the upload confirmation, which names the destination folder. */
    private static void confirmUploadTo(String folder) {
        // Waits for an `AlertDialog` whose text names the exact destination, then presses its
        // neutral button, which acts as OK here.
        App.idleUntil("the upload confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && App.visibleTexts(dialog()).contains("Upload the selected items to " + folder + "?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    @After
    public void settle() {
        // Lets queued transfers and posted work finish before the next test's `@Before` resets
        // static state.
        App.settle();
    }

    @Test
    public void uploadDialogPicksLocalFilesIntoTheLastCloudFolder() throws Exception {
        // The upload dialog's "Choose files" switches to device storage; the confirmation then
        // names `\My Documents`, the cloud folder open before the switch.
        String user = StandIn.newUser();
        write(new File(storage, "up.txt"), "to the cloud");
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents", "My Encrypted Data");

        bottomBar(list, "Upload");
        App.tap(dialog(), "Choose files");
        deviceStorage(list, "up.txt");
        select(list, "up.txt");
        bottomBar(list, "Upload");
        confirmUploadTo("\\My Documents");

        Path up = StandIn.drive(user).resolve("My Documents/up.txt");
        App.idleUntil("the upload", () -> Files.exists(up));
        assertEquals("to the cloud", read(up));
    }

    /** After a copy and paste, the clipboard holds only the files selected for the upload. */
    @Test
    public void anUploadAfterACopyAndPasteSendsOnlyTheSelectedFile() throws Exception {
        String user = StandIn.newUser();
        write(new File(storage, "chosen.txt"), "to the cloud");
        FileFolderList list = pasteIntoDeviceStorage(user, "chosen.txt");
        // Waits for the pasted download and for the folder summary "2 files" (down.txt and
        // chosen.txt), so the list is relisted before the selection.
        App.idleUntil("the download", () -> new File(storage, "down.txt").isFile());
        App.idleUntil("the local folder lists it", () -> App.visibleTexts(list).toString().contains("2 files"));

        select(list, "chosen.txt");
        bottomBar(list, "Upload");
        confirmUploadTo("\\My Documents");
        App.idleUntil("the upload, with no name clash asked", () -> Files.exists(StandIn.drive(user).resolve("My Documents/chosen.txt")));
        // A clash prompt would mean the earlier copy of down.txt was also sent with the upload.
        assertFalse(App.visibleTexts(dialog()).contains("Items with the same name exist"));
    }

    /** Upload > "Choose files from another app": the picker's Intent. */
    private static Intent pickFiles(FileFolderList list) {
        // Each `getNextStartedActivityForResult` call takes one entry from the queue, so screens
        // started before the picker are passed over until the `ACTION_GET_CONTENT` intent comes
        // up.
        bottomBar(list, "Upload");
        App.tap(dialog(), "Choose files from another app");
        ShadowActivity.IntentForResult pick;
        do {
            pick = shadowOf(list).getNextStartedActivityForResult();
        } while (!Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        return pick.intent;
    }

    @Test
    public void filesFromTheSystemPickerGoUpThroughTheUploadCache() throws Exception {
        String user = StandIn.newUser();
        File picked = write(new File(Files.createTempDirectory("picker").toFile(), "picked.txt"), "picked");
        FileFolderList list = App.loginAs(user);

        // a picked file that can't be read uploads nothing, and "Preparing..." closes
        shadowOf(list).receiveResult(pickFiles(list), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked.getParent(), "gone.txt"))));
        // The app must recover from that failure with its progress dialog closed before the second
        // pick is tried.
        App.idleUntil("Preparing... closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(list).receiveResult(pickFiles(list), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // No cloud folder was opened after login, so the destination is the root `\`.
        confirmUploadTo("\\");

        App.idleUntil("the upload", () -> Files.exists(StandIn.drive(user).resolve("picked.txt")));
        assertEquals("picked", read(StandIn.drive(user).resolve("picked.txt")));
        // the queue's end relists the open folder through the bottom bar's Progress slot
        assertNotNull(list.findViewById(R.id.show_gvTool_FFlist).findViewWithTag("tag13"));
        App.idleUntil("the open folder counts the upload", () -> App.visibleTexts(list).contains("3 folders, 1 files"));
        // the copy in the upload cache was moved up, the picked file stays
        App.idleUntil("the cache emptied", () -> new File(PathUtil.GetTempFileFolder("fm_up_cache")).list().length == 0);
        assertTrue(picked.exists());
    }

    @Test
    public void aPhotoTakenIsUploadedIntoTheCurrentFolder() throws Exception {
        String user = StandIn.newUser();
        // Storage is reported as mounted before login, so the camera option can place its output
        // file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileFolderList list = App.loginAs(user);
        // With the camera permission granted, "Take a photo" starts the capture intent instead of
        // asking for permission.
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(list, "My Documents", "My Encrypted Data");

        bottomBar(list, "Upload");
        App.tap(dialog(), "Take a photo");
        ShadowActivity.IntentForResult shot;
        do {
            shot = shadowOf(list).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(shot.intent.getAction()));
        // the camera writes the picture where EXTRA_OUTPUT points
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file name comes from the last segment of the `EXTRA_OUTPUT` Uri; writing a file of
        // that name into the `camera` temp folder stands for the camera's picture.
        String name = out.getLastPathSegment();
        write(new File(PathUtil.GetTempFileFolder("camera"), name), "jpeg bytes");
        // No result data is passed because the picture is already at `EXTRA_OUTPUT`.
        shadowOf(list).receiveResult(shot.intent, Activity.RESULT_OK, null);

        App.idleUntil("the photo in the list", () -> App.visibleTexts(list).contains(name));
        assertEquals("jpeg bytes", read(StandIn.drive(user).resolve("My Documents").resolve(name)));
    }

    @Test
    public void aCloudFileCopiedAndPastedIntoALocalFolderIsDownloaded() throws Exception {
        // The storage is pasted into once it lists `Android`, a folder already there, since no
        // local file was written first.
        FileFolderList list = pasteIntoDeviceStorage(StandIn.newUser(), "Android");
        App.idleUntil("the download in the local folder", () -> App.visibleTexts(list).contains("down.txt"));
        assertEquals("from the cloud", read(new File(storage, "down.txt").toPath()));
    }

    @Test
    public void theViewersDownloadQueuesThePictureIntoDownloads() throws Exception {
        String user = StandIn.newUser();
        // An 8 by 8 RGB PNG is written so the viewer has a real image to decode.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png",
                StandIn.drive(user).resolve("My Documents/pic.png").toFile());
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents", "pic.png");
        App.tap(list.getWindow().getDecorView(), "pic.png");
        ViewFile viewer = App.open(App.nextStarted(list));
        // "1/1" is the viewer's page counter for the single picture in the folder.
        App.idleUntil("the picture", () -> App.visibleTexts(viewer).contains("1/1"));
        // the Download button stays greyed out and ignores taps until the picture has loaded
        App.idleUntil("the Download button", () -> viewer.findViewById(R.id.filedownup).isClickable());

        // The tap goes to the button's container `filedownupll`, while clickability was checked on
        // `filedownup` inside it.
        viewer.findViewById(R.id.filedownupll).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(App.visibleTexts(dialog()).contains("Download the selected items to " + downloads.getPath() + "?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        File got = new File(downloads, "pic.png");
        long size = Files.size(StandIn.drive(user).resolve("My Documents/pic.png"));
        // The download counts as done only when the local length equals the cloud file's size; a
        // partly written file keeps the wait going.
        App.idleUntil("the download", () -> got.length() == size);
    }

    /** A clash with a cloud file of the same name asks first: "No" skips it, "Yes" replaces it. */
    @Test
    public void uploadOntoAnExistingNameAsksBeforeReplacing() throws Exception {
        String user = StandIn.newUser();
        Path cloud = StandIn.drive(user).resolve("same.txt");
        Files.write(cloud, "old".getBytes(StandardCharsets.UTF_8));
        write(new File(storage, "same.txt"), "new");
        FileFolderList list = App.loginAs(user);
        list.findViewById(R.id.navigation_localstorage_FFlist).performClick();
        deviceStorage(list, "same.txt");

        // Each pass selects the same file, uploads it to the root, waits for the clash question
        // with the file name, answers with one button, then drains the main looper before the next
        // pass.
        for (int answer : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            select(list, "same.txt");
            bottomBar(list, "Upload");
            confirmUploadTo("\\");
            App.idleUntil("the clash question", () -> App.visibleTexts(dialog()).contains("Items with the same name exist"));
            assertTrue(App.visibleTexts(dialog()).contains("The destination already has an item with this name. Overwrite it?\r\n\r\nsame.txt"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
            shadowOf(list.getMainLooper()).idle();
        }
        App.idleUntil("the replaced file", () -> "new".equals(read(cloud)));
        // only the second answer uploaded
        ApplicationBase app = ApplicationBase.getInstance();
        App.idleUntil("one finished upload", () -> count(new TransFinishedTaskDBOperate(app, app.GetCustomID()).loadAllRecord()) == 1);
    }

    /** Job 57: the transfer alarm (AlarmReceiverTransfer) runs the queued transfers. */
    @Test
    public void theTransferAlarmRunsTheQueue() throws Exception {
        String user = StandIn.newUser();
        ApplicationBase app = ApplicationBase.getInstance();
        // Logs in through the API object directly, with no screens, because the transfer is queued
        // in code.
        assertTrue(app.apiUtil.Login(user, StandIn.PASSWORD).Result);
        File file = write(new File(storage, "queued.txt"), "queued");
        // A hand-built upload task: the local file's path and size as the source, the cloud root
        // `\` as the destination.
        TransferData data = new TransferData();
        data.SourceObjItem = new ObjItem();
        data.SourceObjItem.ObjPath = file.getPath();
        data.SourceObjItem.ObjSize = file.length();
        data.DestObjItem = new ObjItem();
        data.DestObjItem.ObjPath = "\\";
        data.Direction = TransferData.TransferDirection.Upload;
        app.transTskManager.AddTransfer(data);

        // An explicit broadcast to the alarm receiver stands for the alarm firing; the queued task
        // must run from it alone.
        app.sendBroadcast(new Intent(app, AlarmReceiverTransfer.class));
        App.idleUntil("the upload", () -> "queued".equals(read(StandIn.drive(user).resolve("queued.txt"))));
    }

    /**
     * Reads the row count, then closes the cursor so the database cursor is not left open.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** Without an account, an upload from the Local tab asks to log in. */
    @Test
    public void uploadWithoutLoginAsksToLogIn() throws Exception {
        write(new File(storage, "local.txt"), "local");
        // A logged-out start: the Login screen's local-files button opens the file list without an
        // account.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_localfiles).performClick();
        FileFolderList list = App.open(App.nextStarted(login));
        deviceStorage(list, "local.txt");
        select(list, "local.txt");
        bottomBar(list, "Upload");

        // The Upload press shows a prompt whose login button must start the Login screen.
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.fflist_btnlogin).performClick();
        assertEquals(Login.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
