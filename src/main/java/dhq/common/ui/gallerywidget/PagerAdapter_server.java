package dhq.common.ui.gallerywidget;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import dhq.common.ui.IconTextView;
import java.util.List;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/ViewFile.java:741) */
public class PagerAdapter_server {
    public PagerAdapter_server(Context context, List<String> list, TextView textView, TextView textView2, Button button, Button button2, IconTextView iconTextView, IconTextView iconTextView2, IconTextView iconTextView3, ProgressBar progressBar, LinearLayout linearLayout, LinearLayout linearLayout2, FrameLayout frameLayout, Handler handler, IconTextView iconTextView4) {
    }
}
