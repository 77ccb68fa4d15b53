package dhq.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;

import androidx.core.app.NotificationCompat;

import dhq.common.data.FileSBItem;
import dhq.common.data.FileSaveBackDBCache;
import dhq.common.ui.R;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.base.FileManagerSaveBackUtil;
import dhq.common.util.xlog.XLog;

/**
 * Runs as a foreground service that repeatedly calls FileManagerSaveBackUtil.searchNewAndUp on a
 * background HandlerThread while holding a partial wake lock. The loop reposts itself every 6
 * seconds while shouldGenerateNextWorker stays true. When it turns false, the loop prunes the
 * local file map against the save-back database and stops the service, and onDestroy then releases
 * the wake lock and the thread. onStartCommand posts the required foreground notification, and
 * onBind hands out a Binder that returns the service instance.
 */
public class OpenFileMonitorService extends Service{

    private final String Tag = OpenFileMonitorService.class.getName();

    private final int opening_notify_id = 110239;

    private final String channelID_Open = "FileEdit_monitor";

    private PowerManager.WakeLock wakeLock = null;

    private final Binder mBinder = new Binder();

    /**
     * Lets a bound client get this service object directly within the same process.
     */
    public class Binder extends android.os.Binder {
        public OpenFileMonitorService getService() {
            return OpenFileMonitorService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XLog.logINFOToFile(Tag, "on create - OpenFileMonitorService");

        // Acquire a PowerManager.WakeLock
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            XLog.logINFOToFile(Tag, "on create powerManager on acquire");
            // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may switch off, and it is
            // held until onDestroy.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, OpenFileMonitorService.class.getName());
            wakeLock.acquire();
        }

        // Cleared before the first run, so the loop repeats only if searchNewAndUp sets it back to
        // true.
        FileManagerSaveBackUtil.shouldGenerateNextWorker = false;

        handlerThread = new HandlerThread("MyHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        // Only used for posting runnable, and handleMessage adds nothing beyond the default.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

// 创建 Runnable
        runnable = new Runnable() {
            @Override
            public void run() {
                // 执行耗时操作
                XLog.logINFOToFile(Tag, "begin doWork() in service -- OpenFileMonitorService");

                FileManagerSaveBackUtil.searchNewAndUp();

                if (FileManagerSaveBackUtil.shouldGenerateNextWorker) {
                    // Reposting this same Runnable makes the loop, and handler.removeCallbacks in
                    // onDestroy can cancel it.
                    handler.postDelayed(this, 6000);
                } else {
                    XLog.logINFOToFile(Tag, "quit with shouldGenerateNextWorker = false, quit monitor");
                    FileManagerSaveBackUtil.setupLocalFileMaps();
                    if(FileManagerSaveBackUtil.fileMaps.size() > 0){
                        FileSaveBackDBCache db = new FileSaveBackDBCache(ApplicationBase.getInstance());
                        for(String path : FileManagerSaveBackUtil.fileMaps.keySet()){
                            FileSBItem fsb = db.GetSingleItemByPath(path);
                            // A file with no database record is deleted, and its map entry is
                            // dropped in finally even if the delete throws.
                            if(fsb == null){
                                try{
                                    FileManagerSaveBackUtil.fileMaps.get(path).delete();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }finally{
                                    FileManagerSaveBackUtil.fileMaps.remove(path);
                                }
                            }else{
                                // Entries older than three days are dropped
                                if(System.currentTimeMillis()-fsb.modifyTime >= 259200000L){
                                    db.deleteItemByPath(path);
                                    try{
                                        FileManagerSaveBackUtil.fileMaps.get(path).delete();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }finally{
                                        FileManagerSaveBackUtil.fileMaps.remove(path);
                                    }
                                }
                            }
                        }
                    }
                    // Ends the service from the worker thread, which leads to onDestroy.
                    closeService();
                }
            }
        };

// 开始循环执行工作线程
        handler.post(runnable);

    }

    private HandlerThread handlerThread;
    private Handler handler;
    private Runnable runnable;

    @Override
    public void onDestroy() {
        XLog.logINFOToFile(Tag, "onDestroy -- monitor File Service");
        if (wakeLock != null) {
            wakeLock.release(); // release the WakeLock
            wakeLock = null;
        }
// 停止工作线程
        handler.removeCallbacks(runnable);
        handlerThread.quitSafely();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                showMsg("File Change Monitor", "Monitoring file changes to save back to cloud.");

        // The system won't recreate the service if it is killed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Creates a low-importance channel with lights and vibration off, then promotes the service to
     * the foreground with a notification that opens the file list activity by class name. It is
     * only called on Android O or later, where NotificationChannel exists.
     */
    public void showMsg(String title, String msg){

        NotificationChannel channelInstall = new NotificationChannel(
                channelID_Open,
                "DriveHQ FileManager",
                NotificationManager.IMPORTANCE_LOW
        );
        channelInstall.enableLights(false);
        channelInstall.enableVibration(false);
        channelInstall.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.onehos), Notification.AUDIO_ATTRIBUTES_DEFAULT);

        NotificationManager manager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager2 != null) {
            manager2.createNotificationChannel(channelInstall);
        }

        final Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), "dhq.filemanagerforandroid.FileFolderList");

        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent in place, and
        // FLAG_IMMUTABLE meets the mutability flag that newer Android releases require.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder ntfBuilder = new NotificationCompat.Builder(
                this, channelID_Open);

        ntfBuilder
                .setContentTitle(title)
                .setContentText(msg).setGroupSummary(false)
                .setGroup("group_trans2")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.onehos)).setContentIntent(pi).setVibrate(new long[]{0});

        ntfBuilder.setSmallIcon(LocalResource.getInstance().GetDrawableID("icon"));

        Notification ntf = ntfBuilder.build();
        ntf.priority = Notification.PRIORITY_MAX;
        // Assignment replaces any flags set by the builder, leaving only FLAG_NO_CLEAR.
        ntf.flags = Notification.FLAG_NO_CLEAR;
        // A fixed id means repeated start commands update one notification instead of adding more.
        startForeground(opening_notify_id, ntf);

    }

    public void closeService(){
        XLog.logINFOToFile(Tag, "close monitor File Service");
        try{
            // true removes the notification together with leaving the foreground state.
            stopForeground(true);
            XLog.logINFOToFile(Tag, "close monitor File Service...");
            OpenFileMonitorService.this.stopSelf();
        }catch (Exception e){
            XLog.logINFOToConsole(Tag, "close monitor File Service: "+ e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    /**
     * True only when both arguments are non-null and the package name contains one of three fixed
     * substrings. cls is only null-checked.
     */
    protected boolean isOurAPP(String pkgName, String cls) {
        return pkgName != null && cls != null
                && (pkgName.contains("DHQ.FileManagerForAndroid") || pkgName.contains("com.artifex.mupdfdemo") || pkgName.contains("com.example.player"));
    }
}
