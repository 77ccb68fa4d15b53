package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The search bar of the file list: a text box and a go button; while it shows, the toolbar's search icon hides. */
public class SearchBarLayoutFor2D extends LinearLayout {
    private final EditText editor;
    private final IconTextView goSearch;
    private IconTextView imageSearch;

    public SearchBarLayoutFor2D(Context context) {
        this(context, null);
    }

    public SearchBarLayoutFor2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editor = new EditText(context);
        editor.setSingleLine();
        editor.setHint(R.string.ui_search_hint);
        editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editor, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        goSearch = new IconTextView(context);
        goSearch.setText(R.string.icon_search);
        goSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        goSearch.setPadding(pad, pad, pad, pad);
        goSearch.setContentDescription(context.getString(R.string.ui_search_hint));
        addView(goSearch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The search text box. */
    public EditText getEditor() {
        return editor;
    }

    /** The button that starts the search. */
    public View getGoSearchButton() {
        return goSearch;
    }

    /** Focuses the text box and shows the keyboard while the bar shows; otherwise hides the keyboard. */
    public void focused() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getVisibility() == VISIBLE) {
            editor.requestFocus();
            if (imm != null) imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
        } else {
            editor.clearFocus();
            if (imm != null) imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
    }

    /** The toolbar's search icon: hidden while the bar shows, shown while it is hidden. */
    public void setImageSearch(IconTextView imageSearch) {
        this.imageSearch = imageSearch;
        syncImageSearch();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        syncImageSearch();
    }

    private void syncImageSearch() {
        if (imageSearch != null) {
            imageSearch.setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }
}
