/*
 * Shrinks decoded images so that their longest side fits a limit, keeping the aspect ratio; images
 * already within the limit are returned as they are.
 */
package dhq.common.ui.gallerywidget;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/** Scales a bitmap down, keeping its shape, to twice the screen (room to zoom) or the largest texture a view draws. */
public class ResizeBmpBeforeDisplay implements BitmapProcessor {
    private static final int MAX_TEXTURE = 4096;

    public ResizeBmpBeforeDisplay() {
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int screen = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        // The limit is twice the screen's longer side, capped at 4096: a 1080×2340 screen gives
        // min(4680, 4096) = 4096, and a 1280×720 screen gives 2560.
        int limit = Math.min(screen > 0 ? screen * 2 : MAX_TEXTURE, MAX_TEXTURE);
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= limit) {
            return bitmap;
        }
        float scale = (float) limit / longest;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The input is recycled only when a new bitmap came back, so the bitmap returned is never
        // the recycled one.
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }
}
