package dhq.common.util.fileencryption;

import android.os.Handler;
import java.io.File;

/** Encrypts and decrypts files in the app's encrypted-file format. */
public class EncryManager {
    /** Decrypts encryptedFile into destFile (progress to handler); password null uses the stored keys. Returns the decrypted file or null. */
    public static File DecryptFile(File encryptedFile, File destFile, Handler handler, String password) { /* STUB */ return null; }
    /** Encrypts sourceFile into destFile (progress to handler); password null uses the stored key. Returns the encrypted file or null. */
    public static File EncryptFile(File destFile, File sourceFile, Handler handler, String password) { /* STUB */ return null; }
}
