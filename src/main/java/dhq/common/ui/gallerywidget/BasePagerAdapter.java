package dhq.common.ui.gallerywidget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dhq.common.util.fileencryption.DecryptionItemType;

/**
 * Base of the image viewer's pager adapters: one zoomable page per image (mResources: its URL or path, then
 * "&objID=&lt;id&gt;" for local ones, then "&filepath=&lt;name&gt;"), the current page. A page's tag is its
 * position. When a page comes to the front, the viewer's title shows its name and position its place, "Open"
 * shows for what is not an image, "Edit" for text files, and the screen's handler gets message 111 (arg2 the
 * position, obj the item's id, arg1 1 when it is selected). A tap on the image shows or hides the viewer's bars.
 */
public class BasePagerAdapter extends PagerAdapter {
    /** Ids (ObjID) of the items selected in the lists; shared by all list screens. */
    public static HashSet<Long> listSelected = new HashSet<>();

    private static final Pattern ID = Pattern.compile("[?&](?:objID|fileID)=(\\d+)");

    protected List<String> mResources = new ArrayList<>();
    protected int mCurrentPosition = -1;
    protected View mCurrentView;

    protected TextView title, position;
    protected Button btnDownloadOpen, btnEdit;
    protected LinearLayout top, bottom;
    protected Handler handler;

    protected BasePagerAdapter(List<String> resources, TextView title, TextView position, Button btnDownloadOpen, Button btnEdit,
                               LinearLayout top, LinearLayout bottom, Handler handler) {
        mResources = resources;
        this.title = title;
        this.position = position;
        this.btnDownloadOpen = btnDownloadOpen;
        this.btnEdit = btnEdit;
        this.top = top;
        this.bottom = bottom;
        this.handler = handler;
    }

    public List<String> getmResources() {
        return mResources;
    }

    public void resetData(List<String> resources) {
        mResources = resources;
        mCurrentView = null;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position >= 0 && position < mResources.size()) {
            mResources.remove(position);
            mCurrentView = null;
            notifyDataSetChanged();
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setmCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    /** The view of the current page. */
    public View getCurrentChild() {
        return mCurrentView;
    }

    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** Pages are made again after a change of the data (e.g. an image decrypted meanwhile). */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String resource = mResources.get(position);
        TouchImageView_server_local page = new TouchImageView_server_local(container.getContext());
        page.setTag("" + position);
        page.getImageView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleBars();
            }
        });
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        preparePage(page, resource);
        page.setUrl(loadUri(resource), nameOf(resource), options(resource));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (object == mCurrentView) mCurrentView = null;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (object == mCurrentView) return;
        mCurrentView = (View) object;
        mCurrentPosition = position;
        pageShown(position, mResources.get(position));
    }

    /** Sets up a new page before its image loads (e.g. where it sends an encrypted image). */
    protected void preparePage(TouchImageView_server_local page, String resource) {
        page.setDecryption(handler, DecryptionItemType.LocalImage);
    }

    /** The page at position came to the front. */
    protected void pageShown(int pos, String resource) {
        String name = nameOf(resource);
        if (title != null) title.setText(name);
        if (position != null) position.setText((pos + 1) + "/" + getCount());
        if (btnDownloadOpen != null) btnDownloadOpen.setVisibility(isImage(name) ? View.GONE : View.VISIBLE);
        if (btnEdit != null) btnEdit.setVisibility(isText(name) ? View.VISIBLE : View.GONE);
        if (handler != null) {
            Long id = idOf(resource);
            Message m = handler.obtainMessage(111);
            m.arg2 = pos;
            m.obj = id;
            m.arg1 = id != null && listSelected.contains(id) ? 1 : 0;
            handler.sendMessage(m);
        }
    }

    private void toggleBars() {
        int visibility = top != null && top.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        if (top != null) top.setVisibility(visibility);
        if (bottom != null) bottom.setVisibility(visibility);
    }

    /**
     * What the image loader loads for the entry: its URL (whole but for "&filepath=", as the screens key the disk
     * cache), "drawable://id", or "file://" + the local path.
     */
    protected String loadUri(String resource) {
        int cut = resource.startsWith("http") ? -1 : resource.indexOf("&objID=");
        if (cut < 0) cut = resource.lastIndexOf("&filepath=");
        String base = cut < 0 ? resource : resource.substring(0, cut);
        return base.startsWith("/") ? "file://" + base : base;
    }

    protected DisplayImageOptions options(String resource) {
        return new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).postProcessor(new ResizeBmpBeforeDisplay())
                .resetViewBeforeLoading(true).build();
    }

    protected static String nameOf(String resource) {
        int at = resource.lastIndexOf("&filepath=");
        return at < 0 ? resource.substring(resource.lastIndexOf('/') + 1) : resource.substring(at + "&filepath=".length());
    }

    protected static Long idOf(String resource) {
        Matcher m = ID.matcher(resource);
        return m.find() ? Long.valueOf(m.group(1)) : null;
    }

    protected static boolean isImage(String name) {
        return name.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|bmp|webp|heic|heif)");
    }

    protected static boolean isText(String name) {
        return name.toLowerCase(Locale.ROOT).matches(".*\\.(txt|log|ini|xml|json|md|csv)");
    }
}
