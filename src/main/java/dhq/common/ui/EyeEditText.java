package dhq.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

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
    public void setRightDrawable(Drawable drawable) { /* STUB */ }

    public void setDrawableClick(IMyRightDrawableClick drawableClick) {
        this.drawableClick = drawableClick;
    }

    /** Told when the right icon is tapped. */
    public interface IMyRightDrawableClick {
        void rightDrawableClick();
    }
}
