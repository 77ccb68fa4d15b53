package dhq.base;

import android.os.Bundle;

import dhq.common.ui.ActivityBase;

/** The tutorial screen: shows the app's tutorial page in a WebView. */
public class WatchTutorialByWebviewBase extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* STUB */
    }
}
