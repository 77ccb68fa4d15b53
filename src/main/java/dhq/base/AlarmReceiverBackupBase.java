package dhq.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import dhq.common.util.PackageUtil;

/**
 * 注册的系统闹钟广播, 启动备份
 */
public class AlarmReceiverBackupBase extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // On Android 8 and above, skip when the app is in the background
        if (Build.VERSION.SDK_INT >= 26 && PackageUtil.isApplicationBroughtToBackground(context)) {
            // do nothing
        } else {
            // The backup start runs on a new thread so the receiver's main-thread callback returns
            // at once; exceptions are only logged.
            new Thread(() -> {
                try {
                    AlarmServiceManager.startBackup(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }
}
