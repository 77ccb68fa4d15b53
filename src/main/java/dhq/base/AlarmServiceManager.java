/*
 * Schedules two repeating wakeup alarms that broadcast to named receivers, and starts the backup
 * service on demand. Both register methods build a broadcast PendingIntent with its own request
 * code, so they do not replace each other, and repeat every 10 minutes on the elapsed-realtime
 * clock, which keeps counting in deep sleep. startBackup is what AlarmReceiverBackupBase calls: it
 * checks the feature switch, then whether the service is already running, and only then starts it.
 */
package dhq.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.PackageUtil;
import dhq.data.Commonparams;

/**
 * 系统闹钟管理
 */
public class AlarmServiceManager {

    static String TAG = "ServiceAlarmManager";

    public static void RegisterSvcAlarmOfBackup() {
        AlarmManager svcAlarmManager = (AlarmManager) ApplicationBase.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = FMActivityBase.GetDestActiIntent("AlarmReceiverBackup");
        int shendingintflag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            // From API 31 a PendingIntent must declare its mutability; the two flags are separate
            // bits, so adding them gives the same value as OR-ing them.
            shendingintflag = PendingIntent.FLAG_CANCEL_CURRENT + PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 1 keeps this separate from the transfer alarm's code 2; FLAG_CANCEL_CURRENT
        // drops any earlier intent with the same code.
        PendingIntent sendIntent = PendingIntent.getBroadcast(ApplicationBase.getInstance(), 1, intent, shendingintflag);
        long triggerAtMillisecond = SystemClock.elapsedRealtime() + 1000;
        Log.d(TAG, "Backup....> public static void AlarmOfBackup()");
        // First fires 1000 ms after registration, then every 10 * 60 * 1000 = 600000 ms, that is
        // 10 minutes.
        svcAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillisecond, (long) (10 * (60 * 1000)), sendIntent);
    }

    public static void RegisterSvcAlarmOfTransfer() {
        AlarmManager svcAlarmManager = (AlarmManager) ApplicationBase.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = FMActivityBase.GetDestActiIntent("AlarmReceiverTransfer");
        int shendingintflag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            shendingintflag = PendingIntent.FLAG_CANCEL_CURRENT + PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent sendIntent = PendingIntent.getBroadcast(ApplicationBase.getInstance(), 2, intent, shendingintflag);
        // The first transfer fires 120000 ms (2 minutes) after registration, then every 10
        // minutes.
        long triggerAtMillisecond = SystemClock.elapsedRealtime() + 120000;
        Log.d(TAG, "trnsfer----->static void RegisterSvcAlarmOfTrnsfer()");
        svcAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillisecond, 10 * (60 * 1000), sendIntent);
    }

    public static void startBackup(Context context) {
        // only when the backup feature is switched on
        String backupFeatureOnOrOff = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
        // An unset (empty) value or "off" in any case stops here; any other value, such as "on",
        // goes on.
        if ("".equalsIgnoreCase(backupFeatureOnOrOff) || backupFeatureOnOrOff.equalsIgnoreCase("off"))
            return;

        // 检测service是否正在运行
        boolean backupServiceIsRunning = PackageUtil.serviceIsRunningOfAppSelf(Commonparams.backupServicePath);
        if (backupServiceIsRunning) {
            return;
        }

        Intent ii = FMActivityBase.GetDestActiIntent("BackupService");
        // Setting the package limits the intent to this app.
        ii.setPackage(PackageUtil.GetThisPackageName());
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 the service is started as a foreground service, which must then call
            // startForeground promptly or the system stops it.
            context.getApplicationContext().startForegroundService(ii);
        } else {
            ii.setAction("android.intent.action.RESPOND_VIA_MESSAGE");
            context.getApplicationContext().startService(ii);
        }

    }

}
