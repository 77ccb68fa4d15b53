/*
 * Shows local images in a RecyclerView grid in two modes. In the cover view, chosen while
 * CurrentPath is empty, a scanner model groups images into folder covers. In the folder view,
 * bandPageData lists one folder's files into nowPageList. Scans run on worker threads, and their
 * results come back through runOnUiThread, where progress is cancelled and the adapter is filled.
 * changeColumns then rebuilds the grid from Constants.oneColumCount (6 for covers, 4 for a folder
 * opened from a cover). Clicks and long clicks toggle the adapter's mCheckStates, which
 * GetSelectedItems turns into ObjItem records.
 */
package com.cydanix.album.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanix.album.R;
import com.cydanix.album.adapter.AlbumFileListAdapter2;
import com.cydanix.album.adapter.EaseItemDecoration2;
import com.cydanix.album.entity.AlbumViewData2;
import com.cydanix.album.intface.FragmentInterface;
import com.cydanix.album.intface.OnScanImageFinish2;
import com.cydanix.album.model.ImageScannerModel;
import com.cydanix.album.model.ImageScannerModelImpl2;
import com.cydanix.album.util.AlbumUtils;
import com.cydanix.album.util.Constants;
import com.cydanix.fastscroll.FastScrollRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.common.data.AlbumBean;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.util.LocalResource;
import dhq.common.util.PermissionUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OneAlbumFolderFragment2 extends Fragment {

    /**
     * Created lazily in onViewCreated and in bandPageData; doShowAlbums calls it without a null
     * check, so it must be set before the first cover scan.
     */
    private ImageScannerModel mScannerModel = null;
    private FragmentInterface fInterface;
    /**
     * Result of the last cover scan. refreshData and recoveryData test it for non-null before they
     * rescan covers.
     */
    public AlbumViewData2 albumViewData;
    private Activity mActivity;
    private RecyclerView mImagesListView;
    public AlbumFileListAdapter2 albumFileListAdapter;
    public GridLayoutManager gridLayoutManager;
    private EaseItemDecoration2 itemDecoration;

    /**
     * Files of the folder named by CurrentPath. It is refilled on the UI thread by bandPageData
     * and read by item clicks in folder view.
     */
    public List<AlbumBean> nowPageList = new ArrayList<AlbumBean>();
    /**
     * First visible grid position to return to. It is saved on pause and before opening the
     * gallery, then scrolled to and reset to 0 after the next load, so 0 means nothing to restore.
     */
    public int posCoverAll = 0;

    /**
     * Empty selects the cover view and a folder path selects the folder view; onViewCreated and
     * resetData(6) reset it to empty.
     */
    public String CurrentPath = "";
    /**
     * Kept so that an empty folder still shows the previous folder's name in the header.
     */
    private String lastPageName = "";

    /**
     * Switches the list to one folder's files. Files are gathered on a background thread and bound
     * on the UI thread, so the files are collected off the UI thread and copied into nowPageList on
     * the UI thread before the adapter gets it.
     */
    public void bandPageData(final String path) {

        // The fast-scroll bubble is shown for folder listings; doShowAlbums hides it again for
        // covers.
        if (mImagesListView != null) {
            ((FastScrollRecyclerView) mImagesListView).setBubbleVisible(true);
        }
        CurrentPath = path;
        nowPageList.clear();
        fInterface.showProgress(LocalResource.getInstance().GetString("fflist_list_gettingremotefiles"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AlbumBean> loaded = new ArrayList<AlbumBean>();
                // Below API 29 the folder is read straight from the file system, sorted by the
                // album sort setting; from API 29 the scanner model is asked for that one folder
                // instead.
                if (Build.VERSION.SDK_INT < 29) {
                    File f = new File(path);
                    File[] tempList = AlbumUtils.getFilesorderByDate(f, StringUtil.StrToInt(SystemSettings.GetValue(mActivity,"SORT_FIELD_ALBUM")));
                    for (File ff : tempList) {
                        AlbumBean ab = new AlbumBean();
                        // Every bean carries the folder's file count and the folder as its parent,
                        // and the File's hashCode serves as its ID.
                        ab.setTotalSize(tempList.length);
                        ab.setParentFolderName(f.getName());
                        ab.setFileID(ff.hashCode());
                        ab.setName(ff.getName());
                        ab.setFilePath(ff.getAbsolutePath());
                        ab.setModifyDate(new Date(ff.lastModified()));
                        ab.setParentPath(f.getAbsolutePath());
                        ab.setParentFolderIndex(0);
                        loaded.add(ab);
                    }
                } else {
                    if (mScannerModel == null) {
                        mScannerModel = new ImageScannerModelImpl2();
                    }
                    // Results reach loaded only through this callback, and a null result adds
                    // nothing.
                    mScannerModel.archiveWithFolder(mActivity, null, new OnScanImageFinish2() {
                        @Override
                        public void onFinish(AlbumViewData2 albumDatas) {
                            if (albumDatas != null) {
                                loaded.addAll(albumDatas.getAlbumFolderCoverList());
                            }
                        }
                    }, path);
                }

                // All list and view changes are posted to the UI thread, because the RecyclerView
                // and its adapter may only be touched there.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // If covers were shown, they are cleared from both the scan result and the
                        // adapter before the folder's files replace them.
                        if (albumViewData != null) {
                            albumViewData.getAlbumFolderCoverList().clear();
                            albumFileListAdapter.getData().clear();
                            albumFileListAdapter.notifyDataSetChanged();
                        }

                        fInterface.cancelProgress();
                        nowPageList.clear();
                        // nowPageList is refilled only on the UI thread, so the adapter's data
                        // never changes on the worker thread.
                        nowPageList.addAll(loaded);
                        albumFileListAdapter.setData(nowPageList);
                        // Rebuilds the grid with the current oneColumCount, which a cover click
                        // sets to 4 before it calls this method.
                        changeColumns();
                        fInterface.resetOtherUI();
                        fInterface.restRadioGroup();
                        // The header takes the folder name from the first file. With no files it
                        // falls back to lastPageName and a count of 0.
                        if (nowPageList.size() > 0) {
                            fInterface.showAlbumHead(nowPageList.get(0).getParentFolderName(), nowPageList.size());
                            lastPageName = nowPageList.get(0).getParentFolderName();
                        } else {
                            fInterface.showAlbumHead(lastPageName, 0);
                        }
                        // Restores the saved scroll position once, then resets it to 0 so later
                        // loads start at the top.
                        if (posCoverAll != 0) {
                            mImagesListView.scrollToPosition(posCoverAll);
                            posCoverAll = 0;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns one ObjItem per checked key, or null when the list or the check set is empty. The
     * array is sized by the number of checked keys, so a key past the end of the list leaves a
     * null slot; for example, checks {2, 9} over 5 items give [item 2, null].
     */
    public ObjItem[] GetSelectedItems() {
        List<AlbumBean> listRef = albumFileListAdapter.getData();
        if (listRef == null || listRef.size() == 0) return null;
        SparseBooleanArray checkedItems = albumFileListAdapter.mCheckStates;
        if (checkedItems == null || checkedItems.size() == 0) return null;

        ObjItem[] objs = new ObjItem[checkedItems.size()];
        for (int i = 0; i < checkedItems.size(); i++) {
            int itemPos = checkedItems.keyAt(i);
            if (itemPos < listRef.size()) {
                objs[i] = getFromAlbum(listRef.get(itemPos));
            }
        }
        return objs;
    }

    /**
     * Maps a bean to a local-storage item of ObjType 1. The modify date fills both time fields,
     * and Md5Code holds "album:" followed by the open folder path.
     */
    private ObjItem getFromAlbum(AlbumBean albumMediaBean) {
        if (albumMediaBean == null) return null;
        ObjItem objItem = new ObjItem();
        objItem.ObjName = albumMediaBean.getName();
        objItem.ObjSize = albumMediaBean.getFileSize();
        objItem.ObjID = albumMediaBean.getFileID();
        objItem.ObjPath = albumMediaBean.getFilePath();
        objItem.ObjType = 1;
        objItem.DataSource = DataSourceType.LocalStorage;
        objItem.CreateTime = albumMediaBean.getModifyDate();
        objItem.ModifyTime = albumMediaBean.getModifyDate();
        objItem.Md5Code = "album:" + this.CurrentPath;
        return objItem;
    }


    /**
     * Shows a cover scan result. A call within 100 ms of the previous accepted one is dropped. The
     * timestamp is stored before the null check, so a null result also blocks the next 100 ms and
     * shows the empty-image state.
     */
    private void initAlbums(AlbumViewData2 vd) {
        if ((System.currentTimeMillis() - lastIndeedTime) < 100) return;
        Log.e("eee", "indeed");
        lastIndeedTime = System.currentTimeMillis();
        if (vd == null) {
            fInterface.showNoImage();
            return;
        }
        XLog.logINFOToFile("mOnScanImageProcess 000000 --", "show datas begin");
        albumViewData = vd;
        // The header gets no folder name, only the total image count across all folders.
        albumFileListAdapter.expandListCover(vd.getAlbumFolderCoverList());
        changeColumns();

        if (posCoverAll != 0) {
            mImagesListView.scrollToPosition(posCoverAll);
            posCoverAll = 0;
        }
        fInterface.showAlbumHead("", albumViewData.getAllTotalSize());
        fInterface.showImagesFLYT();
        XLog.logINFOToFile("mOnScanImageProcess 0000000 --", "show datas end");
    }


    /**
     * Starts a cover scan on a worker thread behind a progress dialog: startScanImage6 from API
     * 29, startScanImage2 below it. Each callback posts to the UI thread to cancel progress and
     * then pass the result to initAlbums.
     */
    private void doShowAlbums() {
        XLog.logINFOToFile("mOnScanImageProcess 0 --", "Show Scan dialog");
        fInterface.showProgress(LocalResource.getInstance().GetString("fflist_list_gettingremotefiles"));
        if (mImagesListView != null) {
            ((FastScrollRecyclerView) mImagesListView).setBubbleVisible(false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 29) {
                    XLog.logINFOToFile("mOnScanImageProcess 000 --", "real begin Scan");
                    mScannerModel.startScanImage6(mActivity, null, new OnScanImageFinish2() {
                        @Override
                        public void onFinish(final AlbumViewData2 albumDatas) {
                            XLog.logINFOToFile("mOnScanImageProcess 0000 --", "onFinish");
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fInterface.cancelProgress();
                                    XLog.logINFOToFile("mOnScanImageProcess 00000 --", "hide Scan dialog and show datas...");
                                    initAlbums(albumDatas);
                                }
                            });
                        }
                    });
                } else {
                    mScannerModel.startScanImage2(mActivity, null, new OnScanImageFinish2() {
                        @Override
                        public void onFinish(final AlbumViewData2 albumDatas) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fInterface.cancelProgress();
                                    initAlbums(albumDatas);
                                }
                            });
                        }
                    });
                }

            }
        }).start();
        XLog.logINFOToFile("mOnScanImageProcess 00 --", "init and thread start");
    }

    /**
     * Time of the last accepted initAlbums call, which sets its 100 ms window.
     */
    private long lastIndeedTime = 0;

    /**
     * Without storage permission this returns without scanning.
     */
    public void onShowAlbums() {
        if (PermissionUtil.checkStoragePermission(mActivity)) {
            Log.e("album", "onShowAlbums");
            doShowAlbums();
        }
    }

    /**
     * Reloads the current mode. Covers are rescanned only if an earlier scan result exists, and a
     * folder is listed again by its path. It also runs scanAllFilesInDirectory on its own thread,
     * printing any exception and otherwise ignoring it.
     */
    public void refreshData() {
        if (CurrentPath == null || "".equalsIgnoreCase(CurrentPath)) {
            Log.e("album", "000 pre create2");
            if (albumViewData != null) {
                onShowAlbums();
            }
        } else {
            if (nowPageList != null) {
                bandPageData(CurrentPath);
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageScannerModelImpl2.scanAllFilesInDirectory(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Works like refreshData, but reloads only when the current mode's list is empty (for example
     * after clearCover), and it does not start the directory scan.
     */
    public void recoveryData() {
        if (CurrentPath == null || "".equalsIgnoreCase(CurrentPath)) {
            Log.e("album", "000 pre create2");
            if (albumViewData != null && albumViewData.getAlbumFolderCoverList().size() == 0) {
                onShowAlbums();
            }
        } else {
            if (nowPageList != null && nowPageList.size() == 0) {
                bandPageData(CurrentPath);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentInterface, or this cast throws ClassCastException.
        fInterface = (FragmentInterface) context;
        mActivity = (Activity) context;
    }

    /**
     * Sets only the activity reference; fInterface still comes from onAttach.
     */
    public void setCtx(Context ctx) {
        mActivity = (Activity) ctx;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every cell so that items are drawn again for the new configuration.
        if (albumFileListAdapter != null)
            albumFileListAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_imglist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every new view starts in the cover view with 6 columns.
        CurrentPath = "";
        Constants.oneColumCount = 6;
        mImagesListView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        mImagesListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滚动停了
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        ImageLoader.getInstance().resume();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mImagesListView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Cancels the pending image load of a cell leaving the window, so a recycled
                // ImageView does not receive an old image.
                ImageView imageView = view.findViewById(R.id.item_iv);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        });

        mImagesListView.setHasFixedSize(true);

        albumFileListAdapter = new AlbumFileListAdapter2(mActivity);
        // Stable ids let the RecyclerView keep each item's identity across notifyDataSetChanged.
        albumFileListAdapter.setHasStableIds(true);
        albumFileListAdapter.addOnItemClickListener((position, isSelectMode) -> {
            // While a selection exists and the adapter is not in select mode, a tap toggles that
            // position's check instead of opening it.
            if (AlbumFileListAdapter2.mCheckStates.size() > 0 && !isSelectMode) {
                if (!AlbumFileListAdapter2.mCheckStates.get(position, false)) {
                    AlbumFileListAdapter2.mCheckStates.put(position, true);
                } else {
                    AlbumFileListAdapter2.mCheckStates.delete(position);//清除key为指定键的值
                }
                // When the selection drops to 1 or 0 entries, every cell is rebound because a
                // selection has just begun or ended; otherwise only the tapped cell is redrawn.
                if (AlbumFileListAdapter2.mCheckStates.size() == 1 || AlbumFileListAdapter2.mCheckStates.size() == 0) {
                    albumFileListAdapter.notifyDataSetChanged();
                } else {
                    albumFileListAdapter.notifyItemChanged(position);
                }
                fInterface.refreshSelectedUI(false);
            } else {
                // In folder view the file comes from nowPageList; in cover view the bean comes
                // from the scan result.
                if (CurrentPath != null && !"".equalsIgnoreCase(CurrentPath)) {
                    posCoverAll = gridLayoutManager.findFirstVisibleItemPosition();
                    fInterface.gotoGallery(nowPageList.get(position), false);
                } else {
                    // a cover at relative position 12 opens its whole folder
                    AlbumBean albumBean = albumViewData.getAlbumFolderCoverList().get(position);
                    // Outside select mode this opens a 4-column listing of the cover's parent
                    // folder, starting at the top. Any other cover opens the gallery after the
                    // scroll position is saved.
                    if (albumBean.getRelativePos() - 1 == 11 && !isSelectMode) {
                        posCoverAll = 0;
                        Constants.oneColumCount = 4;
                        bandPageData(albumViewData.getAlbumFolderCoverList().get(position).getParentPath());
                    } else {
                        posCoverAll = gridLayoutManager.findFirstVisibleItemPosition();
                        fInterface.gotoGallery(albumViewData.getAlbumFolderCoverList().get(position), false);
                    }
                }
            }
        });
        albumFileListAdapter.addOnLongClickListener(new AlbumFileListAdapter2.OnLongClick() {
            @Override
            public void onLongClick(int position) {
                // A long click toggles the check in any mode, which is how a selection begins.
                if (!albumFileListAdapter.mCheckStates.get(position, false)) {
                    albumFileListAdapter.mCheckStates.put(position, true);
                } else {
                    albumFileListAdapter.mCheckStates.delete(position);//清除key为指定键的值
                }
                if (albumFileListAdapter.mCheckStates.size() == 1 || albumFileListAdapter.mCheckStates.size() == 0) {
                    albumFileListAdapter.notifyDataSetChanged();
                } else {
                    albumFileListAdapter.notifyItemChanged(position);
                }
                fInterface.refreshSelectedUI(false);
            }
        });

        mImagesListView.setAdapter(albumFileListAdapter);
        // The scanner model must exist before onShowAlbums, because doShowAlbums calls it
        // directly.
        if (mScannerModel == null) {
            mScannerModel = new ImageScannerModelImpl2();
        }
        Log.e("album", "000 pre create");
        onShowAlbums();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position, which the next load restores.
        if (gridLayoutManager != null)
            posCoverAll = gridLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Builds a new layout manager and item decoration on each call, so a changed oneColumCount
     * takes effect. The old decoration is removed first so that decorations do not stack. The span
     * lookup reads the adapter's current data at every layout pass.
     */
    public void changeColumns() {
        gridLayoutManager = new GridLayoutManager(mActivity, Constants.oneColumCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = gridLayoutManager.getSpanCount();
                return setSpanSize(position, albumFileListAdapter.getData(), spanCount);
            }
        });
        mImagesListView.setLayoutManager(gridLayoutManager);

        mImagesListView.removeItemDecoration(itemDecoration);
        itemDecoration = new EaseItemDecoration2(mActivity, albumFileListAdapter.getData());
        mImagesListView.addItemDecoration(itemDecoration);
        albumFileListAdapter.setMGridLayoutManager(gridLayoutManager);
        albumFileListAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the covers, the folder list and the adapter but keeps the scroll position, so that
     * recoveryData reloads later. It does nothing before the first cover scan has returned a
     * result.
     */
    public void clearCover() {
        if (albumViewData != null) {
            posCoverAll = gridLayoutManager.findFirstVisibleItemPosition();
            albumViewData.getAlbumFolderCoverList().clear();
            nowPageList.clear();
            albumFileListAdapter.getData().clear();
            albumFileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves the folder view by emptying the folder list and the adapter, then rescans covers with
     * 6 columns.
     */
    public void goCovers() {
        if (nowPageList != null) {
            nowPageList.clear();
            albumFileListAdapter.getData().clear();
            albumFileListAdapter.notifyDataSetChanged();
        }
        resetData(6);
    }

    /**
     * A count of 6 means the cover view: the path is cleared and covers are rescanned. Any other
     * count only asks the adapter to resetData.
     */
    public void resetData(int col) {
        Constants.oneColumCount = col;
        if (col != 6) {
            ((AlbumFileListAdapter2) mImagesListView.getAdapter()).resetData();
        } else {
            CurrentPath = "";
            Log.e("album", "000 pre create3");
            onShowAlbums();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Span width of item idx in a grid of cell columns. Most items take one span. An item followed
     * by a header stretches to fill the rest of its row, so the header starts a new row. For
     * example, with cell 6 and relative position 8, 8 % 6 = 2, so the item takes 6 - 2 + 1 = 5
     * spans. A remainder of 0 gives 1 span, and the last item always takes 1.
     */
    public int setSpanSize(int idx, List<AlbumBean> list, int cell) {
        int size = 0;
        // A first item followed by a header takes the whole row.
        if (idx == 0) {//第一个
            if (list.size() > 1 && list.get(idx + 1).getIsNewTimeOrName()) {//是header
                return cell;
            } else{
                return size + 1;
            }
        } else if (idx > 0 && idx < list.size() - 1) {
            AlbumBean ab = list.get(idx + 1);//下一个元素
            if (ab.getIsNewTimeOrName()) {//是header
                //下一个是Header
                int preColumnIdx = list.get(idx).getRelativePos() % cell;
                return (cell - (preColumnIdx == 0 ? cell : preColumnIdx)) + 1;//离（除数）下一个分割线的列数 加header
            } else{
                return size + 1;
            }
        } else {
            return size + 1;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after the superclass has written to the bundle means nothing from it is
        // restored when the fragment is recreated.
        outState.clear();
    }

}
