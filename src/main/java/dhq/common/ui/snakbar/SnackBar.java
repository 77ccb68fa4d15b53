package dhq.common.ui.snakbar;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/** A snack bar shown at the bottom of an activity: a message, an action text that closes it, a duration. */
public class SnackBar {
    public static class Builder {
        private final Activity activity;
        private String message;
        private String actionMessage;
        private int duration;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder withActionMessage(String actionMessage) {
            this.actionMessage = actionMessage;
            return this;
        }

        /** Duration in milliseconds. */
        public Builder withDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /** Shows the bar over the activity's content; the action text closes it. */
        public void show() {
            final Snackbar bar = Snackbar.make(activity.findViewById(android.R.id.content), message,
                    duration > 0 ? duration : Snackbar.LENGTH_LONG);
            if (actionMessage != null) {
                bar.setAction(actionMessage, new View.OnClickListener() {
                    public void onClick(View v) {
                        bar.dismiss();
                    }
                });
            }
            bar.show();
        }
    }
}
