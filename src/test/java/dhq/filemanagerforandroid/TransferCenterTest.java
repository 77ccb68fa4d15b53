/*
 * Exercises the Transfer Center against the StandIn server: the task list with its per-row and
 * bulk buttons, the finished list with its popup menu, and the conflict dialog opened from a
 * task's error. Each test gets a new user, logs in through apiUtil and seeds tasks directly: queue
 * adds an upload through the app's transfer manager and pauses it, while tasks() reads and updates
 * rows in the task database. The screen is then opened from the file list or by Intent, driven by
 * taps on visible text, and checked on screen, in the database and in the files on the user's
 * drive and in external storage. As the tests use them, task state 1 is paused, 2 is waiting to
 * run and 11 is stopped on an error.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dhq.base.DialogDownloadCancellableActivity;
import dhq.common.api.APILocalFileUtil;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.FMSettings;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferData;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.util.ApplicationBase;
import dhq.provider.MyCloudProvider;
import testsupport.App;
import testsupport.StandIn;

/** Jobs 54-56: the Transfer Center's task list, finished list and conflict dialog. */
@RunWith(RobolectricTestRunner.class)
public class TransferCenterTest {
    /**
     * Local sources and download targets live in Robolectric's external storage directory.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    private ApplicationBase app;
    private String user;

    @Before
    public void newUser() {
        app = ApplicationBase.getInstance();
        // Each test gets its own StandIn user, whose drive it reads through drive().
        user = StandIn.newUser();
    }

    private TransferTaskDBOperate tasks() {
        // A new accessor per call, bound to whatever app.GetCustomID() returns at that moment; the
        // tests call it only after logging in.
        return new TransferTaskDBOperate(app, app.GetCustomID());
    }

    private File local(String name, String text) throws Exception {
        File f = new File(storage, name);
        // The file's size is its UTF-8 byte count, e.g. "aaa" gives 3 bytes, which the list later
        // shows as 0B/3B.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private Path drive(String path) {
        // Paths on the drive use forward slashes, while the app's cloud paths use backslashes,
        // e.g. "\My Documents".
        return StandIn.drive(user).resolve(path);
    }

    /** Queues an upload as the file list does, then pauses it, so it waits in the list. */
    private TransferTaskData queue(String from, String to) {
        TransferData data = new TransferData();
        data.SourceObjItem = new ObjItem();
        data.SourceObjItem.ObjPath = from;
        // The size is read from disk, so the source should exist when queued; File.length gives 0
        // for a missing file.
        data.SourceObjItem.ObjSize = new File(from).length();
        data.SourceObjItem.DataSource = DataSourceType.LocalStorage;
        data.DestObjItem = new ObjItem();
        data.DestObjItem.ObjPath = to;
        data.Direction = TransferData.TransferDirection.Upload;
        app.transTskManager.AddTransfer(data);
        // The task is looked up by its source and destination, so two queued uploads must differ
        // in at least one of them.
        TransferTaskData task = tasks().getTransferTaskWithPath(from, to);
        // Pausing leaves the task in the list without running until a test resumes it or changes
        // its state.
        app.transTskManager.pauseTransferTask(task);
        return task;
    }

    /** Logs in through Login and opens the Transfer Center from the file list's "Progress". */
    private TransferCenter openFromTheFileList() {
        FileFolderList list = App.loginAs(user);
        // Taps the item labelled "Progress" in the file list's tool grid, which starts
        // TransferCenter.
        App.tap(list.findViewById(R.id.show_gvTool_FFlist), "Progress");
        return App.open(App.nextStarted(list));
    }

    private static boolean shows(Activity screen, String text) {
        return App.visibleTexts(screen).toString().contains(text);
    }

    private static void waitFor(Activity screen, String text) {
        App.idleUntil("\"" + text + "\" shown", () -> shows(screen, text));
    }

    /** The task row of the local file name. */
    private View row(Activity center, String name) {
        RecyclerView rows = center.findViewById(R.id.tasklist);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView file = rows.getChildAt(i).findViewById(R.id.TextViewFile);
            // The name goes into a regular expression after a slash or backslash, so it must end
            // the shown path: a path ending in /b.txt matches b.txt, but one ending in /ab.txt
            // does not.
            if (file.getText().toString().matches(".*[/\\\\]" + name)) return rows.getChildAt(i);
        }
        // The message lists the visible texts, showing what the list held instead.
        throw new AssertionError("no row of " + name + " in " + App.visibleTexts(center));
    }

    private static void answer(int button) {
        DialogInterface dialog = (DialogInterface) ShadowDialog.getLatestDialog();
        // The latest dialog may be a platform AlertDialog or an AndroidX one, which are unrelated
        // types, so each is cast separately.
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(button).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void taskRowsResumeDeleteAndGoToTheirFolder() throws Exception {
        app.apiUtil.Login(user, StandIn.PASSWORD);
        queue(local("a.txt", "aaa").getPath(), "\\My Documents");
        queue(local("b.txt", "bbb").getPath(), "\\My Documents");
        TransferCenter center = openFromTheFileList();
        waitFor(center, "b.txt");
        // The task count, the paused state, progress of 0 of 3 bytes and 0% all show on screen.
        assertTrue(App.visibleTexts(center).containsAll(java.util.Arrays.asList("2", "Paused", "0B/3B", "0%")));

        // The row's folder button starts a screen on the destination folder and tells it where it
        // came from.
        row(center, "b.txt").findViewById(R.id.btnInto).performClick();
        Intent into = shadowOf(center).getNextStartedActivity();
        assertEquals("TransferTaskAdapter", into.getStringExtra("from"));
        assertEquals("\\My Documents", into.getStringExtra("parentpath"));

        // On a paused row, the pause button resumes the task, which uploads and then leaves the
        // list.
        row(center, "a.txt").findViewById(R.id.btnPause).performClick();
        App.idleUntil("a.txt uploaded", () -> Files.exists(drive("My Documents/a.txt")));
        App.idleUntil("its row gone", () -> !shows(center, "a.txt"));

        row(center, "b.txt").findViewById(R.id.btnDelete).performClick();
        // Delete asks first; OK removes the task from the database, and the file never reaches the
        // drive.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(center, "No transfers.");
        assertNull(tasks().getTransferTaskWithPath(new File(storage, "b.txt").getPath(), "\\My Documents"));
        assertFalse(Files.exists(drive("My Documents/b.txt")));
    }

    /** Offline the queue waits and says so; a row's pause and Stop all pause it, Start all (online again) runs it. */
    @Test
    public void offlineTasksWaitThenPauseOneStopAllAndStartAll() throws Exception {
        app.apiUtil.Login(user, StandIn.PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app works offline; the original info is kept so it can be
        // restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            // Each task is re-read by ID and set to 2, waiting, so it sits in the queue instead of
            // paused; ids keeps the IDs for later lookups.
            TransferTaskData task = tasks().getTransferTaskWithTaskID(queue(local(i + ".txt", "text").getPath(), "\\").getTaskID());
            task.setState(2);
            tasks().update(task);
            ids[i] = task.getTaskID();
        }

        TransferCenter center = App.open(new Intent(app, TransferCenter.class));
        waitFor(center, "No network connection");
        waitFor(center, "1.txt");
        // Offline, the waiting tasks show Waiting and none shows Paused.
        assertTrue(App.visibleTexts(center).toString(), !shows(center, "Paused") && shows(center, "Waiting"));
        row(center, "1.txt").findViewById(R.id.btnPause).performClick();
        waitFor(center, "Paused");
        // Pausing one row sets only that task to 1; the other stays at 2.
        assertEquals(1, tasks().getTransferTaskWithTaskID(ids[1]).getState());
        assertEquals(2, tasks().getTransferTaskWithTaskID(ids[0]).getState());
        App.tap(center.getWindow().getDecorView(), "Stop all");
        // Stop all pauses the remaining waiting task, and no row shows Waiting any more.
        App.idleUntil("both paused", () -> tasks().getTransferTaskWithTaskID(ids[0]).getState() == 1 && !shows(center, "Waiting"));

        // Back online, Start all runs both tasks into the drive's root, after which the list is
        // empty.
        shadowOf(cm).setActiveNetworkInfo(online);
        App.tap(center.getWindow().getDecorView(), "Start all");
        App.idleUntil("the uploads", () -> Files.exists(drive("0.txt")) && Files.exists(drive("1.txt")));
        waitFor(center, "No transfers.");
    }

    /** Queued transfers whose source is gone (a device file to upload, a cloud file to download) show an invalid path, write nothing and stay until deleted (Delete all). */
    @Test
    public void missingSourcesShowAnInvalidPathUntilDeleted() throws Exception {
        app.apiUtil.Login(user, StandIn.PASSWORD);
        File gone = local("gone.txt", "ggg");
        TransferTaskData up = queue(gone.getPath(), "\\");
        // The source disappears after queuing, while the task still holds the size read at queue
        // time.
        assertTrue(gone.delete());
        // a cloud file copied and pasted into a device folder, gone from the server meanwhile
        Clipboard copied = new Clipboard();
        copied.Action = Clipboard.OperationAction.Copy;
        ObjItem lost = new ObjItem();
        lost.ObjPath = "\\lost.txt";
        lost.ObjName = "lost.txt";
        lost.ObjType = 1;
        lost.DataSource = DataSourceType.CloudStorage;
        copied.GetItems().add(lost);
        ObjItem into = new ObjItem();
        into.ObjPath = storage.getAbsolutePath();
        // Pasting a cloud file into a device folder queues a download from \lost.txt into external
        // storage, though the server has no such file.
        assertTrue(new APILocalFileUtil().Paste(copied, into, null).Result);
        TransferTaskData[] queued = {up, tasks().getTransferTaskWithPath("\\lost.txt", storage.getAbsolutePath())};
        TransferCenter center = App.open(new Intent(app, TransferCenter.class));
        waitFor(center, "gone.txt");
        // Resuming one paused task starts the queue, which takes up both tasks and stops each in
        // state 11.
        row(center, "gone.txt").findViewById(R.id.btnPause).performClick();
        App.idleUntil("both stopped", () -> tasks().getTransferTaskWithTaskID(queued[0].getTaskID()).getState() == 11
                && tasks().getTransferTaskWithTaskID(queued[1].getTaskID()).getState() == 11);
        waitFor(center, "Invalid file path");
        // Each missing source is recorded with a file size of -100, and the rows show an invalid
        // path.
        for (TransferTaskData task : queued) assertEquals(-100L, tasks().getTransferTaskWithTaskID(task.getTaskID()).getFileSize());
        assertFalse(Files.exists(drive("gone.txt")));
        assertFalse(new File(storage, "lost.txt").exists());

        // Delete all asks first; OK removes both tasks from the database.
        App.tap(center.getWindow().getDecorView(), "Delete all");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(center, "No transfers.");
        for (TransferTaskData task : queued) assertNull(tasks().getTransferTaskWithTaskID(task.getTaskID()));
    }

    /** The row's menu in the finished list: the popup's items. */
    private static void menu(TransferCenter center, String name, String item) {
        ListView rows = center.findViewById(R.id.transfinishedlist);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row whose texts contain the name gets its menu icon clicked, so the name
            // should match just one row.
            if (App.visibleTexts(rows.getChildAt(i)).contains(name)) rows.getChildAt(i).findViewById(R.id.moreIconID).performClick();
        }
        // The popup is shown through the main looper; idling it first makes it the latest popup
        // window.
        shadowOf(center.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        App.tap(popup.getContentView(), item);
    }

    /**
     * The 900dp-tall screen lets the ListView lay out more finished rows as children, which menu()
     * searches.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void finishedTransfersOpenCopyPathGoToFolderAndClear() throws Exception {
        // Both cloud files are on the drive before the downloads are queued, 4 bytes each, as
        // ObjSize says.
        Files.write(drive("photo.jpg"), "jpeg".getBytes(StandardCharsets.UTF_8));
        Files.write(drive("note.txt"), "note".getBytes(StandardCharsets.UTF_8));
        app.apiUtil.Login(user, StandIn.PASSWORD);
        File downloads = new File(storage, "Download");
        assertTrue(downloads.mkdirs());
        TransferTaskData up = queue(local("up.txt", "up").getPath(), "\\My Documents");
        // Setting the upload to waiting lets it run once the paste starts the queue.
        up.setState(2);
        tasks().update(up);
        // two cloud files copied and pasted into the device folder: queued downloads, and the queue starts
        Clipboard copied = new Clipboard();
        copied.Action = Clipboard.OperationAction.Copy;
        for (String name : new String[]{"photo.jpg", "note.txt"}) {
            ObjItem item = new ObjItem();
            item.ObjPath = "\\" + name;
            item.ObjName = name;
            item.ObjType = 1;
            item.ObjSize = 4;
            item.DataSource = DataSourceType.CloudStorage;
            copied.GetItems().add(item);
        }
        ObjItem into = new ObjItem();
        into.ObjPath = downloads.getPath();
        assertTrue(new APILocalFileUtil().Paste(copied, into, null).Result);
        // threadStartTransfer is null again once the transfer thread has finished, so all three
        // tasks are done before the screen opens.
        App.idleUntil("the three transfers", () -> new File(downloads, "note.txt").exists() && Files.exists(drive("My Documents/up.txt"))
                && app.transTskManager.threadStartTransfer == null);

        TransferCenter center = openFromTheFileList();
        // The finished tab counts all three: two downloads and the upload.
        waitFor(center, "Finished (3)");
        // Tapping a downloaded file opens ViewFile on its local copy.
        App.tap(center.getWindow().getDecorView(), "photo.jpg");
        Intent view = shadowOf(center).getNextStartedActivity();
        assertEquals(ViewFile.class.getName(), view.getComponent().getClassName());
        assertEquals(new File(downloads, "photo.jpg").getPath(), ((ObjItem) view.getSerializableExtra("objItem")).ObjPath);

        // an upload the cloud listing does not know: its record can be cleared
        App.tap(center.getWindow().getDecorView(), "up.txt");
        // Tapping the upload brings up a dialog saying it is no longer in \My Documents; OK clears
        // its row.
        assertTrue(App.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The item is no longer in \\My Documents."));
        answer(DialogInterface.BUTTON_POSITIVE);
        App.idleUntil("its row gone", () -> !shows(center, "up.txt"));

        menu(center, "note.txt", "Copy full path");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy full path puts the download's local path on the system clipboard.
        assertEquals(new File(downloads, "note.txt").getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(center, "note.txt", "Open folder");
        Intent folder = shadowOf(center).getNextStartedActivity();
        // Open folder starts a screen on the download's parent folder, with State 2.
        assertEquals(downloads.getPath(), folder.getStringExtra("parentpath"));
        assertEquals(2, folder.getIntExtra("State", 0));
        // Delete in the menu removes the row without a confirmation dialog.
        menu(center, "note.txt", "Delete");
        App.idleUntil("its row gone", () -> !shows(center, "note.txt"));

        // Clear empties the finished list, photo.jpg included.
        App.tap(center.getWindow().getDecorView(), "Clear");
        waitFor(center, "No finished transfers.");
        assertFalse(shows(center, "photo.jpg"));
    }

    private static String call(String path) throws Exception {
        // Talks to the StandIn server directly on its port; HttpURLConnection throws on an error
        // status, which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIn.PORT + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The same user locks the cloud file from another device. */
    private void lockElsewhere(String path) throws Exception {
        // Logging on with a different DeviceID opens a second session for the same user.
        String logon = call("/api/Logon?username=" + user + "&password=" + StandIn.PASSWORD + "&DeviceID=another-device");
        // The session ID is taken from the JSON reply by pattern, and the whole reply is shown if
        // it is missing.
        Matcher session = Pattern.compile("\"RETURN_SESSIONID\"\\s*:\\s*\"(\\w+)\"").matcher(logon);
        assertTrue(logon, session.find());
        // The lock counts only if the reply's RETURN_STATUS is "0"; the path is URL-encoded
        // because it holds backslashes and a space.
        assertTrue(call("/api/LockUnlockFile?action=lock&sesID=" + session.group(1) + "&filepath=" + URLEncoder.encode(path, "UTF-8")).contains("\"RETURN_STATUS\":\"0\""));
    }

    /** An upload onto the given name (as shared files and edited copies go up), run until it stops on its error. */
    private TransferTaskData failedUpload(String name, String text, boolean editedCopy) throws Exception {
        // The destination joins the folder, FMSettings.uploadResetName and the name.
        TransferTaskData task = queue(local(name, text).getPath(), "\\My Documents" + FMSettings.uploadResetName + name);
        // Re-reads the row so the update starts from its stored values rather than from the object
        // queue read before pausing.
        task = tasks().getTransferTaskWithTaskID(task.getTaskID());
        task.setState(2);
        // editedCopy sets the task's flag for deleting its local source.
        task.setShouldDeleteSource(editedCopy);
        tasks().update(task);
        // StartTransferTasks runs the waiting task, which the server refuses, leaving it in state
        // 11.
        app.StartTransferTasks();
        long id = task.getTaskID();
        App.idleUntil("the task's error", () -> tasks().getTransferTaskWithTaskID(id).getState() == 11);
        // The returned object still holds state 2; callers use only its task ID.
        return task;
    }

    /** Taps the error of the task row, which opens the conflict dialog. */
    private View resolve(TransferCenter center, String name, String error) {
        waitFor(center, error);
        // Clicking the row's error text is what opens the conflict dialog.
        row(center, name).findViewById(R.id.TextViewError).performClick();
        // Idles the main looper so the dialog is showing before its view is read.
        shadowOf(center.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void aFileLockedElsewhereIsSavedAsANewFile() throws Exception {
        Files.write(drive("My Documents/a.txt"), "theirs".getBytes(StandardCharsets.UTF_8));
        lockElsewhere("\\My Documents\\a.txt");
        app.apiUtil.Login(user, StandIn.PASSWORD);
        failedUpload("a.txt", "mine", true);

        TransferCenter center = openFromTheFileList();
        // Listing \My Documents after the failed upload loads the folder's current names into the
        // app.
        app.apiUtil.GetFileFolderList2(0, 0, "\\My Documents", true);
        View dialog = resolve(center, "a.txt", "File is locked by " + user + ". Resolve");
        assertTrue(App.visibleTexts(dialog).contains("\\My Documents\\a.txt"));
        // A file locked elsewhere offers no Overwrite.
        assertFalse(App.visibleTexts(dialog).contains("Overwrite"));
        // a name the folder already lists is refused
        App.tap(dialog, "Save as a new file");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming with the name a.txt gets this toast instead of an upload.
        App.idleUntil("the refusal", () -> "The name a.txt already exists. Please choose another name.".equals(ShadowToast.getTextOfLatestToast()));
        App.tap(dialog, "Save as a new file");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("a-mine.txt");
        answer(DialogInterface.BUTTON_POSITIVE);

        // The upload lands as a-mine.txt, while the locked a.txt keeps the server's text.
        App.idleUntil("the new file", () -> "mine".equals(read(drive("My Documents/a-mine.txt"))));
        assertEquals("theirs", read(drive("My Documents/a.txt")));
        waitFor(center, "No transfers.");
    }

    /** Discarding the edit drops the task and fetches the server's version of a listed file. */
    @Test
    public void discardingALockedEditGetsTheServerVersion() throws Exception {
        Files.write(drive("My Documents/a.txt"), "theirs".getBytes(StandardCharsets.UTF_8));
        lockElsewhere("\\My Documents\\a.txt");
        app.apiUtil.Login(user, StandIn.PASSWORD);
        // Here the folder is listed before the upload, so a.txt is already a listed file when the
        // edit is discarded.
        app.apiUtil.GetFileFolderList2(0, 0, "\\My Documents", true);
        TransferTaskData task = failedUpload("a.txt", "mine", true);

        TransferCenter center = App.open(new Intent(app, TransferCenter.class));
        App.tap(resolve(center, "a.txt", "Resolve"), "Discard my changes");
        // Confirming drops the task and starts a download of the server's copy, for a result.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(center, "No transfers.");
        assertNull(tasks().getTransferTaskWithTaskID(task.getTaskID()));
        Intent download = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(DialogDownloadCancellableActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("\\My Documents\\a.txt", ((ObjItem) download.getSerializableExtra("objItem")).ObjPath);
    }

    /** A document another app edits (through the documents provider) while another device saves it waits for the user; Overwrite sends it. */
    @Test
    public void anEditChangedOnTheServerWhileOpenIsOverwrittenOnRequest() throws Exception {
        Path cloud = drive("My Documents/a.txt");
        Files.write(cloud, "first".getBytes(StandardCharsets.UTF_8));
        // The server copy is dated an hour back, so the later save gives it a clearly newer time
        // than the one the listing records.
        Files.setLastModifiedTime(cloud, FileTime.fromMillis(System.currentTimeMillis() - 3_600_000));
        app.apiUtil.Login(user, StandIn.PASSWORD);
        SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", user + "|" + StandIn.PASSWORD); // as "remember me" keeps it
        app.apiUtil.GetFileFolderList2(0, 0, "\\My Documents", true);
        // Opens the cloud document for reading and writing through the documents provider, as
        // another app would.
        ParcelFileDescriptor doc = Robolectric.buildContentProvider(MyCloudProvider.class).create().get().openDocument("\\My Documents\\a.txt", "rw", null);
        Files.write(cloud, "theirs".getBytes(StandardCharsets.UTF_8)); // another device saves meanwhile
        Thread.sleep(20);
        try (FileOutputStream out = new FileOutputStream(doc.getFileDescriptor())) {
            // Truncating first replaces the old content through the descriptor instead of writing
            // over only its start.
            out.getChannel().truncate(0);
            out.write("mine".getBytes(StandardCharsets.UTF_8));
        }
        // Closing the descriptor ends the edit; the app then uploads it, and the upload stops on
        // the server's change.
        doc.close();
        App.idleUntil("the upload stops on the change", () -> tasks().getErrorNotEmptyNum() == 1);
        // The server copy is still the other device's text.
        assertEquals("theirs", read(cloud));

        TransferCenter center = App.open(new Intent(app, TransferCenter.class));
        // The row shows the local edit's name, a.txt_up.
        View dialog = resolve(center, "a.txt_up", "Conflict of changes detected. Resolve");
        App.tap(dialog, "Overwrite");
        // Overwrite sends the local text over the server's copy.
        App.idleUntil("the overwrite", () -> "mine".equals(read(cloud)));
        waitFor(center, "No transfers.");
    }

    /**
     * Returns null when the file cannot be read, so idleUntil checks stay false while a file is
     * still missing instead of throwing.
     */
    private static String read(Path path) {
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
