package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;

/**
 * The app's key/value settings (SQLite), per user or global. Every value belongs to a customer id; the
 * global ("no user") values are those of customer id 0. Methods without a customer id use the logged-in
 * customer (ApplicationBase.Customer; 0 when nobody is logged in). A missing key reads as "".
 */
public class SystemSettings {
    private final Context context;
    private SQLiteDatabase db;

    public SystemSettings(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    private static SystemSettings app() {
        return new SystemSettings(ApplicationBase.getInstance());
    }

    /** The logged-in customer's value of key. */
    public static String GetValueByKey(String key) {
        return app().GetValue(key, DataDB.currentCustomerID());
    }

    /** Sets the logged-in customer's value of key. */
    public static void SetValueByKey(String key, String value) {
        app().UpdateKey(key, value, DataDB.currentCustomerID());
    }

    /** The logged-in customer's value of key. */
    public static String GetValue(Context context, String key) {
        return new SystemSettings(context).GetValue(key, DataDB.currentCustomerID());
    }

    /** The global value of key (customer id 0). */
    public static String GetValueByKeyWithNoUserID(String key) {
        return app().GetValue(key, 0L);
    }

    /** Sets the global value of key (customer id 0). */
    public static void SetValueByKeyWithNoUserID(String key, String value) {
        app().UpdateKey(key, value, 0L);
    }

    /** Releases this object's handle on the database (the shared connection stays open for others). */
    public void Close() {
        db = null;
    }

    public void UpdateKey(String key, String value, long customerID) {
        ContentValues cv = new ContentValues();
        cv.put("customerID", customerID);
        cv.put("skey", key);
        cv.put("svalue", value);
        db().insertWithOnConflict("settings", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Sets the logged-in customer's value of key. */
    public void UpdateKey(String key, String value) {
        UpdateKey(key, value, DataDB.currentCustomerID());
    }

    /** The value of key for that customer ("" when not set). */
    public String GetValue(String key, long customerID) {
        Cursor c = db().query("settings", new String[]{"svalue"}, "customerID = ? AND skey = ?",
                DataDB.args(customerID, key), null, null, null);
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
            return "";
        } finally {
            c.close();
        }
    }

    public void DeleteValue(String key, long customerID) {
        db().delete("settings", "customerID = ? AND skey = ?", DataDB.args(customerID, key));
    }
}
