package dhq.common.util;

/** Debug logging to logcat and to log files (backup, network state). */
public class LogUtil {
    public static boolean enableDebug;

    public static void log(String msg) { /* STUB */ }

    public static void logBackUpInfoToFile(String msg) { /* STUB */ }

    public static void logNetStateInfoToFile(String msg) { /* STUB */ }

    public static void logInfoToFileTemp2(String tag, String msg, long value) { /* STUB */ }
}
