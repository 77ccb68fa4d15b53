/*
 * Shows the media of one folder as a full-screen pager that can be swiped. It is started with a
 * serialized ObjItem and a starting offset. onCreate lists the parent folder of the item on a
 * background thread. Local storage goes through the local file API and cloud storage through the
 * inherited apiUtil, and the result is posted to the SendMessageToUI handler as message 5 or
 * message 0. The handler sorts the listing into listItems, builds the parallel items list of
 * loader URIs, finds the index of the opened file and installs a local or server pager adapter.
 * The toolbar actions then work on the page at mViewPager.getCurrentItem(), using the same index
 * into both listItems and items.
 */
package dhq.filemanagerforandroid;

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
import android.view.KeyEvent;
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

import com.cydanix.album.adapter.AlbumFileListAdapter2;
import com.cydanix.album.entity.AlbumViewData2;
import com.cydanix.album.intface.OnScanImageFinish2;
import com.cydanix.album.model.ImageScannerModelImpl2;
import com.cydanix.album.util.AlbumUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.base.FMActivityBase;
import dhq.base.NewEditFileBase;
import dhq.common.api.APILocalFileUtil;
import dhq.common.api.IFileAPI;
import dhq.common.data.AlbumBean;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.EnumObjItemSortDirection;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemComparator;
import dhq.common.data.ObjLocalItem;
import dhq.common.data.SystemSettings;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.IconTextView;
import dhq.common.ui.gallerywidget.PagerAdapter_local;
import dhq.common.ui.gallerywidget.PagerAdapter_server;
import dhq.common.ui.gallerywidget.TouchImageView_server_local;
import dhq.common.ui.gallerywidget.UrlTouchImageView;
import dhq.common.ui.snakbar.SnackBar;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.ScreenUtils;
import dhq.common.util.StringUtil;
import dhq.common.util.UIUtil;
import dhq.common.util.fileencryption.DecryptionItem;
import dhq.common.util.printer.DHQPrintManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity relies on members it does not declare, so they come from FMActivityBase or its
 * ancestors: mHandler_FMABase, pagerAdapter, apiUtil, mContext, popMessageProgressDialog and the
 * progress and toast helpers. The handler and the click methods use them directly, so they must be
 * set up before a listing result arrives.
 */
public class ViewFileLAlbum extends FMActivityBase {
    /**
     * This is the ObjItem read from the objItem extra. Its DataSource chooses between the local
     * and the cloud listing branch in onCreate. Its ObjName is matched, ignoring case, against the
     * listing to choose the first page. After a successful upload of an edited file,
     * onActivityResult hands it to the restarted activity.
     */
    private ObjItem item = null;
    private Button btnDownloadOpen = null, btnViewFileEdit = null;
    /**
     * Request code for the editor that either edit button launches. onActivityResult reacts only
     * to this code, and only when the result is RESULT_OK.
     */
    private static final int REQ_CODE_EDITFILE = 4;
    private ActivityBase activitybase = null;
    /**
     * Starts as an APILocalFileUtil. onCreate replaces it with a new local instance for
     * LocalStorage items and with the inherited apiUtil for other items. Listing, deleting,
     * downloading for edit and uploading the edited file all go through it, so it must match the
     * data source of the item.
     */
    protected IFileAPI fileAPI = null;
    IconTextView bt = null, btopen = null, btshare = null, btdelete = null;
    LinearLayout btll = null, btopenll = null, btrefreshll = null, btsharell = null, btdeletell = null;
    TextView bttxt = null, btsharetxt = null, btdeletetxt = null, title = null, downloadUpload = null,
            positionTV = null;
    /**
     * Result code set before finishing on the back, missing-item, listing-error, empty-list and
     * post-upload exits, so the calling screen can react to this viewer closing.
     */
    public static final int ResultAlbumForView = 1011;
    /**
     * filename is the name of the opened item and is shown in the title with a position counter.
     * path becomes the parent folder of the item in onCreate. It is the folder that is listed, the
     * prefix of local page paths in message 5, and the upload target after an edit.
     */
    String filename = "", path = "";
    Thread tdDownloadFile;
    SharedPreferences sp = null;
    /**
     * Mode label in the top bar. It is hidden for local items. Its text shows the current mode in
     * an up variant while the popup is open and in a down variant otherwise.
     */
    IconTextView showModeView = null;
    LinearLayout titleLL = null;
    /**
     * Cloud view mode. When true, image URLs request size=pv; when false, they request the full
     * byte count of the file. It is persisted under ifGeneralMode in the ViewFileBase preferences,
     * read in onCreate and onResume, and written by showByViewMode and message 108.
     */
    boolean ifGeneralMode = true;
    /**
     * A new popup is built on each tap of the mode label. showByViewMode dismisses it, and the
     * dismissal fires dismissListener.
     */
    PopupWindow popW = null;
    /**
     * fileBeginPos comes from the pos_first extra. absolutePos is set by message 111 from the page
     * index, with fileBeginPos added when that is not negative. absolutePos is the key that the
     * checkbox reads and writes in AlbumFileListAdapter2.mCheckStates.
     */
    private int fileBeginPos = 0, absolutePos = 0;
    ImageView checkMedia = null;
    /**
     * Sorted listing shown by the pager. Entry i matches entry i of items and page i of the pager.
     * Deleting and the toolbar actions look entries up by the current pager index.
     */
    public List<ObjItem> listItems;
    long currentAbsPos = 0;
    /**
     * Static flag. onCreate resets it to false, and it is set to true once an edit of the current
     * item is started from either edit button.
     */
    public static Boolean isOpenPlay = false;
    /**
     * top and bottom are the two toolbars and backGround is the container. showToolbarOnOrOff
     * recolors them, and they are passed to both pager adapters.
     */
    private LinearLayout top;
    private LinearLayout bottom;
    private FrameLayout backGround;
    public List<String> items;
    /**
     * Its current index picks which entry of listItems and items the toolbar actions, printing,
     * sharing and wallpaper use.
     */
    ViewPager mViewPager;
    /**
     * When the popup closes, the label is set back to the down string of the current mode. This
     * replaces the up string that modeClickListener sets while the popup is open.
     */
    private final PopupWindow.OnDismissListener dismissListener = () -> {
        if (ifGeneralMode) {
            showModeView.setText(R.string.general_down);
        } else {
            showModeView.setText(R.string.original_down);
        }
    };

    /**
     * Clears the UrlTouchImageView task cache through both clearTaskCache and taskCache.clear,
     * sets ResultAlbumForView and finishes. The same four steps are repeated inline at the error
     * and empty-list exits.
     */
    private void backClick() {
        UrlTouchImageView.clearTaskCache();
        UrlTouchImageView.taskCache.clear();
        setResult(ResultAlbumForView);
        finish();
    }

    /**
     * Back is consumed here so that it leaves through backClick and sets the album result code.
     * Any other key is passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backClick();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Switches between the two viewing states. If the top bar is showing, both toolbars are hidden
     * on a black background; otherwise they are restored on white. top must already be assigned.
     * onCreate assigns it only for cloud items, and message 5 assigns it for local listings.
     */
    private void showToolbarOnOrOff() {
        if (top.isShown()) {
            backGround.setBackgroundColor(Color.rgb(0, 0, 0));
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        } else {
            backGround.setBackgroundColor(Color.rgb(255, 255, 255));
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a tap on a row of the mode popup. Choosing the mode that is already active only
     * dismisses the popup. Switching modes saves the new value, dismisses the popup and relabels
     * the control. It then rebuilds items from listItems and resets the adapter so that the pages
     * load the new URLs.
     */
    private void showByViewMode(View v) {
        if (v.getId() == R.id.viewmodeTVGen_out) {
            if (ifGeneralMode) {
                popW.dismiss();
            } else {
                ifGeneralMode = true;
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("ifGeneralMode", true);
                edit.apply();
                popW.dismiss();
                showModeView.setText(R.string.general_down);
            }
            return;
        } else if (v.getId() == R.id.viewmodeTVOri_out) {
            if (ifGeneralMode) {
                ifGeneralMode = false;
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("ifGeneralMode", false);
                edit.apply();
                popW.dismiss();
                showModeView.setText(R.string.original_down);
                // Only the switch to original mode also toggles the toolbars. Switching back to
                // general mode does not.
                showToolbarOnOrOff();
            } else {
                popW.dismiss();
                return;
            }
        }
        // The rebuild is posted to the handler, so it runs on the main thread after this click
        // returns. items is cleared and refilled in listItems order before the adapter sees it.
        mHandler_FMABase.post(() -> {
            items.clear();
            for (ObjItem tmptmpItem : listItems) {
                // Images use the download endpoint. An item with ObjID 0 is addressed by its
                // URL-encoded path; any other item is addressed by fileID. For example, ObjID 42
                // with ShareID 0 gives base?fileID=42&forcedDownload=true&outputErrorInHeader=true
                // before the size parameters. A ShareID above 0 adds share=true and shareID.
                if (tmptmpItem.ObjType == 1 && StringUtil.IsImage(tmptmpItem.ObjName)) {
                    String downImgUrl = ApplicationBase.getInstance()
                            .GetUrlBase()
                            + LocalResource.getInstance().GetString("API_Download");
                    if (tmptmpItem.ObjID == 0) {
                        try {
                            downImgUrl = downImgUrl
                                    + "?filepath="
                                    + URLEncoder.encode(tmptmpItem.ObjPath, "utf-8")
                                    + "&forcedDownload=true&outputErrorInHeader=true";
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        downImgUrl = downImgUrl
                                + "?fileID="
                                + tmptmpItem.ObjID
                                + "&forcedDownload=true&outputErrorInHeader=true";

                    }
                    if (tmptmpItem.ShareID > 0) {
                        downImgUrl = downImgUrl + "&share=true&shareID="
                                + tmptmpItem.ShareID;
                    }
                    // General mode sends size=pv and fileSize=pv. Original mode puts ObjSize into
                    // size, numBytes and fileSize and adds the raw path. With ObjSize 2048, the
                    // original-mode URL carries size=2048&startByte=0&numBytes=2048&fileSize=2048.
                    if (ifGeneralMode) {
                        downImgUrl = downImgUrl + "&size=pv";
                        downImgUrl = downImgUrl + "&startByte=0&numBytes="
                                + tmptmpItem.ObjSize + "&fileSize=pv&compress=false&filepath=" + tmptmpItem.ObjName;
                    } else {
                        downImgUrl = downImgUrl + "&size=" + tmptmpItem.ObjSize;
                        downImgUrl = downImgUrl + "&startByte=0&numBytes="
                                + tmptmpItem.ObjSize
                                + "&fileSize=" + tmptmpItem.ObjSize + "&compress=false&path="
                                + tmptmpItem.ObjPath + "&filepath=" + tmptmpItem.ObjName;
                    }
                    items.add(downImgUrl);
                } else if (tmptmpItem.ObjType == 1
                        && (StringUtil.IsMovie(tmptmpItem.ObjName)
                        || StringUtil.IsPSD(tmptmpItem.ObjName))) {
                    // Videos and PSD files use the thumbnail endpoint with the same id-or-path
                    // addressing and share parameters. They always request width 640, height 480,
                    // loaddefault=false and size=pv, whatever the view mode.
                    String downImgUrl = ApplicationBase.getInstance()
                            .GetUrlBase()
                            + LocalResource.getInstance().GetString("API_getMultimediaThumbnail");
                    if (tmptmpItem.ObjID == 0) {
                        try {
                            downImgUrl = downImgUrl
                                    + "?filepath="
                                    + URLEncoder.encode(tmptmpItem.ObjPath, "utf-8")
                                    + "&forcedDownload=true&outputErrorInHeader=true";
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        downImgUrl = downImgUrl
                                + "?fileID="
                                + tmptmpItem.ObjID
                                + "&forcedDownload=true&outputErrorInHeader=true";

                    }
                    if (tmptmpItem.ShareID > 0) {
                        downImgUrl = downImgUrl + "&share=true&shareID="
                                + tmptmpItem.ShareID;
                    }
                    downImgUrl = downImgUrl + "&width=640";
                    downImgUrl = downImgUrl + "&height=480";
                    downImgUrl = downImgUrl + "&loaddefault=false";
                    downImgUrl = downImgUrl + "&size=pv";
                    downImgUrl = downImgUrl + "&filepath=" + tmptmpItem.ObjName;
                    items.add(downImgUrl);
                } else {
                    try {
                        String downImgUrl = "drawable://"
                                + UIUtil.GetObjIcon(tmptmpItem, 0) + "&filepath=" + tmptmpItem.ObjName;
                        items.add(downImgUrl);
                    } catch (Exception e1) {
                        System.gc();
                    }
                }
            }
            // Pending ImageLoader work is stopped before the adapter receives the rebuilt list.
            ImageLoader.getInstance().stop();
            pagerAdapter.resetData(items);
        });
    }

    /**
     * Reads the extras, binds the views, derives the parent folder, and starts a background
     * listing whose result arrives as handler message 5 for local items or message 0 for cloud
     * items. The handler is created on the main thread, so neither message can be handled before
     * onCreate returns. Everything set up below is therefore in place when a listing message is
     * handled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileAPI = new APILocalFileUtil();
        setContentView(LocalResource.getInstance().GetLayoutID("viewfile"));
        mContext = this;
        activitybase = this;
        Intent intent = getIntent();
        item = (ObjItem) intent.getSerializableExtra("objItem");
        // The intent must carry an Integer under pos_first, because the cast value is unboxed
        // straight into an int here.
        fileBeginPos = (Integer) intent.getSerializableExtra("pos_first");
        // Without an item there is nothing to open, so the activity leaves the same way backClick
        // does.
        if (item == null) {
            UrlTouchImageView.clearTaskCache();
            UrlTouchImageView.taskCache.clear();
            setResult(ResultAlbumForView);
            finish();
            return;
        }

        mViewPager = findViewById(LocalResource
                .getInstance().GetIDID("fileGallery"));
        downloadUpload = findViewById(LocalResource.getInstance()
                .GetIDID("filedownuptxt"));
        btnDownloadOpen = findViewById(LocalResource.getInstance()
                .GetIDID("viewfile2_open"));
        btnViewFileEdit = findViewById(LocalResource.getInstance()
                .GetIDID("viewfile2_edit"));
        bt = findViewById(LocalResource.getInstance().GetIDID("filedownup"));
        btshare = findViewById(LocalResource.getInstance().GetIDID("viewfile2_shareto"));
        btdelete = findViewById(LocalResource.getInstance().GetIDID("viewfile2_delete"));
        btopen = findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopen"));
        btll = findViewById(LocalResource.getInstance().GetIDID("filedownupll"));
        btsharell = findViewById(LocalResource.getInstance().GetIDID("viewfile2_sharetoll"));
        btdeletell = findViewById(LocalResource.getInstance().GetIDID("viewfile2_deletell"));
        btopenll = findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopenll"));
        btrefreshll = findViewById(LocalResource.getInstance().GetIDID("viewfile2_refresh_ll"));
        bttxt = findViewById(LocalResource.getInstance().GetIDID("filedownuptxt"));
        btsharetxt = findViewById(LocalResource.getInstance().GetIDID("viewfile2_sharetotxt"));
        btdeletetxt = findViewById(LocalResource.getInstance().GetIDID("viewfile2_deletetxt"));
        // The separate open button row stays hidden in this viewer.
        btopenll.setVisibility(View.GONE);
        isOpenPlay = false;
        new Clipboard();
        // mHandler_FMABase must exist before either listing thread starts, because both threads
        // obtain and send their result messages through it.
        mHandler_FMABase = new SendMessageToUI(this);
        filename = item.ObjName;
        title = findViewById(LocalResource.getInstance().GetIDID("viewfile2_title"));
        title.setSingleLine();
        positionTV = findViewById(LocalResource.getInstance().GetIDID("viewfile2_position"));
        path = item.ObjPath;
        // A path that is exactly one or two backslashes is kept as it is. Any other path is
        // replaced by its parent folder from PathUtil.GetParentsFolder, and an empty parent
        // becomes a single backslash, the root.
        if (!path.equals("\\") && !path.equals("\\\\")) {
            path = PathUtil.GetParentsFolder(item.ObjPath);
            if (path.equals("")) {
                path = "\\";
            }
        }
        setTitle(path);
        items = new ArrayList<>();
        // fromCreate stays true from here until the first onPause clears it.
        fromCreate = true;
        titleLL = findViewById(LocalResource.getInstance().GetIDID("viewfile_top"));
        showModeView = findViewById(LocalResource.getInstance().GetIDID("viewfile_mode"));

        // Local items hide the mode label, label the action as upload, and list the folder with
        // the album listing method of a fresh local file API.
        if (item.DataSource == DataSourceType.LocalStorage) {
            showModeView.setVisibility(View.GONE);
            bt.setText(R.string.viewfile_upload);
            downloadUpload.setText("upload");
            fileAPI = new APILocalFileUtil();
            final String pathInner = path;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String modifyString = item.Modify;
                    // searchMode is true only when Modify equals searchMode, ignoring case. It is
                    // sent as ResetPosition, and then the handler runs the name search for
                    // position_now a second time.
                    boolean searchMode = modifyString != null && !"".equalsIgnoreCase(modifyString) && modifyString.equalsIgnoreCase("searchMode");
                    FuncResult fr = fileAPI.GetFileFolderList_Album(pathInner);
                    // If the album listing succeeds but returns no value, the image scanner is
                    // asked for album covers of path. Its callback converts each AlbumBean into a
                    // file entry and stores the list in ObjValue of the result. ObjValue is filled
                    // only when at least one cover comes back.
                    if (fr.Result && fr.ObjValue == null) {
                        ImageScannerModelImpl2 imageScannerModel =
                                new ImageScannerModelImpl2();
                        imageScannerModel
                                .archiveWithFolder(ViewFileLAlbum.this, null,
                                        new OnScanImageFinish2() {
                                            @Override
                                            public void onFinish(
                                                    AlbumViewData2 data) {
                                                List<AlbumBean> albumBeans = data
                                                        .getAlbumFolderCoverList();
                                                List<ObjItem> objItems = new ArrayList<ObjItem>();
                                                if (albumBeans != null
                                                        && albumBeans.size() > 0) {
                                                    for (AlbumBean albumBean : albumBeans) {
                                                        // Each cover becomes an ObjLocalItem with ObjType 1
                                                        // and Permission 7. Its ObjID is taken from the
                                                        // AlbumBean hashCode, and both its create and modify
                                                        // times come from the modify date of the bean.
                                                        ObjItem tmpItem = new ObjLocalItem();
                                                        tmpItem.ObjName = albumBean.getName();
                                                        tmpItem.ObjID = albumBean.hashCode();
                                                        tmpItem.CreateTime = albumBean
                                                                .getModifyDate();
                                                        tmpItem.ModifyTime = albumBean
                                                                .getModifyDate();
                                                        tmpItem.ObjPath = albumBean.getFilePath();
                                                        tmpItem.ObjSize = albumBean.getFileSize();
                                                        tmpItem.Permission = 7;
                                                        tmpItem.ObjType = 1;
                                                        objItems.add(tmpItem);
                                                    }
                                                    fr.ObjValue = objItems;
                                                }

                                            }
                                        }, path);
                    }
                    // On a failed listing, a network-error toast is shown only if the device is
                    // offline. Then the activity finishes with the album result code.
                    if (!fr.Result) {
                        if (!NetworkManager.GetInternetState()) {
                            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        }
                        UrlTouchImageView.clearTaskCache();
                        UrlTouchImageView.taskCache.clear();
                        setResult(ResultAlbumForView);
                        finish();
                    }

                    // The result reaches the main thread as message 5. The listed folder is stored
                    // under parentpath and the search flag under ResetPosition.
                    Message msg = mHandler_FMABase.obtainMessage();
                    msg.what = 5;
                    msg.obj = fr;
                    Bundle bundle = new Bundle();
                    bundle.putString("parentpath", pathInner);
                    bundle.putBoolean("ResetPosition", searchMode);
                    msg.setData(bundle);
                    mHandler_FMABase.sendMessage(msg);
                }
            }).start();
        } else {
            // Cloud items show the mode label, label the action as download, and list the folder
            // through the inherited apiUtil. The result is reported as message 0.
            showModeView.setVisibility(View.VISIBLE);
            bt.setText(R.string.viewfile_download);
            downloadUpload.setText("download");
            fileAPI = apiUtil;
            final String pathInner = path;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The handler filters and sorts the listing afterwards, so the raw result of
                    // GetFileFolderList2 is posted unchanged.
                    FuncResult fr = fileAPI.GetFileFolderList2(0, 0, pathInner, false);
                    if (!fr.Result) {
                        if (!NetworkManager.GetInternetState()) {
                            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        }
                        UrlTouchImageView.clearTaskCache();
                        UrlTouchImageView.taskCache.clear();
                        setResult(ResultAlbumForView);
                        finish();
                    }
                    String modifyString = item.Modify;
                    boolean searchMode = modifyString != null && !"".equalsIgnoreCase(modifyString) && modifyString.equalsIgnoreCase("searchMode");
                    Message msg = mHandler_FMABase.obtainMessage();
                    msg.what = 0;
                    msg.obj = fr;
                    Bundle bundle = new Bundle();
                    bundle.putString("parentpath", pathInner);
                    bundle.putBoolean("ResetPosition", searchMode);
                    msg.setData(bundle);
                    mHandler_FMABase.sendMessage(msg);
                }
            }).start();

            // The saved mode is read here. Message 0 cannot be handled until onCreate returns, so
            // its URLs always use this value. The label is set to match the mode.
            sp = mContext.getSharedPreferences("ViewFileBase",
                    MODE_PRIVATE);
            ifGeneralMode = sp.getBoolean("ifGeneralMode", true);
            if (ifGeneralMode) {
                showModeView.setText(R.string.general_down);
            } else {
                showModeView.setText(R.string.original_down);
            }
            showModeView.setOnClickListener(modeClickListener);
            // The toolbars and container are bound only in this cloud branch. For local items,
            // message 5 binds them before it builds its adapter.
            backGround = findViewById(R.id.viewfile_container);
            top = findViewById(R.id.viewfile_top);
            bottom = findViewById(R.id.viewfile_bottom);
        }
        initClickAction();

        // The listener toggles selection of the current page in the shared
        // AlbumFileListAdapter2.mCheckStates, keyed by absolutePos. Unselecting deletes the key
        // and shows the select icon.
        checkMedia = findViewById(R.id.checkMedia);
        checkMedia.setOnClickListener(v -> {
            if (AlbumFileListAdapter2.mCheckStates.get(absolutePos)) {
                AlbumFileListAdapter2.mCheckStates.delete(absolutePos);
                checkMedia.setImageResource(R.drawable.select);
            } else {
                // Selecting stores the key only when fileBeginPos is negative or absolutePos is at
                // most fileBeginPos + 11. The icon changes to selected either way. With
                // fileBeginPos 5, positions up to 16 are stored and 17 is not.
                if (fileBeginPos < 0 || absolutePos <= fileBeginPos + 11) {
                    AlbumFileListAdapter2.mCheckStates.put(absolutePos, true);
                }
                checkMedia.setImageResource(R.drawable.selected);
            }
        });
        // The checkbox starts visible only if mCheckStates already holds at least one selection.
        checkMedia.setVisibility(AlbumFileListAdapter2.mCheckStates.size() > 0 ? View.VISIBLE : View.GONE);

        // The row container, icon and label of the more-actions row all open
        // showMoreViewFileActions anchored on bottom. bottom is assigned in the cloud branch above
        // or by message 5.
        findViewById(R.id.viewfile2_refresh_ll).setOnClickListener(v ->
                showMoreViewFileActions(bottom));

        findViewById(R.id.viewfile2_refresh).setOnClickListener(v ->
                showMoreViewFileActions(bottom));

        findViewById(R.id.viewfile2_refresh_tv).setOnClickListener(v ->
                showMoreViewFileActions(bottom));
    }

    /**
     * Asks for confirmation, then deletes the given items one at a time through fileAPI.Delete.
     * now_position is the pager index that is removed from the adapter and from listItems after a
     * successful delete. A failed delete reports its Description through message 102 and stops the
     * loop. The progress dialog is removed after the loop in either case.
     */
    private void DeleteObjItems(final ObjItem[] objItems, final int now_position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewFileLAlbum.this);
        alertDialog.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title"));
        alertDialog.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        String message = LocalResource.getInstance().GetString("fflist_delete_Message");
        String.format(message, "this file");
        // The dialog text names this file or this folder, depending on the ObjType of the first
        // item.
        message = String.format(message,
                objItems[0].ObjType == 1 ? "this file" : "this folder");
        alertDialog.setMessage(message);
        // The positive button posts to the handler, which shows the deleting progress dialog and
        // hands the deletion loop to AsyncRun.
        alertDialog.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"),
                (dialog, which) -> mHandler_FMABase.post(() -> {
                    String popMessage = getString(LocalResource.getInstance().GetStringID("fflist_delete_PopMessage"));
                    ShowProgressBar(popMessage);
                    AsyncRun("", () -> {
                        for (int i = 0; i < objItems.length; i++) {
                            ObjItem item = objItems[i];
                            final FuncResult frTmp;
                            int objType = item.ObjType;
                            String[] folders = null;
                            String[] files = null;
                            // Files, ObjType 1, go in the files array and everything else in
                            // folders. The other array is passed as null.
                            if (objType == 1) {
                                files = new String[]{item.ObjPath};
                            } else {
                                folders = new String[]{item.ObjPath};
                            }
                            frTmp = fileAPI.Delete(folders, files, mHandler_FMABase);
                            if (frTmp.Result) {
                                // Each success posts its UI work to the handler. The page is
                                // removed from the adapter and from listItems at the same index,
                                // and the viewer closes if nothing remains.
                                mHandler_FMABase.post(() -> {
                                    pagerAdapter.remove(now_position);
                                    listItems.remove(now_position);
                                    if (listItems.size() == 0) {// nothing left to show
                                        UrlTouchImageView.clearTaskCache();
                                        UrlTouchImageView.taskCache
                                                .clear();
                                        setResult(ResultAlbumForView);
                                        finish();
                                    } else {
                                        Intent intent = getIntent();
                                        int tmpPos = now_position;
                                        // The next item slides into the deleted index. When the
                                        // deleted page was the last one, the intent points back to
                                        // 0. For example, after deleting index 4 of 5 items, 4
                                        // remain and 4 >= 4 gives 0. After deleting index 2, it
                                        // stays at 2.
                                        if (now_position >= listItems.size()) {
                                            tmpPos = 0;
                                        }
                                        intent.putExtra("objItem", listItems
                                                .get(tmpPos));
                                        intent.putExtra("position", tmpPos);
                                        ImageLoader.getInstance().stop();
                                        pagerAdapter.resetData(items);
                                    }
                                });
                            } else {
                                mHandler_FMABase.post(() -> {
                                    // The failure text is passed to case 102, which shows it as a
                                    // toast.
                                    Message msg = new Message();
                                    msg.what = 102;
                                    msg.obj = frTmp.Description;
                                    mHandler_FMABase.sendMessage(msg);
                                });
                                // The loop stops at the first failure, so later items are not
                                // attempted.
                                break;
                            }
                        }

                        // This is posted after the loop, so the progress dialog closes on the main
                        // thread whether or not every delete succeeded.
                        mHandler_FMABase.post(ViewFileLAlbum.this::DestroyProgressBar);
                    });
                }));
        // Cancel only dismisses the dialog. Nothing is deleted.
        alertDialog.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"),
                (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }

    /**
     * The shared ImageLoader stops its work when this activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().stop();
    }

    /**
     * Closes the progress dialog only if it exists and is showing. It is called after the edit
     * download and by message 101.
     */
    public void DesultoryDownloadProgressBar() {
        if (popMessageProgressDialog != null && popMessageProgressDialog.isShowing()) {
            DestroyProgressBar();
        }
    }

    /**
     * When this runs, the pager adapter, if one has been created, is told that its data changed so
     * the pages are redrawn for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the image task cache, closes and drops the progress dialog, and marks the app as
     * paused. It cancels any pending key entry by setting editStr_enter to --cancel-- and
     * dismissing EnterKeyDialog. Errors from that dismissal are only logged.
     * popMessageProgressDialog is null afterwards, and message 100 checks for null before updating
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        fromCreate = false;
        UrlTouchImageView.clearTaskCache();
        UrlTouchImageView.taskCache.clear();
        if (popMessageProgressDialog != null && popMessageProgressDialog.isShowing()) {
            DestroyProgressBar();
        }
        popMessageProgressDialog = null;
        appNotPausedState = false;
        shouldEnterKeyProcess = false;
        editStr_enter = "--cancel--";
        if (EnterKeyDialog != null) {
            try {
                EnterKeyDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the view mode from the ViewFileBase preferences and marks the app as active before
     * decryptionProcess runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sp = mContext.getSharedPreferences("ViewFileBase", MODE_PRIVATE);
        ifGeneralMode = sp.getBoolean("ifGeneralMode", true);
        appNotPausedState = true;
        decryptionProcess();
    }

    /**
     * Deletes the current page. Cloud items need a connection; without one a toast is shown and
     * nothing is deleted. Local items go straight to the confirmation dialog with the current
     * index.
     */
    private void deleteATPosition() {
        if (item.DataSource == DataSourceType.CloudStorage) {
            if (!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
        }
        DeleteObjItems(new ObjItem[]{listItems.get(mViewPager.getCurrentItem())},
                mViewPager.getCurrentItem());
    }

    /**
     * Shares the current page. An http entry for an image goes to sharePhotoServerInUILCache with
     * its URL. Anything else, including local paths, thumbnails and icons, goes to
     * ShareOtherTypeFile with the ObjItem. A null entry closes the viewer, and a cloud item
     * without a connection only shows a toast.
     */
    private void viewfileToshareto() {
        String currUrl = items.get(mViewPager.getCurrentItem());
        if (currUrl == null) {
            UrlTouchImageView.clearTaskCache();
            UrlTouchImageView.taskCache.clear();
            setResult(ResultAlbumForView);
            finish();
            return;
        }
        ObjItem item = listItems.get(mViewPager.getCurrentItem());
        if (item.DataSource == DataSourceType.CloudStorage) {
            if (!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
        }
        if (currUrl.startsWith("http") && StringUtil.IsImage(item.ObjName)) {
            sharePhotoServerInUILCache(currUrl);
        } else {
            ShareOtherTypeFile(item);
        }
    }

    /**
     * listItems is null until a listing message has been handled. Until then this method, the open
     * action and the upload or download action return without doing anything.
     */
    private void viewfileproperty() {
        if (listItems == null) {
            return;
        }
        ObjItem item = listItems.get(mViewPager.getCurrentItem());
        viewFileProperty(item);
    }

    private void viewfileToOpen() {
        if (listItems == null) {
            return;
        }
        ObjItem item = listItems.get(mViewPager.getCurrentItem());
        viewFile2Open(item);
    }

    /**
     * Also returns while the upload or download icon is not clickable. Otherwise it passes the
     * current ObjItem and its loader URI, both looked up at the same pager index.
     */
    private void viewfileToupdown() {
        if (listItems == null) {
            return;
        }
        if (bt != null && !bt.isClickable()) {
            return;
        }
        ObjItem item = listItems.get(mViewPager.getCurrentItem());
        viewFile2UpDown(item, items.get(mViewPager.getCurrentItem()));
    }

    /**
     * When the editor returns RESULT_OK with data, the tempFile extra is decoded and checked for
     * readability. The file is then uploaded into path on a background thread, with progress
     * messages 105 and 104. On success the activity is restarted on the same item. uploadTemp is
     * cleared whenever an edit result arrives, except when the file cannot be read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_EDITFILE: {
                if (data != null) {
                    String tmpFile = data.getStringExtra("tempFile");
                    String decodedFile;

                    // URLDecoder.decode is used without a charset. If decoding throws, for example
                    // on a malformed percent sequence, the raw extra is used as the path.
                    try {
                        decodedFile = URLDecoder.decode(tmpFile);
                    } catch (Exception e1) {
                        decodedFile = tmpFile;
                    }

                    File editFile = new File(decodedFile);
                    if (!editFile.canRead()) {
                        Log.i("FileFolderList", "Cound't read file " + tmpFile);
                        showToast("Can't read selected file!");
                        return;
                    }

                    final File inputFile = editFile;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // Message 105 opens the uploading dialog before the upload, and
                            // message 104 closes it afterwards, whatever the result.
                            Message msg = mHandler_FMABase.obtainMessage();
                            msg.what = 105;
                            mHandler_FMABase.sendMessage(msg);

                            final FuncResult fr = fileAPI.UploadFile(path, inputFile, 0, true, "", null);

                            msg = mHandler_FMABase.obtainMessage();
                            msg.what = 104;
                            mHandler_FMABase.sendMessage(msg);

                            // On success the activity finishes and starts again from its own
                            // intent, with objItem set to the opened item and position set to the
                            // current page. The new instance therefore lists the folder again and
                            // includes the uploaded file.
                            if (fr.Result) {
                                mHandler_FMABase.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (listItems.size() == 0) {
                                            UrlTouchImageView.clearTaskCache();
                                            UrlTouchImageView.taskCache
                                                    .clear();
                                            setResult(ResultAlbumForView);
                                            finish();
                                        } else {
                                            Intent intent = getIntent();
                                            intent.putExtra("objItem", item);
                                            intent.putExtra("position", mViewPager.getCurrentItem());
                                            UrlTouchImageView.clearTaskCache();
                                            UrlTouchImageView.taskCache.clear();
                                            setResult(ResultAlbumForView);
                                            finish();
                                            startActivity(intent);
                                        }
                                    }

                                });
                            }

                        }

                    }).start();
                }

                NewEditFileBase.uploadTemp = false;

                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void refreshCurrentPage() {

    }

    /**
     * Uses the loader URI of the current page as the home-screen wallpaper through
     * setWallPaperWithType. The lock-screen variant below differs only in the wallpaper type. A
     * null entry does nothing.
     */
    @Override
    protected void setAsHomePaper() {
        final String currUrl = items.get(mViewPager.getCurrentItem());

        if (currUrl == null) {
            return;
        }

        setWallPaperWithType(this, currUrl,
                ScreenUtils.SetWallpaperType.homeScreen);
    }

    @Override
    protected void setAsScreenPaper() {
        final String currUrl = items.get(mViewPager.getCurrentItem());

        if (currUrl == null) {
            return;
        }

        setWallPaperWithType(this, currUrl,
                ScreenUtils.SetWallpaperType.lockScreen);
    }

    /**
     * Binds each toolbar action to three views: the row container, its icon and its label. A tap
     * anywhere on a row therefore does the same thing. Tapping the gallery toggles the toolbars,
     * and both header controls go through backClick.
     */
    private void initClickAction() {
        findViewById(R.id.first).setOnClickListener(v -> {
            // Printing finds the page view tagged with the current index as a string and sends its
            // bitmap to DHQPrintManager. A missing view or a drawable that is not a BitmapDrawable
            // throws, and the exception is only logged.
            try {
                Bitmap bitmap = ((BitmapDrawable) ((TouchImageView_server_local) mViewPager
                        .findViewWithTag("" + mViewPager.getCurrentItem()))
                        .getImageView().getDrawable()).getBitmap();
                DHQPrintManager.doPrintPic(mContext, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.fileGallery).setOnClickListener(v -> showToolbarOnOrOff());
        findViewById(R.id.player_header_cmds).setOnClickListener(v -> backClick());
        findViewById(R.id.player_backbtn).setOnClickListener(v -> backClick());
        findViewById(R.id.filedownupll).setOnClickListener(v -> viewfileToupdown());
        findViewById(R.id.filedownup).setOnClickListener(v -> viewfileToupdown());
        findViewById(R.id.filedownuptxt).setOnClickListener(v -> viewfileToupdown());
        findViewById(R.id.viewfile2_fileopenll).setOnClickListener(v -> viewfileToOpen());
        findViewById(R.id.viewfile2_fileopen).setOnClickListener(v -> viewfileToOpen());
        findViewById(R.id.viewfile2_fileopenlltxt).setOnClickListener(v -> viewfileToOpen());
        findViewById(R.id.viewfile2_sharetoll).setOnClickListener(v -> viewfileToshareto());
        findViewById(R.id.viewfile2_shareto).setOnClickListener(v -> viewfileToshareto());
        findViewById(R.id.viewfile2_sharetotxt).setOnClickListener(v -> viewfileToshareto());
        findViewById(R.id.viewfile2_deletell).setOnClickListener(v -> deleteATPosition());
        findViewById(R.id.viewfile2_delete).setOnClickListener(v -> deleteATPosition());
        findViewById(R.id.viewfile2_deletetxt).setOnClickListener(v -> deleteATPosition());
        findViewById(R.id.viewfile2_details_ll).setOnClickListener(v -> viewfileproperty());
        findViewById(R.id.viewfile2_details).setOnClickListener(v -> viewfileproperty());
        findViewById(R.id.viewfile2_details_tv).setOnClickListener(v -> viewfileproperty());
    }

    @Override
    public void toBindBackupService(int backupItemType) {

    }

    @Override
    public void toShowThumbnail() {

    }

    /**
     * Builds the mode popup from the viewmode layout on each tap. The current mode is marked as
     * selected through HTML strings, and both detail texts are filled in. The popup is anchored
     * below the mode label. Its two rows route to showByViewMode, and the label switches to its up
     * string while the popup is open.
     */
    private final View.OnClickListener modeClickListener = v -> {
        if (v.getId() == R.id.viewfile_mode) {
            View popWin = LayoutInflater.from(getBaseContext()).inflate(R.layout.viewmode, null, false);
            IconTextView generalTV = popWin.findViewById(R.id.viewmodeTVGen);
            IconTextView oriTV = popWin.findViewById(R.id.viewmodeTVOri);
            TextView genStrTV = popWin.findViewById(R.id.viewmodeTVGen_detail);
            TextView oriStrTV = popWin.findViewById(R.id.viewmodeTVOri_detail);
            popWin.findViewById(R.id.viewmodeTVGen_out)
                    .setOnClickListener(v1 -> showByViewMode(v1));
            popWin.findViewById(R.id.viewmodeTVOri_out)
                    .setOnClickListener(v12 -> showByViewMode(v12));
            if (ifGeneralMode) {
                generalTV
                        .setText(Html.fromHtml(LocalResource.getInstance()
                                .GetString("general_selected")));
                oriTV.setText(Html
                        .fromHtml(LocalResource.getInstance()
                                .GetString("original_unselected")));
            } else {
                generalTV
                        .setText(Html.fromHtml(LocalResource.getInstance()
                                .GetString("general_unselected")));
                oriTV.setText(Html
                        .fromHtml(LocalResource.getInstance()
                                .GetString("original_selected")));
            }
            genStrTV.setText(Html
                    .fromHtml(LocalResource.getInstance().GetString(
                            "general_detail")));
            oriStrTV.setText(Html
                    .fromHtml(LocalResource.getInstance().GetString(
                            "original_detail")));
            // The popup is focusable, touchable outside and has a background drawable, so a tap
            // outside it or Back closes it and fires dismissListener.
            popW = new PopupWindow(popWin, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popW.setContentView(popWin);
            popW.setFocusable(true);
            popW.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.shadow, getTheme())
            );
            popW.setOutsideTouchable(true);
            popW.update();
            popW.setAnimationStyle(R.style.popwindow_anim_style);
            popW.showAsDropDown(showModeView);
            if (ifGeneralMode) {
                showModeView.setText(R.string.general_up);
            } else {
                showModeView.setText(R.string.original_up);
            }
            popW.setOnDismissListener(dismissListener);
        }
    };
    /**
     * position_now is the index of the opened item in the sorted listing. If no name matches, it
     * stays 0 and the pager starts on the first page.
     */
    boolean fromCreate = false;
    int position_now = 0;
    /**
     * Open-button handler, bound once a listing arrives. Videos open from the server or locally,
     * depending on DataSource. Documents, PDFs, spreadsheets, APKs, audio and names ending in the
     * letters txt (case-sensitive) go to openBySuffix. Any other type does nothing.
     */
    View.OnClickListener btnDownloader = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ObjItem currentObjItem = listItems.get(mViewPager.getCurrentItem());
            if (StringUtil.IsMovie(currentObjItem.ObjName)) {
                if (currentObjItem.DataSource == DataSourceType.CloudStorage) {
                    openServerVideoDirectly(currentObjItem);
                } else {
                    openLocalOrCachedVideo(currentObjItem);
                }
            } else if (StringUtil.IsDoc(currentObjItem.ObjName)
                    || StringUtil.IsCanUseASPdf(currentObjItem.ObjName)
                    || StringUtil.IsXls(currentObjItem.ObjName)
                    || StringUtil.IsApkFile(currentObjItem.ObjName)
                    || StringUtil.IsAudio(currentObjItem.ObjName)
                    || currentObjItem.ObjName.endsWith("txt")) {
                openBySuffix(currentObjItem);
            }
        }
    };

    /**
     * Runs background results on the main thread, keyed by msg.what. Cases 0 and 5 handle the
     * cloud and local listings and 111 handles page changes. Cases 100 to 105 drive progress, 108
     * resets the mode, 109 shows a snackbar, 401 requests a delete, and 501 and 502 handle
     * decryption.
     */
    class SendMessageToUI extends Handler {
        Context mContext = null;

        SendMessageToUI(Context ctx) {
            mContext = ctx;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Puts the bitmap from msg.obj into the ImageView tagged pv plus arg1, and sets
                // the view's minimum size to the bitmap's size. If no such view is attached,
                // nothing happens.
                case 1:
                    if (mViewPager != null) {
                        ImageView ivOri = mViewPager
                                .findViewWithTag("pv" + msg.arg1);
                        if (ivOri != null) {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            ivOri.setImageBitmap(bitmap);
                            ivOri.setMinimumHeight(bitmap.getHeight());
                            ivOri.setMinimumWidth(bitmap.getWidth());
                        }
                    }
                    break;
                // Takes the page index from arg2 and writes the matching item into the objItem
                // extra of the intent. It shows the checkbox only for pages up to 11 or when
                // fileBeginPos is negative. It then shifts the index and shows the selection state
                // for that key. Any exception, such as an index outside listItems, is caught and
                // logged.
                case 111:
                    try {
                        absolutePos = msg.arg2;
                        if (listItems.get(absolutePos) != null) {
                            Intent intent = getIntent();
                            intent.putExtra("objItem", listItems
                                    .get(absolutePos));
                        }

                        if (fileBeginPos < 0
                                || absolutePos <= 11) {
                            // 当view滑过12个时，将不能再使用checkBox 进行点选，true
                            checkMedia.setVisibility(AlbumFileListAdapter2.mCheckStates.size() > 0 ? View.VISIBLE : View.GONE);
                        } else {
                            checkMedia.setVisibility(View.GONE);
                        }

                        // A negative fileBeginPos leaves the page index as the key; otherwise the
                        // offset is added. Page 5 with fileBeginPos 3 reads key 8 in mCheckStates.
                        if (fileBeginPos >= 0) {
                            absolutePos += fileBeginPos;
                        }
                        checkMedia
                                .setImageResource(AlbumFileListAdapter2.mCheckStates
                                        .get(absolutePos) ? R.drawable.selected
                                        : R.drawable.select);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Cloud listing result. A null result, a failed result or a result without a value
                // closes the progress dialog with a toast. Otherwise the list goes through
                // filterResultInJustImgVideos and is sorted by the saved settings. The opened item
                // is located by name, one URL per entry is built into items, and a
                // PagerAdapter_server is installed.
                case 0:
                    FuncResult fr = (FuncResult) msg.obj;
                    if (fr == null) {
                        DestroyProgressBar();
                        showToast("Unknown error!");
                    } else if (!fr.Result || fr.ObjValue == null) {
                        DestroyProgressBar();
                        showToast("");
                    } else {
                        listItems = (List<ObjItem>) fr.ObjValue;
                        // 仅显示媒体文件
                        listItems = filterResultInJustImgVideos(listItems);
                        // Unset settings fall back to comparator index 0 and direction index 1.
                        // The parsed numbers index straight into the values arrays of the two
                        // enums, so they must be valid ordinals. With SORT_FIELD unset and
                        // SORT_DIRECTION 0, the first comparator is used with the first direction.
                        String ObjComparatorStr = SystemSettings
                                .GetValue(mContext, "SORT_FIELD");
                        if (ObjComparatorStr.equalsIgnoreCase("")) {
                            ObjComparatorStr = "0";
                        }
                        String EnumObjSortDirection = SystemSettings.GetValue(
                                mContext, "SORT_DIRECTION");
                        if (EnumObjSortDirection.equalsIgnoreCase("")) {
                            EnumObjSortDirection = "1";
                        }
                        EnumObjItemComparator enumObjComparators[] = EnumObjItemComparator
                                .values();
                        int ObjComparator = StringUtil
                                .StrToInt(ObjComparatorStr);
                        EnumObjItemSortDirection enumObjSorts[] = EnumObjItemSortDirection
                                .values();
                        int ObjSortDirection = StringUtil
                                .StrToInt(EnumObjSortDirection);
                        ObjItemComparator tmpComparator = new ObjItemComparator(
                                enumObjComparators[ObjComparator],
                                enumObjSorts[ObjSortDirection]);
                        listItems = StringUtil.SortFileFolderOuter(listItems,
                                tmpComparator);

                        if (listItems == null) {
                            finish();
                        }
                        // position_now becomes the first entry whose name equals the name of the
                        // opened item, ignoring case. For a.jpg, B.jpg, c.jpg and an opened b.jpg,
                        // it is 1.
                        int tt = 0;
                        for (ObjItem objItemTT : listItems) {
                            if (objItemTT.ObjName
                                    .equalsIgnoreCase(item.ObjName)) {
                                position_now = tt;
                                break;
                            }
                            tt++;
                        }

                        if (listItems.isEmpty()) {
                            UrlTouchImageView.clearTaskCache();
                            UrlTouchImageView.taskCache.clear();
                            setResult(ResultAlbumForView);
                            finish();
                        }
                        String downImgUrl = "";
                        try {
                            boolean reset = msg.getData().getBoolean(
                                    "ResetPosition");
                            // When ResetPosition is set, position_now is recomputed with the same
                            // name match.
                            if (reset) {
                                tt = 0;
                                for (ObjItem tmp : listItems) {
                                    if (tmp.ObjName
                                            .equalsIgnoreCase(item.ObjName)) {
                                        position_now = tt;
                                        break;
                                    }
                                    tt++;
                                }
                            }
                            // URLs are built as in showByViewMode, except that original mode here
                            // also adds fullPath with the raw ObjPath. Videos and PSD files get
                            // the 640 by 480 thumbnail URL, and other items get icon URIs.
                            for (final ObjItem tmptmpItem : listItems) {
                                if (tmptmpItem.ObjType == 1
                                        && StringUtil
                                        .IsImage(tmptmpItem.ObjName)) {
                                    downImgUrl = ApplicationBase.getInstance()
                                            .GetUrlBase()
                                            + LocalResource.getInstance()
                                            .GetString("API_Download");
                                    if (tmptmpItem.ObjID == 0) {
                                        try {
                                            downImgUrl = downImgUrl
                                                    + "?filepath="
                                                    + URLEncoder.encode(
                                                    tmptmpItem.ObjPath,
                                                    "utf-8")
                                                    + "&forcedDownload=true&outputErrorInHeader=true";
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        downImgUrl = downImgUrl
                                                + "?fileID="
                                                + tmptmpItem.ObjID
                                                + "&forcedDownload=true&outputErrorInHeader=true";

                                    }
                                    if (tmptmpItem.ShareID > 0) {
                                        downImgUrl = downImgUrl
                                                + "&share=true&shareID="
                                                + tmptmpItem.ShareID;
                                    }
                                    if (ifGeneralMode) {
                                        downImgUrl = downImgUrl + "&size=pv";
                                        downImgUrl = downImgUrl
                                                + "&startByte=0&numBytes="
                                                + tmptmpItem.ObjSize
                                                + "&fileSize=pv&compress=false&filepath="
                                                + tmptmpItem.ObjName;
                                    } else {
                                        downImgUrl = downImgUrl + "&size="
                                                + tmptmpItem.ObjSize;
                                        downImgUrl = downImgUrl
                                                + "&startByte=0&numBytes="
                                                + tmptmpItem.ObjSize
                                                + "&fileSize="
                                                + tmptmpItem.ObjSize
                                                + "&compress=false&path="
                                                + tmptmpItem.ObjPath
                                                + "&fullPath="
                                                + tmptmpItem.ObjPath
                                                + "&filepath="
                                                + tmptmpItem.ObjName;
                                    }
                                    items.add(downImgUrl);
                                } else if (tmptmpItem.ObjType == 1
                                        && (StringUtil.IsMovie(tmptmpItem.ObjName) || StringUtil
                                        .IsPSD(tmptmpItem.ObjName))) {
                                    downImgUrl = ApplicationBase.getInstance()
                                            .GetUrlBase()
                                            + LocalResource.getInstance()
                                            .GetString(
                                                    "API_getMultimediaThumbnail");
                                    if (tmptmpItem.ObjID == 0) {
                                        try {
                                            downImgUrl = downImgUrl
                                                    + "?filepath="
                                                    + URLEncoder.encode(
                                                    tmptmpItem.ObjPath,
                                                    "utf-8")
                                                    + "&forcedDownload=true&outputErrorInHeader=true";
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        downImgUrl = downImgUrl
                                                + "?fileID="
                                                + tmptmpItem.ObjID
                                                + "&forcedDownload=true&outputErrorInHeader=true";

                                    }
                                    if (tmptmpItem.ShareID > 0) {
                                        downImgUrl = downImgUrl
                                                + "&share=true&shareID="
                                                + tmptmpItem.ShareID;
                                    }
                                    downImgUrl = downImgUrl + "&width=640";
                                    downImgUrl = downImgUrl + "&height=480";
                                    downImgUrl = downImgUrl
                                            + "&loaddefault=false";
                                    downImgUrl = downImgUrl + "&size=pv";
                                    downImgUrl = downImgUrl + "&filepath="
                                            + tmptmpItem.ObjName;
                                    items.add(downImgUrl);
                                } else {
                                    try {
                                        downImgUrl = "drawable://"
                                                + UIUtil.GetObjIcon(
                                                tmptmpItem, 0)
                                                + "&filepath="
                                                + tmptmpItem.ObjName;
                                        items.add(downImgUrl);
                                    } catch (Exception e1) {
                                        System.gc();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while building the URLs closes the viewer with the
                            // album result code.
                            e.printStackTrace();

                            UrlTouchImageView.clearTaskCache();
                            UrlTouchImageView.taskCache.clear();
                            setResult(ResultAlbumForView);
                            finish();
                        }
                        // The open and edit buttons are bound only now, when listItems exists,
                        // because both look up the current pager index in it.
                        btnDownloadOpen
                                .setOnClickListener(btnDownloader);
                        // Edit for cloud listings needs external storage. A cloud item also needs
                        // a connection and shows a horizontal 0 to 100 download dialog that cannot
                        // be cancelled. A background thread downloads through
                        // DownloadFileWithCache, with progress arriving as message 100, and closes
                        // the dialog. On success it points NewEditFileBase.contentStr at the local
                        // copy and starts the editor for a result.
                        btnViewFileEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // contentStr is reset before each edit attempt.
                                NewEditFileBase.contentStr = "";
                                final ObjItem currentObjItem = listItems.get(mViewPager.getCurrentItem());
                                if (existSDcard()) {
                                    popMessageProgressDialog = new ProgressDialog(
                                            ViewFileLAlbum.this);
                                    if (currentObjItem.DataSource == DataSourceType.CloudStorage) {
                                        if (!NetworkManager.GetInternetState()) {
                                            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                                            return;
                                        }
                                        popMessageProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        popMessageProgressDialog.setTitle(activitybase.getString(
                                                LocalResource.getInstance().GetStringID("fflist_downloading")) + " " + currentObjItem.ObjName);
                                        popMessageProgressDialog.setMax(100);
                                        popMessageProgressDialog.onStart();
                                        popMessageProgressDialog.show();
                                        popMessageProgressDialog.setCancelable(false);
                                    }
                                    tdDownloadFile = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FuncResult frTmp = fileAPI.DownloadFileWithCache(currentObjItem, "",
                                                    mHandler_FMABase, null);
                                            DesultoryDownloadProgressBar();
                                            if (!frTmp.Result) {
                                                // On failure, the file path returned in ObjValue is
                                                // deleted if it exists, and the editor is not
                                                // opened.
                                                if (frTmp.ObjValue != null && !frTmp.ObjValue.equals("")) {
                                                    File remotefile = new File((String) frTmp.ObjValue);
                                                    if (remotefile.exists()) {
                                                        remotefile.delete();
                                                    }
                                                }
                                                return;
                                            } else {
                                                // For items that are not in cloud storage, a leading
                                                // /sdcard is cut off and the rest is appended to the
                                                // external storage directory. For example,
                                                // /sdcard/DCIM/a.jpg becomes the storage root plus
                                                // /DCIM/a.jpg.
                                                if (currentObjItem.DataSource != DataSourceType.CloudStorage) {
                                                    String finalPath = currentObjItem.ObjPath;
                                                    if (finalPath.startsWith("/sdcard")) {
                                                        finalPath = finalPath.substring(7);
                                                    }
                                                    String fileName = Environment.getExternalStorageDirectory()
                                                            + finalPath;
                                                    try {
                                                        NewEditFileBase.contentStr = fileName;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // Cloud items are edited from the cache path that
                                                // PathUtil.GetCachedFilePath gives for their
                                                // ObjPath.
                                                if (currentObjItem.DataSource == DataSourceType.CloudStorage) {
                                                    String finalPath = PathUtil.GetCachedFilePath(currentObjItem.ObjPath, "");
                                                    try {
                                                        NewEditFileBase.contentStr = finalPath;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                Intent intent = ActivityBase.GetDestActiIntent("NewEditFile");
                                                intent.putExtra("parentItem", currentObjItem);
                                                intent.putExtra("neworedit", "edit");
                                                startActivityForResult(intent,
                                                        REQ_CODE_EDITFILE);
                                            }
                                        }
                                    });
                                    // The thread is registered in activitybase.threadContainer,
                                    // and isOpenPlay is set once the thread has started.
                                    tdDownloadFile.start();
                                    activitybase.threadContainer
                                            .add(tdDownloadFile);
                                    isOpenPlay = true;
                                } else {
                                    // Without external storage, an alert is shown and its OK
                                    // button closes the viewer with the album result code.
                                    new AlertDialog.Builder(ViewFileLAlbum.this)
                                            .setMessage(
                                                    "There is no disk on this device.")
                                            .setIcon(R.drawable.icon)
                                            .setPositiveButton(
                                                    "OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            UrlTouchImageView
                                                                    .clearTaskCache();
                                                            UrlTouchImageView.taskCache
                                                                    .clear();
                                                            setResult(ResultAlbumForView);
                                                            finish();
                                                        }

                                                    }).show();
                                }
                            }

                        });
                        // Inflates item_pager_image only to take its loading ProgressBar, which is
                        // handed to PagerAdapter_server.
                        View itemView = getLayoutInflater().inflate(
                                LocalResource.getInstance().GetLayoutID("item_pager_image"), null,
                                false);
                        ProgressBar spinner = itemView.findViewById(LocalResource.getInstance().GetIDID("loading"));
                        // The server adapter receives the URL list, the toolbar views, the mode
                        // label and this handler. Its start index is set before setAdapter, and
                        // the pager keeps one page loaded on each side of the current one.
                        pagerAdapter = new PagerAdapter_server(mContext, items,
                                title, positionTV, btnDownloadOpen, btnViewFileEdit, bt, btopen, btshare, spinner,
                                top, bottom, backGround, mHandler_FMABase, showModeView);
                        pagerAdapter.setmCurrentPosition(position_now);
                        mViewPager.setOffscreenPageLimit(1);
                        mViewPager.setAdapter(pagerAdapter);
                        // For a start index above 0, the title gets a 1-based counter and the
                        // pager jumps to that page. For position_now 2 of 7 entries, the title
                        // ends with (3/7). Index 0 leaves the title unchanged here.
                        if (position_now > 0) {
                            String filePosition = " (" + (position_now + 1) + "/" + items.size() + ")";
                            title.setText(filename + filePosition);
                            mViewPager.setCurrentItem(position_now);
                        }
                    }
                    break;
                // Download progress comes from TotalSize and Loaded in the Bundle. The percentage
                // uses floating-point division and stays 0 when the total is 0. For example, 3000
                // of 12000 bytes gives 25. A result of 0 is raised to 1 before it reaches the
                // dialog, if there is one.
                case 100:
                    Bundle data = msg.getData();
                    long TotalSize = data.getLong("TotalSize");
                    long LoadedSize = data.getLong("Loaded");
                    int percent = 0;
                    if (TotalSize > 0) {
                        percent = (int) ((double) LoadedSize / TotalSize * 100);
                    }
                    Log.i("Data", percent + "---" + LoadedSize + "/" + TotalSize
                            + " --- " + (TotalSize > 0 ? LoadedSize / TotalSize * 1.0 * 100 : 0));
                    if (popMessageProgressDialog != null) {
                        if (percent == 0) {
                            percent = 1;
                        }
                        popMessageProgressDialog.setProgress(percent);
                    }
                    break;
                case 101:
                    DesultoryDownloadProgressBar();
                    break;
                case 102:
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                        break;
                    }
                    // without a message, shows the listing progress instead
                case 103:
                    ShowProgressBar(LocalResource.getInstance().GetString("fflist_list_gettingremotefiles"));
                    break;
                // Message 104 closes any progress dialog, and 105 shows the upload dialog.
                // onActivityResult sends both around the upload of an edited file.
                case 104:
                    DestroyProgressBar();
                    break;
                case 105:
                    ShowProgressBar("Uploading the edited file...");
                    break;
                // Local listing result, checked like message 0. On success the list is ordered
                // through AlbumUtils.getFilesOrderByDate, with the SORT_FIELD_ALBUM setting as the
                // direction. The opened item is found by name, and path-based entries are built.
                // The buttons and views are bound, and PagerAdapter_local is installed.
                case 5:
                    fr = (FuncResult) msg.obj;
                    if (fr == null) {
                        DestroyProgressBar();
                        showToast("Unknown error!");
                    } else if (!fr.Result || fr.ObjValue == null) {
                        DestroyProgressBar();
                        showToast("");

                    } else {
                        if (!fr.Result) {
                            if (!NetworkManager.GetInternetState()) {
                                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                            }
                            UrlTouchImageView.clearTaskCache();
                            UrlTouchImageView.taskCache.clear();
                            setResult(ResultAlbumForView);
                            finish();
                        }
                        listItems = (List<ObjItem>) fr.ObjValue;
                        int EnumObjSortDirection = StringUtil
                                .StrToInt(SystemSettings
                                        .GetValue(mContext,
                                                "SORT_FIELD_ALBUM"));
                        AlbumUtils.getFilesOrderByDate(
                                listItems,
                                EnumObjSortDirection);
                        int tt = 0;
                        for (ObjItem objItemTT : listItems) {
                            if (objItemTT.ObjName
                                    .equalsIgnoreCase(item.ObjName)) {
                                position_now = tt;
                                break;
                            }
                            tt++;
                        }
                        boolean reset = msg.getData().getBoolean(
                                "ResetPosition");
                        if (reset) {
                            tt = 0;
                            for (ObjItem tmp : listItems) {
                                if (tmp.ObjName
                                        .equalsIgnoreCase(item.ObjName)) {
                                    position_now = tt;
                                    break;
                                }
                                tt++;
                            }
                        }
                        tt = 0;
                        for (final ObjItem tmptmpItem : listItems) {
                            if (tmptmpItem.ObjType == 1
                                    && (StringUtil.IsImage(tmptmpItem.ObjName) || StringUtil
                                    .IsMovie(tmptmpItem.ObjName))) {
                                items.add(tt, path + "/"
                                        + tmptmpItem.ObjName + "&filepath="
                                        + tmptmpItem.ObjName);
                            } else {
                                try {
                                    String downImgUrl = "drawable://"
                                            + UIUtil.GetObjIcon(
                                            tmptmpItem, 0)
                                            + "&filepath="
                                            + tmptmpItem.ObjName;
                                    items.add(downImgUrl);
                                } catch (Exception e1) {
                                    System.gc();
                                }
                            }
                            tt++;
                        }
                        btnDownloadOpen
                                .setOnClickListener(btnDownloader);
                        // Local edit needs no download. contentStr is set to the item's own
                        // ObjPath and the editor starts at once, provided external storage exists.
                        btnViewFileEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewEditFileBase.contentStr = "";
                                final ObjItem currentObjItem = listItems.get(
                                        mViewPager.getCurrentItem());
                                if (existSDcard()) {
                                    NewEditFileBase.contentStr = currentObjItem.ObjPath;
                                    Intent intent = ActivityBase.GetDestActiIntent(
                                            "NewEditFile");
                                    intent.putExtra("parentItem", currentObjItem);
                                    intent.putExtra("neworedit", "edit");
                                    startActivityForResult(intent,
                                            REQ_CODE_EDITFILE);
                                    isOpenPlay = true;
                                } else {
                                    new AlertDialog.Builder(ViewFileLAlbum.this)
                                            .setMessage(
                                                    "There is no disk on this device.")
                                            .setPositiveButton(
                                                    "OK",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            UrlTouchImageView
                                                                    .clearTaskCache();
                                                            UrlTouchImageView.taskCache
                                                                    .clear();
                                                            setResult(ResultAlbumForView);
                                                            finish();
                                                        }

                                                    }).show();
                                }
                            }

                        });
                        // The toolbars and container are bound here for local listings, because
                        // onCreate binds them only for cloud items. showToolbarOnOrOff and the
                        // adapter both need them.
                        backGround = findViewById(R.id.viewfile_container);
                        top = findViewById(R.id.viewfile_top);
                        bottom = findViewById(R.id.viewfile_bottom);
                        pagerAdapter = new PagerAdapter_local(mContext, items,
                                title, positionTV, btnDownloadOpen, btnViewFileEdit, bt, btshare,
                                top, bottom, backGround, mHandler_FMABase);
                        pagerAdapter.setmCurrentPosition(position_now);
                        // ViewPager raises an offscreen limit below 1 to its minimum of 1, so
                        // neighbouring pages still stay loaded.
                        mViewPager.setOffscreenPageLimit(0);
                        mViewPager.setAdapter(pagerAdapter);
                        if (position_now > 0) {
                            String filePosition = " (" + (position_now + 1) + "/" + items.size() + ")";
                            title.setText(filename + filePosition);
                            mViewPager.setCurrentItem(position_now);
                        }
                    }
                    break;
                // Forces general mode, saves it to the preferences and relabels the control. It
                // then rebuilds every entry of items from listItems and resets the adapter. Unlike
                // showByViewMode, every non-image entry, videos included, gets an icon URI here.
                case 108:
                    ifGeneralMode = true;
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("ifGeneralMode", true);
                    edit.apply();
                    showModeView.setText(R.string.general_down);
                    mHandler_FMABase.post(() -> {
                        items.clear();
                        for (ObjItem tmptmpItem : listItems) {
                            if (tmptmpItem.ObjType == 1 && StringUtil.IsImage(tmptmpItem.ObjName)) {
                                String downImgUrl = ApplicationBase.getInstance()
                                        .GetUrlBase()
                                        + LocalResource.getInstance().GetString("API_Download");
                                if (tmptmpItem.ObjID == 0) {
                                    try {
                                        downImgUrl = downImgUrl
                                                + "?filepath="
                                                + URLEncoder.encode(tmptmpItem.ObjPath, "utf-8")
                                                + "&forcedDownload=true&outputErrorInHeader=true";
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    downImgUrl = downImgUrl
                                            + "?fileID="
                                            + tmptmpItem.ObjID
                                            + "&forcedDownload=true&outputErrorInHeader=true";

                                }
                                if (tmptmpItem.ShareID > 0) {
                                    downImgUrl = downImgUrl + "&share=true&shareID="
                                            + tmptmpItem.ShareID;
                                }
                                if (ifGeneralMode) {
                                    downImgUrl = downImgUrl + "&size=pv";
                                    downImgUrl = downImgUrl + "&startByte=0&numBytes="
                                            + tmptmpItem.ObjSize + "&fileSize=pv&compress=false&filepath=" + tmptmpItem.ObjName;
                                } else {
                                    downImgUrl = downImgUrl + "&size=" + tmptmpItem.ObjSize;
                                    downImgUrl = downImgUrl + "&startByte=0&numBytes="
                                            + tmptmpItem.ObjSize
                                            + "&fileSize=" + tmptmpItem.ObjSize + "&compress=false&path="
                                            + tmptmpItem.ObjPath + "&filepath=" + tmptmpItem.ObjName;
                                }
                                items.add(downImgUrl);
                            } else {
                                try {
                                    String downImgUrl = "drawable://"
                                            + UIUtil.GetObjIcon(tmptmpItem, 0) + "&filepath=" + tmptmpItem.ObjName;
                                    items.add(downImgUrl);
                                } catch (Exception e1) {
                                    System.gc();
                                }
                            }
                        }
                        ImageLoader.getInstance().stop();
                        pagerAdapter.resetData(items);
                    });
                    break;
                // Shows a snackbar for 12 seconds that suggests preview mode while original photos
                // download. Its action text is X.
                case 109:
                    mHandler_FMABase.post(() -> new SnackBar.Builder(ViewFileLAlbum.this)
                            .withMessage("Downloading original photos. To save mobile data, please select the preview mode.")
                            .withDuration(12000)
                            .withActionMessage("X")
                            .show());
                    break;
                // Deletes the current page only when the text of msg.obj equals the page's name,
                // ignoring case. A request naming any other item is ignored.
                case 401:
                    if (msg.obj.toString().equalsIgnoreCase(listItems.get(mViewPager.getCurrentItem()).ObjName)) {
                        deleteATPosition();
                    }
                    break;
                // A non-null DecryptionItem is queued on DecryptionItemS.
                case 501:
                    DecryptionItem tmpItem = (DecryptionItem) msg.obj;
                    if (tmpItem != null) {
                        DecryptionItemS.offer(tmpItem);
                    }
                    break;
                // Decryption progress, with arg1 done out of arg2. The first update makes the
                // progress bar and status text of mTImageView visible. After that, both its bar
                // and showProgressPercent receive the percentage. For example, arg1 512 and arg2
                // 2048 give 25.
                case 502:
                    if (mTImageView != null) {
                        if (!mTImageView.progress.isShown()) {
                            mTImageView.progress.setVisibility(View.VISIBLE);
                            mTImageView.speedCheckTV.setVisibility(View.VISIBLE);
                            mTImageView.speedCheckTV.setText(LocalResource.getInstance().GetString("decryptingStr"));
                        }
                        mTImageView.progress.setProgress((int) ((msg.arg1 * 1.0 / msg.arg2) * 100));
                    }
                    showProgressPercent((int) ((msg.arg1 * 1.0 / msg.arg2) * 100));
                    break;
                default:
                    break;
            }
        }
    }

}
