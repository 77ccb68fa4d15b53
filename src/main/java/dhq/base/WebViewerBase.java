package dhq.base;

import android.os.Bundle;

import dhq.common.ui.ActivityBase;

/** A screen that shows a web page (the URL given in the Intent) in a WebView. */
public class WebViewerBase extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* STUB */
    }
}
