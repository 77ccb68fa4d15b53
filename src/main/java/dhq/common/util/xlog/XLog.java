package dhq.common.util.xlog;

/** TODO-DOC utility class (static members only) (e.g. com/cydanix/album/model/ImageScannerModelImpl2.java:171) */
public class XLog {
    public static void logINFOToFile(String s, String s2) { /* STUB */ }
    public static void logINFOToConsole(String s, String s2) { /* STUB */ }
    public static void log(String s, Terminal terminal, int i, String s2) { /* STUB */ }
}
