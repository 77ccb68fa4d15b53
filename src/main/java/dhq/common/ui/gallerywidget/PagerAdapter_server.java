package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;

import dhq.common.ui.IconTextView;
import dhq.common.util.fileencryption.DecryptionItemType;

import java.util.List;

/**
 * Pager adapter of the viewer for server images: pages (image URLs, kept in the image loader's disk cache),
 * and the viewer's title/position/buttons/bars it updates. Download and share work on a loaded image, so they
 * are clickable on an image page once it has loaded; the preview/original switch shows on image pages. The
 * first original-size image tells the screen (message 109); one too big for memory asks it for preview mode
 * (message 108).
 */
public class PagerAdapter_server extends BasePagerAdapter {
    private final IconTextView btDownload, btShare, showModeView;
    private boolean originalTold;

    public PagerAdapter_server(Context context, List<String> resources, TextView title, TextView position, Button btnDownloadOpen, Button btnEdit,
                               IconTextView btMore, IconTextView btOpen, IconTextView btShare, ProgressBar loading, LinearLayout top,
                               LinearLayout bottom, FrameLayout background, Handler handler, IconTextView showModeView) {
        super(resources, title, position, btnDownloadOpen, btnEdit, top, bottom, handler);
        this.btDownload = btMore;
        this.btShare = btShare;
        this.showModeView = showModeView;
    }

    @Override
    protected void preparePage(TouchImageView_server_local page, String resource) {
        page.setDecryption(handler, DecryptionItemType.ServerImage);
        page.setLoadWatcher(new TouchImageView_server_local.LoadWatcher() {
            public void loaded(TouchImageView_server_local page) {
                if (page == mCurrentView) setLoadedButtons(true);
            }

            public void failed(TouchImageView_server_local page, FailReason.FailType type) {
                if (type == FailReason.FailType.OUT_OF_MEMORY && isOriginal(page.getIvUrl()) && handler != null) {
                    handler.sendEmptyMessage(108);
                }
            }
        });
    }

    @Override
    protected void pageShown(int pos, String resource) {
        super.pageShown(pos, resource);
        boolean image = isImage(nameOf(resource));
        if (showModeView != null) showModeView.setVisibility(image ? View.VISIBLE : View.GONE);
        setLoadedButtons(!image || ((TouchImageView_server_local) mCurrentView).isLoaded());
        if (image && !originalTold && isOriginal(loadUri(resource)) && handler != null) {
            originalTold = true;
            handler.sendEmptyMessage(109);
        }
    }

    private void setLoadedButtons(boolean clickable) {
        for (View button : new View[]{btDownload, btShare}) {
            if (button != null) {
                button.setClickable(clickable);
                button.setAlpha(clickable ? 1f : 0.4f);
            }
        }
    }

    /** A server image in full size (not the preview "size=pv"). */
    private static boolean isOriginal(String url) {
        return url != null && url.startsWith("http") && !url.contains("size=pv");
    }

    @Override
    protected DisplayImageOptions options(String resource) {
        return new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).postProcessor(new ResizeBmpBeforeDisplay())
                .resetViewBeforeLoading(true).build();
    }
}
