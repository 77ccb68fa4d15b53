package dhq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/** A horizontal pager of full-width screens (its children) switched by swiping; reports the shown screen. */
public class HorizontalPager extends ViewGroup {
    private OnScreenSwitchListener onScreenSwitchListener;

    public HorizontalPager(Context context) {
        super(context);
    }

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) { /* STUB */ }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        this.onScreenSwitchListener = listener;
    }

    public interface OnScreenSwitchListener {
        /** The screen of that index is now shown. */
        void onScreenSwitched(int screen);
    }
}
