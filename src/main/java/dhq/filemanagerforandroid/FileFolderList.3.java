package dhq.filemanagerforandroid;
import android.app.Service;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import dhq.InterFace.DoActionStateCallBack;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.ILogOff;
import dhq.common.data.ObjItem;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.ui.gallerywidget.BasePagerAdapter;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.xlog.XLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Drag handler for a floating view. The bounds it ends on are kept in the margin fields so the
 * position can be restored, and are reset when the orientation changes.
 */
public class FileFolderList  extends FileFolderListADESBase implements ILogOff,View.OnTouchListener,ShowStateCallBack,DoActionStateCallBack, TransferTaskListInterface {

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        int ea = event.getAction();
        final int MIDDLE_TOPBAR_HEIGHT=160;

        // The screen size is read again on every event, so clamping follows the current
        // orientation. The usable height leaves out 160dp for the top bar.
        Display dis = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        dis.getSize(point);
        mScreenWidth = point.x;
        mScreenHeight = point.y-dip2px(mContext,MIDDLE_TOPBAR_HEIGHT);

        switch (ea){
            case MotionEvent.ACTION_DOWN:
                // Raw (screen) coordinates are used because the view moves under the finger, so
                // view-relative coordinates would shift with every layout.
                lastX= (int) event.getRawX();
                lastY= (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX= (int) event.getRawX()-lastX;
                int deltaY= (int) event.getRawY()-lastY;
                // Shift all four edges by the same delta so the view keeps its width and height.
                int left = arg0.getLeft()+ deltaX;
                int bottom=arg0.getBottom()+ deltaY;
                int right=arg0.getRight()+deltaX;
                int top=arg0.getTop()+deltaY;
                // keep the dragged view inside the usable screen area
                if(left<0)
                {
                    left=0;
                    right = left +arg0.getWidth();
                }
                if(top<0)
                {
                    top=0;
                    bottom=top+arg0.getHeight();
                }
                // The right and bottom checks run last, so if the view is larger than the screen
                // they win and left or top ends up negative.
                if(right>mScreenWidth)
                {
                    right=mScreenWidth;
                    left=right-arg0.getWidth();
                }
                if(bottom>mScreenHeight)
                {
                    bottom=mScreenHeight;
                    top=bottom-arg0.getHeight();
                }

                arg0.layout(left, top, right, bottom);
                // Store the last point after each move so the next delta is counted from here and
                // not from ACTION_DOWN.
                lastX= (int) event.getRawX();
                lastY= (int) event.getRawY();
                topMargin=top;
                leftMargin=left;
                rightMargin=right;
                bottomMargin=bottom;
                arg0.postInvalidate();
                break;
            default:
                break;
        }


        // Returning false leaves the event unconsumed, so other handlers on the view still receive
        // it.
        return false;
    }

    /**
     * Last raw touch point, in pixels, for the drag in onTouch.
     */
    int lastX;
    int lastY;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The saved drag bounds were clamped against the old screen size, so they are set to -1 on
        // a switch to either landscape or portrait.
        if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
        {
            topMargin=-1;
            leftMargin=-1;
            rightMargin=-1;
            bottomMargin=-1;
        }
        else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        {
            topMargin=-1;
            leftMargin=-1;
            rightMargin=-1;
            bottomMargin=-1;
        }
        if (oneFolderFragment!=null && oneFolderFragment.albumFileListAdapter!=null){
            oneFolderFragment.albumFileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the long-press action menu for a single item or for the current multi-selection. Which
     * entries appear depends on the permission code of the object and on what is selected.
     */
    private void OnLongClick(final ObjItem obj) {

        Vibrator vibrator = (Vibrator)this.getSystemService(Service.VIBRATOR_SERVICE);
        if(vibrator!=null)vibrator.vibrate(35);

        final List<String> listChoices=new ArrayList<String>();

        int permissionCode=getCurrentObjPermissionOfSupper(obj);

        // Copy needs a code above 3. Cut and delete need exactly 7. The share entries below accept
        // 3 as well, so code 3 can share but not copy.
        if(permissionCode > 3)
        {
            listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_copy")));
        }

        if(permissionCode==7)
        {
            listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_cut")));
            listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_delete")));
        }

        // Paths starting with two backslashes never get share entries.
        if(permissionCode >= 3&&(!obj.ObjPath.startsWith("\\\\"))) {
            // Share and publish entries appear only when more than one item is selected and none
            // of them is a folder.
            if (arrayAdapter != null && BasePagerAdapter.listSelected!=null && BasePagerAdapter.listSelected.size()>1)
            {
                ObjItem[] items = arrayAdapter.GetSelectedItems();
                int folderCount=0;
                try {
                    // object type 0 is a folder
                    for (ObjItem item : items) {
                        if (item.getObjType() == 0)folderCount++;
                    }
                }catch (Exception ex){
                    XLog.logINFOToFile("FFlist",ex.getMessage());
                    ex.printStackTrace();
                }

                if(folderCount==0){
                    if(this.dataSourceType == DataSourceType.CloudStorage)
                    {
                        listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_url")));
                        listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_files")));
                    }
                    else
                        listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_pop")));
                }

            }
        }

        // The cache entry needs cloud storage, API level 26 or higher and a multi-selection. The
        // same entry is added whatever mix of files and folders is selected.
        if(permissionCode >= 3&&obj.DataSource == DataSourceType.CloudStorage && android.os.Build.VERSION.SDK_INT >= 26)
        {
            if (arrayAdapter != null && BasePagerAdapter.listSelected!=null && BasePagerAdapter.listSelected.size()>1) {
                ObjItem[] items = arrayAdapter.GetSelectedItems();
                int folderCount=0;
                int otherCount=0;
                for(ObjItem item:items){
                    if(item.getObjType()== 0){
                        folderCount++;
                    }else{
                        otherCount++;
                    }
                }

                if(folderCount==0){
                    listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")));
                }else if(otherCount==0){
                    listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")));
                }else{
                    listChoices.add(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")));
                }

            }
        }

        String[] lstItems = new String[listChoices.size()];
        int indexItem=0;
        for(String item:listChoices){
            lstItems[indexItem]=item;
            indexItem++;
        }
        ArrayAdapter<String> choiceList=new ArrayAdapter<String>(mContext, LocalResource.getInstance().GetLayoutID("customdialoglistitem"),lstItems);

        AlertDialog.Builder selectDialog=new AlertDialog.Builder(mContext);
        if (arrayAdapter != null && BasePagerAdapter.listSelected!=null && BasePagerAdapter.listSelected.size()>1) {
            ObjItem[] items = arrayAdapter.GetSelectedItems();
            int folderCount=0;
            int otherCount=0;
            for(ObjItem item:items){
                if(item.getObjType()== 0){
                    folderCount++;
                }else{
                    otherCount++;
                }
            }
            // Example: 2 files and 1 folder gives "2 files and 1 folder selected".
            String title;
            if(folderCount==0){
                title=String.format("%s files selected",otherCount);
            }else if(otherCount==0){
                title=String.format("%s folders selected",folderCount);
            }else{
                title=String.format("%s%s and %s%s selected",otherCount,otherCount>1?" files":" file",folderCount,folderCount>1?" folders":" folder");
            }
            selectDialog.setTitle(title);
        }else{
            selectDialog.setTitle(obj.ObjName);
        }

        // With an empty list the dialog shows only the title and the Cancel button.
        selectDialog.setAdapter(choiceList,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The picked entry is matched by its displayed text, so every entry needs a
                // distinct localized string.
                String selecteItem=listChoices.get(which);
                if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_publish_url")))){
                    // Publishing is limited to 32 items. The selection is cleared whether or not
                    // the publish runs.
                    if(arrayAdapter.GetSelectedItems().length>32)
                    {
                        FileFolderList.this.showToast("You can publish a maximum of 32 files. To publish more, please publish a folder. You can then copy/move files into the folder.");
                    }else{

                        FileFolderList.this.getFilesPublishLink(arrayAdapter.GetSelectedItems());
                    }

                    arrayAdapter.DisSelectAll();
                }

                // This is a separate if, not part of the else-if chain below, so it is checked for
                // every choice.
                if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_files")))){
                    FileFolderList.this.ShareOtherTypeFiles_server(arrayAdapter.GetSelectedItems());
                    arrayAdapter.DisSelectAll();
                }

                if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_copy")))){
                    FileFolderList.this.Copy(arrayAdapter.GetSelectedItems(),Clipboard.OperationAction.Copy);
                    arrayAdapter.DisSelectAll();
                }else if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_cut")))){
                    FileFolderList.this.Copy(arrayAdapter.GetSelectedItems(),Clipboard.OperationAction.Cut);
                    arrayAdapter.DisSelectAll();
                }else if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_delete")))){
                    final ObjItem[] selectedObj = arrayAdapter.GetSelectedItems();
                    if (selectedObj == null || selectedObj.length<=0) {
                        String info = getString(LocalResource.getInstance().GetStringID("fflist_delete_emptyselected"));
                        FileFolderList.this.showToast(info);
                    }else{
                        FileFolderList.this.DeleteObjItems(selectedObj,true);
                    }

                } else if(selecteItem.equalsIgnoreCase(mContext.getString(LocalResource.getInstance().GetStringID("fflist_selected_share_pop")))){

                    // The network check uses currentObjItem, not the long-pressed obj. Local
                    // storage needs no connection.
                    if(currentObjItem.DataSource!= DataSourceType.LocalStorage && !NetworkManager.GetInternetState()){
                        FileFolderList.this.showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }
                    final ObjItem[] selectedobj = arrayAdapter.GetSelectedItems();
                    // More than one selected item goes through the server share path and returns.
                    if(selectedobj!=null && selectedobj.length>1){
                        FileFolderList.this.ShareOtherTypeFiles_server(arrayAdapter.GetSelectedItems());
                        arrayAdapter.DisSelectAll();
                        return;
                    }
                    if (selectedobj != null && selectedobj.length>0) {
                        // With a smaller selection, only the first folder is shared, and only with
                        // permission 7. If no selected item is a folder, nothing happens.
                        for(ObjItem oi : selectedobj){
                            if(oi.ObjType == 0){
                                int permit=FileFolderList.this.getCurrentObjPermission(oi);
                                if (permit == 7) {
                                    FileFolderList.this.SetAsShare(oi);
                                } else {
                                    FileFolderList.this.showToast(LocalResource.getInstance().GetStringID("sys_info_nopermission"));
                                }
                                break;
                            }
                        }
                    }else{
                        String info = getString(LocalResource.getInstance().GetStringID("fflist_action_selecteonefolder"));
                        FileFolderList.this.showToast(info);
                    }
                } else if (selecteItem.equals(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")))
                        ||selecteItem.equals(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")))
                        ||selecteItem.equals(mContext.getString(LocalResource.getInstance().GetStringID("menu_cache")))) {
                    // Caching always needs a connection. The label of the chosen entry is passed
                    // on as is.
                    if(!NetworkManager.GetInternetState()){
                        FileFolderList.this.showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
                        return;
                    }
                    CacheDirectory(selecteItem);
                }

            }
        });
        selectDialog.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        selectDialog.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        selectDialog.create().show();
    }
}
