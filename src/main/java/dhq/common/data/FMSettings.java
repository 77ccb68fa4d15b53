package dhq.common.data;

/** TODO-DOC utility class (static members only) (e.g. dhq/adapter/Adapter_FilListBase2.java:275) */
public class FMSettings {
    public static String uploadResetName = ":resetname:";
    public static String signUp_session;
    public static boolean ifSuppportGetPreviewAndThumb_office(String extension, long fileSize) { /* STUB */ return false; }
    public static String getReturnSupportdropboxid() { /* STUB */ return null; }
}
