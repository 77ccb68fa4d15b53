/*
 * Broadcast receiver whose onReceive is empty, so any broadcast it receives is ignored.
 */
package dhq.filemanagerforandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
