package dhq.filemanagerforandroid;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import dhq.adapter.Adapter_FilListBase2;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.io.File;

public abstract class FileFolderListADESBase extends FileFolderListAlbums {

    protected Adapter_FilListBase2 arrayAdapter = null;
    
    /**
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// A configuration change dismisses the publish/share popup if it is showing, so it does
    	// not stay on screen over the changed layout.
    	super.onConfigurationChanged(newConfig);

        if(publish_share_pop!=null&&publish_share_pop.isShowing()){
            publish_share_pop.dismiss();
        }
    }

    private class SortButtonOnClick implements DialogInterface.OnClickListener {
    	
    	
    	private int index;
		SortButtonOnClick(int indexClick)
    	{
    		index=indexClick;
    	}
		
		/**
		 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
		 */
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			boolean isdirection=true;
			// A value of 0 or more is a list row; negative values are the dialog buttons.
			if (arg1>=0) {
		        // a list item only selects the sort field; it is saved when a button is pressed
		        index=arg1;
		        return;
		    } else if (arg1==-1) {//进行确定操作  
		    	isdirection=true;
		 
		    }else if (arg1==-3) {//进行取消操作  
		    	return;  
		    }else {
		    	isdirection=false;  
		    }
			
			SystemSettings systemSettingsObject_Field=new SystemSettings(getApplicationContext()) ;
			systemSettingsObject_Field.UpdateKey("SORT_FIELD",""+index);
			systemSettingsObject_Field.Close();
			
			SystemSettings systemSettingsObject_Direction=new SystemSettings(getApplicationContext()) ;

			int direction=0;
			
			if (isdirection) {
				direction=1;
			}else {
				direction=0;
			}
			
			systemSettingsObject_Direction.UpdateKey("SORT_DIRECTION",""+direction);
			systemSettingsObject_Direction.Close();
			
			// The list is rebound only after both SORT_FIELD and SORT_DIRECTION are written, so it
			// reads the new pair.
			bindData(currentPath, false);
			
		}
		
    }


   /**
    * A null current object means a new folder is created under mParentObject; otherwise the
    * current object is renamed.
    */
   private class ModifyFileFolderNameOnClickImp implements DialogInterface.OnClickListener {

        private final ObjItem mParentObject;
        private final ObjItem mCurrentObject;
        private final EditText meditText;
        
        private final Context mContext;
        String parentPath;
        String newObjName;

        ModifyFileFolderNameOnClickImp(Context context,AlertDialog.Builder builderDialog, ObjItem parentObject, ObjItem currentObject, EditText editText) {
        	mParentObject=parentObject;
            mCurrentObject=currentObject;
        	meditText=editText;
        	mContext=context;
        }

		@Override
		public void onClick(DialogInterface dialog, int which) {
            // arrayAdapter can be null, so it is checked before clearing the selection.
            if(arrayAdapter!=null) {
                arrayAdapter.DisSelectAll();
            }
            HideKeyboard();
            newObjName = meditText.getText().toString().trim();
            // The name is trimmed first, so input made only of spaces is rejected as empty.
            if (newObjName.equals("")) {
                showToast(LocalResource.getInstance().GetStringID("fflist_valid_foldername_invalid"));
                return;
            } else if (!StringUtil.IsValidName(newObjName)) {
                showToast(LocalResource.getInstance().GetStringID("fflist_valid_foldername_invalid"));
                return;
            }
            parentPath = "";
            
            if (mCurrentObject != null) {

                // Renaming to the same name, ignoring case, does nothing.
                if (mCurrentObject.ObjName.equalsIgnoreCase(newObjName)){
                    return;
                }
                parentPath = mCurrentObject.ObjPath;
                String queryFilePath ;
                // ObjType 1 is a file
                if( mCurrentObject.ObjType == 1){

                    ObjItem objItemExsit=null;
                    ObjItemDBCache itemCache = new ObjItemDBCache(mContext);
                    // Cloud paths are joined with "\" and checked against the DB cache. Local
                    // paths are joined with "/" and checked on the file system.
                    if(currentObjItem.DataSource == DataSourceType.CloudStorage){
                        queryFilePath = PathUtil.GetParentsFolder(parentPath)+"\\"+newObjName;
                        objItemExsit = itemCache.GetSingleItemByPath(queryFilePath);
                    }else {
                        queryFilePath = PathUtil.GetParentsFolder(parentPath)+"/"+newObjName;
                        File cloudFile = new File(queryFilePath);
                        if (cloudFile.exists()) {
                            objItemExsit = new ObjItem();
                            objItemExsit.ObjName = currentPath;
                            objItemExsit.ObjPath = queryFilePath;
                            objItemExsit.ObjType = 1;
                            objItemExsit.DataSource = DataSourceType.LocalStorage;
                        }
                    }
                    itemCache.Close();
                    if (objItemExsit != null) {

                        AlertDialog.Builder builderDialog = new AlertDialog.Builder(mContext);
                        builderDialog.setIcon( LocalResource.getInstance().GetDrawableID("icon").intValue());
                        builderDialog.setTitle(LocalResource.getInstance().GetStringID(
                                "neweditfile_samefile_title").intValue());
                        builderDialog.setMessage(LocalResource.getInstance().GetStringID("neweditfile_samefile_info").intValue());
                        builderDialog.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes").intValue(),
                                new DialogInterface.OnClickListener() {           
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                        builderDialog.create().show();
                        dialog.dismiss();
                        return;
                    }
                    // EditFile runs off the UI thread. Its result goes back to mHandler_FMABase as
                    // message 231, after the item's caches have been updated to the new name.
                    new Thread(
                            new Runnable(){
                                @Override
                                public void run(){
                                    FuncResult<Boolean> uiRefreshObj= fileAPI.EditFile(parentPath, newObjName,"","");
                                    Message msg=mHandler_FMABase.obtainMessage();
                                    msg.what = 231;
                                    msg.obj=uiRefreshObj;
                                    Bundle data = new Bundle();
                                    data.putString("parentPath",mParentObject.ObjPath);
                                    msg.setData(data);
                                    mCurrentObject.updateFileCaches(newObjName);
                                    mHandler_FMABase.sendMessage(msg);
                                }
                            }
                    ).start();
                    dialog.dismiss();
                    return;
                }
            } else {
                // For a new folder, parentPath becomes the full path of the folder to create. The
                // emptied newObjName then means "create": the duplicate check below uses
                // parentPath as is, and the empty name is what NewEditFolder receives.
                if(mParentObject.ObjPath.endsWith("\\") == true)
                    parentPath = mParentObject.ObjPath+newObjName;
                else
                    parentPath = mParentObject.ObjPath+ "\\"+newObjName;
                newObjName = "";
            }
            // Folder renames also reach this point, and they check the sibling path with the new
            // name.
            String queryFilePath = parentPath;
            if(!newObjName.equals(""))
                queryFilePath = PathUtil.GetParentsFolder(parentPath) + "\\" + newObjName;
            ObjItemDBCache itemCache = new ObjItemDBCache(mContext);
            ObjItem objItemExsit = itemCache.GetSingleItemByPath(queryFilePath);
            itemCache.Close();
            if(objItemExsit != null){
                popUpDialogTip(LocalResource.getInstance().GetStringID("neweditfile_samefolder_title"),LocalResource.getInstance().GetStringID("neweditfile_samefolder_info"),LocalResource.getInstance().GetStringID("button_yes"));
            	dialog.dismiss();
                return;
            }
            new Thread(
                new Runnable(){

                    @Override
                    public void run() {

                        // oldName is the text after the last "\". For example, "\Docs\Old" gives
                        // "Old". On create, this is the new folder's own name.
                        int pathIndex=parentPath.lastIndexOf("\\");
                        String oldName=parentPath.substring(pathIndex+1);

                        // The result goes back as message 233, with the old and new paths and
                        // names in the bundle.
                        FuncResult<Long> uiRefreshObj= fileAPI.NewEditFolder(parentPath, newObjName);
                        Message msg=mHandler_FMABase.obtainMessage();
                        msg.what = 233;
                        msg.obj=uiRefreshObj;
                        Bundle data = new Bundle();
                        data.putString("objPath",mParentObject.ObjPath);
                        data.putString("oldpath",parentPath);
                        data.putString("newpath",mParentObject.ObjPath+"\\"+newObjName);

                        data.putString("oldname",oldName);
                        data.putString("newname",newObjName);
                        msg.setData(data);
                        mHandler_FMABase.sendMessage(msg);
                    }}
            ).start();
            dialog.dismiss();
        }
    }

    private class ButtonOnClickBySort implements DialogInterface.OnClickListener {
    	 String Sort_Field;
    	 int presentID;
    	 ButtonOnClickBySort(int checkid,String sortfield)
     	{
    	  	 presentID=checkid;
    	  	 Sort_Field=sortfield;
     	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			 // Any index above 1 is clamped to 1, so only 0 or 1 is ever stored. Negative button
			 // values are ignored.
			 if(which>1 )
		     {
				 which=1; 
		     }
			 
		    if (which>=0)  
		    {
	    		// Picking the option that is already selected closes the dialog without saving.
	    		if (presentID==which){
	    			dialog.dismiss(); 
	    			return;
	    		}  
		        SystemSettings systemSettings = new SystemSettings(getApplicationContext());  
		        systemSettings.UpdateKey(Sort_Field,""+which);
		        systemSettings.Close();  
		        // An album sort reloads the open album folder when CurrentPath is set. Otherwise
		        // it refreshes the whole album list.
		        if (Sort_Field.equalsIgnoreCase("SORT_FIELD_ALBUM")){
					if (oneFolderFragment.CurrentPath!=null&&!"".equalsIgnoreCase(oneFolderFragment.CurrentPath)){
						oneFolderFragment.bandPageData(oneFolderFragment.CurrentPath);
					}else {
						albumRefresh(null);
					}
			 	 }else {
					if (serverFolderFragment != null)
						serverFolderFragment.bindData(currentPath, false);
				 }
		        dialog.dismiss();  
		    }
			
		}
    	
    }

    /**
     * A long press forwards a click to the row's "more" icon and returns true, so the press is
     * consumed. The casts and child indexes (1, 0, 0, 1) must match the list row layout, or a
     * ClassCastException or NullPointerException is thrown.
     */
    static class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
		                               int arg2, long arg3) {
			LinearLayout holder = (LinearLayout)arg1;
			if (holder == null) {
			    return false;
			 }
			 RelativeLayout item1 = (RelativeLayout)holder.getChildAt(1);
			LinearLayout item2 = (LinearLayout)item1.getChildAt(0);
			 RelativeLayout item3 =  (RelativeLayout)item2.getChildAt(0);
			IconTextView MoreItem =  (IconTextView)item3.getChildAt(1);
			MoreItem.performClick();
			return true;
		}
		
	}
	
	/**
	 * The thumbnail variant reaches the "more" icon as child 2 of the root's child 4. Those
	 * indexes must match the thumbnail layout.
	 */
	static class FileItemLongClickListener_thumb implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			RelativeLayout holder = (RelativeLayout) arg1;
			if (holder == null) {
				return false;
			}

			RelativeLayout MoreItem = (RelativeLayout) holder.getChildAt(4);
			IconTextView imageView = (IconTextView)MoreItem.getChildAt(2);
			imageView.performClick();
			return true;
		}

	}

    enum PublishShareType{
        oneFolder,oneFile,onlyFolders,onlyFiles,bothContains,noData,none
    }
    PopupWindow publish_share_pop;

}
