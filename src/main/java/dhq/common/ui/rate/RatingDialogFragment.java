package dhq.common.ui.rate;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.9.java:220) */
public class RatingDialogFragment {
    public RatingDialogFragment() {
    }
    public void setArguments(Bundle bundle) { /* STUB */ }
    public void show(FragmentManager fragmentManager, String s) { /* STUB */ }

    /** TODO-DOC interface (implemented by FMActivityBase) (e.g. by FMActivityBase — dhq/base/FMActivityBase.java:172 (class also has other missing supertypes: ActivityBase) */
    public interface DialogFragmentRateCallbackWithActions {
        void LogoffApp(); // ?OVERRIDE-MULTI
        boolean isOurAPP(String s, String s2); // ?OVERRIDE-MULTI
        void showMsgToUser(float f, String s, boolean b); // ?OVERRIDE-MULTI
    }
}
