/*
 * Shows a bottom-anchored dialog that lets the user settle a conflict on one transfer task,
 * identified by the task id in the fragment arguments. The "errorType" argument picks the variant:
 * 0 means a locked file, so only rename and discard are offered; anything else means a changed
 * file, which also allows overwrite. Overwrite and rename update the task row through
 * TransferTaskDBOperate, then pause, clear and restart the shared TransferTaskManager on a daemon
 * thread. Rename and discard also drop the matching FileSaveBackDBCache entry and report back to
 * the hosting activity, which onAttach requires to implement the callback interface.
 */
package dhq.filemanagerforandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dhq.base.DialogDownloadCancellableActivity;
import dhq.common.data.FileSBItem;
import dhq.common.data.FileSaveBackDBCache;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.ui.IconTextView;
import dhq.common.ui.LoadingInfo;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.TransferTaskManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ResoveConflictDialogFragment extends DialogFragment {
    /**
     * Chosen in onCreateDialog from the "errorType" argument: byLocked when it is 0, byChanged
     * otherwise; byLocked hides the overwrite button.
     */
    public enum ConflictType{
        byChanged,
        byLocked
    }
     /**
      * Overwrite and rename store their name() on the task through taskMeetErrorWithAction; both
      * the rename and discard paths report abandon to the callback.
      */
     public enum ResolveType{
        overwrite,
        rename,
        abandon
    }
    /**
     * Implemented by the hosting activity; savePath is the destination with the ":resetname:"
     * marker turned into a backslash, and the long task id arrives narrowed to int.
     */
    public interface  DialogFragmentResolveCallbackWithActions{
        public void resolveConflicts(ResolveType type,int mTaskTag,String savePath);

    }
    private DialogFragmentResolveCallbackWithActions actionCallback;
    /**
     * Gates the close button, onCancel and showMessageDialog; a null value counts as no task
     * running.
     */
    AsyncTask<Void, String, FuncResult<Boolean>> mAsyncTask;
    /**
     * Reset to false on every attach; the close button dismisses only while this is false or no
     * task is set.
     */
    private boolean isDoingInBack = false;
    private Context mContext;
    /**
     * Read from the "mTaskTag" argument; stays 0 when the fragment has no arguments.
     */
    private  long mTaskTag;
    @Override
    public void onAttach(Context context) {
        // Checked against getActivity() before super.onAttach, so a host that lacks the callback
        // fails at attach time rather than on a later click.
        if (!( getActivity()instanceof ResoveConflictDialogFragment.DialogFragmentResolveCallbackWithActions))
            throw new IllegalStateException("DialogFragment of activity implements DialogFragmentRateCallbackWithActions");
        mContext = context;
        isDoingInBack =false;
        // The cast is safe here because of the check above; the callback is held for the
        // fragment's lifetime.
        actionCallback = (DialogFragmentResolveCallbackWithActions) getActivity();
        super.onAttach(context);

    }
    @Override
    public void onResume() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayRectWidth = displayMetrics.widthPixels;
        int displayRectheight = displayMetrics.heightPixels;
        WindowManager.LayoutParams  params =  getDialog().getWindow().getAttributes();
        // Width is the shorter screen side, so the dialog stays the same in both orientations:
        // 1080x2400 and 2400x1080 both give 1080. This runs after onCreateDialog and replaces its
        // MATCH_PARENT width.
        params.width =  Math.min(displayRectheight,displayRectWidth) ;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Plain Dialog with the shared bottom style and no title bar; a touch outside does not
        // dismiss it, so the user must pick an action or use close.
        Dialog progressDialog = new Dialog(getActivity(), dhq.common.ui.R.style.BottomDialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.conflict_view);
        progressDialog.setCanceledOnTouchOutside(false);

        Window window = progressDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Anchored to the bottom at full width until onResume narrows it.
            lp.gravity = Gravity.BOTTOM;
             lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(lp);
        }
        String cloudPath="";
        ConflictType conflictType= ConflictType.byChanged;
        Bundle args = getArguments();
        if(null!= args) {
             mTaskTag = args.getLong("mTaskTag");
             cloudPath= args.getString("cloud_path");
             // Bundle.getInt returns 0 for a missing key, so arguments without "errorType" also
             // select the locked variant.
             if( 0 == args.getInt("errorType")){
                 conflictType= ConflictType.byLocked;
             }else {
                 conflictType= ConflictType.byChanged;
             }
        }
        LoadingInfo rl =  (LoadingInfo) progressDialog.findViewById(R.id.rating_loading);
        TextView titleText = (TextView)window.findViewById(R.id.description);
        TextView solveMsg = (TextView)window.findViewById(R.id.solveMsg);

        TextView cloudPathText = (TextView)window.findViewById(R.id.cloudFilePath);
        // An empty or absent cloud path hides the path line entirely.
        if(TextUtils.isEmpty(cloudPath)){
            cloudPathText.setVisibility(View.GONE);
        }else {
            // Shown with the marker replaced by a backslash, e.g. "docs:resetname:a.txt" is
            // displayed as "docs\a.txt".
            cloudPathText.setText(cloudPath.replace(":resetname:","\\"));

        }
        // The locked variant moves its text into the title view and hides the description line;
        // the changed variant keeps the default title.
        if(conflictType == ConflictType.byLocked) {
            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText(getString(R.string.conflict_modified_by_other_lock));
            titleText.setVisibility(View.GONE);

            solveMsg.setText(getString(R.string.conflict_modified_by_other_lock_Des));
        } else {
            titleText.setText(getString(R.string.conflict_modified_by_other_change));
            solveMsg.setText(getString(R.string.conflict_modified_by_other_change_Des));

        }
        // The close button is set up only when a context was stored in onAttach; its drawables and
        // label are looked up by name through LocalResource.
        if(mContext != null){
            IconTextView closeBtn = (IconTextView)window.findViewById(R.id.closeBtn);
            closeBtn.setBackground(mContext.getDrawable(LocalResource.getInstance().GetDrawableID("bg_edittext_clickable2")));
            // View.setForeground exists only from API 23 (M), so older devices get the background
            // without the ripple.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                closeBtn.setForeground(mContext.getDrawable(LocalResource.getInstance().GetDrawableID("cus_ripple")));
            }
            closeBtn.setText(LocalResource.getInstance().GetString("selectback"));
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes only when no background task is set or none is flagged as running.
                    if (mAsyncTask == null || isDoingInBack==false) {
                        dismissAllowingStateLoss();

                    }

                }
            });
        }
         Button overwrite  =(Button) window.findViewById(R.id.overwrite);
        Button rename  =(Button) window.findViewById(R.id.renameup);
        Button discard  =(Button) window.findViewById(R.id.discard);
        // With overwrite hidden, the remaining buttons are laid out side by side.
        if(conflictType == ConflictType.byLocked) {
            overwrite.setVisibility(View.GONE);
            LinearLayout btnsO = (LinearLayout)window.findViewById(R.id.btnsOuter);
            btnsO.setOrientation(LinearLayout.HORIZONTAL);

        }else {
            overwrite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Database and transfer-manager work runs on a daemon thread, and the dialog
                    // dismisses at once without waiting for it.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TransferTaskDBOperate transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                            TransferTaskData task = transferFileDBOperate.getTransferTaskWithTaskID(mTaskTag);
                            // The overwrite action is recorded and written back with update before
                            // the shared manager, created on first use if absent, is paused,
                            // cleared and restarted.
                            task.taskMeetErrorWithAction(ResolveType.overwrite.name());
                            transferFileDBOperate.update(task);
                            if (ApplicationBase.getInstance().transTskManager == null)
                                ApplicationBase.getInstance().transTskManager = new TransferTaskManager(ApplicationBase.getInstance().getApplicationContext());
                            ApplicationBase.getInstance().transTskManager.setCustomID(ApplicationBase.getInstance().Customer.CustomerID);
                            ApplicationBase.getInstance().transTskManager.pausedAll();
                            ApplicationBase.getInstance().transTskManager.clearAllTasks();
                            ApplicationBase.getInstance().StartTransferTasks();
                        }
                    });
                    thread.setDaemon(true);
                    thread.start();
                    dismissAllowingStateLoss();
                }
            });

        }
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is read on the UI thread each time rename is pressed.
                TransferTaskDBOperate transferFileDBOperate = new TransferTaskDBOperate(mContext, ApplicationBase.getInstance().GetCustomID());
                TransferTaskData task = transferFileDBOperate.getTransferTaskWithTaskID(mTaskTag);

                String desPath=task.getDestFolderPath();
                String local = task.getFilePath();
                // Rename works only when the destination holds the marker; splitS[0] is the folder
                // and splitS[1] the file name, e.g. "docs:resetname:a.txt" gives "docs" and
                // "a.txt". Without the marker the click does nothing.
                if(desPath.contains(":resetname:")){
                    String[] splitS = desPath.split(":resetname:");
                    String fileName = splitS[1];
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(LocalResource.getInstance().GetString("conflict_resolve_rename_title"));
                    LinearLayout viewInput = (LinearLayout)getLayoutInflater().inflate(R.layout.input_message2,null);
                    final EditText editText = (EditText) viewInput.findViewById(R.id.editText);
                     editText.setSingleLine(true);
                    editText.setText(fileName);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    // The soft keyboard is requested from a Timer thread 998 ms after the prompt
                    // is built.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(editText, 0);
                        }
                    }, 998);
                    // The whole current name is selected so typing replaces it.
                    editText.selectAll();
                    editText.setSelectAllOnFocus(true);
                    builder.setView(viewInput);

                    builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_submit"), new
                            DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                String folderNewName = editText.getText().toString().trim();
                                // The new remote path joins the folder and the trimmed name with a
                                // backslash, e.g. "docs" and "b.txt" give "docs\b.txt"; if
                                // ObjItemDBCache already holds an item at that path, a toast
                                // reports it and nothing is renamed.
                                String tartPath = splitS[0]+'\\'+folderNewName;
                                ObjItemDBCache db = new ObjItemDBCache(ApplicationBase.getInstance().getApplicationContext());
                                ObjItem item =  db.GetSingleItemByPath(tartPath);
                                if(item != null){
                                    String name =  LocalResource.getInstance().GetString("conflict_resolve_rename_exist");
                                    String msg =String.format(name,folderNewName);
                                    Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();

                                }else {
                                    File localF = new File(local);
                                    // renameFile2 yields the renamed file's path, or null, in
                                    // which case nothing else happens and the conflict dialog
                                    // stays open.
                                    String strNewPath = FileUtil.renameFile2(localF, folderNewName);
                                    if (strNewPath != null) {
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The old row is deleted before the task is changed
                                                // and added again, now with source deletion on, the
                                                // rename action, the destination reduced to the
                                                // folder, and the renamed local path.
                                                transferFileDBOperate.delete(task);
                                                task.setShouldDeleteSource(true);
                                                task.taskMeetErrorWithAction(ResolveType.rename.name());
                                                task.setDestFolderPath(splitS[0]);
                                                task.setFilePath(strNewPath);
                                                transferFileDBOperate.add(task);
                                                if (ApplicationBase.getInstance().transTskManager == null)
                                                    ApplicationBase.getInstance().transTskManager = new TransferTaskManager(ApplicationBase.getInstance().getApplicationContext());
                                                ApplicationBase.getInstance().transTskManager.setCustomID(ApplicationBase.getInstance().Customer.CustomerID);
                                                ApplicationBase.getInstance().transTskManager.pausedAll();
                                                ApplicationBase.getInstance().transTskManager.clearAllTasks();
                                                ApplicationBase.getInstance().StartTransferTasks();
                                               // The save-back entry keyed by the original
                                               // destination is removed along with its file.
                                               FileSaveBackDBCache    fsbCache = new FileSaveBackDBCache(ApplicationBase.getInstance().getApplicationContext());
                                               String pathReal = desPath.replace(":resetname:","\\");
                                                // The key is the customer id, "%" and the path with
                                                // forward slashes; every "//" becomes "share/".
                                                // Example: id "42" and "\\x\f.txt" give
                                                // "42%//x/f.txt", then "42%share/x/f.txt".
                                                String partPath = ApplicationBase.getInstance().GetCustomID() + "%" + pathReal.replace("\\", "/");
                                                if (partPath.contains("//"))
                                                {
                                                    partPath = partPath.replace("//", "share/");
                                                }
                                                FileSBItem sbItem = fsbCache.GetSingleItemByPartPath(partPath);
                                                if (sbItem != null)
                                                {
                                                    FileUtil.delete(sbItem.FilePath);
                                                    fsbCache.deleteItemByPath(sbItem.FilePath);
                                                }
                                                if(actionCallback != null){
                                                    // Reported from the background thread with the
                                                    // original destination, not the renamed one.
                                                    actionCallback.resolveConflicts(ResolveType.abandon,(int)mTaskTag,pathReal);
                                                }

                                            }
                                        });
                                        thread.setDaemon(true);
                                        thread.start();
                                        dismissAllowingStateLoss();

                                    }
                                }
                            }
                        });
                    // Cancel closes only the name prompt; the conflict dialog stays open.
                    builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
                    builder.create().show();

                }

            }
        });
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard asks for confirmation first; nothing changes until the positive button
                // is pressed.
                androidx.appcompat.app.AlertDialog.Builder builder =  new androidx.appcompat.app.AlertDialog.Builder(mContext);
                builder.setTitle(LocalResource.getInstance().GetStringID("conflict_resolve_discard_title"));
                builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
                builder.setMessage(LocalResource.getInstance().GetString("conflict_resolve_discard_content"));
                builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TransferTaskDBOperate transferFileDBOperate = new
                                        TransferTaskDBOperate(mContext,
                                        ApplicationBase.getInstance().GetCustomID());
                                // Unlike overwrite and rename, this work runs on the UI thread
                                // inside the click handler.
                                TransferTaskData task = transferFileDBOperate.getTransferTaskWithTaskID(mTaskTag);
                                String desPath=task.getDestFolderPath();
                                desPath = desPath.replace(":resetname:","\\");
                                FileSaveBackDBCache fsbCache = new
                                        FileSaveBackDBCache(ApplicationBase.getInstance().getApplicationContext());
                                // Same key derivation as in the rename path, e.g.
                                // "42%share/x/f.txt".
                                String partPath = ApplicationBase.getInstance().GetCustomID() + "%" + desPath.replace("\\", "/");
                                if (partPath.contains("//")){
                                    partPath = partPath.replace("//", "share/");
                                }
                                FileSBItem sbItem = fsbCache.GetSingleItemByPartPath(partPath);
                                if (sbItem != null){
                                    FileUtil.delete(sbItem.FilePath);
                                    fsbCache.deleteItemByPath(sbItem.FilePath);
                                }

                                // The host is told about the discard before the cached object is
                                // looked up.
                                if(actionCallback != null){
                                    actionCallback.resolveConflicts(ResolveType.abandon,(int)mTaskTag,desPath);
                                }
                                ObjItemDBCache objCache= new ObjItemDBCache(ApplicationBase.getInstance().getApplicationContext());
                                ObjItem item = objCache.GetSingleItemByPath(desPath);
                                // When a cached object exists at the destination, the download
                                // activity is opened in "cache" mode with that item under request
                                // code 23 and the dialog is dismissed; otherwise the conflict
                                // dialog stays open.
                                if(item != null ) {
                                    Intent intent = new Intent(mContext, DialogDownloadCancellableActivity.class);
                                    intent.putExtra("type", "cache");
                                    intent.putExtra("objItem", item);
                                    startActivityForResult(intent, 23);
                                    dismissAllowingStateLoss();
                                }
 }
                        });
                builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                            }
                        });
                builder.create().show();
            }
        });
        return progressDialog;
    }

    /**
     * Only delegates to the default dismissal handling.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel, such as back, is passed on only when no task is set or it was already
        // cancelled; otherwise the dialog stays.
        if (mAsyncTask == null || mAsyncTask.isCancelled()) {
            super.onCancel(dialog);
        }
    }


    /**
     * The Ok button cancels a running background task and dismisses this fragment; with no task
     * set, it only closes the alert. The Cancel button adds no action beyond the alert closing
     * itself.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("CameraFTP Viewer");
        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
                    mAsyncTask.cancel(true);
                    dismissAllowingStateLoss();
                }
            }
        });

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

       builder.create().show();
    }
}
