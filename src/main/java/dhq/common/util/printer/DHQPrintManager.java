package dhq.common.util.printer;

import android.content.Context;
import android.graphics.Bitmap;
import dhq.base.NewEditFileBase;
import dhq.filemanagerforandroid.PdfViewerInner;

/** TODO-DOC utility class (static members only) (e.g. dhq/base/NewEditFileBase.java:1114) */
public class DHQPrintManager {
    public static void printTxtFile(NewEditFileBase newEditFileBase, String s) { /* STUB */ } // ?NewEditFileBase|TxtEditor
    public static void doPrintPic(Context context, Bitmap bitmap) { /* STUB */ }
    public static void doPrintCustom(PdfViewerInner pdfViewerInner, String s) { /* STUB */ } // ?PdfViewerInner|PdfViewer
}
