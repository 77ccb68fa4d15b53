package dhq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A small count badge drawn over a target view (e.g. the number of transfers on a tab). */
public class BadgeView extends TextView {
    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the count (hidden when 0). */
    public void setBadgeCount(int count) { /* STUB */ }

    /** Puts the badge over the target view (wrapping it in a frame). */
    public void setTargetView(TextView target) { /* STUB */ }
}
