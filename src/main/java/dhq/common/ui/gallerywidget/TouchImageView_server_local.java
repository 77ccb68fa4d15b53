/*
 * Shows one image in a zoomable view, with a horizontal progress bar and a status text stacked in
 * the middle. setUrl records the URL, clears the loaded flag and hands the load to the shared
 * ImageLoader; its listener moves the progress bar, sets the flag and tells the optional
 * LoadWatcher of success or failure. A decoding failure on a file for which FileKeys.containKey is
 * true is instead packed into a DecryptionItem and posted as message 501 to the handler from
 * setDecryption, which must be set before the load fails. The inner view keeps its own matrix and
 * scale, which fit, zoom and keepInside update together.
 */
package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import dhq.common.ui.R;
import dhq.common.util.fileencryption.DecryptionItem;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.fileencryption.FileKeys;

/**
 * A zoomable image page of the viewer (server or local image, through the image loader) with a load progress
 * bar and a status text. Pinch or double tap zooms, a drag moves the zoomed image, a single tap clicks the
 * image view. An encrypted image that cannot be decoded is handed to the screen for its key (message 501).
 */
public class TouchImageView_server_local extends RelativeLayout {
    public ProgressBar progress;
    /** Status text (e.g. "decrypting", download speed). */
    public TextView speedCheckTV;

    private final ZoomImageView imageView;
    private String ivUrl;
    /**
     * True only once the latest setUrl load has completed; the pager adapters read it through
     * isLoaded to enable their buttons.
     */
    private boolean loaded;
    /** Where an encrypted image goes for decryption, and whether it is a server or a local image. */
    private Handler decryptionHandler;
    private DecryptionItemType decryptionType;
    /** Told when the image has loaded or failed to. */
    private LoadWatcher loadWatcher;

    public TouchImageView_server_local(Context context) {
        this(context, null);
    }

    public TouchImageView_server_local(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ZoomImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Horizontal style so that it can show a percentage; the max of 100 matches the percent
        // computed in onProgressUpdate.
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The generated id lets the status text be placed BELOW the bar within this
        // RelativeLayout.
        progress.setId(View.generateViewId());
        progress.setMax(100);
        progress.setVisibility(GONE);
        // 200 dp wide, converted to pixels with the screen density, e.g. 400 px at density 2.
        LayoutParams pp = new LayoutParams((int) (200 * getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT);
        pp.addRule(CENTER_IN_PARENT);
        addView(progress, pp);
        speedCheckTV = new TextView(context);
        speedCheckTV.setTextColor(Color.WHITE);
        speedCheckTV.setVisibility(GONE);
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.addRule(BELOW, progress.getId());
        tp.addRule(CENTER_HORIZONTAL);
        addView(speedCheckTV, tp);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** The URL of the image shown. */
    public String getIvUrl() {
        return ivUrl;
    }

    boolean isLoaded() {
        return loaded;
    }

    /**
     * The pager adapters call this in preparePage, before setUrl starts the load.
     */
    void setDecryption(Handler handler, DecryptionItemType type) {
        decryptionHandler = handler;
        decryptionType = type;
    }

    void setLoadWatcher(LoadWatcher loadWatcher) {
        this.loadWatcher = loadWatcher;
    }

    /**
     * Both callbacks come from the loader's listener: failed is skipped when the failure is handed
     * on for decryption.
     */
    interface LoadWatcher {
        void loaded(TouchImageView_server_local page);

        void failed(TouchImageView_server_local page, FailReason.FailType type);
    }

    /** Loads and shows the image of url (fileName: the file's name, for its decryption). */
    public void setUrl(final String url, final String fileName, final DisplayImageOptions options) {
        ivUrl = url;
        // Cleared before each request, so that a later call never reports the previous image as
        // loaded.
        loaded = false;
        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Each start resets the bar to 0 and hides any earlier status text, such as the
                // failure message from a previous attempt.
                progress.setProgress(0);
                progress.setVisibility(VISIBLE);
                speedCheckTV.setVisibility(GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progress.setVisibility(GONE);
                speedCheckTV.setVisibility(GONE);
                // The flag is set before the watcher runs, so that a watcher checking isLoaded
                // sees true.
                loaded = true;
                if (loadWatcher != null) loadWatcher.loaded(TouchImageView_server_local.this);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progress.setVisibility(GONE);
                File file = imageFile(url);
                // A decoding error on an existing keyed file is taken to be an encrypted image;
                // the item carries the file, name, URL, options and this page, and the return
                // skips the failure text and the watcher.
                if (failReason.getType() == FailReason.FailType.DECODING_ERROR && decryptionHandler != null
                        && file != null && file.exists() && FileKeys.containKey(file)) {
                    DecryptionItem item = new DecryptionItem();
                    item.itemType = decryptionType;
                    item.filePath = file.getAbsolutePath();
                    item.fileName = fileName;
                    item.uriPath = url;
                    item.opt = options;
                    item.tiv = TouchImageView_server_local.this;
                    Message m = decryptionHandler.obtainMessage(501, item);
                    decryptionHandler.sendMessage(m);
                    return;
                }
                // Any other failure, or one with no handler or no file, shows the failure text and
                // reports the failure type to the watcher.
                speedCheckTV.setText(R.string.ui_image_load_failed);
                speedCheckTV.setVisibility(VISIBLE);
                if (loadWatcher != null) loadWatcher.failed(TouchImageView_server_local.this, failReason.getType());
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // The check on total skips an unknown size and avoids dividing by zero; long
                // arithmetic keeps current × 100 from overflowing for files over about 21 MB. For
                // example, 3,000,000 of 12,000,000 bytes gives 25.
                if (total > 0) progress.setProgress((int) (current * 100L / total));
            }
        });
    }

    /** The file holding the image: the local file, or the image loader's disk copy of a server image. */
    private static File imageFile(String url) {
        if (url.startsWith("file://")) return new File(url.substring("file://".length()));
        // The cache may return null or a file that does not exist, which is why onLoadingFailed
        // checks both.
        if (url.startsWith("http")) return ImageLoader.getInstance().getDiskCache().get(url);
        return null;
    }

    /** An image view whose image can be zoomed (pinch, double tap) and moved while zoomed. */
    private static class ZoomImageView extends AppCompatImageView {
        /**
         * Zoom is capped at five times the fitted size.
         */
        private static final float MAX_SCALE = 5f;
        private final Matrix matrix = new Matrix();
        /** Zoom relative to the fitted image. */
        private float scale = 1f;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        ZoomImageView(Context context) {
            super(context);
            // MATRIX scale type makes the matrix set in fit and keepInside decide how the drawable
            // is drawn.
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Fires only for a tap that is not part of a double tap; performClick runs the
                    // click listener set through getImageView.
                    performClick();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // When zoomed, a factor of 1/scale returns to the fitted size (at scale 3 the
                    // factor is 1/3, giving target 1); otherwise it zooms 2.5× about the tap
                    // point.
                    zoom(zoomed() ? 1f / scale : 2.5f, e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    // The fitted image does not move, so the drag is left unhandled.
                    if (!zoomed()) return false;
                    // dx and dy are the distance scrolled since the last event, measured against
                    // the finger's motion, so negating them makes the image follow the finger.
                    matrix.postTranslate(-dx, -dy);
                    keepInside();
                    return true;
                }
            });
        }

        private boolean zoomed() {
            return scale > 1.01f;
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            fit();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        /** Shows the whole image, centred. */
        private void fit() {
            if (matrix == null) return; // called from the super constructor
            scale = 1f;
            matrix.reset();
            Drawable d = getDrawable();
            // Until the view is laid out and the drawable has a size, the identity matrix stays;
            // onSizeChanged or a new drawable runs fit again.
            if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
                // CENTER scales the image uniformly to fit and centres it. For example, a
                // 2000×1000 image in a 1000×1600 view becomes 1000×500 with its top at 550.
                matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            }
            setImageMatrix(matrix);
        }

        private void zoom(float factor, float focusX, float focusY) {
            // The target is clamped to between 1 and 5. For example, at scale 4 a pinch factor of
            // 1.5 gives 6, clamped to 5, so postScale uses 5/4 = 1.25 about the focus.
            float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
            matrix.postScale(target / scale, target / scale, focusX, focusY);
            scale = target;
            // Scaling about an off-centre focus can leave gaps at the edges, so the image is
            // pulled back after every zoom.
            keepInside();
        }

        /** Keeps the image on screen: centred where it is smaller than the view, edge to edge where larger. */
        private void keepInside() {
            RectF r = shown();
            if (r != null) {
                matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
            }
            setImageMatrix(matrix);
        }

        private static float shift(float start, float end, int size) {
            // A side smaller than the view is centred: width 600 at left 100 in a 1000-wide view
            // gives (1000 − 600)/2 − 100 = 100, so the image moves to left 200. A larger side only
            // closes a gap at its start or end.
            if (end - start <= size) return (size - (end - start)) / 2 - start;
            if (start > 0) return -start;
            if (end < size) return size - end;
            return 0;
        }

        private RectF shown() {
            Drawable d = getDrawable();
            if (d == null) return null;
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Maps the drawable's own bounds through the matrix into view coordinates.
            matrix.mapRect(r);
            return r;
        }

        /** While zoomed, the image scrolls itself until its edge shows; then the pager may turn the page. */
        @Override
        public boolean canScrollHorizontally(int direction) {
            RectF r = shown();
            if (r == null || !zoomed()) return false;
            // The 1 px margin keeps float rounding from holding the image as scrollable once its
            // edge is already showing.
            return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getPointerCount() > 1 && getParent() != null) {
                // With two or more fingers down, the parent (the pager) is asked not to take the
                // gesture, so that a pinch is not turned into a page swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // Both detectors see every event, and returning true keeps the rest of each gesture
            // coming to this view.
            return true;
        }
    }
}
