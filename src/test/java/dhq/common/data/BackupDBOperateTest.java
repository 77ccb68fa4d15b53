/*
 * Walks one backup task and one file row through BackupDBOperate: adding the task twice, resetting
 * an interrupted upload during a scan, reading the upload cursor, marking the file uploaded, and
 * clearing rows. Each step reads the state the previous one left, so the order of the steps
 * matters. A Proxy of ITransferTaskManagerProgressHandler runs only its default methods, to check
 * that a cloud path maps back to the task's local folder.
 */
package dhq.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;

@RunWith(RobolectricTestRunner.class)
public class BackupDBOperateTest {
    @Test
    public void aBackupTaskAndItsFilesGoFromScanToUploaded() {
        SystemSettingsTest.logOn(9);
        BackupDBOperate db = new BackupDBOperate(ApplicationBase.getInstance());
        SyncTaskRecord task = new SyncTaskRecord();
        task.localFolderPath = "/sdcard/DCIM";
        task.cloudFolderPath = "\\My Mobile Devices\\Phone\\DCIM";
        task.SyncingState = "auto-only";
        db.addNoRepeat(task);
        // The second add of the same task is ignored, and task.DBID, used for every row below,
        // holds the stored task's id.
        db.addNoRepeat(task);
        assertEquals(1, db.getCount());
        // A task with no file rows yields null, not an empty result.
        assertNull(db.GetItemsByTaskID(task.DBID));

        FileInfoRecord f = new FileInfoRecord();
        f.taskID = task.DBID;
        f.fileType = 1;
        f.fileSize = 40;
        f.filePath = task.cloudFolderPath + "\\a.jpg";
        f.doState = "uploading";
        f.fileModifyTime = new Date(3000);
        db.add(f);

        // the scan: interrupted uploads start again, the local file is found
        db.TagToNormalItems();
        FileInfoRecord r = db.GetBackupedItemByPath(f.filePath, task.DBID);
        assertEquals("upload", r.doState);
        // localCompared 1 marks the file as found on the device.
        r.localCompared = 1;
        db.update(r);
        // the progress count reads columns 3 (type), 6 (state) and 9 (found locally) by index
        Cursor c = db.GetItemstoUpload();
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(3));
        assertEquals("upload", c.getString(6));
        assertEquals("1", c.getString(9));
        assertEquals(task.DBID, c.getLong(c.getColumnIndex("taskID")));
        c.close();
        assertEquals(1, db.CalculateUnfinishedNum());
        assertTrue(db.CheckIfHasUnfinishedWithCustomerID());

        r.doState = "uploaded_f";
        // Marking the file "uploaded_f" leaves nothing to upload, and its 40 bytes count as both
        // finished and total size.
        db.updateAllByPath(r);
        assertNull(db.GetItemsNotUpload());
        assertFalse(db.CheckIfHasUnfinishedWithCustomerID());
        assertEquals(40, db.CalculateFinishedSize());
        assertEquals(40, db.CalculateTotalSize(task.DBID));
        assertEquals(f.filePath, db.GetNewestBackupedItem().filePath);

        // the backup maps the cloud path back to the local file
        ITransferTaskManagerProgressHandler h = (ITransferTaskManagerProgressHandler) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{ITransferTaskManagerProgressHandler.class},
                (p, m, a) -> m.isDefault() ? java.lang.reflect.InvocationHandler.invokeDefault(p, m, a) : null);
        // The task's cloud folder prefix is swapped for its local folder with slashes: "\My Mobile
        // Devices\Phone\DCIM\a.jpg" gives "/sdcard/DCIM/a.jpg".
        assertEquals("/sdcard/DCIM/a.jpg", h.replaceCloudPathWithLocalPath(f.filePath));

        // a task dropped from the list loses its rows
        db.clearNotNowTaskItems("" + (task.DBID + 1));
        assertNull(db.GetItemsByTaskID(task.DBID));
        db.delete(task, "backup_task");
        assertEquals(0, db.getCount());
        assertNotNull(db.loadAllBackupTaskRecord());
    }
}
