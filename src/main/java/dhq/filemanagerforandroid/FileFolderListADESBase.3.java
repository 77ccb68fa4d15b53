package dhq.filemanagerforandroid;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import dhq.adapter.Adapter_FilListBase2;
import dhq.adapter.Adapter_View_Detail;
import dhq.adapter.Adapter_View_Thumbnail;
import dhq.base.web.WebInterfaceJsLocal;
import dhq.common.data.BackupDBOperate;
import dhq.common.data.SystemSettings;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;
import dhq.common.util.PermissionUtil;
import dhq.data.FolderView;
import java.util.ArrayList;

public abstract class FileFolderListADESBase extends FileFolderListAlbums {
	protected Adapter_FilListBase2 arrayAdapter = null;

    /**
     * Our own Handler used for manipulation
     */
    Handler selectHandler;
	protected boolean fromRequestPermission=false;
    protected FtpServerControl ftpServerControl;
    protected SyncTab syncTab;

	protected long folderCount = 0;
	protected long fileCount = 0;
	protected long folderCount2 = 0;
	protected long fileCount2 = 0;
	protected int totalSearchedNum = 0;
	protected int nowPage = 0;

    AdapterView.OnItemClickListener itemClickListener;
    AdapterView.OnItemClickListener itemClickListener_thumb;
    Handler setSyncAndRefreshUI;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android may deliver an empty grantResults array when the request is interrupted, so each
        // branch checks the length first and then asks for the live permission state rather than
        // reading grantResults itself.
        if (requestCode == 100) {
            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhotos(1);
            } else {
               alertDialog(LocalResource.getInstance().GetStringID("permissionneed_camera"));
            }
        }
        // Codes 102 to 105 all wait on WRITE_EXTERNAL_STORAGE and differ only in the action they
        // resume: 103 the FTP screen, 102 cache cleanup, 104 creating a sync, 105 picture and
        // photo sync.
        if(requestCode == 103){
            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                // The FTP control is created lazily on the first grant and only has its UI
                // refreshed after that. Whichever path runs, the storage flag ends up true on a
                // grant.
                if(ftpServerControl==null){
                    ftpServerControl = new FtpServerControl(mContext);
                    AppBase.canUseLocalStorage = PermissionUtil.checkStoragePermission(this);
                    ftpServerControl.updateUi();
                }
                else {ftpServerControl.updateUi();}
                AppBase.canUseLocalStorage = true;

            } else {
                // A denial clears fromRequestPermission only for the FTP request. The other
                // storage codes leave it as it was.
                fromRequestPermission = false;
                AppBase.canUseLocalStorage = false;
                alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));

            }

        }
        if(requestCode == 102){

            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                clean_cache();
                AppBase.canUseLocalStorage = true;
            } else {
                AppBase.canUseLocalStorage = false;
                alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));
            }
        }
        if(requestCode == 104){

            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

                // This assumes syncTab was set before code 104 or 105 was requested. Unlike
                // SetSyncView, there is no null check here.
                syncTab.createSync();

                AppBase.canUseLocalStorage = true;
            } else {
                AppBase.canUseLocalStorage = false;
                alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));
            }
        }
        if(requestCode == 105) {
            if (grantResults.length > 0 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                syncTab.syncPicAndPhoto();

                AppBase.canUseLocalStorage = true;
            } else {
                AppBase.canUseLocalStorage = false;
                alertDialog(LocalResource.getInstance().GetStringID("permissionneed_storage"));
            }
        }
    }

    /**
     * Returns the container for the saved view mode and hides the empty-folder panel. An empty
     * value or "0" selects the detail list, and any other value selects the thumbnail grid.
     */
    protected android.widget.AbsListView GetCurrentContainer()
    {
		String vws = SystemSettings.GetValue(this, "FFLIST_VIEW");

        android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
        android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        // The existing layout params are read and set back unchanged. setLayoutParams requests a
        // new layout pass, so each container is re-measured when it is shown.
        android.widget.FrameLayout.LayoutParams loutLV = (android.widget.FrameLayout.LayoutParams)lstView.getLayoutParams();
        android.widget.FrameLayout.LayoutParams loutGV = (android.widget.FrameLayout.LayoutParams)gstView.getLayoutParams();
        android.widget.FrameLayout.LayoutParams loutEmpty = (android.widget.FrameLayout.LayoutParams)fileListEmpty.getLayoutParams();
        
        fileListEmpty.setLayoutParams(loutEmpty);
        fileListEmpty.setVisibility(View.GONE);
        
        if(vws.equalsIgnoreCase("") || vws.equalsIgnoreCase("0"))
        {
        	currentViewMode = FolderView.Detail;
        	lstView.setLayoutParams(loutLV);
        	lstView.setVisibility(View.VISIBLE);
        	gstView.setLayoutParams(loutGV);
        	gstView.setVisibility(View.GONE);
        	return lstView;
        }
        else
        {
        	currentViewMode = FolderView.Thumbnail;
        	lstView.setLayoutParams(loutLV);
        	lstView.setVisibility(View.GONE);
        	gstView.setLayoutParams(loutGV);
        	gstView.setVisibility(View.VISIBLE);
        	return gstView;
        }
    }

    protected void changeView()
    {
		String vws = SystemSettings.GetValue(this, "FFLIST_VIEW");

        // Only "1" selects thumbnails here. The cast below relies on GetCurrentContainer returning
        // the grid for that value and the list otherwise.
        if(vws.equalsIgnoreCase("1"))
        	currentViewMode = FolderView.Thumbnail;
        else
        	currentViewMode = FolderView.Detail;

        // The adapter starts with an empty list and is filled later. It is rebuilt on every call,
        // so earlier items are dropped when the mode changes.
        if(currentViewMode == FolderView.Thumbnail)
            arrayAdapter = new Adapter_View_Thumbnail(this, LocalResource.getInstance().GetIDID("view_thumbnail"), new ArrayList<>(), selectHandler);
        else 
            arrayAdapter = new Adapter_View_Detail(this, LocalResource.getInstance().GetIDID("view_detail"), new ArrayList<>(), selectHandler);

        if(currentViewMode == FolderView.Thumbnail)
        {
	        GridView lv = (GridView)GetCurrentContainer();

	        lv.setAdapter(arrayAdapter);
	        lv.setLongClickable(true);
	        lv.setClickable(true);
	        
	        lv.setOnItemClickListener(this.itemClickListener_thumb);
	        lv.setOnItemLongClickListener(new FileItemLongClickListener_thumb()); //long click
        }
        else
        {
        	
            ListView lv = (ListView)GetCurrentContainer();
            lv.setAdapter(arrayAdapter);
	        lv.setLongClickable(true);
	        lv.setClickable(true);
	        
	        lv.setOnItemClickListener(this.itemClickListener);
	        lv.setOnItemLongClickListener(new FileItemLongClickListener()); //long click
	        // Fast scroll is switched on at the first scroll callback and only for the detail
	        // list. The grid never gets this listener.
	        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {
					arg0.setFastScrollEnabled(true);
				}

				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					
				}
				
			});
        	
        }
        
        // Refreshes the new adapter so the container redraws at once, even though its list is
        // still empty.
        arrayAdapter.notifyDataSetChanged();        	
    }
    
    /**
     * Outside search, the toolbar shows the folder title and a count subtitle. During search it
     * shows a result summary that depends on totalSearchedNum.
     */
    public void setTitle(String title) {
    	if(!mSearchBarLayout.isShown()) {
			// A null title keeps the current toolbar name, but the subtitle below is still
			// refreshed.
			if(title != null) {
	    	    // A title without "\" or "/" is a bare name. Anything containing either separator
	    	    // is shown as a full path.
	    	    if(!title.contains("\\") && !title.contains("/")) {
	    	    	toolbarTxt.setSpecificName(title); //only the specific name
	    	    } else {
	    	    	toolbarTxt.setFullPath(title);     //the full path
	    	    }
			}
			
		    if(folderCount == 0 && fileCount == 0) {
				toolbarTxtSub.setText(R.string.EmptyFolderTxt);
			} else {
				toolbarTxtSub.setText(String.format(getResources().getString(R.string.Foldercontentdesc),
						(int)folderCount, (int)fileCount));
			}
    	} else {
    		// Up to 500 results, the first layout shows folder and file counts for the current
    		// path. For 501 or more, the second layout shows only the total.
    		if(totalSearchedNum <= 500) {
    			searchTitleSub1.setVisibility(View.VISIBLE);
    			searchTitleSub2.setVisibility(View.GONE);
    			
    			toolbarTxt_search_FFList.setText(title);
    			
    			
    	    	//search only in the current path
    			if(folderCount2 == 0 && fileCount2 == 0) {
    				toolbarTxtSub_search.setText(String.format(getResources().getString(R.string.findNothingIncurrentPath), 
    						currentObjItem.ObjPath));
    			} else {
    				toolbarTxtSub_search.setText(String.format(getResources().getString(R.string.findSomeInCurrentPath), 
    						(int)folderCount2, (int)fileCount2, currentObjItem.ObjPath));
    			}
    			
    			//search repeatedly for more information
    			toolbarTxtSub_search2.setText(R.string.clickagaintoSearch);
    			
    		} else {
    			searchTitleSub1.setVisibility(View.GONE);
    			searchTitleSub2.setVisibility(View.VISIBLE);
    			
    			toolbarTxtSub_search3.setText(String.format(
    					getResources().getString(R.string.searchNumLarge500), totalSearchedNum, currentObjItem.ObjPath)); //number large than 500
    			
    			toolbarTxtSub_search4.setVisibility(View.GONE);
    		}
    		
    	}
    }

    /**
	 * Setting several layouts to gone and back to init map
	 */
	protected void SetALLFileListViewGoneBack() {
		
		android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        android.widget.ListView lv_search = (android.widget.ListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV_search_FFlist"));

        if(currentViewMode == FolderView.Detail) {
        	lstView.setVisibility(View.VISIBLE);
        	lstView.bringToFront();
        	
        } else {
        	gstView.setVisibility(View.VISIBLE);
        	gstView.bringToFront();
        }
        
        if(fileListEmpty != null) {
        	fileListEmpty.setVisibility(View.GONE);
        }
        
        lv_search.setVisibility(View.GONE);
        
        
        if(bottom_toolbar != null) {
        	
        	// The bottom toolbar is brought to front after the list. Where the two share a parent,
        	// this draws the toolbar above the list.
        	bottom_toolbar.setVisibility(View.VISIBLE);
        	
        	bottom_toolbar.bringToFront();
        }
	}

	/**
	 * Chooses between the sync panel and the intro page without reloading anything. It does
	 * nothing until both views have been looked up, for example by SetSyncView.
	 */
	public void SetSyncViewVisible() {
		if(synchronization != null && synchronization_intro != null) {
			BackupDBOperate operate = new BackupDBOperate(mContext);
			String backupSwitch = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
			// The sync panel is shown if any backup records exist or the stored switch equals
			// "on", ignoring case. Otherwise the intro page is shown.
			if(operate.getCount() > 0 || (!backupSwitch.equalsIgnoreCase("") && backupSwitch.equalsIgnoreCase("on"))) {
				synchronization.setVisibility(View.VISIBLE);
				synchronization_intro.setVisibility(View.INVISIBLE);
			} else {
				synchronization.setVisibility(View.INVISIBLE);
				synchronization_intro.setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * set the sync view
	 */
	public void SetSyncView() {	
		// These lookups cast mContext to FileFolderList, so this method only works when the
		// context is that activity.
		android.widget.AbsListView lstView = (android.widget.AbsListView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		android.widget.AbsListView gstView = (android.widget.AbsListView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
        
        /*
		 * sync specific
		 */
		lstView.setVisibility(View.INVISIBLE);
		lstView.setVerticalScrollBarEnabled(false);
		
		gstView.setVisibility(View.INVISIBLE);
		
        fileListEmpty.setVisibility(View.INVISIBLE);
        
        synchronization = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization_intro = (WebView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        // The local page reaches WebInterfaceJsLocal through the "Android" name. Each call adds
        // the interface again and reloads the page.
        synchronization_intro.addJavascriptInterface(new WebInterfaceJsLocal(this, setSyncAndRefreshUI), "Android");
        synchronization_intro.getSettings().setJavaScriptEnabled(true);
		synchronization_intro.loadUrl("file:///android_asset/localpages/sync.html");
		BackupDBOperate operate = new BackupDBOperate(mContext);
		String backupSwitch = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
		if(operate.getCount() > 0 || (!backupSwitch.equalsIgnoreCase("") && backupSwitch.equalsIgnoreCase("on"))) {
			synchronization.setVisibility(View.VISIBLE);
			synchronization_intro.setVisibility(View.INVISIBLE);
			((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_sync);
			((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.VISIBLE);
            ((IconTextView)this.findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.VISIBLE);
			((TextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle);
		} else {
			synchronization.setVisibility(View.INVISIBLE);
			synchronization_intro.setVisibility(View.VISIBLE);
			((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSync_FFlist"))).setText(R.string.icon_normalback);
			((IconTextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("sync_about_icon"))).setVisibility(View.GONE);
            ((IconTextView)this.findViewById(LocalResource.getInstance().GetIDID("sync_settings_icon"))).setVisibility(View.GONE);
			((TextView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("manageSyncTxt_FFlist"))).setText(R.string.filefolderlistbaseSynchTitle2);
		}
		
        /*
		 * leave all the other pages
		 */
		if(this.toolbarTitlePath != null) {
			this.toolbarTitlePath.setVisibility(View.GONE);
			this.mSearchBarLayout.setVisibility(View.GONE);
        	toolbarAlbum.setVisibility(View.GONE);
            toolbarAlbum_server.setVisibility(View.GONE);
			toolbarTxt_search_FFList.setVisibility(View.GONE);
			this.toolbarTxtSub_search.setVisibility(View.GONE);
			this.toolbarTxtSub_search2.setVisibility(View.GONE);
			
			this.searchTitleSub2.setVisibility(View.GONE);
			
			this.totalSearchedNum = 0;
			this.nowPage = 0;
			
			mSpinner.setSelection(0);					
			
			this.search_back_FFList.setVisibility(View.GONE);
			this.result_search.setVisibility(View.GONE);
			this.toolbarSync.setVisibility(View.VISIBLE);
		}
        
        ftpServer = (ScrollView)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
		ftpServer.setVisibility(View.INVISIBLE);
		
        rootCards = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("CardViewListContainer"));
                rootCards.setVisibility(View.INVISIBLE);

        serverLocalAlbum = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.INVISIBLE);
        
        if (oneFolderFragment != null){
            oneFolderFragment.clearCover();
        }

		// Refreshes the backup status only if the sync tab has already been created.
		if(syncTab != null){
			syncTab.refreshTheBackupStatus();
		}
	}

	/*
	 * Set ftp server view
	 */
	protected void SetFtpServerView() {
		android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
        android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));

		lstView.setVisibility(View.INVISIBLE);
		lstView.setVerticalScrollBarEnabled(false);
		
		gstView.setVisibility(View.INVISIBLE);
		
        // fileListEmpty is looked up again here instead of relying on the field being already set.
        fileListEmpty = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("flistListEmpty_FFlist"));
        fileListEmpty.setVisibility(View.INVISIBLE);
        
        synchronization = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);
        synchronization_intro = (WebView) this.findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);
        
        ftpServer = (ScrollView)this.findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
		ftpServer.setVisibility(View.VISIBLE);
		
	}

	/*
	 * Set cloud VIEW
	 */
	private void SetCloudView() {
		android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));

        // Only the container for the current mode is made visible. The other keeps whatever
        // visibility it had before.
        if(currentViewMode == FolderView.Detail) {
        	lstView.setVisibility(View.VISIBLE);
        } else {
        	gstView.setVisibility(View.VISIBLE);
        }
        
        lstView.setVerticalScrollBarEnabled(false);
		
        fileListEmpty.setVisibility(View.INVISIBLE);
        
        synchronization = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);
        synchronization_intro = (WebView) this.findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);
        
        ftpServer = (ScrollView)this.findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
		ftpServer.setVisibility(View.INVISIBLE);
    	
    	rootCards = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("CardViewListContainer"));
        serverLocalAlbum = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.INVISIBLE);
		
		// oneFolderFragment must already exist, because it is not null-checked here.
		oneFolderFragment.clearCover();
		rootCards.setVisibility(View.INVISIBLE);
	}
	

	/*
	 * Set shared VIEW
	 */
	private void SetSharedView() {
		android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));

        if(currentViewMode == FolderView.Detail) {
        	lstView.setVisibility(View.VISIBLE);
        } else {
        	gstView.setVisibility(View.VISIBLE);
        }
        
        lstView.setVerticalScrollBarEnabled(false);
		
        fileListEmpty.setVisibility(View.INVISIBLE);
        
        synchronization = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);
        synchronization_intro = (WebView) this.findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);
        
        ftpServer = (ScrollView)this.findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
		ftpServer.setVisibility(View.INVISIBLE);
    	
    	rootCards = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("CardViewListContainer"));
        serverLocalAlbum = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.INVISIBLE);
		
		oneFolderFragment.clearCover();
		rootCards.setVisibility(View.INVISIBLE);
	}
	

	/*
	 * Set local VIEW
	 */
	protected void SetLocalView() {
		android.widget.AbsListView lstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		android.widget.AbsListView gstView = (android.widget.AbsListView)this.findViewById(LocalResource.getInstance().GetIDID("fileListGV"));

		/*
		 * local specific
		 */
        if(currentViewMode == FolderView.Detail) {
        	lstView.setVisibility(View.VISIBLE);
        } else {
        	gstView.setVisibility(View.VISIBLE);
        }
        
        lstView.setVerticalScrollBarEnabled(false);
		
        fileListEmpty.setVisibility(View.INVISIBLE);
        
        synchronization = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("synchronization_FFlist"));
        synchronization.setVisibility(View.INVISIBLE);
        synchronization_intro = (WebView) this.findViewById(LocalResource.getInstance().GetIDID("synchronization_intro"));
        synchronization_intro.setVisibility(View.INVISIBLE);
        
        ftpServer = (ScrollView)this.findViewById(LocalResource.getInstance().GetIDID("ftpServer_FFlist"));
		ftpServer.setVisibility(View.INVISIBLE);
		
		rootCards = (LinearLayout)this.findViewById(LocalResource.getInstance().GetIDID("CardViewListContainer"));
        rootCards.setVisibility(View.INVISIBLE);
        serverLocalAlbum = (LinearLayout)((FileFolderList)mContext).findViewById(LocalResource.getInstance().GetIDID("serverlocalAlbum_FFlist"));
        serverLocalAlbum.setVisibility(View.INVISIBLE);
        
        oneFolderFragment.clearCover();
    }
    
    /**
     * A long press opens the same menu as the item's menu button. The fixed child indexes follow
     * the detail item layout, and reordering that layout breaks these casts.
     */
    static class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
        	LinearLayout li = (LinearLayout)view;
 
			// A missing row returns false, so the long press is not consumed.
			if(li ==null)
				return false;
			
			RelativeLayout li_send_file = (RelativeLayout) li.getChildAt(1);

            LinearLayout ll = (LinearLayout) li_send_file.getChildAt(0);

            RelativeLayout rl = (RelativeLayout) ll.getChildAt(0);

            IconTextView fileItemMenuBtn = (IconTextView) rl.getChildAt(1);
            fileItemMenuBtn.performClick();

            // Returning true consumes the long press so the normal item click does not also fire.
            return true;
        }       
    }
    /**
     * Thumbnail version: the menu button is child 2 of the row's fifth child, so it is tied to the
     * thumbnail item layout in the same way.
     */
    static class FileItemLongClickListener_thumb implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            RelativeLayout li = (RelativeLayout)view;
            
            if(li ==null)
            	return false;

            RelativeLayout ts = (RelativeLayout) li.getChildAt(4);
            IconTextView fileItemMenuBtn = (IconTextView)ts.getChildAt(2);
            fileItemMenuBtn.performClick();

            return true;
        }
    }
}
