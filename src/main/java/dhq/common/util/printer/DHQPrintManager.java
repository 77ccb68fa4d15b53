package dhq.common.util.printer;

import android.content.Context;
import android.graphics.Bitmap;

/** Printing through Android's print service: text files, pictures, PDF files. */
public class DHQPrintManager {
    /** Prints the text file. */
    public static void printTxtFile(Context context, String filePath) { /* STUB */ }

    /** Prints the picture. */
    public static void doPrintPic(Context context, Bitmap bitmap) { /* STUB */ }

    /** Prints the (PDF) file. */
    public static void doPrintCustom(Context context, String filePath) { /* STUB */ }
}
