package dhq.common.ui;

import android.view.View;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.7.java:324) */
public class VerdanaTextView {
    public void setText(String s) { /* STUB */ } // ?String|int
    public void setOnClickListener(View.OnClickListener onClickListener) { /* STUB */ } // ?View.OnClickListener|OnClickListener
    public void setVisibility(int i) { /* STUB */ }
}
