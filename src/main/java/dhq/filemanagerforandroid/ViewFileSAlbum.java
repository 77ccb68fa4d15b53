/*
 * Shows a file and its album siblings full-screen in a ViewPager and lets the user download, open,
 * edit, share, print, delete or inspect the page on display. For items not in local storage,
 * onCreate starts a thread that reads the sibling list from ObjItemDBCache_photos and posts it as
 * message 0 to SendMessageToUI. That handler filters the list into listItems, builds one display
 * string per entry in items and installs a PagerAdapter_server. Toolbar actions read the pager's
 * current index into both listItems and items, so the two lists must keep the same order. The
 * preview or original choice lives in ifGeneralMode, is stored in the "ViewFileBase" preferences
 * and rebuilds items when changed.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

import dhq.adapter.AlbumFileListAdapter2_server;
import dhq.base.FMActivityBase;
import dhq.base.NewEditFileBase;
import dhq.common.api.APIFileDetail;
import dhq.common.api.IFileAPI;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache_photos;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.IconTextView;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ViewFileSAlbum extends FMActivityBase implements ShowStateCallBack {
    /**
     * Request code for launching the NewEditFile screen. onActivityResult acts only when it sees
     * this code together with RESULT_OK, and then uploads the edited temporary file back into the
     * folder held in path.
     */
    private static final int REQ_CODE_EDITFILE = 4;
    /**
     * Result code set on every exit path just before finish, including backClick, a failed list
     * query, deleting the last item and a missing storage disk, so the caller always gets the same
     * signal that this viewer closed.
     */
    public static final int ResultAlbumForView = 1011;

    /**
     * Static flag shared by every instance and readable from other classes. onCreate resets it to
     * false, and both edit-button handlers set it to true right after starting the edit screen.
     */
    public static Boolean isOpenPlay = false;
    private LinearLayout top;
    private LinearLayout bottom;
    private FrameLayout backGroud;
    /**
     * The ObjItem passed in the "objItem" extra. Its path gives the folder shown in the title and
     * used as the upload target, its name or path finds the start page, and its DataSource decides
     * whether the remote listing thread and mode button are set up at all.
     */
    private ObjItem item = null;
    ViewPager mViewPager;
    private Button btnDownloadOpen = null;// 打开文件
    private Button btnViewFileEdit = null;// 编辑文件
    private ActivityBase activitybase = null;
    protected IFileAPI fileAPI = null;
    Thread tdDownloadFile;
    IconTextView bt = null;
    IconTextView btopen = null;
    LinearLayout btrefreshll = null;
    IconTextView btshare = null;
    IconTextView btdelete = null;
    LinearLayout btll = null;
    LinearLayout btopenll = null;
    LinearLayout btsharell = null;
    LinearLayout btdeletell = null;
    TextView bttxt = null;
    TextView btsharetxt = null;
    TextView btdeletetxt = null;
    TextView title = null;
    TextView downloadUpload = null;
    TextView position_tv = null;
    TextView printBtn = null;
    /**
     * Name of the opened file, used as the base of the "(n/total)" title once the list is loaded.
     */
    String filename = "";
    /**
     * Parent folder of the opened item, or "\" for a root. It is the destination folder for
     * re-uploading an edited file and the fallback album title for the listing thread.
     */
    String path = "";
    SharedPreferences sp = null;
    IconTextView showModeView = null;
    LinearLayout titleLL = null;
    /**
     * True selects preview URLs (size=pv, fileSize=pv) and false selects original-size URLs
     * carrying the real byte size. onCreate and onResume reload it from preferences, and
     * showByViewMode and message 108 write it back.
     */
    boolean ifGeneralMode = true; // 默认压缩浏览
    public List<String> items;
//    捕获详细模式和简易模式的更换
    PopupWindow popw=null;
    /**
     * While the popup is open the mode label shows the "up" variant. On dismissal this puts back
     * the "down" variant matching the current mode, so the arrow follows the popup's state.
     */
    private PopupWindow.OnDismissListener dismissListener=new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (ifGeneralMode) { // 默认压缩浏览
                showModeView.setText(R.string.general_down);
            } else {
                showModeView.setText(R.string.original_down);
            }
        }
    };
    /**
     * Builds the mode popup from the viewmode layout. The current mode's row gets the "selected"
     * HTML string and the other row the "unselected" one, and tapping either outer row goes to
     * showByViewMode. The popup drops down under showModeView.
     */
    private View.OnClickListener modeclickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.viewfile_mode){
                View mview = LayoutInflater.from(getBaseContext()).inflate(R.layout.viewmode, null, false);
                IconTextView viewmodeTVGen=(IconTextView)mview.findViewById(R.id.viewmodeTVGen);
                IconTextView viewmodeTVOri=(IconTextView)mview.findViewById(R.id.viewmodeTVOri);
                TextView viewmodeTVGen_detail=(TextView)mview.findViewById(R.id.viewmodeTVGen_detail);
                TextView viewmodeTVOri_detail=(TextView)mview.findViewById(R.id.viewmodeTVOri_detail);
                mview.findViewById(R.id.viewmodeTVGen_out).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showByViewMode(view);
                    }
                });
                mview.findViewById(R.id.viewmodeTVOri_out).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showByViewMode(view);
                    }
                });
                if (ifGeneralMode) { // 默认压缩浏览
                    viewmodeTVGen.setText(Html.fromHtml(LocalResource.getInstance().GetString("general_selected")));
                    viewmodeTVOri.setText(Html.fromHtml(LocalResource.getInstance().GetString("original_unselected")));
                } else {
                    viewmodeTVGen.setText(Html.fromHtml(LocalResource.getInstance().GetString("general_unselected")));
                    viewmodeTVOri.setText(Html.fromHtml(LocalResource.getInstance().GetString("original_selected")));
                    }
                    viewmodeTVGen_detail.setText(Html.fromHtml(LocalResource.getInstance().GetString("general_detail")));
                    viewmodeTVOri_detail.setText(Html.fromHtml(LocalResource.getInstance().GetString("original_detail")));
                // The popup is focusable and outside-touchable and has a background drawable, so a
                // tap outside it closes it and triggers dismissListener.
                popw = new PopupWindow(mview, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popw.setContentView(mview);
                popw.setFocusable(true);
                popw.setBackgroundDrawable(ViewFileSAlbum.this.getResources().getDrawable(R.drawable.shadow, getTheme()));
                popw.setOutsideTouchable(true);
                popw.update();
                popw.setAnimationStyle(R.style.popwindow_anim_style);
                popw.showAsDropDown(showModeView);
                if (ifGeneralMode) { // 默认压缩浏览
                    showModeView.setText(R.string.general_up);
                } else {
                    showModeView.setText(R.string.original_up);
                }
                popw.setOnDismissListener(dismissListener);
            }
        }
    };
    /**
     * True when the album path starts with "\My Mobile Devices\" plus this device's Build.MODEL
     * and a backslash. Only in that case, and only in original mode, do download URLs get a
     * checkLocalPath parameter.
     */
    private boolean shouldCheckLocal = false;
    /**
     * Set in onCreate and cleared in onPause, so onResume skips pagerAdapter.getCurrentPosition on
     * the first resume after creation and calls it on later resumes.
     */
    boolean fromCreate = false;
    /**
     * Index of the opened item within listItems. Messages 0 and 5 set it by searching the list,
     * and it becomes the adapter's start position and the pager's first page.
     */
    int posion_now = 0;
    private boolean deCryptionProcessIsRunning = false;

    /**
     * 打开当前文件：视频按来源播放，其他可识别类型按后缀打开
     */
    View.OnClickListener btnDownloader = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped action works on the page on display, so listItems must already be loaded.
            // Movies from CloudStorage go through the header check and the server-video decryption
            // path, and other movies play locally or from cache. Documents, PDFs, spreadsheets,
            // APKs, audio and names ending in "txt" open by suffix, and anything else, such as
            // images, does nothing here.
            ObjItem selected = listItems.get(mViewPager.getCurrentItem());
            if (StringUtil.IsMovie(selected.ObjName)) {
                if (selected.DataSource == DataSourceType.CloudStorage) {
                    openByCheckHeaderThenHandleOnServer(selected, DecryptionItemType.ServerVideo);
                } else {
                    openLocalOrCachedVideo(selected);
                }
            } else if (StringUtil.IsDoc(selected.ObjName) || StringUtil.IsCanUseASPdf(selected.ObjName)
                    || StringUtil.IsXls(selected.ObjName) || StringUtil.IsApkFile(selected.ObjName)
                    || StringUtil.IsAudio(selected.ObjName) || selected.ObjName.endsWith("txt")) {
                openBySuffix(selected);
            }
        }
    };

    /**
     * Handles Back itself and returns true, so the default finish is skipped. This makes Back take
     * the same cache-clearing exit as the header buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏/显示头部和底部的View
     */
    private void showToobarOnOrOff() {
        // Uses the top bar's visibility as the toggle state: when shown, both bars are hidden on a
        // black background, otherwise both are shown on a white one. It needs top, bottom and
        // backGroud, which are assigned in onCreate for non-local items and again in messages 0
        // and 5.
        if (top.isShown()) {
            backGroud.setBackgroundColor(Color
                    .rgb(0, 0, 0));
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        } else {
            backGroud.setBackgroundColor(Color
                    .rgb(255, 255, 255));
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据浏览的模式重新布置资源
     *
     * @param view
     */
    private void showByViewMode(View view) {
        // Picking the mode already in effect only closes the popup and returns, with no rebuild.
        // Picking the other mode saves it to preferences, closes the popup and sets the "down"
        // label. Switching to original also flips the toolbars.
        if (view.getId() == R.id.viewmodeTVGen_out) {
            if (ifGeneralMode) { // 默认压缩浏览
                popw.dismiss();
                return;
            }
            ifGeneralMode = true;
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("ifGeneralMode", true);
            editor.apply();
            popw.dismiss();
            showModeView.setText(R.string.general_down);
        }
        else if (view.getId() == R.id.viewmodeTVOri_out) {
            if (!ifGeneralMode) { // 默认压缩浏览
                popw.dismiss();
                return;
            }
            ifGeneralMode = false;
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("ifGeneralMode", false);
            editor.apply();
            popw.dismiss();
            showModeView.setText(R.string.original_down);
            showToobarOnOrOff();
        }
        // Runs the rebuild on the UI handler. It clears items, then regenerates one string per
        // listItems entry with the new mode's URL shape, keeping the index match between the two
        // lists.
        mHandler_FMABase.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                // Before the listing message arrives listItems is null. items then stays empty and
                // the adapter is not reset.
                if (listItems == null) {
                    return;
                }
                for (ObjItem objitem : listItems) {
                    // File entries that are non-HEIC images, or HEIC images in original mode, get
                    // a full API_Download URL. A HEIC image in preview mode fails this test and
                    // falls to the thumbnail branch below; for example "a.heic" with ifGeneralMode
                    // true becomes a 640x480 thumbnail request.
                    if (objitem.ObjType == 1
                            && ((StringUtil.IsImage(objitem.ObjName)
                            && !StringUtil.IsHeic(objitem.ObjName)
                            || (StringUtil.IsHeic(objitem.ObjName)
                            && (!ifGeneralMode))))) {
                        String imgSrc = ApplicationBase.getInstance().GetUrlBase()
                                + LocalResource.getInstance().GetString("API_Download");
                        // An ObjID of 0 means the server knows the file only by path, so the path
                        // is URL-encoded into filepath. Otherwise the numeric fileID is used.
                        // Every Java platform must support UTF-8, so the catch is not expected to
                        // run.
                        if (objitem.ObjID == 0) {
                            try {
                                imgSrc += "?filepath=" + URLEncoder.encode(objitem.ObjPath, "utf-8") + "&forcedDownload="
                                        + "" + "true" + "" + "&outputErrorInHeader=true";
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            imgSrc += "?fileID=" + objitem.ObjID + "" + "&forcedDownload="
                                    + "" + "true" + "" + "&outputErrorInHeader=true";
                        }
                        // Items reached through a share carry a positive ShareID, which adds
                        // share=true and the shareID to the request.
                        if (objitem.ShareID > 0) {
                            imgSrc += "&share=true&shareID=" + objitem.ShareID;
                        }
                        // Strips the device prefix and turns backslashes into slashes. For
                        // example, with model M, "\My Mobile Devices\M\DCIM\a.jpg" becomes
                        // "/DCIM/a.jpg".
                        if (shouldCheckLocal && !ifGeneralMode) {
                            String pathInPhone = objitem.ObjPath
                                    .replace("\\My Mobile Devices\\" + Build.MODEL, "");
                            imgSrc += "&checkLocalPath=" + pathInPhone.replace("\\", "/");
                        }
                        // Both shapes contain "numBytes=<size>&", and original mode also has
                        // "fileSize=<size>&". refreshCurrentPage depends on that "=<size>&"
                        // pattern when it swaps in a new size after a refresh.
                        if (ifGeneralMode) {
                            imgSrc += "&size=pv";
                            imgSrc += "&startByte=0&numBytes=" + objitem.ObjSize + "&fileSize=pv&compress=false"
                                    + "&path=" + objitem.ObjPath + "&filepath=" + objitem.ObjName;
                        } else {
                            imgSrc += "&size=" + objitem.ObjSize;
                            imgSrc += "&startByte=0&numBytes=" + objitem.ObjSize + "&fileSize=" + objitem.ObjSize
                                    + "&compress=false" + "&path=" + objitem.ObjPath
                                    + "&filepath=" + objitem.ObjName;
                        }
                        items.add(imgSrc);
                    } else if (objitem.ObjType == 1
                            && (StringUtil.IsMovie(objitem.ObjName) || StringUtil.IsPSD(objitem.ObjName) ||
                            (StringUtil.IsHeic(objitem.ObjName)))) {
                        // Movies, PSD files and preview-mode HEIC images are shown through the
                        // multimedia thumbnail API at a fixed 640x480 with size=pv, so no full
                        // download happens for them.
                        String gifSrc = ApplicationBase.getInstance().GetUrlBase()
                                + LocalResource.getInstance().GetString("API_getMultimediaThumbnail");
                        if (objitem.ObjID == 0) {
                            try {
                                gifSrc += "?filepath=" + URLEncoder.encode(objitem.ObjPath, "utf-8") +
                                        "" + "&forcedDownload=" + "true&outputErrorInHeader=true";
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            gifSrc += "?fileID=" + objitem.ObjID + "&forcedDownload="
                                    + "true&outputErrorInHeader=true";
                        }
                        if (objitem.ShareID > 0) {
                            gifSrc += "&share=true&shareID=" + objitem.ShareID;
                        }
                        gifSrc += "&width=640&height=480&loaddefault=false&size=pv";
                        gifSrc += "&filepath=" + objitem.ObjName;
                        items.add(gifSrc);
                    } else {
                        try {
                            String imgSrc = "drawable://" + UIUtil.GetObjIcon(objitem, 0);
                            imgSrc += "&filepath=" + objitem.ObjName;
                            items.add(imgSrc);
                        } catch (Exception ex) {
                            System.gc();
                        }
                    }
                }
                // Stops ImageLoader's pending tasks so loads for the old URLs do not finish into
                // the pages after resetData swaps in the new list.
                ImageLoader.getInstance().stop();
                pagerAdapter.resetData(items);
            }
        });
    }

    /**
     * 点击头部图片退出阅读，清除缓存，发送Result值到主页面，finish当前页面
     */
    private void backClick() {
        // Clears both UrlTouchImageView caches so decoded images do not outlive the viewer, then
        // sets ResultAlbumForView and finishes. onCreate, the delete path and the failure paths
        // repeat this same sequence.
        UrlTouchImageView.clearTaskCache();
        UrlTouchImageView.taskCache.clear();
        setResult(ResultAlbumForView);
        finish();
    }

    /**
     * Sibling items of the opened file in pager order. It stays null until message 0 or 5 arrives,
     * and for LocalStorage items nothing in this class loads it.
     */
    public List<ObjItem> listItems;

    /**
     * Reads the extras, binds the toolbar views and computes path. For non-local items it starts
     * the listing thread, loads the saved mode and wires the mode button. The handler must be
     * created before that thread starts, because the thread posts its result through
     * mHandler_FMABase.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("viewfile").intValue());
        mContext = this;
        activitybase = this;

        Intent intent = getIntent();

        item = (ObjItem) intent.getSerializableExtra("objItem");
        // The "pos_first" extra must be present: it is cast to Integer and unboxed into an int, so
        // a missing extra throws here.
        fileBeginPos = (Integer) intent.getSerializableExtra("pos_first");
        // Without an item there is nothing to browse, so the activity takes the cache-clearing
        // exit before any view lookup.
        if (item == null) {
            UrlTouchImageView.clearTaskCache();
            UrlTouchImageView.taskCache.clear();
            setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
            finish();
            return;
        }
        mViewPager = (ViewPager) findViewById(LocalResource.getInstance().GetIDID("fileGallery"));
        downloadUpload = (TextView) findViewById(LocalResource.getInstance().GetIDID("filedownuptxt"));
        btnDownloadOpen = (Button) findViewById(LocalResource.getInstance().GetIDID("viewfile2_open"));
        btnViewFileEdit = (Button) findViewById(LocalResource.getInstance().GetIDID("viewfile2_edit"));
        bt = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("filedownup"));
        btshare = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_shareto"));
        btdelete = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_delete"));
        btopen = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopen"));
        btrefreshll = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("viewfile2_refresh_ll"));
        printBtn = (TextView) findViewById(LocalResource.getInstance().GetIDID("first"));
        btll = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("filedownupll"));
        btsharell = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("viewfile2_sharetoll"));
        btdeletell = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("viewfile2_deletell"));
        btopenll = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("viewfile2_fileopenll"));
        bttxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("filedownuptxt"));
        btsharetxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_sharetotxt"));
        btdeletetxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_deletetxt"));
        // The plain open button is hidden and the refresh row is shown; that row opens the "more
        // actions" menu through showMoreViewFileActions.
        btopenll.setVisibility(View.GONE);
        btrefreshll.setVisibility(View.VISIBLE);

        // 打开正在播放的标记
        isOpenPlay = false;

        new Clipboard();
        // The handler is built on the UI thread, so every message from the listing, delete,
        // download and upload threads is handled there.
        mHandler_FMABase = new SendMessageToUI(this);

        filename = item.ObjName;
        title = (TextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_title"));
        title.setSingleLine();
        position_tv = (TextView) findViewById(LocalResource.getInstance().GetIDID("viewfile2_position"));

        path = item.ObjPath;

        // Root paths "\" and "\\" are kept as they are. Any other path is replaced by its parent
        // folder, and an empty parent becomes "\".
        if (!path.equals("\\") && !path.equals("\\\\")) {
            path = PathUtil.GetParentsFolder(item.ObjPath);
            if (path.equals("")){
                path = "\\";
            }
        }
        setTitle(path);

        items = new ArrayList<String>();

        fromCreate = true;

        titleLL = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("viewfile_top"));
        showModeView = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("viewfile_mode"));

        // Compares with the folder path, not the file path. A file directly inside the device
        // folder therefore gives a path equal to the prefix without its trailing backslash and
        // yields false.
        shouldCheckLocal = path.startsWith("\\My Mobile Devices\\" + Build.MODEL + "\\");
        // Only non-local items get the mode button, the download label, the listing thread, the
        // saved mode and the toolbar views. For LocalStorage items none of this runs, and no list
        // message is sent from here.
        if (!(item.DataSource == DataSourceType.LocalStorage)) {
            showModeView.setVisibility(View.VISIBLE);
            bt.setText(R.string.viewfile_download);
            downloadUpload.setText("download");

            fileAPI = apiUtil;

            final String pathInner = path;

            Thread tdDownLoad = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The album title starts as the parent path and is replaced by the item's
                    // Description when that is set. The Description then picks which cache query
                    // builds the list.
                    String title = pathInner;
                    if (item.Description != null) {
                        title = item.Description;
                    }

                    FuncResult fRet = new FuncResult();
                    ObjItemDBCache_photos objItemDBCache_photos = new ObjItemDBCache_photos(mContext);
                    // Branch order matters because the later checks are broader. "\My Mobile
                    // Devices\allpics" loads every cached item, "All Photos" and "thirdallphotos"
                    // load the top device folder, any other description except "\My Mobile
                    // Devices" loads that folder's second layer, and "\My Mobile Devices" loads
                    // its third layer.
                    if (item.Description != null && title.equalsIgnoreCase("\\My Mobile Devices\\allpics")) {
                        List<ObjItem> listShown = objItemDBCache_photos.GetCachedItems_all("\\My Mobile Devices");
                        fRet.Result = true;
                        fRet.ObjValue = listShown;

                    } else if(item.Description!=null && title.equalsIgnoreCase("All Photos")){
                        // Needs an ObjPath that starts with this prefix and has another backslash
                        // after the folder name, otherwise substring throws. For example "\My
                        // Mobile Devices\F\DCIM\a.jpg" gives noParntPath "F\DCIM\a.jpg",
                        // currentFolder "F" and a query on "\My Mobile Devices\F".
                        String deletePathParentLayer="\\My Mobile Devices\\";
                        // 获取去除"\My Mobile Devices\"后的路径: "Folder\..."
                        String noParntPath =item.ObjPath.substring(deletePathParentLayer.length());
                        // 获取文件夹的名称
                        String currentFolder=noParntPath.substring(0,noParntPath.indexOf("\\"));

                        List<ObjItem> listShown = objItemDBCache_photos.GetCachedItemsInSecondLayer("\\My Mobile Devices\\"+currentFolder);

                        fRet.Result = true;
                        fRet.ObjValue = listShown;
                    } else if(item.Description!=null && title.equalsIgnoreCase("thirdallphotos")){
                        // Same folder extraction as the "All Photos" branch, but it queries the
                        // third layer across all subfolders of that device folder.
                        String deletePathParentLayer="\\My Mobile Devices\\";
                        // 获取去除"\My Mobile Devices\"后的路径: "Folder\..."
                        String noParntPath =item.ObjPath.substring(deletePathParentLayer.length());
                        // 获取文件夹的名称
                        String currentFolder=noParntPath.substring(0,noParntPath.indexOf("\\"));

                        List<ObjItem> listShown = objItemDBCache_photos.GetCachedItemsInThirdLayer_all("\\My Mobile Devices\\"+currentFolder);

                        fRet.Result = true;
                        fRet.ObjValue = listShown;
                    } else if (item.Description != null && !title.equalsIgnoreCase("\\My Mobile Devices")) {

                        List<ObjItem> listShown = objItemDBCache_photos.GetCachedItemsInSecondLayer(title);
                        fRet.Result = true;
                        fRet.ObjValue = listShown;
                    } else if (item.Description != null && title.equalsIgnoreCase("\\My Mobile Devices")) {
                        List<ObjItem> listShown = objItemDBCache_photos.GetCachedItemsInThirdLayer(title);

                        fRet.Result = true;
                        fRet.ObjValue = listShown;
                    } else if (item.ObjType == 1) {
                        // With no Description, a file's own parent directory is both the query and
                        // the title. For example "\A\B\c.jpg" gives "\A\B", since lastIndexOf
                        // stops before the last backslash.
                        String picParentDirWithSep = item.ObjPath.substring(0, item.ObjPath.lastIndexOf("\\"));
                        List<ObjItem> listShown = objItemDBCache_photos.GetCachedItemsInThirdLayer(picParentDirWithSep);
                        title = picParentDirWithSep;
                        fRet.Result = true;
                        fRet.ObjValue = listShown;
                    }
                    // fRet holds the query result only if one of the branches ran. When its Result
                    // is false the activity takes the cache-clearing exit.
                    if (!fRet.Result) {     //如果查询失败
                        NetworkManager.GetInternetState();//立即获取一次网络状态并更新
                        UrlTouchImageView.clearTaskCache();
                        UrlTouchImageView.taskCache.clear();
                        setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
                        finish();
                    }
                    // A Modify value of "searchMode", compared without case, asks the handler to
                    // search for the start page again.
                    boolean ifResetPosition =false;
                    String attribute=item.Modify;
                    if(attribute!=null&&!"".equalsIgnoreCase(attribute)){
                        if(attribute.equalsIgnoreCase("searchMode")){
                            ifResetPosition=true;
                        }
                    }

                    // Sends the list as message 0, with the album title under "parentpath" and the
                    // reset flag under "ResetPosition" in the data bundle. The handler reads the
                    // flag; the title is not read in the code here.
                    Message msg = mHandler_FMABase.obtainMessage();
                    msg.what = 0;
                    msg.obj = fRet;
                    Bundle bundle=new Bundle();
                    bundle.putString("parentpath",title);
                    bundle.putBoolean("ResetPosition",ifResetPosition);
                    msg.setData(bundle);
                    mHandler_FMABase.sendMessage(msg);
                }
            });
            tdDownLoad.start();

            // The mode is read only after the thread starts. That is still safe because the list
            // is turned into items only later, when message 0 is handled on the UI thread.
            sp = mContext.getSharedPreferences("ViewFileBase",
                    Context.MODE_PRIVATE);
            ifGeneralMode = sp.getBoolean("ifGeneralMode", true); // 默认压缩浏览
            if (ifGeneralMode) { // 默认压缩浏览
                showModeView.setText(R.string.general_down);
            } else {
                showModeView.setText(R.string.original_down);
            }
            showModeView.setOnClickListener(modeclickListener);

            backGroud = (FrameLayout) findViewById(R.id.viewfile_container);
            top = (LinearLayout) findViewById(R.id.viewfile_top);
            bottom = (LinearLayout) findViewById(R.id.viewfile_bottom);
        }

        // Click wiring runs for both local and remote items, so every action handler must cope
        // with listItems still being null.
        initClickAction();
        // The check box mirrors AlbumFileListAdapter2_server.mCheckStates, keyed by absolutePos.
        // It is shown only while at least one entry is selected, so it appears only when the
        // viewer was opened during a multi-select.
        checkMedia=(ImageView)findViewById(R.id.checkMedia);
        checkMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected position is removed and shown as unselected. Otherwise the position
                // is marked and shown as selected.
                if(AlbumFileListAdapter2_server.mCheckStates.get(absolutePos)){
                    AlbumFileListAdapter2_server.mCheckStates.delete(absolutePos);
                    checkMedia.setImageResource(R.drawable.select);
                }else {
                    // Example: with fileBeginPos 20, absolute positions up to 31 are recorded and
                    // position 32 is not. The icon still turns to "selected" even when nothing is
                    // recorded.
                    if(fileBeginPos<0||absolutePos<=(fileBeginPos+11))  // 只有未设置开始位置或位置不超过开始位置之后11个时才记录选中状态
                        AlbumFileListAdapter2_server.mCheckStates.put(absolutePos, true);
                    checkMedia.setImageResource(R.drawable.selected);
                }
            }
        });
        checkMedia.setVisibility(AlbumFileListAdapter2_server.mCheckStates.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 删除文件或文件夹
     *
     * @param objItem 多个文件或多个文件夹
     * @param now_position
     */
    private void DeleteObjItems(final ObjItem[] objItem, final int now_position) {

        // Shows a yes/no dialog whose text says "this file" or "this folder" based on the first
        // item's type. On yes, a progress bar appears and the deletes run off the UI thread; each
        // result and the final DestroyProgressBar are posted back to the handler.
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewFileSAlbum.this);
        builder.setTitle(LocalResource.getInstance().GetStringID("fflist_delete_title").intValue());
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon").intValue());

        String deleteConfirmMsg = LocalResource.getInstance().GetString("fflist_delete_Message");

        if (objItem[0].ObjType == 1) {
            builder.setMessage(String.format(deleteConfirmMsg, "this file"));
        } else {
            builder.setMessage(String.format(deleteConfirmMsg,
                    "this folder"));
        }
        builder.setPositiveButton(
                LocalResource.getInstance().GetStringID("button_yes").intValue(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler_FMABase.post(new Runnable() {
                            @Override
                            public void run() {
                                String PopMessage =
                                        getString(LocalResource.getInstance().GetStringID("fflist_delete_PopMessage").intValue());
                                ShowProgressBar(PopMessage);
                                AsyncRun("", new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each item is deleted in its own API call, with its path
                                        // in either the file array or the folder array and null
                                        // for the other. The loop stops at the first failure and
                                        // sends message 102 with the server's description.
                                        for (int i = 0; i < objItem.length; i++) {
                                            String[] fileNames = null;
                                            String[] dirNames = null;
                                            ObjItem curItem = objItem[i];
                                            if (curItem.ObjType == 1) {
                                                fileNames = new String[1];
                                                fileNames[0] = curItem.ObjPath;
                                            } else {
                                                dirNames = new String[1];
                                                dirNames[0] = curItem.ObjPath;
                                            }

                                            final FuncResult fRet = fileAPI.Delete(fileNames,
                                                    dirNames, mHandler_FMABase);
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
                                                break;
                                            }else{
                                                mHandler_FMABase.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The order matters: the cache row is deleted
                                                        // through listItems.get(now_position) before that
                                                        // entry is removed from listItems, and the adapter
                                                        // page is removed first so the pager and the list
                                                        // stay aligned.
                                                        pagerAdapter.remove(now_position);
                                                        ObjItemDBCache_photos objItemDBCache_photos= new ObjItemDBCache_photos(ViewFileSAlbum.this);
                                                        objItemDBCache_photos.deleteFilebyPath(listItems.get(now_position).getObjPath());
                                                        listItems.remove(now_position);
                                                        // When the last entry is gone there is nothing left
                                                        // to show, so the viewer takes the cache-clearing
                                                        // exit.
                                                        if(listItems.size()==0){
                                                            UrlTouchImageView.clearTaskCache();
                                                            UrlTouchImageView.taskCache.clear();
                                                            setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
                                                            finish();
                                                            return;
                                                        }
                                                        Intent intentnext = getIntent();
                                                        // Example: with 3 items left, now_position 2 stays 2
                                                        // (the following item has moved into that slot), and
                                                        // now_position 3 wraps to 0.
                                                        int nextPosition = now_position >= listItems.size() ? 0 : now_position;

                                                        // Updates this activity's own intent so later code
                                                        // that reads getIntent() sees the item now under the
                                                        // pager.
                                                        intentnext.putExtra("objItem", listItems.get(nextPosition));
                                                        intentnext.putExtra("position", nextPosition);
                                                        pagerAdapter.resetData(items);
                                                    }
                                                });
                                            }
                                        }
                                        // Posted after the loop, and posts to one handler run in
                                        // order, so the progress bar closes only after every
                                        // removal or error post queued above.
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
        builder.setNegativeButton(
                LocalResource.getInstance().GetStringID("button_cancel").intValue(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Cancel only closes the dialog; nothing has been deleted yet at this
                        // point.
                        if (arg0 != null) {
                            arg0.dismiss();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs on the main looper, because the no-argument Handler constructor binds to the creating
     * thread and onCreate creates it. Background threads report here with codes: 0 and 5 for
     * lists, 100 and 101 for downloads, 102 to 105 for progress and errors, 108 for a forced
     * preview, 111 for page changes, and 401, 501 and 502 for delete and decryption.
     */
    class SendMessageToUI extends Handler {
        Context mContext = null;

        SendMessageToUI(Context mContext) {
            super();
            this.mContext = mContext;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102: { // 显示提示信息
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                        break;
                    }
                }
                // 没有提示信息时与 103 相同
                case 103:
                    ShowProgressBar(
                            LocalResource.getInstance().GetString("fflist_list_gettingremotefiles"));
                    break;
                // Finds the preview ImageView tagged "pv" plus arg1 and shows the bitmap in it,
                // with a minimum size equal to the bitmap's size. If that page is not created, the
                // bitmap is dropped.
                case 1: { // 显示预览小图
                    if (mViewPager != null) {
                        ImageView imgViewSmall = (ImageView) mViewPager
                                .findViewWithTag("pv" + msg.arg1);
                        if (imgViewSmall != null) {
                            Bitmap smImg = (Bitmap) msg.obj;
                            imgViewSmall.setImageBitmap(smImg);
                            imgViewSmall.setMinimumHeight(smImg.getHeight());
                            imgViewSmall.setMinimumWidth(smImg.getWidth());
                        }
                    }
                }
                break;
                case 501: { // 加入待解密队列
                    // Only non-null decryption items are queued; the decryption process picks them
                    // up from DecryptionItemS.
                    DecryptionItem decryptionItem = (DecryptionItem) msg.obj;
                    if (decryptionItem != null) {
                        DecryptionItemS.offer(decryptionItem);
                    }
                }
                break;
                case 502: // 解密进度
                    // Shows the decrypting label and progress bar the first time, then sets the
                    // progress to arg1/arg2 as a percent. For example arg1 30 and arg2 120 give
                    // 25.
                    if(mTImageView!=null){
                        if(!mTImageView.progress.isShown()){
                            mTImageView.progress.setVisibility(View.VISIBLE);
                            mTImageView.speedCheckTV.setVisibility(View.VISIBLE);
                            mTImageView.speedCheckTV.setText(LocalResource.getInstance().GetString("decryptingStr"));
                        }
                        mTImageView.progress.setProgress((int) (msg.arg1 * 1.0 / msg.arg2 * 100));
                    }
                    showProgressPercent((int) (msg.arg1 * 1.0 / msg.arg2 * 100));
                    break;
                // Example: Loaded 512 of TotalSize 2048 gives 25. A total of 0 leaves percent at
                // 0, and the dialog shows at least 1 so a started download never looks idle.
                case 100: { // 下载进度
                    Bundle data = msg.getData();
                    long totalSize = data.getLong("TotalSize");
                    long loaded = data.getLong("Loaded");
                    int percent = 0;
                    if (totalSize > 0) {
                        percent = (int) (loaded / (double) totalSize * 100.0);
                    } else {

                    }
                    Log.i("Data", percent + "---" + loaded + "/" + totalSize
                            + " --- " + (loaded / (double) totalSize * 1.0 * 100.0));

                    if (popMessageProgressDialog != null) {
                        if (percent == 0)
                            percent = 1;
                        popMessageProgressDialog.setProgress(percent);
                    }
                }
                break;
                case 101: { // 下载完成
                    DestorymDownloadProgressBar();
                }
                break;
                // Builds the local-pager list. The start page is the first entry whose name
                // matches the opened item ignoring case, so with equal names in the same list the
                // earliest one is chosen.
                case 5: {
                    FuncResult fRet = (FuncResult) msg.obj;
                    if (fRet == null) {
                        DestroyProgressBar();
                        showToast("Unknown error!");
                        return;
                    }

                    if (fRet.Result && fRet.ObjValue != null) {

                        if (!fRet.Result) {     //如果查询失败
                            if (!NetworkManager.GetInternetState()) {
                                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                            }
                            UrlTouchImageView.clearTaskCache();
                            UrlTouchImageView.taskCache.clear();
                            setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
                            finish();
                        }

                        listItems = (List<ObjItem>) fRet.ObjValue;

                        int m = 0;
                        for (ObjItem objItem : listItems) {
                            if (objItem.ObjName.equalsIgnoreCase(item.ObjName)) {
                                posion_now = m;
                                break;
                            }
                            m++;
                        }
                        boolean ifResetPosition = msg.getData().getBoolean("ResetPosition");
                        if(ifResetPosition) {
                            m = 0;
                            for (ObjItem objItem : listItems) {
                                if (objItem.ObjName.equalsIgnoreCase(item.ObjName)) {
                                    posion_now = m;
                                    break;
                                }
                                m++;
                            }
                        }

                        int i = 0;
                        // Images and movies become "path/name&filepath=name" strings, inserted at
                        // the running index i, and other entries become icon references. The
                        // strings are built on the folder path, not on server URLs.
                        for (final ObjItem objitem : listItems) {
                            if (objitem.ObjType == 1
                                    && (StringUtil.IsImage(objitem.ObjName)
                                    || StringUtil.IsMovie(objitem.ObjName))) {
                                items.add(i, path + "/" + objitem.ObjName
                                        + "&filepath=" + objitem.ObjName);
                            } else {
                                try {
                                    String imgSrc = "drawable://" + UIUtil.GetObjIcon(objitem, 0);
                                    imgSrc += "&filepath=" + objitem.ObjName;
                                    items.add(imgSrc);

                                } catch (Exception ex) {
                                    System.gc();
                                }
                            }
                            i++;
                        }
                    } else {
                        DestroyProgressBar();
                        showToast("");
                        return;
                    }

                    // Edit on this pager starts NewEditFile right away with the item's own path in
                    // contentStr, without downloading first.
                    btnDownloadOpen
                            .setOnClickListener(btnDownloader);
                    btnViewFileEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewEditFileBase.contentStr = "";
                            // 返回选中的文件路径
                            ObjItem selected = listItems.get(mViewPager
                                    .getCurrentItem());
                            if (existSDcard()) {
                                // 把此变量当作路径参数使用
                                NewEditFileBase.contentStr = selected.ObjPath;
                                Intent imgIntent = ActivityBase.GetDestActiIntent("NewEditFile");
                                imgIntent.putExtra("parentItem", selected);
                                imgIntent.putExtra("neworedit", "edit");
                                startActivityForResult(imgIntent,
                                        REQ_CODE_EDITFILE);

                                // 打开正在播放的标记
                                isOpenPlay = true;
                                return;
                            } else {

                                new AlertDialog.Builder(ViewFileSAlbum.this)
                                        .setMessage(
                                                "There is no disk on this device.")
                                        .setPositiveButton(
                                                "OK",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        UrlTouchImageView.clearTaskCache();
                                                        UrlTouchImageView.taskCache.clear();
                                                        setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
                                                        finish();
                                                    }
                                                }).show();
                            }
                        }

                    });
                    backGroud = (FrameLayout) findViewById(R.id.viewfile_container);
                    top = (LinearLayout) findViewById(R.id.viewfile_top);
                    bottom = (LinearLayout) findViewById(R.id.viewfile_bottom);
                    // PagerAdapter_local takes no progress bar or mode view. An offscreen limit of
                    // 0 is raised to 1 by ViewPager, which does not accept values below 1.
                    pagerAdapter = new PagerAdapter_local(mContext, items,
                            title, position_tv, btnDownloadOpen,
                            btnViewFileEdit, bt, btshare,
                            top, bottom, backGroud, mHandler_FMABase);
                    pagerAdapter.setmCurrentPosition(posion_now);
                    mViewPager.setOffscreenPageLimit(0);
                    mViewPager.setAdapter(pagerAdapter);

                    // For page 0 the title is left unchanged here. For example posion_now 2 with
                    // 10 items shows "name (3/10)" and moves the pager to the third page.
                    if (posion_now > 0) {
                        String ab = " (" + (posion_now + 1) + "/" + items.size() + ")";
                        title.setText(filename + ab);
                        mViewPager.setCurrentItem(posion_now);
                    }

                    if (filename.endsWith(".mp3")) {
                    }
                    if (item.ObjPath.startsWith("\\\\")) {
                        if (item.Permission == 1) {

                        }
                    }
                }
                break;
                // Builds the server pager. The start page is the first entry whose full path
                // matches the opened item, ignoring case. items is appended to rather than
                // cleared, so this expects the still-empty list made in onCreate.
                case 0: {
                    // 刷新当前目录
                    FuncResult fRet = (FuncResult) msg.obj;
                    String descr = "";
                    if (fRet == null) {
                        DestroyProgressBar();
                        showToast("Unknown error!");
                        return;
                    }
                    if (fRet.Result && fRet.ObjValue != null) {
                        listItems = (List<ObjItem>) fRet.ObjValue;
                        // 过滤下结果，只保留图片和视频
                        listItems = filterResultInJustImgVideos(listItems);
                        if(listItems==null)
                            finish();
                        int m = 0;
                        for (ObjItem objItem : listItems) {
                            if (objItem.ObjPath.equalsIgnoreCase(item.ObjPath)) {
                                posion_now = m;
                                break;
                            }
                            m++;
                        }

                        if (listItems.isEmpty()) {
                            UrlTouchImageView.clearTaskCache();
                            UrlTouchImageView.taskCache.clear();
                            setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
                            finish();
                        }
                        // Any exception while building the strings logs it and closes the viewer,
                        // instead of showing a pager whose items do not line up with listItems.
                        try {
                            int j = 0;
                            boolean ifResetPosition = msg.getData().getBoolean("ResetPosition");
                            if(ifResetPosition) {
                                for (ObjItem objItem : listItems) {
                                    if (objItem.ObjPath.equalsIgnoreCase(item.ObjPath)) {
                                        posion_now = j;
                                        break;
                                    }
                                    j++;
                                }
                            }
                            // Uses the same three URL shapes as showByViewMode, so the pager looks
                            // the same on first load and after a mode switch.
                            for (final ObjItem objitem : listItems) {
                                if (objitem.ObjType == 1
                                        && ((StringUtil.IsImage(objitem.ObjName)
                                        && !StringUtil.IsHeic(objitem.ObjName)
                                        || (StringUtil.IsHeic(objitem.ObjName)
                                        && (!ifGeneralMode))))) {
                                    String imgSrc = ApplicationBase.getInstance().GetUrlBase()
                                            + LocalResource.getInstance().GetString("API_Download");
                                    if (objitem.ObjID == 0) {
                                        try {
                                            imgSrc += "?filepath=" + URLEncoder.encode(objitem.ObjPath, "utf-8") + "&forcedDownload="
                                                    + "" + "true" + "" + "&outputErrorInHeader=true";
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        imgSrc += "?fileID=" + objitem.ObjID + "" + "&forcedDownload="
                                                + "" + "true" + "" + "&outputErrorInHeader=true";
                                    }
                                    if (objitem.ShareID > 0) {
                                        imgSrc += "&share=true&shareID=" + objitem.ShareID;
                                    }
                                    if (shouldCheckLocal && !ifGeneralMode) {
                                        String pathInPhone = objitem.ObjPath
                                                .replace("\\My Mobile Devices\\" + Build.MODEL, "");
                                        imgSrc += "&checkLocalPath=" + pathInPhone.replace("\\", "/");
                                    }
                                    if (ifGeneralMode) {
                                        imgSrc += "&size=pv";
                                        imgSrc += "&startByte=0&numBytes=" + objitem.ObjSize + "&fileSize=pv&compress=false"
                                                + "&path=" + objitem.ObjPath + "&filepath=" + objitem.ObjName;
                                    } else {
                                        imgSrc += "&size=" + objitem.ObjSize;
                                        imgSrc += "&startByte=0&numBytes=" + objitem.ObjSize + "&fileSize=" + objitem.ObjSize
                                                + "&compress=false" + "&path=" + objitem.ObjPath
                                                + "&filepath=" + objitem.ObjName;
                                    }
                                    items.add(imgSrc);
                                } else if (objitem.ObjType == 1
                                        && (StringUtil.IsMovie(objitem.ObjName) || StringUtil.IsPSD(objitem.ObjName) ||
                                        (StringUtil.IsHeic(objitem.ObjName)))) {
                                    String gifSrc = ApplicationBase.getInstance().GetUrlBase()
                                            + LocalResource.getInstance().GetString("API_getMultimediaThumbnail");
                                    if (objitem.ObjID == 0) {
                                        try {
                                            gifSrc += "?filepath=" + URLEncoder.encode(objitem.ObjPath, "utf-8") +
                                                    "" + "&forcedDownload=" + "true&outputErrorInHeader=true";
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        gifSrc += "?fileID=" + objitem.ObjID + "&forcedDownload="
                                                + "true&outputErrorInHeader=true";
                                    }
                                    if (objitem.ShareID > 0) {
                                        gifSrc += "&share=true&shareID=" + objitem.ShareID;
                                    }
                                    gifSrc += "&width=640&height=480&loaddefault=false&size=pv";
                                    gifSrc += "&filepath=" + objitem.ObjName;
                                    items.add(gifSrc);
                                } else {
                                    try {
                                        String imgSrc = "drawable://" + UIUtil.GetObjIcon(objitem, 0);
                                        imgSrc += "&filepath=" + objitem.ObjName;
                                        items.add(imgSrc);
                                    } catch (Exception ex) {
                                        System.gc();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UrlTouchImageView.clearTaskCache();
                            UrlTouchImageView.taskCache.clear();
                            setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
                            finish();
                        }
                    } else {
                        DestroyProgressBar();
                        showToast(descr);
                        return;
                    }

                    btnDownloadOpen
                            .setOnClickListener(btnDownloader);
                    // 编辑文件
                    btnViewFileEdit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NewEditFileBase.contentStr = "";
                            // 返回选中的文件路径
                            final ObjItem selected = listItems.get(mViewPager
                                    .getCurrentItem());
                            // Edit needs external storage for the downloaded copy. Cloud items
                            // show a 0 to 100 download dialog that cannot be cancelled and is
                            // driven by messages 100 and 101.
                            if (existSDcard()) {
                                popMessageProgressDialog = new ProgressDialog(ViewFileSAlbum.this);
                                if (selected.DataSource == DataSourceType.CloudStorage) {
                                    popMessageProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    popMessageProgressDialog.setTitle(activitybase.getString(LocalResource.getInstance().
                                            GetStringID("fflist_downloading").intValue()) + " " + selected.ObjName);
                                    popMessageProgressDialog.setMax(100);
                                    popMessageProgressDialog.onStart();
                                    popMessageProgressDialog.show();
                                    popMessageProgressDialog.setCancelable(false);
                                }
                                tdDownloadFile = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Downloads or reuses the cached copy, then closes the
                                        // dialog. On failure, a partial file named in ObjValue is
                                        // deleted and the edit screen is not opened.
                                        FuncResult fRet = fileAPI.DownloadFileWithCache(selected, "",
                                                mHandler_FMABase, null);
                                        DestorymDownloadProgressBar();
                                        if (!fRet.Result) {
                                            if (fRet.ObjValue != null && !((String) fRet.ObjValue).equals("")) {
                                                File f = new File((String) fRet.ObjValue);
                                                if (f.exists())
                                                    f.delete();
                                            }
                                            return;
                                        }
                                        // Non-cloud paths drop a leading "/sdcard" and are joined
                                        // onto the external storage root. For example
                                        // "/sdcard/DCIM/a.txt" becomes "<external
                                        // root>/DCIM/a.txt"; cloud items use their cache path
                                        // instead.
                                        if (!(selected.DataSource == DataSourceType.CloudStorage)) {
                                            String filePathOnDevices = selected.ObjPath;
                                            if (filePathOnDevices.startsWith("/sdcard")) {
                                                filePathOnDevices = filePathOnDevices.substring("/sdcard".length());
                                            }

                                            filePathOnDevices = Environment.getExternalStorageDirectory() + filePathOnDevices;
                                            try {
                                                NewEditFileBase.contentStr = filePathOnDevices;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (selected.DataSource == DataSourceType.CloudStorage) {
                                            String cachedFilePath = PathUtil.GetCachedFilePath(selected.ObjPath, "");
                                            try {
                                                NewEditFileBase.contentStr = cachedFilePath;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        Intent imgIntent = ActivityBase.GetDestActiIntent("NewEditFile");
                                        imgIntent.putExtra("parentItem", selected);
                                        imgIntent.putExtra("neworedit", "edit");
                                        startActivityForResult(imgIntent,
                                                REQ_CODE_EDITFILE);
                                    }
                                });
                                tdDownloadFile.start();
                                // The thread is registered in the base activity's threadContainer,
                                // so the base class can track it alongside its other worker
                                // threads.
                                activitybase.threadContainer.add(tdDownloadFile);

                                // 打开正在播放的标记
                                isOpenPlay = true;
                                return;
                            } else {

                                new AlertDialog.Builder(ViewFileSAlbum.this)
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
                                                        UrlTouchImageView.clearTaskCache();
                                                        UrlTouchImageView.taskCache.clear();
                                                        setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
                                                        finish();
                                                    }
                                                }).show();
                            }
                        }
                    });

                    // Inflates a pager page layout only to take its "loading" ProgressBar and hand
                    // it to the adapter; the rest of the inflated view is not attached anywhere.
                    ProgressBar progressBar = (ProgressBar) getLayoutInflater().inflate(LocalResource.getInstance().GetLayoutID("item_pager_image").intValue(), null, false).findViewById(LocalResource.getInstance().GetIDID("loading"));
                    pagerAdapter = new PagerAdapter_server(mContext, items,
                            title, position_tv, btnDownloadOpen,
                            btnViewFileEdit, bt, btopen, btshare, progressBar,
                            top, bottom, backGroud, mHandler_FMABase,
                            showModeView);
                    pagerAdapter.setmCurrentPosition(posion_now);
                    // One page on each side is kept alive, so pages next to the current one load
                    // ahead of a swipe.
                    mViewPager.setOffscreenPageLimit(1);
                    mViewPager.setAdapter(pagerAdapter);

                    if (posion_now > 0) {
                        String ab = " (" + (posion_now + 1) + "/" + items.size() + ")";
                        title.setText(filename + ab);
                        mViewPager.setCurrentItem(posion_now);
                    }

                    if (filename.endsWith(".mp3")) {
                    }
                    if (item.ObjPath.startsWith("\\\\")) {
                        if (item.Permission == 1) {
                        }
                    }
                }
                break;
                // Forces preview mode, saves it and rebuilds items. Unlike showByViewMode, only
                // images get URLs here: a HEIC image swaps to the thumbnail API base while keeping
                // the download parameters, no checkLocalPath is added, and movies and PSD files
                // fall back to icons.
                case 108: {
                    // 恢复压缩浏览状态
                    ifGeneralMode = true; // 默认压缩浏览
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("ifGeneralMode", true);
                    editor.apply();
                    showModeView.setText(R.string.general_down);
                    mHandler_FMABase.post(new Runnable() {
                        @Override
                        public void run() {
                            items.clear();
                            for (ObjItem objitem : listItems) {
                                if (objitem.ObjType == 1
                                        && StringUtil.IsImage(objitem.ObjName)) {

                                    String imgSrc = ApplicationBase.getInstance().GetUrlBase()
                                            + LocalResource.getInstance().GetString("API_Download");
                                    if (StringUtil.IsHeic(objitem.ObjName) && ifGeneralMode) {
                                        imgSrc = ApplicationBase.getInstance().GetUrlBase()
                                                + LocalResource.getInstance().GetString("API_getMultimediaThumbnail");
                                    }
                                    if (objitem.ObjID == 0) {
                                        try {
                                            imgSrc += "?filepath=" + URLEncoder.encode(objitem.ObjPath, "utf-8") + "&forcedDownload="
                                                    + "" + "true" + "" + "&outputErrorInHeader=true";
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        imgSrc += "?fileID=" + objitem.ObjID + "" + "&forcedDownload="
                                                + "" + "true" + "" + "&outputErrorInHeader=true";
                                    }

                                    if (objitem.ShareID > 0) {
                                        imgSrc += "&share=true&shareID=" + objitem.ShareID;
                                    }
                                    if (ifGeneralMode) {
                                        imgSrc += "&size=pv";
                                        imgSrc += "&startByte=0&numBytes=" + objitem.ObjSize + "&fileSize=pv&compress=false"
                                                + "&path=" + objitem.ObjPath + "&filepath=" + objitem.ObjName;
                                    } else {
                                        imgSrc += "&size=" + objitem.ObjSize;
                                        imgSrc += "&startByte=0&numBytes=" + objitem.ObjSize + "&fileSize=" + objitem.ObjSize +
                                                "&compress=false" + "&path=" + objitem.ObjPath
                                                + "&filepath=" + objitem.ObjName;
                                    }
                                    items.add(imgSrc);
                                } else {
                                    try {
                                        String imgSrc = "drawable://" + UIUtil.GetObjIcon(objitem, 0);
                                        imgSrc += "&filepath=" + objitem.ObjName;
                                        items.add(imgSrc);

                                    } catch (Exception ex) {
                                        System.gc();
                                    }
                                }
                            }
                            ImageLoader.getInstance().stop();
                            pagerAdapter.resetData(items);
                        }
                    });
                }
                break;
                // The message carries a file name. The page on display is deleted only when its
                // name matches that name ignoring case, so a stale notice for another file is
                // ignored.
                case 401:{
//                    删除当前显示的元素
                    ObjItem newitem=listItems.get(mViewPager.getCurrentItem());
                    if(msg.obj.toString().equalsIgnoreCase(newitem.ObjName))
                        deleteATPosition();
                }
                break;
                case 104: // 上传完成
                    DestroyProgressBar();
                    break;
                case 105: // 正在上传编辑后的文件
                    ShowProgressBar("Uploading the edited file...");
                    break;
                case 109: // 提示正在下载原图
                    mHandler_FMABase.post(new Runnable() {
                        @Override
                        public void run() {
                            // The snackbar stays for 12 seconds with an "X" action and advises
                            // switching to preview mode.
                            new SnackBar.Builder(ViewFileSAlbum.this)
                                    .withMessage("Downloading original photos. To save mobile data, please select the preview mode.")
                                    .withDuration(12000)
                                    .withActionMessage("X")
                                    .show();
                        }
                    });
                    break;
                // arg2 is the page index in listItems, which becomes the intent's "objItem". With
                // a start offset, pages past 11 hide the check box to match the 11-position window
                // in the check handler. For example fileBeginPos 5 and arg2 3 give absolutePos 8
                // as the selection key.
                case 111: // 当前显示位置改变，更新选择框
                    try {
                        absolutePos = msg.arg2;
                        if (listItems.get(absolutePos) != null) {
                            getIntent().putExtra("objItem", listItems.get(absolutePos));
                        }
                        if (fileBeginPos >= 0 && absolutePos > 11) {
                            checkMedia.setVisibility(View.GONE);
                        } else {
                            checkMedia.setVisibility(AlbumFileListAdapter2_server.mCheckStates.size() > 0 ? View.VISIBLE : View.GONE);
                        }
                        if (fileBeginPos >= 0) {
                            absolutePos += fileBeginPos;
                        }
                        checkMedia.setImageResource(AlbumFileListAdapter2_server.mCheckStates.get(absolutePos)
                                ? R.drawable.selected : R.drawable.select);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Closes the shared progress dialog only if it exists and is showing, so it can be called on
     * every download end without checking first.
     */
    public void DestorymDownloadProgressBar() {
        if (popMessageProgressDialog != null
                && popMessageProgressDialog.isShowing()) {
            DestroyProgressBar();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebinds the pager pages after a configuration change so they are laid out for the new screen
     * size.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From now on onResume treats itself as a return from the background.
        fromCreate = false;
        // 清除显示缓存，释放内存
        UrlTouchImageView.clearTaskCache();
        UrlTouchImageView.taskCache.clear();

        // The dialog is closed if showing and then dropped, so a later download builds a new one
        // for this window.
        if (popMessageProgressDialog != null
                && popMessageProgressDialog.isShowing()) {
            DestroyProgressBar();
        }
        popMessageProgressDialog = null;
        appNotPausedState = false;
        shouldEnterKeyProcess = false;
        // Cancels any pending key entry with the "--cancel--" marker and closes its dialog, and
        // clearing maskCall stops this activity from receiving network-state callbacks while
        // paused.
        editStr_enter = "--cancel--";
        if (EnterKeyDialog != null) {
            try {
                EnterKeyDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        ApplicationBase.maskCall = null;
    }

    @Override
    protected void onResume() {
        // Reloads the saved mode, because another screen may have changed it. appNotPausedState is
        // set before decryptionProcess runs, and maskCall is set so stateChange calls reach this
        // activity.
        super.onResume();
        if (pagerAdapter != null && !fromCreate) {
            pagerAdapter.getCurrentPosition();
        }

        sp = mContext.getSharedPreferences(
                "ViewFileBase", Context.MODE_PRIVATE);
        ifGeneralMode = sp.getBoolean("ifGeneralMode", true); // 默认压缩浏览

        appNotPausedState = true;
        decryptionProcess();
        ApplicationBase.maskCall = this;
        checkNetWorkSelf();
        View offlineTip = findViewById(R.id.offlineTip);
        // The offline notice applies only to non-local items and follows ApplicationBase's
        // HostReachable flag.
        if (item.DataSource != DataSourceType.LocalStorage) {
            offlineTip.setVisibility((ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE));
        }
    }

    @Override
    public void stateChange(int state) {
        // State 0 starts a background probe for a reachable server. Any other state refreshes the
        // offline notice on the UI thread, and only for non-local items.
        if (state == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CheckRemoteServer.GetAvailableServer(true);
                }
            }).start();
        } else {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    View tipLayout = findViewById(R.id.offlineTip);
                    if (tipLayout != null) {
                        Log.e("HostReachable = ", String.valueOf(ApplicationBase.getInstance().HostReachable));
                        if (item.DataSource != DataSourceType.LocalStorage) {
                            tipLayout.setVisibility((ApplicationBase.getInstance().HostReachable ? View.GONE : View.VISIBLE));
                        }
                    }
                }
            });
        }
    }

    private void deleteATPosition(){
        // Deleting a cloud item needs the network, so when offline it shows the network error and
        // nothing else. Otherwise the page on display goes to DeleteObjItems with its pager index.
        if (item.DataSource == DataSourceType.CloudStorage
                && !NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString(
                    "API_Descr_NetworkError"));

            return;
        }
        DeleteObjItems(new ObjItem[]{listItems.get(mViewPager
                .getCurrentItem())}, mViewPager.getCurrentItem());
    }
    private void viewfileToshareto() {
        // A null display string closes the viewer. An image behind an http URL is shared from
        // ImageLoader's cache, and anything else is shared from its ObjItem.
        String filePath = items.get(mViewPager.getCurrentItem());
        if (filePath == null) {
            UrlTouchImageView.clearTaskCache();
            UrlTouchImageView.taskCache.clear();
            setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
            finish();
            return;
        }


        ObjItem objItem = listItems.get(mViewPager.getCurrentItem());
        if (filePath.startsWith("http") && StringUtil.IsImage(objItem.ObjName)) {
            sharePhotoServerInUILCache(filePath);
        } else {

            ShareOtherTypeFile(objItem);

        }
    }
    private void  viewfileproperty(){
        // listItems is still null before the list arrives; the property, open and download actions
        // do nothing until then.
        if(listItems==null){
            return;
        }
        ObjItem newitem=listItems.get(mViewPager
                .getCurrentItem());
        viewFileProperty(newitem);
    }
    private void viewfileToOpen() {
        if(listItems==null){
            return;
        }
        ObjItem newitem=listItems.get(mViewPager
                .getCurrentItem());
        viewFile2Open(newitem);
    }
    private void viewfileToupdown() {
        if(listItems==null){
            return;
        }
        // A download button that is not clickable at this moment makes the tap do nothing.
        // Otherwise both the item and its display string are passed on, since the handler needs
        // the URL that was shown.
        if (bt != null && !bt.isClickable()) {
            return;
        }
        ObjItem newitem=listItems.get(mViewPager
                .getCurrentItem());
        String imgpath=items.get(mViewPager.getCurrentItem());

        viewFile2UpDown(newitem,imgpath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled edit, is ignored. In that case
        // uploadTemp is not reset.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQ_CODE_EDITFILE) {
            // 返回编辑后的临时文件路径
            if (data != null) {
                final String temp = data.getStringExtra("tempFile");
                String temp0 = null;
                try {
                    // The "tempFile" extra is URL-decoded, so "a%20b.txt" becomes "a b.txt". If
                    // decoding throws, for example on a malformed percent sequence, the raw value
                    // is used.
                    temp0 = URLDecoder.decode(temp);
                } catch (Exception ex) {
                    temp0 = temp;
                }
                final File inputFile = new File(temp0);
                if (!inputFile.canRead()) {
                    Log.i("FileFolderList", "Cound't read file " + temp);
                    showToast("Can't read selected file!");
                    return;
                } else {
                    // Uploads off the UI thread, sending 105 before and 104 after so the progress
                    // bar spans the upload. On success the viewer finishes and restarts itself
                    // with its own intent, so the edited file is loaded again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = mHandler_FMABase.obtainMessage();
                            msg.what = 105;
                            mHandler_FMABase.sendMessage(msg);
                            final FuncResult fRet = fileAPI.UploadFile(path,
                                    inputFile, 0, true, "", null);
                            Message msgComplete = mHandler_FMABase
                                    .obtainMessage();
                            msgComplete.what = 104;
                            mHandler_FMABase.sendMessage(msgComplete);
                            if (fRet.Result) {
                                mHandler_FMABase.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listItems.size() == 0) {
                                            UrlTouchImageView.clearTaskCache();
                                            UrlTouchImageView.taskCache.clear();
                                            setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
                                            finish();
                                            return;
                                        }
                                        Intent intentnext = getIntent();

                                        intentnext.putExtra("objItem", item);
                                        intentnext.putExtra("position", mViewPager
                                                .getCurrentItem());
                                        // 清除缓存后结束当前页面，再重新打开以刷新内容
                                        UrlTouchImageView.clearTaskCache();
                                        UrlTouchImageView.taskCache.clear();
                                        setResult(ResultAlbumForView);// 必须要设置，为了清除掉图片，不占用内存
                                        finish();
                                        startActivity(intentnext);
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
            NewEditFileBase.uploadTemp = false;
        }
    }

    /**
     * 初始化点击事件
     */
    private void initClickAction() {

        // Print takes the bitmap from the page tagged with the current index. Any failure, such as
        // a page not yet created or a drawable that is not a bitmap, is only logged.
        findViewById(R.id.first).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Bitmap bitmap;
                    TouchImageView_server_local touchImageView_server_local = (TouchImageView_server_local) mViewPager.findViewWithTag("" + mViewPager.getCurrentItem());
                    ImageView imageViewpv = touchImageView_server_local.getImageView();
                    BitmapDrawable bd = (BitmapDrawable) imageViewpv.getDrawable();
                    bitmap = bd.getBitmap();
                    DHQPrintManager.doPrintPic(mContext, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each action is bound to its row, its icon and its label, so a tap on any of the three
        // does the same thing.
        findViewById(R.id.fileGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 点击图片时，显示/隐藏工具栏
                showToobarOnOrOff();
            }
        });

        findViewById(R.id.player_header_cmds)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 点击头部退出阅读文档页面
                        backClick();
                    }
                });
        findViewById(R.id.player_backbtn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 点击头部退出阅读文档页面
                        backClick();
                    }
                });
        findViewById(R.id.filedownupll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileToupdown();
                    }
                });
        findViewById(R.id.filedownup)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileToupdown();
                    }
                });
        findViewById(R.id.filedownuptxt)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileToupdown();
                    }
                });
        findViewById(R.id.viewfile2_fileopenll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileToOpen();
                    }
                });
        findViewById(R.id.viewfile2_fileopen)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileToOpen();
                    }
                });
        findViewById(R.id.viewfile2_fileopenlltxt)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileToOpen();
                    }
                });
        findViewById(R.id.viewfile2_sharetoll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileToshareto();
                    }
                });
        findViewById(R.id.viewfile2_shareto)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileToshareto();
                    }
                });
        findViewById(R.id.viewfile2_sharetotxt)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileToshareto();
                    }
                });
        findViewById(R.id.viewfile2_deletell)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteATPosition();
                    }
                });
        findViewById(R.id.viewfile2_delete)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteATPosition();
                    }
                });
        findViewById(R.id.viewfile2_deletetxt)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteATPosition();
                    }
                });

        findViewById(R.id.viewfile2_details_ll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileproperty();
                    }
                });
        findViewById(R.id.viewfile2_details)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileproperty();
                    }
                });
        findViewById(R.id.viewfile2_details_tv)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewfileproperty();
                    }
                });
        findViewById(R.id.viewfile2_refresh_ll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreViewFileActions(bottom);
                    }
                });
        findViewById(R.id.viewfile2_refresh)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreViewFileActions(bottom);
                    }
                });
        findViewById(R.id.viewfile2_refresh_tv)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreViewFileActions(bottom);
                    }
                });
    }

    /**
     * 刷新当前页面
     */
    @Override
    protected void refreshCurrentPage() {
        // Works only on the remote pager, since it casts the current child to
        // TouchImageView_server_local and reads its URL. Any failure before the thread starts just
        // closes the progress bar.
        if (item.DataSource == DataSourceType.CloudStorage &&
                !NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }
        try {
            final ObjItem objItem = listItems.get(mViewPager
                    .getCurrentItem());
            final TouchImageView_server_local touchImageView_server_local = (TouchImageView_server_local) pagerAdapter.getCurrentChild();

            final String oldURI = touchImageView_server_local.getIvUrl();

            // Reloads skip the memory cache but use the disk cache, load bitmaps as RGB_565 and
            // resize them before display, which keeps memory low for large photos.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .postProcessor(new ResizeBmpBeforeDisplay())
                    .resetViewBeforeLoading(false)
                    .build();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowProgressBar("Refreshing...");
                        }
                    });
                    FuncResult fResult2 = new APIFileDetail(objItem.ObjPath).StartRequest();
                    if (fResult2.Result && fResult2.ObjValue != null) {
                        long oldSize = objItem.ObjSize;
                        final ObjItem newItem = (ObjItem) fResult2.ObjValue;
                        // Swaps every "=oldSize&" for the new size. For example, going from 2048
                        // to 4096 turns "numBytes=2048&fileSize=2048&" into
                        // "numBytes=4096&fileSize=4096&". The adapter entry gets the "&filepath="
                        // suffix again to keep the items format.
                        final String newURI = oldURI.replace("=" + oldSize + "&", "=" + newItem.ObjSize + "&");
                        pagerAdapter.getmResources().set(mViewPager.getCurrentItem(), newURI + "&filepath=" + newItem.ObjName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DestroyProgressBar();
                                touchImageView_server_local.setUrl(newURI, newItem.ObjName, options);
                            }
                        });
                    } else {
                        // If the detail request fails, the old URL is shown again, so the page is
                        // not left blank.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DestroyProgressBar();
                                ImageLoader.getInstance().displayImage(oldURI, touchImageView_server_local.getImageView(), options);
                            }
                        });
                    }
                }
            }).start();
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DestroyProgressBar();
                }
            });
            e.printStackTrace();
        }
    }

    @Override
    protected void setAsHomePaper() {
        String filePath = items.get(mViewPager.getCurrentItem());
        if (filePath == null) {
            return;
        }
        setWallPaperWithType(ViewFileSAlbum.this, filePath, ScreenUtils.SetWallpaperType.homeScreen);
    }

    @Override
    protected void setAsScreenPaper() {
        String filePath = items.get(mViewPager.getCurrentItem());
        if (filePath == null) {
            return;
        }
        setWallPaperWithType(ViewFileSAlbum.this, filePath, ScreenUtils.SetWallpaperType.lockScreen);
    }

    @Override
    public void toShowThumbnail() {

    }

    @Override
    public void toBindBackupService(int info) {

    }
//    当前选中的全局位置
    private int fileBeginPos = 0;
    /**
     * Selection key for the page on display: the page index from message 111, plus fileBeginPos
     * when that start offset is 0 or more. fileBeginPos comes from the "pos_first" extra, and the
     * check box reads and writes mCheckStates under this key.
     */
    private int absolutePos = 0;
    ImageView checkMedia=null;
    long currentAbsPos = 0;
}
