package dhq.common.data;

import android.content.Context;

/** The app's key/value settings (SQLite), per user or global. */
public class SystemSettings {
    private final Context context;

    public SystemSettings(Context context) {
        this.context = context;
    }
    public static String GetValueByKey(String key) { /* STUB */ return null; }
    public static void SetValueByKey(String key, String value) { /* STUB */ }
    public static String GetValue(Context context, String key) { /* STUB */ return null; }
    public static String GetValueByKeyWithNoUserID(String key) { /* STUB */ return null; }
    public static void SetValueByKeyWithNoUserID(String key, String value) { /* STUB */ }
    public void Close() { /* STUB */ }
    public void UpdateKey(String key, String value, long customerID) { /* STUB */ }
    public void UpdateKey(String key, String value) { /* STUB */ }
    public String GetValue(String key, long customerID) { /* STUB */ return null; }
    public void DeleteValue(String key, long customerID) { /* STUB */ }
}
