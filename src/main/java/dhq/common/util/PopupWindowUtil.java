package dhq.common.util;

import android.view.View;

/** Placement of popup windows. */
public class PopupWindowUtil {
    /**
     * x, y (screen) where contentView should show next to anchorView: right-aligned to the screen, below the
     * anchor, or above it when there is no room below.
     */
    public static int[] calculatePopWindowPos(View anchorView, View contentView) {
        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        int screenHeight = anchorView.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = anchorView.getResources().getDisplayMetrics().widthPixels;
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        boolean showUp = screenHeight - anchorLoc[1] - anchorView.getHeight() < windowHeight;
        int x = screenWidth - windowWidth;
        int y = showUp ? anchorLoc[1] - windowHeight : anchorLoc[1] + anchorView.getHeight();
        return new int[]{x, y};
    }
}
