/*
 * Downloads cloud files into the local cache from a foreground service. Each start intent becomes
 * a CacheFileFolderItem in taskQueue. One WorkerThread at a time takes items and lists a type-0
 * path through the API, or wraps any other type as a single entry. It checks free space, downloads
 * each object-type-1 entry that is missing or has the wrong size, and queues other entries for a
 * breadth-first walk when cacheSubs is set. Download progress reaches SendMessageToUI, which
 * redraws the notification through showMsg and getSpeed. A partial wake lock is held from onCreate
 * to onDestroy.
 */
package dhq.filemanagerforandroid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import dhq.common.api.APIUtil;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;
import dhq.data.CacheFileFolderItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

public class CacheDirectoryService extends Service {
    final private String TAG = "Cache-Directory-Service";
    /**
     * Shared by the foreground progress notification and the low-space notice posted by
     * putANotify, so that notice takes the same notification slot.
     */
    final private int cache_notify_id = 110029;

    /**
     * Cloud path of the file being downloaded; written by the worker thread and read on the main
     * thread by SendMessageToUI for the notification title and by getSpeed to detect a change of
     * file.
     */
    private String currentFileUrl = "";
    private APIUtil apiUtil = null;
    private final CacheFileFolderItem CurrentHandleItem = null;
    /**
     * Paths still to visit for the current task; the worker polls from the head and offers
     * subfolders at the tail, so the walk is breadth-first. It is cleared at the start of each
     * run.
     */
    private ConcurrentLinkedDeque<String> cacheTasks = null;
    private SendMessageToUI mUIHandler = null;
    /**
     * Items from start intents waiting for the worker; filled on the main thread and polled by
     * both the main thread and the worker, hence the concurrent deque built in onCreate.
     */
    private Queue<CacheFileFolderItem> taskQueue;
    /**
     * Replaced with a new instance whenever a task must start on a thread that has already been
     * started, because a Thread can run only once.
     */
    private WorkerThread workerThread;
    /**
     * Partial wake lock keeping the CPU on while caching; stays null when PowerManager is
     * unavailable.
     */
    private PowerManager.WakeLock wakeLock;

    public CacheDirectoryService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskQueue = new ConcurrentLinkedDeque<>();
        workerThread = new WorkerThread();
        mUIHandler = new SendMessageToUI();
        if (apiUtil == null) {
            apiUtil = new APIUtil(getApplicationContext());
        }
        cacheTasks = new ConcurrentLinkedDeque<>();

        PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager no wake lock is taken, and the null check in onDestroy then skips
        // the release.
        if (mgr==null) //PowerManager not exist！
            return;
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CacheDirectoryService.class.getName());
        // Acquired without a timeout, so it stays held until onDestroy releases it.
        wakeLock.acquire();//request lock
    }

    @Override
    public void onDestroy() {
        if(wakeLock!=null)
        {
            wakeLock.release();//release lock
            wakeLock = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // showMsg calls startForeground, so from API 26 the service enters the foreground on
            // every start command, the stop command included.
            showMsg("Caching...", "0%", 0, 0, 0);
        }

        if (intent != null && "STOP_SERVICE".equals(intent.getAction())) {
            //应该告知正在查询或下载线程：停止执行
            workerThread.setIsExecutingTask(false);

            stopForeground(true); // 清除通知
            stopSelf();// 停止服务
            return Service.START_NOT_STICKY;
        }

        if (intent != null) {
            // Missing extras default to type 0 (list the path), no subfolders and size 0.
            CacheFileFolderItem item = new CacheFileFolderItem();
            item.path = intent.getStringExtra("path");
            item.type = intent.getIntExtra("type", 0);
            item.cacheSubs = intent.getBooleanExtra("cacheSub", false);
            item.objSize = intent.getLongExtra("objSize", 0);
            taskQueue.offer(item);
        }
        // 检查是否有任务需要执行
        if (!taskQueue.isEmpty() && !workerThread.isExecutingTask()) {
            CacheFileFolderItem item = taskQueue.poll();
            // 在后台线程中执行任务
            workerThread.setIsExecutingTask(true);
            workerThread.executeTask(item);
        }
        // Not sticky, so the system does not recreate a killed service unless new start intents
        // are pending.
        return START_NOT_STICKY;
    }

    /**
     * Runs one task at a time off the main thread; its executingTask flag is also read and cleared
     * by onStartCommand on the main thread.
     */
    private class WorkerThread extends Thread {
        private boolean executingTask;
        private CacheFileFolderItem currentTask;

        public boolean isExecutingTask() {
            return executingTask;
        }

        public void setIsExecutingTask(boolean executingTask) {
            this.executingTask = executingTask;
        }

        /**
         * Starts this thread for the task; if it has already been started, it marks this instance
         * idle, installs a fresh WorkerThread in the service and hands the task to that one.
         */
        public void executeTask(CacheFileFolderItem task) {
            if (getState() != Thread.State.NEW) {
                executingTask = false;
                workerThread = new WorkerThread();
                workerThread.executeTask(task);
                return;
            }
            currentTask = task;
            executingTask = true;
            // 启动新线程执行任务
            start();
        }

        @Override
        public void run() {
            // Each run starts a new walk from the task's root path, dropping anything left from an
            // earlier thread.
            cacheTasks.clear();
            cacheTasks.offer(currentTask.path);

            do {
                String p = cacheTasks.poll();
                if (!TextUtils.isEmpty(p)) {
                    FuncResult<List<ObjItem>> res;
                    // Type 0 lists the current path p through the API; any other type builds a
                    // one-entry result from the task itself, using the task path rather than p.
                    if (currentTask.type == 0) {
                        res = apiUtil.GetFileFolderList2(0, 0, p, true);
                    } else {
                        ObjItem item = new ObjItem();
                        item.ObjPath = currentTask.path;
                        item.ObjSize = currentTask.objSize;
                        item.ObjType = currentTask.type;
                        List<ObjItem> tmp = new ArrayList<>();
                        tmp.add(item);
                        res = new FuncResult<>();
                        res.Result = true;
                        res.ObjValue = tmp;
                    }

                    if (res != null && res.Result && res.ObjValue != null) {
                        // Sums the sizes of every listed entry, folders included, as the space
                        // this batch may need.
                        long total = 0;
                        for (ObjItem item : res.ObjValue) {
                            total += item.ObjSize;
                        }
                        // Stops the whole service if free internal storage minus the batch size
                        // falls under 50 MiB (52,428,800 bytes); e.g. 200 MiB free and a 160 MiB
                        // batch leaves 40 MiB, so caching stops and a notice is posted. Items
                        // still in taskQueue are not processed by this thread.
                        if (StorageUtil.getAvailableInternalMemorySize() - total < 50 * 1024 * 1024) {
                            setIsExecutingTask(false);
                            stopForeground(true);
                            stopSelf();
                            putANotify(getResources().getString(R.string.cache_folder_issue1), cache_notify_id);
                            return;
                        }
                        for (ObjItem item : res.ObjValue) {
                            if (item.ObjType == 1) {
                                // Kept in the service field so the progress handler and getSpeed
                                // can see which file is downloading.
                                currentFileUrl = item.ObjPath;
                                String filePath = PathUtil.GetCachedFilePath(currentFileUrl, "");
                                // Entries with no cache location are skipped.
                                if (TextUtils.isEmpty(filePath)) continue;

                                File localFile = new File(filePath);
                                // A cached copy whose length matches the listed size is kept; any
                                // other copy is removed before the server size is checked.
                                if (localFile.exists() && localFile.length() == item.ObjSize) {
                                    continue;
                                } else {
                                    localFile.delete();
                                }
                                // Asks the server for the file's current details; its size goes
                                // into the download query and decides whether a local copy is
                                // complete.
                                FuncResult<ObjItem> res1 = ApplicationBase.getInstance().apiUtil.GetFileDetail(currentFileUrl);

                                String url = "";
                                try {
                                    // The query carries the URL-encoded path; paths beginning with
                                    // two backslashes also get share=true.
                                    url = "FilePath=" + URLEncoder.encode(currentFileUrl, "UTF-8");
                                    if (currentFileUrl.startsWith("\\\\")) {
                                        url += "&share=true";
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // When the detail call succeeds the size is appended, left blank
                                // if no detail object came back.
                                if (res1.Result) {
                                    if (res1.ObjValue == null) {
                                        url += "&size=";
                                    } else {
                                        url += "&size=" + res1.ObjValue.ObjSize;
                                    }
                                }

                                // Without a detail object there is no size to compare against, so
                                // the file is skipped.
                                if (res1.ObjValue == null) {
                                    continue;
                                }

                                // Compares again with the server size: a copy of another length is
                                // deleted, and one of equal length counts as already cached.
                                localFile = new File(filePath);
                                if (localFile.exists() && localFile.isFile()) {
                                    if (localFile.length() != res1.ObjValue.ObjSize) {
                                        localFile.delete();
                                    }
                                }

                                if (localFile.exists() && localFile.isFile()) {
                                    if (localFile.length() == res1.ObjValue.ObjSize) {
                                        continue;//transferred before
                                    }
                                }

                                // The download is written to a sibling file ending in .part; if no
                                // output stream can be opened the file is skipped.
                                File tempFile = new File(filePath + ".part");
                                OutputStream os = null;
                                try {
                                    os = StorageUtil.getOutputStream(tempFile, ApplicationBase.getInstance().getApplicationContext());
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    continue;
                                }
                                // Progress is posted to mUIHandler, which updates the notification
                                // on the main thread.
                                FuncResult<String> df = ApplicationBase.getInstance().apiUtil.DownloadFile(0, 0, url, os, -1, mUIHandler, filePath);
                                Log.e("get_detail", "------****to download inner end  @@@@");

                                // Status 10002 and any failed result both remove the partial file
                                // so a later run starts clean.
                                if (df.status != null) {
                                    if (df.status.equalsIgnoreCase("10002")) {
                                        if (tempFile.exists()) {
                                            tempFile.delete();
                                        }
                                    }
                                }

                                if (!df.Result) {
                                    if (tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                }
                            } else if (currentTask.cacheSubs) {
                                cacheTasks.offer(item.ObjPath);
                            }
                        }
                    }
                }
                // When this task's paths are used up and the service was not stopped, the next
                // queued task continues on the same thread with its own type and cacheSubs.
                if (cacheTasks.size() == 0 && !taskQueue.isEmpty() && executingTask) {
                    currentTask = taskQueue.poll();
                    executingTask = true;
                    cacheTasks.offer(currentTask.path);
                }
            } while (cacheTasks.size() > 0 && executingTask);

            // Takes a task queued after the last check; it runs on a fresh WorkerThread because
            // this one cannot be restarted. With nothing left, or after a stop, the service stops
            // itself.
            if (!taskQueue.isEmpty() && isExecutingTask()) {
                CacheFileFolderItem item = taskQueue.poll();
                workerThread.executeTask(item);
            } else {
                setIsExecutingTask(false);
                stopForeground(true);
                stopSelf();// 停止服务
            }
        }
    }

    /**
     * Builds the progress notification for the current file and posts it with startForeground
     * under cache_notify_id, so each call replaces the previous one. progress is 0 to 100 for the
     * progress bars; downloadedSize and totalSize are shown as formatted sizes, and downloadedSize
     * also feeds getSpeed.
     */
    public void showMsg(String titleStr, String percentStr, int progress, long downloadedSize, long totalSize) {
        XLog.logINFOToConsole("Cache-Directory-Service", "Cache--Directory--Service--" + titleStr);
        // Compact layout with only title and progress bar, used as the collapsed view above API R.
        RemoteViews notificationView_old = new RemoteViews(getPackageName(), com.example.filemanagermobileui.R.layout.cus_notify_open_file_little);
        notificationView_old.setTextViewText(com.example.filemanagermobileui.R.id.titleStr, titleStr);
        notificationView_old.setProgressBar(com.example.filemanagermobileui.R.id.progressBar, 100, progress, false);

        RemoteViews notificationView;
        // Above API R the full layout becomes the expanded view; on older releases it serves as
        // both the collapsed and the expanded view.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            notificationView = new RemoteViews(getPackageName(), com.example.filemanagermobileui.R.layout.cus_notify_cache_file);
        } else {
            notificationView = new RemoteViews(getPackageName(), com.example.filemanagermobileui.R.layout.cus_notify_cache_file_old);
        }
        notificationView.setTextViewText(com.example.filemanagermobileui.R.id.titleStr, titleStr);
        notificationView.setTextViewText(com.example.filemanagermobileui.R.id.percentStr, percentStr);
        String currentTimeStr = StringUtil.getShortTimeStr(new Date());
        notificationView.setTextViewText(com.example.filemanagermobileui.R.id.timeStr, currentTimeStr);
        // getSpeed keeps state between calls, so each refresh measures the rate since the previous
        // one.
        String speedStr = getSpeed(downloadedSize);
        notificationView.setTextViewText(com.example.filemanagermobileui.R.id.speedStr, speedStr);
        notificationView.setProgressBar(com.example.filemanagermobileui.R.id.progressBar, 100, progress, false);
        notificationView.setTextViewText(com.example.filemanagermobileui.R.id.sizeStr, StringUtil.FormatStorage(downloadedSize) + "/" + StringUtil.FormatStorage(totalSize));

        NotificationChannel mNotificationChannel = null;

        final String CHANNEL_ID = "filemanager_normal";
        final String CHANNEL_Name = "DriveHQ FileManager";
        // NotificationChannel needs API 26; both calls to showMsg in this class check that level
        // first.
        mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_Name, NotificationManager.IMPORTANCE_LOW);
        mNotificationChannel.enableLights(false);
        mNotificationChannel.enableVibration(false);

        Uri sound1 = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + dhq.common.ui.R.raw.onehos);
        mNotificationChannel.setSound(sound1, Notification.AUDIO_ATTRIBUTES_DEFAULT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mNotificationChannel);
        }
        Intent notificationIntent = new Intent();
        // Tapping the notification opens the FileFolderList activity.
        notificationIntent.setClassName(getApplicationContext(), "dhq.filemanagerforandroid.FileFolderList");

        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, flag);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setGroupSummary(false)
                .setGroup("group_trans")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + dhq.common.ui.R.raw.onehos))
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{0});

        // The cancel button sends STOP_SERVICE back to onStartCommand.
        Intent stopIntent = new Intent(this, CacheDirectoryService.class);
        stopIntent.setAction("STOP_SERVICE");
        flag = 0;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is set there
        // and no flag before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flag = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, flag);
        notificationView.setOnClickPendingIntent(com.example.filemanagermobileui.R.id.cancel_action, stopPendingIntent);


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            mBuilder.setCustomBigContentView(notificationView)
                    .setCustomContentView(notificationView_old);
        } else {
            mBuilder.setCustomContentView(notificationView)
                    .setCustomBigContentView(notificationView);
        }

        mBuilder.setSmallIcon(LocalResource.getInstance().GetDrawableID("icon"));
        Notification mNotification = mBuilder.build();

        mNotification.priority = Notification.PRIORITY_MAX;
        // Assigning replaces every flag the builder set with FLAG_NO_CLEAR alone, so clear-all
        // does not remove the progress notification.
        mNotification.flags = Notification.FLAG_NO_CLEAR;

        startForeground(cache_notify_id, mNotification);
    }

    /**
     * Speed state carried between getSpeed calls: the last text shown, the file it was measured
     * for, and the time and byte count of the previous sample.
     */
    private String lastSpeed = "";
    private String lastUrl = "";
    private long lastTime = 0;
    private long lastTransferredSize = 0;
    private float speedTemp = 0;

    /**
     * Returns the rate since the previous call as formatted bytes followed by "/s "; e.g. 512,000
     * more bytes after 500 ms gives 512000 / 0.5 = 1,024,000 bytes per second. A new file only
     * records a fresh baseline, and a new file, a zero interval, a shrinking byte count or a zero
     * rate all return the last text.
     */
    public String getSpeed(long currentLength) {
        String returnStr = "";
        float speed = 0;
        if (!lastUrl.equalsIgnoreCase(currentFileUrl)) {
            lastUrl = currentFileUrl;
            lastTime = System.currentTimeMillis();

            lastTransferredSize = currentLength;
            return lastSpeed;
        } else {
            long time = System.currentTimeMillis() - lastTime;//ms
            lastTime = System.currentTimeMillis();

            if (time <= 0) return lastSpeed;

            long len = currentLength - lastTransferredSize;
            lastTransferredSize = currentLength;
            if (len < 0) return lastSpeed;

            // Bytes gained divided by elapsed seconds, truncated to a whole number.
            speed = (int) (len * 1.0 / (time * 1.0 / 1000));
            if (speed <= 0) return lastSpeed;
            else speedTemp = speed;

            lastSpeed = StringUtil.FormatStorage((long) speed) + "/s ";
            returnStr = lastSpeed;
        }
        return returnStr;
    }

    /**
     * Posts a one-off notice on API 26 and later and shows nothing on older releases. notifyId
     * 1190 makes it high importance and ongoing; any other id makes it low importance and
     * auto-cancelling.
     */
    private void putANotify(String content, final int notifyId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mNotificationChannel = null;
            final String CHANNEL_ID = "filemanager_normal";
            final String CHANNEL_Name = "DriveHQ FileManager";
            int notify_level;
            if (notifyId == 1190) {
                notify_level = NotificationManager.IMPORTANCE_HIGH;
            } else {
                notify_level = NotificationManager.IMPORTANCE_LOW;
            }
            // Uses the same channel id as the progress notification from showMsg.
            mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_Name, notify_level);
            mNotificationChannel.enableLights(false);
            mNotificationChannel.enableVibration(false);

            Uri sound1 = Uri.parse("android.resource://" + getPackageName() + "/" + com.example.filemanagermobileui.R.raw.onehos);
            mNotificationChannel.setSound(sound1, Notification.AUDIO_ATTRIBUTES_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            notificationManager.createNotificationChannel(mNotificationChannel);
            Intent mViewIntent;
            mViewIntent = new Intent();
            mViewIntent.setClassName(getApplicationContext(), "dhq.filemanagerforandroid.FileFolderList");

            int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent mRequestIntent = PendingIntent.getActivity(getApplicationContext(), 0, mViewIntent, flag);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            mBuilder.setContentTitle(content)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setAutoCancel(true)
                    .setContentIntent(mRequestIntent)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(notify_level)
                    .setVibrate(new long[]{0})
                    .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + com.example.filemanagermobileui.R.raw.onehos));
            mBuilder.setSmallIcon(R.drawable.icon);

            Notification mNotification = mBuilder.build();

            // Assigning flags replaces those from the builder, so for ids other than 1190 the
            // setOngoing(true) above gives way to FLAG_AUTO_CANCEL alone.
            if (notifyId == 1190) {
                mNotification.flags = Notification.FLAG_ONGOING_EVENT;
            } else {
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            }

            NotificationManager notificationManager2 = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager2 == null) {
                return;
            }
            notificationManager2.notify(notifyId, mNotification);
        }
    }

    /**
     * Built in onCreate, so it runs on the main thread's Looper; turns progress messages from the
     * download into notification updates.
     */
    public class SendMessageToUI extends Handler {
        SendMessageToUI() {}

        @Override
        public void handleMessage(Message msg) {
            // Message 100 carries TotalSize and Loaded in its Bundle.
            if (msg.what == 100) {
                Bundle data = msg.getData();
                long totalSize = data.getLong("TotalSize");
                long downloadedSize = data.getLong("Loaded");

                int percent = 0;
                // Percent is truncated to an integer and stays 0 when the total is unknown: 3,000
                // of 7,000 bytes gives 0.428..., so 42.
                if (totalSize > 0) {
                    double per = (double) downloadedSize / totalSize;
                    percent = (int) (per * 100);
                }
                String percentStr = percent + " %";
                Log.i("Data", percent + "---" + downloadedSize + "/" + totalSize + " --- " + ((double) downloadedSize / totalSize * 1.0) * 100);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Skipped until the worker has set a current file; the title uses the file
                    // name after backslashes are turned into slashes.
                    if (!TextUtils.isEmpty(currentFileUrl)) {
                        showMsg("Caching..." + FileUtil.getName(currentFileUrl.replace("\\", "/")), percentStr, percent, downloadedSize, totalSize);
                    }
                }
            }
        }
    }
}
