package dhq.common.ui.rate;

import androidx.fragment.app.DialogFragment;

/** The "rate this app" dialog: stars, then store review or feedback, reported to the activity. */
public class RatingDialogFragment extends DialogFragment {
    public RatingDialogFragment() {
    }

    /** Implemented by the activity that shows the dialog. */
    public interface DialogFragmentRateCallbackWithActions {
        /** The user rated avgRating; hasShowedStr records the rating prompt; goInnerRate opens the in-app review. */
        void showMsgToUser(float avgRating, String hasShowedStr, boolean goInnerRate);
    }
}
