/*
 * Binds transfer tasks to ListView rows, one row per map in a shared list whose "transferTask"
 * entry holds a TransferTaskData. getView fills progress, size, direction and state text. It tags
 * each child view with a prefix plus the task ID and wires three buttons: open the destination
 * folder, pause/resume, and delete. Pause/resume re-reads the task from the database, moves it
 * between states 0, 1 and 2, writes it back, swaps the list entry and tells the application's
 * transfer manager. The Context must be a TransferTaskListBase, whose adapter and list view are
 * refreshed after a delete.
 */
package dhq.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dhq.base.FMActivityBase;
import dhq.base.TransferTaskListBase;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferTaskListAdapter extends BaseAdapter
{

	/**
	 * Shared with the caller and changed in place by set and remove, so the caller sees every
	 * pause, resume or delete, and getCount follows its size.
	 */
	private List<Map<String, Object>> mList;
	private LayoutInflater inflater;
	/**
	 * Holds the most recent delayed-toast timer, so a new toast can cancel the repeat still
	 * pending from the previous one.
	 */
	private Timer toastTimer = null;

	private TransferTaskDBOperate transferTaskDBOperate;
	private Context mContext;

	private TransferTaskListBase transferListBase;

	public TransferTaskListAdapter(Context mContext, CopyOnWriteArrayList<Map<String, Object>> mList)
	{
		super();
		this.mContext = mContext;
		this.mList = mList;
		// Throws ClassCastException unless the context is a TransferTaskListBase.
		this.transferListBase = (TransferTaskListBase)mContext;

		inflater = LayoutInflater.from(mContext);
		// The customer ID is read once here, so every database call from this adapter uses the
		// customer current at construction.
		transferTaskDBOperate = new TransferTaskDBOperate(this.mContext, ApplicationBase.getInstance()
				.GetCustID());
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Row data is reachable only through mList maps, never through getItem.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// IDs are positions, so they shift when a row above is removed.
		return position;
	}

	/**
	 * Caches child lookups and is stored as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder
	{
		TextView TextViewFile;
		ProgressBar progressBarUploadDownload;
		TextView TextViewState;
		TextView TextViewProgress;
		TextView TextViewError;

		TextView TextViewSpeed;
		TextView TextViewTransferedSize;
		LinearLayout linearLayoutBackground;

		Button btnPause;
		Button btnDelete;
		Button btnInto;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		View view = null;
		final ViewHolder holder;
		Map<String, Object> map = null;
		map = mList.get(position);
		// If a map lacks "transferTask", tft is null and the first getter below throws.
		final TransferTaskData tft = (TransferTaskData) map.get("transferTask");

		if (convertView == null)
		{
			// Layout and view IDs are resolved by name through LocalResource instead of compiled
			// resource constants.
			view = (FrameLayout) inflater.inflate(LocalResource.getInstance().GetLayoutID("transfer_task_map")
					.intValue(), null);
			holder = new ViewHolder();

			holder.TextViewFile = (TextView) view.findViewById(LocalResource.getInstance().GetIDID(
					"TextViewFile"));
			holder.progressBarUploadDownload = (ProgressBar) view.findViewById(LocalResource.getInstance()
					.GetIDID("progressBarUploadDownload"));
			holder.TextViewState = (TextView) view.findViewById(LocalResource.getInstance().GetIDID(
					"TextViewState"));

			holder.TextViewSpeed = (TextView) view.findViewById(LocalResource.getInstance().GetIDID(
					"TextViewSpeed"));
			holder.TextViewTransferedSize = (TextView) view.findViewById(LocalResource.getInstance()
					.GetIDID("TextViewTransferedSize"));
			holder.TextViewProgress = (TextView) view.findViewById(LocalResource.getInstance().GetIDID(
					"TextViewProgress"));
			holder.TextViewError = (TextView) view.findViewById(LocalResource.getInstance().GetIDID(
					"TextViewError"));

			holder.btnPause = (Button) view.findViewById(LocalResource.getInstance().GetIDID("btnPause"));
			holder.btnDelete = (Button) view.findViewById(LocalResource.getInstance().GetIDID("btnDelete"));
			holder.btnInto = (Button) view.findViewById(LocalResource.getInstance().GetIDID("btnInto"));

			holder.linearLayoutBackground = (LinearLayout) view.findViewById(LocalResource.getInstance()
					.GetIDID("linearLayoutBackground"));

			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();

			// A recycled row may still carry a failed task's layout, with only the error shown, or
			// a hidden speed field, so defaults are restored before binding.
			holder.TextViewProgress.setVisibility(View.VISIBLE);
			holder.TextViewState.setVisibility(View.VISIBLE);
			holder.TextViewSpeed.setVisibility(View.VISIBLE);
			holder.TextViewTransferedSize.setVisibility(View.VISIBLE);
			holder.TextViewError.setVisibility(View.GONE);
		}

		FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) holder.linearLayoutBackground
				.getLayoutParams();
		// Width is forced back to MATCH_PARENT on every bind, whatever the recycled row held.
		rl.width = FrameLayout.LayoutParams.MATCH_PARENT;
		holder.linearLayoutBackground.setLayoutParams(rl);

		holder.progressBarUploadDownload.setProgress(tft.getProgress());
		// Each tag joins a distinct prefix with the task ID; task 42 gives "P42", "TV42", "TVS42",
		// "TVSPEED42", "TVSIZE42" and "ERROR42", all different.
		holder.progressBarUploadDownload.setTag("P" + tft.getTaskID());


		holder.TextViewProgress.setTag("TV" + tft.getTaskID());
		holder.TextViewState.setTag("TVS" + tft.getTaskID());
		holder.TextViewSpeed.setTag("TVSPEED" + tft.getTaskID());
		holder.TextViewTransferedSize.setTag("TVSIZE" + tft.getTaskID());
		holder.TextViewError.setTag("ERROR" + tft.getTaskID());

		// Builds "transferred/total", each part formatted by longToFitnessString.
		String transferedSize = TransferTaskListBase.longToFitnessString(tft.getTransferedSize());
		transferedSize += "/" + TransferTaskListBase.longToFitnessString(tft.getFileSize());
		holder.TextViewTransferedSize.setText(transferedSize);

		// INVISIBLE rather than GONE, so the speed field keeps its space while nothing has moved
		// yet.
		if (tft.getTransferedSize() == 0)
			holder.TextViewSpeed.setVisibility(View.INVISIBLE);

		String TransferTaskAdapter_up = LocalResource.getInstance().GetString("TransferTaskAdapter_up");
		String TransferTaskAdapterr_down = LocalResource.getInstance().GetString("TransferTaskAdapter_down");

		// direction 1 is upload, anything else is download
		String UpOrDown = TransferTaskAdapterr_down;
		if (tft.getTransferDirection() == 1)
			UpOrDown = TransferTaskAdapter_up;

		holder.TextViewFile.setText(UpOrDown + " " + tft.getFilePath());

		// Progress 37 shows as "37%".
		holder.TextViewProgress.setText(tft.getProgress() + "%");

		final Button button_pause = holder.btnPause;
		button_pause.setTag("BP" + tft.getTaskID());

		// state 11 or file size -100 marks a failed task
		if (tft.getState() == 11
				|| tft.getFileSize() == -100L)
		{
			// A failed row shows only the error text. The pause button keeps whatever icon it
			// already had.
			holder.TextViewProgress.setVisibility(View.GONE);
			holder.TextViewState.setVisibility(View.GONE);
			holder.TextViewSpeed.setVisibility(View.GONE);
			holder.TextViewTransferedSize.setVisibility(View.GONE);
			holder.TextViewError.setVisibility(View.VISIBLE);

		}
		else if (tft.getState() == 0)
		{
			holder.TextViewState.setText("");
			button_pause.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync_stop"));
		}
		else if (tft.getState() == 1)
		{
			holder.TextViewState.setText(LocalResource.getInstance().GetString(
					"TransferTaskAdapter_tip_paused"));
			button_pause.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync"));

		}
		else if (tft.getState() == 2)
		{
			holder.TextViewState.setText(LocalResource.getInstance().GetString(
					"TransferTaskAdapter_tip_waiting"));
			button_pause.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync_stop"));
		}

		final Button btnDelete = holder.btnDelete;

		holder.btnInto.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// The folder screen gets the caller tag, the destination path and the transfer
				// direction as extras.
				Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
				intent.putExtra("from", "TransferTaskAdapter");
				intent.putExtra("parentpath", tft.getDestFolderPath());
				intent.putExtra("State", tft.getTransferDirection());
				mContext.startActivity(intent);
			}
		});

		button_pause.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Only warns; the click is still handled while offline.
				if (!NetworkManager.GetInternetState())
				{
					showToast2(LocalResource.getInstance().GetString("API_Descr_NetworkError"), mContext);
				}


				// Reads the task fresh from the database because the tft captured at bind time may
				// be stale after earlier clicks. It returns quietly if the task is gone.
				TransferTaskData tftTemp = transferTaskDBOperate.getTransferTaskWithTaskID(tft.getTaskID());
				if (tftTemp == null)
					return;
				if (tftTemp.getState() == 0)
				{
					// Keeps the static current task in step when it is this one, so the running
					// transfer sees state 1.
					if(TransferTaskListBase.currentTransferTask != null && TransferTaskListBase.currentTransferTask.getTaskID() == tftTemp.getTaskID())
						TransferTaskListBase.currentTransferTask.setState(1);

					// The button stays disabled until the state switch is finished.
					button_pause.setEnabled(false);
					holder.TextViewState.setText(LocalResource.getInstance().GetString(
							"TransferTaskAdapter_tip_paused"));
					button_pause
							.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync"));

					ApplicationBase.getInstance().transTskManager.pauseTransferTask(tftTemp);

					tftTemp.setState(1);
					transferTaskDBOperate.update(tftTemp);

					// Replaces the row's map, so the next getView binds the new state.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("transferTask", tftTemp);
					mList.set(position, map);
					button_pause.setEnabled(true);

				}
				else if (tftTemp.getState() == 1)
				{

					// The running copy is set to 0 while the stored state becomes 2 (waiting);
					// StartTransferTasks then picks it up.
					if (TransferTaskListBase.currentTransferTask != null && TransferTaskListBase.currentTransferTask.getTaskID() == tftTemp.getTaskID())
						TransferTaskListBase.currentTransferTask.setState(0);

					button_pause.setEnabled(false);

					tftTemp.setState(2);
					transferTaskDBOperate.update(tftTemp);

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("transferTask", tftTemp);
					mList.set(position, map);

					holder.TextViewState.setText(LocalResource.getInstance().GetString(
							"TransferTaskAdapter_tip_waiting"));
					ApplicationBase.getInstance().StartTransferTasks();

					button_pause.setBackgroundResource(LocalResource.getInstance().GetDrawableID(
							"button_sync_stop"));
					button_pause.setEnabled(true);
				}
				else
				{
					// Any other state, including 2 (waiting) and 11 (failed), is treated as a
					// pause and stored as 1.
					button_pause.setEnabled(false);
					ApplicationBase.getInstance().transTskManager.pauseTransferTask(tftTemp);
					tftTemp.setState(1);
					transferTaskDBOperate.update(tftTemp);

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("transferTask", tftTemp);
					mList.set(position, map);

					holder.TextViewState.setText(LocalResource.getInstance().GetString(
							"TransferTaskAdapter_tip_paused"));
					button_pause
					.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync"));
					button_pause.setEnabled(true);

				}
			}

		});

		btnDelete.setOnClickListener(new View.OnClickListener()
		{

			// These strings are looked up each time getView builds a new listener.
			String deleteMsg = LocalResource.getInstance().GetString("deleteSyncTask");
			String okMsg = LocalResource.getInstance().GetString("deleteSyncOk");
			String cancelMsg = LocalResource.getInstance().GetString("deleteSyncCancel");

			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle(deleteMsg).setIcon(LocalResource.getInstance().GetDrawableID("icon").intValue())
				.setPositiveButton(okMsg, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Removes the task from the transfer manager, then from the database, then
						// from mList at the position captured at bind time, before refreshing the
						// activity's adapter.
						ApplicationBase.getInstance().transTskManager.DeleteOneTransferTask(tft);
						transferTaskDBOperate.delete(tft);
						mList.remove(position);
						if(transferListBase.getTransferTaskAdapter() != null)
							transferListBase.getTransferTaskAdapter().notifyDataSetChanged();
						// Redraws the list after the data change.
						transferListBase.getListView().invalidate();

					}
				}).setNegativeButton(cancelMsg, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).show();

			}
		});
		return view;
	}

	/**
	 * Shows a centered long toast and shows it again after 2000 ms to lengthen its display. A null
	 * or empty message does nothing, and any exception is ignored.
	 */
	private void showToast2(String msg, Context context)
	{
		if (msg == null || msg.equals(""))
			return;
		try
		{
			// Cancelling the earlier timer drops its pending repeat, so only the latest message is
			// shown again.
			if (toastTimer != null)
				toastTimer.cancel();
			final Timer timer = new Timer();
			toastTimer = timer;
			final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			toastTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the Timer's own thread, which is shut down by the cancel after the
					// second show.
					toast.show();
					timer.cancel();
				}
			}, 2000);
		}
		catch (Exception e)
		{
		}
	}

}
