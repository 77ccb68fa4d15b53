package dhq.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** A dialog showing the given view, without a title bar. */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, View view) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }
}
