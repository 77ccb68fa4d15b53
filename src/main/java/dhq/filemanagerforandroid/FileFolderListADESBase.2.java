package dhq.filemanagerforandroid;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import dhq.adapter.Adapter_FilListBase2;
import dhq.adapter.SimpleAdapter_toolbar;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.ui.VerdanaTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PermissionUtil;
import dhq.common.util.fileencryption.FileKeys;
import dhq.data.FolderView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FileFolderListADESBase extends FileFolderListAlbums {

	protected Adapter_FilListBase2 arrayAdapter = null;
	SimpleAdapter_toolbar adapter_toolbar;
	protected boolean fromRequestPermission=false;

	protected SyncTab syncTab;

	protected int totalListCount=0;

	/**
	 * Classifies the current selection for the share action. onlyFolders and bothContains are
	 * refused, and oneFolder is refused for local storage.
	 */
	enum PublishShareType{
		oneFolder,
		oneFile,
		onlyFolders,
		onlyFiles,
		bothContains,
		noData,
		none

	}

	/**
	 * Dispatches on the drawable ID of the tapped toolbar icon. Disabled icons use different IDs
	 * that no branch matches, so tapping them does nothing. The IDs are distinct, so at most one
	 * branch runs per tap.
	 */
	private void clickBottomBarID(int ID) {
		if(ID == LocalResource.getInstance().GetDrawableID("menu_share2_normal")) {
			//Share to other people
			if (currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			ObjItem[] objItems = arrayAdapter.GetSelectedItems();
			if (objItems == null || objItems.length == 0) {
				if (currentObjItem.DataSource == DataSourceType.LocalStorage) {
					showToast(getString(LocalResource.getInstance().GetStringID("fflist_select_files_firstly2")));
				} else {
					showToast(getString(LocalResource.getInstance().GetStringID("fflist_select_files_firstly")));
				}
			}else{
				FileFolderListADESBase.PublishShareType PSType = getPublishShareType();
				// Any selection containing a folder is refused for sharing. Local storage gets its
				// own message even when only folders are selected.
				if(PSType==FileFolderListADESBase.PublishShareType.onlyFolders || PSType==FileFolderListADESBase.PublishShareType.bothContains ){
					//folders can't share(folder + files)
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_select_files_tips")));
					LayoutInflater inflater = getLayoutInflater();
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fflist_select_files_tips, null);
					if (currentObjItem.DataSource == DataSourceType.LocalStorage) {
						VerdanaTextView aboutusInfo = layout.findViewById(R.id.aboutus_info);
						aboutusInfo.setText(R.string.fflist_select_files_tips_content3);
					}else if(PSType== FileFolderListADESBase.PublishShareType.onlyFolders){
						VerdanaTextView aboutusInfo = layout.findViewById(R.id.aboutus_info);
						aboutusInfo.setText(R.string.fflist_select_files_tips_content4);
					}
					builder.setView(layout);
					builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_ok"), (dialog, which) -> {
						dialog.dismiss();
						HideKeyboard();
					});
					builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
					builder.create().show();
				}else if(PSType== FileFolderListADESBase.PublishShareType.oneFolder && currentObjItem.DataSource==DataSourceType.LocalStorage){
					//Local folders can't upload
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_select_files_tips")));
					LayoutInflater inflater = getLayoutInflater();
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fflist_select_files_tips, null);
					if (currentObjItem.DataSource == DataSourceType.LocalStorage) {
						VerdanaTextView aboutusInfo = layout.findViewById(R.id.aboutus_info);
						aboutusInfo.setText(R.string.fflist_select_files_tips_content3);
					}
					builder.setView(layout);
					builder.setNegativeButton(LocalResource.getInstance().GetStringID("button_ok"), (dialog, which) -> {
						dialog.dismiss();
						HideKeyboard();
					});
					builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
					builder.create().show();
				}else{
					ObjItem item = objItems[0];
					// The first selected item's DataSource decides the share path for the whole
					// selection.
					if(item!=null &&  item.DataSource ==DataSourceType.CloudStorage){
						showPublishSharePopWindow(objItems,PSType);
					}else {
						ShareOtherTypeFiles_server(objItems);
					}
				}
			}
		}
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_newfolder_normal"))){
			if (currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			NewEditFolder(currentObjItem,null);
		}
		if(ID==LocalResource.getInstance().GetDrawableID("menu_newfile_normal")){
			AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
			if(!AppBase.canUseLocalStorage && currentObjItem.DataSource==DataSourceType.LocalStorage){
				// This overload raises a request with code 101. fromRequestPermission records that
				// a request is pending. File creation is not attempted until a later tap.
				AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
				fromRequestPermission = !AppBase.canUseLocalStorage;
			}else {
				if (currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
					showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
					return;
				}
				// The encrypted folder prefix is compared case-insensitively. With no encryption
				// key set, the user is sent to set one instead of creating a file.
				if (currentObjItem.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase()) && FileKeys.getEncryptKey().equalsIgnoreCase("")) {
					goSetEncryptionKeyTip("newfile", 3);
				} else {
					createNewFileSelection();
				}
			}
		}
		if(ID== (LocalResource.getInstance().GetDrawableID("menu_sort_normal"))){
			SortItem();
		}
		//show the right view after choice
		if(ID==LocalResource.getInstance().GetDrawableID("menu_view_thumb_normal")
				|| ID==LocalResource.getInstance().GetDrawableID("menu_view_detail_normal")){
			SystemSettings settings=new SystemSettings(this.getApplicationContext());
			// Written before changeView() runs, so the stored value reflects currentViewMode as it
			// stands at this point.
			settings.UpdateKey("FFLIST_VIEW",(currentViewMode==FolderView.Detail ? "1":"0")+"");
			settings.Close();
			changeView();
			bindData(currentPath,false);
		}
		//Select all
		if(ID==LocalResource.getInstance().GetDrawableID("menu_selectall_normal")){
			// Acts as a toggle. It relies on totalListCount matching the number of items in the
			// adapter; otherwise it never deselects.
			if(arrayAdapter.GetSelectedCount()==totalListCount){
				arrayAdapter.DisSelectAll();
			}else {
				arrayAdapter.SelectAll();
			}
		}
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_refresh_normal"))){
			if (currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			if(currentObjItem.DataSource==DataSourceType.LocalStorage) {
				AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
				if(!AppBase.canUseLocalStorage){
					AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
					fromRequestPermission = !AppBase.canUseLocalStorage;
				}
			}
			bindData(currentPath,true,true);
		}
		//Upload
		if(ID==LocalResource.getInstance().GetDrawableID("menu_upload_normal")){
			//Upload selected files.
			if(!NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
			if(!AppBase.canUseLocalStorage){
				// Unlike the new file branch, upload stops here after raising the request.
				AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
				fromRequestPermission = !AppBase.canUseLocalStorage;
				return;
			}
			if (currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}

			if (ApplicationBase.getInstance().Customer.IsLogon()) {
				// Cloud view uploads into the current folder. Local view pushes the selected local
				// files to currentCloudObjItem, which must already be chosen.
				if (dataSourceType == DataSourceType.CloudStorage) {
					// Uploads into the encrypted area require an encryption key first.
					if(currentCloudObjItem != null && currentCloudObjItem.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase()) && FileKeys.getEncryptKey().equalsIgnoreCase("")){
						goSetEncryptionKeyTip("uploaded",2);
						return;
					}
					uploadFileAction();
				} else {
					//Upload selected local files to the current cloud folder
					String strTemp = getString(LocalResource.getInstance().GetStringID("fflist_action_selectdestination"));
					if (currentCloudObjItem == null) {
						showToast(strTemp);
					} else {
						ObjItem[] objItems = arrayAdapter.GetSelectedItems();
						if (objItems != null && objItems.length > 0) {
							TryUploadLocalFiles(objItems);
						} else {
							showToast(getString(LocalResource.getInstance().GetStringID("fflist_action_emptyselected")));
						}
					}
				}

			} else {
				PopupLogonAlarm();
			}

		}
		//Copy or cut selected items.
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_copy_normal"))|| ID==LocalResource.getInstance().GetDrawableID("menu_cut_normal")){
			if(currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			// The same branch serves both icons; the ID picks Copy or Cut. The selection is
			// cleared afterwards.
			Copy(arrayAdapter.GetSelectedItems(), LocalResource.getInstance().GetDrawableID("menu_copy_normal")==ID?Clipboard.OperationAction.Copy:Clipboard.OperationAction.Cut);
			arrayAdapter.DisSelectAll();
		}
		//Paste what ever user has.
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_paste_normal"))){
			Paste(currentObjItem);
		}
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_delete_normal"))){
			if(currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			//Delete selected items.
			ObjItem[] objItems=arrayAdapter.GetSelectedItems();
			if(objItems==null || objItems.length==0) {
				showToast(getString(LocalResource.getInstance().GetStringID("fflist_delete_emptyselected")));
				return;
			}
			DeleteObjItems(objItems, true);
		}
		//Show progress bar
		if(ID==LocalResource.getInstance().GetDrawableID("menu_manage_normal")
				|| ID==(LocalResource.getInstance().GetDrawableID("menu_manage_normal2"))){
			ShowProgressBar(getString(LocalResource.getInstance().GetStringID("TransferListBase_load_tip")));
			Intent intent=new Intent();
			// Request code 9 identifies the transfer center result.
			startActivityForResult(GetDestActiIntent("TransferCenter"), 9);
		}
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_dropbox_normal"))){
			if(currentObjItem.DataSource != DataSourceType.LocalStorage && !NetworkManager.GetInternetState()) {
				showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				return;
			}
			//get first selected operation
			ObjItem[] objItems=arrayAdapter.GetSelectedItems();
			// Together these tests hold only when exactly one item is selected.
			if((objItems==null ||objItems.length <=1) && objItems!=null && objItems.length >0)//Only select one item can do this.
			{
				//loop to find one folder
				for(ObjItem item : objItems) {
					if(item.ObjType==0) {
						if(getCurrentObjPermission(item)==7){
							SetAsDropbox(item);
						}else {
							showToast(LocalResource.getInstance().GetStringID("sys_info_nopermission"));
						}
						// Returns on the first match, so the toast below only appears when no
						// selected item has ObjType 0.
						return;
					}
				}
			}
			showToast(getString(LocalResource.getInstance().GetStringID("fflist_action_selecteonefolderfordropbox")));
		}
		//Put the selected item to my public share. Only select a folder.
		if(ID==(LocalResource.getInstance().GetDrawableID("menu_publish_normal"))){
			ObjItem[] objItems=arrayAdapter.GetSelectedItems();
			// True only for exactly one selected item; a null or multi-item selection falls
			// through to the toast.
			if((objItems==null || objItems.length <=1) && objItems!=null && objItems.length>0){
				if(objItems.length>0){//only select one item
					ObjItem item= objItems[0];
					if(getCurrentObjPermission(item)==7){
						SetAsPublish(item);
					}else {
						showToast(LocalResource.getInstance().GetStringID("sys_info_nopermission"));
					}
					return;
				}
			}
			showToast(getString(LocalResource.getInstance().GetStringID("fflist_action_selecteonefolderforpublish")));
		}
	}

	//Add bottom menu icon
	protected void addBottomToolMenu(){
		this.bottom_toolbar=(GridView)findViewById(LocalResource.getInstance().GetIDID("show_gvTool_FFlist"));
		// Fourteen items are added below, so seven columns give two rows of seven.
		this.bottom_toolbar.setNumColumns(7);
		this.bottom_toolbar.setVisibility(View.VISIBLE);
		this.bottom_toolbar.bringToFront();
		//Set the menu datas
		List<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();

		// Below 6, the disabled variants are shown. Their IDs match nothing in clickBottomBarID,
		// so those actions become inert rather than hidden.
		int objPMS=getCurrentObjPermission(null);

		//new folder
		HashMap<String,Object> item=new HashMap<String,Object>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_newfolder_disabled"));
			item.put("text", "Folder");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_newfolder_normal"));
			item.put("text", "Folder");
		}
		list.add(item);
		//new file
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_newfile_disabled"));
			item.put("text", "File");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_newfile_normal"));
			item.put("text", "File");
		}
		list.add(item);
		//sort
		item=new HashMap<>();
		item.put("image", LocalResource.getInstance().GetDrawableID("menu_sort_normal"));
		item.put("text", "Sort");
		list.add(item);
		//view
		item=new HashMap<>();
		// The icon shows the mode the user would switch to, not the current one.
		if(this.currentViewMode==FolderView.Thumbnail){
			item.put("image",LocalResource.getInstance().GetDrawableID("menu_view_detail_normal"));
			item.put("text", "Detail");
		}else{
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_view_thumb_normal"));
			item.put("text", "Thumb");
		}
		list.add(item);
		//select all
		item=new HashMap<>();
		item.put("image", LocalResource.getInstance().GetDrawableID("menu_selectall_normal"));
		item.put("text", "Select");
		list.add(item);
		//share
		item=new HashMap<>();

		boolean isLogon = false;
		// A path starting with two backslashes is treated as not logged on. That disables the
		// share and drop box icons whatever the customer's state.
		if(currentPath.startsWith("\\\\")){
			isLogon = false;
		}else {
			isLogon = customer.IsLogon();
		}

		if(isLogon){
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_share2_normal"));
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_share2_disabled"));
		}
		item.put("text","Share");
		list.add(item);

		//Refresh
		item=new HashMap<>();
		item.put("image", LocalResource.getInstance().GetDrawableID("menu_refresh_normal"));
		item.put("text", "Refresh");
		list.add(item);
		//Upload
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_upload_disabled"));
			item.put("text", "Upload");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_upload_normal"));
			item.put("text", "Upload");
		}
		list.add(item);
		//Copy
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_copy_disabled"));
			item.put("text", "Copy");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_copy_normal"));
			item.put("text", "Copy");
		}
		list.add(item);
		//cut
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_cut_disabled"));
			item.put("text", "Cut");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_cut_normal"));
			item.put("text", "Cut");
		}
		list.add(item);
		//paste
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_paste_disabled"));
			item.put("text", "Paste");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_paste_normal"));
			item.put("text", "Paste");
		}
		list.add(item);
		//delete
		item=new HashMap<>();
		if (objPMS < 6) {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_delete_disabled"));
			item.put("text", "Delete");
		}else {
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_delete_normal"));
			item.put("text", "Delete");
		}
		list.add(item);
		//set as drop box
		item=new HashMap<>();
		if(isLogon && dataSourceType != DataSourceType.LocalStorage){
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_dropbox_normal"));
		}else{
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_dropbox_disabled"));
		}
		item.put("text","Drop box");
		list.add(item);
		//Progress
		item=new HashMap<>();
		if(isLogon){
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_manage_normal"));
		}else{
			item.put("image", LocalResource.getInstance().GetDrawableID("menu_manage_normal"));
		}
		item.put("text","Progress");
		list.add(item);
		//Make a new list mode
		adapter_toolbar = new SimpleAdapter_toolbar(this, list,
				LocalResource.getInstance().GetLayoutID("itemtool"),
				new String[]{"image", "text"},
				new int[]{LocalResource.getInstance().GetIDID("show_iv"), LocalResource.getInstance().GetIDID("show_text")});
		this.bottom_toolbar.setAdapter(adapter_toolbar);
		//Add event listener
		this.bottom_toolbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				HashMap<String,Object> map=(HashMap<String,Object>)parent.getItemAtPosition(position);
				if(map==null){
					return;
				}
				Integer iD = (Integer)map.get("image");
				if(iD==null){
					return;
				}

				//toggle the view icon between thumbnail and detail
				if(iD.equals(LocalResource.getInstance().GetDrawableID("menu_view_thumb_normal"))){
					map.put("image", LocalResource.getInstance().GetDrawableID("menu_view_detail_normal"));
				}

				if(iD.equals(LocalResource.getInstance().GetDrawableID("menu_view_detail_normal"))){
					map.put("image",LocalResource.getInstance().GetDrawableID("menu_view_thumb_normal"));
				}

				adapter_toolbar.notifyDataSetChanged();

				// Receives the icon ID as it was before the swap, so the view branch acts on the
				// mode the user tapped.
				clickBottomBarID(iD);
			}
		});
	}

	public void checkPermission_camera() {
		// Runtime permissions exist from API 23. Below that, camera access is granted at install,
		// so the camera starts directly.
		if (Build.VERSION.SDK_INT >= 23) {
			int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			if(checkCameraPermission != PackageManager.PERMISSION_GRANTED){
				// Request code 100. The camera is not started here and must be started once the
				// permission result arrives.
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},100);
			}else {
				takePhotos(1);//start camera
			}
		} else {
			takePhotos(1);//start camera
		}
	}

	public void checkPermission_newSync() {
		// Request code 104. When permission is not yet granted, no sync is created in this call.
		if(PermissionUtil.checkStoragePermission(this,104)) {
			AppBase.canUseLocalStorage = true;
			syncTab.createSync();
		}else{
			AppBase.canUseLocalStorage = false;
		}
	}
}
