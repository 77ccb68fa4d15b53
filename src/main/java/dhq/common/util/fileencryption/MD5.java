package dhq.common.util.fileencryption;

/** MD5 digests as hex text. */
public class MD5 {
    public static String getMD5(byte[] bytes) { /* STUB */ return null; }
}
