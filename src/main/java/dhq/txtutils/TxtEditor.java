/*
 * Opens a text file named by a view intent, streams it into an edit field in batches, and saves it
 * back either to a local path or, for backslash-rooted parents, to a cached copy that is then
 * uploaded through the file API. onResume starts doViewEditTxt once storage permission is held.
 * doViewEditTxt builds the ObjItem kept in the view model, starts a reader thread that posts
 * chunks to the RefreshUI handler, and requests a lock for cloud items. Edits show the save button
 * only after the read has finished. Every close path sets the view model's activityFinish flag,
 * whose observer releases the lock before finish.
 */
package dhq.txtutils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import dhq.common.api.APILockUnLockFile;
import dhq.common.api.IFileAPI;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.ObjLocalItem;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.EncodingDetect;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StorageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;
import dhq.common.util.base.FileManagerProvider;
import dhq.common.util.printer.DHQPrintManager;
import dhq.txtutils.databinding.NeweditfileouterBinding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Editor screen. It also acts as the ShowStateCallBack that is registered in
 * ApplicationBase.maskCall while resumed, so network checks can call back into it.
 */
public class TxtEditor extends ActivityBase implements ShowStateCallBack {

    /**
     * Assigned from apiUtil inside doViewEditTxt and null until then. The upload, delete and lock
     * calls all go through this reference.
     */
    private IFileAPI fileAPI = null;
    /**
     * Holds the shared editing state: paths, names, detected encoding, the current ObjItem and the
     * observable flags that the layout binds to.
     */
    private TextEditorVM mTextEditorVM;

    /**
     * Main-looper handler created in doViewEditTxt. It stays null until the first load, which is
     * why onResume null-checks it before removing messages.
     */
    private Handler refreshUI = null;
    private File currentFile = null;
    RelativeLayout loadingBar = null;
    /**
     * Volatile because the UI thread writes it in onPause and onResume while the reader thread
     * polls it. When it is true, the read loop stops at its next line.
     */
    private volatile boolean byPaused = false;

    /**
     * Instance used by the back key. The layout binding receives its own separate ActionRequest,
     * but both act on the same view model.
     */
    ActionRequest mActionRequest = null;

    /**
     * Data URI of the launching intent. uploadOneObj passes it on and does nothing while it is
     * null.
     */
    Uri uri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data binding inflates the layout; the view model and click handler are then bound so
        // layout expressions can read and call them.
        NeweditfileouterBinding binding = DataBindingUtil.setContentView(this, R.layout.neweditfileouter);
        loadingBar = findViewById(R.id.loadingbar);

        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(this.getApplication());

        mTextEditorVM = new ViewModelProvider(this, factory).get(TextEditorVM.class);
        binding.setTEVM(mTextEditorVM);

        mActionRequest = new ActionRequest();
        binding.setClickRequest(new ActionRequest());

        // The activity closes only through this observer: a true value first releases the file
        // lock and then finishes, while false is ignored.
        mTextEditorVM.getActivityFinish().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    tryLockProcess(APILockUnLockFile.LockAction.unlock);

                    finish();
                }
            }
        });

        final EditText titleText = findViewById(R.id.neweditfile_filename);
        final EditText contentText = findViewById(R.id.neweditfile_content);

        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits mark the file dirty only once the read has completed. The reader's final
                // append runs before its postValue(true) is dispatched, so text loaded from disk
                // never shows the save button.
                if (mTextEditorVM.getRedProcessOK().getValue())
                    mTextEditorVM.getSaveBtnVisible().set(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the title field: programmatic appends made during loading happen
                // while the flag is false and leave the save button as it was.
                if (mTextEditorVM.getRedProcessOK().getValue())
                    mTextEditorVM.getSaveBtnVisible().set(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the flag makes a running reader thread leave its loop without sending the
        // end-of-file message. The read-done flag therefore stays false, and onResume reloads the
        // file.
        this.byPaused = true;

        // onPause runs on the UI thread, so this runnable executes at once and hides both progress
        // indicators.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DestroyProgressBar();
                loadingBar.setVisibility(View.GONE);
            }
        });


        // Unregistering stops network state callbacks from reaching this activity while it is not
        // in the foreground.
        ApplicationBase.maskCall = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Drops queued chunk messages (what 0) left over from an interrupted read, so old batches
        // are not appended after the field is cleared.
        if (refreshUI != null)
            refreshUI.removeMessages(0);

        byPaused = false;

        EditText contentText = findViewById(R.id.neweditfile_content);
        EditText titleText = findViewById(R.id.neweditfile_filename);

        // A reload happens when the previous read never finished or both fields are empty. For
        // example, pausing halfway through a file leaves the read-done flag false, so the content
        // is cleared and read again from the start.
        boolean processOK = mTextEditorVM.getRedProcessOK().getValue();
        if (!processOK || (TextUtils.isEmpty(contentText.getText()) && TextUtils.isEmpty(titleText.getText()))) {
            contentText.setText("");
            // If permission is not yet held, loading is deferred to onRequestPermissionsResult
            // under the same request code, 6000.
            if (PermissionUtil.checkStoragePermission(this, 6000)) {
                doViewEditTxt();
            }
        }

        // Registering here lets checkNetWorkSelf call stateChange(0) on this activity.
        ApplicationBase.maskCall = this;

        checkNetWorkSelf(mContext);

        View offlineTip = findViewById(R.id.offlineTip);
        // The offline tip is relevant only to cloud items; for local files it is left as the
        // layout set it.
        if (mTextEditorVM.isCloud()) {
            offlineTip.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void stateChange(int netMobile) {
        if (netMobile == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CheckRemoteServer.GetAvailableServer(true);
                }
            }).start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View offlineTip = findViewById(R.id.offlineTip);
                    if (offlineTip != null) {
                        Log.e("HostReachable = ", String.valueOf(ApplicationBase.getInstance().HostReachable));
                        if (mTextEditorVM.isCloud()) {
                            offlineTip.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Records a two-character connectivity code in ApplicationBase.InternetState, with the first
     * character for wifi and the second for mobile. Wifi connected with mobile disconnected gives
     * "10"; wifi disconnected with mobile connected gives "01"; any case not matched by the first
     * four branches ends with "00".
     */
    public void checkNetwork() {
        Context APP = getApplicationContext();
        Context ctx = mContext;
        ConnectivityManager cm =
                (ConnectivityManager) APP.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        NetworkInfo.State wifiState = null, mobileState = null;
        // getNetworkInfo returns null for a network type the device lacks, so getState would
        // throw. The empty catch leaves that state null, which selects the later branches.
        try {
            wifiState = wifiNetwork.getState();
        } catch (Exception e) {
        }
        try {
            mobileState = mobileNetwork.getState();
        } catch (Exception e) {
        }

        if (wifiState != null && mobileState != null
                && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED == mobileState) {
            ApplicationBase.getInstance().InternetState = "01";
        } else if (wifiState != null && mobileState != null
                && NetworkInfo.State.CONNECTED == wifiState
                && NetworkInfo.State.CONNECTED != mobileState) {
            ApplicationBase.getInstance().InternetState = "10";
        } else if (wifiState != null && mobileState != null
                && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED != mobileState) {
            ApplicationBase.getInstance().InternetState = "00";
        } else if (wifiState != null && mobileState == null) {
            if (wifiState == NetworkInfo.State.CONNECTED) {
                ApplicationBase.getInstance().InternetState = "10";
            } else {
                ApplicationBase.getInstance().InternetState = "00";
            }
        } else {
            ApplicationBase.getInstance().InternetState = "00";
        }
        ctx = null;
    }

    /**
     * Refreshes InternetState and then notifies whichever activity is registered in maskCall with
     * code 0, which starts the server check. Failures are printed and otherwise ignored.
     */
    public void checkNetWorkSelf(Context ctx) {

        try {
            checkNetwork();

            if (ApplicationBase.maskCall != null) {
                ApplicationBase.maskCall.stateChange(0);
            }

            ctx = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the file to edit from the launching intent, builds the ObjItem describing it, fills
     * the name and path fields, starts the background read and requests the lock. It runs on the
     * UI thread from onResume or from the permission callback.
     */
    private void doViewEditTxt()
    {
        Intent intent = getIntent();

        String iaction = intent.getAction();
        String itype = intent.getType();

        // These extras tell the screen where the request came from, the remote parent folder (if
        // any) and whether the file is new. Later save, share and print decisions read them from
        // the view model.
        mTextEditorVM.requestFrom = intent.getStringExtra("requestfrom");
        mTextEditorVM.parentPath = intent.getStringExtra("parentPath");
        mTextEditorVM.isNewAFile = intent.getBooleanExtra("isNew", false);

        uri = intent.getData();

        // Only ACTION_VIEW resolves a path from the data URI. Without a URI the screen closes at
        // once.
        if (Intent.ACTION_VIEW.equals(iaction)) {
            if (uri == null) {
                finish();
                return;
            }

            Log.e("uri", uri.toString());
            try {
                mTextEditorVM.fPath = Utils.decodeURI(uri);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // Content URIs are resolved to a file path through Utils.getPathThen. When no real
            // name is known yet, a "<millis>.tmp" name is used, and it is refined from the
            // provider only if the URI carries a mimeType parameter or the intent has a type.
            if (mTextEditorVM.fPath.startsWith("content")) {
                try {
                    mTextEditorVM.fPath = Utils.getPathThen(TxtEditor.this, uri, itype);
                    if (mTextEditorVM.realName == null
                            || "".equalsIgnoreCase(mTextEditorVM.realName)) {
                        mTextEditorVM.realName = System.currentTimeMillis() + ".tmp";
                        if (uri.getQueryParameter("mimeType") != null
                                || itype != null) {
                            mTextEditorVM.realName = Utils.getRealFileName(TxtEditor.this, uri, mTextEditorVM.realName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }

                // An unresolved content URI leaves no file to open, so the screen closes instead
                // of continuing with an empty path.
                if (mTextEditorVM.fPath == null
                        || "".equalsIgnoreCase(mTextEditorVM.fPath)) {
                    finish();
                    return;
                }

                this.currentFile = new File(mTextEditorVM.fPath);

            } else {
                mTextEditorVM.fPath = mTextEditorVM.fPath.replaceFirst("file:///", "/");
                if ("".equalsIgnoreCase(mTextEditorVM.fPath)) {
                    finish();
                }
                currentFile = new File(mTextEditorVM.fPath);
                mTextEditorVM.realName = currentFile.getName();
            }
        }

        // An existing path is described from the file system: times come from lastModified, the ID
        // from the File hash, and ObjType is 0 for a directory and 1 otherwise.
        ObjItem item = null;
        if (currentFile != null && currentFile.exists()) {
            item = new ObjLocalItem();
            item.ObjName = mTextEditorVM.realName;
            item.ObjID = currentFile.hashCode();
            item.CreateTime = new Date(currentFile.lastModified());
            item.ModifyTime = new Date(currentFile.lastModified());
            item.ObjPath = currentFile.getPath();
            item.ObjSize = currentFile.length();
            // Permission starts at 7 and becomes 3 when canWrite is false.
            int filePermission = 7;
            if (!currentFile.canWrite()) {
                filePermission = 7 - 4; //write
            }
            item.Permission = filePermission;

            if (currentFile.isDirectory()) {
                item.ObjType = 0;
            } else {
                item.ObjType = 1;
            }
        } else {
            // For a path that does not exist yet, a new empty file item is built, with size 0 and
            // both times set to now.
            item = new ObjLocalItem();
            item.ObjName = mTextEditorVM.realName;
            item.ObjID = mTextEditorVM.realName.hashCode();
            item.CreateTime = new Date();
            item.ModifyTime = new Date();
            item.ObjPath = currentFile.getPath();
            item.ObjSize = 0;
            item.Permission = 7;
            item.ObjType = 1;
        }

        // With a remote parent, ObjPath is rebuilt using backslashes, and a trailing backslash is
        // stripped first to avoid doubling it. For example, parent "\docs\" or "\docs" with name
        // "a.txt" both give "\docs\a.txt".
        if (!TextUtils.isEmpty(mTextEditorVM.parentPath)) {
            if (mTextEditorVM.parentPath.endsWith("\\")) {
                item.ObjPath = mTextEditorVM.parentPath.substring(0, mTextEditorVM.parentPath.length() - 1) + "\\" + item.ObjName;
            } else {
                item.ObjPath = mTextEditorVM.parentPath + "\\" + item.ObjName;
            }

        }

        mContext = this;
        EditText neweditfile_filename = (EditText) findViewById(R.id.neweditfile_filename);

        final EditText textFileContent = (EditText) findViewById(R.id.neweditfile_content);

        mTextEditorVM.currentItem = item;

        // When the request comes from "dhq", the upload control is relabelled as Share;
        // uploadOperation applies the same test to choose between sharing and uploading.
        if (!TextUtils.isEmpty(mTextEditorVM.requestFrom) && mTextEditorVM.requestFrom.equalsIgnoreCase("dhq")) {
            IconTextView shareOperationICV = (IconTextView) findViewById(R.id.neweditfile_upload_itv);
            TextView shareOperationTV = (TextView) findViewById(R.id.neweditfile_upload_tv);
            shareOperationICV.setText(R.string.viewfile_share);
            shareOperationTV.setText("Share");
        }

        String fileTitle = "";
        if (item.ObjType == 0) {
            this.setTitle("New File");
            neweditfile_filename.setVisibility(View.VISIBLE);
        } else {
            neweditfile_filename.setVisibility(View.VISIBLE);
        }

        fileAPI = apiUtil;
        TextView neweditfile_text_filepath = (TextView) findViewById(R.id.neweditfile_text_filepath);
        // The name field shows the file name without its last extension: "notes.v2.txt" becomes
        // "notes.v2". Directories leave the field empty.
        if (item.ObjType == 1) {
            if (item.ObjName.contains("."))
                fileTitle = item.ObjName.substring(0, item.ObjName.lastIndexOf("."));
            else
                fileTitle = item.ObjName;
            neweditfile_text_filepath.setText(item.ObjPath);
        } else {
            neweditfile_text_filepath.setText(item.ObjPath);
        }

        neweditfile_filename.setText(fileTitle);

        // A file already on disk starts with the save button hidden; only later edits reveal it.
        File cachedFile = new File(currentFile.getPath());
        if (cachedFile.exists()) {
            mTextEditorVM.getSaveBtnVisible().set(View.GONE);
        }

        neweditfile_filename.clearFocus();

        // The handler must exist before the reader thread starts, because getString posts every
        // batch to it.
        refreshUI = new RefreshUI(getMainLooper());


        // Reading applies only to files. The encoding is detected and the stream opened on the UI
        // thread, so a missing file lands in the catch below, and the lines are then read on a
        // worker thread.
        if (mTextEditorVM.fPath != null && !"".equalsIgnoreCase(mTextEditorVM.fPath) && item.ObjType == 1) {
            try {
                mTextEditorVM.format = EncodingDetect.getJavaEncode(mTextEditorVM.fPath);
                final InputStream inputStream = new FileInputStream(mTextEditorVM.fPath);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getString(inputStream, textFileContent);
                    }
                }).start();
            } catch (Exception e) {
                // When the file cannot be opened, the read is marked done so that edits enable
                // saving. The save button is shown right away only when no file exists, so a new
                // file can be saved immediately.
                e.printStackTrace();
                mTextEditorVM.getRedProcessOK().setValue(true);
                if (cachedFile.exists()) {
                    mTextEditorVM.getSaveBtnVisible().set(View.GONE);
                } else {
                    mTextEditorVM.getSaveBtnVisible().set(View.VISIBLE);
                }
            }
        }

        if (item.ObjType == 1) {
            neweditfile_filename.clearFocus();
        }

        // The lock is requested only after the item and paths are set, because the lock thread
        // builds its path from parentPath and realName.
        tryLockProcess(APILockUnLockFile.LockAction.lock);
    }

    /**
     * Passes the opened URI as plain text to the upload activity, addressed by class name within
     * this application's package.
     */
    private void uploadOneObj() {
        if (uri == null) {
            return;
        }

        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(uri, "text/plain");
        it.setClassName(getApplicationContext(), "dhq.filemanagerforandroid.UploadFileFromOut");

        startActivity(it);
    }

    /**
     * Shows a properties dialog for the current item. All views and strings are looked up by name
     * through LocalResource, and the name and size labels switch between file and folder wording
     * on ObjType.
     */
    private void file_property() {
        ObjItem item = mTextEditorVM.currentItem;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertView = layoutInflater.inflate(LocalResource.getInstance().GetLayoutID("fileproperty"), null);

        TextView propertyTitle = alertView.findViewById(LocalResource.getInstance().GetIDID("title"));
        propertyTitle.setText(LocalResource.getInstance().GetStringID("viewfile_property_title"));

        TextView name = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("picnametitle"));
        TextView nameValue = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("picname"));

        if (item.ObjType == 1)
            name.setText(LocalResource.getInstance().GetString("viewfile_text_filename"));
        else
            name.setText(LocalResource.getInstance().GetString("viewfile_text_foldername"));
        nameValue.setText(item.ObjName);

        name = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("picsizetitle"));
        nameValue = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("picsize"));
        if (item.ObjType == 1)
            name.setText(LocalResource.getInstance().GetString("viewfile_text_filesize"));
        else
            name.setText(LocalResource.getInstance().GetString("viewfile_text_foldersize"));
        // Size is formatted for display by StringUtil.FormatStorage; the two times below are
        // treated as UTC and converted to local time before formatting.
        nameValue.setText(StringUtil.FormatStorage(item.ObjSize));

        name = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("piccreatetitle"));
        nameValue = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("piccreate"));
        name.setText(LocalResource.getInstance().GetString("viewfile_text_createtime"));
        nameValue.setText(StringUtil.DateToStr(StringUtil.UTCToLocalDate(item.CreateTime)));

        name = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("picmodifytitle"));
        nameValue = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("picmodify"));
        name.setText(LocalResource.getInstance().GetString("viewfile_text_modifytime"));
        nameValue.setText(StringUtil.DateToStr(StringUtil.UTCToLocalDate(item.ModifyTime)));

        name = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("picpathtitle"));
        nameValue = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("picpath"));
        name.setText("File path:");
        nameValue.setText(item.ObjPath);

        name = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("piccaptitle"));
        nameValue = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("piccap"));
        name.setText("Caption:");
        nameValue.setText("N/A");

        name = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("picdestitle"));
        nameValue = (TextView) alertView.findViewById(LocalResource.getInstance().GetIDID("picdes"));
        name.setText("Description:");
        // Both a null and an empty description are displayed as "N/A".
        if (item.Description == null || item.Description.equalsIgnoreCase("")) {
            nameValue.setText("N/A");
        } else {
            nameValue.setText(item.Description);
        }

        builder.setView(alertView);
        builder.setPositiveButton(
                LocalResource.getInstance().GetStringID("button_ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
        // Copies the item's full ObjPath to the clipboard; the toast appears only if the clipboard
        // service was obtained.
        builder.setNeutralButton("Copy full path", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("ObjPath", item.ObjPath);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    showToast("Copied to clipboard.");
                }
            }
        });

        AlertDialog customDialog = builder
                .create();

        Window window = customDialog.getWindow();

        // The dialog is shown only when it has a window to configure; alpha 1.0 keeps it fully
        // opaque.
        if (window != null) {
            WindowManager.LayoutParams wl = window
                    .getAttributes();
            wl.alpha = 1.0f; // 0.0-1.0

            window.setAttributes(wl);

            customDialog.show();
        }

    }

    /**
     * Runs on a worker thread. It reads the stream line by line in the detected encoding and sends
     * batches to RefreshUI, which appends them on the UI thread. The messages go in order: 4 to
     * show the loading bar, 0 for each full batch, 103 at end of file, and 5 from the finally
     * block.
     */
    public void getString(InputStream inputStream, EditText contentText) {
        // Clearing the read-done flag first keeps every append made during the read from marking
        // the file as edited.
        mTextEditorVM.getRedProcessOK().postValue(false);

        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream,
                    mTextEditorVM.format);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        String line = "";
        int showed = 0;
        String BufferText = "";
        Message msg = null;
        try {
            msg = refreshUI.obtainMessage();
            msg.what = 4;
            refreshUI.sendMessage(msg);

            while (true) {

                // A pause ends the loop before end of file, so message 103 is never sent and the
                // read stays unfinished; onResume then reloads from the beginning.
                if (byPaused) {
                    byPaused = false;
                    break;
                }

                line = reader.readLine();
                // At end of file the remainder goes out with an extra "\n". An empty remainder
                // therefore arrives as exactly "\n", which the handler treats as nothing to
                // append. Example: 100 lines give two batches of 50 and then a bare "\n".
                if (line == null) {
                    showed = 0;
                    msg = refreshUI.obtainMessage();
                    msg.what = 103;
                    msg.obj = BufferText + "\n";
                    refreshUI.sendMessage(msg);
                    BufferText = "";
                    break;
                } else {
                    showed++;
                    BufferText += line + "\n";
                }

                // Every 50 lines form one batch, and the 200 ms pause lets the UI thread render it
                // before the next. Example: 120 lines give two batches of 50, and the last 20
                // lines travel with message 103.
                if (showed == 50) {
                    msg = refreshUI.obtainMessage();
                    msg.what = 0;
                    msg.obj = BufferText;
                    refreshUI.sendMessage(msg);
                    BufferText = "";
                    showed = 0;
                    // delay 200ms to show new content
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            line = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Message 5 is sent whether the loop ended normally, by pause or by an I/O error, so
            // the loading bar is always hidden before the streams are closed.
            try {
                if (refreshUI != null) {
                    msg = refreshUI.obtainMessage();
                    msg.what = 5;
                    refreshUI.sendMessage(msg);
                }

                reader.close();
                inputStreamReader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the text to disk and, for a remote target, uploads it. A local save sets status
     * "Saved", and a cached remote write leaves it empty. An exception stores its message, which
     * is shown and ends the save there.
     */
    private void trySaveFile(String filepath, final String paramString, boolean send2Server, View view, boolean saveOnly) {
        // Backslashes become slashes so the path can be used as a local file. For remote saves,
        // GetCachedFilePath then maps it to the local cache copy that gets uploaded.
        filepath = filepath.replace("\\", "/");

        if (send2Server) {
            filepath = PathUtil.GetCachedFilePath(filepath, "");
        }

        final String uppath = filepath;

        final String txtcontent = paramString;
        File oldRemoveFile = new File(mTextEditorVM.fPath);
        final File file = new File(filepath);

        // The target is deleted and recreated so the new bytes fully replace its old contents.
        if (file.exists()) {
            file.delete();
        }
        OutputStream output = null;
        String status = "";
        try {
            StorageUtil.mkfile(file, this.getApplicationContext());
            output = StorageUtil.getOutputStream(file, this.getApplicationContext());
            // Text is encoded with the encoding detected when the file was read; with no detected
            // encoding, the platform default is used.
            byte[] buffer = mTextEditorVM.format != null ? txtcontent.getBytes(mTextEditorVM.format) : txtcontent.getBytes();
            output.write(buffer, 0, buffer.length);
            output.flush();
            // When the name changed, the file at the previous fPath is removed, so a rename leaves
            // only the new file behind.
            if (oldRemoveFile.exists() && !oldRemoveFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                oldRemoveFile.delete();
            }
            if (!send2Server)
                status = "Saved";

            mTextEditorVM.getSaveBtnVisible().set(View.GONE);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            status = e1.getMessage();
        } catch (IOException ex) {
            ex.printStackTrace();
            status = ex.getMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
            status = ex.toString();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // After a local save the view model points at the new file, and the intent's isNew extra
        // is cleared so later recreations do not treat it as new.
        if (status.equalsIgnoreCase("Saved")) {
            mTextEditorVM.realName = file.getName();
            mTextEditorVM.fPath = file.getPath();
            mTextEditorVM.currentItem.ObjName = file.getName();
            mTextEditorVM.currentItem.ObjPath = file.getPath();
            mTextEditorVM.currentItem.ObjSize = file.length();
            mTextEditorVM.currentItem.setModifyTime(StringUtil.LocalDateToUTC(new Date()));
            mTextEditorVM.isNewAFile = false;
            getIntent().putExtra("isNew", false);
        }

        HideKeyboard();

        // An empty status means the cached copy was written for a remote save. The result intent
        // describes it, and the upload runs on a worker thread with a progress bar.
        if (status.equalsIgnoreCase("")) {
            Intent intent = new Intent();
            intent.putExtra("tempFile", uppath);
            intent.putExtra("confirm", send2Server);
            intent.putExtra("fromto", "edit");
            this.setResult(0, intent);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowProgressBar("Saving...");
                        }
                    });
                    final boolean isNet = NetworkManager.GetInternetState();
                    if (isNet) {
                        // The upload goes to parentPath. If the chosen name differs from the
                        // current realName, the remote copy under the old name is deleted
                        // afterwards, which turns the save into a rename.
                        final FuncResult result = fileAPI.UploadFile(mTextEditorVM.parentPath, new File(uppath), 0, true, "", null);
                        if (result.Result) {
                            if (!mTextEditorVM.upName.equals(mTextEditorVM.realName) && !TextUtils.isEmpty(mTextEditorVM.parentPath)) {
                                String path = "";
                                if (mTextEditorVM.parentPath.endsWith("\\")) {
                                    path = mTextEditorVM.parentPath.substring(0, mTextEditorVM.parentPath.length() - 1) + "\\" + mTextEditorVM.realName;
                                } else {
                                    path = mTextEditorVM.parentPath + "\\" + mTextEditorVM.realName;
                                }

                                String[] temp = new String[1];
                                temp[0] = path;
                                FuncResult result1 = fileAPI.Delete(null, temp, null);
                            }
                            // UI updates after a successful upload run on the UI thread: item
                            // name, path, size and time are refreshed, and with saveOnly false the
                            // screen closes through activityFinish.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToastInCenter("Saved");
                                    mTextEditorVM.realName = file.getName();
                                    mTextEditorVM.fPath = file.getPath();
                                    if (!TextUtils.isEmpty(mTextEditorVM.parentPath)) {
                                        if (mTextEditorVM.parentPath.endsWith("\\")) {
                                            String path = mTextEditorVM.parentPath.substring(0, mTextEditorVM.parentPath.length() - 1);
                                            mTextEditorVM.currentItem.ObjPath = path + "\\" + mTextEditorVM.realName;
                                        } else {
                                            mTextEditorVM.currentItem.ObjPath = mTextEditorVM.parentPath + "\\" + mTextEditorVM.realName;
                                        }
                                    }

                                    mTextEditorVM.currentItem.ObjName = mTextEditorVM.realName;
                                    mTextEditorVM.currentItem.ObjSize = file.length();
                                    mTextEditorVM.currentItem.setModifyTime(StringUtil.LocalDateToUTC(new Date()));
                                    mTextEditorVM.getSaveBtnVisible().set(View.GONE);
                                    mTextEditorVM.isNewAFile = false;
                                    getIntent().putExtra("isNew", false);
                                    if (!saveOnly) {
                                        mTextEditorVM.getActivityFinish().setValue(true);
                                    }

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
            }).start();

        } else {
            // For local saves this shows "Saved", and for failures the error text; without
            // saveOnly the screen then closes.
            showToastInTop(status);

            if (!saveOnly) {
                mTextEditorVM.getActivityFinish().setValue(true);
            }
        }
    }

    /**
     * Request code 6000 is the one onResume uses. A grant starts loading, and a denial closes the
     * screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6000: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doViewEditTxt();
                } else {
                    mTextEditorVM.getActivityFinish().setValue(true);
                }
                return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to backClick so unsaved changes can be confirmed; super is skipped for
        // this key, so closing happens only through the view model's activityFinish flag.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mActionRequest.backClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main looper and applies reader and progress messages to the views. Codes: 0
     * appends a batch, 1 and 2 show and remove the progress dialog, 4 shows the loading bar, 5
     * hides both, 102 toasts its text, and 103 appends the final part and marks the read done.
     */
    class RefreshUI extends Handler {

        public RefreshUI(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String tmp = msg.obj.toString();

                    // A batch consisting only of "\n" is skipped.
                    if (!tmp.equalsIgnoreCase("\n"))
                        ((EditText) findViewById(R.id.neweditfile_content)).append(tmp);
                    break;
                case 1: // show progressbar
                    ShowProgressBar("Loading data...");

                    break;
                case 2: // destroy progressbar
                {
                    DestroyProgressBar();
                }
                break;
                case 4: {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                break;
                case 5: {
                    DestroyProgressBar();
                    loadingBar.setVisibility(View.GONE);
                }
                break;
                case 102: {
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                }
                break;
                case 103: {
                    // Both branches mark the read done; the append comes first, so its text-change
                    // callback still sees the flag as false.
                    tmp = msg.obj.toString();
                    if (tmp.equalsIgnoreCase("\n")) {
                        mTextEditorVM.getRedProcessOK().postValue(true);
                    } else {
                        ((EditText) findViewById(R.id.neweditfile_content)).append(tmp);
                        mTextEditorVM.getRedProcessOK().postValue(true);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sends a write lock or unlock request for the current cloud item on a daemon thread; local
     * items make no request.
     */
    private void tryLockProcess(final APILockUnLockFile.LockAction lockAction) {
        // keep the lock held by another user untouched
        if (lockAction == APILockUnLockFile.LockAction.unlock) {
            if (mTextEditorVM != null
                    && mTextEditorVM.getLockedByOtherVisible() != null
                    && mTextEditorVM.getLockedByOtherVisible().get() != null
                    && mTextEditorVM.getLockedByOtherVisible().get() == View.VISIBLE) {
                return;
            }
        }
        if (mTextEditorVM != null && mTextEditorVM.isCloud()) {
            Thread lockThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String parentPath = mTextEditorVM.parentPath;
                    String name = mTextEditorVM.realName;
                    // The lock path is parent plus name with exactly one backslash between them:
                    // "\docs" with "a.txt" gives "\docs\a.txt". The fifth argument is true only
                    // for parents starting with two backslashes.
                    if (!parentPath.endsWith("\\")) //must contain \ at the end of parent path
                        parentPath += "\\";

                    FuncResult lockResult = fileAPI.FileLockProcess(
                            parentPath + name,
                            lockAction,
                            APILockUnLockFile.LockType.W,
                            APILockUnLockFile.LockScope.E,
                            parentPath.startsWith("\\\\"),
                            "7");

                    // Only lock requests are inspected. Status "28" disables both fields and shows
                    // the returned description in the locked-by-other tip; any other status hides
                    // the tip.
                    if (lockAction == APILockUnLockFile.LockAction.lock) {
                        if (lockResult.status != null && lockResult.status.equalsIgnoreCase("28")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTextEditorVM.getLockedByOtherVisible().set(View.VISIBLE);
                                    EditText neweditfile_filename = findViewById(R.id.neweditfile_filename);
                                    EditText textFileContent = findViewById(R.id.neweditfile_content);
                                    neweditfile_filename.setEnabled(false);
                                    textFileContent.setEnabled(false);
                                    TextView lockedByOtherTip = findViewById(R.id.lockedByOtherTip);

                                    lockedByOtherTip.setText(lockResult.Description);
                                }
                            });
                        } else {
                            mTextEditorVM.getLockedByOtherVisible().set(View.GONE);
                        }
                    }
                }
            });
            lockThread.setDaemon(true);
            lockThread.start();
        }
    }

    /**
     * Click and key actions bound from the layout and the back key. They run on the UI thread and
     * share state through the view model.
     */
    public class ActionRequest {
        public void backClick() {
            // A visible save button means unsaved edits, so the user is asked first; otherwise the
            // screen closes directly.
            if (mTextEditorVM.getSaveBtnVisible().get() == View.VISIBLE) {
                confirmQuit();
            } else {
                mTextEditorVM.getActivityFinish().setValue(true);
            }

            HideKeyboard();
        }

        /**
         * Validates the name, adds ".txt", rejects a clash with another existing file, then saves
         * remotely or locally depending on how the parent path begins.
         */
        public void saveFileOnly(View view, boolean saveOnly) {

            final EditText titleText = (EditText) findViewById(R.id.neweditfile_filename);
            final EditText txtContent = (EditText) findViewById(R.id.neweditfile_content);

            String savePath = "";
            final ObjItem obj = mTextEditorVM.currentItem;
            int objType = obj.ObjType;

            if (objType == 0) {
                TxtEditor.this.setTitle("New File");
                titleText.setVisibility(View.VISIBLE);
            }

            String parentPath = mTextEditorVM.parentPath;
            // Without a remote parent, the folder is taken from the local item path up to its last
            // slash: "/sdcard/Docs/a.txt" gives "/sdcard/Docs".
            if (TextUtils.isEmpty(mTextEditorVM.parentPath)) {
                parentPath = obj.ObjPath.substring(0, obj.ObjPath.lastIndexOf("/"));
            }
            String fileName = titleText.getText().toString().trim();
            // Content is trimmed, so leading and trailing whitespace is not saved.
            String fileContent = txtContent.getText().toString().trim();
            if (fileName.equalsIgnoreCase("")) {
                showToastInTop(LocalResource.getInstance().GetString("neweditfile_valid_filename"));
                return;
            } else {
                if (!StringUtil.IsValidName(fileName)) {
                    showToastInTop(LocalResource.getInstance().GetString("neweditfile_valid_filename_invalid"));
                    return;
                }
            }

            String ObjPath = "";

            ObjItemDBCache cache = new ObjItemDBCache(mContext);
            if (obj.DataSource == DataSourceType.CloudStorage) {
                mTextEditorVM.upName = titleText.getText().toString().trim();
            } else {
                mTextEditorVM.upName = fileName;
            }
            // The suffix test is case-sensitive: "notes" becomes "notes.txt", and "a.TXT" becomes
            // "a.TXT.txt".
            if (!mTextEditorVM.upName.endsWith(".txt")) {
                mTextEditorVM.upName = mTextEditorVM.upName + ".txt";
            }
            // check whether a file with the same name already exists
            ObjItem existItem = null;
            boolean flagExists = false;
            // Remote names are checked against the local item cache by backslash path, where a
            // root parent "\" gives "\notes.txt". Local names are checked by listing the folder
            // and comparing paths case-insensitively.
            if (!TextUtils.isEmpty(mTextEditorVM.parentPath)) {

                if (mTextEditorVM.parentPath.equalsIgnoreCase("\\")) {
                    ObjPath = "\\" + mTextEditorVM.upName;
                } else {
                    ObjPath = mTextEditorVM.parentPath + "\\" + mTextEditorVM.upName;
                }

                existItem = cache.GetSingleItemByPath(ObjPath);
            } else {
                File tmpFile = new File(parentPath + "/" + mTextEditorVM.upName);
                File[] tmpSubAll = new File(parentPath).listFiles();
                if (tmpSubAll != null && tmpSubAll.length > 0) {
                    for (File tmpSub : tmpSubAll) {
                        if (tmpSub.getPath().equalsIgnoreCase(tmpFile.getPath())) {
                            flagExists = true;
                            break;
                        }
                    }
                }
            }

            // A clash only blocks a changed name; saving under the current name overwrites the
            // existing file.
            if (!mTextEditorVM.upName.equals(mTextEditorVM.realName)) {
                if (existItem != null || flagExists) {
                    showToastInTop("A file with the same name already exists!");
                    cache.Close();
                    return;
                }
            }
            cache.Close();
            cache = null;

            try {
                // A backslash-rooted parent means a remote folder, so the file goes through the
                // cache and is uploaded; any other parent is written directly.
                if (parentPath.startsWith("\\")) {
                    savePath = parentPath + "\\" + mTextEditorVM.upName;
                    trySaveFile(savePath, fileContent, true, view, saveOnly);
                } else {
                    savePath = parentPath + "/" + mTextEditorVM.upName;
                    trySaveFile(savePath, fileContent, false, view, saveOnly);
                }
            } catch (Exception ex) {
                Log.e("ShowFile", ex.getMessage());
            }
        }

        public void showProperty() {
            file_property();
        }

        /**
         * The same "dhq" test used to relabel the button decides between sharing and uploading the
         * URI.
         */
        public void uploadOperation() {
            if (!TextUtils.isEmpty(mTextEditorVM.requestFrom) && mTextEditorVM.requestFrom.equalsIgnoreCase("dhq")) {
                shareFile();
            } else {
                uploadOneObj();
            }
        }

        public void consumeACT() {

        }

        /**
         * The unsaved-changes dialog uses different wording when a new file still has no content.
         * Yes saves with saveOnly false, so a successful save also closes; No closes without
         * saving; Cancel only dismisses.
         */
        public void confirmQuit() {
            AlertDialog.Builder builder = new AlertDialog.Builder(TxtEditor.this);
            EditText txtContentTmp = findViewById(R.id.neweditfile_content);
            String fileContent = txtContentTmp.getText().toString().trim();
            if (mTextEditorVM.isNewAFile && TextUtils.isEmpty(fileContent)) {
                builder.setTitle(LocalResource.getInstance().GetStringID("neweditfile_newEmpty_content_title"));
                builder.setMessage(LocalResource.getInstance().GetString("neweditfile_newEmpty_content"));
            } else {
                builder.setTitle(LocalResource.getInstance().GetStringID("neweditfile_unsave_title"));
                builder.setMessage(LocalResource.getInstance().GetString("neweditfile_unsave_content"));
            }
            builder.setIcon(R.drawable.icon);
            builder.setNeutralButton(LocalResource.getInstance().GetStringID("cancelTxt"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
            builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            saveFileOnly(null, false);
                        }
                    });
            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            if (dialog != null)
                                dialog.dismiss();
                            {
                                mTextEditorVM.getActivityFinish().setValue(true);
                            }
                        }
                    });
            AlertDialog confirm_dialog = builder.create();
            confirm_dialog.show();
        }

        /**
         * Printing reads the file at fPath, not the edit field, so a new file must be saved first;
         * the field is checked only to reject empty trimmed text.
         */
        public void printTxtContent() {
            if (mTextEditorVM.isNewAFile) {
                showToastInTop(LocalResource.getInstance().GetString("neweditfile_newnotsave"));
                return;
            }

            EditText content = findViewById(LocalResource.getInstance().GetIDID("neweditfile_content"));
            String printContent = content.getText().toString().trim();
            if (TextUtils.isEmpty(printContent)) {
                showToastInTop(LocalResource.getInstance().GetString("neweditfile_nocontent"));
                return;
            }

            DHQPrintManager.printTxtFile(TxtEditor.this, mTextEditorVM.fPath);
        }

        /**
         * Shares the saved file as text/plain through a chooser. Activities for which isOurAPP
         * returns true are collected for exclusion, and every other target gets its own send
         * intent carrying the file.
         */
        private void shareFile() {
            if (mTextEditorVM.isNewAFile) {
                showToastInTop(LocalResource.getInstance().GetString("neweditfile_newnotsave"));
                return;
            }

            String filePath = mTextEditorVM.fPath;
            File file = new File(filePath);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            // From API 29 the base intent carries a content URI from FileManagerProvider with
            // grant flags, because the chooser is built from this intent on newer systems.
            if (Build.VERSION.SDK_INT >= 29) {
                Uri uriforSend = FileManagerProvider.getUriForFile(file.getAbsolutePath());
                sendIntent.putExtra(Intent.EXTRA_STREAM, uriforSend);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            }

            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sendIntent, 0);

            // If no activity handles the send intent, nothing is shown.
            if (!resInfo.isEmpty()) {
                List targetedShareIntents = new ArrayList();
                List tempShareList = new ArrayList();
                for (ResolveInfo info : resInfo) {
                    ActivityInfo activityInfo = info.activityInfo;

                    if (isOurAPP(activityInfo.packageName, activityInfo.name)) {

                        tempShareList.add(new ComponentName(activityInfo.packageName, activityInfo.name));
                        continue;
                    }

                    Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);

                    // From API 24 each targeted intent uses a provider content URI with grant
                    // flags; older systems receive a file URI instead.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri uriToImage = FileManagerProvider.getUriForFile(file.getAbsolutePath());

                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                        targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    } else {
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }

                    targetedShareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    targetedShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    targetedShareIntent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                    targetedShareIntent.setClassName(activityInfo.packageName, activityInfo.name);
                    targetedShareIntent.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }

                Intent chooserIntent = Intent.createChooser(sendIntent, "By FileShare.example");

                if (chooserIntent == null)
                    return;

                // From API 29 the chooser hides the collected components through
                // EXTRA_EXCLUDE_COMPONENTS. On older systems the first targeted intent becomes the
                // chooser's base, and the remaining ones are passed as EXTRA_INITIAL_INTENTS.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (tempShareList.size() != 0) {
                        chooserIntent.putExtra(
                                Intent.EXTRA_EXCLUDE_COMPONENTS,
                                (Parcelable[]) tempShareList.toArray(new ComponentName[]{}));
                    }
                } else {
                    if (targetedShareIntents.size() != 0) {
                        Intent targetedShareIntent = (Intent) targetedShareIntents.remove(0);
                        chooserIntent = Intent.createChooser(targetedShareIntent, "By FileShare.example");
                        if (chooserIntent == null)
                            return;
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(new Parcelable[]{}));
                    }
                }

                // A missing handler for the chooser is only printed, and the screen stays open.
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
