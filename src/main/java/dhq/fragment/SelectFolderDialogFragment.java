package dhq.fragment;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FileFolderListADESBase.10.java:175) */
public class SelectFolderDialogFragment {
    public SelectFolderDialogFragment() {
    }
    public void setArguments(Bundle bundle) { /* STUB */ }
    public void show(FragmentManager fragmentManager, String s) { /* STUB */ }
}
