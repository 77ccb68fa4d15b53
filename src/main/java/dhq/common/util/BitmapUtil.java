package dhq.common.util;

import android.graphics.Bitmap;

/** Bitmap helpers for list icons. */
public class BitmapUtil {
    /** The bitmap with a drop shadow drawn around it. */
    public static Bitmap drawLayoutDropShadow(Bitmap bitmap) { /* STUB */ return null; }
}
