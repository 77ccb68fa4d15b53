/*
 * Keeps one broadcast receiver, registered on the first requestScreenStateUpdate, that turns
 * screen broadcasts into calls on the stored ScreenStateListener. The listener sits in a field
 * that the receiver reads on each broadcast, so a second request only swaps the listener and does
 * not register again. stopScreenStateUpdate unregisters the receiver and clears the listener.
 */
package dhq.common.util.numlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** Watches the screen turning on and off (and unlock) and tells the listener. */
public class ScreenObserver {
    private final Context context;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    public ScreenObserver(Context context) {
        this.context = context;
    }

    /** Screen on or unlock calls onScreenOn; screen off calls onScreenOff. */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive after the listener is cleared, or that carry no action, are
            // ignored.
            if (mScreenStateListener == null || action == null) {
                return;
            }
            // Unlocking counts as screen on too, so turning the screen on and then unlocking can
            // call onScreenOn twice.
            if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            }
        }
    }

    /** Starts listening (registers a receiver for the screen broadcasts). */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        if (mScreenReceiver != null) {
            return;
        }
        mScreenReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // From API 33 the form with a flag is used, and it marks the receiver as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mScreenReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mScreenReceiver, filter);
        }
    }

    /** Stops listening. */
    public void stopScreenStateUpdate() {
        // Only unregisters when a receiver is held, because unregistering a receiver that is not
        // registered throws; a stop without a request just clears the listener.
        if (mScreenReceiver != null) {
            context.unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
        mScreenStateListener = null;
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
