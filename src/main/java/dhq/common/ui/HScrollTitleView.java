package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The path bar (breadcrumb) of the list's toolbar, in a horizontal scroll view (its child 0): one button per
 * folder of the path; a tap reports that folder's path through NewFullPathSetCallBack.
 */
public class HScrollTitleView extends LinearLayout {
    public HScrollTitleView(Context context) {
        super(context);
    }

    public HScrollTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the folders of the full path. */
    public void setFullPath(String fullPath) { /* STUB */ }

    /** Shows only a name (no path). */
    public void setSpecificName(String name) { /* STUB */ }

    public void setBindPathCallBack(NewFullPathSetCallBack callBack) { /* STUB */ }

    /** Told about taps on the path bar. */
    public interface NewFullPathSetCallBack {
        /** A folder of the path was tapped: go to path. */
        void bindNewPath(String path);

        /** A folder of the path was long-pressed: copy path. */
        void copyTouchedPath(String path);

        void refreshPathView();
    }
}
