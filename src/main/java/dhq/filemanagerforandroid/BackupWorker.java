/*
 * Runs one background backup pass as a WorkManager job. If the backup service is already running,
 * it stops any tasks and exits at once. Otherwise it starts a watcher thread, then checks the
 * feature switch, storage permission, login flag, network, wifi-only setting and customer session
 * in turn, loads backup records from the database, queues those marked auto or once, and hands
 * them to BackupAllTasks. Every 900 ms the watcher stops the tasks and clears the queue when the
 * service appears, internet drops, or only mobile data is up while wifi-only is on; it sets
 * mWatcherStopped, which the worker checks between steps. After the pass, doWork interrupts the
 * watcher and may post one completion notice per day.
 */
package dhq.filemanagerforandroid;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dhq.common.data.BackupDBOperate;
import dhq.common.data.BackupEventInfo;
import dhq.common.data.BackupEventInfoDBOperate;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LogUtil;
import dhq.common.util.NetworkManager;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;
import dhq.data.Commonparams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BackupWorker extends Worker {
    private final String TAG = "BackupWorker";
    private final Context mContext;
    /**
     * Set only in StartTaskQueue, so it stays null on runs that return before queueing; every use
     * checks for null. The watcher thread reads it as well as the worker thread.
     */
    private BackupAllTasks backupAllTask = null;
    private Thread mCheckServiceNetworkThread = null;
    /**
     * Written by the watcher thread and read by the worker thread through appInForeground, hence
     * volatile; nothing resets it, so once true it stays true for this worker instance.
     */
    private volatile boolean mWatcherStopped = false;

    public BackupWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @Override
    public Result doWork() {
        XLog.logINFOToConsole(TAG, "doWork begin");
        XLog.logINFOToFile(TAG, "do backupWork begin...");
        try {
            doBackupTask();
        } catch (Exception e) {
            XLog.logINFOToFile(TAG, "do backupWork error..." + e.getMessage());
        } finally {
            // The watcher polls until this interrupt, so it must come after doBackupTask ends.
            // Otherwise the thread would keep polling after the work has ended.
            if (mCheckServiceNetworkThread != null) {
                mCheckServiceNetworkThread.interrupt();
            }
        }
        XLog.logINFOToFile(TAG, "do backupWork end...");
        // Runs even when doBackupTask threw, because that exception is caught above.
        // Result.success is returned in every case, so WorkManager does not retry this run.
        ifAllTasksFinished();
        return Result.success();
    }

    private void ifAllTasksFinished() {
        try {
            // Needs a task set that was actually created and reports all tasks finished; runs that
            // stopped before StartTaskQueue never notify.
            if (backupAllTask != null && backupAllTask.checkIfAllFinished()) {
                String oldTimeStr = SystemSettings.GetValueByKey(Commonparams.last_Backup_upload_Time);
                String lastNotifyTimeStr = SystemSettings.GetValueByKey(Commonparams.last_Backup_notify_Time);
                String nowTimeStr = StringUtil.getYMD(new Date());
                // A notice goes out only when the stored last-upload string equals today's getYMD
                // string and the last-notify string does not, which limits notices to one per such
                // day.
                if (oldTimeStr.equalsIgnoreCase(nowTimeStr)) {

                    if (!lastNotifyTimeStr.equalsIgnoreCase(nowTimeStr)) {
                        long processID = backupAllTask.getBackupProcessID();
                        BackupEventInfoDBOperate backupEventInfoDBOperate = new BackupEventInfoDBOperate(mContext,
                                ApplicationBase.getInstance().GetCustomID());
                        BackupEventInfo eventInfo = backupEventInfoDBOperate.getItemByEventID(processID);
                        // When the event for this process has no items, the newest event record is
                        // used instead; if that is also null or empty, nothing is posted and the
                        // notify value is not written.
                        if (eventInfo.allNum == 0) {
                            eventInfo = backupEventInfoDBOperate.getLatestInfoItem();
                        }
                        if (eventInfo == null || eventInfo.allNum == 0) {
                            return;
                        }
                        String content = "Finished backing up ";
                        int videoFinished = eventInfo.videoFinishedNum;
                        // finishedNum counts all finished files, so pictures are what remains
                        // after videos. Example: finishedNum 5 and videoFinishedNum 2 give
                        // "Finished backing up 3 pictures and 2 videos."
                        int pictureFinished = eventInfo.finishedNum - videoFinished;

                        String picture = pictureFinished == 1 ? " picture" : " pictures";
                        String video = videoFinished == 1 ? " video" : " videos";

                        if (pictureFinished > 0) {
                            content += pictureFinished + picture;
                        }

                        if (videoFinished > 0) {
                            if (pictureFinished > 0) content += " and ";
                            content += videoFinished + video;
                        }

                        // Covers the case where both finished counts are zero, so the message
                        // still carries a count.
                        if (pictureFinished == 0 && videoFinished == 0) {
                            content += " 0 file";
                        }

                        content += ".";
                        XLog.logINFOToFile(TAG, "Backup worker putANotify finished!");
                        // Written before posting, so the day counts as notified even if putANotify
                        // then throws into the catch below.
                        SystemSettings.SetValueByKey(Commonparams.last_Backup_notify_Time, nowTimeStr);
                        putANotify(content);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the watcher has stopped the run, or when a task set exists and reports itself
     * cancelled.
     */
    private boolean appInForeground() {
        return mWatcherStopped || (backupAllTask != null && backupAllTask.IfCancelled());
    }

    /**
     * Filled by the worker thread and cleared by the watcher thread and onStopped; the concurrent
     * queue lets these run without locking. Entries are kept unique by DBID.
     */
    private final ConcurrentLinkedQueue<SyncTaskRecord> backupTaskQueue = new ConcurrentLinkedQueue<>();

    private void doBackupTask() {
        ActivityManager mActivityManager = (ActivityManager) ApplicationBase.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first ten running services are scanned. A match means the backup service owns
        // backup, so this worker stops any tasks and returns before starting the watcher.
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(10);

        BackupAllTasks task1;
        for (ActivityManager.RunningServiceInfo ssi : mServiceList
        ) {
            if (ssi.service.getClassName().equalsIgnoreCase(Commonparams.backupServicePath)) {
                try {
                    task1 = backupAllTask;
                    if (task1 != null) {
                        task1.Stop();
                    }
                    backupTaskQueue.clear();
                     XLog.logINFOToFile(TAG, "Worker stop --> service is running");
                    LogUtil.logBackUpInfoToFile("Worker stop --> service is running 1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // Watches for the backup service, lost connectivity or wifi-only mode and stops the worker's tasks
        mCheckServiceNetworkThread = new Thread() {
            // Loop guard, cleared by each stop branch and by the overridden interrupt.
            boolean checkFlag = true;

            @Override
            public void run() {
                super.run();
                while (checkFlag) {
                    ActivityManager mActivityManager = (ActivityManager) ApplicationBase.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(10);
                    for (ActivityManager.RunningServiceInfo ssi : mServiceList) {
                        if (ssi.service.getClassName().equalsIgnoreCase(Commonparams.backupServicePath)) {
                            try {
                                // Set before Stop so the worker thread sees the stop even when
                                // backupAllTask has not been created yet.
                                mWatcherStopped = true;
                                if (backupAllTask != null) {
                                    backupAllTask.Stop();
                                }
                                backupTaskQueue.clear();
                                checkFlag = false;
                                LogUtil.logBackUpInfoToFile("Worker stop --> service is running 2");
                                LogUtil.logInfoToFileTemp2("Backup", "Worker stop --> service is running", 10000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Leaves only the service scan; the network checks below still run
                            // once before the while condition sees checkFlag false.
                            break;
                        }
                    }
                    if (!NetworkManager.GetInternetState()) {
                        try {
                            mWatcherStopped = true;
                            if (backupAllTask != null) {
                                backupAllTask.Stop();
                            }
                            backupTaskQueue.clear();
                            checkFlag = false;
                            XLog.logINFOToFile(TAG, "BackupWorker stop -->!NetworkManager.GetInternetState()");
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    String backupWifiOnly = SystemSettings.GetValueByKey("backuponlywifi");
                    // An unset wifi-only setting is stored and treated as on, the same default as
                    // the pre-check below and BroadCastInternetState.
                    if (backupWifiOnly.equalsIgnoreCase("")) {
                        SystemSettings.SetValueByKey("backuponlywifi", "on");
                        backupWifiOnly = "on";
                    }
                    // Mobile data without wifi stops the run only when wifi-only is on.
                    if (!NetworkManager.GetWifiState() && NetworkManager.GetGprsState()) {
                        if (backupWifiOnly.equalsIgnoreCase("on")) {
                            try {
                                mWatcherStopped = true;
                                if (backupAllTask != null) {
                                    backupAllTask.Stop();
                                }
                                backupTaskQueue.clear();
                                checkFlag = false;
                                XLog.logINFOToFile(TAG, "BackupWorker stop --> cause by backupWifiOnly");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }

                    try {
                        // If an interrupt arrives during this sleep it is caught, and the loop
                        // then ends because interrupt cleared checkFlag first.
                        Thread.sleep(900);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void interrupt() {
                // Clearing the flag before super.interrupt ends the loop even when the interrupt
                // lands outside sleep, where the interrupted status would otherwise go unchecked.
                checkFlag = false;
                super.interrupt();
            }
        };
        mCheckServiceNetworkThread.start();
        LogUtil.enableDebug = true;
        XLog.logINFOToFile(TAG, "000000000000...");
        // The watcher's first poll may already have stopped the run; later appInForeground checks
        // do the same between the longer steps.
        if (appInForeground()) {
            return;
        }
        XLog.logINFOToFile(TAG, "111111111111...");
        String backupFeatureOnOrOff = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");

        // An empty feature setting counts as on; any value other than on ends the run.
        if (!"".equalsIgnoreCase(backupFeatureOnOrOff)) {
            if (!backupFeatureOnOrOff.equalsIgnoreCase("on")) {
                XLog.logINFOToFile(TAG, "1.1.1.1.1.1.1.1");
                return;
            }
        }

        if (!PermissionUtil.checkStoragePermission(getApplicationContext())) {
            XLog.logINFOToFile(TAG, "3.3.3.3.3.3.3.3");
            return;
        }

        if (!SystemSettings.GetValueByKeyWithNoUserID("ISLOGIN").equals("1")) {
            return;
        }

        if (!NetworkManager.GetInternetState()) {
            XLog.logINFOToFile(TAG, "!NetworkManager.GetInternetState() :: " + !NetworkManager.GetInternetState());
            return;
        }
        String backupWifiOnly = SystemSettings.GetValueByKey("backuponlywifi");
        if (backupWifiOnly.equalsIgnoreCase("")) {
            SystemSettings.SetValueByKey("backuponlywifi", "on");
            backupWifiOnly = "on";
        }
        XLog.logINFOToFile(TAG, "33333333333");
        // Mirrors the watcher's wifi-only rule, so a run does not start on mobile data alone when
        // wifi-only is on.
        if (!NetworkManager.GetWifiState() && NetworkManager.GetGprsState()) {
            if (backupWifiOnly.equalsIgnoreCase("on")) {
                return;
            }
        }
        XLog.logINFOToFile(TAG, "22222222222");

        // Without a loaded customer, logs in again with the saved value split on '|'; a value that
        // does not split into exactly two parts skips the login, and the run continues whatever
        // the login result.
        if (ApplicationBase.getInstance().Customer == null || ApplicationBase.getInstance().GetCustomID() == 0 || ApplicationBase.getInstance().Customer.Username == null) {
            XLog.logINFOToFile(TAG, "5555555555555");
            String key = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
            String[] users = key.split("\\|");
            if (users.length == 2) {
                android.util.Log.e("ApiBase", "Moniter logon -- pre:: 7 BackupWorker");
                ApplicationBase.getInstance().apiUtil.Login(users[0], users[1]);
            }
            XLog.logINFOToFile(TAG, "6666666666");
            // Rechecked after the login call, since the watcher may have stopped the run
            // meanwhile.
            if (appInForeground()) {
                return;
            }
            XLog.logINFOToFile(TAG, "777777777777");
        }

        XLog.logINFOToConsole(TAG, "syncTask is running..." + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        BackupDBOperate myDBHelper = new BackupDBOperate(mContext);
        Cursor cursor = myDBHelper.loadAllBackupTaskRecord();
        // A null or empty cursor closes both resources and ends the run without creating
        // BackupAllTasks, so ifAllTasksFinished then does nothing.
        if (cursor != null && cursor.getCount() >= 1) {
            XLog.logINFOToFile(TAG, "All BackupTaskRecord ... Num ：：" + cursor.getCount());
            cursor.moveToFirst();
            SyncTaskRecord taskRecord;
            try {
            while (!cursor.isAfterLast()) {
                // Rows that fail to convert are skipped.
                taskRecord = myDBHelper.CursorToBackupTaskRecord(cursor);
                if (taskRecord == null) {
                    cursor.moveToNext();
                    continue;
                }
                XLog.logINFOToFile(TAG, "All BackupTaskRecord ... name ：：" + taskRecord.cloudFolderPath);

                // Only states containing auto or once are queued; any other state, such as manual,
                // is skipped.
                if (taskRecord.SyncingState.contains("auto") || taskRecord.SyncingState.contains("once")) {
                    // A one-time task reverts to manual once it has been queued
                    if (taskRecord.SyncingState.contains("once"))
                    {
                        taskRecord.SyncingState = "manual";
                        // Saved before the task runs, so the one-time task is not picked up again
                        // on a later run even if this one fails.
                        myDBHelper.update(taskRecord, "buckup_task");
                    }
                    add_task_into_taskQueue_StartIfNeed(taskRecord);
                }

                cursor.moveToNext();
                // Stops scanning if the login flag is cleared mid-loop; tasks already queued still
                // start below unless the run was stopped.
                if (!SystemSettings.GetValueByKeyWithNoUserID("ISLOGIN").equals("1")) {
                    break;
                }
            }
            } finally {
                // Closed in finally so a failing conversion or update does not leave the cursor or
                // helper open.
                cursor.close();
                myDBHelper.close();
            }
            if (appInForeground()) {
                return;
            }
            XLog.logINFOToFile(TAG, "888888888888...");
            StartTaskQueue();
            XLog.logINFOToFile(TAG, "999999999999...");
        } else {
            if (cursor != null) {
                cursor.close();
            }
            myDBHelper.close();
            XLog.logINFOToFile(TAG, "7.7.7.7.7.7");
            return;
        }
    }

    private void StartTaskQueue() {
        // Copies the queue into an array for BackupAllTasks, so later clears of the queue do not
        // remove tasks from that array.
        SyncTaskRecord[] taskArray = new SyncTaskRecord[backupTaskQueue.size()];
        backupTaskQueue.toArray(taskArray);
        XLog.logINFOToFile(TAG, "Start all in worker");
        backupAllTask = new BackupAllTasks(taskArray, mContext, null);
        // The checks below run once StartAllTasks returns and stop whatever it left running if the
        // set was cancelled or the watcher stopped the run.
        backupAllTask.StartAllTasks(TAG);

        if (backupAllTask.IfCancelled()) {
            XLog.logINFOToFile(TAG, "9.9.9.9.9..9.9.9.9.9.9...");
            if (backupAllTask != null) {
                backupAllTask.Stop();
            }
            backupTaskQueue.clear();
            return;
        }
        if (appInForeground()) {
            if (backupAllTask != null) {
                backupAllTask.Stop();
            }
            backupTaskQueue.clear();
        }
    }

    private void add_task_into_taskQueue_StartIfNeed(SyncTaskRecord task) {
        // Deduplicates by DBID, so a record met twice is queued once.
        SyncTaskRecord curTask = GetTaskFromQueue(task.DBID);
        if (curTask != null) {
            return;
        }
        backupTaskQueue.add(task);
    }

    private SyncTaskRecord GetTaskFromQueue(long dBID) {
        SyncTaskRecord retObj = null;
        Iterator<SyncTaskRecord> syncTaskRecordIterator = backupTaskQueue.iterator();
        if (!syncTaskRecordIterator.hasNext()) return null;
        while (syncTaskRecordIterator.hasNext()) {
            SyncTaskRecord task = syncTaskRecordIterator.next();
            if (task.DBID == dBID) {
                return task;
            }
        }
        return retObj;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // WorkManager calls this when the job is stopped; it stops the tasks and empties the
        // queue, while the watcher ends through the interrupt in doWork.
        if (backupAllTask != null) {
            backupAllTask.Stop();
        }
        backupTaskQueue.clear();
    }

    private void putANotify(String content) {
        // Below Android O nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            String channelName = "DriveHQ FileManager";
            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every notice.
            channel = new NotificationChannel("filemanager_normal",
                    channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            NotificationManager notiMan = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notiMan == null) {
                return;
            }
            notiMan.createNotificationChannel(channel);

            Intent intentToStartActivity;
            intentToStartActivity = new Intent();
            // Tapping the notice opens FileFolderList.
            intentToStartActivity.setClassName(getApplicationContext(), "dhq.filemanagerforandroid.FileFolderList");

            PendingIntent contentIntent;
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android S and later require PendingIntent mutability to be stated; immutable is
                // added there.
                flag |= PendingIntent.FLAG_IMMUTABLE;
            }
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentToStartActivity, flag);

            NotificationCompat.Builder noti = new NotificationCompat.Builder(getApplicationContext(), "filemanager_normal");
            noti.setContentTitle("DriveHQ FileManager")
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX); // 设置该通知优先级
            // 设置通知的小图标
            noti.setSmallIcon(R.drawable.icon);
            Notification notification = noti.build();

            // Assigns rather than ORs, so auto-cancel is the only flag left on the notice.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            notiMan = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notiMan == null) {
                return;
            }
            // Uses a fixed id, so a new notice replaces any earlier one posted under it.
            notiMan.notify(1189, notification);
        }
    }

}
