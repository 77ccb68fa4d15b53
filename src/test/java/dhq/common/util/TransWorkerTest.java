package dhq.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import dhq.common.data.Customers;
import dhq.common.data.SystemSettings;
import testsupport.App;
import testsupport.StandIn;

/** Job 57: the background worker, run by WorkManager, logs on with the kept log-on and runs the queue. */
@RunWith(RobolectricTestRunner.class)
public class TransWorkerTest {
    private final ApplicationBase app = ApplicationBase.getInstance();

    /**
     * Enqueues a one-time request and polls its WorkInfo through App.idleUntil until the state is
     * finished, then returns that state. The one-element array carries the last WorkInfo out of
     * the lambda, since a lambda cannot assign a local variable.
     */
    private WorkInfo.State runWorker() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(TransWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        WorkInfo[] info = new WorkInfo[1];
        App.idleUntil("the worker's end", () -> {
            try {
                info[0] = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
            } catch (Exception e) {
                // Wraps the checked exceptions that Future.get can throw, so they fit inside the
                // lambda.
                throw new IllegalStateException(e);
            }
            return info[0].getState().isFinished();
        });
        return info[0].getState();
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void workerLogsOnWithTheKeptLogOnAndRunsTheQueue() throws Exception {
        String user = StandIn.newUser();
        assertTrue(app.apiUtil.Login(user, StandIn.PASSWORD).Result);
        File file = new File(PathUtil.GetSDCardRoot(), "later.txt");
        Files.write(file.toPath(), "sent later".getBytes(StandardCharsets.UTF_8));
        App.queueUpload(file);
        // the process lost its session (as after a restart)
        app.Customer = new Customers();
        Path sent = StandIn.drive(user).resolve("later.txt");

        // nothing kept: no log-on, the queue waits
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
        assertFalse(Files.exists(sent));

        // as Login keeps it when "remember me" is ticked
        SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", user + "|" + StandIn.PASSWORD);
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
        assertEquals("sent later", new String(Files.readAllBytes(sent), StandardCharsets.UTF_8));
    }
}
