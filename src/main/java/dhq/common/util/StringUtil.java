package dhq.common.util;

import java.util.Date;
import java.util.List;

import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemComparator;

/** String helpers: file-type checks by name, number/date conversion and formatting, validation, sorting. */
public class StringUtil {
    public static boolean IsMovie(String fileName) { /* STUB */ return false; }
    public static boolean IsImage(String fileName) { /* STUB */ return false; }
    public static int StrToInt(String str) { /* STUB */ return 0; }
    public static String DateToStr(Date date) { /* STUB */ return null; }
    public static String FormatStorage(long bytes) { /* STUB */ return null; }
    public static Date UTCToLocalDate(Date date) { /* STUB */ return null; }
    public static boolean IsHeic(String fileName) { /* STUB */ return false; }
    public static Date LocalDateToUTC(Date date) { /* STUB */ return null; }
    public static boolean IsPSD(String fileName) { /* STUB */ return false; }
    public static boolean IsDoc(String fileName) { /* STUB */ return false; }
    public static boolean IsXls(String fileName) { /* STUB */ return false; }
    public static boolean isMedia(String fileName) { /* STUB */ return false; }
    public static boolean IsAudio(String fileName) { /* STUB */ return false; }
    public static long StrToLong(String str) { /* STUB */ return 0; }
    public static boolean IsCanUseASPdf(String fileName) { /* STUB */ return false; }
    public static String getDeviceName() { /* STUB */ return null; }
    public static boolean isOffice(String fileName) { /* STUB */ return false; }
    public static boolean CheckUsername(String username) { /* STUB */ return false; }
    public static String DateToStrWithFormat(Date date, String format) { /* STUB */ return null; }
    public static boolean IsPpt(String fileName) { /* STUB */ return false; }
    public static boolean IsValidName(String name) { /* STUB */ return false; }
    public static List<ObjItem> SortFileFolderOuter(List<ObjItem> items, ObjItemComparator comparator) { /* STUB */ return null; }
    public static Date StrToDate(String str) { /* STUB */ return null; }
    public static boolean IsApkFile(String fileName) { /* STUB */ return false; }
    public static boolean IsTextFile(String fileName) { /* STUB */ return false; }
    public static String getYMD(Date date) { /* STUB */ return null; }
    public static boolean IsOpenOfficeFormat(String fileName) { /* STUB */ return false; }
    public static boolean IsPdf(String fileName) { /* STUB */ return false; }
    public static String replaceAccessTokenReg(String url, String paramName, String newValue) { /* STUB */ return null; }
    public static boolean CheckEmail(String email) { /* STUB */ return false; }
    public static boolean IsCSV(String fileName) { /* STUB */ return false; }
    public static String convertSeconds(long seconds) { /* STUB */ return null; }
    public static String getShortTimeStr(Date date) { /* STUB */ return null; }
    public static String getUserAgent() { /* STUB */ return null; }
    public static String secondsToHMS(long seconds) { /* STUB */ return null; }
    public static String EncrptyBySHA(String text) { /* STUB */ return null; }
    public static String FormatCash(double cash) { /* STUB */ return null; }
    public static boolean IsHtml(String fileName) { /* STUB */ return false; }
    public static boolean IsOpenDoc(String fileName) { /* STUB */ return false; }
    public static boolean IsOpenPpt(String fileName) { /* STUB */ return false; }
    public static boolean IsOpenXls(String fileName) { /* STUB */ return false; }
}
