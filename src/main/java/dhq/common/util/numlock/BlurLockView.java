package dhq.common.util.numlock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The PIN pad of the lock screen (blurred background): reports each input and whether the PIN is right. */
public class BlurLockView extends FrameLayout {
    private OnPasswordInputListener onPasswordInputListener;

    public BlurLockView(Context context) {
        super(context);
    }

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.onPasswordInputListener = listener;
    }

    public interface OnPasswordInputListener {
        void input(String inputString);

        void correct(String inputString);

        void incorrect(String inputString);
    }
}
