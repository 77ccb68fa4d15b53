package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import dhq.common.ui.IconTextView;
import java.util.List;

/** Pager adapter of the viewer for server images: pages (image URLs), and the viewer's title/position/buttons/bars it updates. */
public class PagerAdapter_server extends BasePagerAdapter {
    public PagerAdapter_server(Context context, List<String> resources, TextView title, TextView position, Button btnDownloadOpen, Button btnEdit,
                               IconTextView btMore, IconTextView btOpen, IconTextView btShare, ProgressBar loading, LinearLayout top,
                               LinearLayout bottom, FrameLayout background, Handler handler, IconTextView showModeView) {
        mResources = resources;
        /* STUB */ // keeps the views and handler it updates
    }
}
