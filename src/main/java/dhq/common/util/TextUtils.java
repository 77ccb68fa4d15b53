/*
 * Reports whether a string is null or has no characters.
 */
package dhq.common.util;

/** String checks. */
public class TextUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
