/*
 * Runs the file list's item menus for a freshly logged-in user against the server behind StandIn.
 * It covers locks, share and publish pages in a WebView, drop boxes, sending files to other apps,
 * favorites, shortcuts and offline caching, plus refusals when the network is off, a file is gone
 * or the device is almost full. Each test seeds the user's drive with loginWith, drives menus and
 * dialogs through the helpers, and checks both the screen and a second client that speaks plain
 * HTTP to the same server. The pages' JavaScript never runs: tests fetch the page URL themselves,
 * find the bridge calls in the reply and make them on WebInterfaceJsLocal directly. The static
 * lastMenu and the shared selection list link helpers and tests, so the helpers are called in a
 * fixed order: openMenu before dialog, menu before choose.
 */
package dhq.filemanagerforandroid;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dhq.base.OpenFileService;
import dhq.base.web.WebInterfaceJsLocal;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.PathUtil;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.util.base.FileManagerProvider;
import testsupport.App;
import testsupport.StandIn;

/**
 * Jobs 27-34 from the file list's item menus, as a logged-in user reaches them: locks, sharing,
 * publish links, drop box, sending files, favorites, shortcuts and offline caching.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * The base every expected page URL is built on; assertions compare whole loaded URLs against
     * it.
     */
    private static final String HOST = "http://127.0.0.1:" + StandIn.PORT;
    /**
     * Holds the item menu that openMenu showed last. dialog() skips it, so a menu is never taken
     * for the dialog that a menu choice opens.
     */
    private static Dialog lastMenu;

    @Before
    public void noSelectionLeftByAnotherTest() {
        // BasePagerAdapter.listSelected is static and lives across tests in the same process.
        // Ticks left behind would turn the next test's single-item action into a multi-item one.
        BasePagerAdapter.listSelected.clear();
    }

    // ------------------------------------------------------------------ jobs

    @After
    public void settle() {
        // Runs App.settle after every test, even a failed one.
        App.settle();
    }

    @Test
    public void locksAndUnlocksAFileFromTheItemMenu() throws Exception {
        // The lock is set through the app's item menu and its confirmation dialog, then seen as
        // the row's lock icon.
        FileFolderList list = loginWith("plan.txt");
        choose(list, "plan.txt", "Lock");
        confirm();
        App.idleUntil("the lock icon", () -> lockIcon(list, "plan.txt") == View.VISIBLE);
        // the stand-in holds the lock: the same user on another device is refused
        assertEquals("28", lock(otherDevice(), "plan.txt"));
        // While this user's lock stands, the item menu offers Unlock.
        assertTrue(menu(list, "plan.txt").contains("Unlock"));

        // Because the sessions are expired here, the Unlock below runs with a stale session id.
        StandIn.server().expireSessions(); // the app logs on again by itself
        choose(list, "plan.txt", "Unlock");
        confirm();
        App.idleUntil("no lock icon", () -> lockIcon(list, "plan.txt") == View.GONE);
        // Status "0" from the other device now shows the server released the lock, where it
        // answered "28" before.
        assertEquals("0", lock(otherDevice(), "plan.txt"));
    }

    @Test
    public void sharesAFolderThroughTheSharePage() throws Exception {
        // A backslash in a seeded name makes a folder: Team\t.txt creates Team holding t.txt.
        FileFolderList list = loginWith("Team\\t.txt");
        long id = item(list, "Team").ObjID;
        select(list, "Team"); // then the bottom bar's Share, and Share in its popup
        toolbar(list, "Share");
        app().getLatestPopupWindow().getContentView().findViewById(R.id.downandshare).performClick();
        SetASPublishByWeb page = App.open(next(list));
        // %5C is an encoded backslash, so path=%5CTeam is the cloud path \Team; the session id in
        // the URL is the app's current one.
        assertEquals(HOST + "/web/Share_webView?sesID=" + ApplicationBase.getInstance().sessionID + "&path=%5CTeam&shareID=0", loaded(page));

        // the page's form sent with another user and read only; its answer's script calls the bridge
        String done = get(loaded(page) + "&touser=" + StandIn.newUser() + "&permission=3");
        // The page's form is sent by fetching the page URL with extra fields. Group 1 captures the
        // share link, the single-quoted first argument of SendShareURL, and the reply must hold
        // the three calls in this order.
        Matcher script = Pattern.compile("Android.Update\\(0\\);Android.SendShareURL\\('([^']+)',0,'s'\\);Android.CloseSharing\\(\\)").matcher(done);
        assertTrue(done, script.find());
        WebInterfaceJsLocal js = bridge(page);
        // Update(0) is what makes the app record the share locally. The wait reads table psditem,
        // where toUsers for this folder's ObjID becomes "s".
        js.Update(0);
        App.idleUntil("the share cache", () -> "s".equals(cached("psditem", "toUsers", id)));
        String session = ApplicationBase.getInstance().sessionID;
        js.Relogon(); // the page asks for a new logon: the share page loads again with it
        // The reload is recognised when the old session id has left the URL while the share page's
        // prefix stays.
        App.idleUntil("the share page again", () -> !loaded(page).contains(session) && loaded(page).startsWith(HOST + "/web/Share_webView?sesID="));
        js.SendShareURL(script.group(1), 0, "s");
        // The link reaches other apps as the EXTRA_TEXT of an ACTION_SEND offered through a
        // chooser.
        assertEquals(script.group(1), sent(page).getStringExtra(Intent.EXTRA_TEXT));
        js.CloseSharing();
        App.idleUntil("the page closes", page::isFinishing);
        // Clearing the map and then refilling it from getPSDList proves the share is on the
        // server, not only in the app. The map is keyed by the ObjID as text.
        ApplicationBase.shareList.clear(); // as after a new logon, the server's list counts
        ApplicationBase.getInstance().apiUtil.getPSDList();
        assertEquals(Long.valueOf(id), ApplicationBase.shareList.get(String.valueOf(id)));
    }

    @Test
    public void publishesOneFileOnItsPageAndSeveralAsLinks() throws Exception {
        FileFolderList list = loginWith("a.txt", "b.txt");
        // Publishing one file opens the publish page. In the second half, with two files ticked,
        // the links are sent straight from the list.
        choose(list, "a.txt", label(R.string.fflist_selected_publish_url));
        SetASPublishByWeb page = App.open(next(list));
        // The publish reply calls SendShareURL with flag 1 and kind 'p', then Update(1); group 1
        // is the public link.
        Matcher button = Pattern.compile("Android.SendShareURL\\('([^']+)',1,'p'\\);Android.Update\\(1\\)").matcher(get(loaded(page)));
        assertTrue(button.find());
        bridge(page).SendShareURL(button.group(1), 1, "p");
        bridge(page).Update(1);
        assertEquals(button.group(1), sent(page).getStringExtra(Intent.EXTRA_TEXT));
        // Fetching the link returns the file's text, which loginWith set to its name, so "a.txt"
        // proves the link serves this file.
        assertEquals("a.txt", get(button.group(1)));
        bridge(page).CloseSharing();
        // Once published, the item's menu carries the label fflist_selected_publish_pop2.
        assertTrue(menu(list, "a.txt").contains(label(R.string.fflist_selected_publish_pop2)));

        select(list, "a.txt", "b.txt");
        choose(list, "b.txt", label(R.string.fflist_selected_publish_url));
        List<String> served = new ArrayList<>();
        // The links arrive in one EXTRA_TEXT, one per line. Each is fetched, and the served texts
        // are sorted so the check does not depend on the links' order.
        for (String link : sent(list).getStringExtra(Intent.EXTRA_TEXT).split("\n")) served.add(get(link));
        Collections.sort(served);
        assertEquals(List.of("a.txt", "b.txt"), served);
    }

    @Test
    public void setsAFolderAsDropBoxAndLogsOnAgainWhenThePageAsks() throws Exception {
        FileFolderList list = loginWith("Inbox\\x.txt");
        long id = item(list, "Inbox").ObjID;
        choose(list, "Inbox", label(R.string.fflist_selected_dropbox_pop));
        SetASPublishByWeb page = App.open(next(list));
        String session = ApplicationBase.getInstance().sessionID;
        // folderpath=%5CInbox is the encoded cloud path \Inbox.
        assertEquals(HOST + "/web/Dropbox_webView?sesID=" + session + "&folderpath=%5CInbox", loaded(page));

        // action=on sets the drop box on the server. The reply's script then asks for Update(2),
        // which makes the app write a dbxitem row for the folder.
        assertTrue(get(loaded(page) + "&action=on").contains("Android.Update(2);Android.CloseSharing()"));
        bridge(page).Update(2);
        App.idleUntil("the drop box cache", () -> cached("dbxitem", "objPath", id) != null);
        // the session ran out: the page asks for a new logon and is loaded again with it
        StandIn.server().expireSessions();
        bridge(page).Relogon();
        App.idleUntil("the page reloads with a new session", () -> !loaded(page).contains(session));
        // The reloaded URL carries the session id of the new logon and keeps the same folder path.
        assertEquals(HOST + "/web/Dropbox_webView?sesID=" + ApplicationBase.getInstance().sessionID + "&folderpath=%5CInbox", loaded(page));
        bridge(page).CloseSharing();
        // Clearing the map and refilling it with getDropboxList makes the menu below reflect the
        // server's list rather than the local one.
        ApplicationBase.dropboxList.clear(); // as after a new logon, the server's list counts
        ApplicationBase.getInstance().apiUtil.getDropboxList();
        assertTrue(menu(list, "Inbox").contains(label(R.string.fflist_selected_dropbox_pop2)));

        // action=off is the reverse of action=on: the reply asks for Update(3), and the dbxitem
        // row must go.
        assertTrue(get(loaded(page) + "&action=off").contains("Android.Update(3);Android.CloseSharing()"));
        bridge(page).Update(3); // the drop box is cancelled
        App.idleUntil("no drop box cached", () -> cached("dbxitem", "objPath", id) == null);
        // With the drop box gone, the menu offers the label fflist_selected_dropbox_pop again
        // instead of pop2.
        assertTrue(menu(list, "Inbox").contains(label(R.string.fflist_selected_dropbox_pop)));
    }

    @Test
    public void sendsCloudFilesToAnotherAppAfterDownloadingThem() throws Exception {
        FileFolderList list = loginWith("a.txt", "b.txt");
        // one file: the download service fetches it, then ACTION_SEND offers it
        OpenFileService opener = Robolectric.buildService(OpenFileService.class).create().get();
        // The OpenFileService instance built just above is registered for bindService, so the list
        // binds to this same instance. The wait below calls its onStartCommand for each start
        // intent that carries an "item" extra.
        app().setComponentNameAndServiceForBindService(new ComponentName(list, OpenFileService.class), opener.onBind(null));
        choose(list, "a.txt", label(R.string.fflist_selected_share_files));
        // Sending cloud files goes through an activity started for a result that downloads them.
        // Its result is handed back to the list with receiveResult, after which the list offers
        // ACTION_SEND.
        ShadowActivity.IntentForResult fetch = forResult(list);
        Activity fetching = App.open(fetch.intent);
        App.idleUntil("the service gets the file", () -> {
            Intent start = app().getNextStartedService();
            if (start != null && start.hasExtra("item")) opener.onStartCommand(start, 0, 1);
            return fetching.isFinishing();
        });
        shadowOf(list).receiveResult(fetch.intent, shadowOf(fetching).getResultCode(), shadowOf(fetching).getResultIntent());
        Uri one = sent(list).getParcelableExtra(Intent.EXTRA_STREAM);
        // The value is name and size: a.txt holds its own name, five bytes, so it reads "a.txt:5".
        assertEquals("a.txt:5", shared(list, one));

        // several files: downloaded one after another, then ACTION_SEND_MULTIPLE
        select(list, "a.txt", "b.txt");
        // With two rows ticked, the same menu choice downloads both files and then sends them
        // together.
        choose(list, "a.txt", label(R.string.fflist_selected_share_files));
        ShadowActivity.IntentForResult download = forResult(list);
        Activity downloading = App.open(download.intent);
        App.idleUntil("the downloads end", downloading::isFinishing);
        shadowOf(list).receiveResult(download.intent, shadowOf(downloading).getResultCode(), shadowOf(downloading).getResultIntent());

        // With several files, the chooser wraps ACTION_SEND_MULTIPLE, and the first of the
        // components it excludes is UploadFileFromOut.
        Intent chooser = next(list);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ComponentName[] left = (ComponentName[]) chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
        assertEquals(UploadFileFromOut.class.getName(), left[0].getClassName());
        List<String> files = new ArrayList<>();
        // Each stream URI is read back through the file provider, and the results are sorted, so
        // the check does not depend on the order.
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) files.add(shared(list, uri));
        Collections.sort(files);
        assertEquals(List.of("a.txt:5", "b.txt:5"), files);
    }

    @Test
    public void addsEditsListsOpensAndRemovesAFavorite() throws Exception {
        FileFolderList list = loginWith("Team\\t.txt");
        // The new-favorite dialog asks for a name; the favorite is checked both on the server and
        // as the star on the folder's row.
        choose(list, "Team", label(R.string.favoritelist_new_title));
        name(dialog(), "Team work");
        App.idleUntil("the stand-in keeps the favorite", () -> favorites().contains("Team work"));
        App.idleUntil("the star on the row", () -> row(list, "Team").findViewById(R.id.view_detail_like).getVisibility() == View.VISIBLE);

        choose(list, "Team", label(R.string.favoritelist_edit_title));
        // Editing renames the favorite on the server, so the old name must also disappear from the
        // server's list.
        name(dialog(), "Crew");
        App.idleUntil("the stand-in has the new name", () -> favorites().contains("Crew") && !favorites().contains("Team work"));

        // the favorites list (main menu) opens the folder
        list.findViewById(R.id.btnRight_FFlist).performClick();
        // The main menu's popup opens the favorites dialog; favoritesList waits until it shows its
        // single row.
        app().getLatestPopupWindow().getContentView().findViewById(R.id.favoritefolders_LL).performClick();
        ListView rows = favoritesList(list);
        assertTrue(App.visibleTexts(rows.getAdapter().getView(0, null, rows)).contains("Crew"));
        // Clicking the first row opens the favorite's folder in this same list, shown by t.txt
        // appearing.
        rows.performItemClick(null, 0, 0);
        App.idleUntil("the folder opens", () -> App.visibleTexts(list).contains("t.txt"));

        // in the folder, its star opens the list again: Edit, the row's menu, Remove, close
        list.findViewById(R.id.icon_liked_FFlist).performClick();
        // In the folder, the star icon opens the favorites dialog again, and it must again list
        // the one favorite.
        ListView again = favoritesList(list);
        ((View) again.getParent()).getRootView().findViewById(R.id.editStrView).performClick();
        // Idling lets the dialog apply the click before the row's more icon is built and pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        again.getAdapter().getView(0, null, again).findViewById(R.id.moreIconID).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Remove
        // The list view turns GONE once its last favorite is removed.
        App.idleUntil("the list is empty", () -> again.getVisibility() == View.GONE);
        // Sync, then close before the server answers: the late answer finds the dialog closed
        again.getRootView().findViewById(R.id.image_btn_sync).performClick();
        // Closing right after Sync leaves the sync's answer to arrive after the dialog is gone.
        // The last wait shows that the answer still closes its spinner.
        again.getRootView().findViewById(R.id.image_btn_empty_back).performClick();
        App.idleUntil("the stand-in drops it", () -> !favorites().contains("Crew"));
        App.idleUntil("the sync's spinner closes", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shortcutFileAndHomeScreenShortcutReopenTheFolder() throws Exception {
        FileFolderList list = loginWith("Team\\t.txt");
        choose(list, "Team", label(R.string.shortcut_create));
        // The shortcut file takes the folder name with "(cloud)" and the extension .DHQshortcut,
        // and is uploaded into the drive root.
        Path file = StandIn.drive(user()).resolve("Team(cloud).DHQshortcut");
        App.idleUntil("the shortcut file is uploaded", () -> Files.exists(file) && position(list, "Team(cloud).DHQshortcut") >= 0);
        // Its content is UTF-16 text that starts with the folder's server path and then the user
        // id.
        assertTrue(new String(Files.readAllBytes(file), "UTF-16").startsWith("<ServerPath>\\Team</ServerPath><UserID>"));
        ListView lv = list.findViewById(R.id.fileListLV);
        int at = position(list, "Team(cloud).DHQshortcut");
        // Clicking the shortcut's row starts a new FileFolderList, and that list opens the folder.
        lv.performItemClick(row(list, "Team(cloud).DHQshortcut"), at, at);
        FileFolderList opened = App.open(next(list));
        App.idleUntil("the shortcut file opens the folder", () -> App.visibleTexts(opened).contains("t.txt"));

        choose(list, "Team", label(R.string.shortcut_add));
        // The pinned shortcut's short label has the same "(cloud)" form as the shortcut file's
        // name.
        ShortcutInfo pinned = list.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Team(cloud)", pinned.getShortLabel().toString());
        SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", user() + "|" + StandIn.PASSWORD); // "remember me"
        // Splash is started with the pinned shortcut's own intent once KEEP_USER_PWD holds this
        // user. It must reach the folder with no typing.
        Splash splash = Robolectric.buildActivity(Splash.class, pinned.getIntent()).setup().get();
        FileFolderList fromHome = App.open(next(splash));
        App.idleUntil("the home-screen shortcut opens the folder", () -> App.visibleTexts(fromHome).contains("t.txt"));
    }

    @Test
    public void keepsAFolderAndItsSubfoldersOffline() throws Exception {
        // ShadowStatFs reports 1,000,000 blocks for the data directory, all free and available, so
        // free space never stops the caching.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
        FileFolderList list = loginWith("Team\\t.txt", "Team\\Sub\\s.txt");
        choose(list, "Team", label(R.string.menu_cache));
        AlertDialog confirm = dialog();
        // Ticking useSub_cb includes subfolders, so Team\Sub\s.txt is cached along with
        // Team\t.txt.
        confirm.findViewById(R.id.useSub_cb).performClick();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CacheDirectoryService service = runCacheService();
        // A cached file must hold the same text as the file on the drive, its seeded name, e.g.
        // cloud path \Team\t.txt reads "Team\t.txt".
        App.idleUntil("both files are cached", () -> cachedText("\\Team\\t.txt").equals("Team\\t.txt") && cachedText("\\Team\\Sub\\s.txt").equals("Team\\Sub\\s.txt"));
        App.idleUntil("the service stops", () -> shadowOf(service).isStoppedBySelf());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void lockIsRefusedWhenHeldOnAnotherDeviceOrTheFileIsGone() throws Exception {
        FileFolderList list = loginWith("held.txt", "gone.txt");
        // The other device takes the lock on held.txt first; status "0" means the server granted
        // it.
        assertEquals("0", lock(otherDevice(), "held.txt"));
        choose(list, "held.txt", "Lock");
        confirm();
        // The app's Lock is then refused, and the toast names the holder. Both sessions belong to
        // the same user, so the name shown is this user's.
        App.idleUntil("who holds it", () -> ("held.txt is locked by " + user()).equals(ShadowToast.getTextOfLatestToast()));
        // A refused lock leaves no entry in the app's local lock list.
        assertNull(ApplicationBase.getLockedFileByPath("\\held.txt"));
        // the list opened again shows the lock from the server's lock list, and offers to release it
        FileFolderList again = App.open(new Intent(list, FileFolderList.class));
        // A new list built from a plain intent must read the lock from the server and show its
        // icon.
        App.idleUntil("the lock icon", () -> lockIcon(again, "held.txt") == View.VISIBLE);
        assertTrue(menu(again, "held.txt").contains("Unlock"));

        // The file is deleted on the server's drive while the list still shows its row, so the
        // Lock meets a missing path.
        Files.delete(StandIn.drive(user()).resolve("gone.txt"));
        choose(list, "gone.txt", "Lock");
        confirm();
        // The missing file leaves the list, and the toast reports the invalid path.
        App.idleUntil("the missing file leaves the list", () -> position(list, "gone.txt") < 0);
        assertEquals("The path is invalid or is not exist.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAndPublishingNeedTheNetworkAndExistingFiles() throws Exception {
        FileFolderList list = loginWith("a.txt", "b.txt", "Team\\t.txt");
        // b.txt is deleted on the server while it is still listed, and then both rows are ticked.
        Files.delete(StandIn.drive(user()).resolve("b.txt"));
        select(list, "a.txt", "b.txt");
        choose(list, "a.txt", label(R.string.fflist_selected_publish_url));
        App.idleUntil("a missing file is reported", () -> "The path is invalid or is not exist.".equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, each of the three actions must stop at the network error toast.
        shadowOf(list.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (String action : new String[]{label(R.string.fflist_selected_share_on_dhq), label(R.string.menu_cache), label(R.string.favoritelist_new_title)}) {
            // Resetting the toasts keeps the previous action's toast from satisfying the next
            // wait.
            ShadowToast.reset();
            choose(list, "Team", action);
            App.idleUntil(action, () -> label(R.string.API_Descr_NetworkError).equals(ShadowToast.getTextOfLatestToast()));
        }
        Intent started;
        while ((started = shadowOf(list).getNextStartedActivity()) != null) assertNull(started.getComponent()); // permission requests only
        // None of the refused actions may have started a service, such as the offline cache
        // service.
        assertNull(app().getNextStartedService());
    }

    @Test
    public void offlineCachingStopsWhenTheDeviceIsAlmostFull() throws Exception {
        // 1000 blocks with 100 free and available; at the 4096-byte block size ShadowStatFs uses,
        // 100 blocks are 409,600 bytes, about 400 KB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100); // 400 KB free
        FileFolderList list = loginWith("Team\\t.txt");
        choose(list, "Team", label(R.string.menu_cache));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CacheDirectoryService service = runCacheService();
        App.idleUntil("the service stops and tells why", () -> shadowOf(service).isStoppedBySelf()
                && !shadowOf(list.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
        // Nothing from the folder may reach the cache once the space check stops the service.
        assertFalse(new File(PathUtil.GetCachedFilePath("\\Team\\t.txt", "")).exists());
        // The notification title tells why the service stopped, taken from the string
        // cache_folder_issue1.
        assertEquals(label(R.string.cache_folder_issue1),
                shadowOf(list.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void aShortcutToAFolderThatIsGoneSaysSo() throws Exception {
        FileFolderList list = loginWith("Team\\t.txt");
        choose(list, "Team", label(R.string.shortcut_add));
        ShortcutInfo pinned = list.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        // The file is deleted first because Files.delete refuses a folder that is not empty.
        Files.delete(StandIn.drive(user()).resolve("Team/t.txt"));
        Files.delete(StandIn.drive(user()).resolve("Team"));
        SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", user() + "|" + StandIn.PASSWORD);
        Splash splash = Robolectric.buildActivity(Splash.class, pinned.getIntent()).setup().get();
        App.open(next(splash));
        // The toast names the missing folder by its cloud path, \Team.
        App.idleUntil("the missing folder is named", () -> "The destination \\Team cannot be found.".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ helpers

    private static String user() {
        // The user name of the current logon, read from the app's global state, so it is valid
        // only after loginWith.
        return ApplicationBase.getInstance().Customer.Username;
    }

    private static ShadowApplication app() {
        // The application's shadow holds the popup windows, bind-service setup and started-service
        // queue that the tests read.
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    private static String label(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in as a new user whose drive holds the files (a file's text is its path). */
    private static FileFolderList loginWith(String... files) throws IOException {
        // Each call makes a new user, so tests never share a drive. Backslashes become / for the
        // local path, parent folders are created, and each file holds its name as given, e.g.
        // Team\t.txt writes those 10 bytes.
        String user = StandIn.newUser();
        for (String name : files) {
            Path file = StandIn.drive(user).resolve(name.replace('\\', '/'));
            Files.createDirectories(file.getParent());
            Files.write(file, name.getBytes(UTF_8));
        }
        return App.loginAs(user);
    }

    private static int position(FileFolderList list, String name) {
        // A linear search over the list's adapter, returning -1 when the name is absent. Callers
        // use that both to wait for a row and to prove a row has gone.
        for (int i = 0; i < list.arrayAdapter.getCount(); i++) {
            if (list.arrayAdapter.getItem(i).ObjName.equals(name)) return i;
        }
        return -1;
    }

    private static ObjItem item(FileFolderList list, String name) {
        // It waits for the row before reading it, so calls made right after a logon or an action
        // do not meet an empty adapter.
        App.idleUntil(name + " is listed", () -> position(list, name) >= 0);
        return list.arrayAdapter.getItem(position(list, name));
    }

    private static View row(FileFolderList list, String name) {
        item(list, name);
        // A fresh row view is built from the adapter on each call rather than using the one on
        // screen, so its icons match the adapter's current data.
        return list.arrayAdapter.getView(position(list, name), null, list.findViewById(R.id.fileListLV));
    }

    /** The list of the favorites dialog, once it shows the one favorite. */
    private static ListView favoritesList(FileFolderList list) {
        // The dialog is found through its fragment tag, and it may appear some time after the
        // click.
        App.idleUntil("the favorites dialog", () -> list.getSupportFragmentManager().findFragmentByTag("FavoritesDialogFragment") != null);
        Dialog favorites = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("FavoritesDialogFragment")).getDialog();
        ListView rows = favorites.findViewById(R.id.favoriteitemlist);
        // A count of exactly 1 suits these tests, which each add a single favorite.
        App.idleUntil("the favorite is listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        return rows;
    }

    private static int lockIcon(FileFolderList list, String name) {
        return row(list, name).findViewById(R.id.view_detail_lock).getVisibility();
    }

    /** Ticks the rows' check boxes. */
    private static void select(FileFolderList list, String... names) {
        // Each row is looked up and waited for, then its check box is clicked, in the order the
        // names are given.
        for (String name : names) row(list, name).findViewById(R.id.ckbObjID).performClick();
    }

    /** Presses the bottom bar's button of that label. */
    private static void toolbar(FileFolderList list, String text) {
        // Each item is a map whose "text" key holds the label. No match clicks nothing, and every
        // match is clicked.
        GridView bar = list.findViewById(R.id.show_gvTool_FFlist);
        for (int i = 0; i < bar.getAdapter().getCount(); i++) {
            if (text.equals(((Map<?, ?>) bar.getAdapter().getItem(i)).get("text"))) bar.performItemClick(null, i, i);
        }
    }

    /** The next showing AlertDialog after the last item menu. */
    private static AlertDialog dialog() {
        // ShadowDialog only reports the latest dialog, so the wait needs one that is an
        // AlertDialog, is showing and is not the last item menu.
        App.idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != lastMenu && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types the favorite's name and saves it. */
    private static void name(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the row's item menu (its "more" icon) and returns it. */
    private static AlertDialog openMenu(FileFolderList list, String name) {
        // lastMenu is cleared before the click so that dialog() accepts the new menu. It is then
        // stored, so later dialog() calls skip this menu.
        View more = row(list, name).findViewById(R.id.moreIconID);
        lastMenu = null;
        more.performClick();
        lastMenu = dialog();
        return (AlertDialog) lastMenu;
    }

    private static List<String> menu(FileFolderList list, String name) {
        AlertDialog menu = openMenu(list, name);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) labels.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        // The menu is dismissed after its labels are read, so a later openMenu shows a new one.
        menu.dismiss();
        return labels;
    }

    private static void choose(FileFolderList list, String name, String label) {
        List<String> labels = menu(list, name); // the dialog lays out only the rows that fit
        assertTrue(labels + " has " + label, labels.contains(label));
        // The menu is opened again because menu() dismissed it. The label's index in the adapter
        // is the position clicked, and idling runs the work the click posted.
        openMenu(list, name).getListView().performItemClick(null, labels.indexOf(label), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The next activity the activity starts, past the system's permission requests. */
    private static Intent next(Activity activity) {
        // A one-slot array lets the lambda hand out the intent it found.
        Intent[] next = new Intent[1];
        App.idleUntil("an activity started by " + activity.getClass().getSimpleName(), () -> {
            // Intents without a component are drained and skipped, except choosers, which also
            // have none and are returned.
            do next[0] = shadowOf(activity).getNextStartedActivity();
            while (next[0] != null && next[0].getComponent() == null && !Intent.ACTION_CHOOSER.equals(next[0].getAction()));
            return next[0] != null;
        });
        return next[0];
    }

    private static ShadowActivity.IntentForResult forResult(Activity activity) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next intent queued for a result; the wait ends at the first one.
        App.idleUntil("an activity started for a result", () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** What another app sees of the content URI through the app's file provider: "name:size". */
    private static String shared(Activity activity, Uri uri) {
        assertEquals("content", uri.getScheme());
        // The provider is built only when the resolver has none for the URI yet, from the manifest
        // entry found by FileManagerProvider's authority.
        if (activity.getContentResolver().acquireContentProviderClient(uri) == null) {
            Robolectric.buildContentProvider(FileManagerProvider.class).create(activity.getPackageManager()
                    .resolveContentProvider(FileManagerProvider.getAuthority(), PackageManager.GET_META_DATA));
        }
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The display name and size come from the first row, joined by a colon, e.g.
            // "a.txt:5".
            return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + ":" + c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    /** The ACTION_SEND the activity offers through the chooser. */
    private static Intent sent(Activity activity) {
        Intent chooser = next(activity);
        // Both the chooser and its wrapped ACTION_SEND are asserted, so callers get only a
        // single-item send.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static WebView web(SetASPublishByWeb page) {
        return page.findViewById(R.id.scurewebviewer);
    }

    private static String loaded(SetASPublishByWeb page) {
        // The last URL the WebView was asked to load, which changes when the page reloads with a
        // new session.
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    /** The page's JavaScript bridge ("Android"). */
    private static WebInterfaceJsLocal bridge(SetASPublishByWeb page) {
        // Returns the object the page registered under "Android", so the tests can make the calls
        // the page's script would make.
        return (WebInterfaceJsLocal) shadowOf(web(page)).getJavascriptInterface("Android");
    }

    /** A column of the item's row in the app's database table (null when there is none). */
    private static String cached(String table, String column, long objID) {
        // fmdata.db is opened read only, so the check cannot change the app's data. The query
        // matches on ObjID and returns the first row's value, or null.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("fmdata.db");
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.query(table, new String[]{column}, "ObjID = ?", new String[]{String.valueOf(objID)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String cachedText(String cloudPath) {
        File f = new File(PathUtil.GetCachedFilePath(cloudPath, ""));
        try {
            // A missing file and a read error both give "", so the waits keep polling instead of
            // failing.
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    /** Runs the offline-cache service the list started, as the system would. */
    private static CacheDirectoryService runCacheService() {
        Intent[] started = new Intent[1];
        // The first started service is taken and must be CacheDirectoryService. It is then built
        // from that intent and given onStartCommand with flags 0 and start id 1.
        App.idleUntil("the service is started", () -> (started[0] = app().getNextStartedService()) != null);
        Intent start = started[0];
        assertEquals(CacheDirectoryService.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(CacheDirectoryService.class, start).create().startCommand(0, 1).get();
    }

    // ------------------------------------------------------------------ a second client over plain HTTP

    private static String get(String url) throws IOException {
        // Sends no body; tests pass either a page URL with extra query fields or a link taken from
        // a reply.
        return StandIn.http(url, null);
    }

    private static String field(String json, String key) {
        // Reads a string value from JSON text by pattern ("key":"value"), taking the first match,
        // or null when the key is absent.
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Logs the user on from another device; its session id. */
    private static String otherDevice() throws IOException {
        // DeviceID other-device gives the same user a second session apart from the app's own, and
        // its RETURN_SESSIONID is returned.
        return field(StandIn.http("/api/Logon", "username=" + user() + "&password=" + StandIn.PASSWORD + "&DeviceID=other-device"), "RETURN_SESSIONID");
    }

    /** Locks the file in the drive root for the session; the reply's status. */
    private static String lock(String session, String name) throws IOException {
        // %5C before the name puts the path in the drive root, e.g. \held.txt; the reply's
        // RETURN_STATUS is compared by the callers.
        return field(StandIn.http("/api/LockUnlockFile", "sesID=" + session + "&action=lock&filepath=%5C" + name), "RETURN_STATUS");
    }

    private static String favorites() {
        // Returns the raw reply, in which tests only check whether a name appears. An IOException
        // gives "", so the waits retry.
        try {
            return StandIn.http("/api/Favorites", "sesID=" + ApplicationBase.getInstance().sessionID + "&action=get");
        } catch (IOException e) {
            return "";
        }
    }
}
