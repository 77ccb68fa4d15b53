package dhq.base;

import android.os.Bundle;

import dhq.common.ui.ActivityBase;

/** The video player screen: plays the local or cloud video given in the Intent (through the local caching proxy for cloud files). */
public class VideoPlayerBase extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* STUB */
    }
}
