package dhq.common.ui.gallerywidget;

import android.widget.ImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/ViewFile.java:1379) */
public class TouchImageView_server_local {
    public Object progress; // ?Object?
    public Object speedCheckTV; // ?Object?
    public ImageView getImageView() { /* STUB */ return null; }
    public void setUrl(String s, String s2, DisplayImageOptions displayImageOptions) { /* STUB */ }
    public String getIvUrl() { /* STUB */ return null; }
}
