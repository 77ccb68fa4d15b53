package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The search bar of the file list: a text box and a go button. */
public class SearchBarLayoutFor2D extends LinearLayout {
    public SearchBarLayoutFor2D(Context context) {
        super(context);
    }

    public SearchBarLayoutFor2D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The search text box. */
    public EditText getEditor() { /* STUB */ return null; }

    /** The button that starts the search. */
    public View getGoSearchButton() { /* STUB */ return null; }

    /** Focuses the text box and shows the keyboard. */
    public void focused() { /* STUB */ }

    /** The toolbar's search icon, toggled with the bar. */
    public void setImageSearch(IconTextView imageSearch) { /* STUB */ }
}
