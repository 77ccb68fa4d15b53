package dhq.common.util;

import android.content.Context;

/** State of the device's network connection. */
public class NetworkManager {
    /** Whether any network is connected. */
    public static boolean GetInternetState() { /* STUB */ return false; }

    public static boolean GetGprsState() { /* STUB */ return false; }

    public static boolean GetWifiState() { /* STUB */ return false; }

    /** Updates the stored connection state. */
    public static void checkNetwork() { /* STUB */ }

    /** Whether the network is connected and usable. */
    public static boolean isNetworkReachable(Context context) { /* STUB */ return false; }
}
