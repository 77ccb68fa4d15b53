package dhq.common.util.numlock;

import android.content.Context;

/** TODO-DOC class (e.g. dhq/base/AppCoreBase.java:74) */
public class ScreenObserver {
    public ScreenObserver(Context context) { // ?Context|FMScreenStateActivityBase
    }
    public void requestScreenStateUpdate(ScreenObserver.ScreenStateListener screenStateListener) { /* STUB */ }
    public void stopScreenStateUpdate() { /* STUB */ }

    /** TODO-DOC interface (anonymous implementations) (e.g. by anon in AppCoreBase) */
    public interface ScreenStateListener {
        void onScreenOff();
        void onScreenOn();
    }
}
