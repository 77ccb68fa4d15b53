package dhq.common.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/** Periodic worker that resumes unfinished transfer tasks. */
public class TransWorker extends Worker {
    public TransWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() { /* STUB */ return Result.success(); }
}
