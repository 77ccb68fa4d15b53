/*
 * Sends a CHECK.BACKUP.ACTION broadcast on the main thread, first 3 seconds after start() and then
 * every 30 seconds. start() sets the flag and posts the runnable, and the runnable reposts itself
 * while the flag holds. stopDestroy() clears the flag, removes pending runs and drops the handler,
 * so start() must not follow it on the same instance.
 */
package dhq.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import dhq.common.util.ApplicationBase;

public class AppForegroundChecker {

    private final String Tag = "AppForegroundChecker--";
    private boolean isAppInForeground = false;
    private static final long CHECK_INTERVAL = 1000 * 30; // check every 30 seconds
    private Handler handler;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Once stopped, a run returns without reposting, which ends the chain.
            if (!isAppInForeground) {
               return;
            }
            Utils.log(Tag,">>> check if has data to backup");
            Intent intent = new Intent();
            intent.setAction("CHECK.BACKUP.ACTION");
            // The broadcast is sent through the application context, not a local broadcast
            // manager.
            ApplicationBase.getInstance().sendBroadcast(intent);
            if(isAppInForeground){
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public AppForegroundChecker() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        isAppInForeground = true;
        handler.postDelayed(checkRunnable, 3000);
    }

    public void stopDestroy() {
        isAppInForeground = false;
        if (handler != null) {
            handler.removeCallbacks(checkRunnable);
            handler = null;
        }
    }
}
