package dhq.common.util.numlock;

import android.content.Context;

/** Watches the screen turning on and off (and unlock) and tells the listener. */
public class ScreenObserver {
    private final Context context;

    public ScreenObserver(Context context) {
        this.context = context;
    }

    /** Starts listening (registers a receiver for the screen broadcasts). */
    public void requestScreenStateUpdate(ScreenStateListener listener) { /* STUB */ }

    /** Stops listening. */
    public void stopScreenStateUpdate() { /* STUB */ }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
