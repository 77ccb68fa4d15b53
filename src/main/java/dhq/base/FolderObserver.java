/*
 * Watches one folder through Android's FileObserver and reacts to modify, create and delete events
 * by starting a new thread that passes the instance's task ID to the sync service; access events
 * are only logged. The Context and the lock are static, so every instance shares them, while
 * taskID1 belongs to each instance and must be set before watching begins.
 */
package dhq.base;

import android.content.Context;
import android.os.FileObserver;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FolderObserver extends FileObserver {
    private static Lock mLock = new ReentrantLock();
    public static Context mContext = null;
    public static String  TAG = "FolderObserver";
    public long taskID1 = 0;
    public FolderObserver(String path) {
        super(path);
    }

    public FolderObserver(String path, int mask) {
        super(path, mask);

    }

    public void onEvent(int event, String path) {
        // Masking with ALL_EVENTS drops flag bits outside the event set, such as the directory
        // flag, so the cases still match; any other event falls through with no action.
        switch (event&FileObserver.ALL_EVENTS) {
            case  FileObserver.ACCESS:
                Log.d(TAG,"access " +  path);
                break;
            case  FileObserver.MODIFY:
                Log.d(TAG,"modify " +  path);
                STARTSyncService(taskID1);
                break;
            case  FileObserver.CREATE:
                     Log.d(TAG,"create " +  path);
                 STARTSyncService(taskID1);
                break;
            case  FileObserver.DELETE:
                 Log.d(TAG,"delete " +  path);
                STARTSyncService(taskID1);
                break;
        }

    }





    /**
     * Each call spawns its own thread, so a burst of events starts one thread per event.
     */
    public  void STARTSyncService(final long taskID)
    {
        new Thread( new Runnable(){

            public void run() {
               Looper.myLooper();
               // Each thread is new, so prepare runs only once per thread.
               Looper.prepare();
               FolderObserver.this.StartSyncService(FolderObserver.mContext, taskID);
            }
        }).start();
    }

    /**
     * A task is started only while the sync service is already running and the ID is positive, so
     * the default taskID1 of 0 is ignored.
     */
    public void StartSyncService(Context context,long taskID) {
        if (SyncServiceBase.isRunning==true)
        {
            if(taskID>0)
            {
                SyncServiceBase.StartTask(taskID);
            }
        }
        else
        {
            mLock.lock();
            if (SyncServiceBase.isRunning==true)
            {

            }
            else
            {

            }
            mLock.unlock();
        }





    }
}
