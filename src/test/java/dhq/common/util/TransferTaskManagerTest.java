package dhq.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import dhq.common.api.APILocalFileUtil;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.data.TransFinishedTaskDBOperate;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import testsupport.App;
import testsupport.StandIn;

/** Job 57: the transfer queue runs queued uploads and downloads (as ApplicationBase.StartTransferTasks does). */
@RunWith(RobolectricTestRunner.class)
public class TransferTaskManagerTest {
    private String user;
    private ApplicationBase app;
    private TransferTaskDBOperate db;

    @Before
    public void logOn() {
        // Clears a current task left over from an earlier test.
        TransferTaskManager.setSetCurrentTransferTask(null);
        user = StandIn.newUser();
        app = ApplicationBase.getInstance();
        assertTrue(app.apiUtil.Login(user, StandIn.PASSWORD).Result);
        db = new TransferTaskDBOperate(app, app.GetCustomID());
    }

    private static File localFile(String name, String text) throws Exception {
        File f = new File(PathUtil.GetSDCardRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Reads the row count and closes the cursor.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /**
     * Queued uploads target the cloud root "\\"; this returns null when no such task is stored.
     */
    private TransferTaskData stored(String filePath) {
        return db.getTransferTaskWithPath(filePath, "\\");
    }

    /** Starts the queue and waits (bounded) until its run has ended. */
    private void runQueue() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round; it
        // returns once threadStartTransfer is null or no longer alive.
        app.StartTransferTasks();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread t = app.transTskManager.threadStartTransfer;
            if (t == null || !t.isAlive()) {
                return;
            }
            Thread.sleep(50);
        }
        // Fails the test instead of letting it hang.
        throw new AssertionError("the transfer run did not end");
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void queuedUploadAndDownloadReachTheirTargets() throws Exception {
        File up = localFile("up.txt", "to the cloud");
        App.queueUpload(up);
        Path drive = StandIn.drive(user);
        Files.write(drive.resolve("down.txt"), "to the device".getBytes(StandardCharsets.UTF_8));
        File downloads = new File(PathUtil.GetSDCardRoot() + "/Download");
        downloads.mkdirs();
        // a cloud file pasted into a device folder is queued as a download
        ObjItem cloud = new ObjItem();
        cloud.ObjPath = "\\down.txt";
        cloud.ObjName = "down.txt";
        cloud.ObjType = 1;
        // 13 is the length of "to the device".
        cloud.ObjSize = 13;
        cloud.DataSource = DataSourceType.CloudStorage;
        Clipboard clipboard = new Clipboard();
        clipboard.Action = Clipboard.OperationAction.Copy;
        clipboard.GetItems().add(cloud);
        ObjItem folder = new ObjItem();
        folder.ObjPath = downloads.getAbsolutePath();
        // Copying a cloud item onto a local folder queues a download rather than copying at once.
        assertTrue(new APILocalFileUtil().Paste(clipboard, folder, null).Result);

        runQueue();

        assertEquals("to the cloud", new String(Files.readAllBytes(drive.resolve("up.txt")), StandardCharsets.UTF_8));
        assertEquals("to the device", new String(Files.readAllBytes(new File(downloads, "down.txt").toPath()), StandardCharsets.UTF_8));
        // both done: moved from the tasks to the finished list
        assertEquals(0, count(db.loadUncompletedRecord()));
        // Two finished rows: the upload and the download.
        assertEquals(2, count(new TransFinishedTaskDBOperate(app, app.GetCustomID()).loadAllRecord()));
    }

    @Test
    public void pauseResumeDeleteChangeStoredState() throws Exception {
        File paused = localFile("paused.txt", "later");
        File deleted = localFile("deleted.txt", "never");
        App.queueUpload(paused);
        App.queueUpload(deleted);
        TransferTaskData task = stored(paused.getAbsolutePath());

        // Pausing stores state 1 for the task.
        app.transTskManager.pauseTransferTask(task);
        assertEquals(1, db.getTransferTaskWithTaskID(task.getTaskID()).getState());
        // Deleting removes the row, so the lookup returns null.
        app.transTskManager.DeleteOneTransferTask(stored(deleted.getAbsolutePath()));
        assertNull(stored(deleted.getAbsolutePath()));
        // The run sends neither file: one is paused and the other is gone.
        runQueue();
        Path drive = StandIn.drive(user);
        assertFalse(Files.exists(drive.resolve("paused.txt")));
        assertFalse(Files.exists(drive.resolve("deleted.txt")));

        // resumed as the task list does: waiting again, then the queue is started
        TransferTaskData resumed = db.getTransferTaskWithTaskID(task.getTaskID());
        // State 2 puts the task back in the waiting queue; after the run its row is removed as
        // completed.
        resumed.setState(2);
        db.update(resumed);
        runQueue();
        assertTrue(Files.exists(drive.resolve("paused.txt")));
        assertNull(db.getTransferTaskWithTaskID(task.getTaskID()));
    }
}
