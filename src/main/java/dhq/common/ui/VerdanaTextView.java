/*
 * Gives a TextView the app's Verdana typeface as soon as it is built; all three constructors end
 * in init.
 */
package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import dhq.common.util.ApplicationBase;

/** A TextView in the app's Verdana font (ApplicationBase.VerdanaTypeFace). */
public class VerdanaTextView extends TextView {
    public VerdanaTextView(Context context) {
        super(context);
        init();
    }

    public VerdanaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerdanaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // While the application or its Verdana typeface is null the view keeps the default font,
        // and nothing sets it again later.
        ApplicationBase app = ApplicationBase.getInstance();
        if (app != null && app.VerdanaTypeFace != null) {
            setTypeface(app.VerdanaTypeFace);
        }
    }
}
