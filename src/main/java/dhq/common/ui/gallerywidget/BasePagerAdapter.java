package dhq.common.ui.gallerywidget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Base of the image viewer's pager adapters: one page per image URL/path (mResources), the current page. */
public class BasePagerAdapter extends PagerAdapter {
    /** Ids (ObjID) of the items selected in the lists; shared by all list screens. */
    public static HashSet<Long> listSelected;

    protected List<String> mResources = new ArrayList<>();
    protected int mCurrentPosition = -1;

    public List<String> getmResources() {
        return mResources;
    }

    public void resetData(List<String> resources) { /* STUB */ }

    public void remove(int position) { /* STUB */ }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setmCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    /** The view of the current page. */
    public View getCurrentChild() { /* STUB */ return null; }

    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
