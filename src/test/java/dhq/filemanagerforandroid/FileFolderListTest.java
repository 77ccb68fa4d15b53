package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import dhq.base.DialogDownloadCancellableActivity;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.ui.SearchBarLayoutFor2D;
import dhq.common.util.ApplicationBase;
import dhq.common.util.PathUtil;
import testsupport.App;
import testsupport.StandIn;

/**
 * Jobs 12-20, 26, 35, 36, 66: browsing the drive and the device and managing files from the file list, from the
 * login on, as a user taps (rows, breadcrumb, bottom bar, item menus and their dialogs), against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FileFolderListTest {
    @After
    public void settle() {
        App.settle();
    }

    /** Job 12: open folders by tapping rows, go up, back and to the root, through the breadcrumb (tap, long press to copy), refresh; the list reopens on the last folder. */
    @Test
    public void browsesCloudFolders() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.createDirectories(docs.resolve("Work"));
        Files.write(docs.resolve("Work/plan.txt"), "x".getBytes());
        FileFolderList list = App.loginAs(user);

        open(list, "My Documents");
        open(list, "Work");
        awaitRows(list, "plan.txt");
        list.findViewById(R.id.icon_back_FFlist).performClick();
        awaitRows(list, "My Encrypted Data", "Work");
        open(list, "Work");
        list.onBackPressed();
        awaitRows(list, "My Encrypted Data", "Work");
        open(list, "Work");
        list.findViewById(R.id.gotoRootFolder_FFlist).performClick();
        awaitRows(list, "My Documents", "My Mobile Devices", "recycle bin");

        open(list, "My Documents");
        open(list, "Work");
        awaitRows(list, "plan.txt");
        assertEquals(Arrays.asList("\\", "\u203A My Documents", "\u203A Work"), App.visibleTexts(breadcrumb(list)));
        breadcrumb(list).getChildAt(1).performLongClick();
        assertEquals("Copied: \\My Documents", ShadowToast.getTextOfLatestToast());
        breadcrumb(list).getChildAt(1).performClick();
        awaitRows(list, "My Encrypted Data", "Work");

        Files.write(docs.resolve("new.txt"), "n".getBytes());
        bar(list, "Refresh");
        awaitRows(list, "My Encrypted Data", "Work", "new.txt");
        FileFolderList again = App.open(new Intent(list, FileFolderList.class));
        awaitRows(again, "My Encrypted Data", "Work", "new.txt");
    }

    /** A folder removed on the server meanwhile: its refresh lists the nearest folder still there. */
    @Test
    public void refreshOfAGoneFolderShowsItsParent() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.createDirectories(docs.resolve("Old/Inner"));
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        open(list, "Old");
        open(list, "Inner");
        Files.delete(docs.resolve("Old/Inner"));
        Files.delete(docs.resolve("Old"));
        bar(list, "Refresh");
        awaitRows(list, "My Encrypted Data");
    }

    /** No network: the bottom bar's Folder and the item menu's Rename and Delete only say so. */
    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        String user = StandIn.newUser();
        FileFolderList list = App.loginAs(user);
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        String offline = list.getString(R.string.API_Descr_NetworkError);
        for (String action : new String[]{"Rename", "Delete"}) {
            longPress(list, "My Mobile Devices");
            choose(action);
            assertEquals(offline, ShadowToast.getTextOfLatestToast());
            assertTrue(Files.isDirectory(StandIn.drive(user).resolve("My Mobile Devices")));
        }
        ShadowToast.reset();
        bar(list, "Folder");
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertFalse(dialogTitle().equals(list.getString(R.string.fflist_create_folder_tip)));

    }

    /** No login: Login's local files link opens the file list, whose My Storage tab asks to log in first. */
    @Test
    public void myStorageAsksToLogInFirst() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_localfiles).performClick();
        FileFolderList list = App.open(App.nextStarted(login));
        list.findViewById(R.id.navigation_mystorage_FFlist).performClick();
        App.idleUntil(() -> dialog() != null && dialog().findViewById(R.id.fflist_btnlogin) != null);
        shadowOf(list).clearNextStartedActivities();
        dialog().findViewById(R.id.fflist_btnlogin).performClick();
        assertEquals(Login.class.getName(), App.nextStarted(list).getComponent().getClassName());
    }

    /** Job 17: the bottom bar's Folder asks a name and creates the folder on the drive; an empty name and a taken one are refused. */
    @Test
    public void createsAFolder() throws Exception {
        String user = StandIn.newUser();
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        bar(list, "Folder");
        submitName(" ");
        assertEquals(list.getString(R.string.fflist_valid_foldername_invalid), ShadowToast.getTextOfLatestToast());
        bar(list, "Folder");
        submitName("Reports");
        awaitRows(list, "My Encrypted Data", "Reports");
        assertTrue(Files.isDirectory(StandIn.drive(user).resolve("My Documents/Reports")));
        bar(list, "Folder");
        submitName("Reports");
        App.idleUntil(() -> dialogTitle().equals(list.getString(R.string.neweditfile_samefolder_title)));
    }

    /** Job 18: the item menu's Rename renames a folder and a file on the drive; a name taken by a sibling file is refused. */
    @Test
    public void renamesAFile() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.write(docs.resolve("a.txt"), "a".getBytes());
        Files.write(docs.resolve("b.txt"), "b".getBytes());
        Files.createDirectories(docs.resolve("Work"));
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        awaitRows(list, "My Encrypted Data", "Work", "a.txt", "b.txt");
        longPress(list, "Work");
        choose(list.getString(R.string.fflist_selected_edit));
        submitName("Projects");
        awaitRows(list, "My Encrypted Data", "Projects", "a.txt", "b.txt");
        assertTrue(Files.isDirectory(docs.resolve("Projects")));
        longPress(list, "a.txt");
        choose(list.getString(R.string.fflist_selected_edit));
        submitName("b.txt");
        App.idleUntil(() -> dialogTitle().equals(list.getString(R.string.neweditfile_samefile_title)));
        longPress(list, "a.txt");
        choose(list.getString(R.string.fflist_selected_edit));
        submitName("c.txt");
        awaitRows(list, "My Encrypted Data", "Projects", "b.txt", "c.txt");
        assertEquals("a", new String(Files.readAllBytes(docs.resolve("c.txt"))));
        assertFalse(Files.exists(docs.resolve("a.txt")));
    }

    /** Job 18's server refusals: a folder's new name taken on the drive since the listing brings the same-name dialog; a file gone from the drive shows the server's message. */
    @Test
    public void renameRefusedByTheServer() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.createDirectories(docs.resolve("Work"));
        Files.write(docs.resolve("a.txt"), "a".getBytes());
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        awaitRows(list, "My Encrypted Data", "Work", "a.txt");
        Files.createDirectories(docs.resolve("Archive"));
        Files.delete(docs.resolve("a.txt"));
        longPress(list, "Work");
        choose(list.getString(R.string.fflist_selected_edit));
        submitName("Archive");
        App.idleUntil(() -> dialogTitle().equals(list.getString(R.string.neweditfile_samefolder_title)));
        assertTrue(Files.isDirectory(docs.resolve("Work")));
        press("Yes");
        longPress(list, "a.txt");
        choose(list.getString(R.string.fflist_selected_edit));
        submitName("c.txt");
        App.idleUntil(() -> "The file does not exist.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Files.exists(docs.resolve("c.txt")));
    }

    /** Job 19: the bottom bar's Delete wants a selection; the item menu's Delete asks, then deletes the file from the drive. */
    @Test
    public void deletesAFile() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.write(docs.resolve("old.txt"), "a".getBytes());
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        awaitRows(list, "My Encrypted Data", "old.txt");
        bar(list, "Delete");
        assertEquals(list.getString(R.string.fflist_delete_emptyselected), ShadowToast.getTextOfLatestToast());
        longPress(list, "old.txt");
        choose(list.getString(R.string.fflist_selected_delete));
        press("Yes");
        awaitRows(list, "My Encrypted Data");
        assertFalse(Files.exists(docs.resolve("old.txt")));
    }

    /** Job 13: the Shared tab lists the folder another user shares (read only), where the share and drop box buttons are off; it opens on the owner's files, where upload is off and refused; inside a folder of permission 5 (the recycle bin) the item menu offers copy but no rename, cut or delete. */
    @Test
    public void sharedAndLimitedFoldersOfferFewerActions() throws Exception {
        String owner = StandIn.newUser(), user = StandIn.newUser();
        Files.createDirectories(StandIn.drive(owner).resolve("Team"));
        Files.write(StandIn.drive(owner).resolve("Team/plan.txt"), "p".getBytes());
        StandIn.server().share(owner, "\\Team", user, 3);
        Files.write(StandIn.drive(user).resolve("recycle bin/gone.txt"), "g".getBytes());
        FileFolderList list = App.loginAs(user);
        list.findViewById(R.id.navigation_share_FFlist).performClick();
        awaitRows(list, "Team");
        assertTrue(App.visibleTexts(list).contains(list.getString(R.string.filefolderlistbaseShareTitle)));
        assertEquals(R.drawable.menu_share2_disabled, barImage(list, "Share"));
        assertEquals(R.drawable.menu_dropbox_disabled, barImage(list, "Drop box"));
        open(list, "Team");
        awaitRows(list, "plan.txt");
        assertEquals(R.drawable.menu_upload_disabled, barImage(list, "Upload"));
        File local = new File(list.getCacheDir(), "mine.txt");
        Files.write(local.toPath(), "m".getBytes());
        assertEquals("6", ApplicationBase.getInstance().apiUtil.UploadFile("\\\\" + owner + "\\Team", local, 0, false, "t", null).status);

        list.findViewById(R.id.navigation_mystorage_FFlist).performClick();
        open(list, "recycle bin");
        awaitRows(list, "gone.txt");
        longPress(list, "gone.txt");
        List<String> menu = App.visibleTexts(dialog());
        assertTrue(menu.toString(), menu.contains("Copy") && menu.contains("Properties"));
        assertFalse(menu.toString(), menu.contains("Rename") || menu.contains("Cut") || menu.contains("Delete"));
    }

    /** Job 14: the Local tab shows the root cards; internal storage asks for all-files access, then lists the device folder, whose folders open; a local search matches names below it; the Download card lists that folder, back returns to the cards; Advanced opens the system picker. */
    @Test
    public void browsesLocalStorage() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(music.mkdirs());
        Files.write(new File(music, "song.txt").toPath(), "la".getBytes());
        assertTrue(new File(music.getParentFile(), "Download").mkdirs());
        Files.write(new File(music.getParentFile(), "Download/d.txt").toPath(), "d".getBytes());
        FileFolderList list = App.loginAs(StandIn.newUser());
        allFilesAccess(list, AppOpsManager.MODE_ERRORED);
        list.findViewById(R.id.navigation_localstorage_FFlist).performClick();
        App.idleUntil("root cards", () -> list.findViewById(R.id.CardViewListContainer).isShown());
        shadowOf(list).clearNextStartedActivities();
        list.findViewById(R.id.cardviewCard0).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, App.nextStarted(list).getAction());
        allFilesAccess(list, AppOpsManager.MODE_ALLOWED);
        list.findViewById(R.id.cardviewCard0).performClick();
        open(list, "Music");
        awaitRows(list, "song.txt");
        list.onBackPressed();
        App.idleUntil(() -> rows(list).contains("Music") && !busy());

        list.findViewById(R.id.goSearch_FFlist).performClick();
        SearchBarLayoutFor2D bar = list.findViewById(R.id.searchBarlayout_FFlist);
        bar.getEditor().setText("SONG");
        bar.getGoSearchButton().performClick();
        ListView hits = list.findViewById(R.id.fileListLV_search_FFlist);
        App.idleUntil("a local hit", () -> hits.getCount() == 1);
        assertEquals(new File(music, "song.txt").getPath(), ((ObjItem) hits.getItemAtPosition(0)).ObjPath);

        list.findViewById(R.id.gotoRootFolder_FFlist).performClick();
        App.idleUntil(() -> list.findViewById(R.id.cardviewDownload).isShown());
        list.findViewById(R.id.cardviewDownload).performClick();
        awaitRows(list, "d.txt");
        list.onBackPressed();
        App.idleUntil(() -> list.findViewById(R.id.cardviewADV).isShown());
        list.findViewById(R.id.cardviewADV).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, App.nextStarted(list).getAction());
    }

    /** Job 15: sort by size (remembered), switch to thumbnails (whose items keep their menu) and back, select all for the multi-item menu, cancel the selection. */
    @Test
    public void sortsSwitchesViewAndActsOnASelection() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.write(docs.resolve("big.txt"), new byte[300]);
        Files.write(docs.resolve("small.txt"), new byte[3]);
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        awaitRows(list, "My Encrypted Data", "big.txt", "small.txt");
        bar(list, "Sort");
        choose(list.getString(R.string.fflist_sortby_size));
        press(list.getString(R.string.fflist_sortby_desc));
        awaitRows(list, "My Encrypted Data", "big.txt", "small.txt");
        bar(list, "Sort");
        press(list.getString(R.string.fflist_sortby_asc));
        awaitRows(list, "My Encrypted Data", "small.txt", "big.txt");
        assertEquals("1", SystemSettings.GetValue(list, "SORT_FIELD"));
        assertEquals("1", SystemSettings.GetValue(list, "SORT_DIRECTION"));

        bar(list, "Thumb");
        App.idleUntil(() -> list.findViewById(R.id.fileListGV).isShown());
        awaitRows(list, "My Encrypted Data", "small.txt", "big.txt");
        assertEquals("1", SystemSettings.GetValue(list, "FFLIST_VIEW"));
        longPress(list, "big.txt");
        assertEquals("big.txt", dialogTitle());
        press("Cancel");
        bar(list, "Detail");
        App.idleUntil(() -> list.findViewById(R.id.fileListLV).isShown());
        awaitRows(list, "My Encrypted Data", "small.txt", "big.txt");

        bar(list, "Select");
        App.idleUntil(() -> list.findViewById(R.id.selectModel_FFlist).isShown());
        list.findViewById(R.id.selected_more).performClick();
        App.idleUntil(() -> find(dialog(), v -> v instanceof ListView) != null);
        assertEquals("2 files and 1 folder selected", dialogTitle());
        press("Cancel");
        list.findViewById(R.id.cancelSelected_FFlist).performClick();
        App.idleUntil("select mode left", () -> !list.findViewById(R.id.selectModel_FFlist).isShown());
    }

    /** Job 16: a cloud search under the current folder lists the matches below it with their count; tapping a folder hit opens it. */
    @Test
    public void searchesTheCloudAndOpensAHit() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.createDirectories(docs.resolve("Trips/Rome"));
        Files.write(docs.resolve("Trips/Rome/rome.jpg"), "j".getBytes());
        Files.write(docs.resolve("notes.txt"), "n".getBytes());
        FileFolderList list = App.loginAs(user);
        list.findViewById(R.id.goSearch_FFlist).performClick();
        SearchBarLayoutFor2D bar = list.findViewById(R.id.searchBarlayout_FFlist);
        bar.getEditor().setText("rome");
        bar.getGoSearchButton().performClick();
        ListView hits = list.findViewById(R.id.fileListLV_search_FFlist);
        App.idleUntil("two hits", () -> hits.getCount() == 2);
        assertTrue(App.visibleTexts(list).contains("Found 1 folders and 1 files in \\"));
        int folder = ((ObjItem) hits.getItemAtPosition(0)).ObjType == 0 ? 0 : 1;
        assertEquals("\\My Documents\\Trips\\Rome", ((ObjItem) hits.getItemAtPosition(folder)).ObjPath);
        hits.performItemClick(null, folder, folder);
        awaitRows(list, "rome.jpg");
    }

    /** Job 16, paged: over 500 hits show the server's total and a page list, whose second page fetches the rest. */
    @Test
    public void pagesALargeSearch() throws Exception {
        String user = StandIn.newUser();
        Path many = Files.createDirectories(StandIn.drive(user).resolve("My Documents/Many"));
        for (int i = 0; i < 501; i++) Files.write(many.resolve("zz" + i + ".dat"), new byte[0]);
        FileFolderList list = App.loginAs(user);
        list.findViewById(R.id.goSearch_FFlist).performClick();
        SearchBarLayoutFor2D bar = list.findViewById(R.id.searchBarlayout_FFlist);
        bar.getEditor().setText("zz");
        bar.getGoSearchButton().performClick();
        ListView hits = list.findViewById(R.id.fileListLV_search_FFlist);
        App.idleUntil("the first page", () -> hits.getCount() == 500 && !busy());
        assertTrue(App.visibleTexts(list).toString(), App.visibleTexts(list).contains(list.getString(R.string.searchNumLarge500, 501, "\\")));
        android.widget.Spinner pages = list.findViewById(R.id.searchSpinner_FFlist);
        assertEquals(2, pages.getCount());
        pages.setSelection(1);
        App.idleUntil("the second page", () -> hits.getCount() == 1 && !busy());
    }

    /** Job 20: copy and cut from the item menu, paste from the bottom bar on the server; a paste onto a taken name asks: "No" skips it, "Yes" overwrites it. */
    @Test
    public void copiesAndMovesOnTheServer() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.createDirectories(docs.resolve("Work"));
        Files.write(docs.resolve("a.txt"), "a".getBytes());
        Files.write(docs.resolve("b.txt"), "b".getBytes());
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        awaitRows(list, "My Encrypted Data", "Work", "a.txt", "b.txt");
        longPress(list, "a.txt");
        choose("Copy");
        open(list, "Work");
        bar(list, "Paste");
        assertEquals(WlanLockService.class.getName(), shadowOf(list).getNextStartedService().getComponent().getClassName());
        awaitRows(list, "a.txt");
        assertTrue(Files.exists(docs.resolve("a.txt")));
        Files.write(docs.resolve("a.txt"), "a2".getBytes());
        bar(list, "Paste");
        App.idleUntil(() -> dialogTitle().equals(list.getString(R.string.fflist_paste_existsameitem_tip_ori)));
        press("No");
        App.idleUntil(() -> !busy());
        assertEquals("a", content(docs.resolve("Work/a.txt")));
        list.onBackPressed();
        longPress(list, "a.txt");
        choose("Copy");
        open(list, "Work");
        bar(list, "Paste");
        App.idleUntil(() -> dialogTitle().equals(list.getString(R.string.fflist_paste_existsameitem_tip_ori)));
        press("Yes");
        App.idleUntil("overwritten", () -> "a2".equals(content(docs.resolve("Work/a.txt"))) && !busy());
        list.onBackPressed();
        longPress(list, "b.txt");
        choose("Cut");
        open(list, "Work");
        bar(list, "Paste");
        awaitRows(list, "a.txt", "b.txt");
        assertFalse(Files.exists(docs.resolve("b.txt")));
    }

    /** Jobs 20 and 19 on the device: a copied local file is pasted into another device folder, then deleted there. */
    @Test
    public void copiesAndDeletesLocalFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "Backup").mkdirs());
        Files.write(new File(root, "todo.txt").toPath(), "t".getBytes());
        assertTrue(ApplicationBase.getInstance().apiUtil.Login(StandIn.newUser(), StandIn.PASSWORD).Result);
        // the list is destroyed and made again (as after a log-off and log-on): the new one is refreshed
        FileFolderList list = Robolectric.buildActivity(FileFolderList.class).setup().recreate().get();
        App.idleUntil("the list loaded", () -> App.settled(list) && App.visibleTexts(list).contains("My Documents"));
        list.findViewById(R.id.navigation_localstorage_FFlist).performClick();
        App.idleUntil(() -> list.findViewById(R.id.CardViewListContainer).isShown());
        list.findViewById(R.id.cardviewCard0).performClick();
        App.idleUntil(() -> rows(list).contains("todo.txt") && !busy());
        longPress(list, "todo.txt");
        choose("Copy");
        open(list, "Backup");
        bar(list, "Paste");
        awaitRows(list, "todo.txt");
        assertEquals("t", new String(Files.readAllBytes(new File(root, "Backup/todo.txt").toPath())));
        longPress(list, "todo.txt");
        choose("Delete");
        press("Yes");
        App.idleUntil("deleted on the device", () -> !new File(root, "Backup/todo.txt").exists() && rows(list).isEmpty());
    }

    /** Jobs 17 and 18 on the device: a folder is made, a taken folder name is refused; a file rename onto a sibling's name is refused, another name renames it. */
    @Test
    public void createsAndRenamesOnTheDevice() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        Files.write(new File(root, "a.txt").toPath(), "a".getBytes());
        Files.write(new File(root, "b.txt").toPath(), "b".getBytes());
        FileFolderList list = App.loginAs(StandIn.newUser());
        list.findViewById(R.id.navigation_localstorage_FFlist).performClick();
        App.idleUntil(() -> list.findViewById(R.id.CardViewListContainer).isShown());
        list.findViewById(R.id.cardviewCard0).performClick();
        row(list, "a.txt");
        bar(list, "Folder");
        submitName("Notes");
        App.idleUntil("the new folder", () -> rows(list).contains("Notes") && new File(root, "Notes").isDirectory());
        bar(list, "Folder");
        submitName("Notes");
        App.idleUntil(() -> dialogTitle().equals(list.getString(R.string.neweditfile_samefolder_title)));
        press("Yes");
        longPress(list, "a.txt");
        choose(list.getString(R.string.fflist_selected_edit));
        submitName("b.txt");
        App.idleUntil(() -> dialogTitle().equals(list.getString(R.string.neweditfile_samefile_title)));
        press("Yes");
        longPress(list, "a.txt");
        choose(list.getString(R.string.fflist_selected_edit));
        submitName("c.txt");
        App.idleUntil("renamed on the device", () -> rows(list).contains("c.txt") && !new File(root, "a.txt").exists());
        assertEquals("a", content(new File(root, "c.txt").toPath()));
    }

    /** Job 26 on the device: a local folder's properties show the size of what it holds. */
    @Test
    public void showsTheSizeOfALocalFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "Books/Old").mkdirs());
        Files.write(new File(root, "Books/a.txt").toPath(), new byte[1000]);
        Files.write(new File(root, "Books/Old/b.txt").toPath(), new byte[1048]);
        FileFolderList list = App.loginAs(StandIn.newUser());
        list.findViewById(R.id.navigation_localstorage_FFlist).performClick();
        App.idleUntil(() -> list.findViewById(R.id.CardViewListContainer).isShown());
        list.findViewById(R.id.cardviewCard0).performClick();
        longPress(list, "Books");
        choose("Properties");
        assertTrue(App.visibleTexts(dialog()).toString(), App.visibleTexts(dialog()).contains("2 KB"));
    }

    /** Job 26: the item menu's Properties shows name, size and path; Copy full path puts the path on the clipboard. */
    @Test
    public void showsPropertiesAndCopiesThePath() throws Exception {
        String user = StandIn.newUser();
        Files.write(StandIn.drive(user).resolve("My Documents/plan.txt"), new byte[2048]);
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        longPress(list, "plan.txt");
        choose("Properties");
        List<String> shown = App.visibleTexts(dialog());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("plan.txt", "2 KB", "\\My Documents\\plan.txt")));
        press("Copy full path");
        ClipboardManager clip = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("\\My Documents\\plan.txt", clip.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(list, "plan.txt");
        choose(list.getString(R.string.fflist_selected_fullpath_pop));
        assertEquals("Copied: \\My Documents\\plan.txt", ShadowToast.getTextOfLatestToast());
    }

    /** Job 35: the more menu's Clear cache deletes the cached files; Clear decrypt pwd blanks the stored keys. */
    @Test
    public void clearsTheCacheAndTheStoredPasswords() throws Exception {
        FileFolderList list = App.loginAs(StandIn.newUser());
        File cached = new File(PathUtil.GetCachedFilePath("\\My Documents\\a.txt", ""));
        assertTrue(cached.getParentFile().mkdirs() | cached.getParentFile().isDirectory());
        Files.write(cached.toPath(), "c".getBytes());
        SystemSettings.SetValueByKey("DecryptPwd", "k1");
        SystemSettings.SetValueByKey("EncryptPwd", "k2");
        list.findViewById(R.id.btnRight_FFlist).performClick();
        more(R.id.clearCache);
        App.idleUntil("cache cleared", () -> !cached.exists() && !busy());
        list.findViewById(R.id.btnRight_FFlist).performClick();
        more(R.id.clearDecPWD);
        assertEquals("", SystemSettings.GetValueByKey("DecryptPwd"));
        assertEquals("", SystemSettings.GetValueByKey("EncryptPwd"));
    }

    /** Job 36: tapping a file opens the screen its type calls for; offline, a file not cached does not open, a cached one opens from the cache. */
    @Test
    public void opensEachFileTypeInItsScreen() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.createDirectories(docs.resolve("Work"));
        for (String name : new String[]{"pic.jpg", "doc.pdf", "memo.txt", "report.docx", "data.zip"}) {
            Files.write(docs.resolve(name), name.getBytes());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.write(docs.resolve("Work(cloud).DHQshortcut"), "<ServerPath>\\My Documents\\Work</ServerPath><UserID>1</UserID><App>android</App>".getBytes("UTF-16"));
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        awaitRows(list, "My Encrypted Data", "Work", "data.zip", "doc.pdf", "memo.txt", "pic.jpg", "report.docx", "Work(cloud).DHQshortcut");
        assertOpens(list, "pic.jpg", ViewFile.class, null);
        assertOpens(list, "doc.pdf", DialogDownloadCancellableActivity.class, "");
        assertOpens(list, "memo.txt", DialogDownloadCancellableActivity.class, "");
        assertOpens(list, "report.docx", DialogDownloadCancellableActivity.class, "foropen");
        assertOpens(list, "data.zip", ViewFileWithOther.class, "");
        shadowOf(list).clearNextStartedActivities();
        tapRow(list, "Work(cloud).DHQshortcut");
        assertEquals(FileFolderList.class.getName(), App.nextStarted(list).getComponent().getClassName());
        assertEquals("\\My Documents\\Work", PreferenceManager.getDefaultSharedPreferences(list).getString("shorcut_path", ""));

        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tapRow(list, "doc.pdf");
        assertEquals(list.getString(R.string.API_Descr_NetworkError), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        File cached = ((ObjItem) shown(list).getItemAtPosition(row(list, "memo.txt"))).getMasterCachedFile();
        assertTrue(cached.getParentFile().mkdirs() | cached.getParentFile().isDirectory());
        Files.write(cached.toPath(), "memo.txt".getBytes());
        // FileProvider keeps the roots it read first; each test has new storage folders
        ((Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        tapRow(list, "memo.txt");
        Intent started = App.nextStarted(list);
        assertEquals(dhq.txtutils.TxtEditor.class.getName(), started.getComponent().getClassName());
        assertEquals(cached.getPath(), started.getData().getPath());
    }

    /** Job 66: on resume the file list shows the storage warning once the drive is 90 % full. */
    @Test
    public void warnsWhenStorageIsNearlyFull() throws Exception {
        String user = StandIn.newUser();
        Files.write(StandIn.drive(user).resolve("My Documents/big.bin"), new byte[950]);
        StandIn.server().setMaxSpace(user, 1000);
        FileFolderList list = App.loginAs(user);
        TextView tip = list.findViewById(R.id.overSpaceTip_FFlist);
        App.idleUntil("the storage warning", () -> tip.isShown());
        assertTrue(tip.getText().toString(), tip.getText().toString().startsWith("Cloud storage usage: 95%."));
    }

    // --- driving the screen as a user does ---

    /** The file's text, or null while it cannot be read. */
    private static String content(Path file) {
        try {
            return new String(Files.readAllBytes(file));
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static AbsListView shown(FileFolderList list) {
        AbsListView lv = list.findViewById(R.id.fileListLV);
        return lv.getVisibility() == View.VISIBLE ? lv : list.findViewById(R.id.fileListGV);
    }

    private static List<String> rows(FileFolderList list) {
        AbsListView lv = shown(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) names.add(((ObjItem) lv.getItemAtPosition(i)).ObjName);
        return names;
    }

    private static void awaitRows(FileFolderList list, String... names) {
        try {
            App.idleUntil(() -> App.settled(list) && rows(list).equals(Arrays.asList(names)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(names), rows(list));
        }
    }

    /** Whether the spinner, which keeps the user's hands off the screen, is showing. */
    private static boolean busy() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** Waits for the row and a free screen, returns the row's position. */
    private static int row(FileFolderList list, String name) {
        App.idleUntil("row " + name + " and no spinner", () -> App.settled(list) && rows(list).contains(name) && !busy());
        return rows(list).indexOf(name);
    }

    private static void tapRow(FileFolderList list, String name) {
        int at = row(list, name);
        shown(list).performItemClick(null, at, at);
    }

    /** Taps a folder's row and waits until the list has left it. */
    private static void open(FileFolderList list, String name) {
        tapRow(list, name);
        App.idleUntil("left " + name, () -> !rows(list).contains(name));
    }

    /** Scrolls the row into view and long-presses it: its menu opens. */
    private static void longPress(FileFolderList list, String name) {
        int at = row(list, name);
        AbsListView lv = shown(list);
        lv.setSelection(at);
        App.idleUntil(() -> lv.getChildAt(at - lv.getFirstVisiblePosition()) != null);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(at - lv.getFirstVisiblePosition()), at, at);
        App.idleUntil(() -> find(dialog(), v -> v instanceof ListView) != null);
    }

    private static int barImage(FileFolderList list, String text) {
        AdapterView<?> bar = list.findViewById(R.id.show_gvTool_FFlist);
        for (int i = 0; i < bar.getCount(); i++) {
            Map<?, ?> item = (Map<?, ?>) bar.getItemAtPosition(i);
            if (text.equals(item.get("text"))) return (Integer) item.get("image");
        }
        throw new AssertionError("no bottom button " + text);
    }

    /** Taps the bottom bar's button that reads text. */
    private static void bar(FileFolderList list, String text) {
        App.tap(list.findViewById(R.id.show_gvTool_FFlist), text);
    }

    /** Taps an entry of the more menu (the popup of the top right button). */
    private static void more(int id) {
        App.idleUntil(() -> true);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        App.idleUntil(() -> true);
    }

    private static void assertOpens(FileFolderList list, String name, Class<?> screen, String type) {
        shadowOf(list).clearNextStartedActivities();
        tapRow(list, name);
        Intent started = App.nextStarted(list);
        assertEquals(name, screen.getName(), started.getComponent().getClassName());
        assertEquals(name, ((ObjItem) started.getSerializableExtra("objItem")).ObjName);
        if (type != null) assertEquals(name, type, started.getStringExtra("type"));
    }

    /** Sets the app's all-files access as the system settings screen would. */
    private static void allFilesAccess(FileFolderList list, int mode) {
        AppOpsManager ops = (AppOpsManager) list.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode("android:manage_external_storage", android.os.Process.myUid(), list.getPackageName(), mode);
    }

    private static LinearLayout breadcrumb(FileFolderList list) {
        ViewGroup bar = list.findViewById(R.id.toolbarTxt_FFlist);
        return (LinearLayout) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
    }

    /** The window of the dialog shown last, or null when none is showing. */
    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    private static String dialogTitle() {
        View d = dialog();
        return d == null ? "" : App.visibleTexts(d).get(0);
    }

    private static View find(View root, Predicate<View> match) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the entry of the dialog's list that reads label. */
    private static void choose(String label) {
        ListView items = (ListView) find(dialog(), v -> v instanceof ListView);
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, i);
                App.idleUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Taps the dialog's button that reads text. */
    private static void press(String text) {
        App.tap(dialog(), text);
    }

    private static void submitName(String name) {
        ((EditText) dialog().findViewById(R.id.editText)).setText(name);
        press("Submit");
    }
}
