package dhq.common.util.fileencryption;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import dhq.common.util.xlog.XLog;

/**
 * Encrypts and decrypts files in the app's encrypted-file format: a HeaderInfo header, then the content in
 * AES-256/CTR (same length as the plain file) under a key derived from the password (PBKDF2, salted). Progress
 * goes to the handler as message 502 (arg1 percent done, arg2 100).
 */
public class EncryManager {
    private static final String TAG = "EncryManager";
    static final int ROUNDS = 10000;
    static final int MSG_PROGRESS = 502;

    /**
     * Decrypts encryptedFile into destFile (progress to handler); password null uses the user's key that fits
     * the file's header. Returns destFile, or null when the file is not encrypted, no key fits, or it fails.
     */
    public static File DecryptFile(File destFile, File encryptedFile, Handler handler, String password) {
        HeaderInfo h = new HeaderInfo();
        if (!h.ParseHeader(FileKeys.getHeadBytes(encryptedFile))) {
            return null;
        }
        String key = password != null ? password : FileKeys.findKeyFor(encryptedFile);
        if (key == null || CRC32Util.GetCheckSum(key) != h.dwCRCPSW) {
            return null;
        }
        try (InputStream in = new FileInputStream(encryptedFile)) {
            skipFully(in, HeaderInfo.HEADER_SIZE);
            try (OutputStream out = new FileOutputStream(destFile)) {
                copy(in, out, cipher(Cipher.DECRYPT_MODE, key, h), h.plainLength, handler);
            }
            return destFile;
        } catch (IOException | GeneralSecurityException e) {
            XLog.logINFOToFile(TAG, "decrypt failed: " + e);
            destFile.delete();
            return null;
        }
    }

    /**
     * Encrypts sourceFile into destFile (progress to handler); password null uses the user's encrypt key.
     * Returns destFile, or null when there is no key or it fails.
     */
    public static File EncryptFile(File destFile, File sourceFile, Handler handler, String password) {
        String key = password != null ? password : FileKeys.getEncryptKey();
        if (key == null || key.equals("") || sourceFile == null || !sourceFile.isFile()) {
            return null;
        }
        HeaderInfo h = new HeaderInfo();
        SecureRandom random = new SecureRandom();
        random.nextBytes(h.salt);
        random.nextBytes(h.iv);
        h.dwCRCPSW = CRC32Util.GetCheckSum(key);
        h.plainLength = sourceFile.length();
        h.rounds = ROUNDS;
        try (InputStream in = new FileInputStream(sourceFile); OutputStream out = new FileOutputStream(destFile)) {
            out.write(h.toBytes());
            copy(in, out, cipher(Cipher.ENCRYPT_MODE, key, h), h.plainLength, handler);
            return destFile;
        } catch (IOException | GeneralSecurityException e) {
            XLog.logINFOToFile(TAG, "encrypt failed: " + e);
            destFile.delete();
            return null;
        }
    }

    private static Cipher cipher(int mode, String password, HeaderInfo h) throws GeneralSecurityException {
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = f.generateSecret(new PBEKeySpec(password.toCharArray(), h.salt, h.rounds, 256)).getEncoded();
        Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
        c.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(h.iv));
        return c;
    }

    private static void copy(InputStream in, OutputStream out, Cipher cipher, long total, Handler handler)
            throws IOException, GeneralSecurityException {
        byte[] buf = new byte[64 * 1024];
        long done = 0;
        int lastPercent = -1;
        int n;
        while ((n = in.read(buf)) > 0) {
            byte[] o = cipher.update(buf, 0, n);
            if (o != null) {
                out.write(o);
            }
            done += n;
            int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 100;
            if (handler != null && percent != lastPercent) {
                lastPercent = percent;
                Message m = handler.obtainMessage(MSG_PROGRESS, percent, 100);
                handler.sendMessage(m);
            }
        }
        byte[] o = cipher.doFinal();
        if (o != null) {
            out.write(o);
        }
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        long left = count;
        while (left > 0) {
            long n = in.skip(left);
            if (n <= 0) {
                if (in.read() < 0) {
                    throw new IOException("file too short");
                }
                n = 1;
            }
            left -= n;
        }
    }
}
