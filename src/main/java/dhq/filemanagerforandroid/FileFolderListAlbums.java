/*
 * Runs the phone album screen on top of the file-list activity and drives two album fragments: the
 * local device album and the server photo album. onResume finds the fragments by tag or creates
 * them, and the click handlers set up in onCreate work on them, so onResume has to run before the
 * toolbar buttons are used. The fragments call back through the FragmentInterface methods to
 * update titles, progress, tabs and the toolbar that shows the selection. For the server album,
 * bindPhotosData starts a worker thread that reads a local photo cache and decides whether a fetch
 * is needed. When one is, the thread walks the remote folder tree into that cache and then asks
 * the server fragment to display it. currentPath, which is saved under the
 * "CURRENT_DATASOURCE_Photos" setting, and the inInitialFetch and shouldRefreshEnd flags are
 * shared between the UI methods and that thread.
 */
package dhq.filemanagerforandroid;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.cydanix.album.adapter.AlbumFileListAdapter2;
import com.cydanix.album.intface.FragmentInterface;
import com.cydanix.album.ui.fragment.OneAlbumFolderFragment2;
import com.cydanix.album.util.Constants;
import com.google.android.material.tabs.TabLayout;

import dhq.InterFace.OperateCallback;
import dhq.adapter.AlbumFileListAdapter2_server;
import dhq.base.ServerAlbumFolderFragment;
import dhq.common.data.AlbumBean;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache_photos;
import dhq.common.data.SystemSettings;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;
import dhq.data.Commonparams;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Declared abstract and implements FragmentInterface, so it is the object both album fragments
 * report back to. bindData, SwitchTab, addBottomToolMenu_album_server, displayFetchProgress and
 * resetOtherUI do nothing at this level unless they are overridden.
 */
public abstract class FileFolderListAlbums extends FileFolderListUIBase implements FragmentInterface {
    /**
     * Local album fragment. onResume and album_up look it up by Fragment_Tag, and onResume creates
     * a new one when none is found. The toolbar handlers dereference it without a null check.
     */
    public OneAlbumFolderFragment2 oneFolderFragment;
    /**
     * onResume replaces it with a fresh instance when the fragment found by tag has lost its
     * mImagesListView. setServerAlbumVisible adds it to the container under Fragment_Tag_server.
     */
    public ServerAlbumFolderFragment serverFolderFragment;//server album

    private TextView mTitleView, album_selected_title, album_selected_title_server;
    private IconTextView album_back, album_refresh;
    private RadioGroup radio_group, radio_group_server;
    /**
     * Tag used to look up the local fragment in onResume and album_up.
     */
    final String Fragment_Tag = "Album_fragment";
    /**
     * Tag under which setServerAlbumVisible adds the server fragment and under which onResume
     * finds it again.
     */
    final String Fragment_Tag_server = "Album_fragment_server";
    /**
     * Holds the current server fetch thread. The thread sets this back to null when it finishes,
     * when it ends early after the first full root load, and when a fetch fails.
     */
    Thread thGettingPhotos = null;
    /**
     * Set true by the fetch thread when the device root is listed for the first time, and cleared
     * once that root fetch returns. While it is true, albumRefresh_server never reports a manual
     * refresh and the ten-minute staleness check does not force a refresh.
     */
    private boolean inInitialFetch = false;
    /**
     * Starts true, so the first completed fetch of the device root ends the thread without a
     * display call. Set true again after the ten-second partial display, and false when the thread
     * ends that way or when the server answers status "3".
     */
    private boolean shouldRefreshEnd = true;
    /**
     * When true, the next setServerAlbumVisible call only swaps the visible views and toolbars,
     * clears this flag and returns. It skips rebuilding the tabs and the fragment transaction.
     */
    protected boolean setSAlbumVisibleFromResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleView = findViewById(R.id.album_title_FFlist);
        album_back = findViewById(R.id.album_back_FFlist);
        album_refresh = findViewById(R.id.album_refresh_FFlist);
        // The refresh icon starts hidden, and showAlbumHead keeps it hidden in both of its
        // branches.
        album_refresh.setVisibility(View.GONE);
        album_selected_title = findViewById(R.id.album_selected_title_FFlist);
        album_selected_title_server = findViewById(R.id.album_selected_title_server_FFlist);
        RadioButton album_select = findViewById(R.id.album_select_FFlist);
        RadioButton album_select_server = findViewById(R.id.album_select_server_FFlist);
        RadioButton album_upload = findViewById(R.id.album_upload_FFlist);
        RadioButton album_delete = findViewById(R.id.album_delete_FFlist);

        radio_group_server = findViewById(R.id.album_radio_group_server_FFlist);
        // Maps the server view buttons to column counts: middle is 7, small is 9 and anything else
        // is 4. resetData runs only when Commonparams.oneRowCount differs from the chosen count,
        // but changeColumns runs every time. The handler does nothing before the server fragment
        // exists or while its list view is null.
        radio_group_server.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (serverFolderFragment == null || serverFolderFragment.mImagesListView == null) {
                    return;
                }
                if (checkedId == R.id.album_middleview_server_FFlist) {
                    if (Commonparams.oneRowCount != 7) {
                        serverFolderFragment.resetData(7);
                    }
                } else if (checkedId == R.id.album_smallview_server_FFlist) {
                    if (Commonparams.oneRowCount != 9) {
                        serverFolderFragment.resetData(9);
                    }
                } else {
                    if (Commonparams.oneRowCount != 4) {
                        serverFolderFragment.resetData(4);
                    }
                }
                serverFolderFragment.changeColumns();
            }
        });
        radio_group = findViewById(R.id.album_radio_group_FFlist);
        // Same mapping for the local album, compared against Constants.oneColumCount. If checking
        // a button that already matches the current count, the data is not reset; only the column
        // layout is reapplied.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (oneFolderFragment == null) {
                    return;
                }
                if (checkedId == R.id.album_middleview_FFlist) {
                    if (Constants.oneColumCount != 7) {
                        oneFolderFragment.resetData(7);
                    }
                } else if (checkedId == R.id.album_smallview_FFlist) {
                    if (Constants.oneColumCount != 9) {
                        oneFolderFragment.resetData(9);
                    }
                } else {
                    if (Constants.oneColumCount != 4) {
                        oneFolderFragment.resetData(4);
                    }
                }
                oneFolderFragment.changeColumns();
            }
        });

        //select all
        album_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. If every item is already checked, the selection is cleared;
                // otherwise indices 0 to count-1 are all marked true. For example, with 10 items
                // and 3 checked, one press checks all 10 and a second press clears them.
                if (oneFolderFragment.albumFileListAdapter.mCheckStates.size() == oneFolderFragment.albumFileListAdapter.getItemCount()) {
                    oneFolderFragment.albumFileListAdapter.mCheckStates.clear();
                } else {
                    for (int i = 0; i <= oneFolderFragment.albumFileListAdapter.getItemCount() - 1; i++) {
                        oneFolderFragment.albumFileListAdapter.mCheckStates.put(i, true);
                    }
                }
                oneFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                // Switches between the selection toolbar and the normal toolbar, based on the new
                // size of the check map.
                refreshSelectedUI(false);
            }
        });
        //select all_server
        album_select_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the server grid. It also assumes serverFolderFragment and its
                // adapter already exist.
                if (serverFolderFragment.albumFileListAdapter.mCheckStates.size() == serverFolderFragment.albumFileListAdapter.getItemCount()) {
                    serverFolderFragment.albumFileListAdapter.mCheckStates.clear();
                } else {
                    for (int i = 0; i <= serverFolderFragment.albumFileListAdapter.getItemCount() - 1; i++) {
                        serverFolderFragment.albumFileListAdapter.mCheckStates.put(i, true);
                    }
                }
                serverFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                // true selects the server branch of refreshSelectedUI, which updates the server
                // toolbar and its "N selected" title.
                refreshSelectedUI(true);
            }
        });
        //upload
        album_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one ObjItem per checked entry, in the map's ascending key order, and
                // hands the array to TryUploadLocalFiles. Nothing happens when the list or the
                // selection is empty.
                List<AlbumBean> data = oneFolderFragment.albumFileListAdapter.getData();
                if (data != null && data.size() != 0) {
                    SparseBooleanArray checkStates = oneFolderFragment.albumFileListAdapter.mCheckStates;
                    if (checkStates != null && checkStates.size() != 0) {
                        ObjItem[] objItemsSelected = new ObjItem[checkStates.size()];
                        for (int i = 0; i < checkStates.size(); i++) {
                            int key = checkStates.keyAt(i);
                            // A key at or past the end of the current data list leaves its array
                            // slot null instead of throwing.
                            if (key < data.size()) {
                                // getFromAlbum tags each item as LocalStorage, so the upload
                                // receives local files.
                                objItemsSelected[i] = getFromAlbum(data.get(key));
                            }
                        }
                        TryUploadLocalFiles(objItemsSelected);
                    }
                }
            }
        });
        //delete
        album_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the selected items the same way as upload, then passes them to
                // DeleteFiles. The adapter's list and check map are only changed inside the
                // callback, after DeleteFiles reports back through refresh().
                List<AlbumBean> data = oneFolderFragment.albumFileListAdapter.getData();
                if (data != null && data.size() != 0) {
                    SparseBooleanArray checkStates = oneFolderFragment.albumFileListAdapter.mCheckStates;
                    if (checkStates != null && checkStates.size() != 0) {
                        ObjItem[] objItemsSelected = new ObjItem[checkStates.size()];
                        for (int i = 0; i < checkStates.size(); i++) {
                            int key = checkStates.keyAt(i);
                            if (key < data.size()) {
                                AlbumBean albumBean = data.get(key);
                                objItemsSelected[i] = getFromAlbum(albumBean);
                            }
                        }
                        DeleteFiles(objItemsSelected, new OperateCallback() {
                            @Override
                            public void refresh() {
                                //remove from the highest index down so earlier removals don't shift later ones
                                for (int i = checkStates.size() - 1; i >= 0; i--) {
                                    int key = checkStates.keyAt(i);
                                    try {
                                        // Each removal has its own try block, so a key that no
                                        // longer fits the shrinking list is logged and the
                                        // remaining keys are still processed.
                                        data.remove(key);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // Clearing the selection, reading the grid position and reloading
                                // all touch views, so they are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkStates.clear();
                                        // With no CurrentPath the fragment is showing album
                                        // covers, so the cover list is rebuilt. Otherwise the open
                                        // folder's page is reloaded. In both cases the first
                                        // visible grid position is saved in posCoverAll
                                        // beforehand.
                                        if (oneFolderFragment.CurrentPath == null || "".equalsIgnoreCase(oneFolderFragment.CurrentPath)) {
                                            oneFolderFragment.posCoverAll = oneFolderFragment.gridLayoutManager.findFirstVisibleItemPosition();
                                            // Passes null so albumRefresh keeps the posCoverAll
                                            // just recorded instead of resetting it to 0.
                                            albumRefresh(null);
                                        } else {
                                            oneFolderFragment.posCoverAll = oneFolderFragment.gridLayoutManager.findFirstVisibleItemPosition();
                                            oneFolderFragment.bandPageData(oneFolderFragment.CurrentPath);
                                        }
                                        refreshSelectedUI(false);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragments are found again by tag on every resume, because the fields may still point
        // at instances the fragment manager no longer holds.
        oneFolderFragment = (OneAlbumFolderFragment2) getSupportFragmentManager().findFragmentByTag(Fragment_Tag);
        serverFolderFragment = (ServerAlbumFolderFragment) getSupportFragmentManager().findFragmentByTag(Fragment_Tag_server);
        // A server fragment found without its list view is removed with commitAllowingStateLoss,
        // which allows the commit even after the state has been saved, and a new instance is
        // created below.
        if (serverFolderFragment != null && serverFolderFragment.mImagesListView == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(serverFolderFragment);
            transaction.commitAllowingStateLoss();
            serverFolderFragment = null;
        }
        if (serverFolderFragment == null) {
            // The new server fragment is only created here and given this activity as its callback
            // interface. setServerAlbumVisible is what adds it to the container.
            serverFolderFragment = new ServerAlbumFolderFragment();
            serverFolderFragment.setFInterface(this);
        }
        // refreshSelectedUI reads the adapter's check states, so it is only called once an adapter
        // exists.
        if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null) {
            refreshSelectedUI(true);//need refresh the UI
        }

        if (oneFolderFragment == null) {
            oneFolderFragment = new OneAlbumFolderFragment2();
        } else {
            FrameLayout fl = findViewById(R.id.album_fragment_container_FFlist);
            // Local data is reloaded only while the album container is actually on screen.
            if (fl != null && fl.isShown()) {
                if (oneFolderFragment.CurrentPath == null || "".equalsIgnoreCase(oneFolderFragment.CurrentPath)) {
                    // This check only writes a log line. onShowAlbums runs whether or not the
                    // cover list is empty.
                    if (oneFolderFragment.albumViewData != null && oneFolderFragment.albumViewData.getAlbumFolderCoverList().size() == 0) {
                        Log.e("album", "000 pre create 4");
                    }
                    oneFolderFragment.onShowAlbums();
                } else {
                    // Inside a folder, the page is reloaded only when its list exists and is
                    // empty. A populated page is left as it is.
                    if (oneFolderFragment.nowPageList != null && oneFolderFragment.nowPageList.size() == 0) {
                        oneFolderFragment.bandPageData(oneFolderFragment.CurrentPath);
                    }
                }
            }
            if (oneFolderFragment != null && oneFolderFragment.albumFileListAdapter != null) {
                refreshSelectedUI(false);//need refresh the UI
            }
        }
        // Runs on every resume, whichever branch was taken above, so the album container is always
        // made visible.
        FrameLayout fl = findViewById(R.id.album_fragment_container_FFlist);
        if (fl != null) {
            fl.setVisibility(View.VISIBLE);
        }
    }

    protected void albumRefresh(View v) {
        // A non-null view means the user tapped, so the cover grid returns to position 0. Internal
        // calls pass null and keep the saved position.
        if (v != null) oneFolderFragment.posCoverAll = 0;
        oneFolderFragment.refreshData();
    }

    //server
    protected void albumRefresh_server(View v) {
        // Manual only when a view was passed and no initial fetch is running. For example, a tap
        // during the first root download is treated as an automatic refresh.
        boolean isRefreshByHand = v == null || inInitialFetch ? false : true;
        // Returns without binding for paths that start with "/" or with two backslashes, such as
        // the local "/album" path checked in onActivityResult.
        if (currentPath.startsWith("/") || currentPath.startsWith("\\\\")) {
            return;
        }
        if (serverFolderFragment != null) {
            serverFolderFragment.bindData(currentPath, isRefreshByHand);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a return with result code 1011, the local fragment reloads only when currentPath
        // is "/album". It reloads covers when no folder is open, and the open folder otherwise.
        if (resultCode == 1011 && currentPath != null && currentPath.equalsIgnoreCase("/album")) {//album local
            if (oneFolderFragment != null) {
                oneFolderFragment.setCtx(this);
                if (oneFolderFragment.CurrentPath == null || "".equalsIgnoreCase(oneFolderFragment.CurrentPath)) {
                    Log.e("album", "000 pre create 5");
                    oneFolderFragment.onShowAlbums();
                } else {
                    oneFolderFragment.bandPageData(oneFolderFragment.CurrentPath);
                }
            }
        }
        // This check only needs a non-null currentPath, so for "/album" the server fragment is
        // also asked to bind that path.
        if (resultCode == 1011 && currentPath != null) {//album server
            if (serverFolderFragment != null) {
                serverFolderFragment.bindData(currentPath, false);
            }
        }
    }

    @Override
    public void gotoGallery(AlbumBean albumBean, boolean albumFromCloud) {
        ObjItem objItem = getFromAlbum(albumBean);
        Intent intent;
        if (albumFromCloud) {
            intent = GetDestActiIntent("ViewFileSAlbum");
            // The conversion marks items as LocalStorage, so cloud items are switched to
            // CloudStorage here.
            objItem.DataSource = DataSourceType.CloudStorage;
            // Description tells the viewer which server listing the item came from. It is the
            // bean's layer path for the device list, a fixed path for the all-photos list,
            // "thirdallphotos" for a device's all-photos folder, and null otherwise. A parent
            // folder named "All Photos" overrides all of these.
            if (currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_")) {
                objItem.Description = albumBean.getLayerPath();
            } else if (currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\allpics")) {
                objItem.Description = "\\My Mobile Devices\\allpics";
            } else if (currentPath.endsWith("thirdallphotos")) {
                objItem.Description = "thirdallphotos";
            } else {
                objItem.Description = null;
            }
            if (albumBean.getParentFolderName() != null && "All Photos".equalsIgnoreCase(albumBean.getParentFolderName())) {
                objItem.Description = "All Photos";
            }
            intent.putExtra("objItem", objItem);
            intent.putExtra("pos_first", albumBean.getParentPos());
        } else {
            Log.e("AlbumBean gotoGallery", oneFolderFragment.CurrentPath + "--: " + albumBean.getParentPos() + " :: " + albumBean.getRelativePos());
            intent = GetDestActiIntent("ViewFileLAlbum");
            intent.putExtra("objItem", objItem);
            intent.putExtra("pos_first", albumBean.getParentPos());
            if (oneFolderFragment != null) {
                // Saves the first visible grid position so the local grid can be placed back there
                // later.
                oneFolderFragment.posCoverAll = oneFolderFragment.gridLayoutManager.findFirstVisibleItemPosition();
            }
        }

        startActivityForResult(intent, 1001);
    }

    @Override
    public void restRadioGroup() {
        if (Constants.oneColumCount == 4) {
            radio_group.check(R.id.album_largeview_FFlist);
        } else {
            if (Constants.oneColumCount == 7) {
                radio_group.check(R.id.album_middleview_FFlist);
            } else {
                radio_group.check(R.id.album_smallview_FFlist);
            }
        }
    }

    /**
     * refresh with selected files number
     *
     * @param isServerAlbumUI
     */
    @Override
    public void refreshSelectedUI(boolean isServerAlbumUI) {
        // The server branch checks every link from the fragment to the check map for null. The
        // local branch assumes the fragment and its adapter already exist.
        if (isServerAlbumUI) {
            if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null &&
                    serverFolderFragment.albumFileListAdapter.mCheckStates != null && serverFolderFragment.albumFileListAdapter.mCheckStates.size() > 0) {
                // The normal toolbar is made INVISIBLE rather than GONE, so it keeps its space
                // while the selection toolbar covers it.
                toolbarAlbum_select_server.setVisibility(View.VISIBLE);
                toolbarAlbum_model_server.setVisibility(View.INVISIBLE);
                //select
                album_selected_title_server.setText(serverFolderFragment.albumFileListAdapter.mCheckStates.size() + " selected");
            } else {
                toolbarAlbum_select_server.setVisibility(View.INVISIBLE);
                toolbarAlbum_model_server.setVisibility(View.VISIBLE);
            }
        } else {
            //local
            if (oneFolderFragment.albumFileListAdapter.mCheckStates.size() > 0) {
                toolbarAlbum_select.setVisibility(View.VISIBLE);
                toolbarAlbum_model.setVisibility(View.INVISIBLE);
                //select
                album_selected_title.setText(oneFolderFragment.albumFileListAdapter.mCheckStates.size() + " selected");
            } else {
                toolbarAlbum_select.setVisibility(View.INVISIBLE);
                toolbarAlbum_model.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showNoImage() {
        // Hides both the server toolbar and the fragment container, shows the empty-album text,
        // and closes any progress dialog.
        findViewById(R.id.toolbarAlbum_server_FFlist).setVisibility(View.GONE);
        findViewById(R.id.album_fragment_container_FFlist).setVisibility(View.GONE);
        findViewById(R.id.album_tv_no_image_FFlist).setVisibility(View.VISIBLE);
        cancelProgress();
    }

    @Override
    public void showImagesFLYT() {
        // Does nothing unless the static FileFolderList.navigation is 6, the value album_up_server
        // sets before calling SwitchTab(6). Otherwise the album views stay as they are.
        if (FileFolderList.navigation != 6) {
            return;
        }
        findViewById(R.id.toolbarAlbum_server_FFlist).setVisibility(View.VISIBLE);
        findViewById(R.id.album_fragment_container_FFlist).setVisibility(View.VISIBLE);
        findViewById(R.id.album_tv_no_image_FFlist).setVisibility(View.GONE);
        cancelProgress();
    }

    @Override
    public void showAlbumHead(String title, int itemNumber) {
        // With no folder open, the title is the all-images string plus the count, and the column
        // buttons are hidden. Inside a folder, the buttons are shown.
        if (oneFolderFragment.CurrentPath == null || "".equalsIgnoreCase(oneFolderFragment.CurrentPath)) {
            mTitleView.setText(getResources().getString(R.string.album_all_image) + "(" + itemNumber + ")");
            album_back.setText(getResources().getString(R.string.search_back));
            album_refresh.setVisibility(View.GONE);
            radio_group.setVisibility(View.GONE);
        } else {
            String strNum = "(" + itemNumber + ")";
            // The count is appended only if it is not already there. For example, "Camera" with 12
            // items becomes "Camera(12)", and "Camera(12)" stays unchanged.
            if (!title.endsWith(strNum)) {
                title += strNum;
            }
            mTitleView.setText(title);
            album_back.setText(getResources().getString(R.string.search_back));
            album_refresh.setVisibility(View.GONE);
            radio_group.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAlbumHead_server2(int tabPosition, final String currTitle, int countDevices, int countPhotos) {
        // Tab position 0 shows the tab strip and hides the title and back row. Any other position
        // does the reverse.
        if (tabPosition == 0) {
            findViewById(R.id.switchPicDevice_FFlist).setVisibility(View.VISIBLE);
            findViewById(R.id.titleandback_FFlist).setVisibility(View.GONE);
        } else {
            findViewById(R.id.switchPicDevice_FFlist).setVisibility(View.GONE);
            findViewById(R.id.titleandback_FFlist).setVisibility(View.VISIBLE);
        }
        // Uses the two tabs built in setServerAlbumVisible. Before those exist, getTabAt returns
        // null and the casts below cannot run.
        TabLayout tabLayout = findViewById(LocalResource.getInstance().GetIDID("switchPicDevice_FFlist"));
        LinearLayout tab1 = (LinearLayout) tabLayout.getTabAt(0).getCustomView();
        LinearLayout tab2 = (LinearLayout) tabLayout.getTabAt(1).getCustomView();
        // Selecting a tab runs the listener added in setServerAlbumVisible, which rebinds only
        // when currentPath differs from that tab's path.
        if (currTitle.equalsIgnoreCase("Photos")) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(0).select();
        }
        ((TextView) tab1.findViewById(R.id.itemnum)).setText("(" + countDevices + ")");
        ((TextView) tab2.findViewById(R.id.itemnum)).setText("(" + countPhotos + ")");
    }

    @Override
    public void showAlbumHead_server(String title, int itemNumber) {
        // The title view is found on the calling thread, and the text change is posted to the UI
        // thread so this method can also be called from a worker.
        final TextView textTitle = toolbarAlbum_model_server.findViewById(R.id.album_title_server_FFlist);

        final String finalTitle = title;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.switchPicDevice_FFlist).setVisibility(View.GONE);
                findViewById(R.id.titleandback_FFlist).setVisibility(View.VISIBLE);
                // A non-empty title replaces the text, with the count added if it is missing. An
                // empty title keeps the current text and only adds the count. For example, "Phone"
                // with 8 items becomes "Phone(8)".
                if (!finalTitle.equalsIgnoreCase("")) {
                    String strNum = "(" + itemNumber + ")";
                    String result = finalTitle.endsWith(strNum) ? finalTitle : (finalTitle + strNum);
                    textTitle.setText(result);
                } else {
                    String title = textTitle.getText().toString();
                    String strNum = "(" + itemNumber + ")";
                    title = title.endsWith(strNum) ? title : (title + strNum);
                    textTitle.setText(title);
                }
            }
        });
    }

    @Override
    public void showProgress(final String loadingText) {
        ShowProgressBar(loadingText);
    }

    @Override
    public void cancelProgress() {
        DestroyProgressBar();
    }

    private ObjItem getFromAlbum(AlbumBean albumBean) {
        // A null bean gives a null item, which leaves a null slot in the upload and delete arrays.
        if (albumBean == null) {
            return null;
        }
        ObjItem objItem = new ObjItem();
        objItem.ObjName = albumBean.getName();
        objItem.ObjSize = albumBean.getFileSize();
        objItem.ObjID = albumBean.getFileID();
        objItem.ObjPath = albumBean.getFilePath();
        // Converted items are always type 1 and LocalStorage. Both timestamps come from the bean's
        // modify date, and gotoGallery switches the source for cloud items.
        objItem.ObjType = 1;
        objItem.DataSource = DataSourceType.LocalStorage;
        objItem.CreateTime = albumBean.getModifyDate();
        objItem.ModifyTime = albumBean.getModifyDate();
        return objItem;
    }

    /**
     * Does nothing unless overridden. album_up calls it with "\sdcard" when back is pressed on the
     * cover view and nothing is selected.
     */
    protected void bindData(String strFlag, final boolean isRefreshByHand, DataSourceType dataSourceType) {
    }

    @Override
    public void bindLoadedData() {
        // Posted to the UI thread because the fetch thread calls it. The null view makes
        // albumRefresh_server treat the call as automatic.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                albumRefresh_server(null);
            }
        });
    }

    @Override
    public void bindPhotosData(final String parentPath, final boolean isRefreshByHand, final String strFlag) {
        radio_group_server = findViewById(R.id.album_radio_group_server_FFlist);
        // Only 4, 7 and 9 check a button. Any other count leaves the group as it is.
        if (Commonparams.oneRowCount == 4) {
            radio_group_server.check(R.id.album_largeview_server_FFlist);
        } else if (Commonparams.oneRowCount == 7) {
            radio_group_server.check(R.id.album_middleview_server_FFlist);
        } else if ((Commonparams.oneRowCount == 9)) {
            radio_group_server.check(R.id.album_smallview_server_FFlist);
        }
        String strPath = SystemSettings.GetValue(getApplicationContext(), "CURRENT_DATASOURCE_Photos");
        // An empty saved value keeps the current currentPath.
        if (!strPath.equals("")) {
            currentPath = strPath;
        }
        RadioGroup radio_group = toolbarAlbum_model_server.findViewById(R.id.album_radio_group_server_FFlist);
        final IconTextView back = toolbarAlbum_model_server.findViewById(R.id.album_back_server_FFlist);
        TextView textTitle = toolbarAlbum_model_server.findViewById(R.id.album_title_server_FFlist);
        String path;
        // The device root list has no back button and no column buttons. Any other path shows the
        // back button first.
        if (currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_")) {
            back.setVisibility(View.GONE);
            radio_group.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
            path = currentPath;
            // A trailing backslash is dropped first, so the last-segment lookups below find the
            // folder name.
            if (currentPath.endsWith("\\")) {
                path = currentPath.substring(0, currentPath.length() - 1);
            }
            if (path.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
                // For a device path the title is its last segment. For example,
                // "\_mymobiledevices_photos_onedevice_sec\My Mobile Devices\Phone" gives "Phone",
                // and the column buttons are hidden.
                textTitle.setText(path.substring(path.lastIndexOf("\\") + 1));
                radio_group.setVisibility(View.GONE);
            } else if (path.startsWith("\\_mymobiledevices_photos_onedevice_third")) {
                String childPath = path.substring(path.lastIndexOf("\\") + 1);
                // temp is the part after the all-devices prefix. "allpics" has no backslash and
                // gives "\My Mobile Devices\allpics". "Phone\thirdallphotos" gives "Phone\All
                // Photos". Any other nested path shows temp as it is.
                String temp = path.replace("\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\", "").trim();
                if (!temp.contains("\\")) {
                    textTitle.setText("\\My Mobile Devices\\" + temp);
                } else {
                    String firstPath = temp.substring(0, temp.indexOf("\\"));
                    // An empty first segment, as when temp starts with a backslash, falls back to
                    // showing only the last segment.
                    if (firstPath.equalsIgnoreCase("")) {
                        textTitle.setText(childPath);
                    } else {
                        if (childPath.equalsIgnoreCase("thirdallphotos")) {
                            textTitle.setText(firstPath + "\\All Photos");
                        } else {
                            textTitle.setText(temp);
                        }
                    }
                }
                radio_group.setVisibility(View.VISIBLE);
            }
        }

        thGettingPhotos = new Thread() {
            // These fields belong to this one thread. isCanceled is false while run() executes and
            // true once it ends. totalNum and finishedNum start at 1 until the root listing sums
            // the real file counts.
            private boolean isCanceled = false;
            final ObjItemDBCache_photos itemCacheManager = new ObjItemDBCache_photos(mContext);
            private int totalNum = 1, finishedNum = 1;
            // Stays empty until the first full root listing records its newest folder. Clearing it
            // again makes the ten-second partial display happen only once.
            private String firstFetchPath = "";
            // Non-zero only for the all-photos path, where it holds the fetch start time in
            // milliseconds that the ten-second check measures from.
            private long FetchDatasTime = 0;//fetch all data time(ms)

            public boolean isCanceled() {
                return isCanceled;
            }

            void setCanceled(boolean IsCanceled) {
                isCanceled = IsCanceled;
            }

            @Override
            public void run() {
                setCanceled(false);
                // fileAPI must be set before the first recursive call, because every listing
                // request goes through it.
                fileAPI = apiUtil;
                String parentPathTemp = parentPath;
                FetchDatasTime = 0;
                // The all-photos view is filled by syncing the whole "\My Mobile Devices" tree. If
                // that root has no cache row yet, a folder placeholder with epoch times and -1 sub
                // counts is inserted under "\".
                if (parentPath.equalsIgnoreCase("\\My Mobile Devices\\allpics")) {
                    ObjItem objRoot = itemCacheManager.GetSingleItemByPath("\\My Mobile Devices");
                    if (objRoot == null) {
                        objRoot = new ObjItem();
                        objRoot.ObjPath = "\\My Mobile Devices";
                        objRoot.ModifyTime = new Date(0);
                        objRoot.CreateTime = new Date(0);
                        // An epoch RefreshTime always counts as more than ten minutes old, so the
                        // check below asks for a refresh unless an initial fetch is running.
                        objRoot.RefreshTime = new Date(0);
                        objRoot.ObjType = 0;
                        objRoot.DataSource = DataSourceType.CloudStorage;
                        objRoot.ObjName = "My Mobile Devices";
                        objRoot.ObjSize = 0;
                        objRoot.SubFilesCount = -1;
                        objRoot.SubFoldersCount = -1;
                        itemCacheManager.InsertItem(objRoot, "\\", null);
                    }
                    FetchDatasTime = System.currentTimeMillis();
                    parentPathTemp = "\\My Mobile Devices";
                }
                if (parentPath.endsWith("thirdallphotos")) {//find root path to sync
                    // Syncs the device folder that holds "thirdallphotos". For example,
                    // "...\Phone\thirdallphotos" becomes "...\Phone".
                    parentPathTemp = parentPathTemp.substring(0, parentPathTemp.lastIndexOf("\\"));
                }
                boolean shouldRefresh = isRefreshByHand;
                final String finalPathRoot = parentPathTemp;//path to fetch data

                if (isRefreshByHand) {
                    // A manual refresh shows the blocking progress dialog right away, before any
                    // cache check.
                    runOnUiThread(() -> ShowProgressBar(getString(LocalResource.getInstance().GetStringID("fflist_list_gettingremotefiles"))));
                }
                if (!isRefreshByHand) {
                    ObjItem objRoot = itemCacheManager.GetSingleItemByPath(finalPathRoot);
                    if (objRoot != null) {
                        long refreshTime = objRoot.RefreshTime.getTime();
                        // An automatic refresh also fetches when the cached root is older than 10
                        // * 60 * 1000 = 600000 ms. For example, a root refreshed 11 minutes ago is
                        // 660000 ms old, so the data is fetched.
                        if (System.currentTimeMillis() - refreshTime > 10 * 60 * 1000 && !inInitialFetch) {
                            shouldRefresh = true;
                            Log.e("test87", "--- time arrived!!");
                        }
                    }
                }
                // With nothing cached under the root, an automatic open has nothing to show, so it
                // displays the progress dialog and forces a fetch.
                if (!isRefreshByHand && !itemCacheManager.containsChildByParentPath(finalPathRoot)) {//check database at first
                    runOnUiThread(() -> ShowProgressBar(getString(LocalResource.getInstance().GetStringID("fflist_list_gettingremotefiles"))));
                    shouldRefresh = true;
                } else {
                    // Cached data is shown at once on automatic opens, even when a fetch is about
                    // to run because the cache is stale. A manual refresh skips this and waits for
                    // the fetch.
                    if (!isRefreshByHand) {
                        if (serverFolderFragment != null) {//need hide cover
                            serverFolderFragment.HideProcessBarLL();
                        }
                        //display directly
                        if (serverFolderFragment != null) {
                            serverFolderFragment.displayData(parentPath);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cancelProgress();
                                }
                            });
                        }
                    }
                }
                //need fetch data again, for more latest data
                if (shouldRefresh) {
                    getFilesByPath_recursive(finalPathRoot, true);
                    // Only the device root gets a display step after its fetch, and inInitialFetch
                    // is cleared at that point.
                    if (finalPathRoot.equalsIgnoreCase("\\My Mobile Devices")) {
                        inInitialFetch = false;
                        // While shouldRefreshEnd is true, the thread shows the fragment's loading
                        // layout, closes the progress dialog and ends without displayData. It also
                        // clears the flag, so the next completed root fetch will display.
                        if (shouldRefreshEnd) {
                            serverFolderFragment.ShowProcessBarLL();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cancelProgress();
                                }
                            });
                            setCanceled(true);
                            thGettingPhotos = null;
                            shouldRefreshEnd = false;
                            return;
                        }
                        if (serverFolderFragment != null) {
                            serverFolderFragment.displayData(parentPath);
                        }
                    }
                }
                // Normal end: the thread marks itself finished and drops the shared reference.
                setCanceled(true);
                thGettingPhotos = null;
            }

            //got & add to cet database
            private void getFilesByPath_recursive(final String path, boolean isParentPath) {//root path and child patg
                // For a parent path with a cached row, the request carries lastModifyTimeInUTC
                // taken from the cached ModifyTime. URLEncoder writes spaces as '+', which are
                // turned into "%20". If encoding throws, the parameter stays empty and the full
                // list is requested.
                String strParam = "";//depend on datatime, for less data transfer
                if (isParentPath) {
                    ObjItem parentCanche = itemCacheManager.GetSingleItemByPath(path);
                    if (parentCanche != null) {
                        String strDate = StringUtil.DateToStr(parentCanche.ModifyTime);
                        try {
                            strParam = "&" + "lastModifyTimeInUTC=" + URLEncoder.encode(strDate, "utf-8").replace("+", "%20");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Below the root, a folder with no cached file children has its cached entries
                // deleted and is re-requested with "recursive=1". Both parameters can be combined,
                // as in "&lastModifyTimeInUTC=...&recursive=1".
                if (!path.equalsIgnoreCase("\\My Mobile Devices") && !itemCacheManager.containsFileTypeChildByParentPath(path)) {
                    itemCacheManager.DeleteCachedItemsByParentPath(path);//delete & update
                    strParam += "&" + "recursive=1";
                }
                FuncResult funcResult = fileAPI.GetFileFolderList_photos(mContext, path, true, strFlag, strParam);

                if (funcResult != null && funcResult.ObjValue != null && ((List<ObjItem>) funcResult.ObjValue).size() > 0) {
                    List<ObjItem> addNeedItems = (List<ObjItem>) funcResult.ObjValue;
                    // When the root's cache check returns false and more than one entry comes
                    // back, this is treated as the first full load. Entries are sorted newest
                    // first by ModifyTime, the newest path is recorded, inInitialFetch is set, and
                    // the expected total is summed. For example, folders holding 40, 25 and 10
                    // files give totalNum 75.
                    if (path.equalsIgnoreCase("\\My Mobile Devices") && !itemCacheManager.containsChildByParentPathAndNotInclude("\\My Mobile Devices")
                            && addNeedItems.size() > 1) {
                        Collections.sort(addNeedItems, new Comparator<ObjItem>() {
                            @Override
                            public int compare(ObjItem o1, ObjItem o2) {
                                return o2.ModifyTime.compareTo(o1.ModifyTime);
                            }
                        });
                        //to display first part of data
                        firstFetchPath = addNeedItems.get(0).ObjPath;
                        inInitialFetch = true;
                        totalNum = 0;
                        for (ObjItem objItem : addNeedItems) {
                            totalNum += objItem.SubFilesCount;
                        }
                    } else {
                        // Progress counts the files cached under the device root, capped at
                        // totalNum - 1 so it never reads complete while the fetch is still
                        // running. For example, 80 cached with a total of 75 shows "Loaded: 74 /
                        // 75".
                        finishedNum = itemCacheManager.getFilesNumsbyLayerPath("\\My Mobile Devices");
                        finishedNum = finishedNum >= totalNum ? totalNum - 1 : finishedNum;
                        if (serverFolderFragment != null) {
                            serverFolderFragment.displayFetchProgress("Loaded: " + finishedNum + " / " + totalNum);
                        }
                        // On the all-photos path, once more than 10000 ms (10 seconds) have passed
                        // since the fetch began, the dialog is closed, the partly loaded data is
                        // bound, and shouldRefreshEnd is set again. Clearing firstFetchPath keeps
                        // this from running twice.
                        if (!firstFetchPath.equalsIgnoreCase("") && FetchDatasTime > 0 && (System.currentTimeMillis() - FetchDatasTime) > 10000) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DestroyProgressBar();
                                }
                            });
                            firstFetchPath = "";
                            bindLoadedData();
                            shouldRefreshEnd = true;
                        }
                    }
                    //get all recursive directory
                    for (ObjItem tempBean : addNeedItems) {
                        if (tempBean.ObjType == 0) {
                            if (tempBean.Md5Code == null || !tempBean.Md5Code.equalsIgnoreCase("check")) {
                                getFilesByPath_recursive(tempBean.ObjPath, true);
                                Log.d("Path_recursive-- " + 2, tempBean.ObjPath);
                            } else if (tempBean.SubFilesCount <= 0 || itemCacheManager.containsChildByParentPath(tempBean.ObjPath)) {
                                Log.d("Path_recursive-- " + 3, tempBean.ObjPath);
                            } else {
                                getFilesByPath_recursive(tempBean.ObjPath, false);
                                Log.d("Path_recursive-- " + 1, tempBean.ObjPath);
                            }
                        }
                    }
                } else if (funcResult != null && funcResult.status != null && funcResult.status.equalsIgnoreCase("5")) {
                    getFilesByPath_recursive(path, false);
                } else if (funcResult != null && funcResult.status != null && funcResult.status.equalsIgnoreCase("3")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgress();
                            itemCacheManager.DeleteCachedItemsByParentPath(path);
                            if (serverFolderFragment != null) {
                                serverFolderFragment.displayData(parentPath);
                                XLog.logINFOToFile("Albums server -- ", "No data from server.");
                            }
                        }
                    });
                    setCanceled(true);
                    thGettingPhotos = null;
                    shouldRefreshEnd = false;

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgress();
                        }
                    });
                    setCanceled(true);
                    thGettingPhotos = null;
                }
            }
        };
        thGettingPhotos.start();
    }

    //server
    protected void setServerAlbumVisible() {
        // Hides the file list, grid, empty view, sync, FTP and card views, and swaps the local
        // album toolbar for the server one.
        AbsListView lvFiles = (AbsListView) findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
        AbsListView gvFiles = (AbsListView) findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        lvFiles.setVisibility(View.GONE);
        lvFiles.setVerticalScrollBarEnabled(false);
        gvFiles.setVisibility(View.GONE);
        fileListEmpty.setVisibility(View.INVISIBLE);

        synchronization = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);
        synchronization_intro = (WebView) findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);
        ftpServer = (ScrollView) findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
        ftpServer.setVisibility(View.INVISIBLE);
        rootCards = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("CardViewListContainer"));
        rootCards.setVisibility(View.INVISIBLE);
        toolbarAlbum.setVisibility(View.GONE);
        toolbarAlbum_server.setVisibility(View.VISIBLE);
        toolbarTitlePath.setVisibility(View.GONE);
        // A call made during resume stops here after the view swap and clears the flag. The tabs,
        // toolbar and fragment set up below stay as they were.
        if (setSAlbumVisibleFromResume) {
            setSAlbumVisibleFromResume = false;
            return;
        }
        TabLayout tabLayout = findViewById(LocalResource.getInstance().GetIDID("switchPicDevice_FFlist"));
        // Tabs are rebuilt on every full call. Clearing them first keeps repeated calls from
        // piling up extra tabs.
        tabLayout.removeAllTabs();//avoid Duplicate Tab
        // Tabs are added unselected, so building them does not fire the listener set below.
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tablytitem), false);
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tablytitem), false);
        if (tabLayout.getTabAt(0) == null) {
            return;
        }
        LinearLayout tab1 = (LinearLayout) tabLayout.getTabAt(0).getCustomView();
        TextView title1 = tab1.findViewById(R.id.itemtitle);
        title1.setText(R.string.album_devices);
        TextView num1 = tab1.findViewById(R.id.itemnum);
        num1.setText("(" + 0 + ")");
        LinearLayout tab2 = (LinearLayout) tabLayout.getTabAt(1).getCustomView();
        TextView title2 = tab2.findViewById(R.id.itemtitle);
        title2.setText(R.string.album_photos);
        TextView num2 = tab2.findViewById(R.id.itemnum);
        num2.setText("(" + 0 + ")");
        // The strip starts hidden with zero counts until showAlbumHead_server2 shows it and fills
        // in the real counts.
        tabLayout.setVisibility(View.GONE);

        // Clears earlier listeners so each selection triggers only one rebind.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                LinearLayout tab1 = (LinearLayout) tab.getCustomView();
                TextView title1 = tab1.findViewById(R.id.itemtitle);
                title1.setTextColor(Color.BLACK);//select color
                // Tab 1 is the all-photos list and tab 0 the device list. A switch saves the new
                // path in settings, resets the server grid position to 0 and binds it, but only
                // when currentPath is not already that path.
                if (position == 1) {
                    if (!currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\allpics")) {
                        serverFolderFragment.posCoverAll_server = 0;
                        SystemSettings s = new SystemSettings(getApplicationContext());
                        s.UpdateKey("CURRENT_DATASOURCE_Photos", "\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\allpics");
                        s.Close();
                        serverFolderFragment.bindData("\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\allpics", false);
                    }
                } else {
                    if (!currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_")) {
                        serverFolderFragment.posCoverAll_server = 0;
                        SystemSettings s = new SystemSettings(getApplicationContext());
                        s.UpdateKey("CURRENT_DATASOURCE_Photos", "\\_mymobiledevices_photos_");
                        s.Close();
                        serverFolderFragment.bindData("\\_mymobiledevices_photos_", false);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LinearLayout tab1 = (LinearLayout) tab.getCustomView();
                TextView title1 = tab1.findViewById(R.id.itemtitle);
                title1.setTextColor(Color.rgb(126, 126, 126));//normal color
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LinearLayout tab1 = (LinearLayout) tab.getCustomView();
                TextView title1 = tab1.findViewById(R.id.itemtitle);
                title1.setTextColor(Color.BLACK);//select color
            }
        });

        //need set back button, title
        RadioGroup radio_group = toolbarAlbum_model_server.findViewById(R.id.album_radio_group_server_FFlist);
        IconTextView back = toolbarAlbum_model_server.findViewById(R.id.album_back_server_FFlist);
        TextView textTitle = toolbarAlbum_model_server.findViewById(R.id.album_title_server_FFlist);
        String path;
        if (currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_")) {
            back.setVisibility(View.GONE);
            radio_group.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
            path = currentPath;
            if (currentPath.endsWith("\\")) {
                path = currentPath.substring(0, currentPath.length() - 1);
            }
            if (path.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
                textTitle.setText(path.substring(path.lastIndexOf("\\") + 1));
                radio_group.setVisibility(View.GONE);
            } else if (path.startsWith("\\_mymobiledevices_photos_onedevice_third")) {
                String childPath = path.substring(path.lastIndexOf("\\") + 1);
                String temp = path.replace("\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\", "").trim();
                // Same title rules as bindPhotosData, in a shorter form. For example, "allpics"
                // becomes "allpics\", and "Phone\sub\thirdallphotos" becomes
                // "Phone\..\thirdallphotos".
                if (!temp.contains("\\")) {
                    textTitle.setText(temp + "\\");
                } else {
                    String firstPath = temp.substring(0, temp.indexOf("\\"));
                    textTitle.setText(firstPath + "\\..\\" + childPath);
                }
                radio_group.setVisibility(View.VISIBLE);
            }
        }

        //add bottom info
        bottom_toolbar = (GridView) findViewById(LocalResource.getInstance().GetIDID("show_gvTool_FFlist"));
        bottom_toolbar.setVisibility(View.VISIBLE);
        addBottomToolMenu_album_server();
        // mContext is cast to FileFolderList here, so this method expects the context to be that
        // activity.
        serverLocalAlbum = (LinearLayout) ((FileFolderList) mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.VISIBLE);

        if (serverFolderFragment != null) {
            // An empty or "\" path falls back to the all-photos list.
            if (currentPath == null || currentPath.equalsIgnoreCase("") || currentPath.equalsIgnoreCase("\\")) {
                currentPath = "\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\allpics";
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is added under Fragment_Tag_server the first time and shown on later
            // calls. In both cases bindData is called before the transaction is committed.
            if (!serverFolderFragment.isAdded()) {
                transaction.replace(R.id.album_fragment_container_FFlist, serverFolderFragment, Fragment_Tag_server);
                if (serverFolderFragment != null) {
                    serverFolderFragment.bindData(currentPath, false);
                }
            } else {
                transaction.show(serverFolderFragment);
                if (serverFolderFragment != null) {
                    serverFolderFragment.bindData(currentPath, false);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    //server
    protected void album_up_server() {
        // With no connection, the method shows a toast and changes nothing.
        if (!NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }
        // If items are selected, back first clears the selection and stops there. A second press
        // navigates up.
        if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null &&
                serverFolderFragment.albumFileListAdapter.mCheckStates != null && serverFolderFragment.albumFileListAdapter.mCheckStates.size() > 0) {
            serverFolderFragment.albumFileListAdapter.mCheckStates.clear();
            serverFolderFragment.albumFileListAdapter.notifyDataSetChanged();
            refreshSelectedUI(true);
            return;
        }
        // From a device path, back returns to the device root list.
        if (currentPath.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
            currentPath = "\\_mymobiledevices_photos_";
            SystemSettings s = new SystemSettings(getApplicationContext());
            s.UpdateKey("CURRENT_DATASOURCE_Photos", currentPath);
            s.Close();
            navigation = 6;
            SwitchTab(6);
        } else if (currentPath.startsWith("\\_mymobiledevices_photos_onedevice_third")) {
            String childPath;
            if (currentPath.equalsIgnoreCase("\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices")) {
                childPath = currentPath.substring(41);
                if (childPath.contains("\\")) {
                    childPath = childPath.substring(0, childPath.indexOf("\\"));
                }
                currentPath = "\\_mymobiledevices_photos_";
            } else {
                childPath = currentPath.substring(59);
                if (childPath.contains("\\")) {
                    childPath = childPath.substring(0, childPath.indexOf("\\"));
                }
                currentPath = "\\_mymobiledevices_photos_onedevice_sec\\My Mobile Devices\\" + childPath;
            }
            // Any result ending in "\My Mobile Devices\allpics" is sent to the device root list
            // instead.
            if (currentPath.endsWith("\\My Mobile Devices\\allpics")) {
                currentPath = "\\_mymobiledevices_photos_";
            }
            // The new path is saved before SwitchTab(6), and the saved value is what
            // bindPhotosData reads back. Paths that match neither prefix leave everything
            // unchanged.
            SystemSettings s = new SystemSettings(getApplicationContext());
            s.UpdateKey("CURRENT_DATASOURCE_Photos", currentPath);
            s.Close();
            navigation = 6;
            SwitchTab(6);
        }
    }

    //local
    protected void album_up(View view) {
        // Looks the fragment up again by tag, so the fields below come from the instance the
        // manager currently holds.
        oneFolderFragment = (OneAlbumFolderFragment2) getSupportFragmentManager().findFragmentByTag(Fragment_Tag);
        int id = view.getId();
        //back
        if (id == R.id.album_back_FFlist) {
            if (oneFolderFragment.CurrentPath == null || "".equalsIgnoreCase(oneFolderFragment.CurrentPath)) {
                // On the cover view, back clears any selection first. With nothing selected, it
                // calls bindData with "\sdcard".
                if (oneFolderFragment.albumFileListAdapter.mCheckStates.size() > 0) {
                    oneFolderFragment.albumFileListAdapter.mCheckStates.clear();
                    oneFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                    refreshSelectedUI(false);
                } else {
                    bindData("\\sdcard", false, dataSourceType);
                }
            } else {
                // Inside a folder, back clears any selection first. With nothing selected, it
                // empties CurrentPath and returns to the covers.
                if (oneFolderFragment.albumFileListAdapter.mCheckStates.size() > 0) {
                    oneFolderFragment.albumFileListAdapter.mCheckStates.clear();
                    oneFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                    refreshSelectedUI(false);
                } else {
                    oneFolderFragment.CurrentPath = "";
                    oneFolderFragment.goCovers();
                }
            }
        }

        //select back
        if (id == R.id.album_selected_back_FFlist) {
            // The back button on the selection toolbar only clears the selection and restores the
            // normal toolbar.
            oneFolderFragment.albumFileListAdapter.mCheckStates.clear();
            oneFolderFragment.albumFileListAdapter.notifyDataSetChanged();
            refreshSelectedUI(false);
        }
    }

    /**
     * Does nothing here. album_up_server calls it with 6 after saving a new server path.
     */
    public void SwitchTab(int position) {
    }

    protected void addBottomToolMenu_album_server() {

    }

    /**
     * Empty at this level. The fetch thread calls the server fragment's displayFetchProgress
     * instead.
     */
    @Override
    public void displayFetchProgress(String strProgress) {
    }

    @Override
    public void resetOtherUI() {

    }
}
