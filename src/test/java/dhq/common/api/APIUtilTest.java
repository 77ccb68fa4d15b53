/*
 * Exercises APIUtil from ApplicationBase against the local HTTP server that StandIn runs. That
 * server keeps each user's drive as a real folder, so tests write files there directly and read
 * back what the API did. logOn gives every test a new user, its drive path and a logged-on api.
 * items and named unwrap and search list results, and randomBytes makes repeatable data. The tests
 * cover logon state, list caching, folder and file edits, chunked and resumed upload, a log
 * upload, ranged and cached download, search counts, locks held by another session, and renewal of
 * an expired session. get sends raw requests to the same server to act as a second client.
 */
package dhq.common.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import testsupport.App;
import testsupport.StandIn;

/** The cloud API (ApplicationBase's APIUtil) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class APIUtilTest {
    private String user;
    private APIUtil api;
    private Path drive;

    @Before
    public void logOn() {
        // A new user for each test keeps every test's drive separate from the others.
        user = StandIn.newUser();
        drive = StandIn.drive(user);
        api = ApplicationBase.getInstance().apiUtil;
        assertTrue(api.Login(user, StandIn.PASSWORD).Result);
    }

    private static List<ObjItem> items(FuncResult result) {
        // Fails with the API's Description as the message, so a failed call shows the server's
        // reason.
        assertTrue(result.Description, result.Result);
        @SuppressWarnings("unchecked") List<ObjItem> list = (List<ObjItem>) result.ObjValue;
        return list;
    }

    private static ObjItem named(List<ObjItem> items, String name) {
        // Returns the first item whose name matches exactly, case included, or null.
        for (ObjItem item : items) if (item.ObjName.equals(name)) return item;
        return null;
    }

    private static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        // Seeding Random with the size makes equal sizes give equal bytes on every run.
        new Random(size).nextBytes(data);
        return data;
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void logOnKeepsSessionAndCustomer_wrongPasswordIsRefused() {
        ApplicationBase app = ApplicationBase.getInstance();
        assertFalse(app.sessionID.isEmpty());
        assertEquals(user, app.Customer.Username);
        assertEquals(StandIn.PASSWORD, app.Customer.Password);
        assertTrue(app.Customer.CustomerID > 0);
        // The customer ID is also kept in SESSION_PREFS under "customid".
        assertEquals(app.Customer.CustomerID, app.getSharedPreferences(APIUtil.SESSION_PREFS, Context.MODE_PRIVATE).getLong("customid", 0));

        FuncResult wrong = api.Login(user, "not-the-password");
        assertFalse(wrong.Result);
        assertEquals("Incorrect username or password.", wrong.Description);
    }

    @Test
    public void listIsCachedUntilRefreshed_folderAndFileManagement() throws Exception {
        Files.write(drive.resolve("My Documents").resolve("a.txt"), "hello".getBytes());
        ObjItem a = named(items(api.GetFileFolderList2(0, 0, "\\My Documents", true)), "a.txt");
        assertNotNull(a);
        // "hello" is 5 bytes, and ObjType 1 marks a file, as opposed to 0 for a folder.
        assertEquals(5, a.ObjSize);
        assertEquals(1, a.ObjType);

        Files.write(drive.resolve("My Documents").resolve("late.txt"), "x".getBytes());
        // With refresh false the cached list from the call above is returned, so late.txt stays
        // hidden until a refreshing call lists it.
        assertEquals(null, named(items(api.GetFileFolderList2(0, 0, "\\My Documents", false)), "late.txt"));
        assertNotNull(named(items(api.GetFileFolderList2(0, 0, "\\My Documents", true)), "late.txt"));

        assertTrue(api.NewEditFolder("\\My Documents\\New", "").Result);
        assertTrue(api.NewEditFolder("\\My Documents\\Other", "").Result);
        // Renaming New onto the existing Other fails with 201 in ObjValue, and New is kept.
        FuncResult taken = api.NewEditFolder("\\My Documents\\New", "Other");
        assertFalse(taken.Result);
        assertEquals(201L, taken.ObjValue);
        assertTrue(Files.isDirectory(drive.resolve("My Documents").resolve("New")));

        assertTrue(api.EditFile("\\My Documents\\a.txt", "b.txt", "", "").Result);
        assertTrue(Files.exists(drive.resolve("My Documents").resolve("b.txt")));
        // A null folder array means only the listed files are deleted.
        assertTrue(api.Delete(null, new String[]{"\\My Documents\\b.txt"}, null).Result);
        assertFalse(Files.exists(drive.resolve("My Documents").resolve("b.txt")));
    }

    @Test
    public void uploadInChunksResumesAPart_wrongOffsetAndMissingFolderAreReported() throws Exception {
        // 1300 KiB is 1,331,200 bytes, more than two 512 KiB chunks, so the upload needs several
        // requests.
        byte[] data = randomBytes(1300 * 1024);
        File local = File.createTempFile("big", ".bin");
        Files.write(local.toPath(), data);
        Path uploaded = drive.resolve("My Documents").resolve(local.getName());

        // This is a static flag, so it also holds for later uploads in the same run.
        APIUpload.uploadSpeedRateFlag = 0; // 512 KiB first chunk
        assertTrue(api.UploadFile("\\My Documents", local, 0, true, "", null).Result);
        assertArrayEquals(data, Files.readAllBytes(uploaded));

        // a ".part" left by a broken upload is completed from its length
        Files.delete(uploaded);
        Path part = drive.resolve("My Documents").resolve(local.getName() + ".part");
        Files.write(part, java.util.Arrays.copyOf(data, 600000));
        // The extra arguments resume from offset 600000, the length of the part file, and only the
        // rest of the data is sent; the finished file replaces the part.
        assertTrue(api.UploadFile("\\My Documents", local, 0, true, "1", null, 600000, true).Result);
        assertArrayEquals(data, Files.readAllBytes(uploaded));
        assertFalse(Files.exists(part));

        // The part file is gone by now, so offset 12345 matches nothing on the server, and the
        // call reports status "21".
        assertEquals("21", api.UploadFile("\\My Documents", local, 0, true, "1", null, 12345, true).status);
        // An upload into a folder that does not exist reports status "13".
        assertEquals("13", api.UploadFile("\\No Such Folder", local, 0, true, "", null).status);
    }

    @Test
    public void logZipGoesToTheSupportDropBox() throws Exception {
        api.getFMSetingsFromServer();
        byte[] zip = randomBytes(1500 * 1024);
        File local = File.createTempFile("log", ".zip");
        Files.write(local.toPath(), zip);

        // The file lands under dropbox/1/AndroidUser/<user>_logs on the server, two levels above
        // the user's drive.
        FuncResult<Long> sent = new APIUpload_Dropbox(user + "_logs", local, true).StartRequest();
        assertTrue(sent.Description, sent.Result);
        Path root = drive.getParent().getParent();
        assertArrayEquals(zip, Files.readAllBytes(root.resolve("dropbox").resolve("1").resolve("AndroidUser")
                .resolve(user + "_logs").resolve(local.getName())));
    }

    @Test
    public void downloadsARangeAndIntoTheCache() throws Exception {
        // 3 MiB plus 17 bytes, so the size is not a whole number of any power-of-two block.
        byte[] data = randomBytes(3 * 1024 * 1024 + 17);
        Files.write(drive.resolve("My Documents").resolve("d.bin"), data);
        String query = "FilePath=" + URLEncoder.encode("\\My Documents\\d.bin", "UTF-8");

        ByteArrayOutputStream range = new ByteArrayOutputStream();
        // Start 1000 with length 5000 covers bytes 1000 to 5999, which is copyOfRange(data, 1000,
        // 6000).
        assertTrue(api.DownloadFile(1000, 5000, query, range, data.length, null, null).Result);
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 1000, 6000), range.toByteArray());

        ObjItem item = named(items(api.GetFileFolderList2(0, 0, "\\My Documents", true)), "d.bin");
        // On success ObjValue is the path of the local cached copy.
        FuncResult cached = api.DownloadFileWithCache(item, "", null, null);
        assertTrue(cached.Description, cached.Result);
        assertArrayEquals(data, Files.readAllBytes(new File((String) cached.ObjValue).toPath()));
    }

    @Test
    public void searchGivesTheTotalHitsInDescription() throws Exception {
        Files.createDirectories(drive.resolve("Docs").resolve("sub"));
        Files.write(drive.resolve("Docs").resolve("alpha1.txt"), new byte[1]);
        Files.write(drive.resolve("Docs").resolve("sub").resolve("Alpha2.txt"), new byte[1]);
        Files.write(drive.resolve("Docs").resolve("beta.txt"), new byte[1]);

        // The search matches "alpha" ignoring case and reaches subfolders: alpha1.txt and
        // sub\Alpha2.txt count and beta.txt does not, and the total arrives as the text "2" in
        // Description.
        FuncResult found = api.GetListBySearchTag("\\Docs", "alpha", 0);
        assertEquals("2", found.Description);
        assertEquals(2, items(found).size());
    }

    @Test
    public void lockHeldByAnotherClientIsRefusedAndListed() throws Exception {
        Files.write(drive.resolve("My Documents").resolve("shared.txt"), "x".getBytes());
        String path = "\\My Documents\\shared.txt";
        // the same user, logged on from another device, locks the file
        String other = new JSONObject(get("/api/Logon?username=" + user + "&password=" + StandIn.PASSWORD + "&DeviceID=other-device"))
                .getString("RETURN_SESSIONID");
        // A RETURN_STATUS of "0" shows the other session now holds the lock.
        assertEquals("0", new JSONObject(get("/api/LockUnlockFile?sesID=" + other + "&action=lock&filepath="
                + URLEncoder.encode(path, "UTF-8"))).getString("RETURN_STATUS"));

        // The API's own session asks for the same file, which the other device's session has
        // locked.
        FuncResult locked = api.FileLockProcess(path, APILockUnLockFile.LockAction.lock, APILockUnLockFile.LockType.W,
                APILockUnLockFile.LockScope.E, false, "7");
        assertFalse(locked.Result);
        assertEquals("28", locked.status);
        assertTrue(locked.Description, locked.Description.contains("is locked by"));

        // getLockedList fills the cache that getLockedFileByPath reads; the owner is this same
        // user, since both sessions belong to it.
        api.getLockedList(ApplicationBase.getInstance(), "\\My Documents", false, "");
        assertEquals(user, ApplicationBase.getLockedFileByPath(path).LockedByWho);
    }

    @Test
    public void expiredSessionIsRenewedAndTheCallResent() {
        String before = ApplicationBase.getInstance().sessionID;
        // After expireSessions the next call must log on again and resend itself, which leaves a
        // different session ID behind.
        StandIn.server().expireSessions();
        FuncResult list = api.GetFileFolderList2(0, 0, "\\", true);
        assertNotNull(named(items(list), "My Documents"));
        assertNotEquals(before, ApplicationBase.getInstance().sessionID);
    }

    private static String get(String pathAndQuery) throws Exception {
        // Reads the whole response body as UTF-8 in 4 KiB pieces, and disconnects in finally even
        // if reading fails.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIn.PORT + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
