/*
 * Covers the device photo album and the cloud photo album of the file list. MediaStoreRows takes
 * the media store's authority, so photo() can write a file and insert its row into a static list
 * that image queries return sorted by date added. The device test opens, deletes, copies, pastes,
 * uploads and re-sorts photos, polling with idleUntil and pressing Refresh every tenth poll. The
 * cloud tests fill a Camera folder under My Mobile Devices on the user's drive with cloudAlbum and
 * check viewing, deleting, public links, copy and paste. The last test opens the Photos tab with
 * no login and expects a log-on prompt.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dhq.common.data.ObjItem;
import testsupport.App;
import testsupport.StandIn;

/** Jobs 49-50: the device's photo album and the cloud photo album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /** The device's media store: the rows the media scanner would have added (images and videos). */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Rows stored by insert, in insertion order; the list is static so photo() and the tests
         * can reach it, and setUp clears it before each test.
         */
        static final List<ContentValues> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns follow the caller's projection, and each row copies those keys
            // from the stored ContentValues, with null where a key is missing.
            MatrixCursor rows = new MatrixCursor(projection);
            List<ContentValues> sorted = new ArrayList<>(images);
            // Sorts a copy by DATE_ADDED ascending, then reverses it when the sort order ends in
            // DESC; selection and args are ignored, so every stored row matches. For example,
            // photos taken 1, 2 and 3 minutes ago come back in that order under DESC.
            sorted.sort(Comparator.comparing(row -> row.getAsLong(MediaStore.Images.Media.DATE_ADDED)));
            if (order != null && order.endsWith("DESC")) Collections.reverse(sorted);
            // Only URIs with an "images" path segment get rows; any other URI, such as a video
            // query, gets an empty cursor with the projection's columns.
            if (uri.getPathSegments().contains("images")) {
                for (ContentValues image : sorted) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) row[i] = image.get(projection[i]);
                    rows.addRow(row);
                }
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            images.add(values);
            // The returned URI ends in the new list size, which equals the _ID that photo() put in
            // the row (size + 1 taken before the insert).
            return Uri.withAppendedPath(uri, "" + images.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Ui.setUp();
        // Clears rows left by an earlier test, then registers the provider under
        // MediaStore.AUTHORITY so the app's media queries reach MediaStoreRows.
        MediaStoreRows.images.clear();
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    /** A photo on the device taken minutesAgo, as the media scanner lists it. */
    private static File photo(String folder, String name, int minutesAgo) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4});
        // The file gets four bytes and a modified time minutesAgo minutes in the past;
        // DATE_MODIFIED and DATE_ADDED carry that time in seconds, so under DESC a photo taken 1
        // minute ago sorts ahead of one taken 2 minutes ago.
        f.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
        ContentValues row = new ContentValues();
        // _ID is the row count plus one, so the first photo gets 1 and the second gets 2.
        row.put(MediaStore.Images.Media._ID, MediaStoreRows.images.size() + 1);
        row.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.SIZE, f.length());
        row.put(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
        row.put(MediaStore.Images.Media.DATE_ADDED, f.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return f;
    }

    private static RecyclerView grid(FileFolderList list) {
        return list.findViewById(com.cydanix.album.R.id.mRecyclerView);
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void deviceAlbumViewerDeletesAPhotoTheBarPastesAndUploadsOne() throws Exception {
        // newest first: the Camera folder (b, a), then Shots (c)
        File a = photo("DCIM/Camera", "a.jpg", 2);
        File b = photo("DCIM/Camera", "b.jpg", 1);
        File shots = photo("Pictures/Shots", "c.jpg", 3).getParentFile();
        String user = StandIn.newUser();
        FileFolderList list = App.loginAs(user);
        list.findViewById(R.id.navigation_localstorage_FFlist).performClick();
        App.idleUntil("the device's storage cards", () -> list.findViewById(R.id.cardviewmedias).isShown());
        list.findViewById(R.id.cardviewmedias).performClick();
        // Waits for the all-images label with the count appended in parentheses, here (3) for the
        // three photos.
        App.idleUntil("the album lists the photos", () -> App.visibleTexts(list).contains(list.getString(R.string.album_all_image) + "(3)"));

        // the newest photo opens in the album viewer, whose Delete removes it from the device
        grid(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The viewer is started for a result, which is later handed back to the list by hand with
        // receiveResult.
        Intent view = Ui.startedForResult(list).intent;
        ViewFileLAlbum viewer = App.open(view);
        App.idleUntil("the viewer shows b.jpg", () -> App.visibleTexts(viewer).contains("b.jpg"));
        viewer.findViewById(R.id.viewfile2_delete).performClick();
        ((AlertDialog) Ui.next(null)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the file is gone from the device and the viewer has moved on to a.jpg, the
        // next newest photo.
        App.idleUntil("the photo deleted", () -> !b.exists() && App.visibleTexts(viewer).contains("a.jpg"));
        // the media scanner drops the deleted file's row
        MediaStoreRows.images.removeIf(row -> b.getPath().equals(row.getAsString(MediaStore.Images.Media.DATA)));
        viewer.findViewById(R.id.player_backbtn).performClick();
        // Robolectric does not deliver activity results by itself, so the viewer's result code is
        // passed to the list here, as a real return would.
        shadowOf(list).receiveResult(view, shadowOf(viewer).getResultCode(), null);
        // A one-element array lets the lambda count its polls; every tenth poll presses Refresh.
        int[] polls = {0};
        App.idleUntil("the album lists two photos", () -> {
            if (++polls[0] % 10 == 0) Ui.press(list, "Refresh"); // a rescan may land within the 100 ms it drops
            return grid(list).getAdapter().getItemCount() == 2;
        });

        // a long press picks a.jpg; Copy, then Paste asks for one of the album folders (SelectFolderDialogFragment)
        grid(list).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Ui.press(list, "Copy");
        Ui.press(list, "Paste");
        AlertDialog folders = Ui.next(null);
        for (int i = 0; i < folders.getListView().getCount(); i++) {
            // Clicks each row whose text ends in the Shots folder's path; the loop does not stop
            // after a match.
            if (folders.getListView().getItemAtPosition(i).toString().endsWith(shots.getPath())) folders.getListView().performItemClick(null, i, i);
        }
        // a.isFile() also confirms that Copy left the source photo in place.
        App.idleUntil("the photo pasted into Shots", () -> new File(shots, "a.jpg").isFile() && a.isFile());

        // the bottom bar uploads the picked photo into the cloud folder last visited; before one
        // was listed (a new process), it asks for one
        grid(list).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Saves the static last-visited cloud folder and clears it, so Upload takes the toast
        // path; it is restored before the second Upload.
        Object visited = ReflectionHelpers.getStaticField(dhq.base.FMActivityBase.class, "currentCloudObjItem");
        ReflectionHelpers.setStaticField(dhq.base.FMActivityBase.class, "currentCloudObjItem", null);
        Ui.press(list, "Upload");
        assertEquals(list.getString(R.string.fflist_action_selectdestination), ShadowToast.getTextOfLatestToast());
        ReflectionHelpers.setStaticField(dhq.base.FMActivityBase.class, "currentCloudObjItem", visited);
        Ui.press(list, "Upload");
        ((AlertDialog) Ui.next(folders)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The photo is expected at the drive's root under its own name.
        App.idleUntil("the photo on the drive", () -> Files.exists(StandIn.drive(user).resolve("a.jpg")));

        // Sort > Asc lists the oldest photo first; the album drops a rescan landing within 100 ms of
        // the last one, so the user taps Refresh while the order has not changed
        assertEquals(List.of("a.jpg", "c.jpg"), names(list));
        Ui.press(list, "Sort");
        ((AlertDialog) Ui.next(folders)).getListView().performItemClick(null, 1, 1);
        // Resets the shared poll counter so Refresh again comes on every tenth poll.
        polls[0] = 0;
        App.idleUntil("the oldest first", () -> {
            if (++polls[0] % 10 == 0) Ui.press(list, "Refresh");
            return names(list).equals(List.of("c.jpg", "a.jpg"));
        });
    }

    /** The names of the photos the album's grid lists, in order. */
    private static List<String> names(FileFolderList list) {
        // Reads names from the adapter, not from views, so rows not yet laid out are still listed.
        List<String> names = new ArrayList<>();
        com.cydanix.album.adapter.AlbumFileListAdapter2 photos = (com.cydanix.album.adapter.AlbumFileListAdapter2) grid(list).getAdapter();
        for (int i = 0; i < photos.getItemCount(); i++) names.add(photos.getItem(i).getName());
        return names;
    }

    /** Logs the user in with two photos backed up in camera (under \My Mobile Devices) and opens the Photos tab. */
    private static FileFolderList cloudAlbum(String user, Path camera) throws Exception {
        // c.jpg and d.jpg, three bytes each, are the two photos; the tab's "(2)" label signals
        // that the album has counted them.
        Files.createDirectories(camera);
        Files.write(camera.resolve("c.jpg"), new byte[]{1, 2, 3});
        Files.write(camera.resolve("d.jpg"), new byte[]{4, 5, 6});
        FileFolderList list = App.loginAs(user);
        list.findViewById(R.id.navigation_photos_FFlist).performClick();
        App.idleUntil("the album counts the photos", () -> App.visibleTexts(list).contains("(2)"));
        return list;
    }

    @Test
    public void cloudAlbumListsTheBackedUpPhotos() throws Exception {
        String user = StandIn.newUser();
        Path camera = StandIn.drive(user).resolve("My Mobile Devices").resolve("Pixel").resolve("Camera");
        FileFolderList list = cloudAlbum(user, camera);
        // The cloud album has its own RecyclerView, separate from the device album's grid.
        RecyclerView photos = list.findViewById(R.id.mRecyclerView_server);
        assertEquals(2, photos.getAdapter().getItemCount());

        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = Ui.startedForResult(list).intent;
        ViewFileSAlbum viewer = App.open(view);
        // The shown name is taken from the Intent's objItem extra, because which photo sits at
        // position 0 depends on the album's order.
        String shown = ((ObjItem) view.getSerializableExtra("objItem")).ObjName;
        // The pager label reads 1/2 with two photos; after the delete the wait expects 1/1.
        App.idleUntil("the viewer pages", () -> App.visibleTexts(viewer).contains("1/2"));
        assertTrue(App.visibleTexts(viewer).contains(shown));

        // the viewer's Delete removes the photo from the drive
        viewer.findViewById(R.id.viewfile2_delete).performClick();
        ((AlertDialog) Ui.next(null)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleUntil("the photo deleted", () -> !Files.exists(camera.resolve(shown)) && App.visibleTexts(viewer).contains("1/1"));
        viewer.findViewById(R.id.player_backbtn).performClick();
        shadowOf(list).receiveResult(view, shadowOf(viewer).getResultCode(), null);
        App.idleUntil("the album lists one photo", () -> photos.getAdapter().getItemCount() == 1);
    }

    @Test
    public void cloudAlbumBarPublishesCopiesAndDeletesAPhoto() throws Exception {
        String user = StandIn.newUser();
        Path camera = StandIn.drive(user).resolve("My Mobile Devices").resolve("Pixel").resolve("Camera");
        FileFolderList list = cloudAlbum(user, camera);
        RecyclerView photos = list.findViewById(R.id.mRecyclerView_server);

        // Share > Get public links: the link sent serves the photo picked by a long press
        photos.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The picked name is read from the fragment's selection rather than assumed from the grid
        // order.
        String picked = list.serverFolderFragment.GetSelectedItems()[0].ObjName;
        Ui.press(list, "Share");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.getpublishlink).performClick();
        Intent[] chooser = {null};
        // Polls started activities until one is a chooser; each poll takes one Intent off the
        // queue, so earlier ones are dropped.
        App.idleUntil("the link sent", () -> (chooser[0] = shadowOf(list).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // The link is the trimmed EXTRA_TEXT of the Intent wrapped in the chooser; it is fetched
        // and compared byte for byte with the photo on the drive.
        String link = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).trim();
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(camera.resolve(picked)), in.readAllBytes());
        }

        // Copy (the photo still picked), then Paste in a folder of My Storage copies it on the drive
        Ui.press(list, "Copy");
        list.findViewById(R.id.navigation_mystorage_FFlist).performClick();
        Ui.tap(list, "My Mobile Devices");
        App.idleUntil("the folder opened", () -> App.visibleTexts(list).contains("Pixel"));
        Ui.press(list, "Paste");
        // The paste target is My Mobile Devices, two levels above Camera, because that is the
        // folder the list opened before Paste.
        App.idleUntil("the photo pasted", () -> Files.exists(camera.getParent().getParent().resolve(picked)));

        // Delete, once confirmed, removes the photo from the drive and the album
        list.findViewById(R.id.navigation_photos_FFlist).performClick();
        // Waits for a laid-out first row, because findViewHolderForAdapterPosition returns null
        // until the grid has laid out that position.
        App.idleUntil("the album shown again", () -> photos.isShown() && photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        String gone = list.serverFolderFragment.GetSelectedItems()[0].ObjName;
        Ui.press(list, "Delete");
        ((AlertDialog) Ui.next(null)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleUntil("the photo deleted", () -> !Files.exists(camera.resolve(gone)) && photos.getAdapter().getItemCount() == 1);
    }

    @Test
    public void photosTabWithoutLogInAsksToLogIn() {
        // Enters the file list through the local-files button, so no user is logged on.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_localfiles).performClick();
        FileFolderList list = App.open(App.nextStarted(login));
        list.findViewById(R.id.navigation_photos_FFlist).performClick();
        App.idleUntil("the log-on prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.fflist_btnlogin) != null);
        // The cloud album's toolbar must stay hidden while the log-on prompt shows.
        assertFalse(list.findViewById(R.id.toolbarAlbum_server_FFlist).isShown());
    }
}
