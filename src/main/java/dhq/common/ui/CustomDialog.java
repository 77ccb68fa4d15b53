package dhq.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A dialog showing the given view, in the app's dialog style. */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, View view) {
        super(context);
        setContentView(view);
    }
}
