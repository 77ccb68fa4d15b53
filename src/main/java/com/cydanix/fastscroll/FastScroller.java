package com.cydanix.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The fast-scroll handle and section bubble of a FastScrollRecyclerView. */
public class FastScroller extends LinearLayout {
    public FastScroller(Context context) {
        super(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Implemented by the adapter: the text of the bubble for a row (e.g. its date group). */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}
