package dhq.common.util;

/** Guesses the text encoding of a file. */
public class EncodingDetect {
    /** Java charset name of the file's text (e.g. "UTF-8", "GBK"). */
    public static String getJavaEncode(String filePath) { /* STUB */ return null; }
}
