/*
 * Shows a dialog that lists backup event records read from a local database, each turned into a
 * date and a summary sentence. onAttach requires the host activity to implement
 * DoActionStateCallBack and creates the shared list. onCreateDialog builds the views and wires the
 * clear, back and sync buttons, and onResume sizes the window and calls loadFromDB. loadFromDB
 * builds the items on a worker thread, then posts them to the handler's thread, where the list is
 * replaced and message 0 rebuilds the adapter, updates the count and closes the spinner. onDetach
 * asks the activity to refresh its own list.
 */
package dhq.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.example.filemanagermobileui.R;

import dhq.InterFace.ActionStateEnum;
import dhq.InterFace.DoActionStateCallBack;
import dhq.adapter.Adapter_eventsList;
import dhq.adapter.Adapter_favoriteList;
import dhq.common.data.BackupEventInfo;
import dhq.common.data.BackupEventInfoDBOperate;
import dhq.common.ui.IconTextView;
import dhq.common.ui.VerdanaTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;
import dhq.data.EventLogItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewEventLogsDialogFragment extends DialogFragment{

	private View mFenGeView;
	private VerdanaTextView editStrView;
	private ListView listView;
	private Context mContext;
	private DoActionStateCallBack dataCallback;
	/**
	 * Created in onAttach and handed to every new Adapter_eventsList. Its contents are replaced
	 * only inside the runnable that loadFromDB posts to the handler.
	 */
	private CopyOnWriteArrayList<EventLogItem> list;
	private Adapter_eventsList eventlistAdapter = null;
	/**
	 * Static, so it is shared by every instance. When true, the first type 0 record is shown as an
	 * in-progress backup, and the flag is passed to deleteAll when the log is cleared.
	 */
	public static boolean isDoing_backup = false;
	
	private VerdanaTextView numView;
	private Button saveEditBtn;
	private VerdanaTextView titleView;
	/**
	 * 0 selects the "Add" label and shows the divider in refreshCurrentView; any other value
	 * selects "Update" and hides it.
	 */
	private int type;
	private TextView textViewTip;
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Checked before the cast below, so a host activity without the callback fails here with a
		// clear message instead of a ClassCastException.
		if (!(getActivity() instanceof DoActionStateCallBack)) {
            throw new IllegalStateException("DialogFragment of activity implements DoActionStateCallBack");
		 }
		mContext = activity;
		dataCallback = (DoActionStateCallBack) getActivity();
		list = new CopyOnWriteArrayList<EventLogItem>();
		super.onAttach(activity);

		Adapter_favoriteList.isShownEdit = false;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(),R.style.BottomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LocalResource.getInstance().GetLayoutID("dialog_fragment_view_events").intValue());
		// Touches outside the dialog do not close it; it is closed by the back icon or by
		// cancelling.
		dialog.setCanceledOnTouchOutside(false);
		/**
		 * 获取对话框的window,用来设置对话框的位置和宽度
		 */
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.gravity = Gravity.CENTER;
			/**
			 * 设置对话框的宽度
			 */
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

			window.setAttributes(layoutParams);
		}

		// Every view id is looked up by name through LocalResource, so the layout must define each
		// of these names.
		titleView = (VerdanaTextView)dialog.findViewById(LocalResource.getInstance().GetIDID("title"));		
		mFenGeView = (View)dialog.findViewById(LocalResource.getInstance().GetIDID("fenge"));
		saveEditBtn = (Button) dialog.findViewById(LocalResource.getInstance().GetIDID("btnAddUpdate"));
		IconTextView btnBack = (IconTextView) dialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_empty_back"));
		IconTextView syncBtn = (IconTextView) dialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_sync"));
		numView = (VerdanaTextView)dialog.findViewById(LocalResource.getInstance().GetIDID("num"));
		listView = (ListView) dialog.findViewById(LocalResource.getInstance().GetIDID("favoriteitemlist"));
		textViewTip = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("textViewTip"));
		
		editStrView = (VerdanaTextView)dialog.findViewById(LocalResource.getInstance().GetIDID("clearStrView"));
		
		//点击了菜单"clear"
		editStrView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setIcon(LocalResource.getInstance().GetDrawableID("icon").intValue());
				builder.setTitle(getString(LocalResource.getInstance().GetStringID("view_backup_events_clear_title")));
				builder.setMessage(LocalResource.getInstance().GetStringID("view_backup_events_clear_content").intValue());
				builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes").intValue(), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which)
											{
												// Deletes the records with the current
												// isDoing_backup flag, then reloads so the list
												// shows whatever records remain.
												BackupEventInfoDBOperate backupEventInfoDBOperate = new BackupEventInfoDBOperate(mContext,ApplicationBase.getInstance().GetCustomID());
												backupEventInfoDBOperate.deleteAll(isDoing_backup);
												loadFromDB();
											}
				});
				builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel").intValue(), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which)
											{
												dialog.dismiss();
											}
				});
				builder.create().show();
			}
		});
		
		//点击返回按钮
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allows dismissal even after the activity state has been saved, where a plain
				// dismiss would throw.
				dismissAllowingStateLoss();
			}
		});
		
		//点击同步事件按钮
		syncBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only re-reads the local database; no network call is made here.
				loadFromDB();
			}
		});
		
		// Sets the title and button label before the dialog is returned, because the handler cases
		// later only refresh them.
		refreshCurrentView();
		listView.setOnItemClickListener((parent, view, position, id)->{

		});
	
		return dialog;
	
	}
	
	private void refreshCurrentView()
	{
		// Both branches set the same title; only the button label and divider visibility depend on
		// type.
		if(type == 0 )
		{
			titleView.setText(getString(LocalResource.getInstance().GetStringID("view_backup_events_title")));
			saveEditBtn.setText("Add");
			mFenGeView.setVisibility(View.VISIBLE);
		}
		else
		{
			titleView.setText(getString(LocalResource.getInstance().GetStringID("view_backup_events_title")));
			saveEditBtn.setText("Update");
			mFenGeView.setVisibility(View.GONE);
		}
	}

	public void onConfigurationChanged(Configuration paramConfiguration) {
		// Recomputes the window size for the new orientation before the framework handles the
		// change.
		this.resetLayout();
		super.onConfigurationChanged(paramConfiguration);
	}

	/**
	 * 设置底部对话框的位置、高度、宽度后，调用该方法重新刷新一遍布局
	 */
	private void resetLayout() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;
		WindowManager.LayoutParams attrs = this.getDialog().getWindow().getAttributes();
		if(width > height){//横屏
			 attrs.width = (int) (height * 1.1f);
			 attrs.height = (int) (height * 0.90f);
		}else{//竖屏
			attrs.width = (int) (width * 0.85f);
			attrs.height = (int)(height * 0.8f);
		}
		
		this.getDialog().getWindow().setAttributes(attrs);
	}

    @Override
    public void onResume() {
		// Sizing and loading run on every resume, so the list is re-read each time the dialog
		// comes back to the foreground.
		this.resetLayout();
		this.loadFromDB();
		super.onResume();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDetach() {
		if ( dataCallback != null) {
			// Lets the host activity refresh its own view once this dialog goes away.
			dataCallback.doWithAction(ActionStateEnum.refreshListViewByFavorite);
		}
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Message codes: 0 installs a fresh adapter after a load; 1 shows the empty tip; 2 refreshes
	 * the current adapter with no spinner; 3 reloads; 4 reloads and warns when offline; 5 only
	 * notifies the adapter. The handler is also passed to each new Adapter_eventsList.
	 */
	Handler loadDBUIMessage = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch ( msg.what )
			{
				case 0:
					listView.setVisibility(View.VISIBLE);
					textViewTip.setVisibility(View.GONE);
					listView.setEnabled(true);
					// A new adapter is built on every load, so it always wraps the list that was
					// just filled.
					eventlistAdapter = new Adapter_eventsList(mContext, LocalResource.getInstance().GetIDID("view_detail"), list,loadDBUIMessage);
					listView.setAdapter(eventlistAdapter);
	                listView.setEnabled(true);
					if (eventlistAdapter != null) {
						eventlistAdapter.notifyDataSetChanged();
		            }
					setItemsNum();
					DestoryProgressBar();
					break;
				case 1:
					refreshCurrentView();
					listView.setVisibility(View.GONE);
					textViewTip.setVisibility(View.VISIBLE);
					listView.setEnabled(false);
					setItemsNum();
					DestoryProgressBar();
				break;
				case 2:
					refreshCurrentView();
					listView.setVisibility(View.VISIBLE);
					textViewTip.setVisibility(View.GONE);
	                listView.setEnabled(true);
					if (eventlistAdapter != null) {
						eventlistAdapter.notifyDataSetChanged();
		            }
					setItemsNum();
					break;
				case 3:
					loadFromDB();
					DestoryProgressBar();
				break;
				case 4:
					if(!NetworkManager.GetInternetState())
					{
						showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
					}
					refreshCurrentView();
					loadFromDB();
					DestoryProgressBar();
					break;
				case 5:
					if (eventlistAdapter != null) {
						eventlistAdapter.notifyDataSetChanged();
		            }
					break;
			}
            // Returning false lets the message go on to Handler.handleMessage as well.
            return false;
        }
    });

    private void loadFromDB() 
	{
    	// The dialog views do not exist yet until onCreateDialog runs, so a load before that does
    	// nothing.
    	if(this.listView == null)
    	{
    		return;
    	}
				// The list stays disabled until message 0 enables it again after the load.
				listView.setEnabled(false);
				ShowProgressBar("",ProgressDialog.STYLE_SPINNER,"Loading...");
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The items are built on this worker thread and swapped into the shared
						// list on the handler's thread.
						final List<EventLogItem> items = new ArrayList<EventLogItem>();
						BackupEventInfoDBOperate backupEventInfoDBOperate = new BackupEventInfoDBOperate(mContext,ApplicationBase.getInstance().GetCustomID());
						List<BackupEventInfo> eventInfoList = backupEventInfoDBOperate.loadAllRecordList();

						if(eventInfoList!=null && eventInfoList.size() > 0 )
						{
							int index = 0;
							for (BackupEventInfo backupEventInfo : eventInfoList)
							{
								if(backupEventInfo != null)
								{
									String date = null;
									// An endTime equal to the epoch (Date(0)) is taken as not set,
									// so the start time is shown instead.
									if(backupEventInfo.endTime.getTime() == new Date(0).getTime())
									{
										date = StringUtil.DateToStrWithFormat(backupEventInfo.startTime, "MM/dd/yyyy HH:mm:ss");
									}
									else
									{
										date = StringUtil.DateToStrWithFormat(backupEventInfo.endTime, "MM/dd/yyyy HH:mm:ss");
									}
									String count = "Backed up ";
									String p0 = " file ";
									String p1 = " file, ";
									String p2 = " audios, ";
									String p3 = "total size: ";
									// index changes only in this branch, so just the first type 0
									// record met takes it. Example: for records of types [11, 0,
									// 0] with isDoing_backup true, the second record is shown as
									// the live backup, stamped with the current time.
									if(index == 0 && backupEventInfo.eventType == 0 && isDoing_backup)
									{
										index++;
										date = StringUtil.DateToStrWithFormat(new Date(), "MM/dd/yyyy HH:mm:ss");
										int finishedNum = backupEventInfo.finishedNum;
										if(finishedNum > 1)
										{
											p0 = " files ";
										}
										int allNum = backupEventInfo.allNum;
										if(allNum > 1)
										{
											p1 = " files, ";
										}
										// Example: finishedNum 3 and allNum 10 give "Backed up 3
										// files of 10 files, ", then the sizes, then "7 files to
										// be backed up."
										count = "Backed up " + finishedNum + p0 + "of " + allNum + p1 ;
										// Adds the bytes of the partly sent file, so the shown
										// progress moves during a large file.
										count += Formatter.formatFileSize(mContext, backupEventInfo.finishedSize + backupEventInfo.currentPartlySize);
										count += "/";
										count += Formatter.formatFileSize(mContext, backupEventInfo.allSize);
										count += ". ";
										int remaining = allNum - finishedNum;
										String r0 = " file to be backed up.";
										if(remaining > 1)
										{
											r0 = " files to be backed up.";
										}
										if(remaining > 0 )
										{
											count += remaining + r0;
										}
									}
									else if(backupEventInfo.eventType == 0)
									{
										int videoFinishedNum = backupEventInfo.videoFinishedNum;
										int audioFinishedNum = backupEventInfo.audioFinishedNum;
										// Photos are not counted directly; they are the total
										// minus videos and audios. Example: finishedNum 10, with 2
										// videos and 1 audio, gives "Backed up 7 photos, 2 videos,
										// 1 audio, total size: ...".
										int picFinishedNum = backupEventInfo.finishedNum - videoFinishedNum - audioFinishedNum;

										p0 = " photos, ";
										p1 = " videos, ";
										//有几张
										if(picFinishedNum == 1)
										{
											p0 = " photo, ";
										}
										if(videoFinishedNum == 1)
										{
											p1 = " video, ";
										}
										if(audioFinishedNum == 1)
										{
											p2 = " audio, ";
										}

										// With no photos, count keeps its initial "Backed up "
										// prefix and the video and audio parts are appended to it.
										if(picFinishedNum > 0 )
										{
											count = "Backed up " + picFinishedNum + p0;
										}
										if(videoFinishedNum > 0 )
										{
											count += videoFinishedNum + p1;
										}
										if(audioFinishedNum > 0 )
										{
											count += audioFinishedNum + p2;
										}

									    // When all three counts are zero the text reads "Backed up
									    // 0 file, total size: ...".
									    if(picFinishedNum == 0 && videoFinishedNum == 0 && audioFinishedNum == 0 )
										{
											count += " 0 file, ";
										}
										count += p3;
										count += Formatter.formatFileSize(mContext,backupEventInfo.finishedSize);
										count += ".";
									}
									else
									{
										// Types 11 and 12 use localized stop reasons; any other
										// non-zero type keeps the plain "Backed up " text.
										if(backupEventInfo.eventType == 11)
										{
											count = LocalResource.getInstance().GetString("taskstoppedreason11");
										}
										if(backupEventInfo.eventType == 12)
										{
											count = LocalResource.getInstance().GetString("taskstoppedreason12");
										}
									}
									EventLogItem eventLogItem = new EventLogItem(date,count,backupEventInfo.eventType);
									items.add(eventLogItem);
								}
							}
						}
						
						// The swap and message 0 both run on the handler's thread, so the list
						// changes before the adapter is rebuilt and never while the UI reads it.
						loadDBUIMessage.post(() -> {
							list.clear();
							list.addAll(items);
							if (eventlistAdapter != null) {
								eventlistAdapter.notifyDataSetChanged();
							}
							Message msg = loadDBUIMessage.obtainMessage();
							msg.what = 0;
							loadDBUIMessage.sendMessage(msg);
						});
					}
				}).start();
	}
    
    /**
     * Picks singular or plural: 0 gives "0 event", 1 gives "1 event", 5 gives "5 events".
     */
    private void setItemsNum() {
		String str = "";
		if(list == null)
			return;
		if (list.size() == 0) {
			str = "0 event";
			numView.setText(str);
		} else if (list.size() == 1) {
			str = "1 event";
			numView.setText(str);
		} else {
			str = list.size() + " events";
			numView.setText(str);
		}
	}
    
    /**
     * Holds at most one progress dialog; it is null whenever nothing is shown.
     */
    private ProgressDialog prod = null;

	public void ShowProgressBar( String title, int progressStyle, String msg) 
	{
		// Any dialog already showing is closed first, so prod is then null and a fresh dialog is
		// always built.
		DestoryProgressBar();
		if ( prod == null )
		{
			prod = new ProgressDialog(getActivity());
		}
		prod.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prod.setMessage(msg);
		prod.setCanceledOnTouchOutside(false);
		
		// Showing a dialog on a finishing activity is avoided; the reference is dropped so
		// DestoryProgressBar has nothing to dismiss.
		if (!getActivity().isFinishing()) 
		{
			prod.show();
		}
		else
		{
			prod = null;
		}
	}

	public void DestoryProgressBar() 
	{
		if ( prod != null )
		{
			prod.dismiss();
			prod = null;
		}
	}

	private Timer toastTimer = null;

	/**
	 * Does nothing for null or empty text, or while the app is in the background.
	 */
	public void showToastInCenter(String msg)
	{
		if (msg != null && !msg.equals("") && !PackageUtil.isBackground(mContext))
		{
			try
			{
				// Cancelling the previous timer stops an earlier message from showing its second
				// time over this one.
				if (toastTimer != null)
					toastTimer.cancel();
				toastTimer = new Timer();
				Toast _Toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
				_Toast.setGravity(Gravity.CENTER, 0, 0);
				final Toast toast = _Toast;
				_Toast.show();
				TimerTask task = new TimerTask()
				{
					@Override
					public void run()
					{
						toast.show();
					}
				};
				// Shows the same toast a second time after 2000 ms, which keeps the message on
				// screen longer than one long toast.
				toastTimer.schedule(task, 2000);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
