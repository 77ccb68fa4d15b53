/*
 * Robolectric tests for opening, viewing, editing, sharing and printing files from FileFolderList
 * after a full login. Before each test the setup mounts external storage, grants storage
 * permissions, clears FileProvider's root cache and creates a new user with its own drive folder.
 * The login helper writes name and content pairs to that folder, and the cloud helper reads them
 * back for the assertions. Other helpers drive the screens: rows, the toolbar, item menus and
 * dialogs. The download helper runs the download dialog with an OpenFileService built and bound by
 * hand, forwarding its start commands, and returns the dialog's result to the caller. Named pipes
 * hold a download partway through so that cancelling can be tested.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import dhq.base.OpenFileService;
import dhq.common.data.ObjItem;
import testsupport.App;
import testsupport.StandIn;

/** Jobs 24, 25, 37-47, 51: open, view and edit files, from the file list of a user logged in through Login. */
@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {
    /**
     * The Robolectric application, used for permissions, assets, bound services and started
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew for each test in device(), together with drive, so tests never share a user or a
     * folder.
     */
    private String user;
    private Path drive;

    @Before
    public void device() {
        // Reports external storage as mounted so the app's storage paths can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the roots it read first; each test has new storage folders
        ((Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        user = StandIn.newUser();
        drive = StandIn.drive(user);
    }

    /** Puts name/content pairs on the user's drive root, then logs in to the file list. */
    private FileFolderList login(String... files) throws Exception {
        // Arguments come in pairs, files[i] a name and files[i + 1] its content; for example
        // ("a.txt", "aaa", "b.txt", "bbb") writes two files. An odd count fails on the missing
        // content.
        for (int i = 0; i < files.length; i += 2) Files.write(drive.resolve(files[i]), files[i + 1].getBytes(StandardCharsets.UTF_8));
        return App.loginAs(user);
    }

    private String cloud(String name) {
        try {
            // A missing file gives null, so idleUntil conditions like "x".equals(cloud(n)) stay
            // false and keep polling instead of throwing.
            return new String(Files.readAllBytes(drive.resolve(name)), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        // Runs the main looper first so a dialog whose show was posted is already the latest one.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row of the file list that holds name. */
    private static void tap(FileFolderList list, String name) {
        ListView lv = list.findViewById(R.id.fileListLV);
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Rows are matched by ObjItem.ObjName, and the first match is clicked with its
            // position used as the id.
            if (name.equals(((ObjItem) a.getItem(i)).ObjName)) {
                lv.performItemClick(lv, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Presses the bottom bar's entry with the text. */
    private static void toolbar(FileFolderList list, String text) {
        GridView g = list.findViewById(R.id.show_gvTool_FFlist);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Each toolbar cell is a Map, and its label is held under the "text" key.
            if (text.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("text"))) {
                g.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tool " + text);
    }

    /** Runs the download-to-open dialog the caller started, OpenFileService bound and started as the framework would; hands its result back. */
    private Activity download(Activity caller, Intent dialog) {
        // The service is built and bound before the dialog opens, so the dialog's bindService
        // finds it.
        OpenFileService svc = openFileService();
        Activity dlg = App.open(dialog);
        // The dialog's start commands are forwarded on every poll, since the service only works on
        // commands it is handed.
        App.idleUntil("the download dialog ends", () -> {
            deliver(svc);
            return dlg.isFinishing();
        });
        // Passes the finished dialog's result code and intent to the caller's onActivityResult, as
        // the framework does when a started-for-result activity ends.
        shadowOf(caller).receiveResult(dialog, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
        return dlg;
    }

    /** OpenFileService, created and bound as the framework would. */
    private OpenFileService openFileService() {
        OpenFileService svc = Robolectric.buildService(OpenFileService.class).create().get();
        // Any bindService to this component now receives the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenFileService.class), svc.onBind(null));
        return svc;
    }

    /** Hands the service the start commands that name a file. */
    private void deliver(OpenFileService svc) {
        // Drains every queued startService intent; those without an "item" extra are dropped, and
        // each one passed on uses start id 1.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (s.hasExtra("item")) svc.onStartCommand(s, 0, 1);
        }
    }

    /** Makes path a named pipe: a download opening it to write waits there until {@link #release}. */
    private static java.io.File pipe(String path) throws Exception {
        java.io.File f = new java.io.File(path);
        f.getParentFile().mkdirs();
        // Needs a host mkfifo command that exits with 0. A writer that opens a FIFO blocks until a
        // reader opens it, and that is what holds the download at its part file.
        assertEquals(0, new ProcessBuilder("mkfifo", path).start().waitFor());
        return f;
    }

    private static void release(java.io.File pipe) {
        // Opening the FIFO to read frees the blocked writer, and the read drains whatever it
        // writes.
        Thread reader = new Thread(() -> {
            try (java.io.InputStream in = new java.io.FileInputStream(pipe)) {
                in.transferTo(java.io.OutputStream.nullOutputStream());
            } catch (java.io.IOException ignored) {
                // the download is gone: nothing to let go
            }
        });
        // A daemon thread, so a reader still blocked never keeps the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** The progress dialog the screen shows, the service handed its start commands meanwhile. */
    private android.app.ProgressDialog progress(Activity owner, OpenFileService svc) {
        // A one-slot array, so the lambda can hand the found dialog out.
        Dialog[] shown = new Dialog[1];
        App.idleUntil("a progress dialog", () -> {
            if (svc != null) deliver(svc);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                android.content.Context c = d.getContext();
                while (c != owner && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
                // The last matching dialog in the shown list wins; svc may be null when there are
                // no service commands to feed.
                if (d instanceof android.app.ProgressDialog && c == owner && d.isShowing()) shown[0] = d;
            }
            return shown[0] != null;
        });
        return (android.app.ProgressDialog) shown[0];
    }

    /** Ticks the rows' check boxes, then picks the label in the first one's item menu. */
    private static void selectAndChoose(FileFolderList list, String label, String... names) {
        // The selection list is static, so anything left over from an earlier test is cleared
        // before ticking.
        dhq.common.ui.gallerywidget.BasePagerAdapter.listSelected.clear();
        for (String name : names) row(list, name).findViewById(R.id.ckbObjID).performClick();
        // The item menu is opened from the first named row; the chosen action covers every ticked
        // row.
        row(list, names[0]).findViewById(R.id.moreIconID).performClick();
        ListView menu = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    private static android.view.View row(FileFolderList list, String name) {
        // Builds a fresh row view for the item's position, with the ListView as parent, so its
        // check box and menu icon can be clicked.
        return list.arrayAdapter.getView(list.arrayAdapter.getPosition(listed(list, name)), null, list.findViewById(R.id.fileListLV));
    }

    private static ObjItem listed(FileFolderList list, String name) {
        for (int i = 0; i < list.arrayAdapter.getCount(); i++) {
            if (name.equals(list.arrayAdapter.getItem(i).ObjName)) return list.arrayAdapter.getItem(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** The next screen of this app the caller starts (the platform's permission prompts skipped). */
    private static Intent started(Activity caller) {
        Intent i = App.nextStarted(caller);
        while (i.getComponent() == null || !i.getComponent().getPackageName().equals(caller.getPackageName())) i = App.nextStarted(caller);
        return i;
    }

    private static <T extends Activity> T next(Activity caller) {
        return App.open(started(caller));
    }

    private static EditText text(Activity a, int id) {
        return a.findViewById(id);
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void tapATextFileEditItAndSaveItToTheCloud() throws Exception {
        FileFolderList list = login("note.txt", "hello world");
        tap(list, "note.txt");
        // The text file is downloaded through the dialog first; only after that does the list
        // start the editor.
        download(list, started(list));
        Activity editor = next(list);
        EditText content = text(editor, dhq.txtutils.R.id.neweditfile_content);
        App.idleUntil("the text is shown", () -> content.getText().toString().contains("hello world"));
        content.setText("hello cloud");
        editor.findViewById(dhq.txtutils.R.id.neweditfile_save).performClick();
        // The save is checked by polling the drive file until it holds the new text.
        App.idleUntil("the cloud copy holds the new text", () -> "hello cloud".equals(cloud("note.txt")));
        // the toast follows the server's answer, which comes after the stand-in wrote the file
        App.idleUntil("the Saved toast", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newTextFileFromTheFileButton() throws Exception {
        FileFolderList list = login();
        toolbar(list, "File");
        // createTxtOuter is the text-file choice in the dialog that the File button opens.
        dialog().findViewById(R.id.createTxtOuter).performClick();
        Activity editor = next(list);
        // The editor proposes "New Text Document", and the save adds .txt to that name.
        assertEquals("New Text Document", text(editor, dhq.txtutils.R.id.neweditfile_filename).getText().toString());
        text(editor, dhq.txtutils.R.id.neweditfile_content).setText("a new note");
        editor.findViewById(dhq.txtutils.R.id.neweditfile_save).performClick();
        App.idleUntil("the new file is on the drive", () -> "a new note".equals(cloud("New Text Document.txt")));
    }

    @Test
    public void newWordFileFromItsTemplate() throws Exception {
        FileFolderList list = login();
        toolbar(list, "File");
        dialog().findViewById(R.id.createWordOuter).performClick();
        AlertDialog name = (AlertDialog) dialog();
        // The first press with an empty name must only show a toast and leave the dialog open for
        // the second press.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please input the file name！", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.filename)).setText("Report");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleUntil("the document is on the drive", () -> Files.exists(drive.resolve("Report.docx")));
        try (java.io.InputStream template = app.getAssets().open("template/New Word Document.docx")) {
            // The new file's size must equal the template asset's size as available() reports it,
            // so the document comes from the template.
            assertEquals(template.available(), Files.size(drive.resolve("Report.docx")));
        }
        // Passes when the list shows the new name or when the success toast appears, whichever the
        // test sees first.
        App.idleUntil("the list shows it", () -> App.visibleTexts(list).contains("Report.docx") || "Successfully!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void swipeThroughImagesAndDeleteOne() throws Exception {
        Files.write(drive.resolve("a.png"), png());
        Files.write(drive.resolve("b.png"), png());
        FileFolderList list = login();
        tap(list, "a.png");
        Activity viewer = next(list);
        // "1/2" is the counter for the first of the folder's two pictures.
        App.idleUntil("the first picture", () -> App.visibleTexts(viewer).contains("1/2"));
        assertTrue(App.visibleTexts(viewer).contains("a.png"));
        // Share hands on the picture from the image loader's cache, under its name
        App.idleUntil("the picture is shown", () -> shown(viewer) != null);
        viewer.findViewById(R.id.viewfile2_shareto).performClick();
        // The shared copy goes into "sendToShare/" under the thumbnailCache temp folder and keeps
        // the picture's name.
        java.io.File shared = new java.io.File(dhq.common.util.PathUtil.GetTemporaryFolder("thumbnailCache") + "sendToShare/a.png");
        App.idleUntil("the picture handed to share", shared::isFile);
        ((ViewPager) viewer.findViewById(R.id.fileGallery)).setCurrentItem(1);
        App.idleUntil("the second picture", () -> App.visibleTexts(viewer).contains("b.png"));
        viewer.findViewById(R.id.viewfile2_deletell).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleUntil("b.png is gone from the drive", () -> !Files.exists(drive.resolve("b.png")));
        // Only the picture being shown is deleted; a.png stays on the drive.
        assertTrue(Files.exists(drive.resolve("a.png")));
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x6 black RGB image encoded as PNG through the host JVM's ImageIO, so the picture
        // files hold real image data.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void officeFileWithoutAnOfficeAppNamesTheAppToInstall() throws Exception {
        FileFolderList list = login("letter.docx", "word data");
        tap(list, "letter.docx");
        Intent dl = started(list);
        // Tapping an office file starts the download with type "foropen".
        assertEquals("foropen", dl.getStringExtra("type"));
        download(list, dl);
        // dialog() can be null before the tip shows, so the check polls until a dialog names the
        // file.
        App.idleUntil("the tip", () -> dialog() != null && App.visibleTexts(dialog().getWindow().getDecorView()).contains("letter.docx"));
        assertTrue(App.visibleTexts(dialog().getWindow().getDecorView()).contains("Please install MS Word app (or Google Docs) to open this file:"));
    }

    @Test
    public void aVideoStreamsThroughTheCachingProxy() throws Exception {
        Files.write(drive.resolve("a.png"), png());
        Files.write(drive.resolve("b.png"), png());
        FileFolderList list = login("clip.mp4", "video bytes");
        tap(list, "clip.mp4");
        Activity viewer = next(list);
        // The two pictures and the clip make three viewable items, and the clip is the third,
        // shown as "3/3".
        App.idleUntil("the viewer lists the folder", () -> App.visibleTexts(viewer).contains("3/3"));
        App.tap(viewer.getWindow().getDecorView(), "Open");
        PlayActivity player = next(viewer);
        assertTrue(App.visibleTexts(player).contains("clip.mp4"));
        String played = shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
        // The player gets a loopback http URL rather than the drive path.
        assertTrue(played, played.startsWith("http://127.0.0.1:"));
        // Reading that URL must return the drive file's bytes, so the proxy fetches and serves the
        // file.
        try (java.io.InputStream in = new java.net.URL(played).openStream()) {
            assertEquals("video bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aPdfOpensInTheInAppViewer() throws Exception {
        FileFolderList list = login("doc.pdf", "%PDF-1.4\n%%EOF\n");
        tap(list, "doc.pdf");
        download(list, started(list));
        PdfViewerInner viewer = next(list);
        App.idleUntil(() -> App.visibleTexts(viewer).contains("doc.pdf"));
        String url = shadowOf(webView(viewer.getWindow().getDecorView())).getLastLoadedUrl();
        // The viewer loads the bundled pdf.js page, with the downloaded copy's absolute path after
        // "file=".
        assertTrue(url, url.startsWith("file:///android_asset/web/viewer.html?file=/") && url.endsWith("/doc.pdf"));
        app.getAssets().open("web/viewer.html").close(); // the page it loads is there
        // The text after the first "=" is the local copy's path, and its bytes must equal what was
        // put on the drive.
        assertEquals("%PDF-1.4\n%%EOF\n", new String(Files.readAllBytes(java.nio.file.Paths.get(url.substring(url.indexOf("=") + 1))), StandardCharsets.UTF_8));
    }

    @Test
    public void otherFilesShowADetailsPage() throws Exception {
        FileFolderList list = login("data.bin", "abc");
        tap(list, "data.bin");
        ViewFileWithOther page = next(list);
        App.idleUntil(() -> App.visibleTexts(page).contains("data.bin"));
        // "3 B" is the size of the three-byte content "abc".
        assertTrue(App.visibleTexts(page).contains("3 B"));
        assertTrue(App.visibleTexts(page).contains("Open with another app"));
    }

    @Test
    public void aPdfFromAnotherAppIsShownAndOfferedForUpload() throws Exception {
        java.io.File pdf = new java.io.File(app.getCacheDir(), "sent.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        Activity viewer = App.open(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(pdf)).setClass(app, dhq.pdfjs.PdfViewer.class));
        assertTrue(App.visibleTexts(viewer).contains("sent.pdf"));
        assertEquals("file:///android_asset/web/viewer.html?file=" + pdf.getPath(), shadowOf(webView(viewer.getWindow().getDecorView())).getLastLoadedUrl());
        viewer.findViewById(dhq.pdfjs.R.id.upfromoutbt).performClick();
        Intent upload = shadowOf(viewer).getNextStartedActivity();
        assertEquals(UploadFileFromOut.class.getName(), upload.getComponent().getClassName());
        // The upload intent carries the display name in "realname" and the original Uri as its
        // data.
        assertEquals("sent.pdf", upload.getStringExtra("realname"));
        assertEquals(android.net.Uri.fromFile(pdf), upload.getData());

        // A Uri for a file that does not exist makes the viewer finish at once and show a toast.
        Activity gone = App.open(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new java.io.File(app.getCacheDir(), "none.pdf"))).setClass(app, dhq.pdfjs.PdfViewer.class));
        assertTrue(gone.isFinishing());
        assertEquals("File is not exist.", ShadowToast.getTextOfLatestToast());
    }

    /** The stand-in's lock list of the drive root, through the app's session. */
    private static String locks() throws Exception {
        // path=%5C is a URL-encoded backslash, the drive root, and sesID is the app's current
        // session, so the query sees the logged-in user's locks.
        String url = "http://127.0.0.1:" + StandIn.PORT + "/api/GetLockList?path=%5C&sesID=" + dhq.common.util.ApplicationBase.getInstance().sessionID;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Job 45 up to the chooser: the PDF viewer's Open hands a locked file's save-back copy to other apps. */
    private java.io.File openWithAnotherApp(FileFolderList list) throws Exception {
        tap(list, "doc.pdf");
        download(list, started(list));
        PdfViewerInner viewer = next(list);
        // The viewer's Open starts a second "foropen" download, and only after that does it start
        // the chooser.
        viewer.findViewById(R.id.viewfile2_fileopenll).performClick();
        Intent dl = started(viewer);
        assertEquals("foropen", dl.getStringExtra("type"));
        download(viewer, dl);
        Intent chooser = App.nextStarted(viewer);
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = App.nextStarted(viewer);
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        android.database.Cursor c = app.getContentResolver().query(target.getData(), null, null, null, null);
        assertTrue(c.moveToFirst());
        // The name is checked with endsWith because the handed-over file's display name may carry
        // text before doc.pdf.
        assertTrue(c.getString(c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)).endsWith("doc.pdf"));
        // An error while querying counts as "not locked yet", so polling goes on.
        App.idleUntil("the file is locked on the drive", () -> { try { return locks().contains("doc.pdf"); } catch (Exception e) { return false; } });
        // The save-back copy sits in the fm_sbup_ver temp folder under a name ending in
        // dh_qdoc.pdf, and exactly one must be there.
        java.io.File[] copies = new java.io.File(dhq.common.util.PathUtil.GetTempFileFolder("fm_sbup_ver")).listFiles((d, n) -> n.endsWith("dh_qdoc.pdf"));
        assertEquals(1, copies.length);
        return copies[0];
    }

    @Test
    public void openWithAnotherAppLocksTheFileAndHandsOverACopy() throws Exception {
        openWithAnotherApp(login("doc.pdf", "%PDF-1.4 one"));
    }

    /** The user logged on without "Remember me" (the default), so no log-on is kept. */
    @Test
    public void anEditedCopyIsSavedBackToTheDrive() throws Exception {
        FileFolderList list = login("doc.pdf", "%PDF-1.4 one");
        java.io.File copy = openWithAnotherApp(list);
        Files.write(copy.toPath(), "%PDF-1.4 two".getBytes(StandardCharsets.UTF_8)); // the other app saves its edit
        // Moves the copy's modification time 5000 ms later so the edit shows as newer;
        // setLastModified must report success.
        assertTrue(copy.setLastModified(copy.lastModified() + 5000));
        // Resuming the list, as on return from the other app, starts the monitor service.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list); // back in the app
        Intent monitor = shadowOf(app).getNextStartedService();
        while (!monitor.getComponent().getClassName().equals(dhq.base.OpenFileMonitorService.class.getName())) monitor = shadowOf(app).getNextStartedService();
        // The monitor is built from its start intent and given one start command by hand.
        Robolectric.buildService(dhq.base.OpenFileMonitorService.class, monitor).create().startCommand(0, 1);
        App.idleUntil("the edit reaches the drive", () -> "%PDF-1.4 two".equals(cloud("doc.pdf")));
    }

    @Test
    public void downloadToOpenShowsProgressAndCancelLeavesNoFile() throws Exception {
        FileFolderList list = login("a.txt", "aaa", "b.txt", "bbb");
        // Local cache paths for the two drive files; the downloads write into these paths plus
        // ".part".
        String a = dhq.common.util.PathUtil.GetCachedFilePath("\\a.txt", ""), b = dhq.common.util.PathUtil.GetCachedFilePath("\\b.txt", "");
        // one file: its download is held where it opens its part file while the user cancels
        tap(list, "a.txt");
        Intent one = started(list);
        // The pipe exists before the download starts, so the download blocks when it opens its
        // part file.
        java.io.File part = pipe(a + ".part");
        OpenFileService svc = openFileService();
        Activity opening = App.open(one);
        android.app.ProgressDialog bar = progress(opening, svc);
        assertEquals("Opening a.txt...", shadowOf(bar).getTitle().toString());
        // Cancel is pressed while the download is still blocked on the pipe.
        bar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(opening.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(opening).getResultCode());
        // Freeing the blocked writer lets the download see the cancel and remove its part file.
        release(part);
        App.idleUntil("the download ends", () -> !part.exists());
        // After the cancel no finished copy of a.txt may remain.
        assertFalse(new java.io.File(a).exists());

        // several files: fetched one after another; cancel stops before the next one
        selectAndChoose(list, app.getString(R.string.fflist_selected_share_files), "a.txt", "b.txt");
        Intent many = started(list);
        // The first pipe was removed by the cancelled download, so a new one is made for the first
        // file of the batch.
        java.io.File first = pipe(a + ".part");
        Activity fetching = App.open(many);
        // Null means no service commands are forwarded while waiting for this screen's dialog.
        android.app.ProgressDialog bars = progress(fetching, null);
        assertEquals("Downloading a.txt for sharing...", shadowOf(bars).getTitle().toString());
        // The batch dialog counts finished files against the total of 2.
        assertTrue(App.visibleTexts(bars.getWindow().getDecorView()).contains("0 of 2 files finished"));
        bars.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        release(first);
        App.idleUntil("the downloads stop", fetching::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fetching).getResultCode());
        // Neither the part pipe, a.txt nor b.txt may exist, so the cancel stopped the batch before
        // b.txt was fetched.
        assertFalse(first.exists() || new java.io.File(a).exists() || new java.io.File(b).exists());
    }

    /** Job 44's entry, the viewers' edit button, shows only on a text page, and the viewers page through pictures and videos only: the test does what that button does. */
    @Test
    public void theOlderEditorSavesAnEditedFileToTheDrive() throws Exception {
        FileFolderList list = login("old.txt", "first text");
        ObjItem item = listed(list, "old.txt");
        // Downloads the file into the local cache directly through APIUtil, whose Result must be
        // true.
        assertTrue(new dhq.common.api.APIUtil(list).DownloadFileWithCache(item, "", null, null).Result);
        // The static contentStr is set to the cached copy's path before the editor is built.
        dhq.base.NewEditFileBase.contentStr = dhq.common.util.PathUtil.GetCachedFilePath(item.ObjPath, "");
        Intent edit = dhq.common.ui.ActivityBase.GetDestActiIntent("NewEditFile").putExtra("parentItem", item).putExtra("neworedit", "edit");
        // The controller is kept so the activity can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<NewEditFile> shown = Robolectric.buildActivity(NewEditFile.class, edit).setup();
        Activity editor = shown.get();
        EditText content = text(editor, R.id.neweditfile_content);
        App.idleUntil("the text is shown", () -> content.getText().toString().contains("first text"));
        content.setText("second text");
        // a call or a switch to another app keeps the unsaved edit
        shown.pause().resume();
        idle();
        assertEquals("second text", content.getText().toString());
        // The save button in this editor is neurn neweditfile_save_ll, not the neweditfile_save
        // used by the newer editor.
        editor.findViewById(R.id.neweditfile_save_ll).performClick();
        App.idleUntil("the drive holds the new text", () -> "second text".equals(cloud("old.txt")));
        App.idleUntil("Saved", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The picture the viewer shows, once loaded. */
    private static android.graphics.Bitmap shown(Activity viewer) {
        ViewPager pager = viewer.findViewById(R.id.fileGallery);
        // Each pager page is tagged with its index as a string, so the current page is found by
        // its tag.
        android.view.View page = pager.findViewWithTag("" + pager.getCurrentItem());
        android.graphics.drawable.Drawable d = page == null ? null : ((dhq.common.ui.gallerywidget.TouchImageView_server_local) page).getImageView().getDrawable();
        // Gives null until the image view holds a BitmapDrawable, so callers poll until the
        // picture has loaded.
        return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void printThePictureShown() throws Exception {
        Files.write(drive.resolve("a.png"), png());
        FileFolderList list = login();
        tap(list, "a.png");
        Activity viewer = next(list);
        App.idleUntil("the picture is shown", () -> shown(viewer) != null);
        // the print service as the platform's print spooler receives it, on the activity's PrintManager as the platform makes it
        java.util.List<Object> jobs = new java.util.ArrayList<>();
        // The print spooler interface is hidden from the SDK, so it is loaded by name.
        Class<?> spooler = Class.forName("android.print.IPrintManager");
        Object printManager = viewer.getSystemService(android.content.Context.PRINT_SERVICE);
        // mContext is set to the viewer, so the print manager works with the activity as its
        // context.
        org.robolectric.util.ReflectionHelpers.setField(printManager, "mContext", viewer);
        org.robolectric.util.ReflectionHelpers.setField(printManager, "mService",
                java.lang.reflect.Proxy.newProxyInstance(spooler.getClassLoader(), new Class<?>[]{spooler}, (p, m, args) -> {
                    if (m.getName().equals("print")) jobs.add(args[0]);
                    return m.getName().equals("print") ? new android.os.Bundle() : null;
                }));
        viewer.findViewById(R.id.first).performClick();
        // Exactly one print job, named "Image", must reach the spooler.
        assertEquals(java.util.Collections.singletonList("Image"), jobs);
    }

    static android.webkit.WebView webView(android.view.View v) {
        // A depth-first search that returns the first WebView under v, or null when there is none.
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = webView(((android.view.ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
