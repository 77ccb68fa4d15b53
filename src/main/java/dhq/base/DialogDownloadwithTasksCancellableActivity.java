package dhq.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ProgressInfo;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;

import java.io.File;
import java.util.ArrayList;

public class DialogDownloadwithTasksCancellableActivity extends FMActivityBase
		implements ITransferTaskManagerProgressHandler{


	private String dealType;
	/**
	 * Set only by the dialog's Cancel button. The worker reads it after each file and again when
	 * the loop ends.
	 */
	private boolean isCanceled=false;
	private ProgressDialog downloadMessageProgressDailog = null;
	ObjItem[] objItems = null;
    private SendMessageToUI mUIHandler = null;

    /**
     * Sum of all requested ObjSize values, fixed in onCreate.
     */
    private long TotalFileSize = 0;
    /**
     * Bytes of files that downloaded successfully. Added by the worker, read by SendMessageToUI.
     */
    private long allLoadedFileSize = 0;
    private int downedFilesNum =0;

	@Override
	public boolean IfCancelled()
	{
		return isCanceled;
	}
	
	@Override
	public void SetCancelled(boolean ifCancelled)
	{
		isCanceled = ifCancelled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DestorymDownloadProgressBar();
	}

	public void DestorymDownloadProgressBar()
	{
		// The dialog is dismissed only while the activity is not finishing, but the field is
		// cleared in every case.
		if(downloadMessageProgressDailog != null && !isFinishing())
			downloadMessageProgressDailog.dismiss();
		downloadMessageProgressDailog = null;
	}
	
	/**
	 * The first call builds and shows the dialog. Later calls only refresh the title and count
	 * text, for example "2 of 5 files finished".
	 */
	private void showDownloadProgress(String finalMessage)
	{
		//show download network progress.
		if (!NetworkManager.GetInternetState()) {
			showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			return;
		}

		if (downloadMessageProgressDailog == null) 
		{
			downloadMessageProgressDailog =new ProgressDialog(mContext);  
			downloadMessageProgressDailog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
			downloadMessageProgressDailog.setTitle(finalMessage);
			downloadMessageProgressDailog.setMax(100); 
			String smsg = downedFilesNum+" of "+objItems.length+" files finished";
			downloadMessageProgressDailog.setProgressNumberFormat(smsg); 
			downloadMessageProgressDailog.onStart();
			downloadMessageProgressDailog.setCancelable(false); 
			
			// Set cancel button.
			downloadMessageProgressDailog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", 
				new ProgressDialog.OnClickListener() { 
					public void onClick(DialogInterface dialog, 
							int whichButton)
					{
					   // Only raises the flag. The file in progress continues until
					   // DownloadFileWithCache returns; the worker then stops the loop and
					   // finishes without a result.
					   SetCancelled(true);
					}  
				});  
			
			downloadMessageProgressDailog.show();
		}else{
			downloadMessageProgressDailog.setTitle(finalMessage);
			String smsg = downedFilesNum+" of "+objItems.length+" files finished";
			downloadMessageProgressDailog.setProgressNumberFormat(smsg);
		}
		

	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
		dealType = intent.getStringExtra("type"); 
		objItems = (ObjItem[]) intent.getSerializableExtra("objItems");

		mUIHandler = new SendMessageToUI();
		// With no type the method returns before the download starts, leaving the activity open
		// with no dialog.
		if(dealType ==null)
			return;

		mContext = this;
		
		// For example, sizes 300 and 700 give a total of 1000 bytes.
		this.TotalFileSize = 0;
    	for (ObjItem item : objItems) {
			TotalFileSize += item.ObjSize;
    	}

    	toDownloadTheThirdPartFile(objItems,dealType);
    }
	
	@Override 
	protected void onResume() {
		super.onResume();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		else
			return false;
	}	
	
	private void toDownloadTheThirdPartFile(final ObjItem[] items, final String type)
	{
        // Show the download page to make the user know download progress.
			new Thread(new Runnable() {
				public void run() {
					// The title update is posted to the UI thread while this thread blocks in the
					// download, so the dialog changes as each item begins.
					for (ObjItem mItem : items) {
						runOnUiThread(new Runnable() {
							public void run() {

								String finalMessage = "";
								if (type == null || "".equalsIgnoreCase(type))
									finalMessage = LocalResource.getInstance().GetString("fflist_opening") + " " + mItem.ObjName + "...";
								else {
									finalMessage = LocalResource.getInstance().GetString("fflist_downloading") + " " + mItem.ObjName;
									if (type.equalsIgnoreCase("forshare")) {
										finalMessage += " for sharing";
									}
									if (type.equalsIgnoreCase("foropen")) {
										finalMessage += " for opening";
									}
									finalMessage += "...";
								}
								showDownloadProgress(finalMessage);
							}
						});
						FuncResult fRet = apiUtil.DownloadFileWithCache(mItem, "", mUIHandler, DialogDownloadwithTasksCancellableActivity.this);
						if (fRet.Result) {
							downedFilesNum++;
							allLoadedFileSize +=mItem.ObjSize;
							if (mUIHandler != null) {
								// An empty message carries no "Loaded" value, so the handler reads
								// 0 and progress reflects whole files. With sizes 300 and 700,
								// finishing the first gives 300/1000 = 30%.
								mUIHandler.sendEmptyMessage(100);
							}
						}
						if (!fRet.Result) {
							if (fRet.Description != null && !"".equalsIgnoreCase(fRet.Description)) {
								runOnUiThread(new Runnable() {
									public void run() {
										showToastInCenter(fRet.Description);
									}
								});
							}
							// The failed result's ObjValue is treated as a file path, and any file
							// already there is deleted.
							if (fRet.ObjValue != null && !((String) fRet.ObjValue).equals("")) {
								File file = new File((String) fRet.ObjValue);
								if (file.exists())
									file.delete();
							}
						}
						if (DialogDownloadwithTasksCancellableActivity.this.IfCancelled())
							break;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							DestorymDownloadProgressBar();
							// Cancelled runs return no result. Otherwise every requested item is
							// checked in the cache: a file counts only if its length equals
							// ObjSize, and a file of any other length is deleted.
							if (DialogDownloadwithTasksCancellableActivity.this.IfCancelled())
								finish();
							else {
								ArrayList<ObjItem> result = new ArrayList<ObjItem>();
								for (ObjItem item : objItems) {
									String diskFullPath = PathUtil.GetCachedFilePath(item.ObjPath,"");
									File file = new File(diskFullPath);
									if (file.exists()) {
										if (file.length() == item.ObjSize) {
											ObjItem objItem = SetObjItem(file);
											result.add(objItem);
										} else
											file.delete();
									}
								}
								if (result.size() == 0) {
									showToastInCenter("Failed to download the files.");
									finish();
								}
								ObjItem[] items = new ObjItem[result.size()];
								int i = 0;
								for (ObjItem mitem : result) {
									items[i] = mitem;
									i++;
								}

								Intent returnIntent = new Intent();
								returnIntent.putExtra("objItems", items);
								// True when fewer files were verified than requested, for example
								// 1 of 2.
								returnIntent.putExtra("partlyfinish", result.size()!=objItems.length?true:false);
								setResult(8, returnIntent);
								finish();
							}
						}
					});
				}
			}, "DialogDownloadwithTasksCancellableActivity").start();

	}

	/**
	 * Message 100 sets the percentage to (Loaded + allLoadedFileSize) / TotalFileSize * 100, for
	 * example (150 + 300) / 1000 gives 45. A zero total keeps 0, and 0 is shown as 1.
	 */
	class SendMessageToUI extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {

				Bundle b = msg.getData();
				int curProgress=0;

				if (TotalFileSize > 0)
					curProgress = (int)(((double)b.getLong("Loaded") + (double)allLoadedFileSize)/(double)TotalFileSize *100);

				if (downloadMessageProgressDailog != null) {
					downloadMessageProgressDailog.setProgress(curProgress==0?1:curProgress);
				}
			}
		}
	}

	/**
	 * The progress-handler callbacks below do nothing, and shouldForceBack always returns false.
	 */
	@Override
	public void Update(ProgressInfo info) {
		
	}

	@Override
	public void UpdateUI() {}

	@Override
	public void UpdateScan(ProgressInfo info) {
		
	}

	@Override
	public void setForceBack(boolean forceBack) {
		
	}

	@Override
	public boolean shouldForceBack() {
		return false;
	}

	@Override
	public void refreshMediaThumb(String url) {}

	@Override
	public void refreshMediaThumb(String url, boolean force) {}

	@Override
	public void toBindBackupService(int mode) {

	}

	@Override
	public void toShowThumbnail() {

	}

	@Override
	public void freshUI() {}

	@Override
	public void freshUI(long a) {}

}
