/*
 * Each call goes through log, which always sends the line to logcat and, for the File terminal,
 * also appends it to the current day's file while holding a shared lock. The static currentDay
 * remembers the last day written to, so the cleanup of old files runs on the first file write of a
 * process and again whenever the day changes, not on every line. A failure while writing the file
 * is reported to logcat instead of being thrown to the caller.
 */
package dhq.common.util.xlog;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dhq.common.util.PathUtil;

/**
 * The app's logging: to logcat (console) and to the app's log files, one per day
 * (&lt;app private folder&gt;/logfile/log_yyyy-MM-dd.txt, the folder SendMSG zips). Files older than
 * KEEP_DAYS days are removed when a new day's file starts. Logging never throws.
 */
public class XLog {
    static final String FOLDER = "logfile/";
    private static final int KEEP_DAYS = 7;
    private static final Object LOCK = new Object();
    /**
     * Day of the last file write in yyyy-MM-dd form, null until the first one; a change of day
     * triggers removeOldFiles. Only read and written while holding LOCK.
     */
    private static String currentDay;

    public static void logINFOToFile(String tag, String msg) {
        log(tag, Terminal.File, Log.INFO, msg);
    }

    public static void logINFOToConsole(String tag, String msg) {
        log(tag, Terminal.Console, Log.INFO, msg);
    }

    /** Logs msg at the android.util.Log level (e.g. 4 = INFO) to the terminal (a file line also goes to logcat). */
    public static void log(String tag, Terminal terminal, int level, String msg) {
        // A null message is logged as the text "null", and a null tag becomes "XLog" in logcat;
        // the file line keeps the tag as given, so a null tag shows there as, for example,
        // "I/null: ...".
        String text = msg == null ? "null" : msg;
        try {
            // Any exception from logcat is swallowed so that the file write below still happens.
            Log.println(level, tag == null ? "XLog" : tag, text);
        } catch (Exception ignored) {
        }
        if (terminal == Terminal.File) {
            writeToFile(tag, level, text);
        }
    }

    private static void writeToFile(String tag, int level, String msg) {
        // LOCK serialises writers across threads, so lines from concurrent callers are written one
        // at a time, and the currentDay check and cleanup run only once per change of day.
        synchronized (LOCK) {
            Writer w = null;
            try {
                String root = PathUtil.GetAppPrivatePath();
                // Without an app private folder there is nowhere to write, so the line goes to
                // logcat only.
                if (root == null) {
                    return;
                }
                File folder = new File(root, FOLDER);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                Date now = new Date();
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
                // The first write of a process and the first write after midnight both see a new
                // day, so both prune old files before the new line is written.
                if (!day.equals(currentDay)) {
                    currentDay = day;
                    removeOldFiles(folder, now.getTime());
                }
                // Opened in append mode and closed in finally on every call, so no file handle
                // stays open between lines.
                w = new FileWriter(new File(folder, "log_" + day + ".txt"), true);
                w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " "
                        + levelName(level) + "/" + tag + ": " + msg + "\n");
            } catch (Exception e) {
                Log.w("XLog", "cannot write the log file: " + e);
            } finally {
                if (w != null) {
                    try {
                        w.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private static void removeOldFiles(File folder, long now) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Age is measured from the file's last modification: with KEEP_DAYS 7 the limit is
            // 7*24*3600*1000 = 604,800,000 ms, and the 24L keeps the product in long arithmetic.
            // Only names starting with log_ are removed; other files in the folder are kept.
            if (f.getName().startsWith("log_") && now - f.lastModified() > KEEP_DAYS * 24L * 3600 * 1000) {
                f.delete();
            }
        }
    }

    /**
     * Maps android.util.Log levels to their one-letter logcat codes; INFO and any unknown level
     * both give I.
     */
    private static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "I";
        }
    }
}
