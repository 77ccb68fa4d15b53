package dhq.common.data;

/**
 * App settings that come from the server (the account's file settings, filled after log-on by
 * apiUtil.getFMSetingsFromServer) and fixed path markers.
 */
public class FMSettings {
    /** Put between a destination folder and a new file name in a transfer's destination path. */
    public static String uploadResetName = ":resetname:";
    /** Anonymous session for sign-up and its captcha. */
    public static String signUp_session;
    /** Office extensions the server can preview, e.g. ".doc,.docx,.xls" ("" = none). */
    public static String officePreviewExts = "";
    /** Largest office document the server previews, in bytes (0 = no limit). */
    public static long maxSizeOfOfficeDocWithWebUrl = 0;
    /** The support drop box id (where the event logs are uploaded). */
    public static String supportDropboxID = "";

    /** Whether the server gives a preview and thumbnail of an office file of that extension (e.g. ".docx") and size. */
    public static boolean ifSuppportGetPreviewAndThumb_office(String extension, long fileSize) {
        if (extension == null || extension.equals("") || officePreviewExts == null) {
            return false;
        }
        String ext = extension.startsWith(".") ? extension : "." + extension;
        boolean listed = false;
        for (String e : officePreviewExts.split("[,;|\\s]+")) {
            String x = e.trim();
            if (x.equals("")) {
                continue;
            }
            if (!x.startsWith(".")) {
                x = "." + x;
            }
            if (x.equalsIgnoreCase(ext)) {
                listed = true;
                break;
            }
        }
        return listed && (maxSizeOfOfficeDocWithWebUrl <= 0 || fileSize <= maxSizeOfOfficeDocWithWebUrl);
    }

    public static String getReturnSupportdropboxid() {
        return supportDropboxID;
    }
}
