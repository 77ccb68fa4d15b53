package dhq.common.util;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Bitmap helpers for list icons. */
public class BitmapUtil {
    private static final int SHADOW = 6;

    /** A new bitmap: the given one with a soft drop shadow at its right and bottom. */
    public static Bitmap drawLayoutDropShadow(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth() + SHADOW * 2, bitmap.getHeight() + SHADOW * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setColor(Color.argb(110, 0, 0, 0));
        shadow.setMaskFilter(new BlurMaskFilter(SHADOW, BlurMaskFilter.Blur.NORMAL));
        canvas.drawRect(SHADOW, SHADOW, bitmap.getWidth() + SHADOW, bitmap.getHeight() + SHADOW, shadow);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return out;
    }
}
