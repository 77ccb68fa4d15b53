package dhq.filemanagerforandroid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import dhq.InterFace.OperateCallback;
import dhq.adapter.SimpleAdapter_toolbar;
import dhq.base.AppCoreBase;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache_photos;
import dhq.common.data.SystemSettings;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FileFolderListADESBase extends FileFolderListAlbums {

    //region 相册

    protected void addBottomToolMenu_album() {

        bottom_toolbar = (GridView) findViewById(LocalResource.getInstance().GetIDID("show_gvTool_FFlist"));
        bottom_toolbar.setVisibility(View.VISIBLE);
        bottom_toolbar.bringToFront();
        // Eight columns keep all eight entries below on a single row.
        bottom_toolbar.setNumColumns(8);
        List<HashMap<String, Object>> dateList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> mapupload = new HashMap<String, Object>();
        mapupload.put("image", LocalResource.getInstance().GetDrawableID("menu_upload_normal").intValue());
        mapupload.put("text", "Upload");
        dateList.add(mapupload);
        HashMap<String, Object> mapcopy = new HashMap<String, Object>();
        mapcopy.put("image", LocalResource.getInstance().GetDrawableID("menu_copy_normal").intValue());
        mapcopy.put("text", "Copy");
        dateList.add(mapcopy);
        HashMap<String, Object> mapcut = new HashMap<String, Object>();
        mapcut.put("image",LocalResource.getInstance().GetDrawableID("menu_cut_normal").intValue());
        mapcut.put("text", "Cut");
        dateList.add(mapcut);
        HashMap<String, Object> mapPast = new HashMap<String, Object>();
        mapPast.put("image", LocalResource.getInstance().GetDrawableID("menu_paste_normal").intValue());
        mapPast.put("text", "Paste");
        dateList.add(mapPast);
        HashMap<String, Object> mapdel = new HashMap<String, Object>();
        mapdel.put("image", LocalResource.getInstance().GetDrawableID("menu_delete_normal").intValue());
        mapdel.put("text", "Delete");
        dateList.add(mapdel);
        HashMap<String, Object> mapSort = new HashMap<String, Object>();
        mapSort.put("image", LocalResource.getInstance().GetDrawableID("menu_sort_normal").intValue());
        mapSort.put("text", "Sort");
        dateList.add(mapSort);

        HashMap<String, Object> mapShare = new HashMap<String, Object>();
        mapShare.put("image", LocalResource.getInstance().GetDrawableID("menu_shar_third_normal").intValue());
        mapShare.put("text", "Share");
        dateList.add(mapShare);
        HashMap<String, Object> mapRefresh = new HashMap<String, Object>();
        mapRefresh.put("image", LocalResource.getInstance().GetDrawableID("menu_refresh_normal").intValue());
        mapRefresh.put("text", "Refresh");
        dateList.add(mapRefresh);


        SimpleAdapter_toolbar saItem = new SimpleAdapter_toolbar(
                this,
                dateList,
                LocalResource.getInstance().GetLayoutID("itemtool"),
                new String[]{"image", "text"},
                new int[]{LocalResource.getInstance().GetIDID("show_iv"),
                        LocalResource.getInstance().GetIDID("show_text")});
        //添加并且显示
        bottom_toolbar.setAdapter(saItem);
        //添加点击
        bottom_toolbar.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Dispatch is keyed on the drawable ID stored under "image", not on the position.
                // Reordering the entries is harmless, but every entry needs a distinct drawable.
                HashMap<String,Object> tmpMap = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
                Integer rid  = (Integer)tmpMap.get("image");
                if(rid == null)
                    return;
                clickBottomBarID_album(rid.intValue());

            }

        });
    }



    protected void SortItem_album(final String key){
        AlertDialog.Builder ad_changesort = new AlertDialog.Builder(FileFolderListADESBase.this);
        ad_changesort.setTitle("Sort by time");
        String[] sort_array = {"Desc", "Asc"};
        // A stored value outside 0..1 falls back to 0. The value indexes sort_array, so 0 means
        // "Desc" and 1 means "Asc".
        int key_value = StringUtil.StrToInt(SystemSettings.GetValue(FileFolderListADESBase.this, key));
        if(key_value < 0 || key_value > 1)
            key_value = 0;
        ad_changesort.setSingleChoiceItems(sort_array,
                key_value,
                new ButtonOnClickBySort(key_value, key));
        ad_changesort.setIcon(LocalResource.getInstance().GetDrawableID("icon").intValue());
        AlertDialog ad = ad_changesort.create();
        ad.show();
    }

    /**
     * Both popup methods store their popup here, and the click handlers dismiss through this
     * field. Opening a new popup replaces the reference, so only the latest one is dismissed this
     * way.
     */
    PopupWindow publish_share_pop;
    //enum
    enum PublishShareType{
        oneFolder,
        oneFile,
        onlyFolders,
        onlyFiles,
        bothContains,
        noData,
        none
    }

    private void showPublishSharePopWindow(final ObjItem[] selectedItems, final PublishShareType PSType){
        if(bottom_toolbar == null)
            return;

        View topView = null;

        {
            View v = bottom_toolbar.getChildAt(PSType != PublishShareType.none ?5:4);
            int  popupWidth   = ViewGroup.LayoutParams.WRAP_CONTENT;
            int  popupHeight  = ViewGroup.LayoutParams.WRAP_CONTENT;
            int popContentID = R.layout.shareselection;
            if(PSType == PublishShareType.oneFolder)
                popContentID = R.layout.shareselection2;
            if(selectedItems != null) {
                // Only the first selected item decides the local-storage layout, and it overrides
                // the oneFolder layout chosen above.
                ObjItem item = selectedItems[0];
                if (item != null && item.DataSource == DataSourceType.LocalStorage)
                    popContentID = R.layout.shareselection3;
            }

            topView = v;
            LayoutInflater mLayoutInflater = LayoutInflater.from(getBaseContext());
            View pop_view = mLayoutInflater.inflate(popContentID, null, false);
            publish_share_pop = new PopupWindow(pop_view,  popupWidth, popupHeight, true);
            pop_view.measure(0, 0);
            int pp_height = pop_view.getMeasuredHeight();
            int pp_width = pop_view.getMeasuredWidth();
            publish_share_pop.setContentView(pop_view);
            if((PSType == PublishShareType.oneFolder) || (PSType == PublishShareType.oneFile)){
                // For oneFolder and oneFile, selectedItems must hold at least one element. Index 0
                // is read here and again in the click handlers.
                ObjItem item = selectedItems[0];
                // publishList is keyed by the string form of ObjID. Already-published items get a
                // label chosen by ObjType 0 versus any other value. Unpublished items get the
                // plain URL label.
                if(AppCoreBase.publishList.containsKey(String.valueOf(item.ObjID))) {
                        if (item.ObjType == 0){
                            TextView textView = ((TextView) pop_view.findViewById(R.id.getpublishlink));
                            textView.setText(R.string.fflist_selected_publish_pop);
                        }
                        else{
                            TextView textView = ((TextView) pop_view.findViewById(R.id.getpublishlink));
                            textView.setText(R.string.fflist_selected_publish_pop2);
                        }
                }else{
                    TextView textView = ((TextView) pop_view.findViewById(R.id.getpublishlink));
                    textView.setText(R.string.fflist_selected_publish_url);
                }
            }
            publish_share_pop.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.arrowshadow2, getTheme()));

            publish_share_pop.setFocusable(true);
            publish_share_pop.setOutsideTouchable(true);
            publish_share_pop.update();
            publish_share_pop.setAnimationStyle(R.style.popwindow_anim_style);
            // 在指定位置

            int location[] = new int[2];
            topView.getLocationOnScreen(location);
            int view_width = topView.getWidth();
            int view_height = topView.getHeight();

            // Gravity 0 treats x and y as absolute screen offsets. The popup's right edge lands on
            // the anchor's horizontal centre, and its bottom sits half the anchor's height above
            // the anchor's top. For example, an anchor at (400,1800) sized 100x120 with a 300x200
            // popup gives x=400-300+50=150 and y=1800-200-60=1540.
            publish_share_pop.showAtLocation(topView, 0, location[0] - pp_width + view_width/2, location[1]-pp_height - view_height/2);
            pop_view.findViewById(R.id.getpublishlink).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if((PSType == PublishShareType.oneFolder) || (PSType == PublishShareType.oneFile)){
                        SetAsPublish(selectedItems[0]);
                        publish_share_pop.dismiss();
                        return;
                    }
                    if(selectedItems != null && selectedItems.length > 0){
                        // More than 32 items only shows a toast and keeps the popup open. 1 to 32
                        // items dismiss it and request the links together.
                        if(selectedItems.length > 32){
                            showToast("You can publish a maximum of 32 files. To publish more, please publish a folder. You can then copy/move files into the folder.");
                        }
                        else {
                            publish_share_pop.dismiss();
                            getFilesPublishLink(selectedItems);
                        }
                    }
                }
            });
            pop_view.findViewById(R.id.downandshare).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only a single folder takes the SetAsShare shortcut. A single file goes
                    // through the generic server share below.
                    if(PSType == PublishShareType.oneFolder){
                        SetAsShare(selectedItems[0]);
                        publish_share_pop.dismiss();
                        return;
                    }
                    if(selectedItems != null && selectedItems.length > 0){
                        // One item shares directly. Two to six share together. More than six only
                        // toasts and leaves the popup open.
                        if(selectedItems.length > 1){
                            if(selectedItems.length > 6){
                                showToast("You can share a maximum of 6 files. To share more, please use public file/folder URLs.");
                            } else {
                                publish_share_pop.dismiss();
                                ShareOtherTypeFiles_server(selectedItems);
                            }
                        }
                        else{
                            publish_share_pop.dismiss();
                            ShareOtherTypeFiles_server(selectedItems);
                        }
                    }

                }

            });

        }
    }


    /**
     * This is the same popup as showPublishSharePopWindow, but it always uses child 4 and the
     * shareselection layout. It has no single-item shortcuts, so every selection goes through the
     * count limits.
     */
    void showPhotoSharePopWindow(final ObjItem[] selectedItems){
        if(bottom_toolbar == null)
            return;

        View topView = null;

        {
            View v = bottom_toolbar.getChildAt(4);
            int  popupWidth   = ViewGroup.LayoutParams.WRAP_CONTENT;
            int  popupHeight  = ViewGroup.LayoutParams.WRAP_CONTENT;
            int popContentID = R.layout.shareselection;

            topView = v;
            LayoutInflater mLayoutInflater = LayoutInflater.from(getBaseContext());
            View pop_view = mLayoutInflater.inflate(popContentID, null, false);
            publish_share_pop = new PopupWindow(pop_view,  popupWidth, popupHeight, true);
            pop_view.measure(0, 0);
            int pp_height = pop_view.getMeasuredHeight();
            int pp_width = pop_view.getMeasuredWidth();
            publish_share_pop.setContentView(pop_view);
            publish_share_pop.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.arrowshadow2, getTheme()));
            publish_share_pop.setFocusable(true);
            publish_share_pop.setOutsideTouchable(true);
            publish_share_pop.update();
            publish_share_pop.setAnimationStyle(R.style.popwindow_anim_style);
            // 在指定位置

            int location[] = new int[2];
            topView.getLocationOnScreen(location);
            int view_width = topView.getWidth();
            int view_height = topView.getHeight();

            publish_share_pop.showAtLocation(topView, 0, location[0] - pp_width + view_width/2, location[1]-pp_height - view_height/2);
            pop_view.findViewById(R.id.getpublishlink).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(selectedItems != null && selectedItems.length > 0){
                        if(selectedItems.length > 32){
                            showToast("You can publish a maximum of 32 files. To publish more, please publish a folder. You can then copy/move files into the folder.");
                        }
                        else {
                            publish_share_pop.dismiss();
                            getFilesPublishLink(selectedItems);
                        }
                    }
                }
            });
            pop_view.findViewById(R.id.downandshare).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(selectedItems != null && selectedItems.length > 0){
                        if(selectedItems.length > 1){
                            if(selectedItems.length > 6){
                                showToast("You can share a maximum of 6 files. To share more, please use public file/folder URLs.");
                            } else {
                                publish_share_pop.dismiss();
                                ShareOtherTypeFiles_server(selectedItems);
                            }
                        }
                        else{
                            publish_share_pop.dismiss();
                            ShareOtherTypeFiles_server(selectedItems);
                        }
                    }

                }

            });

        }
    }


    /**
     * Null entries are skipped, and the IDs are joined with commas and split again. The array
     * passed on holds the remaining IDs in selection order.
     */
    public void getFilesPublishLink(final ObjItem[] selectedItems){
        int count = 0;
        String IDStr = "";
        for (ObjItem obj : selectedItems) {
            if (obj == null) {
            } else {
                if (count == 0)
                    IDStr += obj.ObjID;
                else
                    IDStr += "," + obj.ObjID;
                count++;
            }
        }
        publishFilesByIDS(IDStr.split(","));
    }

    /**
     * Sort is handled before the fragment null check, so it works without a fragment. The branches
     * are separate ifs rather than else-ifs. Each rid matches at most one branch only because the
     * drawable IDs differ.
     */
    private void clickBottomBarID_album_server(int rid, View view) {
        if (rid == LocalResource.getInstance().GetDrawableID("menu_sort_normal").intValue())
        {
            this.SortItem_album("SORT_FIELD_ALBUM_SERVER");
        }
        if(serverFolderFragment == null || serverFolderFragment.albumFileListAdapter == null)
            return;
        if (rid == LocalResource.getInstance().GetDrawableID("menu_publish_normal").intValue()) {
            ObjItem[] selectedItems = serverFolderFragment.GetSelectedItems();
            if (selectedItems == null || serverFolderFragment.albumFileListAdapter == null || serverFolderFragment.albumFileListAdapter.mCheckStates == null || serverFolderFragment.albumFileListAdapter.mCheckStates.size() <= 1) {
                if (selectedItems != null && selectedItems.length > 0) {
                    if(selectedItems.length > 0){
                        if(getCurrentObjPermission(selectedItems[0])==7)
                            SetAsPublish(selectedItems[0]);//Publish
                        else
                            showToast(LocalResource.getInstance().GetStringID("sys_info_nopermission").intValue());
                        return;
                    }
                }
            }
            showToast(getString(LocalResource.getInstance().GetStringID("fflist_action_selecteonefileforpublish")));
        }
        if (rid == LocalResource.getInstance().GetDrawableID("menu_shar_third_normal").intValue())
        {
            if(!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            final ObjItem[] selectedItems = serverFolderFragment.GetSelectedItems();
            // An empty check-state map prompts for a selection. Otherwise the popup opens only if
            // GetSelectedItems returned something.
            if (serverFolderFragment != null && serverFolderFragment.albumFileListAdapter != null && serverFolderFragment.albumFileListAdapter.mCheckStates != null && serverFolderFragment.albumFileListAdapter.mCheckStates.size() <= 0) {
                showToast("Please select at least one file to publish / share!(long press to select)");
            }
            else if (selectedItems != null && selectedItems.length > 0) {
                showPublishSharePopWindow(selectedItems,PublishShareType.none);

            }
        }
        if (rid == LocalResource.getInstance().GetDrawableID("menu_delete_normal").intValue())
        {
            if(!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            final ObjItem[] selectedItems = serverFolderFragment.GetSelectedItems();
            if(selectedItems != null && selectedItems.length > 0){
                // The refresh callback posts its work to the UI thread. There it removes the
                // cached photo rows by path, then clears the checks and the selection UI, and
                // finally rebinds the current path so the deleted items disappear.
                DeleteFiles(selectedItems,new OperateCallback() {
                    @Override
                    public void refresh() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                for (ObjItem f : selectedItems)
                                {
                                    new ObjItemDBCache_photos(FileFolderListADESBase.this).deleteFilebyPath(f.getObjPath());
                                }
                                serverFolderFragment.albumFileListAdapter.mCheckStates.clear();
                                refreshSelectedUI(true);
                                if(serverFolderFragment != null){
                                    serverFolderFragment.bindData(currentPath, false);
                                }
                            }
                        });
                    }
                });
            }
            else{
                showToast(getString(LocalResource.getInstance().GetStringID("fflist_delete_emptyselected")) + "(long press to select)");
            }
        }
        if ((rid == LocalResource.getInstance().GetDrawableID("menu_copy_normal").intValue()) || (rid == LocalResource.getInstance().GetDrawableID("menu_cut_normal").intValue()))
        {
            if(!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            ObjItem[] selectedItems = serverFolderFragment.GetSelectedItems();
            if(selectedItems != null && selectedItems.length > 0){
                // The clicked drawable picks the clipboard action. Copy and Cut share this branch.
                Copy(serverFolderFragment.GetSelectedItems(),
                        LocalResource.getInstance().GetDrawableID("menu_copy_normal").intValue() == rid ?
                                Clipboard.OperationAction.Copy :Clipboard.OperationAction.Cut);
                // The checks are cleared after the clipboard is filled, so the copied selection is
                // captured first.
                runOnUiThread(new Runnable() {
                    public void run() {
                        serverFolderFragment.albumFileListAdapter.mCheckStates.clear();
                        serverFolderFragment.albumFileListAdapter.notifyDataSetChanged();
                        refreshSelectedUI(true);
                    }
                });
            }
            else{
                showToast("Please select some files firstly! (long press to select)");
            }
        }
        if (rid == LocalResource.getInstance().GetDrawableID("menu_refresh_normal").intValue())
        {
            if(!NetworkManager.GetInternetState()) {
                showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                return;
            }
            this.albumRefresh_server(view);
        }
    }


    //endregion
}
