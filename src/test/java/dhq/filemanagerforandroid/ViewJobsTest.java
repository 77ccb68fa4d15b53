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
    private final Application app = RuntimeEnvironment.getApplication();
    private String user;
    private Path drive;

    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the roots it read first; each test has new storage folders
        ((Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        user = StandIn.newUser();
        drive = StandIn.drive(user);
    }

    /** Puts name/content pairs on the user's drive root, then logs in to the file list. */
    private FileFolderList login(String... files) throws Exception {
        for (int i = 0; i < files.length; i += 2) Files.write(drive.resolve(files[i]), files[i + 1].getBytes(StandardCharsets.UTF_8));
        return App.loginAs(user);
    }

    private String cloud(String name) {
        try {
            return new String(Files.readAllBytes(drive.resolve(name)), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row of the file list that holds name. */
    private static void tap(FileFolderList list, String name) {
        ListView lv = list.findViewById(R.id.fileListLV);
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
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
            if (text.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("text"))) {
                g.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tool " + text);
    }

    /** Runs the download-to-open dialog the caller started, OpenFileService bound and started as the framework would; hands its result back. */
    private Activity download(Activity caller, Intent dialog) {
        OpenFileService svc = Robolectric.buildService(OpenFileService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenFileService.class), svc.onBind(null));
        Activity dlg = App.open(dialog);
        App.idleUntil("the download dialog ends", () -> {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                if (s.hasExtra("item")) svc.onStartCommand(s, 0, 1);
            }
            return dlg.isFinishing();
        });
        shadowOf(caller).receiveResult(dialog, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
        return dlg;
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

    @Test
    public void job43_tapATextFileEditItAndSaveItToTheCloud() throws Exception {
        FileFolderList list = login("note.txt", "hello world");
        tap(list, "note.txt");
        download(list, started(list));
        Activity editor = next(list);
        EditText content = text(editor, dhq.txtutils.R.id.neweditfile_content);
        App.idleUntil("the text is shown", () -> content.getText().toString().contains("hello world"));
        content.setText("hello cloud");
        editor.findViewById(dhq.txtutils.R.id.neweditfile_save).performClick();
        App.idleUntil("the cloud copy holds the new text", () -> "hello cloud".equals(cloud("note.txt")));
        // the toast follows the server's answer, which comes after the stand-in wrote the file
        App.idleUntil("the Saved toast", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void job24_newTextFileFromTheFileButton() throws Exception {
        FileFolderList list = login();
        toolbar(list, "File");
        dialog().findViewById(R.id.createTxtOuter).performClick();
        Activity editor = next(list);
        assertEquals("New Text Document", text(editor, dhq.txtutils.R.id.neweditfile_filename).getText().toString());
        text(editor, dhq.txtutils.R.id.neweditfile_content).setText("a new note");
        editor.findViewById(dhq.txtutils.R.id.neweditfile_save).performClick();
        App.idleUntil("the new file is on the drive", () -> "a new note".equals(cloud("New Text Document.txt")));
    }

    @Test
    public void job25_newWordFileFromItsTemplate() throws Exception {
        FileFolderList list = login();
        toolbar(list, "File");
        dialog().findViewById(R.id.createWordOuter).performClick();
        AlertDialog name = (AlertDialog) dialog();
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please input the file name！", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.filename)).setText("Report");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleUntil("the document is on the drive", () -> Files.exists(drive.resolve("Report.docx")));
        try (java.io.InputStream template = app.getAssets().open("template/New Word Document.docx")) {
            assertEquals(template.available(), Files.size(drive.resolve("Report.docx")));
        }
        App.idleUntil("the list shows it", () -> App.visibleTexts(list).contains("Report.docx") || "Successfully!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void job39_swipeThroughImagesAndDeleteOne() throws Exception {
        Files.write(drive.resolve("a.png"), png());
        Files.write(drive.resolve("b.png"), png());
        FileFolderList list = login();
        tap(list, "a.png");
        Activity viewer = next(list);
        App.idleUntil("the first picture", () -> App.visibleTexts(viewer).contains("1/2"));
        assertTrue(App.visibleTexts(viewer).contains("a.png"));
        ((ViewPager) viewer.findViewById(R.id.fileGallery)).setCurrentItem(1);
        App.idleUntil("the second picture", () -> App.visibleTexts(viewer).contains("b.png"));
        viewer.findViewById(R.id.viewfile2_deletell).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleUntil("b.png is gone from the drive", () -> !Files.exists(drive.resolve("b.png")));
        assertTrue(Files.exists(drive.resolve("a.png")));
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void job37_officeFileWithoutAnOfficeAppNamesTheAppToInstall() throws Exception {
        FileFolderList list = login("letter.docx", "word data");
        tap(list, "letter.docx");
        Intent dl = started(list);
        assertEquals("foropen", dl.getStringExtra("type"));
        download(list, dl);
        App.idleUntil("the tip", () -> dialog() != null && App.visibleTexts(dialog().getWindow().getDecorView()).contains("letter.docx"));
        assertTrue(App.visibleTexts(dialog().getWindow().getDecorView()).contains("Please install MS Word app (or Google Docs) to open this file:"));
    }

    @Test
    public void job40_aVideoStreamsThroughTheCachingProxy() throws Exception {
        FileFolderList list = login("clip.mp4", "video bytes");
        tap(list, "clip.mp4");
        Activity viewer = next(list);
        App.idleUntil("the viewer lists the folder", () -> App.visibleTexts(viewer).contains("1/1"));
        viewer.findViewById(R.id.viewfile2_open).performClick();
        PlayActivity player = next(viewer);
        assertTrue(App.visibleTexts(player).contains("clip.mp4"));
        String played = shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
        assertTrue(played, played.startsWith("http://127.0.0.1:"));
        try (java.io.InputStream in = new java.net.URL(played).openStream()) {
            assertEquals("video bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void job41_aPdfOpensInTheInAppViewer() throws Exception {
        FileFolderList list = login("doc.pdf", "%PDF-1.4\n%%EOF\n");
        tap(list, "doc.pdf");
        download(list, started(list));
        PdfViewerInner viewer = next(list);
        App.idleUntil(() -> App.visibleTexts(viewer).contains("doc.pdf"));
        String url = shadowOf(webView(viewer.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/web/viewer.html?file=/") && url.endsWith("/doc.pdf"));
        assertEquals("%PDF-1.4\n%%EOF\n", new String(Files.readAllBytes(java.nio.file.Paths.get(url.substring(url.indexOf("=") + 1))), StandardCharsets.UTF_8));
    }

    @Test
    public void job47_otherFilesShowADetailsPage() throws Exception {
        FileFolderList list = login("data.bin", "abc");
        tap(list, "data.bin");
        ViewFileWithOther page = next(list);
        App.idleUntil(() -> App.visibleTexts(page).contains("data.bin"));
        assertTrue(App.visibleTexts(page).contains("3 B"));
        assertTrue(App.visibleTexts(page).contains("Open with another app"));
    }

    @Test
    public void job42_aPdfFromAnotherAppIsShownAndOfferedForUpload() throws Exception {
        java.io.File pdf = new java.io.File(app.getCacheDir(), "sent.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        Activity viewer = App.open(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(pdf)).setClass(app, dhq.pdfjs.PdfViewer.class));
        assertTrue(App.visibleTexts(viewer).contains("sent.pdf"));
        assertEquals("file:///android_asset/web/viewer.html?file=" + pdf.getPath(), shadowOf(webView(viewer.getWindow().getDecorView())).getLastLoadedUrl());
        viewer.findViewById(dhq.pdfjs.R.id.upfromoutbt).performClick();
        Intent upload = shadowOf(viewer).getNextStartedActivity();
        assertEquals(UploadFileFromOut.class.getName(), upload.getComponent().getClassName());
        assertEquals("sent.pdf", upload.getStringExtra("realname"));
        assertEquals(android.net.Uri.fromFile(pdf), upload.getData());

        Activity gone = App.open(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new java.io.File(app.getCacheDir(), "none.pdf"))).setClass(app, dhq.pdfjs.PdfViewer.class));
        assertTrue(gone.isFinishing());
        assertEquals("File is not exist.", ShadowToast.getTextOfLatestToast());
    }

    static android.webkit.WebView webView(android.view.View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = webView(((android.view.ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
