/*
 * Broadcast receiver whose onReceive throws UnsupportedOperationException for every broadcast it
 * gets.
 */
package dhq.filemanagerforandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
