package dhq.common.api;

/** Upload settings. */
public class APIUpload {
    /** Upload speed limit flag (bytes per block pause; 0 none). */
    public static long uploadSpeedRateFlag;
}
