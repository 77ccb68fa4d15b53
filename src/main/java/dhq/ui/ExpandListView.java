/*
 * A ListView that measures itself tall enough to lay out every row instead of only the rows that
 * fit the height its parent offers. The four constructors only forward to ListView.
 */
package dhq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExpandListView extends ListView {
    public ExpandListView(Context context) {
        super(context);
    }

    public ExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Integer.MAX_VALUE>>2 is the largest size that fits in the 30 size bits of a MeasureSpec,
     * whose top two bits hold the mode; with AT_MOST the list takes its content height up to that
     * bound.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Measure with the largest possible height so every item is laid out
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST));
    }
}
