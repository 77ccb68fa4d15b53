/*
 * Shows a dialog for adding the current folder to the favorites list, renaming or removing saved
 * favorites, and opening one of them. The fragment arguments give the folder path, its name and a
 * mode, and the mode decides whether the header offers Add or Update. Favorites are read from the
 * local favorites table on a background thread, sorted, and handed to the main thread through one
 * Handler whose message codes drive the list and header changes; the same Handler is also given to
 * the list's adapter. Changes are written to the table, mirrored into the shared path-to-name map
 * in ApplicationBase, and reported to the hosting activity through its DoActionStateCallBack.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.example.filemanagermobileui.R;

import dhq.InterFace.ActionStateEnum;
import dhq.InterFace.DoActionStateCallBack;
import dhq.adapter.Adapter_favoriteList;
import dhq.common.data.FavoriteItem;
import dhq.common.data.FavoriteItemDBCache;
import dhq.common.ui.IconTextView;
import dhq.common.ui.VerdanaTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hosting activity must implement DoActionStateCallBack, which onAttach checks; that callback
 * is how adds, removals, folder opening and the closing refresh reach the activity.
 */
public class AddFavoritesDialogFragment extends DialogFragment{

    private DoActionStateCallBack dataCallback;
    private ListView listView;
    private String  objPath;
    private String objName;
    /**
     * Mode flag read by refreshCurrentView: 0 shows the Add header for the current folder, and any
     * other value shows Update with the add row hidden. Saving sets it to 1, and removing the
     * current folder's favorite sets it back to 0.
     */
    private int type;
    private  Context mContext;
    /**
     * Stays null until the first message 0 builds it, which is why the save handler sends 0
     * instead of 2 when no adapter exists yet.
     */
    private Adapter_favoriteList transFinishedTaskAdapter=null;
    private VerdanaTextView numView;
    private Button saveEditBtn;
    private TextView textViewTip;
    /**
     * Rows shown by the list, in display order, created in onAttach. The background loader never
     * touches it directly; it builds a separate list and swaps the contents in on the main thread.
     */
    private CopyOnWriteArrayList<FavoriteItem>list;
    private VerdanaTextView editStrView;
    private IconTextView editAllView;
    private VerdanaTextView titleView;
    private View mFenGeView;
    private VerdanaTextView action_str;
    private LinearLayout addcurrentLL;
    /**
     * Created with no explicit Looper, so it runs on the looper of the thread that constructs the
     * fragment. Codes: 0 builds a fresh adapter and shows the list, 1 shows the empty tip, 2
     * refreshes the existing adapter, 3 reloads from the table, 4 finishes a server sync, 5 only
     * redraws rows, and 12 opens the edit dialog for a row.
     */
    Handler loadDBUIMessage=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    listView.setVisibility(View.VISIBLE);
                    textViewTip.setVisibility(View.GONE);
                    listView.setEnabled(true);
                    // A new adapter is built each time code 0 arrives, so every full reload
                    // rebinds the list to the current contents of list and passes this Handler
                    // along to it.
                    transFinishedTaskAdapter = new Adapter_favoriteList(mContext, LocalResource.getInstance().GetIDID("view_detail"), list, loadDBUIMessage);
                    listView.setAdapter(transFinishedTaskAdapter);
                    listView.setEnabled(true);
                    if (transFinishedTaskAdapter != null){
                        transFinishedTaskAdapter.notifyDataSetChanged();
                    }
                    setItemsNum();
                    break;
                case 1:
                    // Empty state: the header is refreshed first because removing the last
                    // favorite may have just switched type back to 0.
                    refreshCurrentView();
                    listView.setVisibility(View.GONE);
                    textViewTip.setVisibility(View.VISIBLE);
                    listView.setEnabled(false);
                    setItemsNum();
                    break;
                case 2:
                    refreshCurrentView();
                    listView.setVisibility(View.VISIBLE);
                    textViewTip.setVisibility(View.GONE);
                    listView.setEnabled(true);

                    if (transFinishedTaskAdapter != null){
                        transFinishedTaskAdapter.notifyDataSetChanged();
                    }
                    setItemsNum();
                    break;
                case 3:
                    // Code 3 runs the same background reload that onResume uses.
                    loadFromDB();
                    break;
                case 4:
                    // Code 4 arrives from syncWithServer's worker thread after the download call
                    // returns; a network error is only reported as a toast, and the list is
                    // reloaded from the local table in either case before the spinner is closed.
                    if (!NetworkManager.GetInternetState()){
                        showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                    }
                    refreshCurrentView();
                    loadFromDB();
                    DestoryProgressBar();
                    break;
                case 5:
                    if (transFinishedTaskAdapter != null){
                        transFinishedTaskAdapter.notifyDataSetChanged();
                    }
                    break;
                case 12://edit favoritelist
                    // Code 12 carries the row index in arg1; that index is used to fetch the item
                    // and is kept for the edit dialog's later list update.
                    int pos = msg.arg1;
                    View view = (View)msg.obj;
                    FavoriteItem item=list.get(pos);

                    NewEditFavoriteItem(item,pos);
                    break;
            }
            return false;
        }
    });
    /**
     * Spinner shown during a server sync; ShowProgressBar and DestoryProgressBar keep at most one
     * instance alive.
     */
    private ProgressDialog prod=null;
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the activity cannot receive the callbacks, rather than
        // later on a button press.
        if (!(getActivity() instanceof DoActionStateCallBack)) {
            throw new IllegalStateException(
                    "DialogFragment of activity implements DoActionStateCallBack");
        }
        mContext=context;
        dataCallback=(DoActionStateCallBack) getActivity();
        // The list is created here, before onCreateDialog and onResume, so handlers and the loader
        // always find a non-null list.
        list=new CopyOnWriteArrayList<>();
        super.onAttach(context);
        // Resets the adapter's shared static edit flag so each opening of the dialog starts with
        // edit controls hidden.
        Adapter_favoriteList.isShownEdit=false;
    }
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A plain Dialog with a custom layout, centred and as wide as the screen; resetLayout
        // later overrides width and height from the screen size.
        Dialog dialog=new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LocalResource.getInstance().GetLayoutID("dialog_fragment_addtofavorites"));
        dialog.setCanceledOnTouchOutside(false);
        Window window=dialog.getWindow();
        if (window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        // Expected keys are objpath, objname and type; objPath must end up non-null, since
        // equalsIgnoreCase is called on it just below.
        Bundle bundle=getArguments();
        if (bundle != null){
            objPath =bundle.getString("objpath");
            objName=bundle.getString("objname");
            type=bundle.getInt("type");
        }

        titleView=dialog.findViewById(LocalResource.getInstance().GetIDID("title"));
        mFenGeView=dialog.findViewById(LocalResource.getInstance().GetIDID("fenge"));
        action_str = dialog.findViewById(LocalResource.getInstance().GetIDID("favorite_action_str"));
        addcurrentLL=dialog.findViewById(LocalResource.getInstance().GetIDID("addcurrentLL"));
        saveEditBtn=dialog.findViewById(LocalResource.getInstance().GetIDID("btnAddUpdate"));
        Button btnRemove=dialog.findViewById(LocalResource.getInstance().GetIDID("btnDelete"));
        EditText editText = dialog.findViewById(LocalResource.getInstance().GetIDID("editText"));
        IconTextView back_btn=dialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_empty_back"));
        IconTextView sync_btn=dialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_sync"));
        numView=dialog.findViewById(LocalResource.getInstance().GetIDID("num"));
        listView=dialog.findViewById(LocalResource.getInstance().GetIDID("favoriteitemlist"));
        textViewTip=dialog.findViewById(LocalResource.getInstance().GetIDID("textViewTip"));
        editStrView=dialog.findViewById(LocalResource.getInstance().GetIDID("editStrView"));
        editAllView=dialog.findViewById(LocalResource.getInstance().GetIDID("editALL"));
        // Both edit controls run the same toggle: flip the adapter's static edit flag, update the
        // on/off label, then send code 5 so the rows redraw with or without their edit controls.
        editStrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Adapter_favoriteList.isShownEdit){
                    Adapter_favoriteList.isShownEdit=false;
                    editAllView.setText(LocalResource.getInstance().GetString("favoritelist_stateoff"));
                }
                else {
                    Adapter_favoriteList.isShownEdit=true;
                    editAllView.setText(LocalResource.getInstance().GetString("favoritelist_stateon"));
                }
                Message msgChange=loadDBUIMessage.obtainMessage();
                msgChange.what=5;
                loadDBUIMessage.sendMessage(msgChange);
            }
        });
        editAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Adapter_favoriteList.isShownEdit){
                    Adapter_favoriteList.isShownEdit=false;
                    editAllView.setText(LocalResource.getInstance().GetString("favoritelist_stateoff"));
                }
                else {
                    Adapter_favoriteList.isShownEdit=true;
                    editAllView.setText(LocalResource.getInstance().GetString("favoritelist_stateon"));
                }
                Message msgChange=loadDBUIMessage.obtainMessage();
                msgChange.what=5;
                loadDBUIMessage.sendMessage(msgChange);
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        sync_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncWithServer();
            }
        });
        String newName;
        FavoriteItem tmpItem=null;
        try {
            // Looks up an existing favorite for this path; a failed lookup is logged and treated
            // like no saved favorite.
            tmpItem=new FavoriteItemDBCache(mContext).GetFavoritesOneItem(objPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        newName=objName;
        // A single backslash path gets the label Cloud Root and a double backslash Share Root, but
        // a saved custom name still wins on the next step.
        if (objPath.equalsIgnoreCase("\\")){
            newName="Cloud Root";
        }
        if (objPath.equalsIgnoreCase("\\\\")){
            newName="Share Root";
        }
        // For example, objName docs with a saved favorite named Work fills the box with Work; with
        // no saved entry it shows docs.
        newName=tmpItem != null ? tmpItem.customName : newName;

        editText.setText(newName);
        editText.setSingleLine(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        // Sets the header from the type argument before the dialog is first shown.
        refreshCurrentView();

        saveEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName=editText.getText().toString();
                // An empty name falls back to the folder's own name, so a favorite never gets an
                // empty custom name from here.
                if (newName.equalsIgnoreCase("")){
                    newName=objName;
                }
                // New entries start as unsynced; ifSynced is 0 until a server sync replaces the
                // table contents.
                FavoriteItem item=new FavoriteItem();
                item.ifSynced=0;
                item.customName=newName;
                item.favoriteFrom=1;
                item.appType=1;
                item.customId= ApplicationBase.getInstance().GetCustomID();
                item.path= objPath;
                item.name=objName;
                item.CreateTime=StringUtil.DateToStr(new Date());
                FavoriteItemDBCache ftb=new FavoriteItemDBCache(mContext);
                ftb.InsertItem(item,0);
                // The shared map is rebuilt from the whole table instead of patched, so it matches
                // the stored rows after the insert.
                ApplicationBase.favoriteList.clear();
                List<FavoriteItem> favoriteItemList=ftb.GetFavoritesItems();
                if (favoriteItemList != null) {
                    for (FavoriteItem texttitem:favoriteItemList){
                        ApplicationBase.favoriteList.put(texttitem.path, texttitem.customName);
                    }
                }
                // Lets the activity react to the add before the dialog switches itself into Update
                // mode.
                dataCallback.doWithAction(ActionStateEnum.addFavorite);
                type=1;
                refreshCurrentView();
                // The new item goes on top locally, matching the loader's rule that the current
                // folder's favorite is listed first.
                list.add(0,item);
                if (transFinishedTaskAdapter != null){
                    Message msg=loadDBUIMessage.obtainMessage();
                    msg.what=2;//显示list
                    loadDBUIMessage.sendMessage(msg);
                }else {
                    Message msg=loadDBUIMessage.obtainMessage();
                    msg.what=0;//显示list
                    loadDBUIMessage.sendMessage(msg);
                }
            }
        });
        // Tapping a row closes this dialog and asks the activity to open that favorite's path.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Guards clicks that arrive while the list is being cleared by a reload.
            if (list==null||list.size()==0){
                return;
            }
            FavoriteItem item=list.get(position);
            this.dismissAllowingStateLoss();
            dataCallback.doWithActionWithString(ActionStateEnum.openFolderByFavorite,new String[]{item.path});
        });
        return dialog;
    }
    /**
     * The strings come from the activity, so a sync that ends after the dialog has closed does
     * not need the fragment to be attached.
     */
    private void refreshCurrentView(){

        if (type== 0){

            titleView.setText(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_title")));
            action_str.setText(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_new_current")));
            saveEditBtn.setText("Add");
            action_str.setVisibility(View.VISIBLE);
            addcurrentLL.setVisibility(View.VISIBLE);
            mFenGeView.setVisibility(View.VISIBLE);
        }else {
            titleView.setText(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_title")));
            action_str.setText(mContext.getString(LocalResource.getInstance().GetStringID("favoritelist_edit_current")));
            saveEditBtn.setText("Update");
            addcurrentLL.setVisibility(View.GONE);
            action_str.setVisibility(View.GONE);
            mFenGeView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The dialog is resized from the new screen dimensions before the base class handles the
        // change.
        resetLayout();
        super.onConfigurationChanged(newConfig);
    }
    private void resetLayout(){
        // Landscape uses the screen height for both sides: on 2340x1080 the dialog is 1188 wide
        // and 972 high. Portrait uses fractions of each side: on 1080x2340 it is 918 wide and 1872
        // high.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;//宽度像素
        int screenHeight = dm.heightPixels;//高度像素
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();//获取dialog对应的window属性
        //设置大小适应屏幕,横竖屏时调整
        if (screenWidth>screenHeight){
            attributes.width = (int) ((float) screenHeight * 1.1f);
            attributes.height = (int) ((float) screenHeight * .9f);
        }
        else{
            attributes.width = (int) ((float) screenWidth * .85f);
            attributes.height = (int) ((float) screenHeight * .8f);
        }
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) attributes);
    }
    @Override
    public void onResume() {
        // The size is set and favorites are reloaded each time the fragment resumes, so returning
        // from another screen shows fresh data.
        resetLayout();
        loadFromDB();
        super.onResume();
    }
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }
    @Override
    public void onDetach() {
        // On detach the activity is asked to refresh its own favorite markers, covering every add,
        // rename or removal made while open.
        if (dataCallback != null){
            dataCallback.doWithAction(ActionStateEnum.refreshListViewByFavorite);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private void loadFromDB(){
        // Returns quietly before the dialog's views exist.
        if (listView == null){
            return;
        }
        // Taps are blocked while rows are swapped; code 0 enables the list again and code 1 leaves
        // it disabled.
        listView.setEnabled(false);
       new Thread(new Runnable() {
           @Override
           public void run() {
               // Read into a new list; the adapter's list is replaced on the UI thread below, so
               // the list view never sees it change without a notification.
               final CopyOnWriteArrayList<FavoriteItem> loaded = new CopyOnWriteArrayList<>();
               List<FavoriteItem> tmplist=new FavoriteItemDBCache(mContext).GetFavoritesItems();
               if (tmplist != null) {
                   loaded.addAll(tmplist);
               }


               // Sorted case-insensitively by custom name; a failure in the comparison, such as a
               // null name, is logged and the order read from the table is kept.
               if (loaded.size() > 1) {
                   try {
                       Collections.sort(loaded, new Comparator<FavoriteItem>() {
                           @Override
                           public int compare(FavoriteItem item1, FavoriteItem item2) {
                               if (item1.customName.toLowerCase().compareTo(item2.customName.toLowerCase())>0) {
                                   return 1;
                               } else {
                                   if (item1.customName.toLowerCase().compareTo(item2.customName.toLowerCase())==0) {
                                       return 0;
                                   } else {
                                       return -1;
                                   }
                               }
                           }
                       });
                   } catch (Exception ex) {
                       ex.printStackTrace();
                   }
               }

               // Posted just before the message that shows the result.
               Runnable replaceList = new Runnable() {
                   @Override
                   public void run() {
                       list.clear();
                       list.addAll(loaded);
                       if (transFinishedTaskAdapter != null) {
                           transFinishedTaskAdapter.notifyDataSetChanged();
                       }
                   }
               };

               // Message 1 shows the empty tip and the 0 item count; the replaceList runnable is
               // posted first so list is already empty when the count is read.
               if (loaded.size()==0){
                   loadDBUIMessage.post(replaceList);
                   Message msg=loadDBUIMessage.obtainMessage();
                   msg.what=1;//显示没有包提示
                   loadDBUIMessage.sendMessage(msg);
               }else {
                   // move the current folder's favorite to the top
                   int pos=-1;
                   int index=-1;
                   for (FavoriteItem item : loaded) {

                       index++;
                       if (item.path.equalsIgnoreCase(objPath)) {
                           pos=index;
                           break;
                       }
                   }
                   if (pos>0){
                       FavoriteItem item=loaded.get(pos);
                       loaded.remove(pos);
                       loaded.add(0, item);
                   }
                   // Posted to the same queue just ahead of code 0, so the adapter that code 0
                   // builds wraps the new rows.
                   loadDBUIMessage.post(replaceList);
                   Message msg=loadDBUIMessage.obtainMessage();
                   msg.what=0;//显示list
                   loadDBUIMessage.sendMessage(msg);
               }
           }
       }).start();
    }
    private void setItemsNum(){
        if (list==null)return;
        // Singular for exactly one row: 0 item, 1 item, 3 items.
        if (list.size()==0){
            numView.setText("0 item");
        }
        else if (list.size()==1){
            numView.setText("1 item");
        }else {
            numView.setText(list.size()+" items");
        }
    }
    private void syncWithServer(){
        // The title and type arguments are passed but only the message text is applied to the
        // spinner.
        ShowProgressBar("",0,LocalResource.getInstance().GetString("favoritelist_sync"));
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs the download off the main thread; the result is read back from the local
                // table when code 4 triggers loadFromDB.
                ApplicationBase.getInstance().apiUtil.getFavoritesDB(getActivity());
                Message msg=loadDBUIMessage.obtainMessage();
                msg.what=4;
                loadDBUIMessage.sendMessage(msg);
            }
        }).start();
    }

    /**
     * To show the Loading Image init
     */
    public void ShowProgressBar(String title, int type, String msgContent){

        // Any spinner already open is dismissed first, so a fresh one is always created below.
        DestoryProgressBar();
        if (prod == null){
            prod = new ProgressDialog(getActivity());
        }
        prod.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prod.setMessage(msgContent);
        prod.setCanceledOnTouchOutside(false);

        // The spinner is not shown if the activity is finishing, and the reference is dropped so
        // DestoryProgressBar has nothing to dismiss.
        if (!getActivity().isFinishing()){
            prod.show();
        }
        else{
            prod = null;
        }
    }
    /**
     * 销毁进度条
     */
    public void DestoryProgressBar(){
        if (prod != null){
            prod.dismiss();
            prod = null;

        }
    }
    private Timer toastTimer = null;
    /**
     * 在中间显示toast信息
     */
    public void showToastInCenter(String msg){
        // Skips empty text, and skips showing anything while the app is in the background.
        if (msg != null && !msg.equals("") && !PackageUtil.isBackground(mContext)){
            try {
                if (toastTimer != null){
                    toastTimer.cancel();
                }
                toastTimer = new Timer();
                final Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The same toast is shown again after 2000 ms so a long toast stays visible
                // longer; a new call cancels the pending repeat of the previous one.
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
    }

    /**
     * Opens the rename dialog for the row at pos: Remove deletes the favorite, Update renames it,
     * and the neutral button closes it. pos is the index at the moment the dialog opened, and both
     * action buttons change list at that index.
     */
    protected void NewEditFavoriteItem(FavoriteItem item,int pos){
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(LocalResource.getInstance().GetStringID("favoritelist_edit_title")));
        LinearLayout ll = (LinearLayout)getLayoutInflater().inflate(
                LocalResource.getInstance().GetLayoutID("input_message_des"),
                null);
        EditText editText = ll.findViewById(LocalResource.getInstance().GetIDID("editText"));
        TextView pathView= ll.findViewById(LocalResource.getInstance().GetIDID("pathView"));
        // The path is wrapped in double quotes and inserted into the localized path label.
        pathView.setText(String.format(LocalResource.getInstance().GetString("favoritelist_path_edit"),"\""+item.path+"\""));
        final FavoriteItem currentFolder=item;
        editText.setSingleLine(true);
        editText.setText(item.customName);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.selectAll();
        editText.setSelectAllOnFocus(true);
        builder.setView(ll);
        builder.setNegativeButton("Remove",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the table row and the shared map entry by path, the key used for
                // favorites in this class.
                new FavoriteItemDBCache(mContext).deleteFavoritebyTagIt(item.path);
                ApplicationBase.favoriteList.remove(item.path);
                // Removing the current folder's favorite tells the activity and switches back to
                // Add mode, which the following code 1 or 2 applies through refreshCurrentView.
                if (item.path.equalsIgnoreCase(objPath)){
                    dataCallback.doWithAction(ActionStateEnum.deleteFavorite);
                    type=0;
                }
                if (list!=null){
                    // After removal a non-empty list just redraws with code 2, and an empty one
                    // switches to the empty tip with code 1.
                    list.remove(pos);
                    if (list.size()>0){
                        Message msg=loadDBUIMessage.obtainMessage();
                        msg.what=2;//显示list
                        loadDBUIMessage.sendMessage(msg);
                    }else {
                        Message msg=loadDBUIMessage.obtainMessage();
                        msg.what=1;//显示没有包提示
                        loadDBUIMessage.sendMessage(msg);
                    }
                }

            }
        });
        builder.setPositiveButton("Update",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty name falls back to the folder's own name, as in the Add path.
                String newName=editText.getText().toString();
                if (newName.equalsIgnoreCase("")){
                    newName=currentFolder.name;
                }
                FavoriteItem item=new FavoriteItem();
                item.ifSynced=0;
                item.customName=newName;
                item.favoriteFrom=1;
                item.appType=1;
                item.customId= ApplicationBase.getInstance().GetCustomID();
                item.path= currentFolder.path;
                item.name=currentFolder.name;
                item.CreateTime=StringUtil.DateToStr(new Date());
                FavoriteItemDBCache ftb=new FavoriteItemDBCache(mContext);
                // The update builds a new item with the same path and a fresh creation time,
                // resets ifSynced to 0, then rebuilds the shared map from the table.
                ftb.updateItem(item,0);
                ApplicationBase.favoriteList.clear();
                List<FavoriteItem> favoriteItemList=ftb.GetFavoritesItems();
                if (favoriteItemList != null) {
                    for (FavoriteItem texttitem:favoriteItemList){
                        ApplicationBase.favoriteList.put(texttitem.path, texttitem.customName);
                    }
                }
                // The row is replaced in place, so the list keeps its order without a reload.
                if (list!=null){
                    list.remove(pos);
                    list.add(pos,item);
                }
                Message msg=loadDBUIMessage.obtainMessage();
                msg.what=2;//显示list
                loadDBUIMessage.sendMessage(msg);
            }
        });
        builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Besides closing the dialog, the neutral button also toggles the soft keyboard.
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            0);

            }
        });
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        builder.create().show();
    }

}
