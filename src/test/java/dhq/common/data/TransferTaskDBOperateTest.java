/*
 * Drives the transfer-task table for customer 5 through add, lookups, size sums, update,
 * completion, pause and delete. Each TransferTaskDBOperate is bound to one customer ID, so an
 * instance for customer 6 sees none of customer 5's rows. A completed task leaves this table for
 * TransFinishedTaskDBOperate, where it is read back as an ObjItem. The states helper lists the
 * state of each uncompleted row.
 */
package dhq.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dhq.common.util.ApplicationBase;

@RunWith(RobolectricTestRunner.class)
public class TransferTaskDBOperateTest {
    /**
     * Every task built here is marked to delete its source, which is why the "?true" lookup at 199
     * matches.
     */
    private static TransferTaskData task(String file, String dest, int direction, int state, long size) {
        TransferTaskData t = new TransferTaskData();
        t.setFilePath(file);
        t.setDestFolderPath(dest);
        t.setTransferDirection(direction);
        t.setState(state);
        t.setFileSize(size);
        t.setShouldDeleteSource(true);
        return t;
    }

    /**
     * The cursor is closed after it has been read.
     */
    private static List<Integer> states(TransferTaskDBOperate db) {
        List<Integer> states = new ArrayList<>();
        Cursor c = db.loadUncompletedRecord();
        while (c.moveToNext()) {
            states.add(db.cursorToTransferTask(c).getState());
        }
        c.close();
        return states;
    }

    @Test
    public void tasksMoveThroughTheirStatesPerCustomer() {
        ApplicationBase app = ApplicationBase.getInstance();
        TransferTaskDBOperate db = new TransferTaskDBOperate(app, 5);
        // The destination joins "\\Docs" and the file name with FMSettings.uploadResetName; the
        // lookup at 198 finds the task by its file and "\\Docs".
        TransferTaskData up = task("/sdcard/h/dhq_up1.txt", "\\Docs" + FMSettings.uploadResetName + "a.txt", 1, 2, 100);
        // add returns the new row ID and also writes it into the task.
        long id = db.add(up);
        assertEquals(id, up.getTaskID());
        TransferTaskData down = task("\\Docs\\b.txt", "/sdcard/Download", 0, 0, 50);
        db.add(down);
        TransferTaskData failed = task("/sdcard/c.txt", "\\Docs", 1, 11, 10);
        failed.meetError = TransferTaskData.TransferError.ServerIsChanged.name();
        db.add(failed);
        assertEquals(0, states(new TransferTaskDBOperate(app, 6)).size());

        // the save-back upload is found by its file and folder, and by the file with its delete flag
        assertTrue(db.ifContainsHisTransfer("/sdcard/h/dhq_up1.txt"));
        assertEquals(id, db.getTransferTaskWithPath("/sdcard/h/dhq_up1.txt", "\\Docs").getTaskID());
        assertTrue(db.ifContainsFilePath("/sdcard/h/dhq_up1.txt?true"));
        assertFalse(db.ifContainsFilePath("/sdcard/h/dhq_up1.txt?false"));
        // Only the failed task carries an error.
        assertEquals(1, db.getErrorNotEmptyNum());
        // 100 + 50 + 10 = 160 across all three tasks.
        assertEquals(160, db.getSumOfSizeOfAllTasks());
        // 100 + 50 = 150: the tasks in states 2 and 0 count, while the state-11 task's 10 does
        // not.
        assertEquals(150, db.getSumOfSizeOfWaiting_TransferingTasks());

        // the conflict resolved: queued again without the error
        failed.taskMeetErrorWithAction("overwrite");
        db.update(failed);
        TransferTaskData reread = db.getTransferTaskWithTaskID(failed.getTaskID());
        assertEquals(2, reread.getState());
        assertNull(reread.meetError);
        assertEquals("overwrite", reread.getErrorAction());

        // the download completes: it leaves the queue for the finished list
        down.setTransferredSize(50);
        down.setState(3);
        db.update(down);
        // The state-3 row is removed and shows up in the finished list instead.
        db.deleteCompletedTask();
        assertNull(db.getTransferTaskWithTaskID(down.getTaskID()));
        TransFinishedTaskDBOperate finished = new TransFinishedTaskDBOperate(app, 5);
        Cursor c = finished.loadAllRecord();
        assertTrue(c.moveToFirst());
        ObjItem item = finished.fromTaskData(finished.cursorToTransferTask(c));
        c.close();
        // The path is the destination folder plus the file name, "/sdcard/Download" + "/b.txt",
        // and LocalStorage because the file lands on the device.
        assertEquals("/sdcard/Download/b.txt", item.ObjPath);
        assertEquals(DataSourceType.LocalStorage, item.DataSource);

        // what Login does after a log-on: the queue is kept but nothing runs by itself
        db.changeAllStateToPaused();
        // The upload and the resolved task remain: neither is waiting and both are paused.
        assertEquals(2, states(db).size());
        assertEquals(0, db.loadUncompletedRecordWithStateWaiting().getCount());
        assertEquals(2, db.loadUncompletedRecordWithStatePaused().getCount());

        db.delete(up);
        db.deleteAll();
        assertEquals(0, states(db).size());
        // Deleting by the finished item's CreatorID empties the finished list.
        finished.delete(item.CreatorID);
        assertEquals(0, finished.loadAllRecord().getCount());
    }
}
