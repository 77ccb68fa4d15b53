package dhq.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** State of the device's network connection (ConnectivityManager's active network). */
public class NetworkManager {
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static boolean connected(int type) {
        NetworkInfo info = activeNetwork(ApplicationBase.getInstance());
        return info != null && info.isConnected() && info.getType() == type;
    }

    /** Whether any network is connected. */
    public static boolean GetInternetState() {
        return isNetworkReachable(ApplicationBase.getInstance());
    }

    /** Whether the connection is mobile data. */
    public static boolean GetGprsState() {
        return connected(ConnectivityManager.TYPE_MOBILE);
    }

    /** Whether the connection is Wi-Fi. */
    public static boolean GetWifiState() {
        return connected(ConnectivityManager.TYPE_WIFI);
    }

    /** Updates ApplicationBase.InternetState: "10" Wi-Fi, "01" mobile data, "00" otherwise. */
    public static void checkNetwork() {
        ApplicationBase app = ApplicationBase.getInstance();
        if (app == null) return;
        app.InternetState = GetWifiState() ? "10" : GetGprsState() ? "01" : "00";
    }

    /** Whether the network is connected and usable. */
    public static boolean isNetworkReachable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }
}
