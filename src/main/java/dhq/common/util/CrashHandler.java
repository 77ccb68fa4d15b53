/*
 * Writes a crash report to a file and then hands the exception on to the handler that was
 * installed before. init stores the context and the previous default handler, then installs the
 * singleton as the default handler. uncaughtException first builds the report through
 * saveCrashLog, and then delegates. If init has not run, mContext is null and the report's "app:"
 * line is left empty.
 */
package dhq.common.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Uncaught-exception handler that saves a crash log (in the app's private "crash" folder, which the
 * feedback screen sends zipped) before the app ends.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    /** Installs this handler as the default uncaught-exception handler. */
    public void init(Context context) {
        // The context is kept only to put the package name into the report.
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against calling init twice: without this check the previous handler would become
        // this object, and uncaughtException would call itself without end.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing the report is swallowed here, so the delegation below always
        // runs.
        try {
            saveCrashLog(thread, ex);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The system's handler still ends the process (and reports the crash) as before.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }

    /**
     * The whole report (header lines, then the stack trace with its causes) is built in memory and
     * written out in one go. Each crash file is named by its time to the second, for example
     * crash-2024-01-31-13-05-09.log.
     */
    private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("time: " + StringUtil.DateToStr(new Date()));
        pw.println("app: " + (mContext != null ? mContext.getPackageName() : ""));
        pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")");
        pw.println("thread: " + thread.getName());
        ex.printStackTrace(pw);
        pw.flush();

        File folder = new File(PathUtil.GetAppPrivatePath() + "crash/");
        // mkdirs creates the missing parent folders as well as the crash folder.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, "crash-" + StringUtil.DateToStrWithFormat(new Date(), "yyyy-MM-dd-HH-mm-ss") + ".log");
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(sw.toString());
        } finally {
            writer.close();
        }
    }
}
