/*
 * Keeps Wi-Fi and the CPU awake for as long as the service exists: onCreate acquires a full Wi-Fi
 * lock and a partial wake lock, onDestroy releases them, and onBind returns null so clients cannot
 * bind to it.
 */
package dhq.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

public class WlanLockServiceBase extends Service{
	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate() 
	{
		super.onCreate();
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
		wifiLock.acquire();
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WlanLockServiceBase:My Lock");
		wakeLock.acquire();
		
	}

	@Override
	public void onDestroy() 
	{
		// Checking isHeld first avoids releasing a lock that is not held, which throws for a
		// reference-counted lock.
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
}
