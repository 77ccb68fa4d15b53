package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import dhq.common.ui.IconTextView;
import java.util.List;

/** Pager adapter of the viewer for local images: pages (file paths), and the viewer's title/position/buttons/bars it updates. */
public class PagerAdapter_local extends BasePagerAdapter {
    public PagerAdapter_local(Context context, List<String> resources, TextView title, TextView position, Button btnDownloadOpen, Button btnEdit,
                              IconTextView btMore, IconTextView btShare, LinearLayout top, LinearLayout bottom, FrameLayout background, Handler handler) {
        super(resources, title, position, btnDownloadOpen, btnEdit, top, bottom, handler);
    }
}
