package dhq.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * Asks the user to confirm creating a new account for a third-party (Google/Apple) sign-in; the answer goes
 * to the activity's DialogFragmentDataCallbackWithActions (MenuActionTypes.confirmCreate).
 */
public class ConfirmThirdSignupDialogFragment extends DialogFragment {
    public ConfirmThirdSignupDialogFragment() {
    }
}
