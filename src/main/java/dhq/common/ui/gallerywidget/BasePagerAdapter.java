package dhq.common.ui.gallerywidget;

import java.util.List;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/ViewFile.java:272) */
public class BasePagerAdapter {
    public static Iterable<Long> listSelected; // ?Iterable<Long> | HashSet<Object>
    public void resetData(List<String> list) { /* STUB */ }
    public void setmCurrentPosition(int i) { /* STUB */ }
    public void notifyDataSetChanged() { /* STUB */ }
    public void remove(int i) { /* STUB */ }
    public TouchImageView_server_local getCurrentChild() { /* STUB */ return null; }
    public Object getmResources() { /* STUB */ return null; } // ?ret Object?
    public void getCurrentPosition() { /* STUB */ }
}
