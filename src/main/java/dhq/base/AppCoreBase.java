/*
 * Application subclass that sets up shared app state at startup and uses activity and screen
 * events to decide when to show a PIN lock screen. onCreate creates the shared maps, loads fonts,
 * installs the crash handler, watches the screen, registers for lifecycle callbacks and restores
 * the last background time. Each pause stores BOnBgTime; each resume checks whether more than 3
 * minutes have passed, or whether the screen went off, and then launches the numlock screen if the
 * PIN setting is "yes". A set of visible activity class names is kept, and its size is written to
 * settings on every change.
 */
package dhq.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import dhq.common.data.CommonParams;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CrashHandler;
import dhq.common.util.PackageUtil;
import dhq.common.util.TransferTaskManager;
import dhq.common.util.base.FileManagerSaveBackUtil;
import dhq.common.util.numlock.ScreenObserver;
import dhq.common.util.xlog.XLog;
import dhq.data.Commonparams;
import dhq.utils.AppForegroundChecker;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 应用入口 application初始化入口
 */
public class AppCoreBase extends ApplicationBase implements Application.ActivityLifecycleCallbacks {

	/** 后台停留超过3分钟之后返回上传界面提示屏幕解鎖 */
	public static long BOnBgTime = 0;

	/**
	 * 当 Screen 是 OFF 状态时,记录 app 在前台或者后台
	 */
	public static boolean appIsInBackGroundUnderScreenOff = false;

	/**
	 * app 能否使用本地存储
	 */
	public static boolean canUseLocalStorage;
	OpenFileMonitorService openFileMonitorService;

	@Override
    public void onCreate() {
        super.onCreate();

		// These maps are created here, so they start empty on each process start.
		publishList = new HashMap<String, String>();
		shareList = new HashMap<String, Long>();
		dropboxList = new HashMap<String, String>();
		favoriteList = new HashMap<String, String>();

		// The repeating alarms are registered only below API 26.
		if(Build.VERSION.SDK_INT<26) {
			AlarmServiceManager.RegisterSvcAlarmOfTransfer();
			AlarmServiceManager.RegisterSvcAlarmOfBackup();
		}

		transTskManager = new TransferTaskManager(AppCoreBase.this);
		// A missing font asset makes createFromAsset throw during startup.
		iconTypeFace = Typeface.createFromAsset(getAssets(), "iconfonts/aliconfont/iconfont.ttf");
		VerdanaTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Verdana.ttf");

		// 设置程序异常退出保存报错日志
		crashHandler = null;
		crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

    	mScreenObserver = new ScreenObserver(getApplicationContext());
		// These callbacks update BOnBgTime and appIsInBackGroundUnderScreenOff, which
		// onActivityResumed reads.
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				doSomethingOnScreenOn();// 解锁 从onPause 状态到 onResume
			}

			@Override
			public void onScreenOff() {
				doSomethingOnScreenOff();// 锁屏
			}
		});
		registerActivityLifecycleCallbacks(this);

		SharedPreferences sp = getSharedPreferences(CommonParams.DHQ_SP_NAME, Context.MODE_PRIVATE);
		// With nothing saved the default is 0, so now minus 0 exceeds 180000 ms, and the first
		// resume after install runs the PIN check.
		BOnBgTime = sp.getLong("AppBOnBgTime", 0l);
    }

	private ScreenObserver mScreenObserver;

	@Override
    public void onTerminate() {
        super.onTerminate();
		mScreenObserver.stopScreenStateUpdate();
		unregisterActivityLifecycleCallbacks(this);
    }


    private AppForegroundChecker foregroundChecker = null;
	private Activity mCurrentActivity;

	/**
	 * Turning the screen on resets the background clock, except when the current activity counts
	 * as an outer function.
	 */
	private void doSomethingOnScreenOn() {
		Log.i("ScreenObserver", "Screen is on");
		if (PackageUtil.isOuterFunc(mCurrentActivity)) {
			return;
		}
		BOnBgTime = System.currentTimeMillis();
	}

	/**
	 * Marks the app so that the next resume runs the PIN check. This is skipped when the current
	 * activity is a numlock screen or an outer function; with no current activity yet, the flag is
	 * still set.
	 */
	private void doSomethingOnScreenOff() {
		Log.i("ScreenObserver", "Screen is off");
		if (mCurrentActivity != null && (mCurrentActivity.toString().contains("numlockMainActivity") || mCurrentActivity.toString().contains("numlock")
				|| PackageUtil.isOuterFunc(mCurrentActivity))) {
			return;
		}
		appIsInBackGroundUnderScreenOff = true;
	}

	private final String TAG = "ScreenObserver";
	@Override
	public void onActivityResumed(Activity activity) {
		// The previous checker is stopped and dropped before a new one starts, so each resume
		// leaves one checker from this code.
		if (foregroundChecker != null) {
			foregroundChecker.stopDestroy();
			foregroundChecker = null;
		}
		foregroundChecker = new AppForegroundChecker();
		foregroundChecker.start();

		mCurrentActivity = activity;

		// Matched against toString, which by default holds the class name; the Splash,
		// Instruction_, Login and Signup screens do not start the file monitor.
		if (!mCurrentActivity.toString().contains("Splash") &&
				!mCurrentActivity.toString().contains("Instruction_") &&
				!mCurrentActivity.toString().contains("Login") &&
				!mCurrentActivity.toString().contains("Signup")
		) {
			XLog.logINFOToFile("AppCoreBase", "start File SB Monitor : open by resume! -- " + mCurrentActivity.toString());
			FileManagerSaveBackUtil.startFileSBMonitor(getApplicationContext());
		}

		// The set holds class names, so two instances of one class count once; remove in the
		// pause, stop and destroy callbacks does nothing when the name is absent.
		currentActivitySet.add(activity.getComponentName().getClassName());
		SystemSettings.SetValueByKeyWithNoUserID(Commonparams.activity_active_num, String.valueOf(currentActivitySet.size()));

		// Numlock screens skip the check, so resuming the lock screen does not launch it again.
		if (mCurrentActivity.toString().contains("numlockMainActivity") || mCurrentActivity.toString().contains("numlock")) {
			return;
		}

		if (PackageUtil.isOuterFunc(mCurrentActivity)) {
			return;
		}


		// 解锁 从onPause 状态到 onResume
		if (System.currentTimeMillis() - BOnBgTime > 1 * 60 * 1000 * 3 || appIsInBackGroundUnderScreenOff) {
			appIsInBackGroundUnderScreenOff = false;
			BOnBgTime = System.currentTimeMillis();

			// 进入后台超过三分钟，弹出numlock提示加锁密码
			long recentcustomid = getSharedPreferences("CameraFTPViewer", 0).getLong("recentcustomid", 0);
			String isPinUIOpenedCFTV=new SystemSettings(this).GetValue("isPinUIOpened", recentcustomid);
			// Only the exact value "yes" launches the lock screen.
			if ("yes".equals(isPinUIOpenedCFTV)) {
				Intent numlockintent = GetDestActiIntent("numlock.numlockMainActivity");
				// fromto records whether the lock began from UploadFileFromOut or from any other
				// screen, which is reported as FileFolderList.
				if (mCurrentActivity.toString().contains("UploadFileFromOut")) {
					numlockintent.putExtra("fromto", "UploadFileFromOut");
				}else {
					numlockintent.putExtra("fromto", "FileFolderList");
				}
				// NEW_TASK is required because this starts an activity from the Application
				// context, not from an Activity.
				numlockintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(numlockintent);
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {

		// The checker is stopped but kept; the next resume stops it again and replaces it.
		if (foregroundChecker != null) {
			foregroundChecker.stopDestroy();
		}

		currentActivitySet.remove(activity.getComponentName().getClassName());
		SystemSettings.SetValueByKeyWithNoUserID(Commonparams.activity_active_num, String.valueOf(currentActivitySet.size()));

		//外部登录应用
		if (PackageUtil.isOuterFunc(activity))
			return;

		// Saved with apply, which writes in the background, so onCreate can restore it after the
		// process restarts.
		BOnBgTime = System.currentTimeMillis();
		SharedPreferences sp = getSharedPreferences(CommonParams.DHQ_SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("AppBOnBgTime", BOnBgTime).apply();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		currentActivitySet.remove(activity.getComponentName().getClassName());
		SystemSettings.SetValueByKeyWithNoUserID(Commonparams.activity_active_num, currentActivitySet.size() + "");
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		currentActivitySet.remove(activity.getComponentName().getClassName());
		SystemSettings.SetValueByKeyWithNoUserID(Commonparams.activity_active_num, currentActivitySet.size() + "");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}


    private final HashSet<String> currentActivitySet = new HashSet<>();

	@Override
	public void onActivityStarted(Activity activity) {

	}

	public static Intent getCacheDirServiceIntent() {
		return FMActivityBase.GetDestActiIntent("CacheDirectoryService");
	}

	/**
	 * Does nothing if the service is running; below API 26 it also starts nothing.
	 */
	public static void startCacheDirectoryService(Context context) {
		boolean cacheDirStatus = PackageUtil.serviceIsRunningOfAppSelf(Commonparams.cacheDirServicePath);
		if (cacheDirStatus) {
			return;
		}

		Intent cacheDirectoryServiceIntent = getCacheDirServiceIntent();
		cacheDirectoryServiceIntent.setPackage(PackageUtil.GetThisPackageName());

		if (Build.VERSION.SDK_INT >= 26) {
			context.getApplicationContext().startForegroundService(cacheDirectoryServiceIntent);
		}
	}
}
