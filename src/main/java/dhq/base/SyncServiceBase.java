package dhq.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** The folder sync service: runs the sync tasks (local folder to/from cloud folder); bound through SyncBinder. */
public class SyncServiceBase extends Service {
    /** Whether a sync task runs now. */
    public static boolean isRunning;

    /** Starts the sync task of that id. */
    public static void StartTask(long taskID) { /* STUB */ }

    @Override
    public IBinder onBind(Intent intent) { /* STUB */ return null; }

    /** Binder of the running service. */
    public static class SyncBinder extends Binder {
        /** Cancels the sync task of that id. */
        public void cancel(long taskID) { /* STUB */ }
    }
}
