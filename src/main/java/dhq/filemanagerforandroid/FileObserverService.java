/*
 * A foreground service that records files to save back and uploads the newest file in the history
 * folder. Each start intent adds a FileSBItem to FileSaveBackDBCache. A loop thread started in
 * onCreate calls checkThenUp every 5 seconds, and each "new_edited_file" broadcast triggers one
 * more call on its own thread. checkThenUp, onCreate and onStartCommand refresh the lastWorkKey
 * timestamp. The loop stops the service once that timestamp is more than an hour old. onDestroy
 * stops the loop, removes the notification and cancels the hourly CheckRunTimeWorker that
 * startCheckTimeWork schedules.
 */
package dhq.filemanagerforandroid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import dhq.common.data.FileSBItem;
import dhq.common.data.FileSaveBackDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.TransferTaskManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class FileObserverService extends Service {
	private final String watchingPath = PathUtil.GetTempFileFolder("fm_saveback");
	private final String historyPath = PathUtil.GetTempFileFolder("fm_sbup_ver");
	private boolean runState = false;
	public static final String mChannelID = "DHQ_FM_channel001";
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every matching broadcast starts a new thread. The thread calls checkThenUp only
			// while inchecking is false.
			if (action != null && action.equals("android.intent.action.new_edited_file")) {
				Log.i("FileObserverService", "active");
				LogUtil.enableDebug = true;
				LogUtil.log("FileObserverService--active");
				Thread ct = new Thread(checkUpRunnableSingle);
				ct.start();
			}
		}
	};
	/**
	 * Set true when checkThenUp begins. Only checkUpRunnableSingle sets it back to false, after
	 * its own call returns.
	 */
	private boolean inchecking = false;
	private Runnable checkUpRunnableSingle = new Runnable() {
		@Override
		public void run() {
			if(!inchecking){
				checkThenUp();
				inchecking = false;
			}
		}
	};
	/**
	 * Unlike the workers' filter, this one does not require "dh_q" in the name. Any regular file
	 * that doesn't end in ".tmp" is accepted.
	 */
	static class MyFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory())
				return false;
			String fn = pathname.getName();
			if (fn.endsWith(".tmp"))
				return false;
			return true;
		}
	}
	public static MyFilter myFilter = new MyFilter();
	private File historyFolder = null;

	private Runnable checkUpRunnable = new Runnable() {
		@Override
		public void run() {
			// Each pass checks once, sleeps 5 s, then stops the service when lastWorkKey is over
			// 3,600,000 ms old. For example, 3,700,000 ms of idle time triggers stopSelf, and
			// onDestroy then clears runState so the loop ends.
			while (runState){
				checkThenUp();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//check the last run time
				try{
					// A missing or non-numeric value throws, which is printed, and the loop keeps
					// running.
					long lastruntime = Long.parseLong(SystemSettings.GetValueByKey(lastWorkKey));
					if ((System.currentTimeMillis() - lastruntime) > 1 * 60 * 60 * 1000){
						stopSelf();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	public static final String lastWorkKey = "FileObserverService_lastworktime";

	/**
	 * Static, so onDestroy can interrupt the sleep. The InterruptedException is caught and the
	 * loop then rechecks runState.
	 */
	private static Thread checkUpTD = null;

	public void startCheckTimeWork() {
		Constraints constraints = new Constraints.Builder()
				.setRequiresCharging(false)
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.setRequiresBatteryNotLow(false)
				.setRequiresDeviceIdle(false).build();
		PeriodicWorkRequest myWorkRequest = new PeriodicWorkRequest.Builder(CheckRunTimeWorker.class, 1, TimeUnit.HOURS).addTag("checkLastTimeRequest").setConstraints(constraints).build();
		// Cancelling by tag before enqueuing leaves a single hourly request under
		// "checkLastTimeRequest". The request runs only when a network is connected.
		WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("checkLastTimeRequest");
		WorkManager.getInstance(getApplicationContext()).enqueue(myWorkRequest);
	}

	private Context mContext;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The notification is shown first, and the timestamp is stamped before the loop starts, so
		// the one-hour idle check counts from creation.
		showBKGMessage();
		Log.d("testobserver", "---- startWatching ----");
		runState = true;
		SystemSettings.SetValueByKey(lastWorkKey, ""+  System.currentTimeMillis());
		checkUpTD = new Thread(checkUpRunnable);
		checkUpTD.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent registers nothing.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// The three extras become FilePath, DestFolderPath and OriFilePath. The upload code later
		// reads these fields back by path.
		String filepath = intent.getStringExtra("filepath");
		String cloudpath = intent.getStringExtra("cloudpath");
		String oripath = intent.getStringExtra("oripath");
		FileSaveBackDBCache fileSaveBackDBCache = new FileSaveBackDBCache(mContext);
		FileSBItem item = new FileSBItem();
		item.FilePath =  filepath;
		item.DestFolderPath = cloudpath;
		item.OriFilePath = oripath;
		fileSaveBackDBCache.AddItem(item);
		SystemSettings.SetValueByKey(lastWorkKey, ""+  System.currentTimeMillis());
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		//do nothing
	}

	@Override
	public void onDestroy() {
		if (checkUpTD != null){
			checkUpTD.interrupt();
		}
		runState = false;
		File watchingFo = new File(watchingPath);
		if (watchingFo.exists()){
			// deleteOnExit only schedules deletion for when the VM exits, so the folder stays for
			// now.
			watchingFo.deleteOnExit();;
		}
		hideBKGMessage();
		//取消设置工作管理器
		WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("checkLastTimeRequest");
		super.onDestroy();
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	private void showBKGMessage() {
		// From API 26 the channel mChannelID is created with high importance, no lights or
		// vibration, and the backup sound.
		if (Build.VERSION.SDK_INT >= 26) {
			// 创建NotificationChannel
			NotificationChannel mChannel = new NotificationChannel(mChannelID, " Monitoring file changes", NotificationManager.IMPORTANCE_HIGH);
			//通道是否振动
			mChannel.enableLights(false);
			mChannel.enableVibration(false);
			//将通道关联sound
			mChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + dhq.common.ui.R.raw.backup), Notification.AUDIO_ATTRIBUTES_DEFAULT);
			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.createNotificationChannel(mChannel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, mChannelID);
		builder.setContentTitle("Monitoring file changes").setContentText("Edited files will be saved to cloud.");
		builder.setWhen(System.currentTimeMillis())
				.setVibrate(new long[] { 0, 200, 0, 0 })
				.setChannelId(mChannelID)
				.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + dhq.common.ui.R.raw.backup));

		// 如果SDK版本是Android 24 Android 7.0以上，则设置此渠道的重要程度
		if (Build.VERSION.SDK_INT >= 24 /*Build.VERSION_CODES.N*/) {
			builder.setPriority(4);
		}
		if (Build.VERSION.SDK_INT >= 21 /*Build.VERSION_CODES.LOLLIPOP*/) {
			builder.setSmallIcon(LocalResource.getInstance().GetDrawableID("icon")); // 5.0以上的设置图标
		} else {//older version
			builder.setSmallIcon(LocalResource.getInstance().GetDrawableID("icon"));//设置图标
		}
		Notification notification = builder.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.priority = Notification.PRIORITY_MAX;
		}
		notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;
		// hideBKGMessage cancels the same id 51 and leaves the foreground state.
		startForeground(51, notification);
	}
	private void hideBKGMessage() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(51);
		stopForeground(true);
	}

	/**
	 * Synchronized so the loop thread and broadcast threads never run it at once. Each call
	 * handles at most the single newest history file.
	 */
	private synchronized void checkThenUp() {
		inchecking = true;
		if (historyFolder == null) {
			historyFolder = new File(historyPath);
		}
		File[] hisfiles = historyFolder.listFiles(myFilter);
		if (hisfiles != null && hisfiles.length != 0) {
			Arrays.sort(hisfiles, new Comparator<File>() {
				@Override
				public boolean equals(Object obj) {
					return true;
				}

				@Override
				public int compare(File o1, File o2) {
					File f1 = (File) o1;
					File f2 = (File) o2;
					long f_diff = f1.lastModified() - f2.lastModified();
					if (f_diff > 0)
						return -1;
					else if (f_diff == 0)
						return 0;
					else
						return 1;
				}
			});
			File tmp = hisfiles[0];
			if (tmp == null)
				return;
			String tfName = tmp.getName();//是否带有"_"，不然说明是其它文件
			if (!tfName.contains("_")){
				return;
			}
			// Keeps the text after the first "_", so "7_report.txt" gives "report.txt". The local
			// historyPath joins the folder string and that name without adding a separator.
			tfName = tfName.substring(tfName.indexOf("_") + 1);
			//是否已在传输记录中，存在则返回
			String historyPath = this.historyPath + tfName;
			TransferTaskDBOperate transferTaskDBOperate = new TransferTaskDBOperate(ApplicationBase.getInstance(), ApplicationBase.getInstance().GetCustID());
			// If a transfer for this path is already recorded, the file is left in place for a
			// later pass.
			if (transferTaskDBOperate.ifContainsHisTransfer(historyPath)) {

				return;
			}

			// The cache row is looked up under the watched folder plus this file's name, not under
			// its history-folder path.
			String tpath = watchingPath + tmp.getName();
			FileSaveBackDBCache fileSaveBackDBCache = new FileSaveBackDBCache(ApplicationBase.getInstance());
			FileSBItem sbitem = fileSaveBackDBCache.GetSingleItemByPath(tpath);
			if (sbitem == null){
				return;
			}
			String foldPath = sbitem.DestFolderPath;
			String fPath = tmp.getAbsolutePath();
			File tFile = tmp;
			long fSize = tFile.length();
			if (FileUtil.copy(fPath, historyPath, true)) {
				try {
					// The source is deleted as soon as the copy succeeds. The queued task also
					// asks for its own source to be deleted.
					tmp.delete();
					//加入上传
					TransferTaskData ttd = new TransferTaskData();
					ttd.setCustomerID(ApplicationBase.getInstance().GetCustID());
					ttd.setFilePath(historyPath);
					ttd.setDestFolderPath(foldPath.replace("/", "\\"));
					ttd.setProgress(0);
					ttd.setState(2);
					// Slashes become backslashes before a case-insensitive prefix test. For
					// example, "/My Documents/My Encrypted Data/x" matches and records 128 extra
					// bytes.
					if (foldPath.replace("/", "\\").toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())){
						ttd.setFileSize(fSize + 128);
					}else {
						ttd.setFileSize(fSize);
					}
					ttd.setTransferedSize(0);
					ttd.setShouldDeleteSource(true);
					ttd.setTransferDirection(1);

					long tid = transferTaskDBOperate.add(ttd);
					if (tid == -100)
					{
						return;
					}
					ttd.setTaskID(tid);
					transferTaskDBOperate.update(ttd);
					if (ApplicationBase.getInstance().transTskManager == null)
					{
						ApplicationBase.getInstance().transTskManager = new TransferTaskManager(ApplicationBase.getInstance().getApplicationContext());
					}
					ApplicationBase.getInstance().StartTransferTasks();

					// Refreshing the timestamp after a queued upload keeps the loop's one-hour
					// check from stopping the service.
					SystemSettings.SetValueByKey(lastWorkKey, ""+  System.currentTimeMillis());
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
