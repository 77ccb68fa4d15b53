package dhq.common.util.fileencryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import dhq.common.data.SystemSettings;

/**
 * The encryption keys of the logged-in user and checks of encrypted-file headers against them. The key to
 * encrypt with is the user's setting "EncryptPwd"; the keys tried for decrypting are the user's setting
 * "DecryptPwd" (one key per line) plus the encrypt key.
 */
public class FileKeys {
    /** Bytes of the header at the start of an encrypted file (what getHeadBytes reads). */
    public static final int HEADER_SIZE = HeaderInfo.HEADER_SIZE;
    static final String ENCRYPT_KEY = "EncryptPwd";
    static final String DECRYPT_KEYS = "DecryptPwd";

    /** Whether the file is encrypted (starts with a valid encryption header). */
    public static boolean containKey(File file) {
        return containkey(getHeadBytes(file));
    }

    /** Whether these first bytes of a file are an encryption header. */
    public static boolean containkey(byte[] bytes) {
        return new HeaderInfo().ParseHeader(bytes);
    }

    /** The key to encrypt with ("" when none is set). */
    public static String getEncryptKey() {
        return SystemSettings.GetValueByKey(ENCRYPT_KEY);
    }

    /** Sets the key to encrypt with (it is also kept for decrypting). */
    public static void saveOneEncryptKey(String key) {
        SystemSettings.SetValueByKey(ENCRYPT_KEY, key);
        saveOneKey(key);
    }

    /** Whether one of the user's keys fits the encrypted file. */
    public static boolean findkey(File file) {
        return findKeyFor(file) != null;
    }

    /** The user's key that fits the encrypted file, or null. */
    static String findKeyFor(File file) {
        HeaderInfo h = new HeaderInfo();
        if (!h.ParseHeader(getHeadBytes(file))) {
            return null;
        }
        for (String key : getDecryptKeys()) {
            if (CRC32Util.GetCheckSum(key) == h.dwCRCPSW) {
                return key;
            }
        }
        return null;
    }

    /** The keys to try for decrypting (never null). */
    public static String[] getDecryptKeys() {
        List<String> keys = new ArrayList<>();
        for (String k : SystemSettings.GetValueByKey(DECRYPT_KEYS).split("\n")) {
            if (!k.equals("") && !keys.contains(k)) {
                keys.add(k);
            }
        }
        String enc = getEncryptKey();
        if (!enc.equals("") && !keys.contains(enc)) {
            keys.add(enc);
        }
        return keys.toArray(new String[0]);
    }

    /** The first HEADER_SIZE bytes of the file, or null when it is missing or shorter. */
    public static byte[] getHeadBytes(File file) {
        if (file == null || !file.isFile() || file.length() < HEADER_SIZE) {
            return null;
        }
        byte[] head = new byte[HEADER_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < HEADER_SIZE) {
                int n = in.read(head, off, HEADER_SIZE - off);
                if (n < 0) {
                    return null;
                }
                off += n;
            }
            return head;
        } catch (IOException e) {
            return null;
        }
    }

    /** Whether the key is one the user already has (so it was tried already). */
    public static boolean keyIsOld(String key) {
        for (String k : getDecryptKeys()) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the key for decrypting. */
    public static void saveOneKey(String key) {
        if (key == null || key.equals("") || key.contains("\n")) {
            return;
        }
        String stored = SystemSettings.GetValueByKey(DECRYPT_KEYS);
        for (String k : stored.split("\n")) {
            if (k.equals(key)) {
                return;
            }
        }
        SystemSettings.SetValueByKey(DECRYPT_KEYS, stored.equals("") ? key : stored + "\n" + key);
    }
}
