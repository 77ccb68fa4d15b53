package dhq.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

/** Server dates are UTC "MM/dd/yyyy HH:mm:ss"; the lists show them in the device's time zone. */
public class StringUtilTest {
    @Test
    public void serverDateRoundTrip() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            Date utc = StringUtil.StrToDate("05/01/2024 10:00:00");
            assertEquals("05/01/2024 10:00:00", StringUtil.DateToStr(utc));
            Date local = StringUtil.UTCToLocalDate(utc);
            assertEquals("05/01/2024 12:00:00", StringUtil.DateToStr(local));
            assertEquals("05/01/2024 10:00:00", StringUtil.DateToStr(StringUtil.LocalDateToUTC(local)));
            assertEquals("05/01/2024 15:00:00", StringUtil.DateToStr(StringUtil.StrToDate("05/01/2024 03:00:00 PM")));
            assertEquals(null, StringUtil.StrToDate("not a date"));

            // the session id in a request is swapped for the new one after a log-on again
            assertEquals("http://h/api/x?sesID=NEW&path=a",
                    StringUtil.replaceAccessTokenReg("http://h/api/x?sesID=OLD&path=a", "sesID", "NEW"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
