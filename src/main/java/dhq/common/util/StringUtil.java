package dhq.common.util;

import android.os.Build;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemComparator;

/**
 * String helpers: file-type checks by name, number/date conversion and formatting, validation, sorting.
 * Dates are shown and exchanged with the server as "MM/dd/yyyy HH:mm:ss"; server dates are UTC wall-clock
 * values that UTCToLocalDate shifts into the device's time zone.
 */
public class StringUtil {
    /** The date format of the server and of the dates the app stores. */
    public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

    private static String ext(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean extIn(String fileName, String... exts) {
        String e = ext(fileName);
        if (e.equals("")) {
            return false;
        }
        for (String x : exts) {
            if (x.equals(e)) {
                return true;
            }
        }
        return false;
    }

    public static boolean IsMovie(String fileName) {
        return extIn(fileName, "mp4", "m4v", "mov", "3gp", "3g2", "avi", "mkv", "wmv", "flv", "webm", "mpg", "mpeg",
                "ts", "mts", "m2ts", "rm", "rmvb", "asf", "vob");
    }

    public static boolean IsImage(String fileName) {
        return extIn(fileName, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    }

    public static boolean IsHeic(String fileName) {
        return extIn(fileName, "heic", "heif");
    }

    public static boolean IsPSD(String fileName) {
        return extIn(fileName, "psd");
    }

    public static boolean IsDoc(String fileName) {
        return extIn(fileName, "doc", "docx", "docm", "dot", "dotx");
    }

    /** Excel sheets, CSV included (they open in the spreadsheet apps). */
    public static boolean IsXls(String fileName) {
        return extIn(fileName, "xls", "xlsx", "xlsm", "xlt", "xltx", "csv");
    }

    public static boolean IsPpt(String fileName) {
        return extIn(fileName, "ppt", "pptx", "pptm", "pps", "ppsx", "pot", "potx");
    }

    public static boolean IsOpenDoc(String fileName) {
        return extIn(fileName, "odt");
    }

    public static boolean IsOpenXls(String fileName) {
        return extIn(fileName, "ods");
    }

    public static boolean IsOpenPpt(String fileName) {
        return extIn(fileName, "odp");
    }

    public static boolean IsOpenOfficeFormat(String fileName) {
        return IsOpenDoc(fileName) || IsOpenXls(fileName) || IsOpenPpt(fileName);
    }

    public static boolean isOffice(String fileName) {
        return IsDoc(fileName) || IsXls(fileName) || IsPpt(fileName) || IsOpenOfficeFormat(fileName);
    }

    /** Pictures and videos (what the photo backup takes). */
    public static boolean isMedia(String fileName) {
        return IsImage(fileName) || IsMovie(fileName);
    }

    public static boolean IsAudio(String fileName) {
        return extIn(fileName, "mp3", "wav", "aac", "m4a", "ogg", "oga", "flac", "wma", "amr", "mid", "midi", "opus");
    }

    /** Files the in-app PDF viewer shows. */
    public static boolean IsCanUseASPdf(String fileName) {
        return IsPdf(fileName);
    }

    public static boolean IsPdf(String fileName) {
        return extIn(fileName, "pdf");
    }

    public static boolean IsApkFile(String fileName) {
        return extIn(fileName, "apk");
    }

    /** Plain-text files the text editor opens. */
    public static boolean IsTextFile(String fileName) {
        return extIn(fileName, "txt", "log", "ini", "xml", "json", "md", "cfg", "conf", "properties");
    }

    public static boolean IsCSV(String fileName) {
        return extIn(fileName, "csv");
    }

    public static boolean IsHtml(String fileName) {
        return extIn(fileName, "html", "htm");
    }

    public static int StrToInt(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long StrToLong(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String DateToStrWithFormat(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /** "MM/dd/yyyy HH:mm:ss" ("" for null). */
    public static String DateToStr(Date date) {
        return DateToStrWithFormat(date, DATE_FORMAT);
    }

    /** Parses "MM/dd/yyyy HH:mm:ss" (also with AM/PM, or "yyyy-MM-dd HH:mm:ss"); null when it is not a date. */
    public static Date StrToDate(String str) {
        if (str == null || str.trim().equals("")) {
            return null;
        }
        String[] formats = {"MM/dd/yyyy hh:mm:ss a", DATE_FORMAT, "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy"};
        for (String f : formats) {
            SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
            sdf.setLenient(false);
            try {
                return sdf.parse(str.trim());
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** A UTC wall-clock date as the same moment in the device's time zone. */
    public static Date UTCToLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
    }

    /** A local date as the UTC wall-clock date of the same moment. */
    public static Date LocalDateToUTC(Date date) {
        if (date == null) {
            return null;
        }
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    /** "yyyy-MM-dd". */
    public static String getYMD(Date date) {
        return DateToStrWithFormat(date, "yyyy-MM-dd");
    }

    /** "HH:mm". */
    public static String getShortTimeStr(Date date) {
        return DateToStrWithFormat(date, "HH:mm");
    }

    /** Bytes as "12 B", "1.5 KB", "3.25 MB", "2 GB"... */
    public static String FormatStorage(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (Math.abs(size) >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(size) + " " + units[unit];
    }

    /** Money as "$1,234.50" (negative "-$5.00"). */
    public static String FormatCash(double cash) {
        return NumberFormat.getCurrencyInstance(Locale.US).format(cash);
    }

    /** Seconds as "hh:mm:ss". */
    public static String convertSeconds(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /** Seconds as "1h2m3s", leading zero units left out ("0s" for none). */
    public static String secondsToHMS(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append("h");
        }
        if (h > 0 || m > 0) {
            sb.append(m).append("m");
        }
        sb.append(s).append("s");
        return sb.toString();
    }

    public static boolean CheckUsername(String username) {
        return username != null && username.matches("[A-Za-z0-9][A-Za-z0-9._-]{2,49}");
    }

    public static boolean CheckEmail(String email) {
        return email != null && email.trim().matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /** A file or folder name: not empty, not "." or "..", none of \ / : * ? " < > |. */
    public static boolean IsValidName(String name) {
        if (name == null || name.trim().equals("") || name.equals(".") || name.equals("..")) {
            return false;
        }
        return !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /** The items ordered by the comparator (a new list; null for null). */
    public static List<ObjItem> SortFileFolderOuter(List<ObjItem> items, ObjItemComparator comparator) {
        if (items == null) {
            return null;
        }
        List<ObjItem> sorted = new ArrayList<ObjItem>(items);
        Collections.sort(sorted, comparator);
        return sorted;
    }

    /** The url with the value of its query parameter paramName set to newValue. */
    public static String replaceAccessTokenReg(String url, String paramName, String newValue) {
        if (url == null) {
            return null;
        }
        Matcher m = Pattern.compile("([?&]" + Pattern.quote(paramName) + "=)[^&#]*").matcher(url);
        return m.replaceAll("$1" + Matcher.quoteReplacement(newValue == null ? "" : newValue));
    }

    /** The device maker, e.g. "Samsung". */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null || manufacturer.equals("")) {
            return "";
        }
        return manufacturer.substring(0, 1).toUpperCase(Locale.US) + manufacturer.substring(1);
    }

    /** The app's agent string: "name; version; Android_release; model; maker' android". */
    public static String getUserAgent() {
        return ApplicationBase.getInstance().getApplicationName() + "; " + ApplicationBase.getInstance().GetAppVersion()
                + "; Android_" + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + getDeviceName() + "' android";
    }

    /** SHA-1 of the UTF-8 text as lower-case hex. */
    public static String EncrptyBySHA(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
