package dhq.fragment;

import androidx.fragment.app.DialogFragment;

/** Lets the user pick a folder (e.g. the target of a paste) and reports it to the activity. */
public class SelectFolderDialogFragment extends DialogFragment {
    public SelectFolderDialogFragment() {
    }
}
