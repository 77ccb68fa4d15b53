package dhq.common.util;

import android.content.Context;

/** Uncaught-exception handler that saves a crash log before the app ends. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    public static CrashHandler getInstance() {
        return instance;
    }

    /** Installs this handler as the default uncaught-exception handler. */
    public void init(Context context) { /* STUB */ }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) { /* STUB */ }
}
