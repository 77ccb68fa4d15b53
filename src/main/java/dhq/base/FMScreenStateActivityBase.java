/*
 * Requests the PIN lock screen (numlock.MainActivity) while the top activity name ends in
 * "FileFolderList}" and the isPinUIOpened setting is "yes". It does so on resume after more than
 * three minutes since the last pause, or when the screen turns off while the app is in the
 * foreground. onCreate registers the ScreenObserver and onDestroy stops it.
 */
package dhq.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dhq.common.data.SystemSettings;
import dhq.common.util.PackageUtil;
import dhq.common.util.Utils;
import dhq.common.util.numlock.ScreenObserver;

/**
 * Base activity that observes the screen state and shows the PIN lock screen when needed.
 */
public abstract class FMScreenStateActivityBase extends FMActivityBase {
	private ScreenObserver mScreenObserver;
	private String TAG = "ScreenObserverActivity";
	private boolean screenOff = false;
	/**
	 * Initialised at construction, so a first resume measures from creation time.
	 */
	private long BOnBgTime = System.currentTimeMillis();

	@Override
	protected void onPause() {
		super.onPause();
		BOnBgTime = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SystemSettings systemSettings = new SystemSettings(getApplicationContext());
		String isPinUIOpened = SystemSettings.GetValueByKey("isPinUIOpened");
		systemSettings.Close();

		if (!Utils.getTopActivity(this).endsWith("FileFolderList}"))
			return;

		// 3 * 60 * 1000 = 180000 ms. A pause longer than that triggers the lock.
		if ((System.currentTimeMillis() - BOnBgTime > 3 * 60 * 1000) && "yes".equals(isPinUIOpened)) {
			Intent i = GetDestActiIntent("numlock.MainActivity");
			i.putExtra("fromto", "FileFolderList");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				doSomethingOnScreenOn();
			}

			@Override
			public void onScreenOff() {
				doSomethingOnScreenOff();
			}
		});
	}

	private void doSomethingOnScreenOn() {
		Log.i(TAG, "Screen is on");
		screenOff = false;
	}

	private void doSomethingOnScreenOff() {
		Log.i(TAG, "Screen is off");
		screenOff = true;

		// Only a FileFolderList screen on top triggers the lock on screen-off.
		if (!Utils.getTopActivity(this).endsWith("FileFolderList}"))
			return;

		SystemSettings systemSettings = new SystemSettings(getApplicationContext());
		String isPinUIOpened = SystemSettings.GetValueByKey("isPinUIOpened");
		systemSettings.Close();

		boolean isBackGround = PackageUtil.isApplicationBroughtToBackground(getApplicationContext());
		if (screenOff && "yes".equals(isPinUIOpened) && !isBackGround) {
			Intent i = GetDestActiIntent("numlock.MainActivity");
			i.putExtra("fromto", "FileFolderList");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Started from the application context with FLAG_ACTIVITY_NEW_TASK, as in onResume.
			getApplicationContext().startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the screen updates that onCreate requested.
		mScreenObserver.stopScreenStateUpdate();
	}
}
