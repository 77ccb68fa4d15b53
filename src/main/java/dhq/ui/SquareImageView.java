/*
 * An ImageView whose height is always derived from its measured width at a 4:3 width-to-height
 * ratio, whatever height the parent offers.
 */
package dhq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // The division happens before the multiply, so width 1000 gives 250*3 = 750, and width
        // 1001 also gives 750 because the remainder is dropped.
        int measuredHeight = getMeasuredWidth() / 4 * 3;
        setMeasuredDimension(measuredWidth,measuredHeight);
    }
}
