/*
 * Shows the unfinished transfer tasks stored in the database and lets the user start, stop, pause
 * or delete them in bulk. Each bulk action and each reload runs on a worker thread that reads or
 * changes rows through transferTaskDBOperate. The worker then posts a numbered message to
 * loadDBUIMessage, which updates views on the UI thread, closes the spinner and usually calls
 * loadDB again. loadDB replaces the contents of the shared list that backs the adapter. While
 * resumed, the activity is handed to TransferTaskManager, and refreshProgress, setCurTransferTask
 * and clearList push the progress of currentTransferTask into row views found by tag.
 */
package dhq.base;

import android.Manifest;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dhq.adapter.TransferTaskListAdapter;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PermissionUtil;
import dhq.common.util.TransferTaskManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferTaskListBase extends ListActivity implements TransferTaskListInterface{

	/**
	 * Static, so it outlives the activity and is shared by every instance. Its task ID builds the
	 * view tags used by the progress methods. doStopAll marks it paused only in memory, while
	 * pausedTheCurrentTask also saves it.
	 */
	public static TransferTaskData currentTransferTask = new TransferTaskData();
	TransferTaskDBOperate transferTaskDBOperate;
	/**
	 * Stays null until message 0 first builds an adapter, so each notify call checks for null.
	 */
	TransferTaskListAdapter transferTaskAdapter=null;
	TransferTaskData transferTask;

	/**
	 * Each entry is a map holding one TransferTaskData under the key "transferTask". Its contents
	 * are replaced or removed only inside runOnUiThread blocks.
	 */
	private CopyOnWriteArrayList<Map<String, Object>> list;

	private View myListView;
	/**
	 * Time and byte count of the previous speed sample. The first call to setSpeedOfText only
	 * fills these in.
	 */
	private Time lastTime = null;

	private long lastTransferedSize = 0;

	/**
	 * Bytes per second from the last two samples. It keeps its last value between calls and also
	 * drives the time-left estimate in setStateOfGlobalProgress.
	 */
	private float SPEED = 0;
	/**
	 * The single spinner dialog. ShowProgressBar dismisses any earlier one first, so at most one
	 * is open.
	 */
	private ProgressDialog prod = null;



	public TransferTaskListAdapter getTransferTaskAdapter() {
		return transferTaskAdapter;
	}
	private String TAG = "Trans";
	private Context mContext = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		myListView = getLayoutInflater().inflate(LocalResource.getInstance().GetLayoutID("transferlist"), null, true);
		myListView.setBackgroundColor(Color.WHITE);
		setContentView(myListView);
		// Created before initClickAction and before onResume calls loadDB, both of which can touch
		// it.
		list = new CopyOnWriteArrayList<Map<String, Object>>();
		// The helper is bound to the ID returned by GetCustID, so it reads only that account's
		// rows.
		transferTaskDBOperate = new TransferTaskDBOperate(this, ApplicationBase.getInstance().GetCustID());
		mContext = this;
		initClickAction();
		// The two-argument form is passed use_localstorage_code, the request code that
		// onRequestPermissionsResult matches.
		canUseLocalStorage = PermissionUtil.checkStoragePermission(this, use_localstorage_code);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, which clears it, so progress is pushed here only while this screen
		// is in front.
		TransferTaskManager.setSetCurrentTransferTask(this);//set the view to the transferTaskThread object
		
		// Every resume reloads the rows, with the spinner shown, then posts the online or offline
		// banner state.
		loadDB();
		checkNetAndupDateTopState();		
	}

	@Override
	protected void onPause(){
		super.onPause();
		TransferTaskManager.setSetCurrentTransferTask(null);
	}

	@Override
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
	}

	/**
	 * The spinner is shown before the confirm dialog. Cancel re-enables the clicked view and
	 * closes the spinner. Confirm starts a worker that ends by posting message 3, which reloads
	 * the list.
	 */
	private void doDeleteAll(final View view) {
		this.ShowProgressBar("", 0, LocalResource.getInstance().GetString("TransferListBase_delete_tip"));
		String dialog_button1 = LocalResource.getInstance().GetString("deleteSyncOk");
		String dialog_button2 = LocalResource.getInstance().GetString("deleteSyncCancel");
		new AlertDialog.Builder(this)
		.setTitle(LocalResource.getInstance().GetString("deleteSyncTaskAll"))
		.setPositiveButton(dialog_button1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Thread deleteAllThread = new Thread(new Runnable() {
					public void run() {
						// Transfers are paused before the loop deletes each uncompleted row and
						// drops it from the manager's pending-start set.
						ApplicationBase.getInstance().transTskManager.pausedAll();
						Cursor c = transferTaskDBOperate.loadUncompletedRecord();
						// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop
						// body never runs.
						c.moveToFirst();
						while(!c.isAfterLast()) {

							transferTask=transferTaskDBOperate.cursorToTransferTask(c);

							ApplicationBase.getInstance().transTskManager.clear_transferTaskNeedStart(transferTask);
							transferTaskDBOperate.delete(transferTask);
							Log.d(TAG, transferTask.getTaskID() + " a is setted Paused 1");
							c.moveToNext();
						}
						if (c != null){
							c.close();
						}
						// The adapter's list is cleared on the UI thread right away. The rest of
						// the cleanup and the reload continue on this worker.
						TransferTaskListBase.this.runOnUiThread(new Runnable() {
							public void run() {
								list.clear();
								if (transferTaskAdapter != null) {
									transferTaskAdapter.notifyDataSetChanged();
								}
							}
						});
						transferTaskDBOperate.deleteAll();

						Message msg = loadDBUIMessage.obtainMessage();
						msg.what = 3;
						loadDBUIMessage.sendMessage(msg);//send the message
					}
				});
				deleteAllThread.start();
			}
		})
		.setNegativeButton(dialog_button2//取消删除
			, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					view.setEnabled(true);
					DestoryProgressBar();
				}
			}
		)
		.show();

	}

	/**
	 * Without storage permission, the check is repeated with the request code and the method
	 * returns without starting anything. The user has to press the button again after granting.
	 */
	private void doStartAll() {
		
		canUseLocalStorage = PermissionUtil.checkStoragePermission(ApplicationBase.getInstance().getBaseContext());
		if (!canUseLocalStorage) {
			canUseLocalStorage = PermissionUtil.checkStoragePermission(this, use_localstorage_code);			
			return;
		}
		
		this.ShowProgressBar("", 0, LocalResource.getInstance().GetString("TransferListBase_startall_tip"));
		Thread deleteAllThread = new Thread(new Runnable() {
			public void run() {
				// Completed rows are removed first. After a two-second wait on the worker, every
				// paused unfinished row is set to waiting, StartTransferTasks is called, and
				// message 4 reloads and closes the spinner.
				transferTaskDBOperate.deleteCompletedTask();
				try {
					Thread.sleep(2*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Cursor c = transferTaskDBOperate.loadUncompletedRecordWithStatePaused();
				c.moveToFirst();
				while(!c.isAfterLast()) {


					TransferTaskData task = transferTaskDBOperate.cursorToTransferTask(c);
					task.setState(2);// waiting
					transferTaskDBOperate.update(task);
					
					Log.d(TAG, task.getTaskID() + " a is setted Waiting in transferListBase");
					c.moveToNext();
				}
				if (c != null){
					c.close();
				}
				ApplicationBase.getInstance().StartTransferTasks();

				Message msg = loadDBUIMessage.obtainMessage();
				msg.what = 4;
				loadDBUIMessage.sendMessage(msg);//send the message
			}
		});
		deleteAllThread.start();
	}

	/**
	 * Uses the same permission gate as doStartAll. Unfinished rows are set to paused and saved,
	 * except rows in state 3, which keep their state. Each row is also removed from the manager's
	 * pending-start set.
	 */
	private void doStopAll() {

		canUseLocalStorage = PermissionUtil.checkStoragePermission(ApplicationBase.getInstance().getBaseContext());
		if (!canUseLocalStorage) {
			canUseLocalStorage = PermissionUtil.checkStoragePermission(this, use_localstorage_code);			
			return;
		}
			
		this.ShowProgressBar("", 0, LocalResource.getInstance().GetString("TransferListBase_stop_tip"));
		Thread stopThread = new Thread(new Runnable() {
			public void run() {

				if (currentTransferTask != null){
					currentTransferTask.setState(1);// paused
				}
				ApplicationBase.getInstance().transTskManager.pausedAll();
				Cursor c = transferTaskDBOperate.loadUncompletedRecord();
				c.moveToFirst();
				while(!c.isAfterLast()) {
					transferTask=transferTaskDBOperate.cursorToTransferTask(c);
					ApplicationBase.getInstance().transTskManager.clear_transferTaskNeedStart(transferTask);
					if (transferTask.getState() != 3){
						transferTask.setState(1);
					}
					transferTaskDBOperate.update(transferTask);//update
					Log.d(TAG, transferTask.getTaskID() + " a is setted Paused 1");
					c.moveToNext();
				}
				if (c != null){
					c.close();
				}

				// After clearAllTasks, the worker polls every 100 ms until threadStartTransfer is
				// null or dead. There is no time limit, so message 3 and the reload only come once
				// that thread ends.
				ApplicationBase.getInstance().transTskManager.clearAllTasks();

				while (ApplicationBase.getInstance().transTskManager.threadStartTransfer != null &&
					ApplicationBase.getInstance().transTskManager.threadStartTransfer.isAlive()
					) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Message msg = loadDBUIMessage.obtainMessage();
				msg.what = 3;
				loadDBUIMessage.sendMessage(msg);//send the message
			}
		});
		stopThread.start();
	}

	/**
	 * Only the current task is saved as paused. Transfers are then paused and cleared, repeating
	 * every 100 ms while the start thread is alive. Message 7 reloads, closes the spinner and
	 * calls StartTransferTasks.
	 */
	public void pausedTheCurrentTask() {
		
		canUseLocalStorage = PermissionUtil.checkStoragePermission(ApplicationBase.getInstance().getBaseContext());
		if (!canUseLocalStorage) {
			canUseLocalStorage = PermissionUtil.checkStoragePermission(this, use_localstorage_code);			
			return;
		}
			
		this.ShowProgressBar("", 0, LocalResource.getInstance().GetString("TransferListBase_stopcurrent_tip"));
		Thread stopThreadCurrent = new Thread(new Runnable() {
			public void run() {

				if (currentTransferTask != null){
					currentTransferTask.setState(1);// paused
					transferTaskDBOperate.update(currentTransferTask);
				}
				ApplicationBase.getInstance().transTskManager.pausedAll();
				ApplicationBase.getInstance().transTskManager.clearAllTasks();

				while (ApplicationBase.getInstance().transTskManager.threadStartTransfer != null &&
					ApplicationBase.getInstance().transTskManager.threadStartTransfer.isAlive()) {
					try {
						Thread.sleep(100);
						ApplicationBase.getInstance().transTskManager.pausedAll();
						ApplicationBase.getInstance().transTskManager.clearAllTasks();

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Message msg = loadDBUIMessage.obtainMessage();
				msg.what = 7;
				loadDBUIMessage.sendMessage(msg);//send the message
			}
		});
		stopThreadCurrent.start();
	}
	/**
	 * Built during field initialization with no Looper, so it binds to the main thread's looper
	 * and its callback runs on the UI thread. Worker threads use it to reach the views. Codes: 0
	 * list has rows, 1 list empty, 3 reload, 4 reload and close spinner, 5 and 6 offline or online
	 * banner, 7 reload and restart. Returning false lets Handler.handleMessage run as well.
	 */
	Handler loadDBUIMessage = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			// This local shadows the field. Only cases 5 and 6 check it for null.
			View myListView = TransferTaskListBase.this.myListView;
			switch (msg.what) {
				case 0:
					{
						if(!NetworkManager.GetInternetState()){
							showToast2(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
						}

						// A new adapter is built on every load but always wraps the same list
						// object, so later changes to the list show up through
						// notifyDataSetChanged.
						transferTaskAdapter = new TransferTaskListAdapter(TransferTaskListBase.this, list);
						TransferTaskListBase.this.setListAdapter(transferTaskAdapter);
						TransferTaskListBase.this.getListView().setEnabled(true);
						if (transferTaskAdapter != null)
							transferTaskAdapter.notifyDataSetChanged();
						DestoryProgressBar();
					}
					break;
				// Empty state: the progress area and buttons are hidden, the tip is shown and
				// completed rows are deleted once more.
				case 1:
					{
						if(!NetworkManager.GetInternetState()){
							showToast2(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
						}

						TextView tvTip = (TextView) myListView.findViewById(LocalResource.getInstance().GetIDID("textViewTip"));
						LinearLayout buttonZone = (LinearLayout) myListView.findViewById(LocalResource.getInstance().GetIDID("buttonZone"));
						LinearLayout lpab = (LinearLayout) myListView.findViewById(LocalResource.getInstance().GetIDID("linearLayoutProgressBarAllTasks"));
						lpab.setVisibility(View.INVISIBLE);
						tvTip.setVisibility(View.VISIBLE);
						buttonZone.setVisibility(View.INVISIBLE);

						transferTaskDBOperate.deleteCompletedTask();
						TransferTaskListBase.this.getListView().setEnabled(true);
						DestoryProgressBar();
					}
					break;
				case 3:
					{
						if(!NetworkManager.GetInternetState()){
							showToast2(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
						}
						loadDB();
					}
					break;
				case 4:
					{
						if(!NetworkManager.GetInternetState()){
							showToast2(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
						}
						loadDB();
						DestoryProgressBar();
					}
					break;
				case 5:
					{
						if (myListView != null){
							TextView tvTimeLeft = (TextView) myListView.findViewById(LocalResource.getInstance().GetIDID("tvTimeLeft"));
							TextView tvTimeLeft1 = (TextView) myListView.findViewById(LocalResource.getInstance().GetIDID("tvTimeLeft1"));
							TextView Cannotconnect = (TextView) myListView.findViewById(LocalResource.getInstance().GetIDID("Cannotconnect"));
							tvTimeLeft.setVisibility(View.GONE);
							tvTimeLeft1.setVisibility(View.GONE);
							Cannotconnect.setVisibility(View.VISIBLE);
						}
					}

					break;
				case 6:
					{
						if (myListView != null){
							TextView tvTimeLeft = (TextView) myListView.findViewById(LocalResource.getInstance().GetIDID("tvTimeLeft"));
							TextView tvTimeLeft1 = (TextView) myListView.findViewById(LocalResource.getInstance().GetIDID("tvTimeLeft1"));
							TextView Cannotconnect = (TextView) myListView.findViewById(LocalResource.getInstance().GetIDID("Cannotconnect"));
							tvTimeLeft.setVisibility(View.VISIBLE);
							tvTimeLeft1.setVisibility(View.VISIBLE);
							Cannotconnect.setVisibility(View.GONE);
						}
					}
					break;
				case 7:
					{


						if(!NetworkManager.GetInternetState()){
							showToast2(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
						}
						loadDB();
						DestoryProgressBar();
						// Restarts the transfer tasks after the reload has been started.
						ApplicationBase.getInstance().StartTransferTasks();
					}
					break;
			}
			return false;
		}
	});
	/**
	 * After DestoryProgressBar, prod is always null, so a new dialog is built each time. The
	 * dialog is not shown if the activity is finishing, and its reference is dropped so nothing is
	 * left to dismiss.
	 */
	protected void ShowProgressBar(String title, int max, String message) {
		DestoryProgressBar();
		if (prod == null) {
			prod = new ProgressDialog(this);
		}
		// 设置进度条风格，风格为圆形，旋转的 ProgressDialog.STYLE_SPINNER
		prod.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		prod.setMessage(message);
		prod.setCanceledOnTouchOutside(false);
		if (!this.isFinishing())
			prod.show();
		else
			prod = null;
	}

	public void DestoryProgressBar() {
		if (prod != null) {
			prod.dismiss();
			prod = null;
		}
	}

	public void setCurTransferTask(TransferTaskData _ttd) {
		currentTransferTask = _ttd;
	}

	/**
	 * Scans the list on the caller's thread for the last entry whose task ID matches, then removes
	 * it on the UI thread. Nothing happens if there is no match. If the list becomes empty, loadDB
	 * runs so the empty-state tip can appear.
	 */
	@Override
	public void clearList(final TransferTaskData taskData) {
		Map<String, Object> beDel1 = null;
		for(Map<String, Object> map:list){
			TransferTaskData tempTd = (TransferTaskData) map.get("transferTask");
			if(tempTd==null){continue;}
			if (tempTd.getTaskID() == taskData.getTaskID()) {
				beDel1 = map;
			}
		}
		final Map<String, Object> beDel = beDel1;
		TransferTaskListBase.this.runOnUiThread(new Runnable() {
			public void run() {
				if (beDel != null) {
					list.remove(beDel);
					if(transferTaskAdapter!=null){
						transferTaskAdapter.notifyDataSetChanged();
					}
					if(list.size()<=0){
						loadDB();
					}
				}
			}
		});
	}
	/**
	 * Row views are found by tag, a prefix plus the task ID. For task 42 these are "BP42", "TVS42"
	 * and "P42". The button gets the stop image unless the task state is 1, which means paused.
	 */
	public void setProgressOfBar(int _progress) {
		Button b = (Button) myListView.findViewWithTag("BP" + currentTransferTask.getTaskID());
		TextView tvs = (TextView) myListView.findViewWithTag("TVS"+ currentTransferTask.getTaskID());
		if (tvs!=null){
			tvs.setVisibility(View.GONE);
		}
		ProgressBar pb = (ProgressBar) myListView
				.findViewWithTag("P" + currentTransferTask.getTaskID());
		if(pb != null){
			pb.setProgress(_progress);
		}
		
		if(b != null && currentTransferTask!=null&&currentTransferTask.getState() != 1){
			b.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync_stop"));
		}
	}
	/**
	 * Returns early if the view, the current task, the helper or the task's database row is
	 * missing. The row is read only for its file size. The shown values come from the in-memory
	 * currentTransferTask. Because it touches views, it has to be called on the UI thread.
	 */
	public void refreshProgress(){
		
		if(myListView == null|| currentTransferTask == null|| transferTaskDBOperate==null)return;
		if(transferTaskDBOperate.getTransferTaskWithTaskID(currentTransferTask.getTaskID()) == null)return;
		TransferTaskData ttddb = transferTaskDBOperate.getTransferTaskWithTaskID(currentTransferTask.getTaskID());
		if (ttddb!= null){
			// a file size of -100 marks a local file that was not found
			if(ttddb.getFileSize() == -100L) {
				
				// Entries with the same task ID in the list get size -100 and state 11, so the
				// adapter sees the same state when it redraws the row.
				for(Map<String, Object> map:list){
					TransferTaskData tempTd = (TransferTaskData) map.get("transferTask");
					if(tempTd==null){continue;}
					if (tempTd.getTaskID() == currentTransferTask.getTaskID()) {
						tempTd.setFileSize(-100L);
						tempTd.setState(11);
					}
				}
				
				TextView tvNofile = (TextView) myListView
					.findViewWithTag("TV" + currentTransferTask.getTaskID());
				TextView tvspeed = (TextView) myListView
					.findViewWithTag("TVSPEED" + currentTransferTask.getTaskID());
				TextView tvs = (TextView) myListView
					.findViewWithTag("TVS" + currentTransferTask.getTaskID());
				TextView tvSize = (TextView) myListView
					.findViewWithTag("TVSIZE" + currentTransferTask.getTaskID());
				TextView tvError = (TextView) myListView
					.findViewWithTag("ERROR" + currentTransferTask.getTaskID());
				if (tvNofile != null) {
					tvNofile.setVisibility(View.GONE);
				}
				if (tvspeed != null){
					tvspeed.setVisibility(View.GONE);
				}
				if (tvSize != null){
					tvSize.setVisibility(View.GONE);
				}
				if (tvs!=null){
					tvs.setVisibility(View.GONE);
				}		
								
				if (tvError != null) {
					tvError.setVisibility(View.VISIBLE);
					tvError.setText("Invalid file path.");
				
				}
			} else {
				// When offline, this branch does nothing, so the row keeps whatever it showed
				// before.
				if(NetworkManager.GetInternetState()){
					TextView tvNofile = (TextView) myListView
						.findViewWithTag("TV" + currentTransferTask.getTaskID());
					TextView tvspeed = (TextView) myListView
						.findViewWithTag("TVSPEED" + currentTransferTask.getTaskID());
					TextView tvs = (TextView) myListView
						.findViewWithTag("TVS" + currentTransferTask.getTaskID());
					TextView tvSize = (TextView) myListView
						.findViewWithTag("TVSIZE" + currentTransferTask.getTaskID());
					TextView tvError = (TextView) myListView
						.findViewWithTag("ERROR" + currentTransferTask.getTaskID());
					if (tvNofile != null) {
						tvNofile.setVisibility(View.VISIBLE);
					}
					if (tvspeed != null){
						tvspeed.setVisibility(View.VISIBLE);
					}
					if (tvSize != null){
						tvSize.setVisibility(View.VISIBLE);
					}
					if (tvs!=null){
						tvs.setVisibility(View.VISIBLE);
					}		
	
					if (tvError != null) {
						tvError.setVisibility(View.GONE);

					}
					setProgressOfBar(currentTransferTask.getProgress());
					setProgressOfText(currentTransferTask.getProgress());
					setSpeedOfText(currentTransferTask.getTaskID());
					setSizeOfText(currentTransferTask.getTaskID());
					setStateOfGlobalProgress();
				}
			}
		}		
	}

	public void setProgressOfText(int _progress) {
		// For progress 57 and task 42, the view tagged "TV42" shows "57%".
		TextView tv = (TextView) myListView.findViewWithTag("TV"
				+ currentTransferTask.getTaskID());
	
		if(tv != null){
			tv.setText(_progress + "%");
		}
	}

	/**
	 * The first call only records a baseline. Later calls divide the bytes sent since the last
	 * sample by the elapsed time. The baseline is not reset per task, and taskID is used only for
	 * the "TVS" tag.
	 */
	public void setSpeedOfText(long taskID) {
		if(currentTransferTask == null)return;

		if (lastTime == null) {
			lastTime = new Time();
			lastTime.setToNow();
			lastTransferedSize = currentTransferTask.getTransferedSize();
		} else {
			Time temp = new Time();
			temp.setToNow();
			long tempTransferSize = currentTransferTask.getTransferedSize();
			long timetemp = temp.toMillis(false)- lastTime.toMillis(false);
			// The time baseline moves even when the call returns early. A zero or negative
			// interval leaves the byte baseline unchanged.
			lastTime = temp;
			if (timetemp <= 0) {
				return;
			}
			long temp2 = Long.valueOf(lastTransferedSize);
			lastTransferedSize = tempTransferSize;
			tempTransferSize -= temp2;

			// A smaller transferred size than last time, for example after switching tasks, gives
			// a negative delta, which is skipped.
			if (tempTransferSize < 0) {
				return;
			}
			// bytes per second
			SPEED = (int) ((tempTransferSize * 1.0) / ((timetemp * 1.0) / 1000));

			float fSPEED = (float) ((float) SPEED / (float) 1024);


			if (SPEED > 0) {
				TextView tvs = (TextView) myListView.findViewWithTag("TVS" + taskID);
				if (tvs!=null){
					tvs.setVisibility(View.GONE);
				}
				TextView tvNofile = (TextView) myListView
					.findViewWithTag("TVSPEED" + currentTransferTask.getTaskID());
				if (tvNofile != null) {
					tvNofile.setVisibility(View.VISIBLE);
					tvNofile.setText((int) fSPEED + " KB/S");
				}
			}
		}
	}

	public void setSizeOfText(long taskID) {
		if(currentTransferTask == null)return;
		TextView tvSize = (TextView) myListView.findViewWithTag("TVSIZE" + taskID);
		if (tvSize != null) {
			// Example: 1572864 bytes of 3145728 shows as "1.5MB/3MB".
			tvSize.setText(longToFitnessString(currentTransferTask.getTransferedSize()) + "/" + longToFitnessString(currentTransferTask.getFileSize()));
		}
	}

	/**
	 * Uses the thresholds 1024 and 1048576 bytes, with at most two decimals in the default
	 * locale's number format. For example, 500 gives "500B", 1536 gives "1.5KB" and 3145728 gives
	 * "3MB". Negative sizes such as -100 fall into the byte case and give "-100B".
	 */
	public static String longToFitnessString(long file_size) {
		java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		String str = file_size + "B";
		if (file_size < 1024) {
			str = file_size + "B";
		} else if (file_size < 1048576) {
			str = nf.format((double) file_size / 1024) + "KB";
		} else {
			str = nf.format((double) file_size / 1024 / 1024) + "MB";
		}
		return str;
	}

	public void setStateOfGlobalProgress() {
		//calculate total process
		//calculate total time left.
		if (myListView == null)return;

		long totalSize = transferTaskDBOperate.getSumOfSizeOfAllTasks();
		long totalTransferedSize = transferTaskDBOperate.getSumOfTransferedSizeOfAllTasks();

		long waitTask = transferTaskDBOperate.getSumOfSizeOfWaiting_TransferingTasks()
			- transferTaskDBOperate.getSumOfTransferedSizeOfWaiting_TransferingTasks();

		// If both sums are 0, the float division is NaN and the int cast gives 0. For example, 250
		// of 1000 bytes gives 25.
		int totalProgress = (int) (((float) totalTransferedSize / (float) totalSize) * 100);

		long left = 0;
		if(SPEED > 0){
			// Remaining bytes of waiting and transferring tasks divided by bytes per second. For
			// example, 10240000 at 256000 B/s gives 40 seconds. The text changes only when the
			// result is above 0.
			left = (int) (((float)waitTask)/SPEED);
		}

		ProgressBar pbAll = (ProgressBar) myListView
			.findViewById(LocalResource.getInstance().GetIDID("progressBarAllTasks"));
		TextView tvLeft = (TextView) myListView
			.findViewById(LocalResource.getInstance().GetIDID("tvTimeLeft"));

		if(pbAll != null){
			pbAll.setProgress(totalProgress);
		}
		if (tvLeft != null && left >0) {
			tvLeft.setText(formatSeconds(left));
		}
	}

	/**
	 * Under a minute, 45 gives "45second(s)". Under an hour, 125 gives "2minute(s) 5second(s)".
	 * From an hour up, whole hours are shown by integer division, so 5400 gives "1hour(s)".
	 */
	public String formatSeconds(long timeCosts) {
		java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		if (timeCosts < 60) {
			return timeCosts + "second(s)";
		} else if (timeCosts < 60 * 60) {
			long tempLong = timeCosts / 60;

			return nf.format(tempLong) + "minute(s) " + nf.format(timeCosts - tempLong * 60) + "second(s)";
		} else {
			return nf.format(timeCosts/60/60) + "hour(s)";
		}
	}


	/**
	 * Views are looked up on the caller's thread and reset on the UI thread.
	 */
	public void clearGlobalProgress() {
		if (myListView == null)return;
		final ProgressBar pbAll = (ProgressBar) myListView.findViewById(LocalResource.getInstance().GetIDID("progressBarAllTasks"));
		final TextView tvLeft = (TextView) myListView.findViewById(LocalResource.getInstance().GetIDID("tvTimeLeft"));

		this.runOnUiThread(new Runnable() {
			public void run() {
				if (pbAll != null) {
					pbAll.setProgress(0);//clear
				}
				if (tvLeft != null) {
					tvLeft.setText("Calculating...");
				}
			}
		});

	}

	/**
	 * Disables the list and shows the spinner on the calling thread, so it has to be called on the
	 * UI thread. All shown callers are the UI thread: onResume, the handler and clearList's UI
	 * runnable.
	 */
	private void loadDB() {
		this.getListView().setEnabled(false);
		this.ShowProgressBar("", 0,LocalResource.getInstance().GetString("TransferListBase_load_tip"));
		Thread w = new Thread(new Runnable() {
			public void run() {
					// The rows are loaded on this worker thread and copied into the list on the UI
					// thread. CopyOnWriteArrayList lets clearList iterate it at the same time.
					final CopyOnWriteArrayList<Map<String, Object>> loaded = new CopyOnWriteArrayList<Map<String, Object>>();
					// Completed rows are deleted before the read, so the list never starts with
					// finished tasks.
					transferTaskDBOperate.deleteCompletedTask();
					Cursor c = transferTaskDBOperate.loadUncompletedRecord();//load uncompleted transfer tasks from the database
					c.moveToFirst();
					while(!c.isAfterLast()) {
						transferTask = transferTaskDBOperate.cursorToTransferTask(c);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("transferTask", transferTask);
						// only tasks that are still unfinished go into the transfer task list
						if(transferTask.getFileSize() != transferTask.getTransferedSize()&&transferTask.getProgress()!= 100){
							loaded.add(map);
						}
						
						c.moveToNext();
					}
					if (c != null) {
						c.close();
					}

					// The list update is posted to the main thread before the message below. Both
					// go through the main queue in order, so case 0 builds its adapter over the
					// filled list.
					TransferTaskListBase.this.runOnUiThread(new Runnable() {
						public void run() {
							list.clear();
							list.addAll(loaded);
							if (transferTaskAdapter != null) {
								transferTaskAdapter.notifyDataSetChanged();
							}
						}
					});

					if(loaded.size() == 0){
						Message msg = loadDBUIMessage.obtainMessage();
						msg.what = 1;
						loadDBUIMessage.sendMessage(msg);

						return;
					}

					Message msg = loadDBUIMessage.obtainMessage();
					msg.what = 0;
					loadDBUIMessage.sendMessage(msg);
			}
		});
		w.start();


	}

	/**
	 * Code 5 hides the time-left texts and shows the cannot-connect text. Code 6 does the reverse.
	 */
	public void checkNetAndupDateTopState() {
		if(!NetworkManager.GetInternetState()){
			Message msg = loadDBUIMessage.obtainMessage();
			msg.what = 5;
			loadDBUIMessage.sendMessage(msg);
		}else{
			Message msg = loadDBUIMessage.obtainMessage();
			msg.what = 6;
			loadDBUIMessage.sendMessage(msg);
		}
	}
	private  Timer toastTimer = null;

	/**
	 * Ignores null or empty text. The toast is shown now and again two seconds later from the
	 * timer's thread. A newer call cancels the previous timer, so only the newest repeat is still
	 * pending. Exceptions are printed and swallowed.
	 */
	public void showToast2(String str) {
		if(str == null)return;
		if(str.equals(""))return;
		try{
			if(toastTimer != null){
				toastTimer.cancel();
			}
			toastTimer = new Timer();
			final Toast t = Toast.makeText(this, str, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();

			toastTimer.schedule(new TimerTask() {
				   public void run() {
					   t.show();
				   }
				}, 2000);
		}catch(Exception e){e.printStackTrace();}
	}

	
	private boolean canUseLocalStorage = false;
    private final int use_localstorage_code = 100;
	/**
	 * Handles only request code 100. Granting does not retry the action that asked for permission.
	 * A denial or an empty result clears the flag and shows an explanation dialog.
	 */
	@Override
	   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == use_localstorage_code)
		{	            	
            if (grantResults.length > 0
                    && this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
            	canUseLocalStorage = true;         	
            }
            else
            {
            	canUseLocalStorage = false;
            	alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));
            }
		}		
	}
	
	/**
	 * The resource IDs arrive boxed, and intValue unboxes them, so a null ID would throw.
	 */
	private void alertDialog(Integer msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(LocalResource.getInstance().GetStringID("app_name").intValue()));
		builder.setIcon(LocalResource.getInstance().GetDrawableID("icon").intValue());
		builder.setMessage(msg.intValue());
		
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok").intValue(),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1)
                    {
                        dialog.dismiss();
                    }
        });
        
        builder.create().show();
	}

    /**
     * Has to run after setContentView, because findViewById searches the content view. Delete
     * passes the clicked view along so its cancel button can re-enable it.
     */
    private void initClickAction()
    {
    	findViewById(LocalResource.getInstance().GetIDID("buttonCancle")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    	findViewById(LocalResource.getInstance().GetIDID("buttonStartAll")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                doStartAll();
            }
        });
    	findViewById(LocalResource.getInstance().GetIDID("buttonStopAll")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                doStopAll();
            }
        });
    	findViewById(LocalResource.getInstance().GetIDID("buttonDeleteAll")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                doDeleteAll(arg0);
            }
        });
    }

	@Override
	public void enableOperation() {
	}
}
