/*
 * The shared base for the save-back workers: a file filter and the flag that decides whether
 * another worker gets queued. Its own doWork returns null, so subclasses supply the real work.
 */
package dhq.base;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileFilter;

public class UpSavedWorkerBase extends Worker {
    /**
     * Accepts regular files whose names contain "dh_q" and do not end in ".tmp". For example,
     * "5dh_qa.txt" passes and "5dh_qa.txt.tmp" fails.
     */
    static class MyFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory())
                return false;
            String fn = pathname.getName();
            if (fn.endsWith(".tmp"))
                return false;
            if (!fn.contains("dh_q"))
            {
                return false;
            }
            return true;
        }
    }
    MyFilter myFilter = new MyFilter();
    boolean shouldGenerateNextWorker = false;

    public UpSavedWorkerBase(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {

        return null;
    }


}
