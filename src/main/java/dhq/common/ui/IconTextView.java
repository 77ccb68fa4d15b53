/*
 * A TextView whose constructors all run init, which loads a font from the app's assets and sets it
 * as the typeface, so any text drawn here uses that icon font.
 */
package dhq.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {
    public IconTextView(Context context) {
        super(context);

        init(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        // A new Typeface is created from assets for every instance.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
        setTypeface(font);
    }
}
