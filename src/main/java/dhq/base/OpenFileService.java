/*
 * Downloads one remote item so it can be opened, shared, cached or previewed as PDF, keeps a
 * foreground progress notification, and reports the result to a UI callback that a bound client
 * registers. onStartCommand reads the deal type and item from the intent. A path that differs from
 * the current one goes to downloadFile, which cancels the earlier DownloadFileUtil and starts one
 * of two worker threads; a repeat of the current path only re-shows the progress text. Progress
 * messages with what 100 reach SendMessageToUI, which updates the callback and rebuilds the
 * notification through showMsg and getSpeed. A worker that has not been superseded finishes with
 * closeService, which clears the callback and the current path and stops the service.
 */
package dhq.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.example.filemanagermobileui.R;

import dhq.common.api.APIMultimediaPreview;
import dhq.common.api.APIUtil;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ProgressInfo;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.base.FileManagerProviderUtil;
import dhq.common.util.xlog.XLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;

public class OpenFileService extends Service {
	/**
	 * Acquired in onCreate and released in onDestroy, so the CPU stays awake for the whole life of
	 * the service.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Path of the item being handled, or empty when none. onStartCommand compares it
	 * case-insensitively to ignore repeat requests, and getSpeed uses it to tell when a new
	 * transfer begins.
	 */
	private String currentFileUrl="";
	private String dealType;
	private SendMessageToUI mUIHandler = null;
	private final String TAG = OpenFileService.class.getName();
	private APIUtil apiUtil = null;
	
	private  final int FLAG_GRANT_RWP_ID = 131;

    
   
    /**
     * Forwards to the current download. If none exists, the resulting exception is caught and
     * printed, so the call has no effect.
     */
    public void SetCancelled(boolean isCanceled) {
    	try{
    		downloadFileUtil.SetCancelled(isCanceled);
    	}catch(Exception e){e.printStackTrace();}
	}
	/**
	 * The single active download; it is replaced each time a new path arrives.
	 */
	private DownloadFileUtil downloadFileUtil = null;
    
	/**
	 * Fixed id passed to startForeground, so each progress update replaces the same notification
	 * instead of adding another.
	 */
	private final int opening_notify_id = 110009;
	private final String channelID_Open = "filemanager_open";

    @Override
	public void onCreate() {
    	super.onCreate();
    	PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm != null) {
        	wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, OpenFileService.class.getName());
        	wakeLock.acquire();
        }
    }
    
    @Override
    public void onDestroy() {
    	if (wakeLock != null) {
    		wakeLock.release();
    		wakeLock = null;
    	}
    	super.onDestroy();
    }
	
	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		// Shows the foreground notification at 0% before any work starts; showMsg builds a
		// NotificationChannel, which exists only from API 26 on.
		if(android.os.Build.VERSION.SDK_INT>=26){
			  showMsg("Opening...","0%",(int)0,0,0);
		}
		

		
		if(mUIHandler == null)
			mUIHandler = new SendMessageToUI();
		if(intent != null){
			dealType = intent.getStringExtra("dealType");
			ObjItem item = (ObjItem)intent.getSerializableExtra("item");
			
			String txt = "";
			if(item != null){
					// A second start for the same path does not restart the download; it only
					// pushes the status text to the UI again.
					if(!currentFileUrl.equalsIgnoreCase(item.ObjPath)){
						currentFileUrl = item.ObjPath;
						downloadFile(item);
					}else{
						
					if(dealType.equalsIgnoreCase("pv.pdf")){
						txt = "Generating the preview file for "+item.ObjName+"...";
					} else if(!"".equalsIgnoreCase(dealType)){
						txt = LocalResource.getInstance().GetString("fflist_downloading")+" "+item.ObjName;
						if(dealType.equalsIgnoreCase("forshare")){
							txt += " for sharing";
						}
						if(dealType.equalsIgnoreCase("foropen") ||  dealType.equalsIgnoreCase("foropen_directly")){
							txt += " for opening";
						}
						txt += "...";
					} else {
						txt = LocalResource.getInstance().GetString("fflist_opening")+" "+item.ObjName+"...";
					}
					if(callActivityUI != null)
						callActivityUI.showDownloadProgress(txt);
				}
						
			}
		}
		// If the process is killed, the system does not recreate the service until a new intent
		// arrives.
		return START_NOT_STICKY;

	}

	private void downloadFile(ObjItem item){
		
		if(downloadFileUtil!=null){
			// setNotNormal comes first so the old worker returns quietly after its download,
			// without reporting to the UI or stopping the service that now runs the new download.
			downloadFileUtil.setNotNormal();
			downloadFileUtil.Cancelled();
			downloadFileUtil = null;
		}
		
		downloadFileUtil = new DownloadFileUtil();
		
		if(dealType.equalsIgnoreCase("pv.pdf")){
			downloadFileUtil.toDownloadFile_office_pdf(item);
		} else {
			downloadFileUtil.toDownloadTheThirdPartFile(item,dealType);
		}
	}
	
	/**
	 * Progress handler passed to the download API. Its progress callbacks are empty; it is used
	 * for the cancel flag and for the normal flag, which marks whether this download has been
	 * superseded.
	 */
	public class DownloadFileUtil implements ITransferTaskManagerProgressHandler{
		
		/**
		 * Cleared by downloadFile when a newer download replaces this one; both workers check it
		 * right after their download returns.
		 */
		private boolean normal = true;
		public void setNotNormal(){
			normal = false;
		}
		
		private boolean isCanceled = false;
	    @Override
	    public boolean IfCancelled(){
	    	return isCanceled;
	    }
	    @Override
	    public void SetCancelled(boolean isCanceled) {
	    	this.isCanceled = isCanceled;
	    }
	    
	    private boolean DownloadState = true;
	    /**
	     * Marks the download cancelled, resets APIMultimediaPreview.copyfileID to 0, and makes
	     * IfCancelled return true from then on.
	     */
	    public void Cancelled() {
	    	DownloadState = false;
	    	APIMultimediaPreview.copyfileID = 0;
	    	SetCancelled(true);
	    }

	    @Override
	    public void Update(ProgressInfo param) {
	    }
	    @Override
	    public void UpdateScan(ProgressInfo result) {
	    }
	    @Override
	    public void UpdateUI() {
	    }
	    @Override
	    public void setForceBack(boolean isForceBack){
	    }
	    
	     @Override
	     public boolean shouldForceBack(){
	    	return false;
	    }
	    @Override
	    public void freshUI() {
	    }
	    @Override
	    public void freshUI(long value) {
	    }
	    @Override
	     public void refreshMediaThumb(String path){}
	    
	    @Override
	    public void refreshMediaThumb(String path, boolean imgSupportPDF){}
    
		/**
		 * Worker for the "pv.pdf" type: fetches a server-made PDF preview and checks it before
		 * reporting.
		 */
		private void toDownloadFile_office_pdf(final ObjItem item) {
	    	
	
			String txt;
			txt = "Generating the preview file for "+item.ObjName+"...";
			
			if(callActivityUI != null)
				callActivityUI.showDownloadProgress(txt);

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					if(apiUtil==null){
						apiUtil = new APIUtil(getApplicationContext());
					}

					FuncResult ffRet = apiUtil.DownloadFileWithCacheAndExtension(item, ".pv.pdf", mUIHandler);

					
					//here begin to check the file content
					if(ffRet!=null && ffRet.Result){
						try{
							// Rebuilds the local path of the preview and maps the /sdcard and
							// /mnt/sdcard prefixes onto the real external storage directory. For
							// example, /sdcard/x/a.doc.pv.pdf becomes the external directory plus
							// /x/a.doc.pv.pdf.
							String copyfileName = PathUtil.GetCachedFilePath(item.ObjPath, "");
							copyfileName += ".pv.pdf";
							
							
							if(copyfileName.startsWith("/sdcard")){
								String copyfileName1 = copyfileName.substring("/sdcard".length());
								copyfileName = Environment.getExternalStorageDirectory() + copyfileName1;
							}else if(copyfileName.startsWith("/mnt/sdcard")){
								String copyfileName1 = copyfileName.substring("/mnt/sdcard".length());
								copyfileName = Environment.getExternalStorageDirectory() + copyfileName1;
							}
							
							File tfile = new File(copyfileName);

							// Reads at most the first four lines; limit reaches 4 after the fourth
							// append. If the text starts with an HTML doctype, the server returned
							// a page instead of a PDF, so the result is turned into a failure with
							// status 804.
							FileReader fileReader = new FileReader(tfile);
							BufferedReader bf = new BufferedReader(fileReader);
							StringBuilder sb = new StringBuilder();
							String tline = "";
							int limit = 0;
                            while (true) {
                            	tline = bf.readLine();
                                if (tline == null) {
                                	break;
                                }
                                sb.append(tline);
                                if(++limit>3){
                                	break;
                                }
                            }
                            
                            if(sb.toString().trim().startsWith("<!DOCTYPE html>")){
                            	
                            	ffRet.Result = false;
                            	ffRet.Description = "Failed to preview the file!";
                            	ffRet.status = "804";
                            }
							bf.close();
						}catch(Exception e){
							e.printStackTrace();
						}

					}

					// A superseded worker stops here: no UI report and no closeService.
					if(!normal)return;
					if(callActivityUI != null){
						callActivityUI.runOnUiThread_office_pdf(ffRet.Result, ffRet.status, ffRet.Description, (String)ffRet.ObjValue, IfCancelled());
					}
					
					closeService();
				}
			});
			thread.setName(item.ObjPath);
			thread.start();

		}
	    
		/**
		 * Worker for every type other than "pv.pdf": downloads the item into the cache, then hands
		 * the result to the UI or records it.
		 */
		private void toDownloadTheThirdPartFile(final ObjItem item,final String type) {
	    	
			
			String txt;
	
			if(type == null || "".equalsIgnoreCase(type)) {
				txt = LocalResource.getInstance().GetString("fflist_opening")+" "+item.ObjName+"...";	
			} else {
				txt = LocalResource.getInstance().GetString("fflist_downloading")+" "+item.ObjName;
				if(type.equalsIgnoreCase("forshare")){
					txt += " for sharing";
				}
				if(type.equalsIgnoreCase("foropen") || type.equalsIgnoreCase("foropen_directly") ){
					txt += " for opening";
				}
				txt += "...";
			}
			
			if(callActivityUI != null)
				callActivityUI.showDownloadProgress(txt);


			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					if(apiUtil==null){
						apiUtil = new APIUtil(getApplicationContext());
					}

					// Passing this handler lets the download see the cancel flag set through
					// SetCancelled or Cancelled.
					FuncResult ffRet = apiUtil.DownloadFileWithCache(item, "", mUIHandler,DownloadFileUtil.this);
					
	
					if(!normal)return;
					
					// For "cache", asks the file manager provider to refresh its entry for the
					// cached file, stamped with the current time converted to UTC.
					if(type != null && type.equalsIgnoreCase("cache")){
						File Fromfile = item.getMasterCachedFile();
						if(Fromfile!=null && Fromfile.exists()){
							FileManagerProviderUtil.getPathInfo(getApplicationContext(),Fromfile.getAbsolutePath(),true,StringUtil.LocalDateToUTC(new Date()).getTime());//nothing , just trigger update cache file in file manager provider.
						}
					}
					
					if(callActivityUI != null){
						callActivityUI.runOnUiThread_third_part(ffRet.Result, ffRet.status, ffRet.Description, (String)ffRet.ObjValue, IfCancelled());
					}else if(type!= null && !type.equalsIgnoreCase("forshare")){// no UI to hand the result to
						File file = new File(PathUtil.GetCachedFilePath(item.ObjPath, ""));
						if(file.exists())
							SystemSettings.SetValueByKey("notHandleOpenFile", item.ObjPath);
						else { closeService(); return; }
					}
		
					closeService();
				}
			});
			thread.setName(item.ObjPath);
			thread.start();


		}
		
		
    }


	/**
	 * Shared state for getSpeed: the last formatted speed and the path, time and byte count of the
	 * previous sample.
	 */
	private String lastSpeed="";
	private String lastUrl = "";
	private long lastTime = 0;
	private long lastTransferredSize = 0;

	private float speedTemp = 0;
	/**
	 * Builds a collapsed layout with the title and bar, and an expanded layout that adds percent,
	 * time, speed and transferred/total size. It then registers the channel again, which the
	 * platform allows for the same id, and posts everything through startForeground.
	 */
	public void showMsg(String title,String percentage, int progress, long transSize, long totalSize) {
		XLog.logINFOToConsole(TAG,"showMsg opening Service--"+title);
		 
		 RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.cus_notify_open_file_little);
		 smallView.setTextViewText( R.id.titleStr, title);
		 smallView.setProgressBar(R.id.progressBar, 100, progress, false);
		 
		 RemoteViews bigView = new RemoteViews(getPackageName(),R.layout.cus_notify_open_file);
		 bigView.setTextViewText(R.id.titleStr,title);
		 bigView.setTextViewText(R.id.percentStr,percentage);
		
		  bigView.setTextViewText(R.id.timeStr, StringUtil.getShortTimeStr(new Date()));
		 
		  
		 bigView.setTextViewText(R.id.speedStr, getSpeed(transSize));
		 bigView.setProgressBar(R.id.progressBar, 100, progress, false);
		 bigView.setTextViewText(R.id.sizeStr, StringUtil.FormatStorage(transSize)+"/"+StringUtil.FormatStorage(totalSize));


		NotificationChannel notificationChannel = new NotificationChannel(channelID_Open, "DriveHQ FileManager", NotificationManager.IMPORTANCE_LOW);
		notificationChannel.enableLights(false);
		notificationChannel.enableVibration(false);
		notificationChannel.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + dhq.common.ui.R.raw.onehos), Notification.AUDIO_ATTRIBUTES_DEFAULT);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (null != notificationManager) {
			notificationManager.createNotificationChannel(notificationChannel);
		}






		// Tapping the notification opens the file list activity. The immutable flag is required
		// for PendingIntents from Android 12 on.
		Intent gotoIntent = new Intent();
		gotoIntent.setClassName(getApplicationContext(), "dhq.filemanagerforandroid.FileFolderList");

		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelID_Open);
		notificationBuilder.setGroupSummary(false)
				.setGroup("group_trans")
				.setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + dhq.common.ui.R.raw.onehos))
				.setContentIntent(pendingIntent)
				.setVibrate(new long[]{0})
		;

		// Above API 30, the small layout is the collapsed view and the big one the expanded view;
		// on older versions the big layout is used for both.
		if (android.os.Build.VERSION.SDK_INT  > 30) {
			notificationBuilder.setCustomBigContentView(bigView);
			notificationBuilder.setCustomContentView(smallView);
		} else {
			notificationBuilder.setCustomContentView(bigView);
			notificationBuilder.setCustomBigContentView(bigView);
		}
		notificationBuilder.setSmallIcon(LocalResource.getInstance().GetDrawableID("icon"));
		Notification notification = notificationBuilder.build();
		notification.priority = Notification.PRIORITY_MAX;
		// Plain assignment leaves FLAG_NO_CLEAR as the only flag, so the user cannot swipe the
		// notification away while the service runs.
		notification.flags = Notification.FLAG_NO_CLEAR;
		 startForeground(
				 opening_notify_id,
				 notification
		 );
	}
	

	
	/**
	 * Called from the worker threads. Clearing currentFileUrl lets the same item be started again
	 * and stops SendMessageToUI from posting the notification again after it is removed.
	 */
	public void closeService() {
		XLog.logINFOToConsole(TAG,"close openFile Service");
			try{		
			this.callActivityUI = null;
			currentFileUrl="";
			stopForeground(true);// stop the foreground service and remove its notification
			XLog.logINFOToFile(TAG,"close openFile Service...");
			stopSelf();
		 }catch(Exception e){
			 XLog.logINFOToConsole(TAG,"close openFile Service: "+e.getMessage());
			 e.printStackTrace();
		 }

	}

	
	/**
	 * Registered by a bound client through setCallActivityUI. While it is null, the workers take
	 * their no-UI branches and progress goes only to the notification.
	 */
	CallDownloadCancelableActivityUI callActivityUI=null;
	
	
	public void setCallActivityUI(CallDownloadCancelableActivityUI callUIt) {
		callActivityUI = callUIt;
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	private final Binder mBinder = new Binder();

	/**
	 * Gives bound clients the service instance so they can register the callback or cancel the
	 * download.
	 */
	public class Binder extends android.os.Binder {
		public OpenFileService getService() {
			return OpenFileService.this;
		}
	}
	
	@Override
	public IBinder onBind(final Intent arg0) {
		return mBinder;
	}
	//////////////////////////////////////////////////////////////////////////////
	
	
	public String getSpeed(long transSize) {
		// A new path restarts the measurement and returns the previous speed text. Example:
		// 1,048,576 more bytes over 500 ms gives 1048576 / 0.5 = 2,097,152 bytes per second,
		// formatted with "/s ". A shrinking byte count, zero elapsed time or zero speed keeps the
		// last text.
		if(!lastUrl.equalsIgnoreCase(currentFileUrl)) {
			lastUrl = currentFileUrl;
			lastTime = System.currentTimeMillis();
			lastTransferredSize = transSize;
		} else {
				long diffTime = System.currentTimeMillis()-lastTime;
				lastTime     = System.currentTimeMillis();
				if(diffTime > 0) {
					long size = transSize - lastTransferredSize;
					lastTransferredSize = transSize;
					if(size < 0)	return lastSpeed;
					float speed = (int) (size * 1.0 / (diffTime * 1.0 / 1000));
					if(speed > 0) {
						speedTemp = speed;
						lastSpeed = StringUtil.FormatStorage((long)speed)+"/s ";
					}
				}
		}
		return lastSpeed;
	}
	private String getTimeLeftStr(long bytesRemaining) {
		if(bytesRemaining > 0 && speedTemp > 0){
			return StringUtil.convertSeconds((long)(bytesRemaining / speedTemp));
		}
		return "";
	}
	

    /**
     * True only when both names are non-null and the package contains one of three fixed
     * substrings; the class name is not otherwise checked.
     */
    protected boolean isOurAPP(String pkgName, String className) {
        return pkgName != null && className != null && (pkgName.contains("DHQ.FileManagerForAndroid")||
        										pkgName.contains("com.artifex.mupdfdemo") || // PDF
        										pkgName.contains("com.example.player"));
    }

	
	////////////////////////////////////////////////////////////////////
	
	public class SendMessageToUI extends Handler{
		@Override
	    public void handleMessage(Message msg) {
			
	        // Only message 100, carrying TotalSize and Loaded, is handled. Example: Loaded 300 of
	        // TotalSize 1200 gives p = 25. A TotalSize of 0 leaves p at 0, and the log line's
	        // division by zero only produces a non-finite double.
	        switch(msg.what){
	        	case 100:
	        		long TotalSize=msg.getData().getLong("TotalSize");
	        		long Loaded=msg.getData().getLong("Loaded");
	        		int p = 0;
	        		if(TotalSize > 0)
	        			p = (int)((double)Loaded/TotalSize*100);
	        		Log.i("Data",p+"---"+Loaded+"/"+TotalSize+" --- "+Loaded*1.0/TotalSize*100);
	        		if(callActivityUI != null){
	        			callActivityUI.showProgress(p);
	        			
	        		}
	        		
	        		// The notification is rebuilt only on API 26 and up and only while a path is
	        		// current. The title joins "Opening..." and the file name with no space, after
	        		// backslashes are turned into slashes.
	        		if(Build.VERSION.SDK_INT >= 26 && !TextUtils.isEmpty(currentFileUrl) ){
						 String title = "Opening...";
						 title += FileUtil.getName(currentFileUrl.replace("\\", "/"));
						 
						 String percentage = "" + p + " %" ;
						 showMsg(title,percentage,(int)p,Loaded,TotalSize);
	        		}
	        		break;
	            default:
	            	break;
	        }
	        
	    }   
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////
	
	public interface CallDownloadCancelableActivityUI {
		/**
		* show download progress bar at the central bottom of the screen.
		* */
		public void showDownloadProgress(String customizeInfoMation);
		/**
		 * Receives a whole percentage from 0 to 100, computed in SendMessageToUI.
		 */
		public void showProgress(int progress);
		/**
		* cancel download progress Bar.
		* */
		public void destroyDownloadProgressBar();
		/**
		* it depends result and fileObject UI ------ ui method execute in UI thread.
		* */
		public void runOnUiThread_third_part(final boolean result,final String status,final String msg, final String fileObject,final boolean isCanceled);
		public void runOnUiThread_office_pdf(final boolean result,final String status,final String msg, final String fileObject,final boolean isCanceled);
		/**
		* OpenFile finish
		* */
		public void finishActivity();
	}
}
