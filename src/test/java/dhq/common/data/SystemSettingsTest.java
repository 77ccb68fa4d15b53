/*
 * Checks that settings are stored per logged-on customer, with customer 0 holding values shared by
 * every customer. logOn swaps the Customer on ApplicationBase, and the static getters and setters
 * take their user ID from it.
 */
package dhq.common.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dhq.common.util.ApplicationBase;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {
    /**
     * Package-private so ObjItemDBCacheTest can reuse it; customer 7 gets the username "u7".
     */
    static void logOn(long customerID) {
        Customers c = new Customers();
        c.CustomerID = customerID;
        c.Username = "u" + customerID;
        ApplicationBase.getInstance().Customer = c;
    }

    @Test
    public void valuesArePerUserAndGlobalOnesAreUserZero() {
        logOn(7);
        SystemSettings.SetValueByKey("SORT_FIELD", "2");
        SystemSettings.SetValueByKeyWithNoUserID("KEEP_USER_PWD", "alice|pw");
        logOn(8);
        // Customer 8 has no SORT_FIELD of its own, so the getter returns "" rather than null.
        assertEquals("", SystemSettings.GetValueByKey("SORT_FIELD"));
        new SystemSettings(ApplicationBase.getInstance()).UpdateKey("SORT_FIELD", "1");
        assertEquals("1", SystemSettings.GetValue(ApplicationBase.getInstance(), "SORT_FIELD"));
        assertEquals("alice|pw", SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD"));

        SystemSettings s = new SystemSettings(ApplicationBase.getInstance());
        // Passing ID 7 reads customer 7's value while customer 8 is logged on.
        assertEquals("2", s.GetValue("SORT_FIELD", 7));
        assertEquals("alice|pw", s.GetValue("KEEP_USER_PWD", 0L));
        // what the re-logon failure does: the saved password is dropped for everyone
        s.DeleteValue("KEEP_USER_PWD", 0);
        assertEquals("", SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD"));
        logOn(7);
        assertEquals("2", SystemSettings.GetValueByKey("SORT_FIELD"));
    }
}
