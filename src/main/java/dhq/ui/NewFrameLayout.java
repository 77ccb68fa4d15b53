/*
 * A FrameLayout that places its children exactly as FrameLayout does, then checks the static
 * margins held by FMActivityBase, where -1 marks a margin that has no value.
 */
package dhq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import dhq.base.FMActivityBase;

public class NewFrameLayout extends FrameLayout {
    public NewFrameLayout(Context context) {
        super(context);
    }

    public NewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass places the children first, so the margin check below sees their final
        // positions.
        super.onLayout(changed, l, t, r, b);
        if(FMActivityBase.bottomMargin != -1 && FMActivityBase.rightMargin != -1 && FMActivityBase.leftMargin != -1) {
            int by = FMActivityBase.topMargin;
        }

    }
}
