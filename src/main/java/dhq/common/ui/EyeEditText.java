package dhq.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/** A password box with an eye icon at its right: a tap on the icon calls IMyRightDrawableClick (show/hide the text). */
public class EyeEditText extends AppCompatEditText {
    private IMyRightDrawableClick drawableClick;

    public EyeEditText(Context context) {
        super(context);
    }

    public EyeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EyeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the icon shown at the right. */
    public void setRightDrawable(Drawable drawable) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }

    /** A touch that ends on the right icon is the icon's tap (reported to IMyRightDrawableClick). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && drawableClick != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                drawableClick.rightDrawableClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Shows the open eye at the right (the box starts hidden, as a password), and reports taps on it. */
    public void setDrawableClick(IMyRightDrawableClick drawableClick) {
        this.drawableClick = drawableClick;
        if (getCompoundDrawables()[2] == null) {
            setRightDrawable(ContextCompat.getDrawable(getContext(), R.drawable.zhengyan));
        }
    }

    /** Told when the right icon is tapped. */
    public interface IMyRightDrawableClick {
        void rightDrawableClick();
    }
}
