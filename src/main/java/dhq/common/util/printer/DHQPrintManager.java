/*
 * Sends print jobs to Android's PrintManager. Text files and pictures go through the private print
 * method, whose adapter keeps the attributes from onLayout; onWrite then builds a
 * PrintedPdfDocument from them, lets a PageWriter draw the pages, and writes the PDF to the
 * service's file descriptor. PDF files skip drawing: their own adapter copies the file's bytes
 * straight to the service. Every adapter reports all pages written, whatever range was asked for.
 */
package dhq.common.util.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Printing through Android's print service (PrintManager): text files, pictures, PDF files. */
public class DHQPrintManager {
    /** Prints the text file: its lines laid out on as many pages as they need. */
    public static void printTxtFile(final Context context, String filePath) {
        final String text;
        try {
            // The whole file is read as UTF-8 before the job starts; when reading fails a toast
            // names the path and no job is sent.
            text = new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(dhq.common.ui.R.string.ui_print_cannot_read, filePath), Toast.LENGTH_SHORT).show();
            return;
        }
        print(context, new File(filePath).getName(), PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, new PageWriter() {
            public void write(PrintedPdfDocument pdf) {
                Rect content = pdf.getPageContentRect();
                TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                paint.setTextSize(11);
                // The text is wrapped to the page's content width at size 11, in the PDF page's
                // units.
                StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, content.width())
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
                int line = 0;
                int pageNumber = 0;
                do {
                    PdfDocument.Page page = pdf.startPage(pageNumber++);
                    int top = layout.getLineTop(line);
                    int last = layout.getLineForVertical(top + content.height());
                    // The step back happens only when more than one line fits, so a single line
                    // taller than the page is still printed and the loop keeps moving forward.
                    if (last > line && layout.getLineBottom(last) > top + content.height()) last--;
                    Canvas canvas = page.getCanvas();
                    // Shifts the layout up so this page's first line lands at the content area's
                    // top; the clip then hides the lines above it and below the last one.
                    canvas.translate(content.left, content.top - top);
                    canvas.clipRect(0, top, content.width(), layout.getLineBottom(last));
                    layout.draw(canvas);
                    pdf.finishPage(page);
                    line = last + 1;
                } while (line < layout.getLineCount());
            }
        });
    }

    /** Prints the picture, scaled to fit one page. */
    public static void doPrintPic(Context context, final Bitmap bitmap) {
        print(context, "Image", PrintDocumentInfo.CONTENT_TYPE_PHOTO, new PageWriter() {
            public void write(PrintedPdfDocument pdf) {
                PdfDocument.Page page = pdf.startPage(0);
                Rect content = pdf.getPageContentRect();
                // The smaller ratio keeps the whole picture on the page, and small pictures are
                // enlarged. A 2000x1000 bitmap on a 500x700 area gets a scale of min(0.25, 0.7) =
                // 0.25, so it is drawn at 500x250, offset 225 down to center it.
                float scale = Math.min((float) content.width() / bitmap.getWidth(), (float) content.height() / bitmap.getHeight());
                int w = (int) (bitmap.getWidth() * scale), h = (int) (bitmap.getHeight() * scale);
                int left = content.left + (content.width() - w) / 2, top = content.top + (content.height() - h) / 2;
                page.getCanvas().drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), null);
                pdf.finishPage(page);
            }
        });
    }

    /** Prints the PDF file as it is. */
    public static void doPrintCustom(Context context, final String filePath) {
        // The file's bytes reach the print service unchanged, so the file has to be a PDF already.
        final String name = new File(filePath).getName();
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        printManager.print(name, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal,
                                 LayoutResultCallback callback, Bundle extras) {
                if (signal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal,
                                WriteResultCallback callback) {
                try (InputStream in = new FileInputStream(filePath);
                     OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    // Reached only after the whole file has been copied; any read or write error
                    // goes to onWriteFailed instead.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        }, null);
    }

    /** Draws the pages of a print job into the PDF the print service asks for. */
    private interface PageWriter {
        void write(PrintedPdfDocument pdf);
    }

    private static void print(final Context context, final String jobName, final int contentType, final PageWriter writer) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        printManager.print(jobName, new PrintDocumentAdapter() {
            // Set by onLayout and used by onWrite, so the page size and margins of the PDF follow
            // the layout that ran last.
            private PrintAttributes attributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal,
                                 LayoutResultCallback callback, Bundle extras) {
                attributes = newAttributes;
                if (signal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName).setContentType(contentType).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal,
                                WriteResultCallback callback) {
                // The document is closed in the finally block, so it is released on both success
                // and failure.
                PrintedPdfDocument pdf = new PrintedPdfDocument(context, attributes);
                try (OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    // All pages have to be drawn and finished before writeTo serializes the
                    // document.
                    writer.write(pdf);
                    pdf.writeTo(out);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    // Any failure, including one thrown while drawing, ends the job with the
                    // exception's message.
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    pdf.close();
                }
            }
        }, null);
    }
}
