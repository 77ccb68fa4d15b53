/*
 * WorkManager job that reads the last work time recorded under FileObserverService_lastworktime.
 * When that time is over an hour old, it stops the FileObserverService component and cancels all
 * work tagged checkLastTimeRequest.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.content.Intent;

import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dhq.common.data.SystemSettings;
import dhq.common.ui.ActivityBase;

public class CheckRunTimeWorker extends Worker {
    private final Context mContext;
    public CheckRunTimeWorker(Context context, WorkerParameters workerParams){
        super(context, workerParams );
        mContext=context;
    }

    @Override
    public Result doWork() {
        try{
            // A missing or non-numeric record makes parseLong throw; the outer catch logs it and
            // the job still reports success.
            String last_worktime_record = SystemSettings.GetValueByKey("FileObserverService_lastworktime");
            long last_time = Long.parseLong(last_worktime_record);

            long neo = System.currentTimeMillis();
            // 60 * 60 * 1000 = 3,600,000 ms, one hour.
            if (neo - last_time > 60 * 60 * 1000) { //一个小时
                try {
                    Intent intent = ActivityBase.GetDestActiIntent("FileObserverService");
                    mContext.stopService(intent);

                    WorkManager.getInstance(this.getApplicationContext()).cancelAllWorkByTag("checkLastTimeRequest");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Success is returned in every case, so WorkManager does not retry this run.
        return Result.success();
    }
}
