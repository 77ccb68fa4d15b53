package dhq.filemanagerforandroid;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import androidx.appcompat.app.AlertDialog;
import dhq.common.api.APILocalFileUtil;
import dhq.common.data.DataSourceType;
import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.EnumObjItemSortDirection;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemComparator;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;
import dhq.provider.MyCloudProviderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class FileFolderListADESBase extends FileFolderListAlbums {
	protected Boolean isNeedSeedMsg=true;
	protected String myCachedPath=null;
	protected int totalListCount =0;

	public static boolean byHandRefresh=false;
	public static String lastRefreshedCurrentPath="";
	/**
	 * Pastes directly when the target folder has no item whose name matches a clipboard item,
	 * ignoring case; otherwise it asks first. If the target listing fails, no conflicts are found
	 * and the paste runs at once.
	 */
	private void TryPaste(final ObjItem currentCloudObjItem, final Runnable runHandler)
	{// Check for items with the same name in the target folder before pasting
		List<ObjItem> sdatas = new ArrayList<ObjItem>();
		List<ObjItem> clipItems = clipBoard.GetItems();
		FuncResult sRet;
		String tips = "";
		apiUtil=ApplicationBase.getInstance().apiUtil;
		fileAPI = apiUtil;
 		sRet = fileAPI.GetFileFolderList2(0, 0,currentCloudObjItem.ObjPath, true);
		if (sRet.Result) {
			for(int i=0;i<clipItems.size();i++)
			{
				for(int j=0;j<((List<ObjItem>) sRet.ObjValue).size();j++)
				{
					if(clipItems.get(i).ObjName.equalsIgnoreCase(((List<ObjItem>) sRet.ObjValue).get(j).ObjName))
					{
						tips+=clipItems.get(i).ObjName+"\r\n";
						sdatas.add(clipItems.get(i));
					}
				}
			}			
		}
		if (!tips.equalsIgnoreCase("")) {
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(getString(LocalResource.getInstance()
					.GetStringID("fflist_paste_existsameitem_tip")));
			builder.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
			// The plural message is used when more than one conflicting item was collected.
			if(sdatas.size()>1)
				tips=getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_msg2")) + "\r\n\r\n" + tips;
			else
				tips=getString(LocalResource.getInstance().GetStringID("fflist_paste_existsameitem_msg")) + "\r\n\r\n" + tips;
			builder.setMessage(tips);
			builder.setNeutralButton(LocalResource.getInstance()
					.GetStringID("button_cancel"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The button labelled "No" drops the conflicting items and pastes the rest. If nothing
			// is left, it only closes the dialog.
			builder.setPositiveButton(LocalResource.getInstance().GetStringID("button_no"),//No, Paste except
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							clipBoard.remove(sdatas);
							if (clipBoard.GetItems().size() == 0)dialog.dismiss();
							else runHandler.run();
						}
					});
			// The button labelled "Yes" pastes everything, conflicting names included.
			builder.setNegativeButton(LocalResource.getInstance()
					.GetStringID("button_yes"),//yes, Paste all
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							runHandler.run();
						}
					});
				// The dialog itself is built and shown on the UI thread.
				Looper.prepare();
				runOnUiThread(new java.lang.Runnable() {
					@Override
					public void run() {
						builder.create().show();
					}
				});
		}
		else {
			runHandler.run();
		}
	}
	/**
	 * Pastes the clipboard items into the given folder: on the server when both sides are in the cloud,
	 * otherwise from the local cache or through the transfer queue.
	 */
	protected void TryPasteAction2(final ObjItem paste2) {
		// The clipboard must be non-empty here, or get(0) throws. The first item decides which
		// paste route is taken.
		final ObjItem objItem=(ObjItem) clipBoard.GetItems().get(0);
		String featureFlag=objItem!=null?objItem.ObjPath:"";
		
		// A non-local target needs internet. Without it, a toast is shown and no async work
		// starts.
		if (paste2.DataSource != DataSourceType.LocalStorage&&!NetworkManager.GetInternetState()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				}
			});
			return;
		}
		String targetPath=paste2.ObjPath;
		
		// Only the first characters of the source and target paths are compared. Both paths must
		// be non-empty or substring throws.
		if(!(featureFlag.substring(0, 1)).equals(targetPath.subSequence(0, 1).toString())){
    		giveTipOfBackGroundTasks();
    	} 
		AsyncRun(
				ApplicationBase.getInstance().getString(
						LocalResource.getInstance().GetStringID(
								"fflist_paste_executing")), new Runnable() {
					@Override
					public void run() {
						if(objItem==null)return;
						// Source and target both in the cloud: paste on the server
						if(objItem.DataSource == DataSourceType.CloudStorage&&paste2.DataSource == DataSourceType.CloudStorage){		
							final FuncResult fRet = fileAPI.PasteJustOnserver(clipBoard, paste2, mHandler_FMABase);
							DestroyProgressBar();
							mHandler_FMABase.post(new Runnable() {
								@Override
								public void run() {
									String tip = "";
									if (fRet.Result) {
										tip = getString(LocalResource.getInstance().GetStringID("fflist_paste_succ"));
										// ObjValue must be a Boolean here. False means success
										// with no toast and no refresh.
										if (!(Boolean) fRet.ObjValue) {
											return;
										}
										bindData(currentPath, true);
									}else {
										tip = fRet.Description;
									}	
									showToast(tip);
								}
							});
						}else{
							File dst=objItem.getMasterCachedFile();
							boolean isCache=dst!=null&&dst.exists();
							// If no full cached copy exists, images fall back to the cached
							// preview file.
							if(!isCache&&(StringUtil.IsImage(objItem.ObjName)&&objItem.isPreviewCached())){// fall back to the cached preview image
								dst=objItem.getImgPVFile();
								isCache=dst!=null&&dst.exists();
							}
							// Offline with a cached cloud source, the cached file is copied
							// straight into the target folder and the queued paste is skipped.
							// Only the first clipboard item is handled on this route.
							if(isCache&&objItem.DataSource == DataSourceType.CloudStorage&&!NetworkManager.GetInternetState()){		
								copyFile(dst.getAbsolutePath(),paste2.ObjPath + "/"	+objItem.ObjName);
								try {
									if (StringUtil.isMedia(objItem.ObjName))Utils.doScanFilesInOneDirNoRecursive(ApplicationBase.getInstance().getApplicationContext(), new File(paste2.ObjPath));
								} catch (Exception e) {e.printStackTrace();}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast("Paste successfully!");
										ApplicationBase.getInstance().mRefreshAPPUI
											.refreshAppUI(ApplicationBase.RefreshUICode.refreshContentList);
									}
								});
								return;
							}
							
							
	    		    		// show the queued transfer tip on the UI thread
	    		    		runOnUiThread(new Runnable() {
		
	    		    			@Override
	    		     			public void run() {
	    		     				if (paste2.DataSource == DataSourceType.LocalStorage&&objItem.DataSource == DataSourceType.LocalStorage) {		   					
	    		     					DestroyProgressBar();
	    		     				}else{
	    		     					DestroyProgressBar();
	    		     				}
	    		    				if (paste2.DataSource == DataSourceType.CloudStorage&&objItem.DataSource == DataSourceType.LocalStorage) {
	    		    				   showToastInCenter(ApplicationBase.getInstance().getString(
	    					   		   LocalResource.getInstance().GetStringID("fflist_upload_inqueue")));
	    		    				}
	    		    				if (paste2.DataSource == DataSourceType.LocalStorage&&objItem.DataSource == DataSourceType.CloudStorage) {
	    					    	   showToastInCenter(ApplicationBase.getInstance().getString(
	    					   		   LocalResource.getInstance().GetStringID("fflist_download_inqueue")));
	    		    				}
	    		     			}
	    		    		});
							// The in-queue tip has already been posted even when this returns.
							if(clipBoard.GetItems().size()==0)return;
							fileAPI.Paste(clipBoard, paste2, mHandler_FMABase);
							
							// After Paste returns, local-to-local pastes remove the progress bar
							// here as well.
							if (paste2.DataSource == DataSourceType.LocalStorage&&objItem.DataSource == DataSourceType.LocalStorage) {		   					
		     					DestroyProgressBar();
		     				}
							if(ApplicationBase.getInstance().mRefreshAPPUI!=null){
								ApplicationBase.getInstance().mRefreshAPPUI
								.refreshAppUI(ApplicationBase.RefreshUICode.refreshBottomMenu);
								ApplicationBase.getInstance().mRefreshAPPUI
								.refreshAppUI(ApplicationBase.RefreshUICode.refreshContentList);
							}
						}
					}
		});
		
	}
	/**
	 * Runs the paste on a new thread. A null or false ObjValue on success ends with no toast and
	 * no rebind.
	 */
	protected void TryPasteAction(final ObjItem currentCloudObjItem) {//upload
		new Thread(new Runnable() {
			@Override
			public void run() {
				final FuncResult fRet = fileAPI.Paste(clipBoard, currentCloudObjItem,mHandler_FMABase);
				if(ApplicationBase.getInstance().mRefreshAPPUI!=null)
					ApplicationBase.getInstance().mRefreshAPPUI
					.refreshAppUI(ApplicationBase.RefreshUICode.refreshBottomMenu);
				DestroyProgressBar();
				mHandler_FMABase.post(new Runnable() {
					@Override
					public void run() {
						String tip = "";
						if (fRet.Result) {
							tip = getString(LocalResource.getInstance().GetStringID("fflist_upload_succ"));
							if (fRet.ObjValue == null || !(Boolean) fRet.ObjValue) {
								return;
							}
							bindData(currentPath, true);
						}
						else {
							tip = fRet.Description;
						}
						showToast(tip);
					}
				});
			}
		}).start();
	}
	/**
	 * Sets the static flag before binding. The listing thread reads it, refreshes the PSD and
	 * Dropbox lists once, then clears it.
	 */
	protected void bindData(final String currentPath,boolean bRefresh,boolean include_byHandRefresh){
		byHandRefresh=include_byHandRefresh;
		bindData(currentPath, bRefresh);
	}
	protected void bindData(final String currentPath, boolean bRefresh) {
		Log.e("bindData parentPath -- ", currentPath);
		if (dataSourceType == DataSourceType.LocalStorage) {
			bindData(currentPath, bRefresh,DataSourceType.LocalStorage);
		} else {
			bindData(currentPath, bRefresh,DataSourceType.CloudStorage);
		}
	}

	@Override
	protected void bindData(final String currentPath, boolean bRefresh,DataSourceType datasource) {
		// Skips exactly one bind after an open-or-edit download and resets the flag.
		if(justDownloadForOpenOrEdit)
		{
			justDownloadForOpenOrEdit = false;
			return;
		}

		myCachedPath=currentPath;
		if (navigation == 0
				|| navigation == 1
				|| navigation == 2) {
			String tip="";
			 tip = getString(LocalResource.getInstance().GetStringID("fflist_list_gettingremotefiles"));
			 ShowProgressBar(tip);
		}
		
		// A cloud listing is re-requested when bRefresh is set or the provider says it is stale.
		// Local listings are always re-read.
		final boolean needReaquest;
		if (DataSourceType.CloudStorage == datasource) {
			fileAPI = apiUtil;
			if (bRefresh) {
				needReaquest = true;
			} 
			else {
				needReaquest = MyCloudProviderUtil.checkIfNeedRefresh(getApplicationContext(), currentPath, bRefresh);
			}
		}
		else {
			fileAPI = new APILocalFileUtil();
			needReaquest = true;
		}
		// A hand refresh forces a request even if the cache is considered fresh.
		final boolean isREQ = byHandRefresh?true:needReaquest;
		final Thread thGettingFiles = new Thread(new Runnable() {
			@Override
			public void run() {
				FuncResult sRet;
				String path=currentPath;
				// Walks up toward the root while the listing fails with status "3". Reaching "\\"
				// or "" ends the loop, so it always terminates.
				while (true) {
					if(byHandRefresh&&NetworkManager.isNetworkReachable(FileFolderListADESBase.this)&&ApplicationBase.getInstance().HostReachable){
						Log.e("test87","pos:: 2");
						fileAPI.getPSDList();
						fileAPI.getDropboxList();
						byHandRefresh=false;
					}
					// lastRefreshedCurrentPath is static and is written under the activity's lock.
					synchronized (FileFolderListADESBase.this) {
						lastRefreshedCurrentPath=path;
					}
					if(isREQ)
					{
						// The locked list is fetched with the current UTC time formatted as
						// "MM/dd/yyyy HH:mm:ss".
						String curDT = StringUtil.DateToStrWithFormat(StringUtil.LocalDateToUTC(new Date()), "MM/dd/yyyy HH:mm:ss");
						fileAPI.getLockedList(FileFolderListADESBase.this, path, false,curDT);
					}
					else
					{
						ApplicationBase.setupDataWithCurrentPath(path);
					}
					sRet = fileAPI.GetFileFolderList2(0,0,path,isREQ);
					// Thread.interrupted clears the flag. An interrupted listing only removes the
					// progress bar and sends no message.
					if (Thread.interrupted()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DestroyProgressBar();
							}
						});
						return;
					}
					else if(sRet!=null&&sRet.Result&&sRet.status!=null&&sRet.status.equals("5")){
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DestroyProgressBar();
							}
						});
						break;
					}
					else if (sRet == null || sRet.Result || sRet.status==null||!sRet.status.equals("3")||path.equals("\\")||path.equals("")){
						break;
					}else{
						// status "3": retry with the parent folder
						path=PathUtil.GetParentsFolder(path);
						if(path.equals("")||path.equals("null")){
							path="\\";
						}
					}
				}
				// Sorting only happens for a non-empty list. With no stored setting, field "0" and
				// direction "1" are used. A stored index outside the enum range makes
				// values()[...] throw.
				if (sRet != null && sRet.ObjValue != null
						&& ((List<ObjItem>) sRet.ObjValue).size() > 0) {
					totalListCount = ((List<ObjItem>) sRet.ObjValue).size();
					String sortField = SystemSettings.GetValue(mContext, "SORT_FIELD");
					if (sortField.equalsIgnoreCase("")) {
						sortField = "0";
					}
					String sortDirection = SystemSettings.GetValue(mContext, "SORT_DIRECTION");
					if (sortDirection.equalsIgnoreCase("")) {
						sortDirection = "1";
					}
					EnumObjItemComparator objItemField = EnumObjItemComparator.values()[StringUtil.StrToInt(sortField)];
					EnumObjItemSortDirection objItemDirection = EnumObjItemSortDirection.values()[StringUtil.StrToInt(sortDirection)];
					ObjItemComparator comparator = new ObjItemComparator(objItemField, objItemDirection);
					sRet.ObjValue = StringUtil.SortFileFolderOuter((List<ObjItem>) sRet.ObjValue, comparator);
				}
				// parentpath carries the folder actually listed, which may be an ancestor of
				// currentPath after status "3" retries.
				Message msg = mHandler_FMABase.obtainMessage();
				msg.what = 0;
				msg.obj = sRet;
				Bundle data = new Bundle();
				data.putString("parentpath", path);
				msg.setData(data);
				// With isNeedSeedMsg false, the result is dropped and only the progress bar is
				// removed.
				if(isNeedSeedMsg)
					mHandler_FMABase.sendMessage(msg);
				else runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DestroyProgressBar();
					}
				});
			}
		});
		// Shows the cached cloud list first, then starts the full listing thread
		Thread thNodeFiles=new Thread(new Runnable() {
			@Override
			public void run() {
				if (DataSourceType.CloudStorage == datasource) {					
					FuncResult	sRet = fileAPI.GetFileFolderList2(0,0,currentPath,false);
					if (sRet != null && sRet.ObjValue != null
							&& ((List<ObjItem>) sRet.ObjValue).size() > 0) {
						totalListCount = ((List<ObjItem>) sRet.ObjValue).size();
						String sortField = SystemSettings.GetValue(mContext, "SORT_FIELD");
						if (sortField.equalsIgnoreCase("")) {
							sortField = "0";
						}
						String sortDirection = SystemSettings.GetValue(mContext, "SORT_DIRECTION");
						if (sortDirection.equalsIgnoreCase("")) {
							sortDirection = "1";
						}
						EnumObjItemComparator objItemField = EnumObjItemComparator.values()[StringUtil.StrToInt(sortField)];
						EnumObjItemSortDirection objItemDirection = EnumObjItemSortDirection.values()[StringUtil.StrToInt(sortDirection)];
						ObjItemComparator comparator = new ObjItemComparator(objItemField, objItemDirection);
						sRet.ObjValue = StringUtil.SortFileFolderOuter((List<ObjItem>) sRet.ObjValue, comparator);
						Message msg = mHandler_FMABase.obtainMessage();
						msg.what = 0;
						msg.obj = sRet;
						Bundle data = new Bundle();
						data.putString("parentpath", currentPath);
						msg.setData(data);						
						if(isNeedSeedMsg&&isREQ)
							mHandler_FMABase.sendMessage(msg);
						else runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DestroyProgressBar();
							}
						});
					}	
				}
				// If interrupted here, the full listing thread is never started.
				if (Thread.interrupted()) {
					 return;
				}
				thGettingFiles.start();
				threadContainer.add(thGettingFiles);
			}
		});
		thNodeFiles.start();
		threadContainer.add(thNodeFiles);
	}

	@Override
	protected void addBottomToolMenu_album_server() {

		bottom_toolbar = (GridView) findViewById(LocalResource.getInstance().GetIDID("show_gvTool_FFlist"));
		bottom_toolbar.setVisibility(View.VISIBLE);
		bottom_toolbar.bringToFront();
		// Six columns match the six tool entries below.
		bottom_toolbar.setNumColumns(6);
		List<HashMap<String, Object>> gridItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_copy_normal"));
		map.put("text", "Copy");
		gridItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_cut_normal"));
		map.put("text", "Cut");
		gridItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_delete_normal"));
		map.put("text", "Delete");
		gridItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_sort_normal"));
		map.put("text", "Sort");
		gridItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_shar_third_normal"));
		map.put("text", "Share");
		gridItem.add(map);

		map = new HashMap<String, Object>();
		map.put("image", LocalResource.getInstance().GetDrawableID("menu_refresh_normal"));
		map.put("text", "Refresh");
		gridItem.add(map);

		SimpleAdapter adapter = new SimpleAdapter(FileFolderListADESBase.this, gridItem,
				LocalResource.getInstance().GetLayoutID("itemtool"), new String[] { "image", "text" },
				new int[] { LocalResource.getInstance().GetIDID("show_iv"),
						LocalResource.getInstance().GetIDID("show_text") });

		bottom_toolbar.setAdapter(adapter);
		bottom_toolbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// Clicks are dispatched by drawable ID, not by position.
				Integer titleImageId = (Integer) item.get("image");
				if (titleImageId == null) {
					return;
				}
				clickBottomBarID_album_server(titleImageId, view);
			}
		});
	}
}
