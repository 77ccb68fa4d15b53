package dhq.fragment;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/LoginBase.java:961) */
public class ConfirmThirdSignupDialogFragment {
    public ConfirmThirdSignupDialogFragment() {
    }
    public void setArguments(Bundle bundle) { /* STUB */ }
    public void show(FragmentManager fragmentManager, String s) { /* STUB */ }
}
