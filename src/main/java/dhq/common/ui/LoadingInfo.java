package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A loading indicator view (animated icon with a text). */
public class LoadingInfo extends RelativeLayout {
    public LoadingInfo(Context context) {
        super(context);
    }

    public LoadingInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
