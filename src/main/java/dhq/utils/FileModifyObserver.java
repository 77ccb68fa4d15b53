/*
 * Watches one folder for files closed after writing and keeps a history copy of each edited file.
 * On each such event for a name not ending in .tmp, the file's last-modified time is compared with
 * the time stored for that name. If it is newer, the file is copied into a temp file and then into
 * the fm_sbup_ver temp folder under its own name, and a local new_edited_file broadcast is sent.
 */
package dhq.utils;

import android.content.Intent;
import android.os.FileObserver;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.PathUtil;

import java.io.File;
import java.util.HashMap;

public class FileModifyObserver extends FileObserver {

    /**
     * changeTimeSet 文件变动时间
     */
    private HashMap<String, Long> changeTimeSet = new HashMap<>();
    private String mPath;
    private String historyPath = PathUtil.GetTempFileFolder("fm_sbup_ver");

    public FileModifyObserver(String path) {
        super(path, FileObserver.CLOSE_WRITE);
        mPath = path;
    }

    @Override
    public void startWatching() {
        super.startWatching();
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
    }

    @Override
    public void onEvent(int event, String path) {
        Log.d("testobserver","---event::: " + event +" : "+ path);
       // Event 8 is FileObserver.CLOSE_WRITE, the only event registered in the constructor;
       // skipping .tmp names also skips the copyTemp.tmp name this class writes.
       if(event == 8 && path != null && !path.endsWith(".tmp")){
            Log.d("testobserver","---event::: " + "--> do some");
           // The event path is relative to the watched folder, so mPath must end with a separator
           // for this join to work.
           File file = new File(mPath + path);
            if (!file.exists()){
                return;
            }
            long lastTime = 0;
            if(changeTimeSet.containsKey(file.getName())){
                lastTime = changeTimeSet.get(file.getName());
            }
            // On the first event for a name the current time is stored and lastTime equals it, so
            // nothing is copied. For example, a first close at time 1000 only records 1000, and a
            // later close at 5000 gives a difference of 4000 and triggers a copy.
            if (lastTime == 0) {
                lastTime = file.lastModified();
                changeTimeSet.put(file.getName(), file.lastModified());
            }
            if (file.lastModified() - lastTime > 0) {
                changeTimeSet.put(file.getName(), file.lastModified());
                // Each copy overwrites any earlier history copy of the same name, and the
                // broadcast fires only after both copy steps succeed.
                String tmp = historyPath +"copyTemp.tmp";
                boolean copySucssce = FileUtil.copy(file.getAbsolutePath(),tmp,true);
                if(copySucssce){
                    boolean copySucssce2 = FileUtil.copy(tmp, historyPath+file.getName(),true);
                    if(copySucssce2) {
                        new File(tmp).delete();

                        Intent intent = new Intent("android.intent.action.new_edited_file");
                        LocalBroadcastManager.getInstance(ApplicationBase.getInstance())
                                .sendBroadcast(intent);
                    }
                }else{
                    // A failed first copy removes any partial temp file.
                    new File(tmp).delete();
                }
            }
        }
    }

}
