/*
 * Runs one background backup pass as an IntentService. onHandleIntent checks the feature switch,
 * storage permission, login, network and battery state, then loads backup task records from the
 * database, queues the ones marked auto or once, and hands a snapshot of them to BackupAllTasks.
 * The BackupBinder is published through AppBase and onBind so task code and a bound UI can report
 * progress and cancel work; its cancel methods stop the running tasks, clear the queue and set
 * mInNetError or mInLowerPower. After StartTaskQueue returns, onHandleIntent reads those flags and
 * either polls until the network or battery recovers and then runs itself again, or closes the
 * service and posts a completion summary. BatteryPowerReceiver, registered in onCreate, updates
 * the shared static charge fields and flips the low-power flag through the binder, and a partial
 * wake lock is held from onCreate until onDestroy.
 */
package dhq.filemanagerforandroid;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import dhq.common.data.BackupDBOperate;
import dhq.common.data.BackupEventInfo;
import dhq.common.data.BackupEventInfoDBOperate;
import dhq.common.data.ProgressInfo;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;
import dhq.data.Commonparams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BackupService extends IntentService {
    private final String TAG = "BackupService";
    private Context mContext;
    /**
     * Holds the records picked up by the current pass; it is a concurrent queue because the worker
     * thread reads it while the binder's cancel methods remove from or clear it.
     */
    private final ConcurrentLinkedQueue<SyncTaskRecord> backupTaskQueue = new ConcurrentLinkedQueue<SyncTaskRecord>();// 用来执行任务的队列
    private final BackupBinder backup_binder = new BackupBinder();

    /**
     * Created only by StartTaskQueue, so it stays null when a pass queued nothing; that is why
     * every use checks it first.
     */
    private BackupAllTasks backupAlltasks = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the binder's network cancel; when still true after the tasks stop, onHandleIntent
     * polls every 9 seconds for a usable connection.
     */
    public boolean mInNetError = false;
    /**
     * Volatile because the battery receiver writes it on the main thread while the worker thread
     * polls it in a sleep loop.
     */
    private volatile boolean mInLowerPower = false;
    ServiceConnection connection = null;
    private boolean canUseLocalStorage = false;
    /**
     * Static and written only by the battery receiver, so the values reflect the latest battery
     * broadcast.
     */
    public static boolean isCharged = false;
    public static float mPowerPercent = 0f;
    /**
     * Fractions of a full charge: unplugged below 0.2 stops tasks, plugged or at 0.23 and above
     * clears the flag, and at 0.1 or less the service gives up; the gap between 0.2 and 0.23 keeps
     * the flag from flipping at a single level.
     */
    private final float power_pause = 0.2f;
    private final float power_resume = 0.23f;
    private final float power_stop = 0.1f;
    private BatteryPowerReceiver mBatteryReceiver;

    private PowerManager.WakeLock wakeLock;

    public BackupService() {
        super("BackupService");
    }

    /**
     * Queues a task unless a record with the same DBID is already queued, so duplicates read from
     * the database are skipped.
     */
    private void aad_task_into_taskQueue(SyncTaskRecord task) {
        // 如果该任务已经在队列中，不再增加到队列
        if (GetRemoveTaskFromQueue(task.DBID, false) != null) {
            return;
        }
        backupTaskQueue.add(task);
    }

    @Override
    public void onCreate() {
        XLog.logINFOToConsole(TAG,"onCreate");
        super.onCreate();
        mContext = this;
        NotificationManager notifier = (NotificationManager) this
                .getApplicationContext()
                .getSystemService(
                        NOTIFICATION_SERVICE);
        if(notifier != null) {
            // Clears a low-power notice left by an earlier run, since that notice is posted as
            // ongoing and the user cannot swipe it away.
            notifier.cancel(1190);
        }
        mInNetError = false;
        mInLowerPower = false;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mBatteryReceiver = new BatteryPowerReceiver();
        // From API 33 a dynamically registered receiver must state whether it is exported; battery
        // changes are a sticky system broadcast, so the receiver also gets the current level right
        // away.
        if(Build.VERSION.SDK_INT >= 33){
            registerReceiver(mBatteryReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(mBatteryReceiver, intentFilter);
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(powerManager != null) {
            // The partial wake lock keeps the CPU running with the screen off; it has no timeout
            // and is released only in onDestroy.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BackupService.class.getName());
            wakeLock.acquire();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and above a started service must enter the foreground promptly, so showMsg
        // runs before super queues the intent for the worker thread.
        if(Build.VERSION.SDK_INT >= 26){
            showMsg();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XLog.logINFOToConsole(TAG, "onDestroy");
        unregisterReceiver(mBatteryReceiver);
        if(wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        XLog.logINFOToFile(TAG, "do service begin...");
        // An empty value, meaning the setting was never stored, counts as on; any other value
        // except "on" ends the pass.
        String backupFeatureStr = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
        if (!"".equalsIgnoreCase(backupFeatureStr) && !backupFeatureStr.equalsIgnoreCase("on")) {
            closeService();
            XLog.logINFOToFile(TAG, "Quit by 107");
            return;
        }
        canUseLocalStorage = PermissionUtil.checkStoragePermission(getApplicationContext());
        if (!canUseLocalStorage) {
            closeService();
            XLog.logINFOToFile(TAG, "Quit by 114");
            return;
        }
        // This instance is reused below to re-read the login state while records are scanned.
        SystemSettings s = new SystemSettings(mContext);
        // if it has login, do backup.
        String IsLogin = s.GetValue("ISLOGIN",0L);
        if (!IsLogin.equals("1")) {
            closeService();
            XLog.logINFOToFile(TAG, "Quit by 122");
            return;
        }

        if (!NetworkManager.GetInternetState()) {
            XLog.logINFOToConsole(TAG, "Internet is not active.");
            // The toast is built on the main looper because the worker thread has none, and it is
            // shown only when the app is in the foreground.
            handler.post(() -> {
                    Toast toast = Toast.makeText(
                            ApplicationBase.getInstance()
                                    .getApplicationContext(),
                            "", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setText(LocalResource.getInstance().GetString(
                            "API_Descr_NetworkError"));
                    if (!PackageUtil.isBackground(mContext)) {
                        toast.show();
                    }
            });

            closeService();
            XLog.logINFOToFile(TAG, "Quit by 136");
            return;
        }
        // The first read stores "on", so backup defaults to Wi-Fi only.
        String onlyWifi = SystemSettings.GetValueByKey("backuponlywifi");
        if (onlyWifi.equalsIgnoreCase("")) {
            SystemSettings.SetValueByKey("backuponlywifi", "on");
            onlyWifi = "on";
        }
        // Ends the pass only when mobile data is up without Wi-Fi and Wi-Fi-only is set; having no
        // connection at all was already handled above.
        if (!NetworkManager.GetWifiState() && NetworkManager.GetGprsState()
                && onlyWifi.equalsIgnoreCase("on")) {
            Log.i(TAG, LocalResource.getInstance().GetString(
                    "API_Descr_NetworkError_onlywifi"));
            closeService();
            XLog.logINFOToFile(TAG, "Quit by 149");
            return;
        }
        // The flag can still be true from an earlier low-power stop when the battery has not
        // recovered since.
        if (mInLowerPower) {
            Log.i(TAG, LocalResource.getInstance().GetString("API_Descr_PowerError"));
            closeService();
            XLog.logINFOToFile(TAG, "Quit by 149 - 2 ");
            return;
        }

        // Publishes the binder statically so other code can reach the service without binding to
        // it.
        AppBase.backup_binder = backup_binder;

        // With no customer session in memory, logs on with stored credentials; the stored value
        // must split on "|" into exactly two parts, e.g. "a|b" gives items[0] "a" and items[1]
        // "b", and any other count skips the logon.
        if (ApplicationBase.getInstance().Customer == null
                || ApplicationBase.getInstance().Customer.Username == null) {
            String username = s.GetValue("KEEP_USER", 0L);
            String pwd = s.GetValue("KEEP_USER_PWD", 0L);
            String[] items = pwd.split("\\|");
            if (username != null && items.length == 2) {
                Log.e("ApiBase", "Moniter logon -- pre:: 6");
                ApplicationBase.getInstance().apiUtil.Login(items[0], items[1]);
            }
        }
        // print before time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = sDateFormat.format(new Date());
        Log.d(TAG, "syncTask is running..." + date);

        BackupDBOperate dbAdapter = new BackupDBOperate(mContext);
        Cursor c = dbAdapter.loadAllBackupTaskRecord();
        // No records means nothing to do: the cursor and database are closed before the service
        // stops.
        if (c == null || c.getCount() < 1) {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
            closeService();
            XLog.logINFOToFile(TAG, "Quit by 176");
            return;
        }
        c.moveToFirst();
        while (!c.isAfterLast()) {
            SyncTaskRecord item = dbAdapter.CursorToBackupTaskRecord(c);
            if (item == null) {
                c.moveToNext();
                continue;
            }
            // Only "auto" and "once" records run; a "once" record is saved back as "manual" before
            // queueing, so it runs in this pass but is not picked up by later ones.
            if (item.SyncingState.contains("auto") || item.SyncingState.contains("once")) {
                if (item.SyncingState.contains("once")) {
                    item.SyncingState = "manual";
                    dbAdapter.update(item, "buckup_task");
                }
                aad_task_into_taskQueue(item);
            }
            c.moveToNext();
            // user have logged out, it will not do re-backup.
            IsLogin = s.GetValue("ISLOGIN", 0L);
            if (!IsLogin.equals("1")) {
                break;
            }
        }
        c.close();
        dbAdapter.close();

        // Starts the queued tasks; the checks below read the flags the binder set while they ran.
        StartTaskQueue();

        // part 1. 如果在做任务时因为网络暂停，就等待连网了再做
        onlyWifi = SystemSettings.GetValueByKey("backuponlywifi");
        if (onlyWifi.equalsIgnoreCase("")) {
            SystemSettings.SetValueByKey("backuponlywifi", "on");
            onlyWifi = "on";
        }

        XLog.logINFOToFile(TAG, "mInNetError..." + mInNetError);
        // The network wait runs only when tasks were stopped for a network error and not all of
        // them finished.
        if (mInNetError && backupAlltasks != null && !backupAlltasks.checkIfAllFinished()) {

            if (mInNetError)
                XLog.logINFOToFile(TAG, "do service in net error..");

            // 如果遇到网络出错，等待再连网
            while (mInNetError) {
                try {
                    Thread.sleep(9000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 如果连网了,就重启查询任务并退出本线程的while等待
                if (NetworkManager.GetWifiState()
                        || (NetworkManager.GetGprsState() && !onlyWifi.equalsIgnoreCase("on"))) {

                    mInNetError = false;
                }
            }
            XLog.logINFOToFile(TAG, "do service resume from net error...");
            onHandleIntent(null); // 重启该IntentServer

            return;
        }

        // 如果在做任务时因为电量不足而暂停，就再等待一会看是否电量充足，因为很多时候我们
        // 用设备时电量急剧消耗下降导致备份任务暂停，然而此时并没有给电池充电，所以过一会儿
        // 我们手机恢复了，可继续做备份。
        if (mInLowerPower) {
            XLog.logINFOToFile(TAG, "do service in Lower Power error..");

            putANotify(LocalResource.getInstance().GetString("API_Power_need"), 1190);

            while (mInLowerPower && mPowerPercent > power_stop) {

                try {
                    Thread.sleep(6000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Recovered: the notice is removed and a fresh pass starts by calling this method
            // again.
            if (!mInLowerPower) {
                XLog.logINFOToFile(TAG, "do service resume from Power low...");
                NotificationManager notifier = (NotificationManager) this
                        .getApplicationContext()
                        .getSystemService(
                                NOTIFICATION_SERVICE);
                if(notifier != null) {
                    notifier.cancel(1190);
                }
                onHandleIntent(null); //重启该IntentServer
            } else {
                // Gave up: the service closes and the wait notice is replaced by the quit message
                // under the same id 1190.
                if (mPowerPercent <= power_stop) {
                    XLog.logINFOToFile(TAG, "do service close from Power low...");
                    closeService();

                    putANotify(LocalResource.getInstance().GetString("API_Power_quit"), 1190);
                }
            }
            return;
        }

        // Normal end: nothing stopped the tasks early, so the flag is reset and the summary check
        // runs.
        mInNetError = false;
        closeService();
        XLog.logINFOToFile(TAG, "do service end normal...");
        // Still runs after closeService because stopSelf only requests the stop and does not end
        // the current call.
        ifAllTasksFinished();
    }

    /**
     * Unbinds the connection the binder stored, drops the foreground notification on API 26 and
     * above, and requests the stop; any exception, such as unbinding a connection that is not
     * bound, is logged instead of thrown.
     */
    private void closeService() {
        XLog.logINFOToConsole("0904", "closeService");
        try {
            if (connection != null) {
                getApplicationContext().unbindService(connection);
            }

            if(Build.VERSION.SDK_INT >= 26){
                stopForeground(true);
            }
            XLog.logINFOToFile(TAG, "do service end in closeService()...");
            stopSelf();
        } catch (Exception e) {
            XLog.logINFOToConsole("0904", "closeService: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts at most one summary per day: only when every task finished, the last upload date
     * equals today and no summary was posted today.
     */
    private void ifAllTasksFinished() {
        try {
            if (backupAlltasks != null && backupAlltasks.checkIfAllFinished()) {
                String lastUploadTime = SystemSettings.GetValueByKey(Commonparams.last_Backup_upload_Time);
                String lastNotifyTime = SystemSettings.GetValueByKey(Commonparams.last_Backup_notify_Time);
                String curTime = StringUtil.getYMD(new Date());
                if (lastUploadTime.equalsIgnoreCase(curTime) && !lastNotifyTime.equalsIgnoreCase(curTime)) {
                    long processId = backupAlltasks.getBackupProcessID();
                    BackupEventInfoDBOperate backupEventInfoDBOperate = new BackupEventInfoDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                    BackupEventInfo tempInfo = backupEventInfoDBOperate.getItemByEventID(processId);
                    // When the event for this backup process counts no files, the latest event is
                    // used instead; if that also counts none, nothing is posted.
                    if (tempInfo.allNum == 0) {
                        tempInfo = backupEventInfoDBOperate.getLatestInfoItem();
                    }
                    if (tempInfo == null || tempInfo.allNum == 0) {
                        return;
                    }
                    int finishNum = tempInfo.finishedNum;
                    String finalText = "Finished backing up";
                    int videoFinishNum = tempInfo.videoFinishedNum;
                    int audioFinishNum = tempInfo.audioFinishedNum;
                    // Photos are whatever remains after videos and audio: 10 finished with 3
                    // videos and 1 audio gives 6 photos and the text "Finished backing up 6
                    // photos, 3 videos, 1 audio."
                    int photoFinishNum = finishNum - videoFinishNum - audioFinishNum;
                    String suffix0 = " photos";
                    if (photoFinishNum == 1) {
                        suffix0 = " photo";
                    }
                    String suffix1 = " videos";
                    if (videoFinishNum == 1) {
                        suffix1 = " video";
                    }
                    String suffix2 = " audios";
                    if (audioFinishNum == 1) {
                        suffix2 = " audio";
                    }
                    boolean ifAppend = false;
                    if (photoFinishNum > 0) {
                        finalText += (" " + photoFinishNum + suffix0);
                        ifAppend = true;
                    }
                    if (videoFinishNum > 0) {
                        // The first item follows a space and later ones follow a comma, so the
                        // list reads naturally whichever kinds are present.
                        finalText += ((!ifAppend ? " " : ", ") + videoFinishNum + suffix1);
                        ifAppend = true;
                    }
                    if (audioFinishNum > 0) {
                        finalText += ((!ifAppend ? " " : ", ") + audioFinishNum + suffix2);
                        ifAppend = true;
                    }
                    // When all three counts are zero the text becomes "Finished backing up 0
                    // file."
                    if (photoFinishNum == 0 && videoFinishNum == 0 && audioFinishNum == 0) {
                        finalText += " 0 file";
                    }
                    finalText += ".";
                    XLog.logINFOToFile(TAG, "Backup service putANotify finished!");
                    // Today's date is stored before posting, so later passes on the same day skip
                    // the summary.
                    SystemSettings.SetValueByKey(Commonparams.last_Backup_notify_Time, curTime);
                    // backup completed.....
                    putANotify(finalText, 1189);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the queue into an array for BackupAllTasks, so removing from or clearing the queue
     * afterwards does not change the tasks already handed over.
     */
    private void StartTaskQueue() {
        if (backupTaskQueue.size() <= 0) // in order to avoid NULL
            return;

        SyncTaskRecord[] tasks = new SyncTaskRecord[backupTaskQueue.size()];// 这个数组的个数就是队列backupTaskQueue的大小
        backupTaskQueue.toArray(tasks);// 将队列backupTaskQueue里面的元素存放到名为task的SyncTaskRecord数组里面

        XLog.logINFOToConsole(TAG, "start Synching all");

        backupAlltasks = new BackupAllTasks(tasks, mContext, backup_binder);
        backupAlltasks.StartAllTasks("BackupService");
        XLog.logINFOToConsole(TAG, "end synched all");
    }

    /**
     * 从任务的队列里面得到一个任务，得到了也不一定会从队列里面删除该任务，如果makesure等于true代表得到了任务，也删除了
     */
    private SyncTaskRecord GetRemoveTaskFromQueue(long DBID, boolean makeSure) {
        // Returns the first record with a matching DBID, removing it only when makeSure is true;
        // an empty queue or no match returns null.
        Iterator<SyncTaskRecord> items = backupTaskQueue.iterator();
        if (!items.hasNext()) {
            return null;
        }
        while (items.hasNext()) {
            SyncTaskRecord item = items.next();
            if (item.DBID == DBID) {
                if (makeSure) {
                    backupTaskQueue.remove(item);
                }
                return item;
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        XLog.logINFOToConsole("0904", "on bind");

        return backup_binder;
    }

    /**
     * Bridges the service, the task runner and an optional UI handler; each UI call does nothing
     * while no handler is set.
     */
    public class BackupBinder extends Binder {
        private ITransferTaskManagerProgressHandler uiChangeHandler = null;

        public BackupBinder() {
            super();
        }

        public BackupService getService() {
            return BackupService.this;
        }

        void setConnection(ServiceConnection conn) {
            connection = conn;
        }

        void SetupUIHandler(ITransferTaskManagerProgressHandler uiChangeHandler) {
            this.uiChangeHandler = uiChangeHandler;
        }

        /**
         * Without a UI handler this is false.
         */
        boolean shouldDoBackup() {
            return uiChangeHandler != null && uiChangeHandler.shouldForceBack();
        }

        void setShouldDoBackup(boolean isForceAuto) {
            if (uiChangeHandler != null)
                uiChangeHandler.setForceBack(isForceAuto);
        }

        void Update(ProgressInfo message) {
            if (uiChangeHandler != null)
                uiChangeHandler.Update(message);
        }

        void UpdateScan(ProgressInfo message) {
            if (uiChangeHandler != null) {
                uiChangeHandler.UpdateScan(message);
            }
        }

        void refreshMediaThumb(String filePath) {
            if (uiChangeHandler != null) {
                uiChangeHandler.refreshMediaThumb(filePath);
            }
        }

        void refreshMediaThumb(String filePath, boolean isInMediaScanner) {
            if (uiChangeHandler != null) {
                uiChangeHandler.refreshMediaThumb(filePath, isInMediaScanner);
            }
        }

        /**
         * A DBID of zero or less stops the whole run; a positive DBID only removes that record
         * from the queue and does not touch tasks already handed to BackupAllTasks.
         */
        public void cancel(long DBID) {
            if (DBID <= 0) {
                if (backupAlltasks != null) {
                    backupAlltasks.Stop();
                }
            } else {//运行至此,表示要终止的任务还没开始运行,则此时从备份列表中把这个除去
                GetRemoveTaskFromQueue(DBID, true);
            }
        }

        void cancelTaskByDel(long id) {
            cancel(id);
        }

        /**
         * Stops and clears everything and closes the service, so onHandleIntent sees neither wait
         * flag when StartTaskQueue returns.
         */
        void cancelAllTask() {
            if (backupAlltasks != null) {
                backupAlltasks.Stop();
            }

            backupTaskQueue.clear();
            XLog.logINFOToFile(TAG, "do service end in cancelAllTask()...");
            closeService();
        }

        /**
         * Stops all tasks because of a network error; the service waits for the network.
         */
        void cancelAllTask(boolean bInNetError, String from) {
            LogUtil.logBackUpInfoToFile("cancelAllTask inNetError\uff0c "
                    + "form::" + from);
            if (backupAlltasks != null) {
                backupAlltasks.Stop();
            }

            // Clearing the queue means the restarted pass rebuilds its tasks from the database.
            backupTaskQueue.clear();

            // try to wait net connect
            mInNetError = bInNetError;

            // add issue
            if (backupAlltasks != null) {
                backupAlltasks.addIssuesInEventsLogs(11);
            }
        }

        /**
         * Called by the battery receiver: stops the tasks and sets the flag that onHandleIntent
         * waits on after StartTaskQueue returns.
         */
        void cancelAllTask_power(boolean bInLowerPower) {
            if (backupAlltasks != null) {
                backupAlltasks.Stop();
            }

            backupTaskQueue.clear();
            // 电量不足时尝试等待.
            mInLowerPower = bInLowerPower;
        }

        /**
         * The battery receiver passes false here to end the low-power wait loop.
         */
        void power_on(boolean bInLowerPower) {
            mInLowerPower = bInLowerPower;
        }

        public int getProgress() {
            return 0;
        }
    }

    // 电池电量广播接收类
    private class BatteryPowerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;

            int current = bundle.getInt(BatteryManager.EXTRA_LEVEL);  // 获得当前电量
            int total = bundle.getInt(BatteryManager.EXTRA_SCALE);    // 获得总电量
            // EXTRA_PLUGGED is 0 on battery; the default -1, used when the extra is missing, also
            // counts as charging.
            int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1); // 充电状态

            isCharged = status != 0;
            mPowerPercent = current * 1.0f / total;
            XLog.logINFOToConsole("Charge status:: ", isCharged + "---" + mPowerPercent);
            if (!isCharged && mPowerPercent < power_pause) {
                // try to stop, move to next processor
                if (backup_binder != null) {
                    backup_binder.cancelAllTask_power(true);
                }
                // add issue
                if (backupAlltasks != null) {
                    backupAlltasks.addIssuesInEventsLogs(12);
                }
            }

            if (isCharged || mPowerPercent >= power_resume) {
                if (backup_binder != null) {
                    backup_binder.power_on(false);
                }
            }
        }
    }

    /**
     * Creates a low-importance channel and puts the service in the foreground with a notification
     * that the user cannot clear and that opens FileFolderList when tapped.
     */
    private void showMsg() {
        String NOTIFICATION_CHANNEL_ID_SELF_UPLOAD = "filemanager_backup";
        NotificationChannel mchannel_upload = new NotificationChannel(NOTIFICATION_CHANNEL_ID_SELF_UPLOAD,
                "DriveHQ FileManager", NotificationManager.IMPORTANCE_LOW);
        mchannel_upload.enableLights(false);
        mchannel_upload.enableVibration(false);
        mchannel_upload.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.onehos),
                Notification.AUDIO_ATTRIBUTES_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mchannel_upload);
        }

        Intent _intent = new Intent();
        _intent.setClassName(getApplicationContext(), "dhq.filemanagerforandroid.FileFolderList");
        // FLAG_IMMUTABLE must be given for pending intents on API 31 and above.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pen = PendingIntent.getActivity(getApplicationContext(), 0, _intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_SELF_UPLOAD);
        builder.setContentTitle("DriveHQ FileManager")
                .setContentText("FileManager is backing up your photos and videos.")
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.onehos))
                .setContentIntent(pen)
                .setVibrate(new long[]{0});
        builder.setSmallIcon(LocalResource.getInstance().GetDrawableID("icon"));
        Notification n = builder.build();
        n.priority = Notification.PRIORITY_MAX;
        n.flags = Notification.FLAG_NO_CLEAR;
        // This foreground id differs from the summary id 1189 and the power id 1190, so those
        // notices do not replace it.
        startForeground(1111108, n);
    }

    /**
     * Posts only on API 26 and above; id 1190 goes to a high-importance power channel and any
     * other id to a low-importance normal channel.
     */
    private void putANotify(String text, int notifyId) {
        if (Build.VERSION.SDK_INT >= 26) {
            int notifyImportance = NotificationManager.IMPORTANCE_LOW;
            if (notifyId == 1190) {
                notifyImportance = NotificationManager.IMPORTANCE_HIGH;
            }
            String NOTIFICATION_CHANNEL_ID_SELF_UPLOAD = notifyId == 1190 ? "filemanager_power" : "filemanager_normal";
            NotificationChannel mchannel_upload = new NotificationChannel(NOTIFICATION_CHANNEL_ID_SELF_UPLOAD,
                    "DriveHQ FileManager", notifyImportance);
            mchannel_upload.enableLights(false);
            mchannel_upload.enableVibration(false);
            mchannel_upload.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + com.example.filemanagermobileui.R
                            .raw.onehos),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            notificationManager.createNotificationChannel(mchannel_upload);
            Intent _intent = new Intent();
            _intent.setClassName(getApplicationContext(), "dhq.filemanagerforandroid.FileFolderList");
            int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pen = PendingIntent.getActivity(getApplicationContext(), 0, _intent, flags);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID_SELF_UPLOAD);
            builder.setContentTitle(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setAutoCancel(true)
                    .setContentIntent(pen)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(notifyImportance)
                    .setVibrate(new long[]{0})
                    .setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" +
                            com.example.filemanagermobileui.R.raw.onehos));
            builder.setSmallIcon(R.drawable.icon);
            Notification n = builder.build();

            // 如果电量不够点击service不自动关闭
            if (notifyId == 1190) {
                n.flags = Notification.FLAG_ONGOING_EVENT;
            } else {
                n.flags = Notification.FLAG_AUTO_CANCEL;
            }

            // Send the notification.
            NotificationManager notifier = (NotificationManager) getApplicationContext()
                    .getSystemService(
                            NOTIFICATION_SERVICE);
            if (notifier == null) {
                return;
            }
            notifier.notify(notifyId, n);
        }
    }
}
