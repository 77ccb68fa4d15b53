package dhq.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import dhq.common.util.base.FileManagerProviderUtil;

/** The local folders jobs rest on: the file cache mirrors the cloud path; folder getters end with "/". */
@RunWith(RobolectricTestRunner.class)
public class PathUtilTest {
    @Test
    public void cachePathMirrorsCloudPath() {
        String cached = PathUtil.GetCachedFilePath("\\My Documents\\a b.txt", "");
        // the markers the decryption and save-back code look for
        assertTrue(cached, cached.contains("/DHQ.FileManagerForAndroid/files/FileCache/"));
        assertTrue(cached, cached.endsWith("/cloud/My Documents/a b.txt"));
        assertTrue(new File(cached).getParentFile().isDirectory());
        // the same file whichever separator the caller used
        assertEquals(cached, PathUtil.GetCachedFilePath("/My Documents/a b.txt", ""));

        // a cached file (and its decrypted copy) belongs to its cloud folder
        String decrypted = PathUtil.getCacheFileDecryptedPath(new File(cached));
        assertTrue(decrypted, decrypted.contains("/" + PathUtil.DecryptionFolderName + "/"));
        assertEquals("\\My Documents", FileManagerProviderUtil.getPathInfo(null, cached).upCloudPath);
        assertEquals("\\My Documents", FileManagerProviderUtil.getPathInfo(null, decrypted).upCloudPath);
        assertEquals("\\", FileManagerProviderUtil.getPathInfo(null, PathUtil.GetCachedFilePath("\\a.txt", "")).upCloudPath);

        // callers append names to the folders and to the storage root
        assertTrue(PathUtil.GetTemporaryFolder("thumbnailCache").endsWith("/thumbnailCache/"));
        assertTrue(PathUtil.GetTempFileFolder("fm_up_cache").endsWith("/"));
        assertTrue(PathUtil.GetAppPrivatePath().endsWith("/"));
        assertTrue(!PathUtil.GetSDCardRoot().endsWith("/"));
        assertEquals("\\My Documents", PathUtil.GetParentsFolder("\\My Documents\\a b.txt"));
        assertEquals("", PathUtil.GetParentsFolder("\\a.txt"));
        assertEquals("\\", PathUtil.GetParentPath("\\a.txt"));
    }
}
