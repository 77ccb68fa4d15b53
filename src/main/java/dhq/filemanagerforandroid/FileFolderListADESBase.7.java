package dhq.filemanagerforandroid;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import dhq.adapter.Adapter_FilListBase2;
import dhq.common.api.APILocalFileUtil;
import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.PermissionUtil;
import dhq.common.util.fileencryption.FileKeys;

/**
 * Abstract base for the file list screen. It switches among the seven navigation tabs, setting the
 * toolbar, data source, file API and current path for each. It also confirms and queues uploads of
 * local files into the current cloud folder.
 */
public abstract class FileFolderListADESBase extends FileFolderListAlbums {

    /**
     * Values set in this file: 0 my storage, 1 share, 2 local storage, 3 sync, 5 FTP server, 6
     * photos.
     */
    public int tab = 0;
        
    protected Adapter_FilListBase2 arrayAdapter = null;
    
    protected SyncTab syncTab;
    protected FtpServerControl ftpServerControl;
    Handler selectHandler;
    
    protected boolean fromRequestPermission = false;
    
    protected int totalSearchedNum = 0;
    protected int nowPage = 0;
    
    protected int toolbarStatus;
    
    protected Boolean isNeedSeedMsg = true;  //Is need show more menu is activated Msg ? 

    // navigation bar
    protected void setNavigationState(int id){
    	
    	Resources res = this.getResources();
    	LinearLayout mysto = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("navigation_mystorage_FFlist"));
    	LinearLayout drive = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("navigation_share_FFlist"));
    	LinearLayout local = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("navigation_localstorage_FFlist"));
    	LinearLayout sync = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("manage_synchronization_FFlist"));
    	LinearLayout my = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("myAccountTab_FFlist"));
    	LinearLayout server = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("tab_ftp_server_FFList"));
    	LinearLayout photos = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("navigation_photos_FFlist"));
    	
    	// This order must match images1 and images2 and the "text"+i and "image"+i tags inside
    	// each tab. One index picks both the child views and the icon.
    	LinearLayout[] tabs = new LinearLayout[7];
    	tabs[0] = mysto;
    	tabs[1] = drive;
    	tabs[2] = local;
    	tabs[3] = sync;
    	tabs[4] = my;
    	tabs[5] = server;
    	tabs[6] = photos;
    	
    	LinearLayout left = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("tab_left_FFlist"));
    	LinearLayout right = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("tab_right_FFlist"));
    	
    	Integer[] images1 = {LocalResource.getInstance().GetDrawableID("mystoragenormal"),LocalResource.getInstance().GetDrawableID("drivehqsharenormal"),LocalResource.getInstance().GetDrawableID("localfilesnormal"),LocalResource.getInstance().GetDrawableID("syncnormal"),LocalResource.getInstance().GetDrawableID("accountnormaltab"), LocalResource.getInstance().GetDrawableID("ftp_server_normal"), LocalResource.getInstance().GetDrawableID("photoalbumnormal")};
    	Integer[] images2 = {LocalResource.getInstance().GetDrawableID("mystoragefocus"),LocalResource.getInstance().GetDrawableID("drivehqsharefocus"),LocalResource.getInstance().GetDrawableID("localfilesfocus"),LocalResource.getInstance().GetDrawableID("syncfocus"),LocalResource.getInstance().GetDrawableID("accountfocustab"), LocalResource.getInstance().GetDrawableID("ftp_server_focus"), LocalResource.getInstance().GetDrawableID("photoalbumfocus")};
    	// Every tab is restyled on each call, so only the tab whose view id equals id shows the
    	// focus look. An id matching no tab leaves all seven in the normal look.
    	for(int i = 0;i < 7;i++){
    		TextView text = (TextView)tabs[i].findViewWithTag("text"+i);
    		ImageView image = (ImageView)tabs[i].findViewWithTag("image"+i);
    		if(tabs[i].getId() == id){
    			tabs[i].setBackgroundResource(LocalResource.getInstance().GetDrawableID("fflist_navigation_selected"));
    			text.setTextColor(res.getColor(LocalResource.getInstance().GetColorID("storage_navigation_selected")));
    			image.setImageResource(images2[i]);
    			// Tab 0 also switches the left edge background, and tab 5 the right edge.
    			if(i == 0){
    				left.setBackgroundResource(LocalResource.getInstance().GetDrawableID("navleftfocusbg"));
    			}
    			if(i == 5){
    				right.setBackgroundResource(LocalResource.getInstance().GetDrawableID("navrightfocusbg"));
    			}
    		}
    		else{
    			tabs[i].setBackgroundResource(LocalResource.getInstance().GetDrawableID("fflist_navigation"));
    			text.setTextColor(res.getColor(LocalResource.getInstance().GetColorID("storage_navigation")));
    			image.setImageResource(images1[i]);
    			if(i == 0){
    				left.setBackgroundResource(LocalResource.getInstance().GetDrawableID("navleftbg"));
    			}
    			if(i == 5){
    				right.setBackgroundResource(LocalResource.getInstance().GetDrawableID("navrightbg"));
    			}
    		}
    		
    	}
    	
    }
    
    /**
     * Only the FTP server and local storage tabs open without a logon. Every other tab needs a
     * logged-on Customer; without one the logon prompt shows and no tab state changes.
     */
    protected void SwitchNavigation(int itemId){
    	    	
    	if(itemId == LocalResource.getInstance().GetIDID("tab_ftp_server_FFList") || itemId == LocalResource.getInstance().GetIDID("navigation_localstorage_FFlist") || (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()))
    	{
    		View btnRight = this.findViewById(LocalResource.getInstance().GetIDID("btnRight_FFlist"));
    		if (null != btnRight) {
    			btnRight.setVisibility(View.VISIBLE);
    		}

	        // Sync, account and FTP server tabs show their own views instead of a file list, so
	        // they return before the saved path restore and bindData below. The account tab enters
	        // this block but matches neither inner branch, so for it only the more menu is
	        // refreshed.
	        if(itemId == LocalResource.getInstance().GetIDID("manage_synchronization_FFlist") || itemId == LocalResource.getInstance().GetIDID("myAccountTab_FFlist") || itemId == LocalResource.getInstance().GetIDID("tab_ftp_server_FFList"))
	        {
	            if(itemId == LocalResource.getInstance().GetIDID("manage_synchronization_FFlist")){
			        // Offline, the sync tab only shows a toast and leaves the current tab as it
			        // was.
			        if (NetworkManager.GetInternetState() == false) {
			        	showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			    		return;
			    	}
			        
		            // Clears search results, paging and the spinner so the new tab does not show
		            // stale search state.
		            if(toolbarTitlePath != null)
		            {
		            	toolbarTitlePath.setVisibility(View.GONE);
		            	mSearchBarLayout.setVisibility(View.GONE);
		            	toolbarTxt_search_FFList.setVisibility(View.GONE);
		            	toolbarTxtSub_search.setVisibility(View.GONE);
		            	toolbarTxtSub_search2.setVisibility(View.GONE);
		            	searchTitleSub2.setVisibility(View.GONE);
		            	this.totalSearchedNum = 0;
		            	nowPage = 0;
		            	mSpinner.setSelection(0);
		            	this.search_back_FFList.setVisibility(View.GONE);
		            	this.result_search.setVisibility(View.GONE);
		            	toolbarSync.setVisibility(View.VISIBLE);
		            	toolbarAlbum.setVisibility(View.GONE);
		            	toolbarAlbum_server.setVisibility(View.GONE);
		            }
		            
		            this.selectHandler.sendEmptyMessage(0);
		            
                    // The logon check comes after the search reset and the selectHandler message,
                    // so both happen even when the logon prompt follows.
                    if (ApplicationBase.getInstance().Customer == null || !ApplicationBase.getInstance().Customer.IsLogon())
                    {
                    	PopupLogonAlarm();
                        return;
                    }
	                
	        		isNeedSeedMsg = false;
	        		DestroyProgressBar();
	        		this.SetSyncView();
	        		setNavigationState(itemId);
	        		
	        		this.setTitle(LocalResource.getInstance().GetString("filefolderlistbaseSynchTitle"));
	        		if(syncTab != null){
	        			syncTab.refreshBackupUI();
	        		}
	        		
	        		this.runBackUpTask(false);
	        		tab = 3;
	        		navigation = 3;
	        		if(bottom_toolbar != null)
	        			bottom_toolbar.setVisibility(View.GONE);
	        		
	        		//Ask for permission
	                AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
	                // True when storage permission was not yet granted at this point, after a
	                // request with code 101.
	                fromRequestPermission = !AppBase.canUseLocalStorage;
	        		
	        		
	            }
	            else if (itemId == LocalResource.getInstance().GetIDID("tab_ftp_server_FFList")) {
	            	btnRight.setVisibility(View.GONE);
		        	
		            if(hsb != null && btnLeft != null){
		            	hsb.setVisibility(View.INVISIBLE);
		            	btnLeft.setVisibility(View.VISIBLE);
		            }		        	
		            toolbarTitlePath.setVisibility(View.GONE);
            	    toolbarSync.setVisibility(View.GONE);
            	    toolbarAlbum.setVisibility(View.GONE);
                	toolbarAlbum_server.setVisibility(View.GONE);
		            mSearchBarLayout.setVisibility(View.GONE);
	            	toolbarTxt_search_FFList.setVisibility(View.GONE);
	            	toolbarTxtSub_search.setVisibility(View.GONE);
	            	toolbarTxtSub_search2.setVisibility(View.GONE);
	            	searchTitleSub2.setVisibility(View.GONE);
	            	this.totalSearchedNum = 0;
	            	nowPage = 0;
	            	mSpinner.setSelection(0);
	            	this.search_back_FFList.setVisibility(View.GONE);
	            	this.result_search.setVisibility(View.GONE);
	            	
	            	if(null != this.selectHandler) {
	            		this.selectHandler.sendEmptyMessage(0);
	            	}

	        		isNeedSeedMsg = false;
                	
            		DestroyProgressBar();
                	this.SetFtpServerView();
                	setNavigationState(itemId);
                	this.setTitle(LocalResource.getInstance().GetString("menu_ftp"));
                	tab = 5;
            		navigation = 5;
            		                		
            		if(bottom_toolbar != null)
            			bottom_toolbar.setVisibility(View.GONE);
                	
                	// The FTP server control is built once and reused. Later visits only refresh
                	// its UI, and the storage permission check runs only on first creation.
                	if(ftpServerControl == null) {
                		ftpServerControl = new FtpServerControl(this.mContext);
                		
                		//Ask for permission
                        AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
                        fromRequestPermission = !AppBase.canUseLocalStorage;
                	} else {
                		ftpServerControl.updateUi();
                	}
                	
                	
                }
	            
	            this.setStateOfMoreNow();
	            
				return;
	        }
	        
            if(toolbarTitlePath != null)
            {            	
            	setToolbarTitlePathVisible();
            	
            	mSearchBarLayout.setVisibility(View.GONE);
            	toolbarTxt_search_FFList.setVisibility(View.GONE);
            	toolbarTxtSub_search.setVisibility(View.GONE);
            	toolbarTxtSub_search2.setVisibility(View.GONE);
            	searchTitleSub2.setVisibility(View.GONE);
            	this.totalSearchedNum = 0;
            	nowPage = 0;
            	mSpinner.setSelection(0);
            	this.search_back_FFList.setVisibility(View.GONE);
            	this.result_search.setVisibility(View.GONE);
            	toolbarSync.setVisibility(View.GONE);
            	toolbarAlbum.setVisibility(View.GONE);
            	toolbarAlbum_server.setVisibility(View.GONE);
            }

            // True for file list tabs; the sync and FTP server tabs set it to false.
            isNeedSeedMsg = true;

    		//to show the default menu
    		this.onCreateOptionsMenu(null);

            if(itemId == LocalResource.getInstance().GetIDID("navigation_mystorage_FFlist"))
            {
		        if (ApplicationBase.getInstance().Customer == null || !ApplicationBase.getInstance().Customer.IsLogon())
		        {
		        	PopupLogonAlarm();
		            return;
		        }
                
                NetworkManager.GetInternetState();
                
            	this.fileAPI = this.apiUtil;
            	
            	//Reset currentPath
        		this.currentPath = "\\";
            	this.dataSourceType = DataSourceType.CloudStorage;
            	
            	this.addBottomToolMenu();
            	
		        if (bottom_toolbar != null) {
					bottom_toolbar.setVisibility(View.VISIBLE);
					bottom_toolbar.bringToFront();
				}

		        this.SetCloudView();
                tab = 0;
                navigation = 0;
            }
            else if(itemId == LocalResource.getInstance().GetIDID("navigation_share_FFlist"))
            {
		        if (ApplicationBase.getInstance().Customer == null || !ApplicationBase.getInstance().Customer.IsLogon())
		        {
		        	PopupLogonAlarm();
		            return;
		        }
                
                NetworkManager.GetInternetState();
                
            	this.fileAPI = this.apiUtil;	            	
            	this.dataSourceType = DataSourceType.CloudStorage;

	            this.currentPath = "\\\\";
	            this.addBottomToolMenu();
	            this.SetSharedView();
                tab = 1;
                navigation = 1;
            }
            else if (itemId == LocalResource.getInstance().GetIDID("navigation_localstorage_FFlist"))
            {
            	this.dataSourceType = DataSourceType.LocalStorage;
            	this.fileAPI = new APILocalFileUtil();
            	this.currentPath = "\\sdcard";
            	this.addBottomToolMenu();
            	
                tab = 2;
                navigation = 2;
                
                //Ask for permission
                AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this, 101);
                fromRequestPermission = !AppBase.canUseLocalStorage;
            }
        	else if (itemId == LocalResource.getInstance().GetIDID("navigation_photos_FFlist")){

	        	if (ApplicationBase.getInstance().Customer == null || !ApplicationBase.getInstance().Customer.IsLogon() || ApplicationBase.getInstance().Customer.CustomerID == 0) {
	        		PopupLogonAlarm();
	        		return;
	        	}

            	this.dataSourceType = DataSourceType.CloudStorage;
                
                // This prefix is what GetSavedPathKey and the 111 album branch below test for.
                String savePhotosStoragePath = "\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\allpics";
            	this.currentPath = savePhotosStoragePath;
        		this.fileAPI = this.apiUtil;
        		
        		tab = 6;
                navigation = 6;
            }
        	
        	// Stops image loads still running for the previous tab before its views are hidden and
        	// rebound.
        	if(ImageLoader.getInstance() != null){
				ImageLoader.getInstance().stop();
			}	
        	
    		this.SetViewsInvisible();
            
        	// The saved path is read after the defaults above because its key comes from the
        	// dataSourceType and currentPath just set. An empty value keeps the default. A saved
        	// cloud root ("\\" or "\\\\") restored into local storage falls back to "\\sdcard".
        	String savedPath = SystemSettings.GetValue(this.getApplicationContext(), GetSavedPathKey());
        	if (!savedPath.equals("")) {
        		if (dataSourceType == DataSourceType.LocalStorage && (savedPath.equalsIgnoreCase("\\") || savedPath.equalsIgnoreCase("\\\\"))) {
        			this.currentPath = "\\sdcard";
        		}else {
	        		this.currentPath = savedPath;
        		}
        	}        
            
            this.setNavigationState(itemId);
            
            // Album paths are not listed by bindData. They go to mHandler_FMABase instead: 110 for
            // the local album at "/album", which uses a forward slash unlike the other paths, and
            // 111 for online photo albums.
            if(mHandler_FMABase != null && currentPath.equalsIgnoreCase("/album")){
            	// Local Android album in the local storage
        		this.fileAPI = new APILocalFileUtil();
                Message msg = mHandler_FMABase.obtainMessage();
                msg.what = 110;
                mHandler_FMABase.sendMessage(msg);
            }else if(mHandler_FMABase != null && currentPath.startsWith("\\_mymobiledevices_photos_")){
            	// Online system album photos
                Message msg = mHandler_FMABase.obtainMessage();
                msg.what = 111;
                mHandler_FMABase.sendMessage(msg);                
            } else {
            	if(dataSourceType == DataSourceType.LocalStorage){
            		
            		this.fileAPI = new APILocalFileUtil();
            		if(!currentPath.equalsIgnoreCase("/album")){
	            		
	            		serverLocalAlbum = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
	            		serverLocalAlbum.setVisibility(View.INVISIBLE);
	            		
            		}
            		
            	}
            	
            	this.bindData(currentPath, false, dataSourceType);
            }
    	}
    	else
    	{    		
        	PopupLogonAlarm();
        	return;
    	}
    	
    	//set more menu here
    	this.setStateOfMoreNow();
    	
    }
    
    /**
     * Picks the saved-path key from the data source and the path prefix. For example, "\\\\folder"
     * gives Share, "\\_mymobiledevices_photos_onedevice_third\\My Mobile Devices\\allpics" gives
     * Photos, and "\\My Documents" gives MyStorage. A photos path starts with one backslash, so
     * the "\\\\" test never catches it.
     */
    protected String GetSavedPathKey() {
    	if (dataSourceType == DataSourceType.LocalStorage) {
    		return "CURRENT_DATASOURCE_Local";
    	} else {
    		if (currentPath.startsWith("\\\\")) {
    			return "CURRENT_DATASOURCE_Share";
    		} else if (currentPath.startsWith("\\_mymobiledevices_photos_")) {
            	return "CURRENT_DATASOURCE_Photos";
    		} else {
    			return "CURRENT_DATASOURCE_MyStorage";
    		}
    	}
    }
    
    private void Goto_Search(ObjItem currentFileItem, boolean front){
    	reset = true;
    	Goto(currentFileItem);
    }
    
    /**
     * Copies the selected items to the clipboard, then asks before pasting them into
     * currentCloudObjItem. When fileAPI is null, selectedObjItems must hold at least one item,
     * because the first item's data source picks the API.
     */
    @Override
    protected void TryUploadLocalFiles(final ObjItem[] selectedObjItems)
    {
		if (!ApplicationBase.getInstance().Customer.IsLogon())
		{
			PopupLogonAlarm();
		    return;
		}
			   
		if (this.fileAPI == null) {
			if (selectedObjItems[0].DataSource == DataSourceType.CloudStorage) {
				this.fileAPI = this.apiUtil;
			}else {
				this.fileAPI = new APILocalFileUtil();
			}
		}
		
		
		// Items from the fm_up_cache temp folder are cut, so the paste moves them out of the
		// cache. Items from anywhere else are copied.
		if (selectedObjItems.length > 0 && selectedObjItems[0].ObjPath.contains(PathUtil.GetTempFileFolder("fm_up_cache"))) {
			clipBoard.Action = Clipboard.OperationAction.Cut;
		} else {
			clipBoard.Action = Clipboard.OperationAction.Copy;
		}
		
		this.fileAPI.Copy(selectedObjItems, clipBoard);
		
		final ObjItem currentObjItem = currentCloudObjItem;
		
		// Uploads under "\My Documents\My Encrypted Data" (case-insensitive match) need an
		// encryption key. With no key set, the user is sent to set one before any dialog shows,
		// and the clipboard keeps the copied items.
		if(currentObjItem.ObjPath.toLowerCase().startsWith("\\My Documents\\My Encrypted Data".toLowerCase())){
        	if(FileKeys.getEncryptKey().equalsIgnoreCase("")){
        		goSetEncryptionKeyTip("uploaded", 1);
        		return;
        	}
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setTitle(getString(LocalResource.getInstance().GetStringID("fflist_upload_confirm")));
        builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
		builder.setMessage(String.format(getString(LocalResource.getInstance().GetStringID("fflist_upload_message")),
				currentObjItem.ObjPath));
        
		// The button roles do not follow their slots. The neutral button (OK) starts the upload,
		// the positive button (Cancel) clears the clipboard, and the negative "Copy" button only
		// dismisses with a toast and keeps the clipboard.
		builder.setNeutralButton(LocalResource.getInstance().GetStringID("button_ok"),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// When toolbarStatus is 0, the more menu state is set for background
						// tasks.
						if (toolbarStatus == 0) {
							giveTipOfBackGroundTasks();
						}
											
						if (arrayAdapter != null && arrayAdapter.GetSelectedCount() > 0) {
							arrayAdapter.DisSelectAll();
						}
						runOnUiThread(new Runnable() {
							public void run() {
								DestroyProgressBar();
								showToastInCenter(ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("fflist_upload_inqueue")));
							}
						});
						
						// paste in the background
						new Thread(new Runnable() {
							public void run() {
								TryPaste(currentCloudObjItem, new Runnable(){
									public void run() {
										TryPasteAction(currentCloudObjItem);
									}
								});
							}
						}).start();
															
					}
				});
        builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_cancel"),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						clipBoard.Reset();
						dialog.dismiss();
					}
				});
        builder.setNegativeButton("Copy", new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int arg1) {
				if(dialog != null)
				{
					dialog.dismiss();
				}
				showToastInCenter(LocalResource.getInstance().GetString("fflist_action_copy"));
				return;
			}
        });
       
		AlertDialog dlg = builder.create(); 					
		dlg.show();
    }
    
    /**
     * Here the tip only sets the more menu state with false.
     */
    protected void giveTipOfBackGroundTasks(){
    	setStateOfMoreNow(false);
    }

}
