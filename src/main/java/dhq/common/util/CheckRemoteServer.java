package dhq.common.util;

/** Checks which server host answers and records it (ApplicationBase.HostReachable). */
public class CheckRemoteServer {
    /** Probes the server hosts (on a background thread when async) and updates HostReachable. */
    public static void GetAvailableServer(boolean async) { /* STUB */ }

    /** A runnable that probes the server hosts. */
    public static Runnable getHostRunnable() { /* STUB */ return null; }

    /** Whether the host answers. */
    public static boolean hostUseAble(String host) { /* STUB */ return false; }
}
