package dhq.common.ui.gallerywidget;

import android.content.Context;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/AppBase.java:208) */
public class ImageLoaderWithCookie {
    public ImageLoaderWithCookie(Context context) {
    }
}
