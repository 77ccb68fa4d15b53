package dhq.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

/**
 * Debug logging to logcat and to log files (backup, network state) in the app's private "logfile" folder,
 * which the feedback screen sends zipped.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    /** A log file is started afresh when it grows past this size. */
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024;
    private static final HashMap<String, Long> lastTemp2Write = new HashMap<String, Long>();

    /** Whether log() writes to logcat. */
    public static boolean enableDebug;

    public static void log(String msg) {
        if (enableDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void logBackUpInfoToFile(String msg) {
        writeLine("backup_log.txt", msg);
    }

    public static void logNetStateInfoToFile(String msg) {
        writeLine("netstate_log.txt", msg);
    }

    /** Writes "tag: msg" to the log file at most once per minIntervalMillis for each tag. */
    public static void logInfoToFileTemp2(String tag, String msg, long minIntervalMillis) {
        long now = System.currentTimeMillis();
        synchronized (lastTemp2Write) {
            Long last = lastTemp2Write.get(tag);
            if (last != null && now - last < minIntervalMillis) {
                return;
            }
            lastTemp2Write.put(tag, now);
        }
        writeLine("temp_log.txt", tag + ": " + msg);
    }

    private static synchronized void writeLine(String fileName, String msg) {
        Log.i(TAG, msg);
        File file = new File(PathUtil.GetAppPrivatePath() + "logfile/" + fileName);
        FileWriter writer = null;
        try {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            boolean append = !file.exists() || file.length() < MAX_FILE_SIZE;
            writer = new FileWriter(file, append);
            writer.write(StringUtil.DateToStr(new Date()) + " " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
