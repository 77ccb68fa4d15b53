package dhq.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dhq.InterFace.DialogFragmentDataCallbackWithActions;
import dhq.common.util.LocalResource;
import dhq.data.MenuActionTypes;

/**
 * Asks the user to confirm creating a new account for a third-party (Google/Apple) sign-in of the
 * e-mail in the "userInfo" argument; a confirmation goes to the activity's
 * DialogFragmentDataCallbackWithActions as MenuActionTypes.confirmCreate.
 */
public class ConfirmThirdSignupDialogFragment extends DialogFragment {
    public ConfirmThirdSignupDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String userInfo = getArguments() == null ? "" : getArguments().getString("userInfo", "");
        return new AlertDialog.Builder(requireActivity())
                .setTitle(LocalResource.getInstance().GetString("signIn_third_signup_confirm_title"))
                .setMessage(String.format(LocalResource.getInstance().GetString("signIn_third_signup_confirm_content"), userInfo))
                .setPositiveButton(LocalResource.getInstance().GetString("signIn_third_signup_confirm_btn"), (dialog, which) -> {
                    if (getActivity() instanceof DialogFragmentDataCallbackWithActions) {
                        ((DialogFragmentDataCallbackWithActions) getActivity()).doAction(MenuActionTypes.confirmCreate, 0);
                    }
                })
                .setNegativeButton(LocalResource.getInstance().GetString("button_cancel"), null)
                .create();
    }
}
