/*
 * Gives a TextView the app's icon typeface as soon as it is built; all three constructors end in
 * init.
 */
package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import dhq.common.util.ApplicationBase;

/** A TextView showing icons of the app's second icon font (ApplicationBase.iconTypeFace). */
public class IconTextView2 extends TextView {
    public IconTextView2(Context context) {
        super(context);
        init();
    }

    public IconTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // While the application or its icon typeface is null the view keeps the default font, and
        // nothing sets it again later.
        ApplicationBase app = ApplicationBase.getInstance();
        if (app != null && app.iconTypeFace != null) {
            setTypeface(app.iconTypeFace);
        }
    }
}
