package dhq.common.util.fileencryption;

/** CRC32 checksums (of encryption passwords). */
public class CRC32Util {
    public static long GetCheckSum(String text) { /* STUB */ return 0; }
}
