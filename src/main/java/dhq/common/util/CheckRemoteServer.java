package dhq.common.util;

/**
 * Checks whether the server answers (API_Host, else its mirror API_Host2) and records it in
 * ApplicationBase.HostReachable; the screen shown (ApplicationBase.maskCall) is then told with
 * stateChange(1), which updates its offline tip.
 */
public class CheckRemoteServer {
    /** Probes the server hosts (on a background thread when async) and updates HostReachable. */
    public static void GetAvailableServer(boolean async) {
        if (async) {
            new Thread(getHostRunnable()).start();
        } else {
            getHostRunnable().run();
        }
    }

    /** A runnable that probes the server hosts and updates HostReachable. */
    public static Runnable getHostRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                ApplicationBase app = ApplicationBase.getInstance();
                boolean reachable = hostUseAble(LocalResource.getInstance().GetString("API_Host"))
                        || hostUseAble(LocalResource.getInstance().GetString("API_Host2"));
                app.HostReachable = reachable;
                if (ApplicationBase.maskCall != null) {
                    try {
                        ApplicationBase.maskCall.stateChange(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /** Whether the host (host[:port]) answers on the server's scheme. */
    public static boolean hostUseAble(String host) {
        return host != null && !host.equals("") && NetworkUtil.isUrlAccessible("http://" + host + "/");
    }
}
