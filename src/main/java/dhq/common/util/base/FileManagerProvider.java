package dhq.common.util.base;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import dhq.common.util.ApplicationBase;

/**
 * The app's file provider: content URIs for local files (cached cloud files, temp copies, local storage)
 * to hand to other apps. Declared in the manifest under the authority "<package>.fileprovider" with the
 * paths of res/xml/file_paths.
 */
public class FileManagerProvider extends FileProvider {
    /** The provider's authority. */
    public static String getAuthority() {
        return ApplicationBase.getInstance().getPackageName() + ".fileprovider";
    }

    /** content:// URI of the file at path. */
    public static Uri getUriForFile(String path) {
        return FileProvider.getUriForFile(ApplicationBase.getInstance(), getAuthority(), new File(path));
    }
}
