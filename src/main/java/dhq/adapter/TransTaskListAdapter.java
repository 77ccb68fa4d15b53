/*
 * Shows transfer tasks as a RecyclerView list and lets the user pause, resume, delete or open each
 * one. Each row is a map whose "transferTask" entry holds a TransferTaskData, and onBindViewHolder
 * fills the row from it. The bind step attaches click listeners that read the task's current state
 * from the database. They then update the transfer manager, the database and the shared list in
 * that order. List-wide changes go to the caller's Handler: message 3 when the last task is
 * deleted, and message 8 when an error row is tapped.
 */
package dhq.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import dhq.base.FMActivityBase;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.fragment.TransFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransTaskListAdapter extends RecyclerView.Adapter<TransTaskListAdapter.ViewHolder> {
    /**
     * Starts activities from the pause-independent "into" button and builds the delete
     * confirmation dialog.
     */
    private final Context mContext;
    /**
     * The same list object the caller passed in; rows are replaced and removed in place, so the
     * caller sees every change.
     */
    private final List<Map<String, Object>> mList;
    /**
     * Bound to the current custom ID from ApplicationBase, so reads and writes apply to that
     * account's task records.
     */
    private final TransferTaskDBOperate transferTaskDBOperate;
    /**
     * May be null; every send checks for null first.
     */
    private final Handler mHandler;
    /**
     * Holds the timer of the latest toast so that a new toast cancels the pending second show of
     * the previous one.
     */
    private Timer toastTimer = null;
    public TransTaskListAdapter(Context context, CopyOnWriteArrayList<Map<String, Object>> list, Handler handler) {
        mContext = context;
        mList = list;
        mHandler = handler;
        // Created once per adapter and shared by all rows' listeners.
        transferTaskDBOperate = new TransferTaskDBOperate(context, ApplicationBase.getInstance().GetCustomID());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever a row is removed.
        return position;
    }

    /**
     * Ignores null or empty text. Otherwise it shows a centred long toast at once and shows the
     * same toast again after 2000 ms from a Timer thread. That timer then cancels itself.
     */
    private void showToast2(String strTishi, Context context) {
        if (strTishi != null && !strTishi.equals("")) {
            try {
                // Cancelling first keeps quick repeated calls from stacking delayed re-shows.
                if (toastTimer != null) {
                    toastTimer.cancel();
                }
                final Timer timer = new Timer();
                toastTimer = timer;
                final Toast toast = Toast.makeText(context, strTishi, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                // Show the toast again after 2 seconds to keep it visible longer
                TimerTask timertask = new TimerTask() {
                    public void run() {
                        toast.show();
                        timer.cancel();
                    }
                };
                toast.show();

                toastTimer.schedule(timertask, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public TransTaskListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout ID is looked up by name at runtime through LocalResource instead of a
        // generated R constant.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LocalResource.getInstance().GetLayoutID("trans_task_map"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransTaskListAdapter.ViewHolder holder, int index) {
        // Reads the holder's current adapter position instead of the index parameter, and uses it
        // to fetch the row map.
        int position =  holder.getAbsoluteAdapterPosition();
        Map<String, Object> item  = mList.get(position);

        final TransferTaskData task = (TransferTaskData)item.get("transferTask");
        boolean showError = false;
        // A recycled holder may still hide these views from an error row, so they are reset to
        // their defaults before any branch below.
        holder.TextViewProgress.setVisibility(View.VISIBLE);
        holder.TextViewState.setVisibility(View.VISIBLE);
        holder.TextViewSpeed.setVisibility(View.VISIBLE);
        holder.TextViewTransferredSize.setVisibility(View.VISIBLE);
        holder.TextViewError.setVisibility(View.GONE);

        holder.progressBarUploadDownload.setProgress(task.getProgress());

        // Each tag joins a fixed prefix with the task ID, so different tasks' views carry distinct
        // tags; task 42 gives P42, TV42, TVS42, TVSPEED42, TVSIZE42, ERROR42 and Del42.
        holder.progressBarUploadDownload.setTag("P" + task.getTaskID());
        holder.TextViewProgress.setTag("TV" + task.getTaskID());
        holder.TextViewState.setTag("TVS" + task.getTaskID());
        holder.TextViewSpeed.setTag("TVSPEED" + task.getTaskID());
        holder.TextViewTransferredSize.setTag("TVSIZE" + task.getTaskID());
        holder.TextViewError.setTag("ERROR" + task.getTaskID());
        holder.btnDelete.setTag("Del" + task.getTaskID());

        // Shows transferred over total size, each formatted by TransFragment.longToFitnessString.
        String strFileSize = TransFragment.longToFitnessString(task.getTransferredSize()) + "/"
                + TransFragment.longToFitnessString(task.getFileSize());
        holder.TextViewTransferredSize.setText(strFileSize);
        // Hides the speed until some bytes have moved.
        if(task.getTransferredSize() == 0) {
            holder.TextViewSpeed.setVisibility(View.GONE);
        }

        String upLoad = LocalResource.getInstance().GetString("TransferTaskAdapter_up");
        String down = LocalResource.getInstance().GetString("TransferTaskAdapter_down");
        // Direction 1 takes the "up" label; any other value takes "down".
        String strTransferDirection = task.getTransferDirection() == 1 ? upLoad : down;
        String strFilePath = strTransferDirection + " " + task.getFilePath();
        holder.TextViewFile.setText(strFilePath);
        holder.TextViewProgress.setText(task.getProgress() + "%");
        Button button_pause = holder.btnPause;

        button_pause.setTag("BP" + task.getTaskID());

        // Any of three conditions switches the row to error mode: state 11, a file size of -100,
        // or a non-empty meetError. Progress, state, speed and size are hidden and only the error
        // text shows.
        if(task.getState() == 11 || task.getFileSize() == -100L || !TextUtils.isEmpty(task.meetError)) {
            holder.TextViewProgress.setVisibility(View.GONE);
            holder.TextViewState.setVisibility(View.GONE);
            holder.TextViewSpeed.setVisibility(View.GONE);
            holder.TextViewTransferredSize.setVisibility(View.GONE);
            holder.TextViewError.setVisibility(View.VISIBLE);
            if(task.meetError != null && task.meetError.contains(TransferTaskData.TransferError.LockedByOther.name())) {
                String tempMsg = "File is locked by {0}. Resolve";
                // The locking user's name is the text after the first "<-:->" separator in
                // meetError.
                String lockedUserName = task.meetError.split("<-:->")[1];
                String msg = tempMsg.replace("{0}", lockedUserName);
                SpannableString ss = new SpannableString(msg);
                // Bolds and underlines the trailing word; "Resolve" is 7 characters long, hence
                // end = start + 7.
                int start = msg.indexOf("Resolve");
                int end  = start + 7;
                ss.setSpan(new StyleSpan(Typeface.BOLD), start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.TextViewError.setText(ss);
                showError = true;
            } else if (task.meetError != null && task.meetError.contains(TransferTaskData.TransferError.ServerIsChanged.name())) {
                String tempMsg = "Conflict of changes detected. Resolve";
                SpannableString ss = new SpannableString(tempMsg);
                // In "Conflict of changes detected. Resolve", the prefix before "Resolve" is 30
                // characters, so the span covers 30 to 37.
                int start = 30;
                int end  = 37;
                ss.setSpan(new StyleSpan(Typeface.BOLD), start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.TextViewError.setText(ss);
                // Only the locked and conflict cases set showError, so only they get a clickable
                // error text.
                showError = true;
            } else {
                // This case leaves showError false, so the error text gets no click handler.
                holder.TextViewError.setText("Invalid file path!");
            }
        }

        // State 0: transferring, 1: paused, 2: waiting
        if (task.getState() == 0) {
            holder.TextViewState.setText("");
            button_pause.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync_stop"));
        } else if (task.getState() == 1) {
            holder.TextViewState.setText(LocalResource.getInstance().GetString("TransferTaskAdapter_tip_paused"));
            button_pause.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync"));
        } else if (task.getState() == 2) {
            holder.TextViewState.setText(LocalResource.getInstance().GetString("TransferTaskAdapter_tip_waiting"));
            button_pause.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync_stop"));
        }

        final Button btnDelete = holder.btnDelete;
        String titleString = LocalResource.getInstance().GetString("deleteSyncTask");
        String okString = LocalResource.getInstance().GetString("deleteSyncOk");
        String cancelString = LocalResource.getInstance().GetString("deleteSyncCancel");

        // Opens the FileFolderList screen at the task's destination folder and passes the transfer
        // direction as "State".
        holder.btnInto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
                intent.putExtra("from", "TransferTaskAdapter");
                intent.putExtra("parentpath", task.getDestFolderPath());
                intent.putExtra("State", task.getTransferDirection());
                mContext.startActivity(intent);
            }
        });
        button_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing connection only shows a toast; the state change below still runs.
                if (!NetworkManager.GetInternetState()) {
                    String strTishi = LocalResource.getInstance().GetString("API_Descr_NetworkError");
                    showToast2(strTishi, mContext);
                }
                // Reloads the task from the database by ID, because the captured task object may
                // no longer match the stored state.
                TransferTaskData state = transferTaskDBOperate.getTransferTaskWithTaskID(task.getTaskID());
                if(state == null) {
                    return;
                }
                if (state.getState() == 0) {
                    // Updates the in-memory task that TransFragment is running when its ID
                    // matches.
                    if(TransFragment.currentTransferTask != null && TransFragment.currentTransferTask.getTaskID() == state.getTaskID()) {
                        TransFragment.currentTransferTask.setState(1);
                    }
                    // The button stays disabled until the change finishes, which blocks repeated
                    // taps.
                    button_pause.setEnabled(false);
                    holder.TextViewState.setText(LocalResource.getInstance().GetString("TransferTaskAdapter_tip_paused"));
                    button_pause.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync"));
                    // The manager is told to pause before state 1 is written to the database.
                    ApplicationBase.getInstance().transTskManager.pauseTransferTask(state);
                    state.setState(1);
                    transferTaskDBOperate.update(state);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("transferTask", state);
                    // Stores a new map at the holder's current position so the list holds the
                    // updated task object.
                    mList.set(holder.getAbsoluteAdapterPosition(), map);
                    button_pause.setEnabled(true);
                } else if (state.getState() == 1) {
                    if (TransFragment.currentTransferTask != null && TransFragment.currentTransferTask.getTaskID() == state.getTaskID()) {
                        TransFragment.currentTransferTask.setState(0);
                    }
                    button_pause.setEnabled(false);
                    // Resuming sets state 2 (waiting), not 0, and only then asks ApplicationBase
                    // to start transfers. The saved state must already read as waiting when the
                    // start request runs.
                    state.setState(2);
                    transferTaskDBOperate.update(state);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("transferTask", state);
                    mList.set(holder.getAbsoluteAdapterPosition(), map);
                    holder.TextViewState.setText(LocalResource.getInstance().GetString("TransferTaskAdapter_tip_waiting"));
                    ApplicationBase.getInstance().StartTransferTasks();
                    button_pause.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync_stop"));
                    button_pause.setEnabled(true);
                } else {
                    button_pause.setEnabled(false);
                    ApplicationBase.getInstance().transTskManager.pauseTransferTask(state);
                    state.setState(1);
                    transferTaskDBOperate.update(state);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("transferTask", state);
                    mList.set(holder.getAbsoluteAdapterPosition(), map);
                    holder.TextViewState.setText(LocalResource.getInstance().GetString("TransferTaskAdapter_tip_paused"));
                    button_pause.setBackgroundResource(LocalResource.getInstance().GetDrawableID("button_sync"));
                    button_pause.setEnabled(true);
                }
            }
        });
        btnDelete.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is consumed at once, so it skips the confirmation for a single delete
                // only.
                if(TransFragment.deleteDirectly) {
                    TransFragment.deleteDirectly = false;

                    // The task is removed from the manager, then the database, then the list.
                    ApplicationBase.getInstance().transTskManager.DeleteOneTransferTask(task);
                    transferTaskDBOperate.delete(task);
                    // Finds the row by task ID instead of using a captured position, because
                    // earlier deletes may have shifted the rows.
                    int pos = indexOfTask(task);
                    if (pos >= 0) {
                        mList.remove(pos);
                    }
                    notifyDataSetChanged();
                    // Notify the handler that the list is now empty
                    if(mHandler != null && mList.size() < 1) {
                        mHandler.sendEmptyMessage(3);
                    }
                } else {
                    // Builds the confirmation dialog from localized strings. Its positive button
                    // runs the same delete steps as the direct path.
                    new AlertDialog.Builder(mContext).
                            setTitle(titleString).setIcon(LocalResource.getInstance().GetDrawableID("icon"))
                            .setPositiveButton(okString,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    ApplicationBase.getInstance().transTskManager.DeleteOneTransferTask(task);
                                    transferTaskDBOperate.delete(task);
                                    int pos = indexOfTask(task);
                                    if (pos >= 0) {
                                        mList.remove(pos);
                                    }
                                    notifyDataSetChanged();
                                    if(mHandler != null && mList.size() < 1) {
                                        mHandler.sendEmptyMessage(3);
                                    }
                                }
                            })
                            .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog; nothing is changed.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        });
        if(showError) {
            holder.TextViewError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null handler skips the message.
                    if (mHandler == null) {
                        return;
                    }
                    // Message 8 carries the destination folder in obj and the task ID in arg1,
                    // cast from long to int. arg2 is 0 for a lock error and 1 otherwise.
                    Message message = mHandler.obtainMessage();
                    message.what = 8;
                    message.obj = task.getDestFolderPath();
                    message.arg1 = (int)task.getTaskID();
                    message.arg2 = (task.meetError!= null && task.meetError.contains("LockedByOther"))? 0: 1;
                    mHandler.sendMessage(message);
                }
            });
        } else {
            // Clears any listener left on a recycled holder by an earlier error row.
            holder.TextViewError.setOnClickListener(null);
        }
    }

    /**
     * Scans the list linearly and returns the index of the first row whose task has the same ID.
     * Rows without a task are skipped, and -1 means no match.
     */
    private int indexOfTask(TransferTaskData t) {
        for (int i = 0; i < mList.size(); i++) {
            TransferTaskData d = (TransferTaskData) mList.get(i).get("transferTask");
            if (d != null && d.getTaskID() == t.getTaskID()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Caches the row's views. Each ID is found by name through LocalResource.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView TextViewFile;
        ProgressBar progressBarUploadDownload;
        TextView TextViewState;
        TextView TextViewSpeed;
        TextView TextViewTransferredSize;
        TextView TextViewProgress;
        TextView TextViewError;
        Button btnPause;
        Button btnDelete;
        Button btnInto;

        public ViewHolder(@NonNull View view) {
            super(view);
            TextViewFile = view.findViewById(LocalResource.getInstance().GetIDID("TextViewFile"));
            progressBarUploadDownload = view.findViewById(LocalResource.getInstance().GetIDID("progressBarUploadDownload"));
            TextViewState = view.findViewById(LocalResource.getInstance().GetIDID("TextViewState"));
            TextViewSpeed = view.findViewById(LocalResource.getInstance().GetIDID("TextViewSpeed"));
            // The resource name is spelled "TextViewTransferedSize" and must match the layout
            // exactly.
            TextViewTransferredSize = view.findViewById(LocalResource.getInstance().GetIDID("TextViewTransferedSize"));
            TextViewProgress = view.findViewById(LocalResource.getInstance().GetIDID("TextViewProgress"));
            TextViewError = view.findViewById(LocalResource.getInstance().GetIDID("TextViewError"));
            btnPause = view.findViewById(LocalResource.getInstance().GetIDID("btnPause"));
            btnDelete = view.findViewById(LocalResource.getInstance().GetIDID("btnDelete"));
            btnInto = view.findViewById(LocalResource.getInstance().GetIDID("btnInto"));
        }
    }
}
