/*
 * Runs as a started Android service that, while the "ISLOGIN" setting reads "1", walks every
 * stored sync task and attaches a FolderObserver to the local folder of each task whose state is
 * "auto". Each observer gets this service as its context and the task's database ID. The login
 * setting is read again after every record, so a logout stops the scan early. The cursor and
 * database are closed before returning START_NOT_STICKY.
 */
package dhq.base;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import dhq.common.data.SyncDBOperate;
import dhq.common.data.SyncTaskRecord;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;

public class FolderObserverServiceBase extends Service {
    public SyncDBOperate SyncTaskDB = null;

    SyncTaskRecord sync_taskrecord = null;

    private String TAG = "FolderObserverServiceBase";


    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public void onDestroy() {

    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        SystemSettings _sysset = new SystemSettings(this);
        String loginstate = _sysset.GetValue("ISLOGIN", 0L);
        // When the user is not logged in, the method returns before any database is opened.
        if (loginstate.equals("1") == false) return 0;
        sync_taskrecord = new SyncTaskRecord();
        SyncTaskDB = new SyncDBOperate(this);
        Cursor cursor = SyncTaskDB.loadAllSyncTaskRecord();
        // A null cursor means there is nothing to scan, so the database is closed at once.
        if (cursor == null) {
            SyncTaskDB.close();
            return 0;
        }
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            sync_taskrecord = SyncTaskDB.CursorToSyncTaskRecord(cursor);
            // A record that fails to convert is skipped, but the cursor must still advance or the
            // loop would never end.
            if (sync_taskrecord == null)
            {
                cursor.moveToNext();
                continue;
            }
            Log.d(TAG,sync_taskrecord.customerID + "   " + ApplicationBase.getInstance().Customer.Username);


            if (sync_taskrecord.SyncingState.equals("auto")) {


                FolderObserver fo = new FolderObserver(sync_taskrecord.localFolderPath);
                // mContext is static, so each assignment replaces the context used by every
                // observer.
                fo.mContext = this;
                fo.taskID1 =  sync_taskrecord.DBID;
                fo.startWatching();
            }
            cursor.moveToNext();
            loginstate = _sysset.GetValue("ISLOGIN", 0L);
            if (loginstate.equals("1") == false) {
                break;
            }
        }
        cursor.close();
        SyncTaskDB.close();
        return Service.START_NOT_STICKY;
    }
}
