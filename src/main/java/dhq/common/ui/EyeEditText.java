package dhq.common.ui;

import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.View.OnFocusChangeListener;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/LoginBase.java:106) */
public class EyeEditText {
    public CharSequence getText() { /* STUB */ return null; } // ?ret CharSequence | Editable
    public void setText(String s) { /* STUB */ }
    public void setRightDrawable(Object o) { /* STUB */ } // ??
    public void setTransformationMethod(HideReturnsTransformationMethod hideReturnsTransformationMethod) { /* STUB */ } // ?HideReturnsTransformationMethod|PasswordTransformationMethod
    public void postInvalidate() { /* STUB */ }
    public void requestFocus() { /* STUB */ }
    public void setDrawableClick(EyeEditText.IMyRightDrawableClick iMyRightDrawableClick) { /* STUB */ }
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) { /* STUB */ }
    public void setOnKeyListener(View.OnKeyListener onKeyListener) { /* STUB */ }

    /** TODO-DOC interface (anonymous implementations) (e.g. by anon in LoginBase) */
    public interface IMyRightDrawableClick {
        void rightDrawableClick();
    }
}
