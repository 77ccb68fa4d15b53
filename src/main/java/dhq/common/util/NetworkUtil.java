package dhq.common.util;

import java.net.HttpURLConnection;
import java.net.URL;

/** Network checks (URL reachability). */
public class NetworkUtil {
    /** Whether the URL answers (any HTTP status below 400 within 5 s). */
    public static boolean isUrlAccessible(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            return code > 0 && code < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Progress of a host reachability check. */
    public enum CheckHostState {
        CheckBefore, CheckIn, CheckedFailed, CheckedOK
    }
}
