package dhq.common.util.fileencryption;

/** TODO-DOC utility class (static members only) (e.g. dhq/provider/MyCloudProviderUtil.java:417) */
public class MD5 {
    public static String getMD5(byte[] bytes) { /* STUB */ return null; }
}
