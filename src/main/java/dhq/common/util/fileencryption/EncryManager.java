package dhq.common.util.fileencryption;

import android.os.Handler;
import java.io.File;

/** TODO-DOC utility class (static members only) (e.g. dhq/base/FMActivityBase.7.java:526) */
public class EncryManager {
    public static File DecryptFile(File file, File file2, Handler handler, Object o) { /* STUB */ return null; } // ?null
    public static File EncryptFile(File file, File file2, Handler handler, Object o) { /* STUB */ return null; } // ?null
}
