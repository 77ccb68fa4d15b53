/*
 * Shows photo albums from a local photo cache as a grid, moving between three layers chosen by
 * currentRequestPath: a device root ("\_mymobiledevices_photos_"), a per-device second layer
 * ("..._onedevice_sec") and a third layer of single photos ("..._onedevice_third"). bindData
 * records the path, sets the shared column count Commonparams.oneRowCount and asks the host to
 * bind photos. displayData then reads the cache for that path on the calling thread. For the first
 * two layers it builds folder covers through archiveAlbumInfo2 and initAlbums; for the third it
 * fills nowPageList directly. UI work is posted with runOnUiThread, and the list view and adapter
 * created in onViewCreated must exist before these methods run.
 */
package dhq.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanix.album.entity.AlbumViewData2;
import com.cydanix.album.intface.FragmentInterface;
import com.cydanix.fastscroll.FastScrollRecyclerView;
import com.example.filemanagermobileui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.adapter.AlbumFileListAdapter2_server;
import dhq.adapter.EaseItemDecoration3;
import dhq.common.data.AlbumBean;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache_photos;
import dhq.common.data.SystemSettings;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;
import dhq.data.Commonparams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ServerAlbumFolderFragment extends Fragment {

    /**
     * Host callbacks for gallery, headers and progress, set by onAttach or setFInterface; every
     * navigation and UI notice goes through it.
     */
    private FragmentInterface fInterface;
    public RecyclerView mImagesListView;
    public AlbumFileListAdapter2_server albumFileListAdapter;
    private AlbumViewData2 albumViewData;
    private Activity mActivity;
    public GridLayoutManager gridLayoutManager;
    private EaseItemDecoration3 itemDecoration;
    /**
     * First visible adapter position, saved on pause, on scroll idle and before opening the
     * gallery; displayData and initAlbums scroll back to it once and reset it to 0, so a value of
     * 0 means no restore.
     */
    public int posCoverAll_server = 0;
    private LinearLayout showProcessBarLL;
    private Button mRefreshLoadedBtn;
    private TextView loadedTV;

    /**
     * Set only by bindData for a non-empty path; the click handler, displayData and
     * archiveAlbumInfo2 pick their branch from it, and while it is still "" displayData matches
     * none of its layer branches.
     */
    private String currentRequestPath = "";

    /**
     * Distinct folder paths of the current first or second layer, rebuilt by displayData and read
     * by archiveAlbumInfo2 and by the root header count.
     */
    private final ArrayList<String> albumsFolderList = new ArrayList<>();
    /**
     * Photos of the current third layer; the adapter is given this list and the click handler
     * indexes it by adapter position when no folder layer is active.
     */
    private final List<AlbumBean> nowPageList = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must be an Activity that implements FragmentInterface, or these casts
        // throw ClassCastException.
        this.mActivity = (Activity) context;
        this.fInterface = (FragmentInterface) context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the position here lets displayData or initAlbums restore the scroll after the
        // fragment comes back.
        if (this.gridLayoutManager != null) {
            posCoverAll_server = this.gridLayoutManager.findFirstVisibleItemPosition();
        }
    }

    public ServerAlbumFolderFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinding every item lets cells adopt sizes for the new configuration without rebuilding
        // the layout manager.
        if (albumFileListAdapter != null) {
            albumFileListAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is looked up by name through LocalResource rather than a generated R
        // constant.
        return inflater.inflate(LocalResource.getInstance().GetLayoutID("imglist"), container, false);
    }

    /**
     * Safe to call from a worker thread because the text change is posted to the UI thread; it
     * does nothing before onViewCreated has found loadedTV.
     */
    public void displayFetchProgress(String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadedTV != null) {
                    try{
                        loadedTV.setText(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRefreshLoadedBtn = view.findViewById(LocalResource.getInstance().GetIDID("showLoadedData"));
        mRefreshLoadedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only asks the host to rebind data it has already loaded.
                fInterface.bindLoadedData();
            }
        });

        showProcessBarLL = view.findViewById(LocalResource.getInstance().GetIDID("showProcessBar"));
        // Starts hidden; HideProcessBarLL hides it again, while ShowProcessBarLL does not change
        // its visibility.
        showProcessBarLL.setVisibility(View.GONE);

        loadedTV = view.findViewById(LocalResource.getInstance().GetIDID("loadingInfo"));

        // bindData casts this view to FastScrollRecyclerView, so the layout must supply that type
        // under this id.
        mImagesListView = view.findViewById(LocalResource.getInstance().GetIDID("mRecyclerView_server"));
        mImagesListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (gridLayoutManager != null) {
                            // Recording the position on idle keeps posCoverAll_server current even
                            // if the fragment is paused mid-list.
                            posCoverAll_server = gridLayoutManager.findFirstVisibleItemPosition();
                        }
                        try {
                            // ImageLoader work resumes once scrolling stops; failures are only
                            // printed so scrolling goes on.
                            ImageLoader.getInstance().resume();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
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
                // Cancelling the display task for a detached row stops a pending load from landing
                // in an ImageView that may be reused for another item.
                ImageView imageView = view.findViewById(R.id.item_iv);
                ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        });
        mImagesListView.setHasFixedSize(true);
        // Keeps at most 10 spare views of view type 0 for reuse.
        mImagesListView.getRecycledViewPool().setMaxRecycledViews(0, 10);

        albumFileListAdapter = new AlbumFileListAdapter2_server(mActivity);
        albumFileListAdapter.setHasStableIds(true);
        albumFileListAdapter.addOnItemClickListener(new AlbumFileListAdapter2_server.OnItemClick() {
            @Override
            public void onItemClick(int position, boolean longClick) {
                //已经有选择的图片了，就记录已选择
                if (albumFileListAdapter.mCheckStates.size() > 0 && !longClick) {
                    if (!albumFileListAdapter.mCheckStates.get(position, false)) {
                        albumFileListAdapter.mCheckStates.put(position, true);
                    } else {
                        albumFileListAdapter.mCheckStates.delete(position);
                    }
                    // When the count becomes 1 or 0, selection mode has just started or ended, so
                    // the whole grid is rebound; for any larger count only the toggled cell is.
                    if (albumFileListAdapter.mCheckStates.size() == 1 || albumFileListAdapter.mCheckStates.size() == 0) {
                        albumFileListAdapter.notifyDataSetChanged();
                    } else {
                        albumFileListAdapter.notifyItemChanged(position);
                    }
                    //打开菜单
                    fInterface.refreshSelectedUI(true);
                } else {
                    // In the root layer the cover with relative position 12 opens the next layer,
                    // while other covers open the gallery.
                    if ((currentRequestPath != null) && currentRequestPath.equalsIgnoreCase("\\_mymobiledevices_photos_")) {
                        if (albumViewData.getAlbumFolderCoverList().get(position).getRelativePos() - 1 == 11 && !longClick) {
                            posCoverAll_server = 0;
                            Commonparams.oneRowCount = 6;
                            String clickLayerPath = albumViewData.getAlbumFolderCoverList().get(position).getLayerPath();
                            String newRequestPath;
                            // Maps the clicked layer path to the next request: "\My Mobile
                            // Devices\allpics" and "\My Mobile Devices" go to the third layer, and
                            // any other path, for example "\My Mobile Devices\Phone", becomes
                            // "\_mymobiledevices_photos_onedevice_sec\My Mobile Devices\Phone".
                            if(currentRequestPath.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
                                newRequestPath = "\\_mymobiledevices_photos_onedevice_third"+clickLayerPath;
                            } else {
                                if(clickLayerPath.equalsIgnoreCase("\\My Mobile Devices\\allpics")) {
                                    newRequestPath = "\\_mymobiledevices_photos_onedevice_third" + "\\My Mobile Devices\\allpics";
                                } else {
                                    if(clickLayerPath.equalsIgnoreCase("\\My Mobile Devices")) {
                                        newRequestPath = "\\_mymobiledevices_photos_onedevice_third" + clickLayerPath;
                                    } else {
                                        newRequestPath = "\\_mymobiledevices_photos_onedevice_sec"+clickLayerPath;
                                    }
                                }
                            }
                            SystemSettings systemSettings = new SystemSettings(mActivity);
                            // The new request path is stored under CURRENT_DATASOURCE_Photos
                            // before binding, and the settings object is closed right after the
                            // write.
                            systemSettings.UpdateKey("CURRENT_DATASOURCE_Photos", newRequestPath);
                            systemSettings.Close();
                            bindData(newRequestPath, false);
                        } else {
                            // Saving the scroll position before leaving lets the list return to
                            // the same place after the gallery closes.
                            posCoverAll_server = gridLayoutManager.findFirstVisibleItemPosition();
                            fInterface.gotoGallery(albumViewData.getAlbumFolderCoverList().get(position), true);
                        }
                    } else if ((currentRequestPath != null) && (currentRequestPath.startsWith("\\_mymobiledevices_photos_onedevice_sec"))) {
                        //显示第三层
                        if (albumViewData.getAlbumFolderCoverList().get(position).getRelativePos() - 1 == 11) {
                            posCoverAll_server = 0;
                            Commonparams.oneRowCount = 4;
                            String clickLayerPath = albumViewData.getAlbumFolderCoverList().get(position).getParentPath();
                            String newRequestPath;
                            if (albumViewData.getAlbumFolderCoverList().get(position).getParentFolderName().equalsIgnoreCase("All Photos")) {
                                // Cutting 19 characters removes "\My Mobile Devices\" (1 + 17 +
                                // 1); for "\My Mobile Devices\Phone\Camera" Middle is
                                // "Phone\Camera", so the request becomes "...third\My Mobile
                                // Devices\Phone\thirdallphotos".
                                String Middle = clickLayerPath.substring(19);

                                if (!Middle.contains("\\")) {
                                    newRequestPath = "\\_mymobiledevices_photos_onedevice_third" + "\\My Mobile Devices\\" + Middle + "\\thirdallphotos";
                                } else {
                                    newRequestPath = "\\_mymobiledevices_photos_onedevice_third" + "\\My Mobile Devices\\" + Middle.substring(0, Middle.indexOf("\\")) + "\\thirdallphotos";
                                }
                            } else {
                                // A cover of a named folder uses its parent path unchanged as the
                                // third-layer location.
                                newRequestPath = "\\_mymobiledevices_photos_onedevice_third" + clickLayerPath;
                            }
                            SystemSettings systemSettings = new SystemSettings(mActivity);
                            systemSettings.UpdateKey("CURRENT_DATASOURCE_Photos", newRequestPath);
                            systemSettings.Close();
                            bindData(newRequestPath, false);
                        } else {
                            posCoverAll_server = gridLayoutManager.findFirstVisibleItemPosition();
                            fInterface.gotoGallery(albumViewData.getAlbumFolderCoverList().get(position), true);
                        }
                    } else {
                        posCoverAll_server = gridLayoutManager.findFirstVisibleItemPosition();
                        // Outside the folder layers positions refer to photos in nowPageList, so
                        // the bean is taken from there.
                        fInterface.gotoGallery(nowPageList.get(position), true);
                    }
                }
            }
        });
        albumFileListAdapter.addOnLongClickListener(new AlbumFileListAdapter2_server.OnLongClick() {
            @Override
            public void onLongClick(int position) {
                // A long click always toggles the item and so enters selection mode even with
                // nothing selected yet, using the same redraw rule as a short click.
                if (!albumFileListAdapter.mCheckStates.get(position, false)) {
                    albumFileListAdapter.mCheckStates.put(position, true);
                } else {
                    albumFileListAdapter.mCheckStates.delete(position);
                }
                if (albumFileListAdapter.mCheckStates.size() == 1 || albumFileListAdapter.mCheckStates.size() == 0) {
                    albumFileListAdapter.notifyDataSetChanged();
                } else {
                    albumFileListAdapter.notifyItemChanged(position);
                }
                //打开菜单
                fInterface.refreshSelectedUI(true);
            }
        });
        mImagesListView.setAdapter(albumFileListAdapter);
    }

    /**
     * Returns null when the adapter has no data or nothing is checked; otherwise the array follows
     * SparseBooleanArray key order, which is ascending position.
     */
    public ObjItem[] GetSelectedItems() {
        List<AlbumBean> beans = albumFileListAdapter.getData();
        if (beans == null || beans.size() == 0) {
            return null;
        }
        SparseBooleanArray states = albumFileListAdapter.mCheckStates;
        if(states !=null && states.size() != 0) {
            // The array is sized to the number of checked entries, so a checked position at or
            // past the end of the data leaves a null slot at that index.
            ObjItem[] items = new ObjItem[states.size()];
            int position = 0;
            for(int i=0; i<states.size(); i++) {
                position = states.keyAt(i);
                if(position < beans.size()) {
                    AlbumBean v = beans.get(position);
                    items[i] = getFromAlbum(v);
                }
            }
            return items;
        }
        return null;
    }

    /**
     * Builds an ObjItem as a cloud-storage entry with ObjType 1, the same type value displayData
     * turns into photo beans; it returns null for a null bean.
     */
    private ObjItem getFromAlbum(AlbumBean album) {
        if (album == null) return null;

        ObjItem item = new ObjItem();
        item.ObjName = album.getName();
        item.ObjSize = album.getFileSize();
        item.ObjID = album.getFileID();
        item.ObjPath = album.getFilePath();
        item.ObjType = 1;
        item.Permission= 7;
        item.DataSource = DataSourceType.CloudStorage;
        // CreateTime keeps the local date string, while ModifyTime converts it back to UTC,
        // reversing the UTCToLocalDate done in displayData.
        item.CreateTime = album.getModifyDate();
        item.ModifyTime = StringUtil.LocalDateToUTC(album.getModifyDate());
        return item;
    }

    /**
     * Lets a caller supply the host before onAttach has run; the same two casts apply.
     */
    public void setFInterface(Context context) {
        this.fInterface = (FragmentInterface) context;
        this.mActivity = (Activity) context;
    }

    /**
     * 刷新 is passed unchanged to the host's bindPhotosData; the third argument tells the host which
     * layer the request belongs to.
     */
    public void bindData(String requestPath, boolean 刷新) {
        XLog.logINFOToFile("bindData -- " , requestPath);
        Log.e("bindData -- " , requestPath);

        // The fast-scroll bubble is hidden on the two cover layers and shown for photo lists; this
        // runs before the empty check, so "" still turns the bubble on.
        if(requestPath.equalsIgnoreCase("\\_mymobiledevices_photos_") || requestPath.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
            if(mImagesListView != null) ((FastScrollRecyclerView)mImagesListView).setBubbleVisible(false);
        } else {
            if(mImagesListView != null) ((FastScrollRecyclerView)mImagesListView).setBubbleVisible(true);
        }

        // An empty path returns here and leaves currentRequestPath unchanged.
        if ("".equalsIgnoreCase(requestPath)) return;

        currentRequestPath = requestPath;

        if (requestPath.equalsIgnoreCase("\\_mymobiledevices_photos_")) {
            // The root shows six columns, and the host is asked for the fixed layer path "\My
            // Mobile Devices".
            Commonparams.oneRowCount = 6;
            fInterface.bindPhotosData("\\My Mobile Devices", 刷新, "\\_mymobiledevices_photos_");
        } else {
            if (requestPath.endsWith("\\")) {
                // Only the local copy loses its trailing backslash; currentRequestPath keeps it.
                requestPath = requestPath.substring(0, requestPath.length() - 1);
            }
            if (requestPath.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
                Commonparams.oneRowCount = 6;
                // 38 is the length of "\_mymobiledevices_photos_onedevice_sec" (1 + 37), so
                // "\_mymobiledevices_photos_onedevice_sec\My Mobile Devices\Phone" yields "\My
                // Mobile Devices\Phone".
                String newrequestpath = requestPath.substring(38);
                fInterface.bindPhotosData(newrequestpath, 刷新, "\\_mymobiledevices_photos_onedevice_sec");
            } else if (requestPath.startsWith("\\_mymobiledevices_photos_onedevice_third")) {
                // The third layer keeps 4, 7 or 9 columns and resets any other count, such as 6
                // from the cover layers, to 4.
                if(Commonparams.oneRowCount == 4 || Commonparams.oneRowCount == 7 || Commonparams.oneRowCount == 9) {

                } else {
                    Commonparams.oneRowCount = 4;
                }
                // 40 is the length of "\_mymobiledevices_photos_onedevice_third", leaving the
                // device path that follows it.
                String newrequestpath = requestPath.substring(40);
                if(newrequestpath.endsWith("thirdallphotos")) {
                    // Paths built from an "All Photos" cover end in thirdallphotos and are
                    // reported to the host with a separate _third_all tag.
                    fInterface.bindPhotosData(newrequestpath, 刷新, "\\_mymobiledevices_photos_onedevice_third_all");
                }else{
                    fInterface.bindPhotosData(newrequestpath, 刷新, "\\_mymobiledevices_photos_onedevice_third");
                }
            }
        }
    }

    /**
     * Runs the host's bindLoadedData on the UI thread, but only once the view has been created.
     */
    public void ShowProcessBarLL() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(showProcessBarLL != null) {
                    fInterface.bindLoadedData();
                }
            }
        });
    }

    public void HideProcessBarLL() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(showProcessBarLL != null) {
                    showProcessBarLL.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Cache queries run on the calling thread, so callers should avoid the UI thread; every UI
     * step is posted, and the "Displaying..." progress is closed only on some paths below.
     */
    public void displayData(final String pathstring) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fInterface.showProgress("Displaying...");
            }
        });

        if (currentRequestPath.equalsIgnoreCase("\\_mymobiledevices_photos_")) {
            albumsFolderList.clear();

            //得到该层所有的实际用户文件夹名，顺带得到总照片数
            ObjItemDBCache_photos photosCache = new ObjItemDBCache_photos(mActivity);
            // With no first-layer items the host shows its empty view and no covers are built.
            List<ObjItem> FirstItems = photosCache.GetCachedItemsInFirstLayer(pathstring);
            if (FirstItems == null || FirstItems.size() == 0) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fInterface.showNoImage();
                    }
                });
                return;
            }
            for (ObjItem objItem : FirstItems) {
                // Entries of ObjType 0 are taken as folders; contains() keeps each path once in
                // first-seen order.
                if (objItem.ObjType == 0) {
                    String folder = objItem.ObjPath;
                    if (!albumsFolderList.contains(folder)) {
                        albumsFolderList.add(folder);
                    }
                }
            }
            //设置相册头信息
            final int allNum = photosCache.getFilesNumsbyLayerPath("\\My Mobile Devices");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (allNum <= 0) {
                        // A count of zero or less shows zero devices as well as zero photos.
                        fInterface.showAlbumHead_server2(0, "Devices",0, 0);
                    } else {
                        fInterface.showAlbumHead_server2(0, "Devices", albumsFolderList.size(), allNum);
                    }
                }
            });
            //初始化相册
            archiveAlbumInfo2("\\My Mobile Devices", Commonparams.oneRowCount * 2);
        } else {
            if (currentRequestPath.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
                albumsFolderList.clear();

                //得到该层所有的实际用户文件夹名，顺带得到总照片数
                ObjItemDBCache_photos photosCache = new ObjItemDBCache_photos(mActivity);
                List<ObjItem> SecondItems = photosCache.GetCachedItemsInSecondLayer(pathstring);
                if (SecondItems == null || SecondItems.size() == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty second layer only closes the progress, leaving the previous
                            // grid on screen.
                            fInterface.cancelProgress();
                        }
                    });
                    return;
                }
                //设置相册头信息
                final int allNum = photosCache.getFilesNumsbyLayerPath(pathstring);
                // Unlike most header updates, this one is called directly on the current thread,
                // before the covers are built.
                fInterface.showAlbumHead_server("", allNum);

                for (ObjItem objItem : SecondItems) {
                    // Files are grouped by parent folder, so "\My Mobile
                    // Devices\Phone\Camera\a.jpg" adds "\My Mobile Devices\Phone\Camera" once,
                    // after any trailing backslash is removed.
                    if (objItem.ObjType == 1) {
                        String path = objItem.ObjPath;
                        if (path.endsWith("\\")) {
                            path = path.substring(0, path.length() - 1);
                        }
                        String parentPath = path.substring(0, path.lastIndexOf("\\"));
                        if (!albumsFolderList.contains(parentPath)) {
                            albumsFolderList.add(parentPath);
                        }
                    }
                }
                //初始化相册
                archiveAlbumInfo2("\\My Mobile Devices", Commonparams.oneRowCount * 2);
            } else {
                if (currentRequestPath.startsWith("\\_mymobiledevices_photos_onedevice_third")) {
                    final List<AlbumBean> loaded = new ArrayList<>();
                    List<ObjItem> ThirdItems;
                    ObjItemDBCache_photos photosCache = new ObjItemDBCache_photos(mActivity);
                    String folderName;
                    String pdevicePath;
                    // "allpics" loads every cached item under the root; a thirdallphotos path
                    // loads everything under its parent, so "\My Mobile
                    // Devices\Phone\thirdallphotos" queries "\My Mobile Devices\Phone"; other
                    // paths load one folder.
                    if (pathstring.equalsIgnoreCase("\\My Mobile Devices\\allpics")) {
                        ThirdItems = photosCache.GetCachedItems_all("\\My Mobile Devices");
                    } else {
                        if (pathstring.endsWith("thirdallphotos")) {
                            ThirdItems = photosCache.GetCachedItems_all(pathstring.substring(0, pathstring.lastIndexOf("\\")));
                        } else {
                            ThirdItems = photosCache.GetCachedItemsInThirdLayer(pathstring);
                        }
                    }
                    if (ThirdItems == null || ThirdItems.size() == 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty "allpics" result shows the empty view, while other
                                // empty folders only close the progress.
                                if (pathstring.equalsIgnoreCase("\\My Mobile Devices\\allpics")) {
                                    fInterface.showNoImage();
                                } else {
                                    fInterface.cancelProgress();
                                }
                            }
                        });
                        return;
                    }

                    // The last segment becomes the folder name and the rest the parent path; "\My
                    // Mobile Devices\Phone\Camera" gives "Camera" and "\My Mobile Devices\Phone".
                    folderName = pathstring.substring(pathstring.lastIndexOf("\\") + 1);
                    pdevicePath = pathstring.substring(0, pathstring.lastIndexOf("\\"));
                    for (ObjItem objItem : ThirdItems) {
                        if (objItem.ObjType == 1) {
                            AlbumBean abItem = new AlbumBean();
                            // Every bean stores the size of the whole fetched list, which also
                            // counts items whose ObjType is not 1.
                            abItem.setTotalSize(ThirdItems.size());
                            abItem.setParentFolderName(folderName);
                            abItem.setFileID(objItem.ObjID);
                            abItem.setName(objItem.ObjName);
                            abItem.setFileSize(objItem.ObjSize);
                            abItem.setFilePath(objItem.ObjPath);
                            // Cached times are UTC, and beans hold local dates for display.
                            abItem.setModifyDate(StringUtil.UTCToLocalDate(objItem.ModifyTime));
                            abItem.setParentPath(pdevicePath);
                            abItem.setParentFolderIndex(0);
                            loaded.add(abItem);
                        }
                    }

                    //第一层的设备文件夹，用于相册头的计数
                    final List<ObjItem> tempItems = photosCache.GetCachedItemsInFirstLayer("\\My Mobile Devices");

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // albumViewData is set only by initAlbums; clearing its covers and the
                            // adapter data drops a previous cover layer before the photo list
                            // replaces it.
                            if (albumViewData != null) {
                                albumViewData.getAlbumFolderCoverList().clear();     //清除缓存
                                albumFileListAdapter.getData().clear();
                                albumFileListAdapter.notifyDataSetChanged();
                            }

                            fInterface.cancelProgress();
                            fInterface.showImagesFLYT();

                            //显示当前图片列表
                            nowPageList.clear();
                            // nowPageList is cleared and refilled rather than replaced, so the
                            // click handler and the adapter work from the same list.
                            nowPageList.addAll(loaded);
                            albumFileListAdapter.setData(nowPageList);
                            // Rebuilding the layout manager applies the column count that bindData
                            // set for this layer.
                            changeColumns();

                            if(pathstring.equalsIgnoreCase("\\My Mobile Devices\\allpics")) {
                                if(tempItems== null) {
                                    // If the first-layer query returned null, the header counts
                                    // one device.
                                    fInterface.showAlbumHead_server2(0,"Photos",1, nowPageList.size());
                                } else {
                                    fInterface.showAlbumHead_server2(0,"Photos", tempItems.size(), nowPageList.size());
                                }
                            } else {
                                if(nowPageList.size()>0) {
                                    // For "\My Mobile Devices\Phone" the title is "Phone"; for
                                    // "...\Phone\Camera" the deeper check below makes it
                                    // "Phone\Camera"; for "...\Phone\thirdallphotos" it becomes
                                    // "Phone\All Photos".
                                    String layerPath = pathstring.substring(pathstring.indexOf("\\") + 1);
                                    String dataSourcetitle = layerPath.substring(layerPath.indexOf("\\") + 1);
                                    if (!dataSourcetitle.contains("\\")) {
                                        ;
                                    } else {
                                        dataSourcetitle = dataSourcetitle.substring(0, dataSourcetitle.indexOf("\\"));
                                    }
                                    if (pathstring.endsWith("thirdallphotos")) {
                                        dataSourcetitle = dataSourcetitle + "\\All Photos";
                                    } else {
                                        if (!layerPath.substring(layerPath.indexOf("\\") + 1).contains("\\")) {
                                            ;
                                        } else {
                                            dataSourcetitle = layerPath.substring(layerPath.indexOf("\\") + 1);
                                        }
                                    }

                                    // No header is shown when the folder produced no ObjType 1
                                    // photos.
                                    fInterface.showAlbumHead_server(dataSourcetitle, nowPageList.size());
                                }
                            }

                            if (posCoverAll_server != 0) {
                                // The saved position is used once and cleared, so a later reload
                                // starts at the top.
                                mImagesListView.scrollToPosition(posCoverAll_server);
                                posCoverAll_server = 0;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Collects cover beans for every folder in albumsFolderList with up to startQueryLimit covers
     * each, wraps them with the file total under rootStr and hands them to initAlbums; an empty
     * folder list leads to the empty view.
     */
    private void archiveAlbumInfo2(String rootStr, int startQueryLimit) {
        if (albumsFolderList.size() > 0) {
            int meta = albumsFolderList.size();
            List<AlbumBean> cacheAllList = new ArrayList<>();
            ObjItemDBCache_photos pda = new ObjItemDBCache_photos(mActivity);
            // With more than one folder in a second layer, covers for the whole device path, taken
            // from the text after the 38-character prefix, come first in the list.
            if (meta != 1) {
                if (currentRequestPath.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
                    String rootpath = currentRequestPath.substring(38);
                    List<AlbumBean> items = pda.getAllCovers_second(rootpath, startQueryLimit);
                    if (items != null) {
                        cacheAllList.addAll(items);
                    }
                }
            }

            int total = meta;//总数
            //逐个文件夹查询封面
            for (int i = 0; i < total; i++) {
                String path = albumsFolderList.get(i);
                List<AlbumBean> items;
                // The root folder entry uses a query matching the active layer; any other layer
                // gives no covers for it.
                if (path.equalsIgnoreCase("\\My Mobile Devices")) {
                    if (currentRequestPath.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
                        items = pda.getCoversByLayerPath_second("\\My Mobile Devices", startQueryLimit);
                    } else if (currentRequestPath.equalsIgnoreCase("\\_mymobiledevices_photos_")) {
                        items = pda.getCoversByLayerPath_first_root("\\My Mobile Devices", startQueryLimit);
                    } else {
                        items = null;
                    }
                } else {
                    // The second-layer prefix is tested first because it also starts with
                    // "\_mymobiledevices_photos_", which would otherwise match the first-layer
                    // query.
                    if (currentRequestPath.startsWith("\\_mymobiledevices_photos_onedevice_sec")) {
                        items = pda.getCoversByLayerPath_second(path, startQueryLimit);
                    } else if (currentRequestPath.startsWith("\\_mymobiledevices_photos_")) {
                        items = pda.getCoversByLayerPath_first(path, startQueryLimit);
                    } else {
                        items = null;
                    }
                }
                if (items != null) {
                    cacheAllList.addAll(items);
                }
            }

            /** 按每份perFileNum个路径并行查询封面；sources目前没有待查询的路径 **/
            int perFileNum = 3;//每份处理的文件个数
            List<String> sources = new ArrayList<String>();
            //设置线程池
            ExecutorService executorService;
            //计算份数
            int part = sources.size() / perFileNum;
            //不能整除时，最后一份的个数为剩余的个数
            int last = sources.size() - part * perFileNum;
            //循环设置线程池
            List<QueryCoversCallable> futureTaskList = null;
            if (part > 0) {
                //文件list分多少块
                for (int i = 1; i <= part; i++) {
                    if (futureTaskList != null) {
                        futureTaskList.clear();
                    } else {
                        futureTaskList = new ArrayList<>(perFileNum);
                    }
                    //每块的数据量
                    int m = 0;
                    for (int j = perFileNum * (i - 1); j < perFileNum * (i - 1) + perFileNum; j++, m++) {
                        futureTaskList.add(m, new QueryCoversCallable(sources.get(j), pda, 12));
                    }

                    // Each full chunk gets its own three-thread pool; invokeAll waits for every
                    // task, and results are appended in submission order.
                    executorService = Executors.newFixedThreadPool(3);
                    try {
                        List<Future<List<AlbumBean>>> futureList = executorService.invokeAll(futureTaskList);
                        for (Future<List<AlbumBean>> future : futureList) {
                            List<AlbumBean> resourcechild = future.get();
                            if (resourcechild != null) {
                                cacheAllList.addAll(resourcechild);
                            }
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        // An interrupt or a failed task is only printed, and covers already added
                        // to cacheAllList are kept.
                        e.printStackTrace();
                    }
                    executorService.shutdown();
                }
            }
            //总份数剩余部分
            if (last > 0) {
                if (futureTaskList != null) {
                    futureTaskList.clear();
                }
                futureTaskList = new ArrayList<QueryCoversCallable>(last);
                //每块的数据量
                int m = 0;
                for (int j = part * perFileNum; j < part * perFileNum + last; j++, m++) {
                    futureTaskList.add(m, new QueryCoversCallable(sources.get(j), pda, 12));
                }
                // The remainder chunk uses one thread per leftover path.
                executorService = Executors.newFixedThreadPool(last);
                try {
                    List<Future<List<AlbumBean>>> futureList = executorService.invokeAll(futureTaskList);
                    for (Future<List<AlbumBean>> future : futureList) {
                        List<AlbumBean> resourcechild = future.get();
                        if (resourcechild != null) {
                            cacheAllList.addAll(resourcechild);
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                executorService.shutdown();
            }


            final AlbumViewData2 albumBean = new AlbumViewData2();
            albumBean.setAlbumFolderCoverList(cacheAllList);
            // The header total comes from the cache count under rootStr, not from the number of
            // covers collected.
            albumBean.setAllTotalSize(pda.getFilesNumsbyLayerPath(rootStr));
            initAlbums(albumBean);
        } else {
            // No folders means no album data, and initAlbums shows the empty view.
            initAlbums(null);
        }
    }

    /**
     * Runs on the UI thread; storing albumViewData here is what lets the click handler resolve
     * covers by position.
     */
    private void initAlbums(final AlbumViewData2 albumData) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (albumData == null) {
                    fInterface.showNoImage();
                } else {
                    albumViewData = albumData;
                    albumFileListAdapter.expandListCoverByLayerPath(albumData.getAlbumFolderCoverList());     //顺带缓存图片覆盖数据到adapter
                    // The grid is rebuilt after the adapter receives the covers so spans are
                    // computed against the new data.
                    changeColumns();
                    //设置相册头信息
                    fInterface.showAlbumHead("", albumData.getAllTotalSize());
                    fInterface.showImagesFLYT();

                    if (posCoverAll_server != 0) {
                        mImagesListView.scrollToPosition(posCoverAll_server);
                        posCoverAll_server = 0;
                    }
                }
            }
        });
    }

    /**
     * Creates a fresh GridLayoutManager with the current shared column count and swaps in a new
     * divider decoration built from the adapter's current data, then rebinds everything.
     */
    public void changeColumns() {
        gridLayoutManager = new GridLayoutManager(mActivity, Commonparams.oneRowCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return setSpanSize(position, gridLayoutManager.getSpanCount());
            }
        });
        mImagesListView.setLayoutManager(gridLayoutManager);
        // Removing the old decoration first stops dividers from stacking up with each call.
        mImagesListView.removeItemDecoration(itemDecoration);
        // 分类条目内容分割线
        itemDecoration = new EaseItemDecoration3(mActivity, albumFileListAdapter.getData());
        mImagesListView.addItemDecoration(itemDecoration);
        albumFileListAdapter.setMGridLayoutManager(gridLayoutManager);
        albumFileListAdapter.notifyDataSetChanged();
    }

    // 分类
    private int setSpanSize(int position, int spanCount) {
        int count = 1;
        if (position == 0) {
            if (albumFileListAdapter.getData().size() > 1) {
                if (albumFileListAdapter.getData().get(position + 1).getIsNewTimeOrName()) {
                    // When the item after position 0 starts a new group, item 0 fills the whole
                    // row.
                    count = spanCount;
                }
            }
        } else if ((position > 0) && (position < (albumFileListAdapter.getData().size() - 1))) {
            if (albumFileListAdapter.getData().get(position + 1).getIsNewTimeOrName()) {
                int shengyu = albumFileListAdapter.getData().get(position).getRelativePos() % spanCount;
                // With 4 columns and relative position 6, the remainder is 2 and the item spans (4
                // - 2) + 1 = 3; at relative position 8 the remainder is 0, so the span is 1.
                count = (spanCount - (shengyu == 0 ? spanCount : shengyu)) + 1;
            }
        }
        return count;
    }

    /**
     * Does nothing before onViewCreated; it always updates the shared column count, and for any
     * count other than 6 it also resets the adapter, which must be an
     * AlbumFileListAdapter2_server.
     */
    public void resetData( int spanSize) {
        if(mImagesListView == null) {
            return;
        }
        Commonparams.oneRowCount = spanSize;
        if (spanSize != 6) {
            ((AlbumFileListAdapter2_server) mImagesListView.getAdapter()).resetData();
        }
    }

    /**
     * Runs one first-layer cover query for one path with a fixed limit, so several paths can be
     * queried on a thread pool.
     */
    public static class QueryCoversCallable implements Callable<List<AlbumBean>> {

        String devicePath;
        ObjItemDBCache_photos itemCacheManager;
        int colverNum;

        QueryCoversCallable(String path, ObjItemDBCache_photos cachemanager, int colvernum) {
            this.devicePath = path;
            this.itemCacheManager = cachemanager;
            this.colverNum = colvernum;
        }

        @Override
        public List<AlbumBean> call() throws Exception {
            // Exceptions are printed and turned into a null result, which the collecting loops
            // skip.
            try {
                List<AlbumBean> scr = itemCacheManager.getCoversByLayerPath_first(devicePath, colverNum);
                return scr;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
