/*
 * doWork makes sure a customer is logged on, makes sure a transfer manager exists, then hands the
 * work to the manager's thread and checks on it once a second; every path returns success, so
 * WorkManager never retries or fails the run.
 */
package dhq.common.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.util.xlog.XLog;

/**
 * Periodic worker that resumes unfinished transfer tasks: logs on with the kept log-on when the process
 * has none, starts the queue (ApplicationBase.StartTransferTasks) and waits until the run ends.
 */
public class TransWorker extends Worker {
    private static final String TAG = "TransWorker";

    public TransWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        ApplicationBase app = ApplicationBase.getInstance();
        if (app.Customer == null || app.GetCustomID() == 0) {
            String keep = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
            String[] udps = keep == null ? new String[0] : keep.split("\\|");
            // A stored value such as "name|" splits to one element, so with no second field to log
            // on with, the job just ends.
            if (udps.length < 2 || udps[1].equals("")) {
                return Result.success();
            }
            FuncResult logon = app.apiUtil.Login(udps[0], udps[1]);
            if (logon == null || !logon.Result) {
                XLog.logINFOToFile(TAG, "log-on failed, transfers not started");
                return Result.success();
            }
        }
        // The manager is created first when the app holds none.
        if (app.transTskManager == null) {
            app.transTskManager = new TransferTaskManager(app.getApplicationContext());
        }
        app.StartTransferTasks();
        Thread run = app.transTskManager.threadStartTransfer;
        // Waits of one second let isStopped be checked between them; a null, finished or cancelled
        // run ends the loop.
        while (run != null && run.isAlive() && !isStopped()) {
            try {
                run.join(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        return Result.success();
    }
}
