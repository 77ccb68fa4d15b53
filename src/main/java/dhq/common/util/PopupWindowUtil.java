package dhq.common.util;

import android.view.View;

/** Placement of popup windows. */
public class PopupWindowUtil {
    /** x, y where contentView should show next to anchorView (above it when there is no room below). */
    public static int[] calculatePopWindowPos(View anchorView, View contentView) { /* STUB */ return null; }
}
