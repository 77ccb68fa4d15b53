package dhq.ui;

import android.content.Context;
import android.widget.TextView;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FileFolderList.6.java:257) */
public class BadgeView {
    public BadgeView(Context context) {
    }
    public void setBadgeCount(int i) { /* STUB */ }
    public void setTargetView(TextView textView) { /* STUB */ }
    public void setText(String s) { /* STUB */ }
}
