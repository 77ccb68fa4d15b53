/*
 * Shows finished transfer records from a local database, keeping at most limitNum of them and
 * deleting the rest. onResume, the refresh button and several handler messages call loadFromDB. It
 * reads the cursor on a background thread and posts the result to the loadDBUIMessage handler,
 * which refills the shared list, rebuilds the adapter and hides the progress dialog. A tapped item
 * must pass checkExist before it reaches the host through DoCallBack. Handler message 12 opens a
 * popup with copy path, delete and open folder actions. The host activity must implement
 * DoCallBack, because onAttach casts the context to it.
 */
package dhq.fragment;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import dhq.adapter.Adapter_View_trans_finished_result;
import dhq.common.data.DataSourceType;
import dhq.common.data.FMSettings;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.TransFinishedTaskDBOperate;
import dhq.common.data.TransFinishedTaskData;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.PopupWindowUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransFinishedFragment extends Fragment {
    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private Context mContext = null;
    /**
     * Holds at most one spinner dialog: ShowProgressBar dismisses any current one before showing a
     * new one, and DestroyProgressBar dismisses it and sets this to null.
     */
    private android.app.ProgressDialog prod = null;

    public TransFinishedFragment() {
    }

    /**
     * Backing list for the adapter. onCreate creates it once, and after that the handler only
     * clears and refills it, so every adapter built in message 0 receives this same instance.
     */
    private CopyOnWriteArrayList<ObjItem> list;
    /**
     * Returns the live list that each load refills, not a snapshot.
     */
    public CopyOnWriteArrayList<ObjItem> getList(){
        return list;
    }

    /**
     * Puts the column count in the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    @SuppressWarnings("unused")
    public static TransFinishedFragment newInstance(int columnCount) {
        TransFinishedFragment fragment = new TransFinishedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement DoCallBack; item taps rely on
        // doCallBack being set here.
        this.doCallBack = (DoCallBack) context;
    }

    /**
     * Implemented by the host activity; viewFile is called only after checkExist returns true for
     * the tapped item.
     */
    public interface DoCallBack{
        void viewFile(ObjItem objItem);
    }

    DoCallBack doCallBack;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        mContext = getActivity();
        // Created before onCreateView and onResume run, so the click listener and the handler can
        // use list without a null check in the normal lifecycle.
        list = new CopyOnWriteArrayList<>();

        // Every load, delete and deleteAll in this fragment goes through this helper, built for
        // the custom ID ApplicationBase reports at creation time.
        transFinishedTaskDBOperate = new TransFinishedTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());

        // Starts the storage permission check with request code 100.
        PermissionUtil.checkStoragePermission(getActivity(), 100);

    }

    /**
     * Kept in a field so the menu click listener can dismiss the popup before it acts on the
     * chosen entry.
     */
    private PopupWindow mPopupWindow;

    View myView;

    ListView listView;

    Adapter_View_trans_finished_result transFinishedTaskAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LocalResource local = LocalResource.getInstance();
        // Layouts and view ids are looked up by name through LocalResource instead of generated
        // constants.
        myView = inflater.inflate(local.GetLayoutID("trans_finished_list"), container, false);
        myView.setBackgroundColor(Color.WHITE);

        listView = myView.findViewById(local.GetIDID("transfinishedlist"));
        // On a tap, an empty list is ignored and non-local items need an internet connection.
        // Otherwise checkExist either returns true and the item is forwarded, or it shows a
        // missing-file dialog. For example, a cloud item tapped while offline only shows the
        // network toast and skips the existence check.
        listView.setOnItemClickListener(
                (adapterView, view, i, l) -> {
                    if (list == null || list.size() == 0) {
                        return;
                    }

                    // The index i matches the list index because each adapter is built on this
                    // same list.
                    ObjItem item = list.get(i);

                    if (item.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
                        showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }

                    if (checkExist(item, i)) {

                        doCallBack.viewFile(item);
                    }

                }
        );

        // Must run after myView is inflated, because initAction looks up its buttons inside
        // myView.
        initAction();

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that records finished while the fragment was hidden appear.
        loadFromDB();
    }

    private void initAction() {
        Button btnClearAll = myView.findViewById(LocalResource.getInstance().GetIDID("clearAll"));
        btnClearAll.setOnClickListener(view -> {
            // Clears the table and then reloads; the reload finds no rows, posts what=1, and the
            // empty tip replaces the list.
            transFinishedTaskDBOperate.deleteAll();
            loadFromDB();
        });

        Button btnReflesh = myView.findViewById(LocalResource.getInstance().GetIDID("refreshlistbtn"));
        btnReflesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFromDB();
            }
        });
    }

    /**
     * Does nothing until onCreateView has set listView. Otherwise it disables the list and shows a
     * spinner, then reads every record on a new thread. It posts what=0 with the loaded items, or
     * what=1 when there are none, and the handler applies the result on its own thread.
     */
    private void loadFromDB() {

        if(listView==null)
            return;

        listView.setEnabled(false);
        ShowProgressBar("", 0, LocalResource.getInstance().GetString("fflist_loading_process"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fills a separate list so the background thread never changes the shared list;
                // the handler copies these items in.
                CopyOnWriteArrayList<ObjItem> loaded = new CopyOnWriteArrayList<>();
                Cursor cursor = transFinishedTaskDBOperate.loadAllRecord();
                // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop
                // does not run and loaded stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TransFinishedTaskData finishedTask = transFinishedTaskDBOperate.cursorToTransferTask(cursor);

                    // keep at most limitNum records, drop the rest from the database
                    if (loaded.size() < limitNum) {
                        // Example: with 1030 rows and limitNum 1024, the first 1024 rows in cursor
                        // order are kept and the remaining 6 are deleted from the table during
                        // this load.
                        loaded.add(transFinishedTaskDBOperate.fromTaskData(finishedTask));
                    } else {
                        transFinishedTaskDBOperate.delete(finishedTask);
                    }
                    cursor.moveToNext();
                }
                // The cursor is closed before the result is posted.
                cursor.close();

                // Both branches pass the list in obj; only msg.what differs, choosing the
                // populated branch (0) or the empty branch (1).
                if (loaded.size() == 0) {
                    Message msg = loadDBUIMessage.obtainMessage();
                    msg.what = 1;
                    msg.obj = loaded;
                    loadDBUIMessage.sendMessage(msg);
                } else {
                    Message msg = loadDBUIMessage.obtainMessage();
                    msg.what = 0;
                    msg.obj = loaded;
                    loadDBUIMessage.sendMessage(msg);
                }

            }
        }).start();
    }

    /**
     * Maximum number of records shown and kept; loadFromDB deletes the records past this count.
     */
    final int limitNum = 1024;

    TransFinishedTaskDBOperate transFinishedTaskDBOperate;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. Messages 0 and 1 apply a load, 3, 4 and 7 reload, 5 and 6 toggle the time labels,
     * and 12 opens the item popup. The same handler is passed to every adapter.
     */
    Handler loadDBUIMessage = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    {

                        // The offline toast is only a warning; the loaded records are still shown.
                        if (!NetworkManager.GetInternetState())
                            showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));

                        TextView title = (TextView) myView.findViewById(LocalResource.getInstance().GetIDID("title"));
                        TextView textViewTip = (TextView) myView.findViewById(LocalResource.getInstance().GetIDID("textViewTip"));
                        ConstraintLayout topBar = (ConstraintLayout) myView.findViewById(LocalResource.getInstance().GetIDID("topBar"));
                        listView.setVisibility(View.VISIBLE);
                        textViewTip.setVisibility(View.GONE);
                        topBar.setVisibility(View.VISIBLE);

                        // clear and addAll keep the same list instance that the adapter and
                        // getList callers hold.
                        if (msg.obj != null) {
                            list.clear();
                            list.addAll((CopyOnWriteArrayList<ObjItem>) msg.obj);
                        }
                        // The title format string receives the current record count.
                        title.setText(String.format(LocalResource.getInstance().GetString("transferlist_finished_title"), list.size()));

                        // A new adapter is built on every load and receives this handler, so it
                        // can post messages back here.
                        transFinishedTaskAdapter = new Adapter_View_trans_finished_result(mContext, LocalResource.getInstance().GetIDID("view_detail"), list, loadDBUIMessage);
                        listView.setAdapter(transFinishedTaskAdapter);
                        listView.setEnabled(true);

                        if (transFinishedTaskAdapter != null)
                            transFinishedTaskAdapter.notifyDataSetChanged();
                        DestroyProgressBar();
                        break;
                    }
                case 1:
                    if (!NetworkManager.GetInternetState())
                        showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));

                    TextView textViewTip = (TextView) myView.findViewById(LocalResource.getInstance().GetIDID("textViewTip"));
                    ConstraintLayout topBar = (ConstraintLayout) myView.findViewById(LocalResource.getInstance().GetIDID("topBar"));
                    // Empty result: the list is cleared, the list and top bar are hidden and the
                    // tip is shown.
                    list.clear();
                    if (transFinishedTaskAdapter != null)
                        transFinishedTaskAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    textViewTip.setVisibility(View.VISIBLE);
                    topBar.setVisibility(View.GONE);
                    listView.setEnabled(true);
                    DestroyProgressBar();
                    break;

                case 3:
                    if (!NetworkManager.GetInternetState())
                        showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));

                    // No explicit dismiss is needed here, because ShowProgressBar, reached through
                    // loadFromDB, dismisses the current dialog first.
                    loadFromDB();
                    break;

                case 4:
                    if (!NetworkManager.GetInternetState())
                        showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));

                    // Case 4 and case 7 both dismiss the current dialog and reload; case 7 also
                    // starts the transfer tasks right away, without waiting for the reload thread.
                    DestroyProgressBar();
                    loadFromDB();
                    break;

                case 5:
                    // Checks myView because this message does not depend on a load having run.
                    if(myView!=null) {
                        TextView tvTimeLeft = myView.findViewById(LocalResource.getInstance().GetIDID("tvTimeLeft"));
                        TextView tvTimeLeft1 = myView.findViewById(LocalResource.getInstance().GetIDID("tvTimeLeft1"));
                        TextView cannotConnect = myView.findViewById(LocalResource.getInstance().GetIDID("Cannotconnect"));
                        tvTimeLeft.setVisibility(View.GONE);
                        tvTimeLeft1.setVisibility(View.GONE);
                        cannotConnect.setVisibility(View.VISIBLE);
                    }
                    break;

                case 6:
                    if(myView!=null) {
                        TextView tvTimeLeft = myView.findViewById(LocalResource.getInstance().GetIDID("tvTimeLeft"));
                        TextView tvTimeLeft1 = myView.findViewById(LocalResource.getInstance().GetIDID("tvTimeLeft1"));
                        TextView cannotConnect = myView.findViewById(LocalResource.getInstance().GetIDID("Cannotconnect"));
                        tvTimeLeft.setVisibility(View.VISIBLE);
                        tvTimeLeft1.setVisibility(View.VISIBLE);
                        cannotConnect.setVisibility(View.GONE);
                    }
                    break;

                case 7:
                    if (!NetworkManager.GetInternetState())
                        showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));

                    DestroyProgressBar();
                    loadFromDB();
                    ApplicationBase.getInstance().StartTransferTasks();

                    break;
                case 12:
                    // arg1 must be a current index into list and obj the view the popup is
                    // anchored to; a stale index makes list.get throw.
                    int position = msg.arg1;
                    View anchor = (View) msg.obj;
                    final ObjItem item = list.get(position);

                    int layoutResID = LocalResource.getInstance().GetLayoutID("popup_content_layout");
                    View contentView = LayoutInflater.from(mContext).inflate(layoutResID, null);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup closes first, whatever entry was chosen.
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            int id = v.getId();

                            if (id == LocalResource.getInstance().GetIDID("menu_copypath")) {
                                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                String path = item.ObjPath;
                                // When the path contains the upload marker R, the last backslash
                                // segment is dropped and R becomes a backslash. For example,
                                // A\BRC\f.txt becomes A\BRC and then A\B\C.
                                if (path.contains(FMSettings.uploadResetName)) {
                                    path = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("\\")).replace(FMSettings.uploadResetName, "\\");
                                }
                                ClipData clipData = ClipData.newPlainText("ObjPath", path);
                                if (clipboardManager != null) {
                                    clipboardManager.setPrimaryClip(clipData);
                                    showToastInCenter("Copied: " + path);
                                }
                            } else if (id == LocalResource.getInstance().GetIDID("menu_delete")) {
                                // The entry is removed from both the list and the table by
                                // CreatorID. If the adapter then reports no items, a reload takes
                                // the what=1 branch to show the empty tip.
                                list.remove(position);
                                transFinishedTaskDBOperate.delete(item.CreatorID);

                                transFinishedTaskAdapter.notifyDataSetChanged();

                                if (transFinishedTaskAdapter.getM_Items().size() < 1) {
                                    if (!NetworkManager.GetInternetState())
                                        showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));

                                    loadFromDB();
                                }
                            } else if (id == LocalResource.getInstance().GetIDID("menu_getinto").intValue()) {

                                Intent intent = ActivityBase.GetDestActiIntent("FileFolderList");
                                intent.putExtra("from", "TransferTaskAdapter");
                                String folderPath = "";
                                if (item.DataSource == DataSourceType.CloudStorage)
                                    folderPath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("\\"));
                                else
                                    folderPath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("/"));

                                // Anything from the upload marker onward is cut off, leaving the
                                // folder that precedes it.
                                if (folderPath.contains(FMSettings.uploadResetName)) {
                                    folderPath = folderPath.substring(0, folderPath.indexOf(FMSettings.uploadResetName));
                                }
                                intent.putExtra("parentpath", folderPath);
                                // State is 1 for cloud items and 2 for all others.
                                intent.putExtra("State", item.DataSource == DataSourceType.CloudStorage ? 1 : 2);
                                mContext.startActivity(intent);
                            }
                        }
                    };
                    contentView.findViewById(LocalResource.getInstance().GetIDID("menu_delete")).setOnClickListener(listener);
                    contentView.findViewById(LocalResource.getInstance().GetIDID("menu_getinto")).setOnClickListener(listener);
                    contentView.findViewById(LocalResource.getInstance().GetIDID("menu_copypath")).setOnClickListener(listener);

                    // The popup is focusable, so it takes key input and touches outside it can
                    // close it.
                    mPopupWindow = new PopupWindow(contentView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    // Gives the window a background drawable, which PopupWindow needs on some
                    // platform versions before an outside touch will dismiss it.
                    mPopupWindow.setBackgroundDrawable(new ColorDrawable());

                    int[] point = PopupWindowUtil.calculatePopWindowPos(anchor, contentView);
                    // Moves the popup 20 pixels left of the position that PopupWindowUtil
                    // calculated.
                    point[0] = point[0] - 20;
                    mPopupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP,
                            point[0], point[1]);

                    break;
                default:
                    break;
            }
            // Returns false, so the Handler also runs its own handleMessage after this callback.
            return false;
        }
    });
    /**
     * Always shows a fresh dialog because it dismisses the previous one first. If the activity is
     * finishing, the dialog is not shown and prod stays null, so DestroyProgressBar then has
     * nothing to dismiss.
     */
    protected void ShowProgressBar(String title, int max, String message) {
        DestroyProgressBar();

        if (prod == null)
            prod = new android.app.ProgressDialog(getContext());

        prod.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        prod.setMessage(message);
        prod.setCanceledOnTouchOutside(false);
        if (!getActivity().isFinishing())
            prod.show();
        else
            prod = null;
    }

    public void DestroyProgressBar() {
        if (prod != null) {
            prod.dismiss();
            prod = null;
        }
    }

    /**
     * Does nothing for null or empty text or when the app is in the background. It shows a long
     * toast and shows the same toast again 2000 ms later to keep it on screen. Each call cancels
     * the previous timer, so only the latest message gets the repeat.
     */
    public void showToastInCenter(String msg) {
        if (msg == null || msg.equals("") || PackageUtil.isBackground(mContext))
            return;

        try {

            if (toastTimer != null) {
                toastTimer.cancel();
            }
            toastTimer = new Timer();

            final Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            toastTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.show();
                }
            }, 2000); // show once more after 2s

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelled and replaced on every showToastInCenter call.
     */
    private Timer toastTimer = null;

    /**
     * For local items, File.exists decides, and an exception counts as missing. Other items count
     * as present only when ObjID is nonzero and ObjItemDBCache finds it. If the item is missing,
     * the method shows a dialog with clear, cancel and open folder buttons and returns false at
     * once; the dialog's choices run later.
     */
    private boolean checkExist(ObjItem item, int position) {
        boolean result = false;
        if (item.DataSource == DataSourceType.LocalStorage)
        {
            try {

                result = (new File(item.ObjPath)).exists();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // The cache is created the first time a non-local item is checked and then reused.
            if(dbCache== null)
                dbCache= new ObjItemDBCache(mContext);

            if (item.ObjID != 0 && dbCache.GetSingleItemByObjID(item.ObjID) != null)
                result = true;
        }

        if(!result)
        {
            LocalResource local = LocalResource.getInstance();
            String folderPath = "";
            // Uses the same folder rule as the popup's open folder entry: backslash for cloud,
            // slash otherwise, cut at the upload marker.
            if (item.DataSource == DataSourceType.CloudStorage)
                folderPath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("\\"));
            else
                folderPath = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("/"));

            if (folderPath.contains(FMSettings.uploadResetName)) {
                folderPath = folderPath.substring(0, folderPath.indexOf(FMSettings.uploadResetName));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(LocalResource.getInstance().GetDrawableID("icon").intValue());
            builder.setTitle(getString(local.GetStringID("viewfinishederror_title")));
            builder.setMessage(String.format(local.GetString("viewfinishederror_miss"), folderPath));
            // The clear button does the same as the popup's delete: it removes the entry from the
            // list and the table and reloads when nothing is left.
            builder.setPositiveButton(local.GetStringID("finishedlist_selected_Clear"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    list.remove(position);
                    transFinishedTaskDBOperate.delete(item.CreatorID);

                    transFinishedTaskAdapter.notifyDataSetChanged();

                    if (transFinishedTaskAdapter.getM_Items().size() < 1) {
                        if (!NetworkManager.GetInternetState())
                            showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));

                        loadFromDB();
                    }
                    dialog.dismiss();
                }
            });

            builder.setNeutralButton(local.GetStringID("cancelTxt"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Copied into a final local so the button listener below can use it.
            final String parentPath = folderPath;
            // This button opens the parent folder with the same extras as the popup's open folder
            // entry.
            builder.setNegativeButton(local.GetStringID("viewfinishederror_hand1"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = ActivityBase.GetDestActiIntent("FileFolderList");
                    intent.putExtra("from", "TransferTaskAdapter");

                    intent.putExtra("parentpath", parentPath);
                    intent.putExtra("State", item.DataSource == DataSourceType.CloudStorage ? 1 : 2);
                    mContext.startActivity(intent);
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
        return result;
    }

    /**
     * Stays null until checkExist first handles a non-local item.
     */
    ObjItemDBCache dbCache = null;
}
