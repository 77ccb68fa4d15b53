/*
 * Builds a two-chapter EPUB in a temporary folder, opens it in ReadingActivity through a VIEW
 * intent, and checks the page text, the title and the chapter counter before and after a jump to
 * the next chapter. Each zip entry is written as UTF-8 text by put. The book is read while the
 * test keeps idling the main looper, so the test polls until the first chapter appears. The
 * manifest lists chapter two before chapter one while the spine orders one then two, so the
 * expected reading order can only come from the spine.
 */
package com.hg.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import testsupport.App;

/** Job 48: an EPUB opened from a VIEW intent is shown as text, page by page, in spine order. */
@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {
    /**
     * Writes one whole entry; closeEntry must follow the write so the next putNextEntry starts a
     * fresh entry instead of appending to this one.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void showsTheBookOfAViewIntent() throws Exception {
        File epub = new File(Files.createTempDirectory("book").toFile(), "tale.epub");
        StringBuilder longText = new StringBuilder();
        // Two hundred words, "word0 " to "word199 ", make chapter one long, so the checks below
        // only look for text near its start rather than the whole chapter.
        for (int i = 0; i < 200; i++) {
            longText.append("word").append(i).append(' ');
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            // The EPUB format expects mimetype to be the first entry in the archive, so it is
            // written before anything else.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>A Short Tale</dc:title></metadata>"
                    + "<manifest><item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // The &amp; entity in the markup is expected on the page as a plain '&'.
            put(zip, "OEBPS/text/one.xhtml", "<html><head><title>One</title><style>p{}</style></head><body><h1>Chapter one</h1>"
                    + "<p>Once upon a time &amp; far away.</p><p>" + longText + "</p></body></html>");
            put(zip, "OEBPS/text/two.xhtml", "<html><head><title>Two</title></head><body><p>The end.</p></body></html>");
        }
        // Granted up front so that any storage permission check the activity makes before reading
        // the file URI passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(epub));
        ReadingActivity activity = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        TextView page = null;
        // Up to 200 rounds 50 ms apart, about ten seconds: each round runs the queued main-thread
        // work, then reads the page view again, stopping once chapter one's heading shows.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            page = activity.findViewById(R.id.pv_read_page_view);
            if (page != null && page.getText().toString().contains("Chapter one")) break;
            Thread.sleep(50);
        }
        assertTrue(page.getText().toString().contains("Once upon a time & far away."));
        assertEquals("A Short Tale", ((TextView) activity.findViewById(R.id.tv_read_novel_title)).getText().toString());
        // The counter is the spine position over the spine length, so chapter one of two reads "1
        // / 2".
        assertEquals("1 / 2", ((TextView) activity.findViewById(R.id.tv_read_novel_progress)).getText().toString());

        // No looper idling follows the click, so the switch to chapter two has to finish inside
        // performClick for the next checks to pass.
        activity.findViewById(R.id.tv_read_next_chapter).performClick();
        // Chapter two holds only "The end.", so those words close the page.
        assertTrue(page.getText().toString().endsWith("The end."));
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.tv_read_novel_progress)).getText().toString());
    }
}
