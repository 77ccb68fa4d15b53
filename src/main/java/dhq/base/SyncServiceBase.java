package dhq.base;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.SyncDBOperate;
import dhq.common.data.SyncTaskRecord;
import dhq.common.util.ApplicationBase;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The folder sync service: runs the queued sync tasks one after another. A task ("ltoc", "ctol" or
 * "both") uploads the files of its local folder that the cloud folder lacks or holds in another size,
 * and/or downloads the cloud files the local folder lacks. Cancelled through SyncBinder.
 */
public class SyncServiceBase extends Service {
    /** Whether the service runs (and takes tasks). */
    public static boolean isRunning;
    private static final LinkedBlockingQueue<Long> queue = new LinkedBlockingQueue<>();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();
    private Thread worker;

    /** Queues the sync task of that id. */
    public static void StartTask(long taskID) {
        cancelled.remove(taskID);
        if (!queue.contains(taskID)) {
            queue.offer(taskID);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        worker = new Thread(() -> {
            try {
                while (true) {
                    long taskID = queue.take();
                    SyncTaskRecord task = findTask(taskID);
                    if (task != null && !cancelled.contains(taskID)) {
                        sync(task);
                    }
                }
            } catch (InterruptedException e) {
                // the service stops
            }
        });
        worker.start();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        worker.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new SyncBinder();
    }

    private SyncTaskRecord findTask(long taskID) {
        SyncDBOperate db = new SyncDBOperate(this);
        Cursor cursor = db.loadAllSyncTaskRecord();
        SyncTaskRecord found = null;
        while (cursor != null && found == null && cursor.moveToNext()) {
            SyncTaskRecord record = db.CursorToSyncTaskRecord(cursor);
            if (record.DBID == taskID) {
                found = record;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return found;
    }

    private void sync(SyncTaskRecord task) {
        FuncResult<List<ObjItem>> listing = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0, 0, task.cloudFolderPath, true);
        File[] localFiles = new File(task.localFolderPath).listFiles(File::isFile);
        if (listing == null || !listing.Result || localFiles == null) {
            XLog.logINFOToFile("SyncServiceBase", "sync task " + task.DBID + " cannot list its folders");
            return;
        }
        Map<String, ObjItem> cloudFiles = new HashMap<>();
        for (ObjItem item : listing.ObjValue) {
            if (item.ObjType == 1) {
                cloudFiles.put(item.ObjName.toLowerCase(Locale.ROOT), item);
            }
        }
        if (!"ctol".equals(task.SyncMode)) {
            for (File file : localFiles) {
                ObjItem cloud = cloudFiles.get(file.getName().toLowerCase(Locale.ROOT));
                if (cancelled.contains(task.DBID)) {
                    return;
                }
                if (cloud == null || cloud.ObjSize != file.length()) {
                    ApplicationBase.getInstance().apiUtil.UploadFile(task.cloudFolderPath, file, 0, true, String.valueOf(task.DBID), null);
                }
            }
        }
        if (!"ltoc".equals(task.SyncMode)) {
            for (ObjItem item : cloudFiles.values()) {
                File local = new File(task.localFolderPath, item.ObjName);
                if (cancelled.contains(task.DBID)) {
                    return;
                }
                if (!local.exists()) {
                    download(item, local);
                }
            }
        }
    }

    private void download(ObjItem item, File local) {
        File part = new File(local.getPath() + ".part");
        try (OutputStream os = new FileOutputStream(part)) {
            String query = "FilePath=" + URLEncoder.encode(item.ObjPath, "UTF-8") + "&size=" + item.ObjSize;
            FuncResult<String> result = ApplicationBase.getInstance().apiUtil.DownloadFile(0, 0, query, os, -1, null, local.getPath());
            os.close();
            if (result != null && result.Result && part.renameTo(local)) {
                return;
            }
        } catch (IOException e) {
            XLog.logINFOToFile("SyncServiceBase", "download of " + item.ObjPath + " failed: " + e);
        }
        part.delete();
    }

    /** Binder of the running service. */
    public static class SyncBinder extends Binder {
        /** Cancels the sync task of that id (queued or running). */
        public void cancel(long taskID) {
            cancelled.add(taskID);
            queue.remove(taskID);
        }
    }
}
