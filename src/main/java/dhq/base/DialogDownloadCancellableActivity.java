/*
 * Hands one file item to OpenFileService and shows a cancellable progress dialog while the service
 * works on it. onCreate checks the item from the Intent and calls startOpenFileService, which
 * starts the service and binds to it through conn. Once bound, conn stores the service in
 * openFileService, sets connected, registers a callback object and starts the service again with
 * the item and dealType extras. The service drives the dialog and the final result through that
 * callback, and each callback hops onto the UI thread before touching views. onDestroy detaches
 * the callback and unbinds.
 */
package dhq.base;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;

import dhq.common.api.APIMultimediaPreview;
import dhq.common.data.ObjItem;
import dhq.common.ui.ActivityBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;

import java.io.File;

public class DialogDownloadCancellableActivity extends FMActivityBase{


	/**
	 * Value of the "type" extra. It is forwarded to the service as "dealType" and picks the
	 * cancel-button behaviour ("pv.pdf" or anything else).
	 */
	private String dealType;
	private ProgressDialog downloadMessageProgressDialog = null;
    private ObjItem objItem = null;
    private OpenFileService openFileService = null;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onDestroy.
     * startOpenFileService reads it to decide whether to pass the extras at once or to bind first.
     */
    private boolean connected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		dealType = intent.getStringExtra("type");
		objItem = (ObjItem) intent.getSerializableExtra("objItem");
		// Without an item path there is nothing to hand the service. onDestroy tests the same
		// condition, so a finish here also skips the unbind.
		if (objItem == null || TextUtils.isEmpty(objItem.ObjPath)) {
			finish();
			return;
		}
		// Must be set before startOpenFileService, because ShowDownloadProgress builds its dialog
		// from mContext.
		mContext = this;
		startOpenFileService();
	}
	
	public void DestroyDownloadProgressBar()
	{
		// The dialog is dismissed and the field is always cleared, so the next
		// ShowDownloadProgress builds a fresh dialog.
		if(downloadMessageProgressDialog != null)
			downloadMessageProgressDialog.dismiss();
		downloadMessageProgressDialog = null;
	}
	
	/**
	 * Builds the dialog once and reuses it, so later calls only change the title. With no network
	 * it only shows a toast and creates no dialog.
	 */
	private void ShowDownloadProgress(String finalMessage)
	{
		// Show download network progress.
		if (!NetworkManager.GetInternetState()) {
			showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			return;
		}

		if (downloadMessageProgressDialog == null) {
			downloadMessageProgressDialog = new ProgressDialog(mContext);
			downloadMessageProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// A maximum of 100 lets showProgress pass percentages straight through. The empty
			// number format hides the "n/100" text.
			downloadMessageProgressDialog.setMax(100);
			downloadMessageProgressDialog.setProgressNumberFormat("");
			downloadMessageProgressDialog.onStart();
			// Together with onKeyDown swallowing Back, only the dialog buttons or service
			// callbacks can close the screen.
			downloadMessageProgressDialog.setCancelable(false);

			// Set cancel button.
			downloadMessageProgressDialog
					.setButton(DialogInterface.BUTTON_NEGATIVE, LocalResource.getInstance().GetString("opening_cancel"),
							new ProgressDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
									// For "pv.pdf" Cancel only resets
									// APIMultimediaPreview.copyfileID to 0 and keeps the activity
									// open. Any other type flags the service as cancelled and
									// finishes.
									if(dealType.equalsIgnoreCase("pv.pdf")){
										APIMultimediaPreview.copyfileID = 0;
									}else{
										if(openFileService != null)
											openFileService.SetCancelled(true);
										finish();
									}
								}
							});
			
			// Set backgroundRun button.
			downloadMessageProgressDialog
			.setButton(DialogInterface.BUTTON_NEUTRAL, LocalResource.getInstance().GetString("opening_background"),
					new ProgressDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Leaves the service running uncancelled. onDestroy then clears its
							// callback, so the service stops reporting to this screen.
							finish();
						}
					});
			
		}
		downloadMessageProgressDialog.setTitle(finalMessage);
		downloadMessageProgressDialog.show();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DestroyDownloadProgressBar();
		// Clearing the callback keeps the service from calling into the destroyed activity. The
		// unbind condition mirrors the early-finish check in onCreate.
		if(openFileService != null)
			openFileService.setCallActivityUI(null);
		if (objItem != null && !TextUtils.isEmpty(objItem.ObjPath))
			getApplicationContext().unbindService(conn);
		connected = false;
	}
	//startService
    public void startOpenFileService() {
    	// When already bound, the extras go straight into the start intent. Otherwise the service
    	// is started without them and bound, and onServiceConnected repeats the start with the
    	// extras.
    	Intent i = createOpenFileServiceIntent();
    	if(connected && openFileService != null) {
    		i.putExtra("item", objItem);
    		i.putExtra("dealType", dealType);
    		// On Android 8.0 (API 26) and later the service is started with
    		// startForegroundService; older versions use startService.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    			getApplicationContext().startForegroundService(i);
            } else {
            	getApplicationContext().startService(i);
            }
			
    	}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				getApplicationContext().startForegroundService(i);
            } else {
            	getApplicationContext().startService(i);
            }
			getApplicationContext().bindService(i, conn, 64);//如果服务连接成功，则执行服务连接成功的代码
    	}
    }
    public Intent createOpenFileServiceIntent() {
    	// The same explicit intent (class, action "dhq.base", FLAG_INCLUDE_STOPPED_PACKAGES)
    	// serves both starting and binding, so both reach the same OpenFileService.
    	Intent implicitIntent = new Intent(getApplicationContext(), OpenFileService.class);
    	implicitIntent.setClassName(getApplicationContext(),"dhq.base.OpenFileService");
    	
    	implicitIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		implicitIntent.setAction("dhq.base");
		return implicitIntent;
    }


	@Override
	public void toBindBackupService(int mode) {

	}

	@Override
	public void toShowThumbnail() {

	}
    //服务连接成功时参数中就包含的IBinder对象，在这里获取到就可以拿到本地服务OpenFileService
    private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The callback is registered before the service is started with the extras, so every
			// report caused by that start finds this UI.
			OpenFileService.Binder binder = (OpenFileService.Binder) service;
			openFileService = binder.getService();
			connected = true;
			openFileService.setCallActivityUI(new OpenFileService.CallDownloadCancelableActivityUI() {

				@Override
				public void runOnUiThread_office_pdf(final boolean Result, final String status, final String Description, final String ObjValue, final boolean ifCancelled) {

					// The dialog is removed first. A cancelled result just finishes. A failure may
					// show a toast, deletes any file at the ObjValue path and moves to
					// ViewFileWithOther with request code 4. A success returns result code 8 with
					// the item. The toast depends on status: "404" or "804" and "408" get fixed
					// texts, a null status shows Description, and another code such as "500" shows
					// nothing.
					DialogDownloadCancellableActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							DestroyDownloadProgressBar();
							if (ifCancelled) {
								finish();
								return;
							}

							if (!Result) {
								if (Description != null && !"".equalsIgnoreCase(Description)) {
									if (status != null) {
										if (status.equalsIgnoreCase("404") || status.equalsIgnoreCase("804")) {
											showToastInCenter("Failed to preview the file.  Please click 'open' button to open it with other apps.");
										}
										if (status.equalsIgnoreCase("408")) {
											showToastInCenter("The preview file is being generated on server, please preview it later.");
										}
									} else {
										showToastInCenter(Description);
									}
								}
								if (ObjValue != null && !ObjValue.equals("")) {
									File file = new File(ObjValue);
									if (file.exists())
										file.delete();
								}

								//don't support file's preview, transfer to other file
								if (status != null && status.equalsIgnoreCase("804")) {

									// Status 804 and every other failure both open
									// ViewFileWithOther with an empty type and the same item.
									Intent MainIntent = ActivityBase.GetDestActiIntent("ViewFileWithOther");
									MainIntent.putExtra("type", "");
									MainIntent.putExtra("objItem", objItem);
									startActivityForResult(MainIntent, 4);
									finish();
								} else {
									Intent MainIntent = ActivityBase.GetDestActiIntent("ViewFileWithOther");
									MainIntent.putExtra("type", "");
									MainIntent.putExtra("objItem", objItem);
									startActivityForResult(MainIntent, 4);
									finish();
								}
							} else {
								Intent returnIntent = new Intent();
								returnIntent.putExtra("objItem", objItem);
								setResult(8, returnIntent);
								finish();
							}
						}
					});
				}

				@Override
				public void runOnUiThread_third_part(final boolean Result, final String status, final String Description, final String ObjValue, final boolean ifCancelled) {
					// Unlike the office/pdf path, there is no cancelled check here. A failure
					// still returns RESULT_OK and a success returns 8, so the caller tells them
					// apart by the result code.
					DialogDownloadCancellableActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							DestroyDownloadProgressBar();
							if (!Result) {
								if (Description != null && !"".equalsIgnoreCase(Description)) {
									showToastInCenter(Description);
								}

								if (ObjValue != null && !ObjValue.equals("")) {
									File file = new File(ObjValue);
									if (file.exists())
										file.delete();
								}

								Intent returnIntent = new Intent();
								returnIntent.putExtra("objItem", objItem);
								setResult(RESULT_OK, returnIntent);
								finish();
							} else {
								Intent returnIntent = new Intent();
								returnIntent.putExtra("objItem", objItem);
								setResult(8, returnIntent);
								finish();
							}
						}
					});
				}

				@Override
				public void finishActivity() {
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});
				}

				@Override
				public void showDownloadProgress(final String finalMessage) {
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDownloadProgress(finalMessage);
						}
					});
				}

				@Override
				public void destroyDownloadProgressBar() {
					runOnUiThread(new Runnable() {
						public void run() {
							DestroyDownloadProgressBar();
						}
					});
				}

				@Override
				public void showProgress(int progress) {
					if (downloadMessageProgressDialog != null) {
						// Progress 0 is raised to 1 and other values pass through, for example 57
						// stays 57.
						downloadMessageProgressDialog.setProgress(progress==0?1:progress);
					}
				}
			});
			// Second start, now carrying the item and dealType, made after the callback is in
			// place.
			Intent i = createOpenFileServiceIntent();
			i.putExtra("item", objItem);
			i.putExtra("dealType", dealType);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				getApplicationContext().startForegroundService(i);
			} else {
            	getApplicationContext().startService(i);
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; openFileService still holds the last service reference.
			connected = false; //跟服务的连接断开
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so leaving goes through the dialog buttons or service callbacks. Other
		// keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
	
}
