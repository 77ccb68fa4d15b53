package dhq.common.util;

import dhq.common.data.ObjItem;

/** Icons for list items. */
public class UIUtil {
    /** Drawable id of the item's icon by type and extension; mode picks the icon set. */
    public static int GetObjIcon(ObjItem objItem, int mode) { /* STUB */ return 0; }

    /** Drawable id of the item's icon for the status letters (shared "s", published "p", drop box "d"). */
    public static int GetObjIcon(ObjItem objItem, String status) { /* STUB */ return 0; }
}
