package dhq.common.ui.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dhq.common.ui.R;

/**
 * The "rate this app" dialog: five stars, then the rating is reported to the activity (which offers the store
 * review or thanks). Arguments: "appName", "mTaskTag" (this prompt's tag), "hasShowedStr" (the tags of the
 * prompts shown before), "goInnerRate".
 */
public class RatingDialogFragment extends DialogFragment {
    public RatingDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final String taskTag = args.getString("mTaskTag", "");
        final String hasShowedStr = args.getString("hasShowedStr", "");
        final boolean goInnerRate = args.getBoolean("goInnerRate", false);

        final RatingBar stars = new RatingBar(requireContext());
        stars.setNumStars(5);
        stars.setStepSize(1f);
        LinearLayout outer = new LinearLayout(requireContext());
        outer.setGravity(Gravity.CENTER);
        outer.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.ui_rate_title, args.getString("appName", "")))
                .setView(outer)
                .setNegativeButton(R.string.ui_rate_later, null)
                .setPositiveButton(R.string.ui_rate_submit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String showed = taskTag.length() == 0
                                || ("," + hasShowedStr + ",").contains("," + taskTag + ",") ? hasShowedStr
                                : (hasShowedStr.length() == 0 ? taskTag : hasShowedStr + "," + taskTag);
                        if (getActivity() instanceof DialogFragmentRateCallbackWithActions) {
                            ((DialogFragmentRateCallbackWithActions) getActivity())
                                    .showMsgToUser(stars.getRating(), showed, goInnerRate);
                        }
                    }
                }).create();
    }

    /** Implemented by the activity that shows the dialog. */
    public interface DialogFragmentRateCallbackWithActions {
        /** The user rated avgRating; hasShowedStr records the rating prompt; goInnerRate opens the in-app review. */
        void showMsgToUser(float avgRating, String hasShowedStr, boolean goInnerRate);
    }
}
