package dhq.common.util.numlock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** One digit box of the PIN screen: holds the digit and shows a dot for it. */
public class PasswordTextView extends TextView {
    private String textContent = "";
    private OnTextChangedListener onTextChangedListener;

    public PasswordTextView(Context context) {
        super(context);
    }

    public PasswordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextContent() {
        return textContent;
    }

    /** Sets the digit (shown as a dot, none when empty); a digit set is told to the listener. */
    public void setTextContent(String text) {
        textContent = text == null ? "" : text;
        setText(textContent.length() == 0 ? "" : "\u25CF");
        if (textContent.length() > 0 && onTextChangedListener != null) {
            onTextChangedListener.textChanged(textContent);
        }
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.onTextChangedListener = listener;
    }

    public interface OnTextChangedListener {
        void textChanged(String text);
    }
}
