/*
 * Creates a new text file in a folder, or edits an existing one, on local storage or a cloud store
 * reached through an IFileAPI. Each onResume without kept edits calls loadText, which sets up the
 * screen from the intent's parentItem and starts a thread that streams the file named by the
 * static contentStr into the editor through the RefreshUI handler, in chunks of 50 lines. A later
 * pause or resume can stop that thread by setting byPaused or by replacing refreshUI. The save bar
 * acts as the unsaved-changes flag: text watchers show it on edits, loading and saving hide it,
 * and back, pause and resume act on its visibility. Saving writes the local file, or for cloud
 * items a cached copy that a background thread then uploads to the item's cloud folder.
 */
package dhq.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dhq.common.api.APILocalFileUtil;
import dhq.common.api.IFileAPI;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.EncodingDetect;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.printer.DHQPrintManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ShowStateCallBack so that ApplicationBase.maskCall, set in onResume and cleared in
 * onPause, can report connectivity changes to stateChange while this screen is in front.
 */
public class NewEditFileBase extends FMActivityBase implements ShowStateCallBack {
    /**
     * Path of a local file to show, set outside this class. loadText reads it with FileInputStream
     * only when the item is a file, and the print actions pass it on. Being static, it outlives
     * the activity and is shared by every instance.
     */
    public static String contentStr = "";
    /**
     * Set to true just before trySaveFile starts its upload thread, and back to false right after
     * start() returns.
     */
    public static boolean uploadTemp = false;
    /**
     * API used for delete and upload. loadText picks an APILocalFileUtil for local items and the
     * inherited apiUtil otherwise; the upload thread switches it to apiUtil for decrypted copies.
     */
    private IFileAPI fileAPI = null;
    /**
     * Handler of the current load. It is volatile because the loader thread compares its own
     * handler with this field to see whether it was superseded, and onResume nulls it to stop an
     * older load.
     */
    private volatile Handler refreshUI = null;
    private Context mContext = null;
    /**
     * Inline loading indicator: shown by message 4, hidden by message 5, and looked up only at the
     * end of loadText.
     */
    RelativeLayout loadingbar = null;
    /**
     * Written by onPause on the UI thread, then read and cleared by the loader thread, which stops
     * before reading its next line when it sees true.
     */
    private volatile boolean byPaused = false;
    /**
     * Set when sharing starts, so that the pause caused by the share screen shows a sharing
     * placeholder instead of an empty editor. Reset on any resume that does not keep edits.
     */
    private boolean bySharedProcess = false;
    /**
     * Set in onPause when the save bar is shown (unsaved edits), so that onResume keeps the text
     * instead of rereading the file.
     */
    private boolean keepEdits = false;
    /**
     * Request code of the storage-access result handled in onActivityResult.
     */
    private static final int REQ_CODE_REQUESTPERMITION = 3;
    /**
     * Charset name used both to read and to write the file. It starts as UTF-8 and is replaced by
     * the detected encoding when loadText opens contentStr, so a save writes the text back in the
     * charset it was read with.
     */
    String formt = "UTF-8";

    /**
     * Inflates the layout and wires the clicks once. The text itself is loaded in onResume, which
     * always follows onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("neweditfile"));
        mContext = this;
        // Fills the inherited currentObjItem that onResume and stateChange read for the data
        // source.
        currentObjItem = (ObjItem) getIntent().getSerializableExtra("parentItem");
        initClickAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unsaved edits kept at pause are not replaced by the file.
        if (!keepEdits) {
            // Dropping queued chunk messages and nulling the handler makes a loader thread from an
            // earlier load stop at its next check, because its handler no longer matches
            // refreshUI.
            if(refreshUI!=null){
                refreshUI.removeMessages(0);
                refreshUI = null;
            }
            byPaused = false;
            bySharedProcess = false;
            EditText contentET = findViewById(LocalResource.getInstance().GetIDID("neweditfile_content"));
            // Empties the editor before the new load appends chunks, so text from an earlier load
            // is not repeated.
            contentET.setText("");

            loadText();
        }

        // Routes connectivity callbacks to stateChange while this screen is active; onPause
        // removes the registration.
        ApplicationBase.maskCall = this;
        checkNetWorkSelf();

        // The offline tip concerns remote items only; for local storage its visibility is left as
        // the layout sets it.
        View staticTipView = findViewById(LocalResource.getInstance().GetIDID("offlineTip"));
        if(currentObjItem.DataSource!=DataSourceType.LocalStorage) {
            if (!ApplicationBase.getInstance().HostReachable) {
                staticTipView.setVisibility(View.VISIBLE);
            } else {
                staticTipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EditText contentET = findViewById(LocalResource.getInstance().GetIDID("neweditfile_content"));

        // Without unsaved edits (the save bar is hidden), pausing clears the editor, so the text
        // is reread from the file on resume; while sharing, a placeholder is shown instead.
        // Unsaved edits stay in the editor, and onResume keeps them.
        keepEdits = findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_ll")).getVisibility() == View.VISIBLE;
        // Only without kept edits does the pause flag go up, which also ends a running load at its
        // next line.
        if (!keepEdits) {
            byPaused = true;
            if(!bySharedProcess) {
                contentET.setText("");
            }else {
                contentET.setText(LocalResource.getInstance().GetString("sharingnow"));
            }
        }
        // Message 5 hides the loading bar and the progress bar, so neither stays up while the
        // screen is away.
        if(refreshUI!=null) {
            Message msg = refreshUI.obtainMessage();
            msg.what = 5;
            refreshUI.sendMessage(msg);
        }

        ApplicationBase.maskCall = null;
    }

    /**
     * Connectivity callback. A result of 0 starts a server availability check on a new thread; any
     * other value refreshes the offline tip from HostReachable on the UI thread, again only for
     * non-local items.
     */
    @Override
    public void stateChange(int result) {
        if (result == 0) {
            new Thread(() -> {
                CheckRemoteServer.GetAvailableServer(true);
            }).start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View staticTipView = findViewById(LocalResource.getInstance().GetIDID("offlineTip"));
                    if (staticTipView != null) {
                        Log.e("HostReachable = " , String.valueOf(ApplicationBase.getInstance().HostReachable));
                        if(currentObjItem.DataSource!=DataSourceType.LocalStorage) {
                            staticTipView.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets up the screen from the intent extras and starts the background load. It runs on every
     * resume that keeps no edits, so each call creates a new RefreshUI and adds new text watchers.
     */
    private void loadText() {
        final EditText filenameET = findViewById(LocalResource.getInstance().GetIDID("neweditfile_filename"));
        final EditText contentET = findViewById(LocalResource.getInstance().GetIDID("neweditfile_content"));
        ObjItem parentItem = (ObjItem) this.getIntent().getSerializableExtra("parentItem");
        String neworedit = (String) this.getIntent().getSerializableExtra("neworedit");
        LinearLayout delete_ll = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("neweditfile_delete_ll"));
        LinearLayout share_ll = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("neweditfile_share_ll"));
        LinearLayout detail_ll = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("neweditfile_detail_ll"));
        // Edit mode makes the name read-only and offers delete, share and details; a missing or
        // other neworedit value hides those three actions.
        if(neworedit!=null && neworedit.equalsIgnoreCase("edit")){
            filenameET.setClickable(false);
            filenameET.setFocusable(false);
            delete_ll.setVisibility(View.VISIBLE);
            share_ll.setVisibility(View.VISIBLE);
            detail_ll.setVisibility(View.VISIBLE);
        }else{
            delete_ll.setVisibility(View.GONE);
            share_ll.setVisibility(View.GONE);
            detail_ll.setVisibility(View.GONE);
        }

        // ObjType 0 means parentItem is a folder and a new file is being created in it; ObjType 1
        // means parentItem is the file being edited.
        if (parentItem != null && parentItem.ObjType == 0) {
            setTitle(LocalResource.getInstance().GetStringID("neweditfile_title"));
            filenameET.setVisibility(View.VISIBLE);
        } else {
            filenameET.setVisibility(View.VISIBLE);
        }

        // Local items go through the local file API, every other data source through the inherited
        // apiUtil.
        if (parentItem != null && parentItem.DataSource == DataSourceType.LocalStorage){
            fileAPI = new APILocalFileUtil();
        }
        else {
            fileAPI = apiUtil;
        }

        TextView filePathTV = findViewById(LocalResource.getInstance().GetIDID("neweditfile_text_filepath"));
        String filename = null;
        if (parentItem != null) {
            if (parentItem.ObjType == 1) {
                // The name field shows the file name without its last extension, e.g. notes.txt
                // gives notes. saveFileOnly takes ObjName for existing files, so for them this
                // field is for display only.
                filename = parentItem.ObjName.substring(0, parentItem.ObjName.lastIndexOf("."));
                if (parentItem.DataSource == DataSourceType.CloudStorage) {
                    String filepath = parentItem.ObjPath.substring(0, parentItem.ObjPath.lastIndexOf("\\"));
                }
                if (parentItem.DataSource == DataSourceType.LocalStorage) {
                    String filepath = parentItem.ObjPath.substring(0, parentItem.ObjPath.lastIndexOf("/"));
                }
                // Both cases show the item's full path; for a folder, that is where the new file
                // will go.
                filePathTV.setText(parentItem.ObjPath);
            } else {
                filePathTV.setText(parentItem.ObjPath);
            }
        }

        filenameET.setText(filename);

        final LinearLayout saveLinearLayout = findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_ll"));
        // New file: focus the name field, select its text and raise the soft keyboard once, after
        // about one second.
        if (parentItem != null && parentItem.ObjType == 0) {
            filenameET.setFocusable(true);
            filenameET.setFocusableInTouchMode(true);
            filenameET.requestFocus();
            // The task runs once and then cancels its own timer, which ends the timer thread.
            final Timer timer = new Timer();
            // Show the soft keyboard after a short delay
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) filenameET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) inputManager.showSoftInput(filenameET, 0);
                    timer.cancel();
                }
            }, 998);
            filenameET.selectAll();
        } else {
            // An existing file starts with the save bar hidden, since no edit is pending yet.
            saveLinearLayout.setVisibility(View.GONE);
            filenameET.clearFocus();
        }

        // New handler for this load; onResume nulled the previous one, so messages from an older
        // loader are ignored.
        refreshUI = new RefreshUI(contentET);
        // Nothing is read when contentStr is null or empty, or when parentItem is a folder.
        if (NewEditFileBase.contentStr != null && !"".equalsIgnoreCase(contentStr)) {
            if (parentItem != null && parentItem.ObjType == 1) {
                try {
                    final InputStream inputStream = new FileInputStream(contentStr);
                    // The encoding is detected before the thread starts, so getString and any
                    // later save use the same charset.
                    formt = EncodingDetect.getJavaEncode(contentStr);
                    Thread loadTextThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getString(inputStream, contentET);
                        }
                    });
                    loadTextThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Any change to the name marks the file as unsaved by showing the save bar.
        filenameET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LinearLayout l = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_ll"));
                l.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Every change to the text shows the save bar, including chunks appended by RefreshUI;
        // RefreshUI hides the bar again after each append.
        contentET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LinearLayout l = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_ll"));
                l.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (parentItem != null && parentItem.ObjType == 1) {
            saveLinearLayout.setVisibility(View.GONE);
            filenameET.clearFocus();
        }

        // The loader's message 4 is handled on the UI thread only after loadText returns, so
        // loadingbar is assigned by the time RefreshUI uses it.
        loadingbar = (RelativeLayout) findViewById(LocalResource.getInstance().GetIDID("loadingbar"));
    }

    /**
     * A shown save bar means unsaved changes, so back asks before leaving; otherwise the activity
     * closes at once.
     */
    private void backClick() {
        HideKeyboard();
        LinearLayout saveLinearLayout = findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_ll"));
        if (saveLinearLayout.isShown()) {
            confirmQuit();
        } else {
            this.finish();
        }
    }

    /**
     * Yes saves through saveFileOnly with no view and keeps the screen open; No drops the edits
     * and finishes.
     */
    private void confirmQuit() {
        AlertDialog.Builder downBuilder = new AlertDialog.Builder(this);
        downBuilder.setTitle(LocalResource.getInstance().GetStringID("neweditfile_unsave_title"));
        downBuilder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        String message = LocalResource.getInstance().GetString("neweditfile_unsave_content");
        downBuilder.setMessage(message);
        downBuilder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveFileOnly(null);
                    }
                });
        downBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
                finish();
            }
        });
        downBuilder.create().show();
    }

    /**
     * Deletes the intent's item, which in edit mode is the file open in the editor.
     */
    private void deleteOneObj() {
        ObjItem item = (ObjItem) this.getIntent().getSerializableExtra("parentItem");
        this.DeleteObjItem(item);
    }

    /**
     * The flag makes the pause caused by the share screen show the sharing placeholder instead of
     * clearing the editor.
     */
    private void shareoneObj() {
        ObjItem item = (ObjItem) this.getIntent().getSerializableExtra("parentItem");
        bySharedProcess = true;
        ShareOtherTypeFile(item);
    }

    /**
     * Builds a read-only details dialog for the intent's item: name, size, times, path and
     * description. Labels are chosen by ObjType, and a neutral button copies the path.
     */
    private void viewproperty() {
        final ObjItem item = (ObjItem) this.getIntent().getSerializableExtra("parentItem");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LocalResource.getInstance().GetLayoutID("fileproperty"), null);

        TextView propertyTitleTV = view.findViewById(LocalResource.getInstance().GetIDID("title"));
        propertyTitleTV.setText(LocalResource.getInstance().GetStringID("viewfile_property_title"));

        TextView nameTitleTV = view.findViewById(LocalResource.getInstance().GetIDID("picnametitle"));
        TextView nameTV = view.findViewById(LocalResource.getInstance().GetIDID("picname"));
        if (item.ObjType == 1) {
            nameTitleTV.setText(LocalResource.getInstance().GetString("viewfile_text_filename"));
        } else {
            nameTitleTV.setText(LocalResource.getInstance().GetString("viewfile_text_foldername"));
        }
        nameTV.setText(item.ObjName);

        TextView sizeTitleTV = view.findViewById(LocalResource.getInstance().GetIDID("picsizetitle"));
        TextView sizeTV = view.findViewById(LocalResource.getInstance().GetIDID("picsize"));
        if (item.ObjType == 1) {
            sizeTitleTV.setText(LocalResource.getInstance().GetString("viewfile_text_filesize"));
        } else {
            sizeTitleTV.setText(LocalResource.getInstance().GetString("viewfile_text_foldersize"));
        }
        sizeTV.setText(StringUtil.FormatStorage(item.ObjSize));

        //createtime
        TextView createTitleTV = view.findViewById(LocalResource.getInstance().GetIDID("piccreatetitle"));
        TextView createTV = view.findViewById(LocalResource.getInstance().GetIDID("piccreate"));
        createTitleTV.setText(LocalResource.getInstance().GetString("viewfile_text_createtime"));
        // Cloud times are converted from UTC to local time; local times are shown as stored.
        if(item.DataSource == DataSourceType.CloudStorage) {
            createTV.setText(StringUtil.UTCToLocalDate(item.CreateTime).toString());
        }else {
            createTV.setText(item.CreateTime.toString());
        }

        //modify time
        TextView modifyTitleTV = view.findViewById(LocalResource.getInstance().GetIDID("picmodifytitle"));
        TextView modifyTV = view.findViewById(LocalResource.getInstance().GetIDID("picmodify"));
        modifyTitleTV.setText(LocalResource.getInstance().GetString("viewfile_text_modifytime"));
        if(item.DataSource == DataSourceType.CloudStorage) {
            modifyTV.setText(StringUtil.UTCToLocalDate(item.ModifyTime).toString());
        }else {
            modifyTV.setText(item.ModifyTime.toString());
        }

        //file path
        TextView pathTitleTV = view.findViewById(LocalResource.getInstance().GetIDID("picpathtitle"));
        TextView pathTV = view.findViewById(LocalResource.getInstance().GetIDID("picpath"));
        if (item.ObjType == 1) {
            pathTitleTV.setText("File path:");
        } else {
            pathTitleTV.setText("Folder path:");
        }
        pathTV.setText(item.ObjPath);

        //caption
        TextView capTitleTV = view.findViewById(LocalResource.getInstance().GetIDID("piccaptitle"));
        TextView capTV = view.findViewById(LocalResource.getInstance().GetIDID("piccap"));
        capTitleTV.setText("Caption:");
        // No caption is kept here, so N/A is always shown.
        capTV.setText("N/A");

        //description
        TextView desTitleTV = view.findViewById(LocalResource.getInstance().GetIDID("picdestitle"));
        TextView desTV = view.findViewById(LocalResource.getInstance().GetIDID("picdes"));
        desTitleTV.setText("Description:");
        // A null or empty description shows N/A.
        if(item.Description != null && !item.Description.equalsIgnoreCase("")) {
            desTV.setText(item.Description);
        }else{
            desTV.setText("N/A");
        }

        builder.setView(view);
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Copies ObjPath as plain text; the toast appears only when the clipboard service was
        // found.
        builder.setNeutralButton("Copy full path", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("ObjPath", item.ObjPath);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    showToast("Copied to clipboard.");
                }
            }
        });

        // The dialog is shown only when it has a window; alpha 1.0 keeps it fully opaque.
        final AlertDialog ad = builder.create();
        Window mWindow = ad.getWindow();
        if (mWindow != null) {
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.alpha = 1.0f;
            mWindow.setAttributes(lp);
            ad.show();
        }
    }

    /**
     * Validates the name and the text, works out the parent folder and the final file name, then
     * hands them to trySaveFile. view is null when the call comes from the quit dialog.
     */
    private void saveFileOnly(View view) {
        EditText filenameET = findViewById(LocalResource.getInstance().GetIDID("neweditfile_filename"));
        EditText contentET = findViewById(LocalResource.getInstance().GetIDID("neweditfile_content"));
        TextView filePathTV = findViewById(LocalResource.getInstance().GetIDID("neweditfile_text_filepath"));
        String filename = filenameET.getText().toString().trim();
        // The text is trimmed, so leading and trailing spaces and blank lines are not saved, and
        // text made only of whitespace counts as empty.
        String content = contentET.getText().toString().trim();
        // Checks run in order: empty name, invalid name, empty text. The first failure shows a
        // toast at the top and nothing is written.
        if (filename.equalsIgnoreCase("")) {
            this.showToastInTop(LocalResource.getInstance().GetString("neweditfile_valid_filename"));
            return;
        }

        if(!StringUtil.IsValidName(filename)) {
            this.showToastInTop(LocalResource.getInstance().GetString("neweditfile_valid_filename_invalid"));
            return;
        }

        if (content.equalsIgnoreCase("")) {
            this.showToastInTop(LocalResource.getInstance().GetString("neweditfile_valid_filecontent"));
            return;
        }

        // Without a parent item, nothing is saved and no message is shown.
        ObjItem parentItem = (ObjItem) this.getIntent().getSerializableExtra("parentItem");
        if (parentItem == null)
            return;
        String fullpath, parentPath;
        if (parentItem.ObjType == 0) {
            setTitle(LocalResource.getInstance().GetStringID("neweditfile_title"));
            filenameET.setVisibility(View.VISIBLE);
        }

        // For an existing file, the parent is the path before its last separator (a backslash for
        // cloud, a slash for local), e.g. \Docs\notes.txt gives \Docs, and the name is ObjName
        // rather than the field's text.
        if (parentItem.ObjType == 1) {
            if (parentItem.DataSource == DataSourceType.CloudStorage) {
                parentPath = parentItem.ObjPath.substring(0, parentItem.ObjPath.lastIndexOf("\\"));
            } else {
                parentPath = parentItem.ObjPath.substring(0, parentItem.ObjPath.lastIndexOf("/"));
            }
            filename = parentItem.ObjName;
            filePathTV.setText(parentItem.ObjPath);
        } else {
            parentPath = parentItem.ObjPath;
            filePathTV.setText(parentPath);
        }

        if (!StringUtil.IsTextFile(filename)) {
            filename = filename + ".txt";
        }

        // Looks up whether the target already exists: in the item cache for cloud paths, on disk
        // for local ones. The cache is closed before writing.
        ObjItemDBCache cache = new ObjItemDBCache(mContext);
        ObjItem objItem = null;
        if (parentItem.DataSource == DataSourceType.CloudStorage)
        {
            String sourcefile = parentPath + "\\" + filename;
            objItem = cache.GetSingleItemByPath(sourcefile);
        }
        else
        {
            String sourcefile = parentPath + "/" + filename;
            File file = new File(sourcefile);
            if (file.exists())
            {
                objItem = new ObjItem();
                objItem.ObjName = filename;
                objItem.ObjPath = sourcefile;
                objItem.ObjType = 1;
                objItem.DataSource = DataSourceType.LocalStorage;
            }
        }
        cache.Close();
        // Both outcomes call trySaveFile with the same path; a found item only adds a try block
        // around the call.
        if (objItem != null)
        {
            try {
                if (parentItem.DataSource == DataSourceType.CloudStorage) {
                    // Cloud parents are joined with a slash too; trySaveFile turns every backslash
                    // into a slash, so \Docs/notes.txt becomes /Docs/notes.txt.
                    fullpath = parentPath + "/" + filename;
                    trySaveFile(fullpath, content, true, view);
                } else {
                    fullpath = parentPath + "/" + filename;
                    trySaveFile(fullpath, content, false, view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (parentItem.DataSource == DataSourceType.CloudStorage) {
                fullpath = parentPath + "/" + filename;
                trySaveFile(fullpath, content, true, view);

            } else {
                fullpath = parentPath + "/" + filename;
                trySaveFile(fullpath, content, false, view);
            }
        }

    }

    /**
     * Writes the text to the local file, or for cloud items to its cached copy, then reports. A
     * plain local save shows Saved; a cloud or decrypted-copy save sets an activity result and
     * starts an upload thread.
     */
    private void trySaveFile(String fullpath, String content, boolean cloud, View view) {
        String tmpfile = fullpath.replace("\\", "/");
        if (cloud) {
            // For cloud items the bytes go to the cache path that PathUtil derives from the remote
            // path, not to the remote store directly.
            tmpfile = PathUtil.GetCachedFilePath(tmpfile, "");
        }
        File file = new File(tmpfile);
        // The file is created through StorageUtil if missing and overwritten, so a failed write
        // does not lose it first.
        OutputStream stream = null;
        String errorMsg = "";
        try {
            StorageUtil.mkfile(file,getApplicationContext());
            stream = StorageUtil.getOutputStream(file,getApplicationContext());
            // The content is written back in the detected encoding, formt.
            byte[] buf = content.getBytes(formt);
            stream.write(buf, 0, buf.length);
            stream.flush();
            // For cloud files and decrypted copies, errorMsg stays empty, which selects the upload
            // path below. For other local files, Saved goes into errorMsg, so the else branch
            // shows it as a toast and no upload runs.
            if (cloud || tmpfile.contains(PathUtil.DecryptionFolderName)) {
            } else {
                errorMsg = "Saved";
            }
            // Hiding the save bar once the write succeeds marks the text as saved.
            LinearLayout l = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_ll"));
            l.setVisibility(View.GONE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            errorMsg = ioe.getMessage();
        } catch (Exception e) {
            // Other exceptions also set errorMsg, so the result and upload path below is skipped.
            e.printStackTrace();
            errorMsg = e.toString();
        } finally {
            // The stream is closed on every path; a failure while closing is only logged.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        HideKeyboard();
        // Empty errorMsg: return tempFile, confirm and fromto to the caller with result code 0,
        // then upload in the background.
        if (errorMsg.equalsIgnoreCase("")) {
            Intent intent = new Intent();
            intent.putExtra("tempFile", tmpfile);
            intent.putExtra("confirm", cloud);
            intent.putExtra("fromto", "edit");
            setResult(0, intent);
            // This local shadows the inherited field with the intent's item, which the thread
            // reads.
            final ObjItem currentObjItem = (ObjItem) this.getIntent().getSerializableExtra("parentItem");
            uploadTemp = true;
            final String filePath = tmpfile;
            Thread createFileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String localPath = filePath;
                    String remotePath = currentObjItem.ObjPath;
                    // Only cloud items and items under the decryption folder are uploaded; for any
                    // other item the thread ends at once.
                    if (currentObjItem.DataSource == DataSourceType.CloudStorage || remotePath.contains(PathUtil.DecryptionFolderName)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowProgressBar("Saving...");
                            }
                        });
                        // Remote paths use backslashes. For a file, the target is its parent
                        // folder, e.g. \Docs\notes.txt gives \Docs and \notes.txt gives the root
                        // \.
                        remotePath = remotePath.replace("/", "\\");
                        if (currentObjItem.ObjType == 1) {
                            remotePath = remotePath.substring(0, remotePath.lastIndexOf("\\"));
                            if (remotePath.equalsIgnoreCase("")) {
                                remotePath = "\\";
                            }
                        }
                        // Map a decrypted cache path back to its folder in the cloud
                        if (remotePath.contains("\\My Documents\\My Encrypted Data\\") && remotePath.contains(PathUtil.DecryptionFolderName)) {
                            remotePath = remotePath.substring(0, remotePath.lastIndexOf("\\"));
                            remotePath = remotePath.substring(remotePath.indexOf("\\My Documents\\My Encrypted Data"));
                            fileAPI = apiUtil;
                        } else if (remotePath.contains(PathUtil.DecryptionFolderName)) {
                            remotePath = remotePath.substring(0, remotePath.lastIndexOf("\\"));
                            remotePath = remotePath.substring(remotePath.indexOf("DHQ.FileManagerForAndroid\\files\\FileCache"));
                            remotePath = remotePath.substring(remotePath.indexOf("\\") + 1);
                            remotePath = remotePath.substring(remotePath.indexOf("\\") + 1);
                            remotePath = remotePath.substring(remotePath.indexOf("\\") + 1);
                            remotePath = remotePath.substring(remotePath.indexOf("\\") + 1);
                            if (!remotePath.equalsIgnoreCase("cloud")) {
                                remotePath = remotePath.substring(remotePath.indexOf("\\"));
                            } else {
                                remotePath = "\\";
                            }
                            fileAPI = apiUtil;
                        }
                        // Without internet no upload is tried and a toast says so; the cached copy
                        // is already written.
                        if (NetworkManager.GetInternetState()) {
                            // Each outcome shows its toast and closes the progress bar on the UI
                            // thread; success also hides the save bar.
                            FuncResult result = fileAPI.UploadFile(remotePath, new File(localPath), 0, true, "", null);
                            if (result.Result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToastInCenter("Saved");
                                        LinearLayout l = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_ll"));
                                        l.setVisibility(View.GONE);
                                        DestroyProgressBar();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToastInCenter("Failed to save the file.");
                                        DestroyProgressBar();
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToastInCenter("Failed to connect the internet.");
                                    DestroyProgressBar();
                                }
                            });
                        }
                    }
                }
            });
            createFileThread.start();
            uploadTemp = false;
        } else {
            this.showToastInTop(errorMsg);
        }
    }

    /**
     * Runs on the loader thread. It reads the stream line by line in formt and sends the text to
     * the handler as message 0 in chunks, sending message 4 first and message 5 at the end. It
     * stops early when the load is superseded or paused.
     */
    public void getString(InputStream is, EditText contentET) {
        final Handler handler = refreshUI;
        // If onResume already nulled refreshUI, the stream is closed and nothing is loaded.
        if (handler == null) {
            try { is.close(); } catch (IOException e) { e.printStackTrace(); }
            return;
        }
        InputStreamReader isr = null;
        String s = "";
        try {
            isr = new InputStreamReader(is,formt);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(isr);
        Message msg = handler.obtainMessage();
        msg.what = 4;
        handler.sendMessage(msg);
        try {
            int i = 0;
            while (true) {
                // A different refreshUI means a resume replaced this load, so reading stops.
                if (handler != refreshUI) {
                    break;
                }
                // A pause ends the load and clears the flag, so the next load starts unpaused.
                if (byPaused) {
                    byPaused = false;
                    break;
                }
                String line = reader.readLine();
                if (line != null) {
                    // readLine drops line endings, so each line gets \n back.
                    line = line + "\n";
                    i++;
                    s += line;
                    // Push the text to the UI in chunks of 50 lines
                    if (i == 50) {
                        msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = s;
                        handler.sendMessage(msg);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i = 0;
                        s = "";
                    }
                } else {
                    // At end of file the rest goes out with one extra \n. For an empty file, or
                    // one whose line count is a multiple of 50, that is just \n, which RefreshUI
                    // treats as the end marker and does not append.
                    msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = s + "\n";
                    handler.sendMessage(msg);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Message 5 is sent whether reading ended normally, early or by error, so the loading
            // bar goes away in each case.
            msg = handler.obtainMessage();
            msg.what = 5;
            handler.sendMessage(msg);
            try {
                reader.close();
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the storage-access folder pick. On RESULT_OK it stores the chosen tree URI under the
     * URI preference and takes persistable permission for it; cancel and other results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_REQUESTPERMITION:
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(ApplicationBase.getInstance().getApplicationContext());
                    Uri oldUri = null;
                    String sUri = preferences.getString("URI", null);
                    if (sUri != null) {
                        oldUri = Uri.parse(sUri);
                    }

                    Uri treeUri = null;
                    if (resultCode == Activity.RESULT_OK) {
                        // Get Uri from Storage Access Framework.
                        treeUri = data.getData();
                        if (treeUri != null) {
                            // Persist URI in shared preference so that you can use it later.
                            preferences.edit().putString("URI", treeUri.toString()).commit();
                        }
                    }

                    // Persist access permissions.
                    if (resultCode == Activity.RESULT_OK) {
                        // Only the read and write grant bits of the returned flags are kept, which
                        // is what takePersistableUriPermission accepts.
                        final int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                    break;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    break;
                } else {
                    break;
                }
        }
    }

    /**
     * Asks for confirmation, then deletes through fileAPI in a background task: a file path goes
     * in the second array, a folder path in the first. Success also removes the cached copy and
     * closes the screen; failure sends message 102, so RefreshUI shows the description as a toast.
     */
    private void DeleteObjItem(final ObjItem objItem) {
        if (objItem == null)
            return;
        AlertDialog.Builder downBuilder = new AlertDialog.Builder(NewEditFileBase.this);
        downBuilder.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title"));
        downBuilder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        String message = LocalResource.getInstance().GetString("fflist_delete_Message");

        String.format(message, "this file");

        String thisfile = "this folder";

        if (objItem.ObjType == 1) {
            thisfile = "this file";
        }
        // The resource message is filled with this file or this folder, depending on ObjType.
        message = String.format(message, thisfile);

        downBuilder.setMessage(message);
        downBuilder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posting through refreshUI puts the progress bar on the UI thread, so
                        // this step needs loadText to have created the handler.
                        refreshUI.post(new Runnable() {

                            @Override
                            public void run() {
                                String msg = getString(LocalResource.getInstance().GetStringID("fflist_delete_PopMessage"));
                                ShowProgressBar(msg);

                                AsyncRun("", new Runnable() {

                                    @Override
                                    public void run() {
                                        FuncResult result = null;
                                        if (objItem.ObjType == 1) {
                                            result = fileAPI.Delete(null, new String[]{objItem.ObjPath}, refreshUI);
                                        } else {
                                            result = fileAPI.Delete(new String[]{objItem.ObjPath}, null, refreshUI);
                                        }

                                        if (result.Result) {
                                            // The cached copy's path is derived as in trySaveFile,
                                            // with backslashes turned into slashes.
                                            String cachedFile = PathUtil.GetCachedFilePath(objItem.ObjPath.replace("\\", "/"), "");
                                            File srcfile = new File(cachedFile);
                                            if (srcfile.exists()) {
                                                srcfile.delete();
                                            }
                                            finish();
                                        } else {
                                            final FuncResult fresult = result;
                                            refreshUI.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Message msg = new Message();
                                                    msg.what = 102;
                                                    msg.obj = fresult.Description;
                                                    refreshUI.sendMessage(msg);
                                                }
                                            });
                                        }
                                        // Posted after either outcome, so the progress bar closes
                                        // even when the screen finishes.
                                        refreshUI.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                DestroyProgressBar();
                                            }
                                        });

                                    }
                                });
                            }
                        });
                    }
                });
        downBuilder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
        downBuilder.create().show();
    }

    /**
     * Created on the UI thread in loadText, so its messages run there. Codes: 0 appends a text
     * chunk, 1 and 2 show and close the progress bar, 4 and 5 show and hide the loading bar, and
     * 102 shows an error toast.
     */
    class RefreshUI extends Handler {
        EditText et;

        RefreshUI(EditText et) {
            this.et = et;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Chunks sent to a handler that has since been replaced are dropped.
                    if (this != refreshUI) break;
                    LinearLayout l = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_ll"));
                    // A lone \n is the end-of-file marker from getString and is not appended; it
                    // only hides the save bar.
                    if (msg.obj.toString().equalsIgnoreCase("\n")) {
                        l.setVisibility(View.GONE);
                    } else {
                        et.append(msg.obj.toString());
                        // Appending fires the content watcher, which shows the save bar; hiding it
                        // again keeps loaded text from looking like an edit.
                        if (l.isShown())
                            l.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    ShowProgressBar("Loading data...");
                    break;
                case 2:
                    DestroyProgressBar();
                    break;
                case 4:
                    loadingbar.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    DestroyProgressBar();
                    loadingbar.setVisibility(View.GONE);
                    break;
                case 102:
                    if(msg.obj != null)
                    {
                        showToast(msg.obj.toString());
                    }
                    break;
            }
        }
    }

    /**
     * Each action is wired to its container and to two child views, so a tap on any of the three
     * does the same thing.
     */
    private void initClickAction(){
        this.findViewById(LocalResource.getInstance().GetIDID("back_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClick();
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("back_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClick();
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_delete_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOneObj();
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_delete_itv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOneObj();
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_delete_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOneObj();
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_share_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareoneObj();
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_share_itv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareoneObj();
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_share_iv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareoneObj();
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_detail_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewproperty();
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_detail_itv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewproperty();
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_detail_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewproperty();
            }
        });

        // Printing passes contentStr, the path loadText read from, rather than the editor's text.
        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_print_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DHQPrintManager.printTxtFile(NewEditFileBase.this, NewEditFileBase.contentStr);
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_print_itv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DHQPrintManager.printTxtFile(NewEditFileBase.this, NewEditFileBase.contentStr);
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_print_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DHQPrintManager.printTxtFile(NewEditFileBase.this, NewEditFileBase.contentStr);
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_ll")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFileOnly(view);
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_itv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFileOnly(view);
            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("neweditfile_save_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFileOnly(view);
            }
        });

        // Empty listeners make the loading overlays clickable, so taps on them do not reach the
        // views underneath.
        this.findViewById(LocalResource.getInstance().GetIDID("loadingbar")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        this.findViewById(LocalResource.getInstance().GetIDID("loading")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Callback overrides that this screen leaves empty.
     */
    @Override
    public void toBindBackupService(int result) {

    }

    @Override
    public void toShowThumbnail() {

    }
}
