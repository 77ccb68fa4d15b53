/*
 * Shows the unfinished transfer tasks held in a local task database as a list, with start-all,
 * stop-all and delete-all buttons, per-row progress and an overall progress bar with time left.
 * Database and transfer-manager work runs on plain background threads, which post integer codes to
 * the loadDBUIMessage handler; the handler then builds the adapter, switches between list and
 * empty-state views, toggles the offline banner or reloads. onResume hands this fragment to
 * TransferTaskManager.setSetCurrentTransferTask and onPause passes null instead. The static
 * currentTransferTask and SPEED are shared by all instances and feed both the row displays and the
 * global progress.
 */
package dhq.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dhq.adapter.TransTaskListAdapter;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.TransferTaskManager;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host activity must implement DoSomeCallBack, because onAttach casts the context to it
 * without a check.
 */
public class TransFragment extends Fragment implements TransferTaskListInterface {
//声明各项变量
    TransferTaskData transferTask;
    View myView;
    /**
     * Read from the arguments in onCreate; a value of 1 or less gives a vertical list, anything
     * larger gives a grid with that many columns.
     */
    private int mColumnCount = 1;
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Rows handed to the adapter, each a map holding one TransferTaskData under the key
     * "transferTask". Copy-on-write lets clearList and containsRunningTasks iterate it while the
     * UI thread clears or refills it, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Map<String, Object>> list;
    RecyclerView recyclerView;
    /**
     * Set in onAttach; used for the subtitle count and for opening the conflict-resolution screen
     * from handler case 8.
     */
    DoSomeCallBack doSomeCallBack;

    /**
     * Stays null until the first load reaches handler case 0, which is why every
     * notifyDataSetChanged call checks it first.
     */
    TransTaskListAdapter transferTaskAdapter = null;
    /**
     * Created once in onCreate for the custom ID from ApplicationBase; every database read and
     * write in this class goes through it.
     */
    private TransferTaskDBOperate transferTaskDBOperate;

    /**
     * Millisecond timestamp of the previous getSpeed sample, used as the start of the next
     * measuring interval.
     */
    private long lastTime = 0;
    /**
     * Only one loading dialog exists at a time: ShowProgressBar dismisses any earlier one before
     * opening a new one, and DestoryProgressBar sets this back to null.
     */
    private ProgressDialog prod = null;
//当前传输任务数据
    public static TransferTaskData currentTransferTask = new TransferTaskData();
    public static boolean deleteDirectly = false;

    private final String TAG = "Trans";
//声明上下文
    private Context mContext = null;

    /**
     * The framework recreates fragments through this empty public constructor, so settings must
     * travel in the argument bundle, as newInstance does.
     */
    public TransFragment() {

    }

//创建指定列数的TransFragment实例
    public static TransFragment newInstance(int columnCount) {
        TransFragment fragment = new TransFragment();
        // The column count goes into the arguments rather than a field, so it survives recreation
        // and is read back in onCreate.
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }
// 接口插入重写fragment与activity交互
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement DoSomeCallBack.
        doSomeCallBack = (DoSomeCallBack) context;
    }
//创建传输界面
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the default of 1 column stays, giving a plain vertical list.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        mContext = getActivity();
        list = new CopyOnWriteArrayList<>();
        transferTaskDBOperate = new TransferTaskDBOperate(mContext,
                ApplicationBase.getInstance().GetCustomID());
        // Passes use_localstorage_code (100), the same code that onRequestPermissionsResult
        // matches when a permission answer comes back.
        canUseLocalStorage = PermissionUtil.checkStoragePermission(
                this.getActivity(), use_localstorage_code);

    }
//创建视图
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Layout and view IDs are looked up by name through LocalResource rather than through
        // compiled resource constants.
        myView = inflater.inflate(LocalResource.getInstance().GetLayoutID(
                "translist"), container, false);
        myView.setBackgroundColor(Color.WHITE);
        recyclerView = myView.findViewById(
                LocalResource.getInstance().GetIDID("tasklist"));

        Context context = myView.getContext();
        // For example, newInstance(3) gives a three-column GridLayoutManager, while newInstance(1)
        // or newInstance(0) give a LinearLayoutManager.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(
                    context, mColumnCount));
        }

        //click action
        initClickAction(myView);
        return myView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
//重写onResume()和onPause()方法，注册或注销当前传输任务监听
    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with TransferTaskManager only while it is in the foreground;
        // onPause undoes this by passing null.
        TransferTaskManager.setSetCurrentTransferTask(this);
        // Each resume reloads the list from the database, then refreshes the offline banner and
        // the global progress bar.
        loadDB();
        checkNetAndupDateTopState();
        setStateOfGlobalProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        TransferTaskManager.setSetCurrentTransferTask(null);

    }

//initClickActive functions
    private void doDeleteAll(final View view) {
//显示进度条
            ShowProgressBar("", 0, LocalResource.getInstance().GetString("TransferListBase_delete_tip"));
//删除确认
        String deleteSyncOk = LocalResource.getInstance().GetString("deleteSyncOk");
        // The loading dialog is already showing behind this confirmation. Cancel dismisses it and
        // re-enables the button; OK leaves it until loadDB, reached through message 3, replaces
        // it.
        String deleteSyncCancel = LocalResource.getInstance().GetString("deleteSyncCancel");
        new AlertDialog.Builder(mContext)
                .setTitle(LocalResource.getInstance().GetString("deleteSyncTaskAll"))
                .setPositiveButton(deleteSyncOk,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
//重写多线程返回任务各项数据并数据库删除
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // All transfers are paused before any row is removed. Each
                                        // uncompleted task is then passed to
                                        // clear_transferTaskNeedStart and deleted one at a time.
                                        ApplicationBase.getInstance().transTskManager.pausedAll();
                                        Cursor cursor = transferTaskDBOperate
                                                .loadUncompletedRecord();
                                        // On an empty cursor moveToFirst fails and isAfterLast is
                                        // already true, so the loop body never runs.
                                        cursor.moveToFirst();
                                        while (!cursor.isAfterLast()) {
                                            transferTask = transferTaskDBOperate
                                                    .cursorToTransferTask(cursor);
                                            ApplicationBase.getInstance().transTskManager.clear_transferTaskNeedStart(transferTask);
                                            transferTaskDBOperate
                                                    .delete(transferTask);
//logcat info
                                            Log.d(TAG, transferTask.getTaskID()
                                                    + " a is setted Paused 1");

                                            cursor.moveToNext();
                                        }
                                        cursor.close();
                                        // Emptying the shown list is posted to the handler, which
                                        // runs on the main thread, because the adapter's data may
                                        // only change there.
                                        loadDBUIMessage.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                list.clear();
                                                if (transferTaskAdapter != null) {
                                                    transferTaskAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                        // deleteAll runs after the per-task loop has finished.
                                        transferTaskDBOperate.deleteAll();
                                        Message msg = loadDBUIMessage.obtainMessage();
                                        // Message 3 reloads the database, which now has no rows,
                                        // so the empty-state view appears through message 1.
                                        msg.what = 3;
                                        loadDBUIMessage.sendMessage(msg);
                                    }
                                }).start();
                            }
                        })
                .setNegativeButton(deleteSyncCancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                //删除取消所有任务操作
                                view.setEnabled(true);
                                // Cancel undoes the earlier setup: the pressed button is enabled
                                // again and the loading dialog opened before the confirmation is
                                // closed.
                                DestoryProgressBar();
                            }
                        }).show();
    }
//执行开始传输操作
    private void doStartAll() {
        //检查本地存储权限
        canUseLocalStorage = PermissionUtil
                .checkStoragePermission(ApplicationBase.getInstance()
                        .getBaseContext());
        // Without storage access the check is repeated with the activity and request code, and the
        // method returns; the user has to press the button again after granting.
        if (!canUseLocalStorage) {
           canUseLocalStorage = PermissionUtil.checkStoragePermission(this
                   .getActivity(), use_localstorage_code);
            return;
        }
        //显示进度
        ShowProgressBar("", 0, LocalResource.getInstance().GetString("TransferListBase_startall_tip"));
//再次多线程，二次数据操作，开始传输所有记录
        new Thread(new Runnable() {
            @Override
            public void run() {
//删除已完成传输任务
                transferTaskDBOperate.deleteCompletedTask();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
//加载传输状态暂停并提示修改为传输等待状态
                Cursor cursor = transferTaskDBOperate
                        .loadUncompletedRecordWithStatePaused();
                // Every paused task is set to waiting (2) and written back, then
                // StartTransferTasks is called; message 4 afterwards closes the dialog and reloads
                // the list.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TransferTaskData pausedTask = transferTaskDBOperate
                            .cursorToTransferTask(cursor);
                    // 2: waiting
                    pausedTask
                            .setState(2);
                    transferTaskDBOperate.update(pausedTask);
                    Log.d(TAG, pausedTask.getTaskID()
                            + " a is setted Waiting in transferListBase");
                    cursor.moveToNext();
                }
                cursor.close();
                ApplicationBase.getInstance().StartTransferTasks();
                Message msg = loadDBUIMessage.obtainMessage();
                msg.what = 4;
                loadDBUIMessage.sendMessage(msg);
            }
        }).start();
    }
//执行停止传输操作
    private void doStopAll() {
        canUseLocalStorage = PermissionUtil
                .checkStoragePermission(ApplicationBase.getInstance()
                        .getBaseContext());
        if (!canUseLocalStorage) {
            canUseLocalStorage = PermissionUtil.checkStoragePermission(this
                    .getActivity(), use_localstorage_code);
            return;
        }
//显示进度条
        ShowProgressBar("", 0, LocalResource.getInstance().GetString("TransferListBase_stop_tip"));
        //多线程停止传输
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The shared current task is marked paused in memory only; the database loop below
                // writes the stored states.
                if (currentTransferTask != null) {
                    // 1: paused
                    currentTransferTask.setState(1);
                }
                ApplicationBase.getInstance().transTskManager.pausedAll();
                Cursor cursor = transferTaskDBOperate
                        .loadUncompletedRecord();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    transferTask = transferTaskDBOperate
                            .cursorToTransferTask(cursor);
                    ApplicationBase.getInstance().transTskManager
                            .clear_transferTaskNeedStart(transferTask);
                    // 3: completed
                    if (transferTask.getState() != 3) {
                        transferTask
                                .setState(1);
                    }
                    transferTaskDBOperate.update(transferTask);
                    Log.d(TAG, transferTask.getTaskID()
                            + " a is setted Paused 1");
                    cursor.moveToNext();
                }
                cursor.close();
                ApplicationBase.getInstance().transTskManager
                        .clearAllTasks();
                // Polls every 100 ms until the manager's start thread has ended, so the reload
                // that message 3 triggers runs only after that thread is gone.
                while (ApplicationBase.getInstance().transTskManager.threadStartTransfer != null
                        && ApplicationBase.getInstance().transTskManager.threadStartTransfer
                        .isAlive()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = loadDBUIMessage.obtainMessage();
                msg.what = 3;
                loadDBUIMessage.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Pauses just the shared current task: only that task is stored as paused, and message 7
     * restarts transfers afterwards so the remaining waiting tasks can go on.
     */
    @Override
    public void pausedTheCurrentTask() {
        canUseLocalStorage = PermissionUtil
                .checkStoragePermission(ApplicationBase.getInstance()
                        .getBaseContext());
        if (!canUseLocalStorage) {
            canUseLocalStorage = PermissionUtil.checkStoragePermission(this
                    .getActivity(), use_localstorage_code);
            return;
        }
        ShowProgressBar("", 0, LocalResource.getInstance().GetString("TransferListBase_stopcurrent_tip"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No database write happens when no current task is set; the pause and clear calls
                // below still run.
                if (currentTransferTask != null) {
                    currentTransferTask.setState(1);
                    transferTaskDBOperate.update(currentTransferTask);
                }

                ApplicationBase.getInstance().transTskManager.pausedAll();
                ApplicationBase.getInstance().transTskManager
                        .clearAllTasks();
                while (ApplicationBase.getInstance().transTskManager.threadStartTransfer != null
                        && ApplicationBase.getInstance().transTskManager.threadStartTransfer
                        .isAlive()) {

                    // pausedAll and clearAllTasks are repeated on every poll, so anything the
                    // start thread queues while it is finishing is cleared again.
                    try {
                        Thread.sleep(100);
                        ApplicationBase.getInstance().transTskManager
                                .pausedAll();
                        ApplicationBase.getInstance().transTskManager
                                .clearAllTasks();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                Message msg = loadDBUIMessage.obtainMessage();
                msg.what = 7;
                loadDBUIMessage.sendMessage(msg);
            }
        }).start();
    }

/*
      销毁 Progress
     */
    public void DestoryProgressBar() {
        // Does nothing when no dialog is open, so callers may call it more than once.
        if (prod != null) {
            prod.dismiss();
            prod = null;
        }
    }

    @Override
    public void setCurTransferTask(TransferTaskData transferTaskData) {
        // Writes the static field, so every instance and every later row update sees the new task.
        TransFragment.currentTransferTask = transferTaskData;
    }

    @Override
    public void clearList(TransferTaskData data) {
        Map<String, Object> toDelete = null;
        // Searches on the calling thread and keeps the last row whose task ID matches; only the
        // removal itself runs on the UI thread.
        for (Map<String, Object> map : list) {
            TransferTaskData data2 = (TransferTaskData) map.get("transferTask");
            if ((data2 != null) && (data2.getTaskID() == data.getTaskID())) {
                toDelete = map;
            }
        }
        final Map<String, Object> tempMap = toDelete;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tempMap != null) {
                    list.remove(tempMap);
                    if (transferTaskAdapter != null) {
                        transferTaskAdapter.notifyDataSetChanged();
                        refreshSubtitle(list.size());
                    }
                    // Once the last row is gone the database is reloaded, so handler case 1 can
                    // show the empty-state view.
                    if (list.size() <= 0) {
                        loadDB();// 重新加载数据库
                    }
                }
            }
        });

    }

    /*
   设置进度条
   */
    public void setProgressOfBar(int progress) {
        // Row views are found by tags made of a prefix and the current task ID; for task 42 they
        // are "BP42" for the icon button, "TVS42" for the status text and "P42" for the bar.
        final Button btnListBaseIcon = recyclerView
                .findViewWithTag("BP" + currentTransferTask.getTaskID());
        final TextView tvStatus = recyclerView
                .findViewWithTag("TVS" + currentTransferTask.getTaskID());
        if (tvStatus != null) {
            tvStatus.setVisibility(View.GONE);
        }
        final ProgressBar progressBar = recyclerView
                .findViewWithTag("P" + currentTransferTask.getTaskID());
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        // The icon switches to the stop drawable unless the task is paused (1).
        if (btnListBaseIcon != null && currentTransferTask != null
                && currentTransferTask.getState() != 1) {
            btnListBaseIcon.setBackgroundResource(LocalResource.getInstance()
                    .GetDrawableID("button_sync_stop"));
        }
    }

    @Override
    public void refreshProgress() {
        // Needs the list view, a current task and the database; if any of them is missing nothing
        // changes.
        if (recyclerView != null && currentTransferTask != null && transferTaskDBOperate != null) {
            if (transferTaskDBOperate.getTransferTaskWithTaskID(currentTransferTask.getTaskID()) != null) {
                TransferTaskData transferTaskData = transferTaskDBOperate.getTransferTaskWithTaskID(currentTransferTask.getTaskID());
                if (transferTaskData != null) {
                    // -100: file does not exist
                    if (transferTaskData.getFileSize() == -100L) {
                        for (Map<String, Object> map : list) {
                            TransferTaskData data2 = (TransferTaskData) map.get("transferTask");
                            if ((data2 != null) && (data2.getTaskID() == currentTransferTask.getTaskID())) {
                                // Copies the -100 size marker onto the matching cached row and
                                // sets that row's state to 11, so the list data matches the stored
                                // record.
                                data2.setFileSize(-100L);
                                data2.setState(11);
                            }
                        }
                        // For a missing file the percent, speed, status and size texts are hidden
                        // and the error text says the path is invalid.
                        final TextView tvPercent = recyclerView.findViewWithTag("TV" + currentTransferTask.getTaskID());
                        final TextView tvSpeed = recyclerView.findViewWithTag("TVSPEED" + currentTransferTask.getTaskID());
                        final TextView tvStatus = recyclerView.findViewWithTag("TVS" + currentTransferTask.getTaskID());
                        final TextView tvTransSize = recyclerView.findViewWithTag("TVSIZE" + currentTransferTask.getTaskID());
                        final TextView tvError = recyclerView.findViewWithTag("ERROR" + currentTransferTask.getTaskID());

                        if (tvPercent != null) {
                            tvPercent.setVisibility(View.GONE);
                        }
                        if (tvSpeed != null) {
                            tvSpeed.setVisibility(View.GONE);
                        }
                        if (tvStatus != null) {
                            tvStatus.setVisibility(View.GONE);
                        }
                        if (tvTransSize != null) {
                            tvTransSize.setVisibility(View.GONE);
                        }
                        if (tvError != null) {
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText("Invalid file path.");
                        }
                    } else {

                        // While offline nothing in the row is updated, so it keeps its last shown
                        // values.
                        if (NetworkManager.GetInternetState()) {//网络状态

                            final TextView tvPercent = recyclerView.findViewWithTag("TV" + currentTransferTask.getTaskID());
                            final TextView tvSpeed = recyclerView.findViewWithTag("TVSPEED" + currentTransferTask.getTaskID());
                            final TextView tvStatus = recyclerView.findViewWithTag("TVS" + currentTransferTask.getTaskID());
                            final TextView tvTransSize = recyclerView.findViewWithTag("TVSIZE" + currentTransferTask.getTaskID());
                            final TextView tvError = recyclerView.findViewWithTag("ERROR" + currentTransferTask.getTaskID());
                            if (tvPercent != null) {
                                tvPercent.setVisibility(View.VISIBLE);
                            }
                            if (tvSpeed != null) {
                                tvSpeed.setVisibility(View.VISIBLE);
                            }
                            if (tvStatus != null) {
                                tvStatus.setVisibility(View.VISIBLE);
                            }
                            if (tvTransSize != null) {
                                tvTransSize.setVisibility(View.VISIBLE);
                            }
                            if (tvError != null) {
                                tvError.setVisibility(View.GONE);
                            }
                            // Row bar, percent, speed and size are refreshed from the shared
                            // current task, then the overall bar is recomputed from database
                            // totals.
                            setProgressOfBar(currentTransferTask.getProgress());
                            setProgressOfText(currentTransferTask.getProgress());
                            setSpeedOfText(currentTransferTask);
                            setSizeOfText(currentTransferTask.getTaskID());
                            setStateOfGlobalProgress();
                        }
                    }
                }
            }
        }
    }

    //加载本地数据库并开启多线程
    private void loadDB() {
//加载期间禁用列表
        recyclerView.setEnabled(false);
//显示进度
        ShowProgressBar("", 0, LocalResource.getInstance().GetString("TransferListBase_load_tip"));
//多线程
        new Thread(new Runnable() {
            // The rows are read into a separate list and handed to the UI thread in one step, so
            // the adapter never sees a half-filled list.
            @Override
            public void run() {
//读取到临时列表，在UI线程替换缓存数据
                final CopyOnWriteArrayList<Map<String, Object>> loaded = new CopyOnWriteArrayList<>();
//删除已完成传输任务
                transferTaskDBOperate.deleteCompletedTask();

                // Completed tasks are deleted from the database before the uncompleted ones are
                // read.
                Cursor cursor = transferTaskDBOperate
                        .loadUncompletedRecord();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    transferTask = transferTaskDBOperate
                            .cursorToTransferTask(cursor);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("transferTask", transferTask);
                    // A row is kept only if its transferred size differs from its file size and
                    // its progress is not 100; for example, 1000 of 1000 bytes is left out.
                    if (transferTask.getFileSize() != transferTask
                            .getTransferredSize()
                            && transferTask.getProgress() != 100) {
                        loaded.add(map);
                    }
                    cursor.moveToNext();
                }
                cursor.close();

                // This post is queued on the same handler before the message below, so the list is
                // filled before case 0 or case 1 runs.
                loadDBUIMessage.post(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        list.addAll(loaded);
                        if (transferTaskAdapter != null) {
                            transferTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // Code 1 shows the empty-state view, and code 0 builds the adapter over the
                // freshly loaded list.
                if (loaded.size() == 0) {
                    Message msg = loadDBUIMessage.obtainMessage();
                    msg.what = 1;
                    loadDBUIMessage.sendMessage(msg);
                } else {
                    Message msg = loadDBUIMessage.obtainMessage();
                    msg.what = 0;
                    loadDBUIMessage.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Writes the percent into the "TV"+ID text of the current task; a progress of 45 shows "45%".
     */
    public void setProgressOfText(int progress) {
        final TextView tvPercent = recyclerView
                .findViewWithTag("TV" + currentTransferTask.getTaskID());
        if (tvPercent != null) {
            tvPercent.setText(progress + "%");
        }
    }

    /**
     * Task ID and transferred size at the last sample; when the task ID changes, getSpeed takes a
     * fresh baseline.
     */
    private long lastTaskID = 0;
    private long lastTransferredSize = 0;
//上一次计算出的传输速度
    private String lastSpeed = "";
    /**
     * Last positive speed in bytes per second, used by getTimeLeftStr.
     */
    private float speedTemp = 0;

    /**
     * Measures the change in transferred bytes between two calls for the same task. Example:
     * 1,500,000 then 2,500,000 bytes, 2000 ms apart, gives 1,000,000 / 2 = 500,000 bytes/s. The
     * first call for a new task only records a baseline and returns the previous text.
     */
    public String getSpeed(TransferTaskData data) {
        if (lastTaskID != data.getTaskID()) {
            lastTaskID = data.getTaskID();
            lastTime = System.currentTimeMillis();
            lastTransferredSize = data.getTransferredSize();
        } else {
            long transferredSize = data.getTransferredSize();
            long tc = System.currentTimeMillis() - lastTime;
            lastTime = System.currentTimeMillis();
            if (tc > 0) {
                long sizeChange = transferredSize - lastTransferredSize;
                lastTransferredSize = transferredSize;
                // A smaller transferred size than last time keeps the old speed text, but the
                // baseline above has already moved to the new size.
                if (sizeChange < 0) {
                    return lastSpeed;
                }
                // The cast to int drops the fraction, so 1,234.7 bytes/s becomes 1234.
                float speed = (int) ((sizeChange * 1.0) / ((tc * 1.0) / 1000));
                if (speed > 0) {//speed > 0? speed: previous speed
                    // Stored in the static SPEED as well, which setStateOfGlobalProgress divides
                    // the remaining bytes by.
                    SPEED = speed;
                    speedTemp = speed;
                    lastSpeed = StringUtil.FormatStorage((long) (speed))
                            + "/s ";
                    return lastSpeed;
                } else {
                    return lastSpeed;
                }

            } else {
                return lastSpeed;
            }
        }
        return lastSpeed;
    }

    /**
     * Remaining bytes divided by the last positive speed gives seconds; for example, 1,000,000
     * bytes at 500,000 bytes/s gives 2. It returns an empty string when either value is zero or
     * less.
     */
    private String getTimeLeftStr(long remainingSize) {
        if (remainingSize > 0 && speedTemp > 0) {
            return StringUtil.convertSeconds((long) (remainingSize / speedTemp));
        }
        return "";
    }

    /**
     * The status text is hidden and the speed text shown in its place, filled from getSpeed.
     */
    public void setSpeedOfText(TransferTaskData data) {
        final TextView tvStatus = recyclerView.findViewWithTag("TVS"
                + data.getTaskID());
        if (tvStatus != null) {
            tvStatus.setVisibility(View.GONE);
        }
        final TextView tv = recyclerView.findViewWithTag("TVSPEED"
                + data.getTaskID());
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(getSpeed(data));
        }
    }

    // fitness display
    public static String longToFitnessString(long size) {
        // Uses 1024-based steps and at most two decimals: 500 gives "500B", 1536 gives "1.5KB" and
        // 3,145,728 gives "3MB". Separators follow the device locale.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            double ksize = size / 1024.0;
            return numberFormat.format(ksize) + "KB";
        } else {
            double sum = size / 1024.0 / 1024.0;
            return numberFormat.format(sum) + "MB";
        }
    }

    /**
     * Overall percent comes from the byte totals of all tasks. Time left comes from the bytes
     * still missing on waiting and transferring tasks, divided by the shared SPEED.
     */
    public void setStateOfGlobalProgress() {
        if (myView == null) {
            return;
        }
        long sizeOfAllTasks = transferTaskDBOperate.getSumOfSizeOfAllTasks();
        long yetTransferSizeOfAllTasks = transferTaskDBOperate
                .getSumOfTransferedSizeOfAllTasks();
        long remainingSizeOfTasks = transferTaskDBOperate
                .getSumOfSizeOfWaiting_TransferingTasks()
                - transferTaskDBOperate
                .getSumOfTransferedSizeOfWaiting_TransferingTasks();

        // The 1.0f factor forces floating division; for example, 250 of 1000 bytes gives 25, where
        // integer division would give 0.
        int percent = (int) (1.0f * yetTransferSizeOfAllTasks / sizeOfAllTasks * 100);
        long remainingSeconds = 0;
        if (SPEED > 0) {
            // For example, 3,000,000 remaining bytes at a SPEED of 500,000 gives 6 seconds; with
            // no measured speed it stays 0.
            remainingSeconds = (int) (remainingSizeOfTasks / SPEED);
        }

        ProgressBar progressBar = (ProgressBar) myView
                .findViewById(LocalResource.getInstance().GetIDID(
                        "progressBarAllTasks"));
        TextView textView = (TextView) myView.findViewById(LocalResource
                .getInstance().GetIDID("tvTimeLeft"));
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
        // The time-left text is only overwritten with a positive value; otherwise it keeps what it
        // showed before.
        if (textView != null) {
            if (remainingSeconds > 0) {
                textView.setText(formatSeconds(remainingSeconds));
            }
        }
    }

    @Override
    public void clearGlobalProgress() {
        if (myView == null) {
            return;
        }

        final ProgressBar progressBar = (ProgressBar) myView.findViewById(
                LocalResource.getInstance().GetIDID("progressBarAllTasks"));
        final TextView textView = (TextView) myView.findViewById(
                LocalResource.getInstance().GetIDID("tvTimeLeft"));
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                if (textView != null) {
                    textView.setText("-:-:-");
                }
            }
        });

    }

    /**
     * Any row not paused (1) counts, waiting tasks included; handler case 0 resets the overall bar
     * when this returns false.
     */
    private boolean containsRunningTasks() {
        for (Map<String, Object> map : list) {
            TransferTaskData data2 = (TransferTaskData) map.get("transferTask");
            if (data2 != null) {
                if (data2.getState() != 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void enableOperation() {
    }

    /**
     * 刷新子标题
     *
     * @param count
     */
    private void refreshSubtitle(int count) {
        // Exceptions from the host callback, including one from a null callback, are printed and
        // ignored.
        try {
            doSomeCallBack.refreshSubTitle(count + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    与宿主Activity交互的回调
     */
    public interface DoSomeCallBack {
        /**
         * 刷新子标题
         *
         * @param subTitle
         */
        public void refreshSubTitle(String subTitle);

        /**
         * Handler case 8 passes msg.obj as the path, arg1 as the parent ID and arg2 as the count;
         * the adapter is given this handler when it is built.
         */
        public void showConflictResolveFragment(String offlineDataPath,
                                                long parentID, int selectLenth);
    }

    /*
    检查网络并更新状态
     */
    @Override
    public void checkNetAndupDateTopState() {
        // Sends code 5 to show the offline banner or code 6 to show the time-left texts; the
        // handler makes the view changes.
        if (NetworkManager.GetInternetState() == false) {
            Message msg = loadDBUIMessage.obtainMessage();
            msg.what = 5;
            loadDBUIMessage.sendMessage(msg);
        } else {
            Message msg = loadDBUIMessage.obtainMessage();
            msg.what = 6;
            loadDBUIMessage.sendMessage(msg);
        }
    }

    /**
     * The Timer for the repeated toast; it is replaced on each call.
     */
    private Timer toastTimer = null;
//自定义Toast
    public void showToast2(String str) {

        // Null or empty text shows no toast.
        if (str == null) {
            return;
        }
        if (str.equals("")) {
            return;
        }
        try {

            // The previous timer is cancelled so its pending repeat of an older toast never fires.
            if (toastTimer != null) {
                toastTimer.cancel();

            }
            toastTimer = new Timer();
            final Toast toast = Toast.makeText(getActivity(), str,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0); // 在中间
            toast.show();
            // The same Toast object is shown again 2000 ms later from the Timer's thread.
            toastTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    toast.show();

                }

            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/*
Handler
处理多线程问题
 */
    Handler loadDBUIMessage = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes handled: 0 list loaded, 1 list empty, 3 reload, 4 close dialog and reload, 5
            // offline, 6 online, 7 reload and restart transfers, 8 open conflict resolution.
            switch (msg.what) {
                // A new adapter is built over the shared list on every load, and the list view is
                // enabled and shown again after loadDB disabled it.
                case 0:
                    if (NetworkManager.GetInternetState() == false) {
                        showToast2(LocalResource.getInstance().GetString(
                                "API_Descr_NetworkError"));
                    }
                    transferTaskAdapter = new TransTaskListAdapter(
                            mContext, list, loadDBUIMessage);
                    recyclerView.setAdapter(transferTaskAdapter);
                    recyclerView.setEnabled(true);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (transferTaskAdapter != null) {
                        transferTaskAdapter.notifyDataSetChanged();
                    }
                    DestoryProgressBar();
                    refreshSubtitle(list.size());
                    if (!containsRunningTasks()) {
                        clearGlobalProgress();
                    }
                    break;
                // Shows the tip text, hides the buttons and the overall progress row, and removes
                // completed tasks from the database again.
                case 1:// "No any data"
                    if (NetworkManager.GetInternetState() == false) {
                        showToast2(LocalResource.getInstance().GetString(
                                "API_Descr_NetworkError"));
                    }

                    TextView tvTip = myView.findViewById(LocalResource.getInstance().GetIDID("textViewTip"));
                    LinearLayout llButtonZone = myView.findViewById(LocalResource.getInstance().GetIDID("buttonZone"));
                    LinearLayout layout = (LinearLayout) myView.findViewById(LocalResource
                            .getInstance().GetIDID("linearLayoutProgressBarAllTasks"));
                    layout.setVisibility(View.INVISIBLE);
                    tvTip.setVisibility(View.VISIBLE);
                    llButtonZone.setVisibility(View.INVISIBLE);

                    transferTaskDBOperate.deleteCompletedTask();

                    recyclerView.setEnabled(true);

                    recyclerView.setVisibility(View.GONE);
                    refreshSubtitle(0);
                    if (transferTaskAdapter != null) {
                        transferTaskAdapter.notifyDataSetChanged();
                    }
                    DestoryProgressBar();
                    break;
                // Follows delete-all and stop-all: warns when offline, then reloads, which also
                // replaces the loading dialog.
                case 3:
                    if(NetworkManager.GetInternetState()==false){
                        showToast2(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                    }
                    loadDB();
                    break;
                case 4:
                    if (NetworkManager.GetInternetState() == false) {
                        showToast2(LocalResource.getInstance().GetString(
                                "API_Descr_NetworkError"));
                    }
                    // The loading dialog that loadDB opens stays until the list arrives through
                    // message 0 or 1.
                    DestoryProgressBar();
                    loadDB();
                    break;
                // Hides both time-left texts and shows the cannot-connect text; it stops early
                // when the view has not been created.
                case 5://cannot connect to internet
                    if(myView==null){
                        break;
                    }
                    TextView tvSpeedTime = (TextView) myView
                            .findViewById(LocalResource.getInstance().GetIDID(
                                    "tvTimeLeft"));
                    TextView tvSpeedText = (TextView) myView
                            .findViewById(LocalResource.getInstance().GetIDID(
                                    "tvTimeLeft1"));
                    TextView Status = (TextView) myView
                            .findViewById(LocalResource.getInstance().GetIDID(
                                    "Cannotconnect"));
                    tvSpeedTime.setVisibility(View.GONE);
                    tvSpeedText.setVisibility(View.GONE);
                    Status.setVisibility(View.VISIBLE);
                    break;
                // The reverse of case 5: time-left texts are shown, the cannot-connect text is
                // hidden, and the subtitle is updated with the row count.
                case 6://connect timeview
                    if(myView==null){
                        break;
                    }

                    TextView tvSpeedTime1 = (TextView) myView
                            .findViewById(LocalResource.getInstance().GetIDID(
                                    "tvTimeLeft"));
                    TextView tvSpeedText1 = (TextView) myView
                            .findViewById(LocalResource.getInstance().GetIDID(
                                    "tvTimeLeft1"));
                    TextView Status1 = (TextView) myView
                            .findViewById(LocalResource.getInstance().GetIDID(
                                    "Cannotconnect"));
                    tvSpeedTime1.setVisibility(View.VISIBLE);
                    tvSpeedText1.setVisibility(View.VISIBLE);
                    Status1.setVisibility(View.GONE);
                    refreshSubtitle(list.size());
                    break;
                // Follows pausedTheCurrentTask: after the reload, StartTransferTasks starts the
                // tasks that are still waiting.
                case 7:
                    if(NetworkManager.GetInternetState()==false){
                        showToast2(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                    }
                    DestoryProgressBar();
                    loadDB();
                    ApplicationBase.getInstance().StartTransferTasks();
                    break;
                case 8:
                    doSomeCallBack.showConflictResolveFragment(
                            (String) msg.obj, msg.arg1, msg.arg2);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; that method does nothing
            // here because it is not overridden.
            return false;
        }
    });
    /**
     * Request code sent with storage permission checks and matched in onRequestPermissionsResult.
     */
    private final int use_localstorage_code = 100;
    /**
     * Refreshed before each start, stop or pause; those actions only proceed when it is true.
     */
    private boolean canUseLocalStorage = false;
    /**
     * Static, so it is shared by every instance; getSpeed writes it and setStateOfGlobalProgress
     * reads it.
     */
    private static float SPEED = 0;
/*
权限提示对话框
 */
    private void alertDialog(Integer resourcesID) {
        // Shows the given string resource under the app name with a single OK button that closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(getString(LocalResource.getInstance().GetStringID("app_name")));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        builder.setMessage(resourcesID);
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
        AlertDialog myDlg = builder.create();
        myDlg.show();
    }

    /*
    进度条
     */
    protected void ShowProgressBar(String title, int prog, String content) {

        // 关闭旧的progress
        DestoryProgressBar();

        // After DestoryProgressBar prod is always null here, so every call creates a fresh dialog.
        if (prod == null) {
            prod = new ProgressDialog(mContext);
        }
        prod.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        prod.setMessage(content);
        prod.setCanceledOnTouchOutside(false);
        try {
            // The dialog is only shown while the activity is not finishing; if getActivity returns
            // null the exception is caught and printed.
            if (!getActivity().isFinishing()) {
                prod.show();
            } else {
                prod = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Connects the three bottom buttons to the start-all, stop-all and delete-all actions; only
     * delete-all gets the pressed view, so its cancel path can re-enable it.
     */
    private void initClickAction(View view) {

        view.findViewById(LocalResource.getInstance().GetIDID("buttonStartAll"))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doStartAll();
                    }
                });

        view.findViewById(LocalResource.getInstance().GetIDID("buttonStopAll"))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doStopAll();
                    }
                });

        view.findViewById(LocalResource.getInstance().GetIDID("buttonDeleteAll"))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doDeleteAll(v);
                    }
                });
    }


    /**
     * Examples: 45 gives "45second(s)", 125 gives "2minute(s) 5second(s)", and 7300 gives
     * "2hour(s)" because integer division drops the leftover minutes.
     */
    public String formatSeconds(long seconds) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        if (seconds < 60) {
            return seconds + "second(s)";
        } else if (seconds < 60 * 60) {
            long minutes = seconds / 60;
            return numberFormat.format(minutes)
                    + "minute(s) "
                    + numberFormat.format(seconds - minutes * 60)
                    + "second(s)";
        } else {
            return numberFormat.format(seconds / 60 / 60)
                    + "hour(s)";
        }
    }

    /**
     * The tag comes from the given ID, but both sizes are read from the shared current task; 1536
     * of 3,145,728 bytes shows "1.5KB/3MB".
     */
    public void setSizeOfText(long taskID) {
        if (currentTransferTask == null) {
            return;
        }
        final TextView tvTransSize = recyclerView.findViewWithTag("TVSIZE"
                + taskID);
        if (tvTransSize != null) {
            tvTransSize.setText(longToFitnessString(currentTransferTask
                    .getTransferredSize())
                    + "/"
                    + longToFitnessString(currentTransferTask.getFileSize()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 100 the current WRITE_EXTERNAL_STORAGE state is checked directly instead of
        // reading grantResults; if it is still not granted, an explanatory dialog is shown.
        switch (requestCode) {
            case use_localstorage_code:
                if (grantResults.length > 0
                        && ContextCompat
                        .checkSelfPermission(
                                this.getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                    canUseLocalStorage = true;
                } else {
                    canUseLocalStorage = false;
                    alertDialog(LocalResource.getInstance().GetStringID(
                            "permissionneed_storage"));
                }
                break;
        }
    }
}
