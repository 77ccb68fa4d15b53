package dhq.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The path bar (breadcrumb) of the list's toolbar, in a horizontal scroll view (its child 0): one button per
 * folder of the path; a tap reports that folder's path through NewFullPathSetCallBack, a long press asks to
 * copy it.
 */
public class HScrollTitleView extends LinearLayout {
    private final LinearLayout levels;
    private NewFullPathSetCallBack callBack;

    public HScrollTitleView(Context context) {
        this(context, null);
    }

    public HScrollTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        levels = new LinearLayout(context);
        levels.setOrientation(HORIZONTAL);
        levels.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(levels, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the folders of the full path, backslash (cloud) or slash (local) separated. The leading
     * separators are the first level (the root), e.g. "\a\b" gives "\" -> "\", "a" -> "\a", "b" -> "\a\b".
     */
    public void setFullPath(String fullPath) {
        levels.removeAllViews();
        if (fullPath == null) return;
        String sep = fullPath.contains("\\") ? "\\" : "/";
        int start = 0;
        while (fullPath.startsWith(sep, start)) start++;
        String prefix = fullPath.substring(0, start);
        if (prefix.length() > 0) {
            addLevel(prefix, prefix);
        }
        String walked = prefix;
        List<String> names = new ArrayList<>();
        for (String name : fullPath.substring(start).split(sep.equals("\\") ? "\\\\" : "/")) {
            if (name.length() > 0) names.add(name);
        }
        for (int i = 0; i < names.size(); i++) {
            walked += (i == 0 ? "" : sep) + names.get(i);
            addLevel((levels.getChildCount() > 0 ? " \u203A " : "") + names.get(i), walked);
        }
        if (callBack != null) {
            callBack.refreshPathView();
        }
    }

    /** Shows only a name (no path), which reports nothing. */
    public void setSpecificName(String name) {
        levels.removeAllViews();
        levels.addView(newLevelView(name));
    }

    public void setBindPathCallBack(NewFullPathSetCallBack callBack) {
        this.callBack = callBack;
    }

    private void addLevel(String text, final String path) {
        TextView level = newLevelView(text);
        level.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (callBack != null) callBack.bindNewPath(path);
            }
        });
        level.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (callBack != null) callBack.copyTouchedPath(path);
                return true;
            }
        });
        levels.addView(level);
    }

    private TextView newLevelView(String text) {
        TextView level = new TextView(getContext());
        level.setText(text);
        level.setSingleLine();
        level.setTextColor(0xFFFFFFFF);
        level.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        level.setPadding(pad, pad, pad, pad);
        return level;
    }

    /** Told about taps on the path bar. */
    public interface NewFullPathSetCallBack {
        /** A folder of the path was tapped: go to path. */
        void bindNewPath(String path);

        /** A folder of the path was long-pressed: copy path. */
        void copyTouchedPath(String path);

        /** The bar shows a new path (scroll it to its end). */
        void refreshPathView();
    }
}
