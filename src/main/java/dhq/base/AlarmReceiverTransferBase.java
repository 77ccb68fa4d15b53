/*
 * Runs the app's transfer tasks each time its broadcast arrives, except on API 26 and above while
 * the app is in the background. The work runs on a new thread so onReceive returns at once, and
 * any exception from StartTransferTasks is printed and dropped.
 */
package dhq.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import dhq.common.util.ApplicationBase;
import dhq.common.util.PackageUtil;

/**
 * 注册的系统闹钟, 启动传送
 */
public class AlarmReceiverTransferBase extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // On Android 8 and above, skip when the app is in the background
        if (Build.VERSION.SDK_INT >= 26 && PackageUtil.isApplicationBroughtToBackground(context)) {
            // do nothing
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApplicationBase.getInstance().StartTransferTasks();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
