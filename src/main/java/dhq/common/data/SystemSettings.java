package dhq.common.data;

import android.content.Context;

/** The app's key/value settings (SQLite), per user or global. */
public class SystemSettings {
    public SystemSettings(Context context) {
    }
    public static String GetValueByKey(String s) { /* STUB */ return null; }
    public static void SetValueByKey(String s, String s2) { /* STUB */ }
    public static String GetValue(Context context, String key) { /* STUB */ return null; }
    public static String GetValueByKeyWithNoUserID(String s) { /* STUB */ return null; }
    public static void SetValueByKeyWithNoUserID(String s, String s2) { /* STUB */ }
    public void Close() { /* STUB */ }
    public void UpdateKey(String s, String s2, long l) { /* STUB */ }
    public void UpdateKey(String s, String s2) { /* STUB */ }
    public String GetValue(String key, long customerID) { /* STUB */ return null; }
    public void DeleteValue(String s, long l) { /* STUB */ }
}
