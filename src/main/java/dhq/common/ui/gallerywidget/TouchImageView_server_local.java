package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** A zoomable image page of the viewer (server or local image) with a load progress bar and a status text. */
public class TouchImageView_server_local extends RelativeLayout {
    public ProgressBar progress;
    /** Status text (e.g. "decrypting", download speed). */
    public TextView speedCheckTV;

    public TouchImageView_server_local(Context context) {
        super(context);
    }

    public TouchImageView_server_local(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView getImageView() { /* STUB */ return null; }

    /** Loads and shows the image of url (fileName for its cache name). */
    public void setUrl(String url, String fileName, DisplayImageOptions options) { /* STUB */ }

    /** The URL of the image shown. */
    public String getIvUrl() { /* STUB */ return null; }
}
