/*
 * Checks what process start sets up: ApplicationBase's transfer task manager, CrashHandler as the
 * default uncaught-exception handler, an enqueued WorkManager job for both the transfer tag and
 * the backup tag, and the image loader's disk cache in the thumbnailCache temporary folder.
 */
package dhq.filemanagerforandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dhq.common.util.ApplicationBase;
import dhq.common.util.CrashHandler;
import dhq.common.util.PathUtil;
import dhq.data.Commonparams;
import testsupport.App;

/** Job 1: the process start (AppBase) creates its workers and caches. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void settle() {
        App.settle();
    }

    @Test
    public void processStartCreatesWorkersAndCaches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(((ApplicationBase) app).transTskManager);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        for (String tag : new String[]{Commonparams.trans_bg_worker, Commonparams.backup_bg_worker}) {
            // The latest WorkInfo for each tag must be ENQUEUED; the future is given up to 10
            // seconds.
            List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosByTag(tag).get(10, TimeUnit.SECONDS);
            assertFalse(tag, works.isEmpty());
            assertEquals(WorkInfo.State.ENQUEUED, works.get(works.size() - 1).getState());
        }

        // the image loader's disk cache is the thumbnailCache temp folder
        File cacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
        // Canonical paths are compared so that different spellings of the same folder still match;
        // listFiles returns null unless the directory exists.
        assertEquals(new File(PathUtil.GetTemporaryFolder("thumbnailCache")).getCanonicalPath(), cacheDir.getCanonicalPath());
        assertNotNull(cacheDir.listFiles());
    }
}
