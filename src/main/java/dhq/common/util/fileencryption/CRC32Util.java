package dhq.common.util.fileencryption;

/** TODO-DOC utility class (static members only) (e.g. dhq/base/FMActivityBase.7.java:378) */
public class CRC32Util {
    public static long GetCheckSum(String s) { /* STUB */ return 0; }
}
