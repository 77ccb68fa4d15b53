/*
 * Drives APILocalFileUtil on Robolectric's external storage folder the way the Local tab does: the
 * "\sdcard" listing, folder creation and renaming, copy and paste through a Clipboard, and
 * deletion. Paths passed to the API are the storage path with '/' swapped for '\', while the
 * checks read the same places through java.io.File.
 */
package dhq.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import dhq.common.data.Clipboard;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import testsupport.App;

/** The device-storage API as the Local tab uses it (backslash paths, the "\sdcard" top level). */
@RunWith(RobolectricTestRunner.class)
public class APILocalFileUtilTest {
    private final APILocalFileUtil local = new APILocalFileUtil();

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void topLevelListsTheVolumes_foldersAreMadeRenamedPastedAndDeleted() throws Exception {
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        @SuppressWarnings("unchecked")
        List<ObjItem> volumes = (List<ObjItem>) local.GetFileFolderList2(0, 0, "\\sdcard", true).ObjValue;
        assertEquals(storage, volumes.get(0).ObjPath);
        assertTrue(SystemSettings.GetValueByKey("dhq_local_root").startsWith(storage + "/"));

        // Turns the slash path into the API's form, e.g. "/a/b" becomes "\a\b".
        String base = storage.replace('/', '\\');
        assertTrue(local.NewEditFolder(base + "\\A", "").Result);
        assertTrue(local.NewEditFolder(base + "\\B", "").Result);
        // Renaming A to B, which already exists, reports 201 in ObjValue.
        FuncResult taken = local.NewEditFolder(base + "\\A", "B");
        assertEquals(201L, taken.ObjValue);

        File note = new File(storage, "note.txt");
        Files.write(note.toPath(), "hi".getBytes());
        Clipboard clipboard = new Clipboard();
        clipboard.Action = Clipboard.OperationAction.Copy;
        // Copy only records the items in the clipboard; the file is written when Paste is called
        // with a target folder.
        local.Copy(new ObjItem[]{APILocalFileUtil.itemOf(note)}, clipboard);
        assertTrue(local.Paste(clipboard, APILocalFileUtil.itemOf(new File(storage, "A")), null).Result);
        assertEquals("hi", new String(Files.readAllBytes(new File(storage, "A/note.txt").toPath())));

        // Folders and files go in separate arrays: the folder in backslash form, the file as its
        // plain File path.
        assertTrue(local.Delete(new String[]{base + "\\A"}, new String[]{note.getPath()}, null).Result);
        assertFalse(new File(storage, "A").exists());
        assertFalse(note.exists());
    }
}
