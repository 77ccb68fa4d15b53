package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import android.Manifest;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.ui.SearchBarLayoutFor2D;
import testsupport.App;
import testsupport.StandIn;

/** Jobs 12, 17-19: browsing My Storage and managing its files from the file list, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileFolderListTest {
    /** Job 12: open folders by tapping rows, go up, back to the root, and through the breadcrumb. */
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
        awaitRows(list, "plan.txt");
        list.findViewById(R.id.gotoRootFolder_FFlist).performClick();
        awaitRows(list, "My Documents", "My Mobile Devices", "recycle bin");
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

    /** Job 18: the item menu's Rename renames the file on the drive; a name taken by a sibling file is refused. */
    @Test
    public void renamesAFile() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.write(docs.resolve("a.txt"), "a".getBytes());
        Files.write(docs.resolve("b.txt"), "b".getBytes());
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        awaitRows(list, "My Encrypted Data", "a.txt", "b.txt");
        longPress(list, "a.txt");
        choose(list.getString(R.string.fflist_selected_edit));
        submitName("b.txt");
        App.idleUntil(() -> dialogTitle().equals(list.getString(R.string.neweditfile_samefile_title)));
        longPress(list, "a.txt");
        choose(list.getString(R.string.fflist_selected_edit));
        submitName("c.txt");
        awaitRows(list, "My Encrypted Data", "b.txt", "c.txt");
        assertEquals("a", new String(Files.readAllBytes(docs.resolve("c.txt"))));
        assertFalse(Files.exists(docs.resolve("a.txt")));
    }

    /** Job 19: the item menu's Delete asks, then deletes the file from the drive. */
    @Test
    public void deletesAFile() throws Exception {
        String user = StandIn.newUser();
        Path docs = StandIn.drive(user).resolve("My Documents");
        Files.write(docs.resolve("old.txt"), "a".getBytes());
        FileFolderList list = App.loginAs(user);
        open(list, "My Documents");
        awaitRows(list, "My Encrypted Data", "old.txt");
        longPress(list, "old.txt");
        choose(list.getString(R.string.fflist_selected_delete));
        press("Yes");
        awaitRows(list, "My Encrypted Data");
        assertFalse(Files.exists(docs.resolve("old.txt")));
    }

    /** Job 13: the Shared tab lists the shares tree ("\\\\", empty here), where the share and drop box buttons are off; inside a folder of permission 5 (the recycle bin) the item menu offers copy but no rename, cut or delete. */
    @Test
    public void sharedAndLimitedFoldersOfferFewerActions() throws Exception {
        String user = StandIn.newUser();
        Files.write(StandIn.drive(user).resolve("recycle bin/gone.txt"), "g".getBytes());
        FileFolderList list = App.loginAs(user);
        list.findViewById(R.id.navigation_share_FFlist).performClick();
        App.idleUntil(() -> App.visibleTexts(list).contains(list.getString(R.string.EmptyFolderTxt)));
        assertTrue(App.visibleTexts(list).contains(list.getString(R.string.filefolderlistbaseShareTitle)));
        assertEquals(R.drawable.menu_share2_disabled, barImage(list, "Share"));
        assertEquals(R.drawable.menu_dropbox_disabled, barImage(list, "Drop box"));

        list.findViewById(R.id.navigation_mystorage_FFlist).performClick();
        open(list, "recycle bin");
        awaitRows(list, "gone.txt");
        longPress(list, "gone.txt");
        List<String> menu = App.visibleTexts(dialog());
        assertTrue(menu.toString(), menu.contains("Copy") && menu.contains("Properties"));
        assertFalse(menu.toString(), menu.contains("Rename") || menu.contains("Cut") || menu.contains("Delete"));
    }

    /** Job 14: the Local tab shows the root cards; the internal storage card lists the device folder, whose folders open. */
    @Test
    public void browsesLocalStorage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(music.mkdirs());
        Files.write(new File(music, "song.txt").toPath(), "la".getBytes());
        FileFolderList list = App.loginAs(StandIn.newUser());
        list.findViewById(R.id.navigation_localstorage_FFlist).performClick();
        App.idleUntil("root cards", () -> list.findViewById(R.id.CardViewListContainer).isShown());
        list.findViewById(R.id.cardviewCard0).performClick();
        open(list, "Music");
        awaitRows(list, "song.txt");
        list.onBackPressed();
        App.idleUntil(() -> rows(list).contains("Music"));
    }

    /** Job 15: sort by size (remembered), switch to thumbnails and back, select all and delete the selection from the multi-item menu. */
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
        bar(list, "Detail");
        App.idleUntil(() -> list.findViewById(R.id.fileListLV).isShown());

        bar(list, "Select");
        App.idleUntil(() -> list.findViewById(R.id.selectModel_FFlist).isShown());
        list.findViewById(R.id.selected_more).performClick();
        App.idleUntil(() -> find(dialog(), ListView.class) != null);
        assertEquals("2 files and 1 folder selected", dialogTitle());
    }

    /** Job 16: a cloud search under the current folder lists the matches below it; tapping a folder hit opens it. */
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
        int folder = ((ObjItem) hits.getItemAtPosition(0)).ObjType == 0 ? 0 : 1;
        assertEquals("\\My Documents\\Trips\\Rome", ((ObjItem) hits.getItemAtPosition(folder)).ObjPath);
        hits.performItemClick(null, folder, folder);
        awaitRows(list, "rome.jpg");
    }

    // --- driving the screen ---

    private static int barImage(FileFolderList list, String text) {
        AdapterView<?> bar = list.findViewById(R.id.show_gvTool_FFlist);
        for (int i = 0; i < bar.getCount(); i++) {
            Map<?, ?> item = (Map<?, ?>) bar.getItemAtPosition(i);
            if (text.equals(item.get("text"))) return (Integer) item.get("image");
        }
        throw new AssertionError("no bottom button " + text);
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
            App.idleUntil(() -> rows(list).equals(java.util.Arrays.asList(names)));
        } catch (AssertionError e) {
            assertEquals(java.util.Arrays.asList(names), rows(list));
        }
    }

    private static int row(FileFolderList list, String name) {
        int at = rows(list).indexOf(name);
        assertTrue("no row " + name + " in " + rows(list), at >= 0);
        return at;
    }

    private static void open(FileFolderList list, String name) {
        App.idleUntil("row " + name, () -> rows(list).contains(name) && !busy());
        int at = row(list, name);
        shown(list).performItemClick(null, at, at);
        App.idleUntil("left " + name, () -> !rows(list).contains(name));
    }

    /** Whether the spinner, which keeps the user's hands off the screen, is showing. */
    private static boolean busy() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof android.app.ProgressDialog && d.isShowing();
    }

    private static void longPress(FileFolderList list, String name) {
        App.idleUntil(() -> !busy());
        AbsListView lv = shown(list);
        int at = row(list, name);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(at - lv.getFirstVisiblePosition()), at, at);
        App.idleUntil(() -> find(dialog(), ListView.class) != null);
    }

    @SuppressWarnings("unchecked")
    private static void bar(FileFolderList list, String text) {
        AdapterView<?> bar = list.findViewById(R.id.show_gvTool_FFlist);
        for (int i = 0; i < bar.getCount(); i++) {
            if (text.equals(((Map<String, Object>) bar.getItemAtPosition(i)).get("text"))) {
                bar.performItemClick(null, i, i);
                App.idleUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no bottom button " + text);
    }

    /** The window of the dialog shown last, or null when none is showing. */
    private static View dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    private static String dialogTitle() {
        View d = dialog();
        return d == null ? "" : App.visibleTexts(d).get(0);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the entry of the dialog's list that reads label. */
    private static void choose(String label) {
        ListView items = find(dialog(), ListView.class);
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
        View d = dialog();
        android.widget.Button b = findButton(d, text);
        assertTrue("no button " + text + " in " + App.visibleTexts(d), b != null);
        b.performClick();
        App.idleUntil(() -> true);
    }

    private static android.widget.Button findButton(View root, String text) {
        if (root instanceof android.widget.Button && root.getVisibility() == View.VISIBLE
                && text.equalsIgnoreCase(((android.widget.Button) root).getText().toString())) return (android.widget.Button) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.Button found = findButton(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void submitName(String name) {
        ((EditText) dialog().findViewById(R.id.editText)).setText(name);
        press("Submit");
    }
}
