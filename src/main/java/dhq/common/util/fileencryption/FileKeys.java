package dhq.common.util.fileencryption;

import java.io.File;

/** The encryption keys the user entered: the key to encrypt with, the keys tried for decrypting, checks of file headers against them. */
public class FileKeys {
    public static boolean containKey(File file) { /* STUB */ return false; }
    public static String getEncryptKey() { /* STUB */ return null; }
    public static void saveOneEncryptKey(String key) { /* STUB */ }
    public static boolean containkey(byte[] bytes) { /* STUB */ return false; }
    public static boolean findkey(File file) { /* STUB */ return false; }
    public static String[] getDecryptKeys() { /* STUB */ return null; }
    public static byte[] getHeadBytes(File file) { /* STUB */ return null; }
    public static boolean keyIsOld(String key) { /* STUB */ return false; }
    public static void saveOneKey(String key) { /* STUB */ }
}
