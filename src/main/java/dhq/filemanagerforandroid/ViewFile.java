/*
 * Shows a file as one page of a swipeable gallery, with the other images, videos and files of the
 * same parent folder as the pages around it, and offers download or upload, open, edit, share,
 * delete, print and details actions on the page in view. onCreate reads the ObjItem passed in the
 * intent and lists its parent folder on a background thread. The result goes to the
 * SendMessageToUI handler as message 0 for cloud storage or message 5 for local storage. The
 * handler filters and sorts the listing into listItems, finds the launched file by name, and
 * builds a parallel list of page strings in items: server URLs, local paths or icon URIs. It then
 * attaches a server or local pager adapter. Toolbar actions read listItems and items at the
 * pager's current index, so both lists must keep the same order and length, and worker threads for
 * downloads, deletes, uploads and decryption report back through the same handler.
 */
package dhq.filemanagerforandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.base.FMActivityBase;
import dhq.base.NewEditFileBase;
import dhq.common.api.APIFileDetail;
import dhq.common.api.APILocalFileUtil;
import dhq.common.api.IFileAPI;
import dhq.common.data.DataSourceType;
import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.EnumObjItemSortDirection;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemComparator;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.IconTextView;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.ui.gallerywidget.PagerAdapter_local;
import dhq.common.ui.gallerywidget.PagerAdapter_server;
import dhq.common.ui.gallerywidget.ResizeBmpBeforeDisplay;
import dhq.common.ui.gallerywidget.TouchImageView_server_local;
import dhq.common.ui.gallerywidget.UrlTouchImageView;
import dhq.common.ui.snakbar.SnackBar;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.ScreenUtils;
import dhq.common.util.StringUtil;
import dhq.common.util.UIUtil;
import dhq.common.util.fileencryption.DecryptionItem;
import dhq.common.util.fileencryption.DecryptionItemType;
import dhq.common.util.printer.DHQPrintManager;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ViewFile extends FMActivityBase implements ShowStateCallBack {
    /**
     * Request code used by both edit listeners when they start the NewEditFile screen;
     * onActivityResult matches it to upload the edited copy back into the parent folder.
     */
    private static final int REQ_CODE_EDIT_FILE = 4;
    private final String Tag = "ViewFile";
    /**
     * The ObjItem passed in the intent's "objItem" extra. Its DataSource chooses the local or
     * cloud path through onCreate and several actions, its ObjPath gives the folder to list, and
     * its ObjName picks the starting page.
     */
    private ObjItem item = null;

    public List<String> items;
    /**
     * Sibling items of the parent folder after filtering and sorting. A pager position indexes
     * this list and items alike, so any change to one needs the same change to the other.
     */
    public List<ObjItem> listItems;
    ViewPager mViewPager;
    private Button btnDownloadOpen = null;

    private Button btnViewFileEdit = null;

    /**
     * Backend for listing, delete, download and upload: APILocalFileUtil for local storage, the
     * inherited apiUtil otherwise.
     */
    protected IFileAPI fileAPI = null;
    /**
     * Thread that downloads a cloud file before it is edited; it is also registered in
     * threadContainer.
     */
    protected Thread tdDownloadFile;

    /**
     * Set first to the launched item's path and then replaced by its parent folder in onCreate.
     */
    private String resumePathString = null;

    IconTextView bt = null;
    IconTextView btOpen = null;
    IconTextView btShare = null;
    IconTextView btDelete = null;

    LinearLayout btLL = null;
    LinearLayout btOpenLL = null;
    LinearLayout btMoreLL = null;
    LinearLayout btShareLL = null;
    LinearLayout btDeleteLL = null;

    TextView btTxt = null;
    TextView btShareTxt = null;
    TextView btDeleteTxt = null;

    TextView title = null;
    TextView downloadUpload = null;
    TextView position = null;
    /**
     * Selection toggle for the page in view. At start it is shown only when
     * BasePagerAdapter.listSelected already holds at least one ID.
     */
    ImageView checkMedia = null;

    /**
     * Name of the launched file, used in the title together with the "(n/total)" position suffix.
     */
    String filename = "";
    /**
     * Parent folder of the launched file. It is the folder listed, the prefix of local page
     * strings and the destination of the edited-file upload.
     */
    String path = "";
    /**
     * "ViewFileBase" preferences holding the "ifGeneralMode" flag; assigned in the cloud branch of
     * onCreate and again on each onResume.
     */
    SharedPreferences sp = null;
    private LinearLayout top;
    private LinearLayout bottom;
    IconTextView showModeView = null;
    private FrameLayout backGround;
    LinearLayout titleLL = null;
    /**
     * True means preview mode ("size=pv" URLs, and thumbnails for HEIC images); false means
     * original-size downloads. Persisted under "ifGeneralMode" and defaulting to true.
     */
    boolean ifGeneralMode = true;
    /**
     * Mode chooser popup, created anew on each click of the mode label.
     */
    PopupWindow popWin = null;


    /**
     * ObjID of the page in view. It starts as the launched item's ID, is updated by message 111,
     * and is toggled in BasePagerAdapter.listSelected by checkMedia.
     */
    long currentID = 0;

    /**
     * True from onCreate until the first onPause.
     */
    boolean fromCreate = false;
    /**
     * Index in listItems of the launched file, found by case-insensitive name match. It keeps its
     * previous value, 0 at start, when no name matches.
     */
    int pos_now = 0;

    /**
     * Static, so it is shared by every ViewFile instance. Reset to false in onCreate and set to
     * true whenever an edit screen is launched.
     */
    public static Boolean isOpenPlay = false;

    /**
     * Empties the UrlTouchImageView task cache, through both its helper and the map itself, before
     * closing the screen.
     */
    private void backClick() {
        UrlTouchImageView.clearTaskCache();
        UrlTouchImageView.taskCache.clear();
        finish();
    }

    /**
     * Uses the top bar's visibility as the current state. Hiding both bars also turns the
     * background black; showing them turns it white. top, bottom and backGround are found in the
     * cloud branch of onCreate, or when message 5 is handled for local storage.
     */
    private void showToolbarOnOrOff(){
        if(top.isShown()) {
            backGround.setBackgroundColor(Color.rgb(0, 0, 0));
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        }else{
            backGround.setBackgroundColor(Color.rgb(255, 255, 255));
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a choice from the mode popup. Choosing the mode already active only dismisses the
     * popup. A change is saved to preferences, relabels the mode view and rebuilds every page
     * string. Switching to original mode also toggles the toolbars, which hides them if they are
     * showing.
     */
    private void showByViewMode(View v) {
        if (v.getId() == R.id.viewmodeTVGen_out) {
            if (ifGeneralMode) {
                popWin.dismiss();
                return;
            } else {
                ifGeneralMode = true;
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("ifGeneralMode", true);
                edit.apply();
                popWin.dismiss();
                showModeView.setText(R.string.general_down);
            }
        } else if (v.getId() == R.id.viewmodeTVOri_out) {
            if (!ifGeneralMode) {
                popWin.dismiss();
                return;
            } else {
                ifGeneralMode = false;
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("ifGeneralMode", false);
                edit.apply();
                popWin.dismiss();
                showModeView.setText(R.string.original_down);
                showToolbarOnOrOff();
            }
        }
        // Posted to the handler so the rebuild runs on the main thread after the click has been
        // handled. A null listItems, meaning no listing has arrived yet, leaves items cleared and
        // the adapter untouched.
        mHandler_FMABase.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                if(listItems == null){
                    return;
                }
                for (ObjItem item : listItems) {
                    // Non-HEIC images, and HEIC images in original mode, get a full download URL.
                    // Movies, PSD files and HEIC images in preview mode get a thumbnail URL, and
                    // any other item gets an icon. For example, "a.heic" in preview mode fails the
                    // first test and takes the thumbnail branch.
                    if (item.ObjType == 1 && ((StringUtil.IsImage(item.ObjName) && !StringUtil.IsHeic(item.ObjName)) || (StringUtil.IsHeic(item.ObjName) && !ifGeneralMode))) {
                        // Base URL from ApplicationBase joined with the download path stored under
                        // the "API_Download" resource string.
                        String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_Download");
                        // An ObjID of 0 makes the request address the file by its URL-encoded
                        // path; any other ID addresses it by "fileID".
                        if (item.ObjID == 0) {
                            try {
                                url += "?filepath=" + URLEncoder.encode(item.ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            url += "?fileID=" + item.ObjID + "&forcedDownload=true&outputErrorInHeader=true";
                        }
                        // Shared items add their ShareID, so the request is made within that
                        // share.
                        if (item.ShareID > 0) url += "&share=true&shareID=" + item.ShareID;
                        // Files in an encryption folder are requested at full size even in preview
                        // mode. In original mode an ObjSize of 2048 gives
                        // "&size=2048&startByte=0&numBytes=2048&fileSize=2048". Preview gives
                        // "&size=pv" and "fileSize=pv", with numBytes still 2048.
                        if (ifGeneralMode && !checkIfInEncryptionFolder(item.ObjPath)) {
                            url += "&size=pv";
                            url += "&startByte=0&numBytes=" + item.ObjSize + "&fileSize=pv&compress=false&path=" + item.ObjPath;
                        } else {
                            url += "&size=" + item.ObjSize;
                            url += "&startByte=0&numBytes=" + item.ObjSize + "&fileSize=" + item.ObjSize + "&compress=false&path=" + item.ObjPath;
                        }
                        // The file name is appended last on every kind of page string.
                        url += "&filepath=" + item.ObjName;
                        items.add(url);
                    } else if (item.ObjType == 1 && (StringUtil.IsMovie(item.ObjName) || StringUtil.IsPSD(item.ObjName) || StringUtil.IsHeic(item.ObjName))) {
                        // Same request shape as the download URL, but through the endpoint stored
                        // under "API_getMultimediaThumbnail".
                        String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_getMultimediaThumbnail");
                        if (item.ObjID == 0) {
                            try {
                                url += "?filepath=" + URLEncoder.encode(item.ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            url += "?fileID=" + item.ObjID + "&forcedDownload=true&outputErrorInHeader=true";
                        }
                        if (item.ShareID > 0) url += "&share=true&shareID=" + item.ShareID;
                        // Thumbnails are requested at a fixed 640 by 480 in the "pv" size,
                        // whatever the mode.
                        url += "&width=640";
                        url += "&height=480&loaddefault=false&size=pv";
                        url += "&filepath=" + item.ObjName;
                        items.add(url);
                    } else {
                        try {
                            String url = "drawable://" + UIUtil.GetObjIcon(item, 0);
                            url += "&filepath=" + item.ObjName;
                            items.add(url);
                        } catch (Exception e) {
                            System.gc();
                        }
                    }
                }
                // Pending ImageLoader work is stopped before the adapter receives the rebuilt
                // list.
                ImageLoader.getInstance().stop();
                pagerAdapter.resetData(items);
            }
        });
    }

    /**
     * Restores the "down" form of the mode label when the popup closes; the click listener
     * switches it to the "up" form while the popup is open.
     */
    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (ifGeneralMode) {
                showModeView.setText(R.string.general_down);
            } else {
                showModeView.setText(R.string.original_down);
            }
        }
    };
    /**
     * Builds the mode popup from the viewmode layout and marks the active mode with the "selected"
     * HTML strings. It shows the popup below the mode label and routes both option rows to
     * showByViewMode.
     */
    private final View.OnClickListener modeClickListener = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        public void onClick(View v) {
            if (v.getId() == R.id.viewfile_mode) {
                View cview = LayoutInflater.from(getBaseContext()).inflate(R.layout.viewmode, null, false);
                IconTextView tvGen = (IconTextView) cview.findViewById(R.id.viewmodeTVGen);
                IconTextView tvOri = (IconTextView) cview.findViewById(R.id.viewmodeTVOri);
                TextView tvGenDetail = (TextView) cview.findViewById(R.id.viewmodeTVGen_detail);
                TextView tvOriDetail = (TextView) cview.findViewById(R.id.viewmodeTVOri_detail);
                if (ifGeneralMode) {
                    tvGen.setText(Html.fromHtml(LocalResource.getInstance().GetString("general_selected")));
                    tvOri.setText(Html.fromHtml(LocalResource.getInstance().GetString("original_unselected")));
                } else {
                    tvGen.setText(Html.fromHtml(LocalResource.getInstance().GetString("general_unselected")));
                    tvOri.setText(Html.fromHtml(LocalResource.getInstance().GetString("original_selected")));
                }
                tvGenDetail.setText(Html.fromHtml(LocalResource.getInstance().GetString("general_detail")));
                tvOriDetail.setText(Html.fromHtml(LocalResource.getInstance().GetString("original_detail")));
                // Focusable and outside-touchable, so a tap outside closes the popup and the
                // dismiss listener resets the label.
                popWin = new PopupWindow(cview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popWin.setContentView(cview);
                popWin.setFocusable(true);
                popWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow, getTheme()));
                popWin.setOutsideTouchable(true);
                popWin.update();
                popWin.setAnimationStyle(R.style.popwindow_anim_style);
                popWin.showAsDropDown(showModeView);

                if (ifGeneralMode) {
                    showModeView.setText(R.string.general_up);
                } else {
                    showModeView.setText(R.string.original_up);
                }

                cview.findViewById(R.id.viewmodeTVGen_out).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showByViewMode(view);
                            }
                        }
                );
                cview.findViewById(R.id.viewmodeTVOri_out).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showByViewMode(view);
                            }
                        }
                );
                // Runs on every close, whether the user chose an option or tapped outside.
                popWin.setOnDismissListener(dismissListener);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Most layouts and view IDs are resolved by name through LocalResource.
        setContentView(LocalResource.getInstance().GetLayoutID("viewfile").intValue());

        mContext = this;
        item = (ObjItem) getIntent().getSerializableExtra("objItem");
        // A launch without an "objItem" extra closes the screen at once, before any view or
        // handler is set up.
        if (item == null) {
            XLog.logINFOToFile(Tag, " finish( ) 316, item == null");
            finish();
            return;
        }
        mViewPager = (ViewPager) findViewById(LocalResource.getInstance().GetIDID("fileGallery"));
        downloadUpload = (TextView) findViewById(LocalResource.getInstance().GetIDID("filedownuptxt"));
        btnDownloadOpen = (Button) findViewById(LocalResource.getInstance().GetIDID("viewfile2_open"));
        btnViewFileEdit = (Button) findViewById(LocalResource.getInstance().GetIDID("viewfile2_edit"));
        bt = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("filedownup"));
        btShare = ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_shareto")));
        btDelete = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_delete"));
        btOpen = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopen"));

        btLL = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("filedownupll"));
        btShareLL = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("viewfile2_sharetoll"));
        btDeleteLL = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("viewfile2_deletell"));
        btOpenLL = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopenll"));
        btMoreLL = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("viewfile2_refresh_ll"));

        btTxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("filedownuptxt"));
        btShareTxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_sharetotxt"));
        btDeleteTxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_deletetxt"));
        resumePathString = item.ObjPath;
        // Each new viewer starts with no edit screen marked as open.
        isOpenPlay = false;


        // Created here on the main thread, before the listing threads start, so their messages are
        // delivered to the main looper.
        mHandler_FMABase = new SendMessageToUI(this);
        filename = item.ObjName;

        title = (TextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_title"));
        title.setSingleLine();
        // The open action is hidden from the start for every file.
        btOpenLL.setVisibility(View.GONE);

        position = (TextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_position"));

        path = item.ObjPath;
        // A root path ("\" or "\\") is listed as it is. Anything else is replaced by its parent
        // folder, and an empty parent becomes the root "\".
        if (!path.equals("\\") && !path.equals("\\\\")) {
            path = PathUtil.GetParentsFolder(item.ObjPath);
            if (path.equals("")) {
                path = "\\";
            }
        }
        // The window title shows the parent folder path.
        setTitle(path);
        resumePathString = path;
        // Starts empty; the listing handler fills it when the listing message arrives.
        items = new ArrayList<String>();
        fromCreate = true;
        titleLL = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("viewfile_top"));
        showModeView = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("viewfile_mode"));
        // Local storage: no preview mode, the action button reads upload, and listing goes through
        // APILocalFileUtil, reported as message 5.
        if (item.DataSource == DataSourceType.LocalStorage) {
            showModeView.setVisibility(View.GONE);
            bt.setText(R.string.viewfile_upload);
            downloadUpload.setText("upload");
            fileAPI = new APILocalFileUtil();
            final String pathInner = path;
            new Thread(new Runnable() {
                public void run() {
                    // An item whose Modify field equals "searchMode", ignoring case, sets the
                    // "ResetPosition" flag, which makes the handler search for the start position
                    // again.
                    boolean isSearchMode = false;
                    String modifyStr = item.Modify;
                    if (modifyStr != null && !"".equalsIgnoreCase(modifyStr)) {
                        if (modifyStr.equalsIgnoreCase("searchMode")) {
                            isSearchMode = true;
                        }
                    }
                    // Lists the parent folder. On failure a network toast appears only when
                    // offline and finish() is called. The failed result is still posted, and the
                    // handler answers it with DestroyProgressBar and an empty toast.
                    FuncResult result = fileAPI.GetFileFolderList2(0, 0, pathInner, false);
                    if (!result.Result) {
                        if (!NetworkManager.GetInternetState()) {
                            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        }
                        XLog.logINFOToFile(Tag, " finish( ) 384");
                        finish();
                    }
                    Message innerMsg = mHandler_FMABase.obtainMessage();
                    innerMsg.what = 5;
                    innerMsg.obj = result;
                    Bundle data = new Bundle();
                    data.putString("parentpath", pathInner);
                    data.putBoolean("ResetPosition", isSearchMode);
                    innerMsg.setData(data);
                    mHandler_FMABase.sendMessage(innerMsg);
                }
            }).start();
        } else {
            // Cloud storage: the mode label is hidden for files inside an encryption folder, which
            // load at full size in either mode.
            if (checkIfInEncryptionFolder(item.ObjPath)) {
                showModeView.setVisibility(View.GONE);
            } else {
                showModeView.setVisibility(View.VISIBLE);
            }
            bt.setText(R.string.viewfile_download);
            downloadUpload.setText("download");

            // Cloud items use the inherited apiUtil, and their listing is reported as message 0.
            fileAPI = apiUtil;
            final String pathInner = path;
            new Thread(new Runnable() {
                public void run() {
                    // Here the Modify field is checked after the listing call, using the same
                    // "searchMode" rule as the local branch.
                    FuncResult result = fileAPI.GetFileFolderList2(0, 0, pathInner, false);
                    if (!result.Result) {
                        if (!NetworkManager.GetInternetState()) {
                            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        }
                        XLog.logINFOToFile(Tag, " finish( ) 416");
                        finish();
                    }
                    boolean isSearchMode = false;
                    String modifyStr = item.Modify;
                    if (modifyStr != null && !"".equalsIgnoreCase(modifyStr)) {
                        if (modifyStr.equalsIgnoreCase("searchMode")) {
                            isSearchMode = true;
                        }
                    }
                    Message innerMsg = mHandler_FMABase.obtainMessage();
                    innerMsg.what = 0;
                    innerMsg.obj = result;
                    Bundle data = new Bundle();
                    data.putString("parentpath", pathInner);
                    data.putBoolean("ResetPosition", isSearchMode);
                    innerMsg.setData(data);
                    mHandler_FMABase.sendMessage(innerMsg);
                }
            }).start();
            // The handler runs on the main thread, so message 0 cannot be handled before onCreate
            // returns. The mode read here is therefore set when the first URLs are built.
            sp = mContext.getSharedPreferences("ViewFileBase", Context.MODE_PRIVATE);
            ifGeneralMode = sp.getBoolean("ifGeneralMode", true);
            if (ifGeneralMode) {
                showModeView.setText(R.string.general_down);
            } else {
                showModeView.setText(R.string.original_down);
            }
            showModeView.setOnClickListener(modeClickListener);
            // These views are found here only for cloud items; the local path finds them when
            // message 5 arrives.
            backGround = findViewById(R.id.viewfile_container);
            top = findViewById(R.id.viewfile_top);
            bottom = findViewById(R.id.viewfile_bottom);
        }

        currentID = item.ObjID;
        checkMedia = findViewById(R.id.checkMedia);
        // Toggles the page's ID in the static BasePagerAdapter.listSelected and swaps between the
        // select and selected icons.
        checkMedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BasePagerAdapter.listSelected.contains(currentID)) {
                    BasePagerAdapter.listSelected.remove(currentID);
                    checkMedia.setImageResource(R.drawable.select);
                } else {
                    BasePagerAdapter.listSelected.add(currentID);
                    checkMedia.setImageResource(R.drawable.selected);
                }
            }
        });
        checkMedia.setVisibility(BasePagerAdapter.listSelected.size() <= 0 ? View.GONE : View.VISIBLE);
        // Toolbar listeners are wired last, after every view field above has been found.
        initClickAction();
    }

    /**
     * Handles messages from the listing, download, delete, upload and decryption threads and from
     * the pager adapter. It is constructed on the main thread in onCreate, so each case runs on
     * the UI thread and may touch views.
     */
    class SendMessageToUI extends Handler {
        Context mContext = null;

        SendMessageToUI(Context context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    FuncResult result = (FuncResult) msg.obj;
                    // A null result closes the progress dialog and reports an unknown error
                    // without building any page.
                    if (result == null) {
                        DestroyProgressBar();
                        showToast("Unknown error!");
                        break;
                    }
                    if (result.Result && result.ObjValue != null) {
                        // The raw listing is passed through the inherited
                        // filterResultInJustImgVideos before sorting.
                        listItems = (List<ObjItem>) result.ObjValue;
                        listItems = filterResultInJustImgVideos(listItems);
                        // Sort settings are stored as enum ordinals. An empty value falls back to
                        // field 0 and direction 1, so with nothing saved the comparator uses
                        // EnumObjItemComparator.values()[0] and
                        // EnumObjItemSortDirection.values()[1].
                        String key = "SORT_FIELD";
                        String SORT_FIELD = SystemSettings.GetValue(mContext, key);
                        if (SORT_FIELD.equalsIgnoreCase(""))
                            SORT_FIELD = "0";
                        key = "SORT_DIRECTION";
                        String SORT_DIRECTION = SystemSettings.GetValue(mContext, key);
                        if (SORT_DIRECTION.equalsIgnoreCase(""))
                            SORT_DIRECTION = "1";
                        // StrToInt turns each saved setting into the ordinal used to index the
                        // enum values.
                        EnumObjItemComparator oc = EnumObjItemComparator.values()[StringUtil.StrToInt(SORT_FIELD)];
                        EnumObjItemSortDirection sd = EnumObjItemSortDirection.values()[StringUtil.StrToInt(SORT_DIRECTION)];
                        ObjItemComparator comparator = new ObjItemComparator(oc, sd);
                        listItems = StringUtil.SortFileFolderOuter(listItems, comparator);

                        // After finish() the handler keeps running this case; finish only
                        // schedules the screen to close.
                        if (listItems == null) {
                            XLog.logINFOToFile(Tag, " finish( ) 713");
                            finish();
                        }
                        // The start page is the first item whose name equals the launched file's
                        // name, ignoring case. For sorted names "a.jpg", "B.jpg", "c.jpg" and a
                        // launched "b.jpg", pos_now becomes 1.
                        int n = 0;
                        for (ObjItem item : listItems) {
                            if (item.ObjName.equalsIgnoreCase(ViewFile.this.item.ObjName)) {
                                pos_now = n;
                                break;
                            }
                            n++;
                        }
                        // An empty list after filtering also closes the screen.
                        if (listItems.isEmpty()) {
                            XLog.logINFOToFile(Tag, " finish( ) 726");
                            finish();
                        }
                        // Any exception while building page strings closes the screen.
                        try {
                            Bundle data = msg.getData();
                            boolean isSearchMode = data.getBoolean("ResetPosition");
                            // In search mode the same name search runs again over the same sorted
                            // listItems.
                            if (isSearchMode) {
                                n = 0;
                                for (ObjItem item : listItems) {
                                    if (item.ObjName.equalsIgnoreCase(ViewFile.this.item.ObjName)) {
                                        pos_now = n;
                                        break;
                                    }
                                    n++;
                                }
                            }
                            // Same branch rules as showByViewMode, with "&objID=" and the item's
                            // ID added to each string after the share parameters.
                            for (ObjItem item : listItems) {
                                if (item.ObjType == 1 && ((StringUtil.IsImage(item.ObjName) && !StringUtil.IsHeic(item.ObjName)) || (StringUtil.IsHeic(item.ObjName) && !ifGeneralMode))) {

                                    String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_Download");
                                    if (item.ObjID == 0) {
                                        try {
                                            url += "?filepath=" + URLEncoder.encode(item.ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        url += "?fileID=" + item.ObjID + "&forcedDownload=true&outputErrorInHeader=true";
                                    }
                                    if (item.ShareID > 0) url += "&share=true&shareID=" + item.ShareID;
                                    url += "&objID=" + item.ObjID;
                                    if (ifGeneralMode && !checkIfInEncryptionFolder(item.ObjPath)) {
                                        url += "&size=pv";
                                        url += "&startByte=0&numBytes=" + item.ObjSize + "&fileSize=pv&compress=false&path=" + item.ObjPath;
                                    } else {
                                        url += "&size=" + item.ObjSize;
                                        url += "&startByte=0&numBytes=" + item.ObjSize + "&fileSize=" + item.ObjSize + "&compress=false&path=" + item.ObjPath;
                                    }
                                    url += "&filepath=" + item.ObjName;
                                    items.add(url);
                                } else if (item.ObjType == 1 && (StringUtil.IsMovie(item.ObjName) || StringUtil.IsPSD(item.ObjName) || StringUtil.IsHeic(item.ObjName))) {
                                    String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_getMultimediaThumbnail");
                                    if (item.ObjID == 0) {
                                        try {
                                            url += "?filepath=" + URLEncoder.encode(item.ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        url += "?fileID=" + item.ObjID + "&forcedDownload=true&outputErrorInHeader=true";
                                    }
                                    if (item.ShareID > 0) url += "&share=true&shareID=" + item.ShareID;
                                    url += "&objID=" + item.ObjID;
                                    url += "&width=640";
                                    url += "&height=480&loaddefault=false&size=pv";
                                    url += "&filepath=" + item.ObjName;
                                    items.add(url);
                                } else {
                                    try {
                                        String url = "drawable://" + UIUtil.GetObjIcon(item, 0);
                                        url += "&objID=" + item.ObjID;
                                        url += "&filepath=" + item.ObjName;
                                        items.add(url);
                                    } catch (Exception e) {
                                        System.gc();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.logINFOToFile(Tag, " finish( ) 798" + e.getMessage());
                            finish();
                        }

                        // The open button dispatches by file type through btnDownloader.
                        btnDownloadOpen.setOnClickListener(btnDownloader);
                        // Edit for cloud listings. The file on the current page is downloaded into
                        // the cache on a worker thread, and its local path is stored in
                        // NewEditFileBase.contentStr. NewEditFile is then started for
                        // REQ_CODE_EDIT_FILE.
                        btnViewFileEdit.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Cleared first, so a value from an earlier edit is not carried
                                // into this one.
                                NewEditFileBase.contentStr = "";
                                final ObjItem item = listItems.get(mViewPager.getCurrentItem());
                                // Without external storage the user is told so, and pressing OK
                                // closes the whole viewer.
                                if (!existSDcard()) {
                                    new AlertDialog.Builder(ViewFile.this).setMessage("There is no disk on this device.").setIcon(R.drawable.icon)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .show();
                                    return;
                                }

                                // The dialog is created for every item but configured and shown
                                // only for cloud items. Handler message 100 moves its bar, and
                                // DesultoryDownloadProgressBar closes it.
                                popMessageProgressDialog = new ProgressDialog(ViewFile.this);
                                if (item.DataSource == DataSourceType.CloudStorage) {
                                    // When offline, a toast is shown and the method returns before
                                    // any thread starts.
                                    if (!NetworkManager.GetInternetState()) {
                                        showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                                        return;
                                    }
                                    popMessageProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    popMessageProgressDialog.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_downloading").intValue()) + " " + item.ObjName);
                                    popMessageProgressDialog.setMax(100);
                                    popMessageProgressDialog.onStart();
                                    popMessageProgressDialog.show();
                                    popMessageProgressDialog.setCancelable(false);
                                }
                                tdDownloadFile = new Thread(new Runnable() {
                                    public void run() {
                                        // The handler is passed in so the download can report back
                                        // through it. The progress dialog is closed as soon as the
                                        // call returns, whether or not it succeeded.
                                        FuncResult result = fileAPI.DownloadFileWithCache(item, "", mHandler_FMABase, null);
                                        DesultoryDownloadProgressBar();
                                        // On failure, a path returned in ObjValue is treated as a
                                        // partial file and deleted if it exists, and no edit
                                        // screen opens.
                                        if (!result.Result) {
                                            if (result.ObjValue != null && !((String) result.ObjValue).equals("")) {
                                                File f = new File((String) result.ObjValue);
                                                if (f.exists()) {
                                                    f.delete();
                                                }
                                            }
                                            return;
                                        }

                                        // For non-cloud items, a leading "/sdcard" is stripped and
                                        // the rest is placed under the external storage directory.
                                        // "/sdcard/Docs/a.txt" becomes "/Docs/a.txt" and then that
                                        // directory followed by "/Docs/a.txt".
                                        if (item.DataSource != DataSourceType.CloudStorage) {

                                            String storePath = item.ObjPath;
                                            if (item.ObjPath.startsWith("/sdcard")) {
                                                storePath = item.ObjPath.substring("/sdcard".length());
                                            }
                                            storePath = Environment.getExternalStorageDirectory() + storePath;
                                            try {
                                                NewEditFileBase.contentStr = storePath;
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                        }

                                        // Cloud items are edited from the cached copy at the path
                                        // PathUtil.GetCachedFilePath gives for the item.
                                        if (item.DataSource == DataSourceType.CloudStorage) {
                                            String filePath = PathUtil.GetCachedFilePath(item.ObjPath, "");
                                            try {
                                                NewEditFileBase.contentStr = filePath;
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                        }

                                        // The edit screen receives the item and the "edit" flag.
                                        // Its result returns to onActivityResult, which uploads
                                        // the edited file.
                                        Intent intent = ActivityBase.GetDestActiIntent("NewEditFile");
                                        intent.putExtra("parentItem", item);
                                        intent.putExtra("neworedit", "edit");
                                        startActivityForResult(intent, REQ_CODE_EDIT_FILE);
                                    }
                                });
                                tdDownloadFile.start();
                                // Registered in the inherited threadContainer alongside other
                                // worker threads.
                                threadContainer.add(tdDownloadFile);
                                isOpenPlay = true;
                            }
                        });
                        // A pager item layout is inflated only to take its "loading" ProgressBar
                        // for the adapter; the inflated view is not attached anywhere.
                        View view = ((LayoutInflater) getLayoutInflater()).inflate(
                                LocalResource.getInstance().GetLayoutID("item_pager_image").intValue(), null, false);
                        ProgressBar loading = (ProgressBar) view.findViewById(LocalResource.getInstance().GetIDID("loading"));
                        // The server adapter receives the page strings and the toolbar views it
                        // manages. One off-screen page on each side is kept loaded.
                        pagerAdapter = new PagerAdapter_server(mContext, items, title, position, btnDownloadOpen, btnViewFileEdit, bt, btOpen, btShare, loading, top, bottom, backGround, mHandler_FMABase, showModeView);
                        pagerAdapter.setmCurrentPosition(pos_now);
                        mViewPager.setOffscreenPageLimit(1);
                        mViewPager.setAdapter(pagerAdapter);
                        // For a start page after the first, the title gains a position suffix and
                        // the pager jumps there; pos_now 2 with 10 pages shows " (3/10)".
                        if (pos_now > 0) {
                            String str = " (" + (pos_now + 1) + "/" + items.size() + ")";
                            title.setText(filename + str);
                            mViewPager.setCurrentItem(pos_now);
                        }
                    } else {
                        // The listing failed or returned no value.
                        DestroyProgressBar();
                        showToast("");
                    }
                    break;
                }
                // Shows a bitmap on the page view tagged "pv" plus arg1 and makes that view at
                // least as large as the bitmap. Nothing happens if no such view is in the pager.
                case 1: {
                    if (mViewPager != null) {
                        ImageView imageView = (ImageView) mViewPager.findViewWithTag("pv" + msg.arg1);
                        if (imageView != null) {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            imageView.setImageBitmap(bitmap);
                            imageView.setMinimumHeight(bitmap.getHeight());
                            imageView.setMinimumWidth(bitmap.getWidth());
                        }
                    }
                    break;
                }

                // Local listing: the filtering, sorting and start-page search match message 0, but
                // page strings are file paths instead of server URLs.
                case 5: {
                    FuncResult result = (FuncResult) msg.obj;
                    if (result == null) {
                        DestroyProgressBar();
                        showToast("Unknown error!");
                        break;
                    }
                    if (result.Result && result.ObjValue != null) {
                        listItems = (List<ObjItem>) result.ObjValue;
                        listItems = filterResultInJustImgVideos(listItems);
                        String key = "SORT_FIELD";
                        String SORT_FIELD = SystemSettings.GetValue(mContext, key);
                        if (SORT_FIELD.equalsIgnoreCase(""))
                            SORT_FIELD = "0";
                        key = "SORT_DIRECTION";
                        String SORT_DIRECTION = SystemSettings.GetValue(mContext, key);
                        if (SORT_DIRECTION.equalsIgnoreCase(""))
                            SORT_DIRECTION = "1";
                        EnumObjItemComparator oc = EnumObjItemComparator.values()[StringUtil.StrToInt(SORT_FIELD)];
                        EnumObjItemSortDirection sd = EnumObjItemSortDirection.values()[StringUtil.StrToInt(SORT_DIRECTION)];
                        ObjItemComparator comparator = new ObjItemComparator(oc, sd);
                        listItems = StringUtil.SortFileFolderOuter(listItems, comparator);

                        if (listItems == null) {
                            XLog.logINFOToFile(Tag, " finish( ) 975");
                            finish();
                        }
                        int n = 0;
                        for (ObjItem item : listItems) {
                            if (item.ObjName.equalsIgnoreCase(ViewFile.this.item.ObjName)) {
                                pos_now = n;
                                break;
                            }
                            n++;
                        }
                        Bundle data = msg.getData();
                        boolean isSearchMode = data.getBoolean("ResetPosition");
                        if (isSearchMode) {
                            n = 0;
                            for (ObjItem item : listItems) {
                                if (item.ObjName.equalsIgnoreCase(ViewFile.this.item.ObjName)) {
                                    pos_now = n;
                                    break;
                                }
                                n++;
                            }
                        }
                        // Because items starts empty and n counts every item, inserting media
                        // paths at n and appending icons keeps each string at its ObjItem's index.
                        n = 0;
                        for (ObjItem item : listItems) {
                            if (item.ObjType == 1 && (StringUtil.IsImage(item.ObjName) || StringUtil.IsMovie(item.ObjName))) {
                                // Images and movies both get a plain path. With path
                                // "/sdcard/DCIM", name "a.jpg" and ObjID 7, the string is
                                // "/sdcard/DCIM/a.jpg&objID=7&filepath=a.jpg".
                                items.add(n, path + "/" + item.ObjName + "&objID=" + item.ObjID + "&filepath=" + item.ObjName);

                            } else {
                                try {
                                    String url = "drawable://" + UIUtil.GetObjIcon(item, 0);
                                    url += "&objID=" + item.ObjID;
                                    url += "&filepath=" + item.ObjName;
                                    items.add(url);
                                } catch (Exception e) {
                                    System.gc();
                                }
                            }
                            n++;
                        }
                        btnDownloadOpen.setOnClickListener(btnDownloader);
                        // A local edit needs no download: NewEditFileBase.contentStr is set
                        // straight to the item's path before NewEditFile starts.
                        btnViewFileEdit.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                NewEditFileBase.contentStr = "";
                                final ObjItem item = listItems.get(mViewPager.getCurrentItem());
                                if (!existSDcard()) {
                                    new AlertDialog.Builder(ViewFile.this).setMessage("There is no disk on this device.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show();
                                    return;
                                } else {
                                    NewEditFileBase.contentStr = item.ObjPath;

                                }
                                Intent intent = ActivityBase.GetDestActiIntent("NewEditFile");
                                intent.putExtra("parentItem", item);
                                intent.putExtra("neworedit", "edit");
                                startActivityForResult(intent, REQ_CODE_EDIT_FILE);
                                isOpenPlay = true;
                            }
                        });
                        // Found here because the local branch of onCreate does not look them up;
                        // the toolbar toggle needs all three.
                        backGround = (FrameLayout) findViewById(R.id.viewfile_container);
                        top = (LinearLayout) findViewById(R.id.viewfile_top);
                        bottom = (LinearLayout) findViewById(R.id.viewfile_bottom);
                        // The local adapter takes no mode label and no open button. ViewPager
                        // raises an off-screen limit below 1 to its default of 1.
                        pagerAdapter = new PagerAdapter_local(mContext, items, title, position, btnDownloadOpen, btnViewFileEdit, bt, btShare, top, bottom, backGround, mHandler_FMABase);
                        pagerAdapter.setmCurrentPosition(pos_now);
                        mViewPager.setOffscreenPageLimit(0);
                        mViewPager.setAdapter(pagerAdapter);
                        if (pos_now > 0) {
                            String str = " (" + (pos_now + 1) + "/" + items.size() + ")";
                            title.setText(filename + str);
                            mViewPager.setCurrentItem(pos_now);
                        }
                    } else {
                        DestroyProgressBar();
                        showToast("");
                    }
                    break;
                }
                // Turns the download's "Loaded" and "TotalSize" into a percentage for the progress
                // dialog; 512 of 2048 gives 25. A total of 0 leaves the value at 0, and a 0 is
                // raised to 1 before it reaches the dialog.
                case 100: {
                    Bundle data = msg.getData();
                    long total = data.getLong("TotalSize");
                    long loaded = data.getLong("Loaded");
                    int progressPercentVal = 0;
                    if (total > 0) {
                        progressPercentVal = (int) ((loaded / (double) total) * 100);
                    }

                    Log.i("Data", progressPercentVal + "---" + loaded + "/" + total + " --- " + (loaded / (double) total) * 100);
                    if (popMessageProgressDialog != null) {
                        if (progressPercentVal == 0) progressPercentVal = 1;
                        popMessageProgressDialog.setProgress(progressPercentVal);
                    }
                    break;
                }
                // Closes the download progress dialog if it is showing.
                case 101: {
                    DesultoryDownloadProgressBar();
                    break;
                }
                case 102: {
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                        break;
                    }
                    // without a message, falls through to show the progress bar
                }
                // Shows the "getting remote files" progress dialog; also reached from message 102
                // when it carries no text.
                case 103: {
                    ShowProgressBar(LocalResource.getInstance().GetString("fflist_list_gettingremotefiles"));
                    break;
                }
                // Closes the progress dialog; sent after the edited-file upload returns.
                case 104: {
                    DestroyProgressBar();

                    break;
                }
                // Sent just before the edited-file upload starts.
                case 105: {
                    ShowProgressBar("Uploading the edited file...");
                    break;
                }
                // Decryption progress, with arg1 done out of arg2 in total; 30 of 120 gives 25
                // percent. The first time, the current touch image view shows its bar and
                // decrypting label. The same percentage also goes to showProgressPercent.
                case 502: {
                    if (mTImageView != null) {
                        if (!mTImageView.progress.isShown()) {
                            mTImageView.progress.setVisibility(View.VISIBLE);
                            mTImageView.speedCheckTV.setVisibility(View.VISIBLE);
                            mTImageView.speedCheckTV.setText(LocalResource.getInstance().GetString("decryptingStr"));
                        }
                        mTImageView.progress.setProgress((int) (msg.arg1 * 1.0 / msg.arg2 * 100));
                    }
                    showProgressPercent((int) (msg.arg1 * 1.0 / msg.arg2 * 100));
                    break;
                }
                // A finished decryption item is queued on the inherited DecryptionItemS queue; a
                // null obj is ignored.
                case 501: {
                    DecryptionItem item = (DecryptionItem) msg.obj;
                    if (item != null) {
                        DecryptionItemS.offer(item);
                    }
                    break;
                }
                // Posted again so the snackbar is built after the current message. It stays for 12
                // seconds and advises preview mode while original photos download.
                case 109:
                    mHandler_FMABase.post(new Runnable() {
                        @Override
                        public void run() {
                            new SnackBar.Builder(ViewFile.this)
                                    .withMessage("Downloading original photos. To save mobile data, please select the preview mode.")
                                    .withDuration(12000) //Display this in 12 seconds
                                    .withActionMessage("X")
                                    .show();
                        }
                    });
                    break;
                // Page change from the adapter. arg2 is the position, arg1 is 1 when that item is
                // selected, and obj is its ObjID. The intent's "objItem" is replaced, so a restart
                // through getIntent(), as after an upload, opens on this page.
                case 111: {
                    int innerPosition = msg.arg2;
                    if (listItems.get(innerPosition) != null) {
                        getIntent().putExtra("objItem", listItems.get(innerPosition));
                    }
                    int isCheck = msg.arg1;
                    // Without an ID, the selection icon and currentID keep their previous values.
                    if (msg.obj == null) break;
                    currentID = (long) msg.obj;
                    checkMedia.setImageResource(isCheck == 1 ? R.drawable.selected : R.drawable.select);
                    break;
                }
                // Forces preview mode, saves it and rebuilds every page string. In this rebuild
                // only names accepted by IsImage get URLs: HEIC images use the thumbnail endpoint
                // because the mode was just set to preview, others the download endpoint.
                // Everything else, movies included, gets an icon.
                case 108: {
                    ifGeneralMode = true;
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("ifGeneralMode", true);
                    edit.apply();
                    showModeView.setText(R.string.general_down);
                    mHandler_FMABase.post(new Runnable() {
                        @Override
                        public void run() {
                            items.clear();
                            for (ObjItem item : listItems) {
                                if (item.ObjType == 1 && StringUtil.IsImage(item.ObjName)) {
                                    String url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_Download");
                                    if (StringUtil.IsHeic(item.ObjName) && ifGeneralMode) {
                                        url = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_getMultimediaThumbnail");
                                    }
                                    if (item.ObjID == 0) {
                                        try {
                                            url += "?filepath=" + URLEncoder.encode(item.ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        url += "?fileID=" + item.ObjID + "&forcedDownload=true&outputErrorInHeader=true";
                                    }
                                    if (item.ShareID > 0) url += "&share=true&shareID=" + item.ShareID;
                                    url += "&objID=" + item.ObjID;
                                    if (ifGeneralMode && !checkIfInEncryptionFolder(item.ObjPath)) {
                                        url += "&size=pv";
                                        url += "&startByte=0&numBytes=" + item.ObjSize + "&fileSize=pv&compress=false&path=" + item.ObjPath;
                                    } else {
                                        url += "&size=" + item.ObjSize;
                                        url += "&startByte=0&numBytes=" + item.ObjSize + "&fileSize=" + item.ObjSize + "&compress=false&path=" + item.ObjPath;
                                    }
                                    url += "&filepath=" + item.ObjName;
                                    items.add(url);
                                } else {
                                    try {
                                        String url = "drawable://" + UIUtil.GetObjIcon(item, 0);
                                        url += "&objID=" + item.ObjID;
                                        url += "&filepath=" + item.ObjName;
                                        items.add(url);
                                    } catch (Exception e) {
                                        System.gc();
                                    }
                                }
                            }
                            ImageLoader.getInstance().stop();
                            pagerAdapter.resetData(items);
                        }
                    });
                    break;
                }

                // obj carries a file name. The page in view is deleted, after confirmation, only
                // if its name matches, ignoring case.
                case 401:
                    ObjItem item = listItems.get(mViewPager.getCurrentItem());
                    if (msg.obj.toString().equalsIgnoreCase(item.ObjName)) {
                        deleteATPosition();
                    }
                    break;
            }
        }
    }

    /**
     * Confirms and deletes the given items, then removes the page at now_position. On yes, the
     * progress dialog opens and a worker deletes the items one by one. The first failure stops the
     * loop, and its description is sent as message 102 and shown as a toast.
     */
    private void DeleteObjItems(final ObjItem[] items, final int now_position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title").intValue());
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon").intValue());
        String mesg = LocalResource.getInstance().GetString("fflist_delete_Message");
        // ObjType 1 is worded as a file; any other type is worded as a folder.
        if (items[0].ObjType == 1)
            mesg = String.format(mesg, "this file");
        else
            mesg = String.format(mesg, "this folder");
        builder.setMessage(mesg);
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes").intValue(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHandler_FMABase.post(new Runnable() {
                    @Override
                    public void run() {
                        String pg_Message = getString(LocalResource.getInstance().GetStringID("fflist_delete_PopMessage")
                                .intValue());
                        ShowProgressBar(pg_Message);
                        // Deletion runs off the UI thread through the inherited AsyncRun.
                        AsyncRun("", new Runnable() {
                            @Override
                            public void run() {
                                String[] dirs;
                                String[] files;
                                for (int i = 0; i < items.length; i++) {
                                    dirs = null;
                                    files = null;
                                    ObjItem item = items[i];
                                    if (item.ObjType == 1) {
                                        files = new String[1];
                                        files[0] = item.ObjPath;
                                    } else {
                                        dirs = new String[1];
                                        dirs[0] = item.ObjPath;
                                    }
                                    // Delete takes separate directory and file arrays; for each
                                    // item one holds its single path and the other is null.
                                    final FuncResult fRet = fileAPI.Delete(dirs, files, mHandler_FMABase);
                                    if (!fRet.Result) {
                                        mHandler_FMABase.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Message msg = new Message();
                                                msg.what = 102;
                                                msg.obj = fRet.Description;
                                                mHandler_FMABase.sendMessage(msg);
                                            }
                                        });
                                        // Items after a failed one are not attempted.
                                        break;
                                    } else {
                                        mHandler_FMABase.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The adapter page and the ObjItem are removed
                                                // together to keep pager positions and listItems
                                                // aligned. Removing the last item closes the viewer.
                                                pagerAdapter.remove(now_position);
                                                listItems.remove(now_position);
                                                if (listItems.size() == 0) {
                                                    XLog.logINFOToFile(Tag, " finish( ) 497");
                                                    finish();
                                                } else {
                                                    Intent innerIntent = getIntent();
                                                    int newPosition = now_position;
                                                    // After the removal, index now_position holds the
                                                    // next item unless the deleted item was last, in
                                                    // which case the view wraps to 0. For example,
                                                    // deleting index 4 of 5 leaves 4 items; 4 >= 4
                                                    // gives 0. Deleting index 1 of 5 keeps 1, which now
                                                    // holds the former index 2.
                                                    if (now_position >= listItems.size())
                                                        newPosition = 0;
                                                    // The intent is pointed at the item now under that
                                                    // pager position, so a restart through getIntent()
                                                    // opens there.
                                                    innerIntent.putExtra("objItem", listItems.get(newPosition));
                                                    innerIntent.putExtra("position", newPosition);
                                                    // Pending image loads are stopped before the adapter
                                                    // data is reset.
                                                    ImageLoader.getInstance().stop();
                                                    pagerAdapter.resetData(ViewFile.this.items);
                                                }
                                            }

                                        });
                                    }
                                }
                                // Posted after the per-item runnables from the same thread, so the
                                // handler runs it after them and the dialog closes once the list
                                // is updated.
                                mHandler_FMABase.post(new Runnable() {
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
        // Cancel only closes the dialog.
        builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel").intValue(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ImageLoader work once the screen is destroyed.
        ImageLoader.getInstance().stop();
    }

    /**
     * Closes the progress dialog only if it exists and is on screen.
     */
    public void DesultoryDownloadProgressBar() {
        if (popMessageProgressDialog != null && popMessageProgressDialog.isShowing())
            DestroyProgressBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Once an adapter exists, its pages are refreshed for the new configuration.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists parentPath on a worker thread with the given refresh flag while a progress dialog
     * shows. A failure with status "3" retries with the parent folder until a listing succeeds,
     * fails another way, or reaches root. The listing itself is not kept, and the dialog closes at
     * the end.
     */
    void bindData(String parentPath, boolean fromRefresh, DataSourceType objType) {
        final String f_path = parentPath;
        final boolean f_refresh = fromRefresh;
        ShowProgressBar(LocalResource.getInstance().GetString("fflist_list_gettingremotefiles"));

        Thread td = new Thread(new Runnable() {

            public void run() {
                String path = f_path;
                while (true) {
                    FuncResult result = fileAPI.GetFileFolderList2(0, 0, path, f_refresh);

                    // An interrupted thread returns at once, without closing the progress dialog.
                    if (Thread.interrupted())
                        return;

                    if (result != null && !result.Result && result.status != null
                            && result.status.equals("3")) {
                        // Stops at root "\" or at an empty path. An empty or "null" parent becomes
                        // "\", so the next status-"3" failure ends the loop.
                        if (path.equals("\\") || path.equals("\\")
                                || path.equals(""))
                            break;
                        path = PathUtil.GetParentsFolder(path);
                        if (path.equals("") || path.equals("null"))
                            path = "\\";
                    } else {
                        break;
                    }
                }

                DestroyProgressBar();
            }
        });
        td.start();
        threadContainer.add(td);
    }

    @Override
    protected void onPause() {
        // Clears image task caches and closes and drops the progress dialog. It resets the
        // inherited key-entry state with the "--cancel--" marker, dismisses any key dialog, and
        // unregisters this screen from ApplicationBase.maskCall.
        super.onPause();
        fromCreate = false;
        UrlTouchImageView.clearTaskCache();
        UrlTouchImageView.taskCache.clear();
        if (popMessageProgressDialog != null && popMessageProgressDialog.isShowing())
            DestroyProgressBar();
        popMessageProgressDialog = null;

        appNotPausedState = false;
        shouldEnterKeyProcess = false;
        editStr_enter = "--cancel--";
        if (EnterKeyDialog != null) {
            // Errors from dismissing the key dialog are only printed.
            try {
                EnterKeyDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ApplicationBase.maskCall = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the mode flag on every resume, which also sets sp for local items. It then
        // resumes decryption work and registers this screen as ApplicationBase.maskCall.
        sp = mContext.getSharedPreferences("ViewFileBase", Context.MODE_PRIVATE);
        ifGeneralMode = sp.getBoolean("ifGeneralMode", true);
        appNotPausedState = true;
        decryptionProcess();
        ApplicationBase.maskCall = this;
        checkNetWorkSelf();
        View viewView = findViewById(R.id.offlineTip);
        // The offline tip is updated only for non-local items; it shows when the host is
        // unreachable.
        if(item.DataSource == DataSourceType.LocalStorage){

        }else {
            viewView.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void stateChange(int state) {
        // State 0 looks for an available server on a new thread. Any other state refreshes the
        // offline tip on the UI thread, again only for non-local items.
        if (state == 0) {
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
                    View viewView = findViewById(R.id.offlineTip);
                    if (viewView != null) {
                        Log.e("HostReachable = ", String.valueOf(ApplicationBase.getInstance().HostReachable));
                        if(item.DataSource == DataSourceType.LocalStorage){

                        }else {
                            viewView.setVisibility(ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shares the page in view. A server image URL shares the cached master file when there is one,
     * and otherwise the copy held by the image loader. Every other page shares the file itself,
     * and a null page string closes the viewer.
     */
    private void viewFileToShareTo() {
        String url_current = items.get(mViewPager.getCurrentItem());
        if (url_current == null) {
            finish();
            return;
        }
        ObjItem item = listItems.get(mViewPager.getCurrentItem());
        if (url_current.startsWith("http") && StringUtil.IsImage(item.ObjName)) {
            if (item.isMasterCached()) {
                ShareOtherTypeFile(item);
            } else {
                sharePhotoServerInUILCache(url_current);
            }
        } else {

            ShareOtherTypeFile(item);
        }
    }

    /**
     * Does nothing before the listing arrives or while the button is not clickable. Otherwise it
     * passes the current ObjItem and its page string to viewFile2UpDown.
     */
    private void viewFileToUpDown() {
        if (listItems == null) {
            return;
        }
        if (bt != null && !bt.isClickable()) {
            return;
        }
        viewFile2UpDown(listItems.get(mViewPager.getCurrentItem()), items.get(mViewPager.getCurrentItem()));
    }

    /**
     * Deletes the page in view after confirmation; cloud items need an internet connection first.
     */
    private void deleteATPosition() {
        if (item.DataSource == DataSourceType.CloudStorage) {
            if (!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
        }
        // The single-element array holds the ObjItem at the pager's current index, and the same
        // index is passed as the page to remove.
        ObjItem[] obtt = {listItems.get(mViewPager.getCurrentItem())};
        DeleteObjItems(obtt, mViewPager.getCurrentItem());
    }

    /**
     * Shows details for the current page's item once the listing has arrived.
     */
    private void viewFileProperty() {
        if (listItems == null) {
            return;
        }
        viewFileProperty(listItems.get(mViewPager.getCurrentItem()));
    }

    /**
     * Opens the current page's item once the listing has arrived.
     */
    private void viewFileToOpen() {
        if (listItems == null) {
            return;
        }
        viewFile2Open(listItems.get(mViewPager.getCurrentItem()));
    }

    /**
     * Opens the page's file by type. Cloud movies go through a header check as a server video, and
     * other movies play from local storage or cache. Documents, PDF-capable files, spreadsheets,
     * APKs, audio and names ending in "txt" go to openBySuffix, and other types are ignored.
     */
    View.OnClickListener btnDownloader = new View.OnClickListener() {
        public void onClick(View v) {
            final ObjItem item = listItems.get(mViewPager.getCurrentItem());
            if (item == null) return;

            if (StringUtil.IsMovie(item.ObjName)) {

                if (item.DataSource == DataSourceType.CloudStorage) {
                    openByCheckHeaderThenHandleOnServer(item, DecryptionItemType.ServerVideo);
                } else {
                    openLocalOrCachedVideo(item);
                }

            } else if (StringUtil.IsDoc(item.ObjName) || StringUtil.IsCanUseASPdf(item.ObjName) || StringUtil.IsXls(item.ObjName) || StringUtil.IsApkFile(item.ObjName) || StringUtil.IsAudio(item.ObjName) || item.ObjName.endsWith("txt")) {
                openBySuffix(item);
            }
        }
    };

    /**
     * Each toolbar entry has a layout, an icon and a text view, and all three get the same action,
     * so a tap anywhere on the entry works.
     */
    private void initClickAction() {
        findViewById(R.id.first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Prints the bitmap of the view tagged with the current index as text. A
                    // missing view, or a drawable that is not a BitmapDrawable, throws and the
                    // exception is only printed.
                    Bitmap bitmap = ((BitmapDrawable) ((TouchImageView_server_local) mViewPager.findViewWithTag("" + mViewPager.getCurrentItem())).getImageView().getDrawable()).getBitmap();
                    DHQPrintManager.doPrintPic(mContext, bitmap);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Tapping the gallery shows or hides both toolbars.
        findViewById(R.id.fileGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToolbarOnOrOff();
            }
        });
        findViewById(R.id.player_header_cmds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClick();
            }
        });

        findViewById(R.id.player_backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClick();
            }
        });

        findViewById(R.id.filedownupll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileToUpDown();
            }
        });
        findViewById(R.id.filedownup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileToUpDown();
            }
        });
        findViewById(R.id.filedownuptxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileToUpDown();
            }
        });
        findViewById(R.id.viewfile2_fileopenll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileToOpen();
            }
        });
        findViewById(R.id.viewfile2_fileopen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileToOpen();
            }
        });
        findViewById(R.id.viewfile2_fileopenlltxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileToOpen();
            }
        });

        findViewById(R.id.viewfile2_sharetoll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileToShareTo();
            }
        });
        findViewById(R.id.viewfile2_shareto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileToShareTo();
            }
        });
        findViewById(R.id.viewfile2_sharetotxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileToShareTo();
            }
        });

        findViewById(R.id.viewfile2_deletell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteATPosition();
            }
        });
        findViewById(R.id.viewfile2_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteATPosition();
            }
        });
        findViewById(R.id.viewfile2_deletetxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteATPosition();
            }
        });
        findViewById(R.id.viewfile2_details_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileProperty();
            }
        });
        findViewById(R.id.viewfile2_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileProperty();
            }
        });
        findViewById(R.id.viewfile2_details_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFileProperty();
            }
        });
        findViewById(R.id.viewfile2_refresh_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreViewFileActions(bottom);
            }
        });
        findViewById(R.id.viewfile2_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreViewFileActions(bottom);
            }
        });
        findViewById(R.id.viewfile2_refresh_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreViewFileActions(bottom);
            }
        });
    }

    @Override
    protected void refreshCurrentPage() {
        // Cloud items need an internet connection before a refresh.
        if (item.DataSource == DataSourceType.CloudStorage) {
            if (!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
        }
        // Reloads the page in view after fetching fresh file details on a worker thread. Any
        // exception before the thread starts just closes the progress dialog.
        try {
            final ObjItem item = listItems.get(mViewPager.getCurrentItem());
            // The current child must be a TouchImageView_server_local; any other view type throws
            // and is caught below.
            final TouchImageView_server_local imageView = (TouchImageView_server_local) pagerAdapter.getCurrentChild();
            final String url = imageView.getIvUrl();
            // Disk cache only, with EXIF orientation honoured, RGB_565 bitmaps resized by
            // ResizeBmpBeforeDisplay, and the old image kept until the new one loads.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).postProcessor(new ResizeBmpBeforeDisplay())
                    .resetViewBeforeLoading(false).build();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowProgressBar("Refreshing...");
                        }
                    });
                    // The detail request runs on this worker thread, between the progress dialog
                    // shown and closed on the UI thread.
                    FuncResult result = new APIFileDetail(item.ObjPath).StartRequest();
                    if (result.Result && result.ObjValue != null) {
                        long size = item.ObjSize;
                        final ObjItem objItem = (ObjItem) result.ObjValue;
                        // Every "=oldSize&" in the URL becomes the new size. With ObjSize 1000 and
                        // a new size of 1200, "numBytes=1000&" becomes "numBytes=1200&", as does
                        // "size=1000&" in original mode.
                        final String newUrl = url.replace("=" + size + "&", "=" + objItem.ObjSize + "&");
                        // The adapter's page string at this position is replaced by the new URL
                        // with the new name appended.
                        pagerAdapter.getmResources().set(mViewPager.getCurrentItem(), newUrl + "&filepath=" + objItem.ObjName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DestroyProgressBar();
                                imageView.setUrl(newUrl, objItem.ObjName, options);
                            }
                        });
                    } else {
                        // If the details cannot be fetched, the old URL is displayed again with
                        // the same options.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DestroyProgressBar();
                                ImageLoader.getInstance().displayImage(url, imageView.getImageView(), options);
                            }
                        });
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DestroyProgressBar();
                }
            });
            e.printStackTrace();
        }
    }

    /*
     *  set the image as the Android phone lock screen and Home screen.
     */
    @Override
    protected void setAsHomePaper() {
        // Both wallpaper actions pass the current page's string; a null entry does nothing.
        String current_url = items.get(mViewPager.getCurrentItem());
        if (current_url == null) {
            return;
        }
        setWallPaperWithType(this, current_url, ScreenUtils.SetWallpaperType.homeScreen);
    }

    @Override
    protected void setAsScreenPaper() {
        String current_url = items.get(mViewPager.getCurrentItem());
        if (current_url == null) {
            return;
        }
        setWallPaperWithType(this, current_url, ScreenUtils.SetWallpaperType.lockScreen);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK goes on to the request-code switch.
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {
            case REQ_CODE_EDIT_FILE:
                if (data != null) {
                    // The edited copy's path arrives in "tempFile" and is decoded with the
                    // one-argument URLDecoder.decode, which uses the platform default charset;
                    // "a%20b.txt" becomes "a b.txt". If decoding throws, the raw path is used.
                    String filePath = data.getStringExtra("tempFile");
                    String decodedFilePath;
                    try {
                        decodedFilePath = URLDecoder.decode(filePath);
                    } catch (Exception localException) {
                        decodedFilePath = filePath;
                    }
                    final File inputFile = new File(decodedFilePath);
                    // An unreadable file is reported and not uploaded.
                    if (!inputFile.canRead()) {
                        Log.i("FileFolderList", "Cound't read file " + filePath);
                        showToast("Can't read selected file!");
                        return;
                    }

                    // The upload runs on a worker thread, between messages 105 and 104, which open
                    // and close the progress dialog.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Message msg = mHandler_FMABase.obtainMessage();
                            msg.what = 105;
                            mHandler_FMABase.sendMessage(msg);
                            // Uploads into the parent folder held in path.
                            final FuncResult fr = fileAPI.UploadFile(path, inputFile, 0, true, "", null);

                            msg = mHandler_FMABase.obtainMessage();
                            msg.what = 104;
                            mHandler_FMABase.sendMessage(msg);
                            // After a successful upload, the viewer clears the image task caches
                            // and restarts with its own intent, carrying the current page's item
                            // and position. A failed upload just leaves the dialog closed.
                            if (fr.Result) {
                                mHandler_FMABase.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listItems.size() == 0) {
                                            XLog.logINFOToFile(Tag, " finish( ) 1502");
                                            finish();
                                        } else {
                                            Intent intent = getIntent();
                                            intent.putExtra("objItem", listItems.get(mViewPager.getCurrentItem()));
                                            intent.putExtra("position", mViewPager.getCurrentItem());
                                            UrlTouchImageView.clearTaskCache();
                                            UrlTouchImageView.taskCache.clear();
                                            finish();
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }

                // Reset for every RESULT_OK edit result, with or without data.
                NewEditFileBase.uploadTemp = false;
                break;
            default:
        }
    }

    /**
     * Callback from the base class; this screen does nothing when thumbnails are requested.
     */
    @Override
    public void toShowThumbnail() {
    }

    /**
     * This screen takes no action for the backup-service callback either.
     */
    @Override
    public void toBindBackupService(int networkType) {

    }
}
