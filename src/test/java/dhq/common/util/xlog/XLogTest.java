/*
 * Checks that XLog's file logging writes a "tag: message" line into the logfile folder under the
 * app's private path, and that console logging leaves that file untouched.
 */
package dhq.common.util.xlog;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import dhq.common.util.PathUtil;

@RunWith(RobolectricTestRunner.class)
public class XLogTest {
    @Test
    public void fileLinesLandInTheFolderTheLogReportZips() throws Exception {
        XLog.logINFOToFile("Backup", "upload meet status 21");
        XLog.logINFOToConsole("Backup", "console only");
        // SendMSG zips <private path>logfile/
        File[] files = new File(PathUtil.GetAppPrivatePath() + "logfile/").listFiles();
        // Only the first listed file is read, so both assertions expect the file line to be there
        // and the console line to be absent from that one file.
        String text = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(text.contains("Backup: upload meet status 21"));
        assertTrue(!text.contains("console only"));
    }
}
