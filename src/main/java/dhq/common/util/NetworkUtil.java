package dhq.common.util;

/** Network checks (URL reachability). */
public class NetworkUtil {
    /** Whether the URL answers. */
    public static boolean isUrlAccessible(String url) { /* STUB */ return false; }

    /** Progress of a host reachability check. */
    public enum CheckHostState {
        CheckBefore, CheckIn, CheckedFailed, CheckedOK
    }
}
