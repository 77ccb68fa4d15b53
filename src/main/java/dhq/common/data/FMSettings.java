package dhq.common.data;

/** App settings that come from the server (FMSettings of the account) and fixed path markers. */
public class FMSettings {
    public static String uploadResetName = ":resetname:";
    public static String signUp_session;
    public static boolean ifSuppportGetPreviewAndThumb_office(String extension, long fileSize) { /* STUB */ return false; }
    public static String getReturnSupportdropboxid() { /* STUB */ return null; }
}
