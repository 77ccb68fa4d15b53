package dhq.common.util.xlog;

/** The app's logging: to logcat (console) and to the app's log file. */
public class XLog {
    public static void logINFOToFile(String tag, String msg) { /* STUB */ }

    public static void logINFOToConsole(String tag, String msg) { /* STUB */ }

    /** Logs msg at the android.util.Log level (e.g. 4 = INFO) to the terminal. */
    public static void log(String tag, Terminal terminal, int level, String msg) { /* STUB */ }
}
