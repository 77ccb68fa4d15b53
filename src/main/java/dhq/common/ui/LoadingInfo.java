/*
 * Builds a layout holding one indeterminate progress circle, centred at its own size; the
 * one-argument constructor passes a null attribute set to the two-argument one, where all of the
 * setup happens.
 */
package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/** A loading indicator view: a turning progress circle in its middle. */
public class LoadingInfo extends RelativeLayout {
    public LoadingInfo(Context context) {
        this(context, null);
    }

    public LoadingInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar circle = new ProgressBar(context);
        circle.setIndeterminate(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(circle, params);
    }
}
