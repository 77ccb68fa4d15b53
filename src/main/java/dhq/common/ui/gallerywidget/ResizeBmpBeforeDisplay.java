package dhq.common.ui.gallerywidget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/** Scales a large bitmap down to the screen before it is displayed. */
public class ResizeBmpBeforeDisplay implements BitmapProcessor {
    public ResizeBmpBeforeDisplay() {
    }

    @Override
    public Bitmap process(Bitmap bitmap) { /* STUB */ return null; }
}
