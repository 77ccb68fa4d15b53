package dhq.common.ui.snakbar;

import android.app.Activity;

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

        public void show() { /* STUB */ }
    }
}
