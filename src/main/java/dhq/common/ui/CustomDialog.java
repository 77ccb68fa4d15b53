package dhq.common.ui;

import android.content.Context;
import android.view.View;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.java:265) */
public class CustomDialog {
    public CustomDialog(Context context, View view) { // ?Context|FileFolderList|FMActivityBase
    }
    public void dismiss() { /* STUB */ }
    public void show() { /* STUB */ }
}
