package dhq.filemanagerforandroid;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import dhq.InterFace.DoActionStateCallBack;
import dhq.adapter.Adapter_View_search_result;
import dhq.base.AppCoreBase;
import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ILogOff;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.itface.TransferTaskListInterface;
import dhq.common.ui.CustomDialog;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileFolderList extends FileFolderListADESBase implements
		ILogOff, View.OnTouchListener, ShowStateCallBack, DoActionStateCallBack, TransferTaskListInterface {
	/**
	 * Starts true, so refreshAccount posts nothing until this flag is cleared.
	 */
	private boolean pausedOrLogoff=true;
	private long lasTime=0;//上一次刷新账户信息的时间点
	private int testID=0;
	private String lastSearchedPart="";//上一次搜索的内容

	//初始化搜索模块所需要用的数据
	private void addSearchFUNCWithEvent() {

		temp_result_search_all.clear();
		ArrayList<ObjItem> objItems = new ArrayList<ObjItem>();
		arrayAdapter_search = new Adapter_View_search_result(this,LocalResource.getInstance().GetIDID("view_detail"),objItems, selectHandler);
		ListView filelist = (ListView) findViewById(LocalResource.getInstance().GetIDID("fileListLV_search_FFlist"));
		filelist.setAdapter(arrayAdapter_search);
		filelist.setLongClickable(false);
		filelist.setOnItemClickListener(itemClickListener_search);
		filelist.setOnItemLongClickListener(null);
		filelist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Fast scroll is off at the top and when the last item is visible, and on anywhere
				// in between.
				if (firstVisibleItem == 0) {
					view.setFastScrollEnabled(false);
				} else if (visibleItemCount + firstVisibleItem == totalItemCount) {
					view.setFastScrollEnabled(false);
				} else {
					view.setFastScrollEnabled(true);
				}
			}
		});
			mSearchBarLayout.getEditor().addTextChangedListener(
					new TextWatcher() {
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							Message message = mHandler_FMABase.obtainMessage();
							message.what = 301;
							// Every keystroke posts the lowercased text with what 301 and arg2 0.
							message.obj = s.toString().toLowerCase();
							message.arg2 = 0;
							mHandler_FMABase.sendMessage(message);
						}

						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						public void afterTextChanged(Editable s) {
						}
					});
		
			imageSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(imageSearch.isShown()){
					    toolbarTitlePath.setVisibility(View.GONE);
						toolbarSync.setVisibility(View.GONE);
						mSearchBarLayout.setVisibility(View.VISIBLE);
						toolbarTxt_search_FFList.setVisibility(View.GONE);

						toolbarTxtSub_search.setVisibility(View.VISIBLE);
						toolbarTxtSub_search2.setVisibility(View.VISIBLE);
						search_back_FFList.setVisibility(View.VISIBLE);
						result_search.setVisibility(View.VISIBLE);
						mSearchBarLayout.focused();
						SetALLFileListViewGone();
						temp_result_search_all.clear();
						listResult_search.clear();
						// The search set starts as a copy of what the open folder currently lists.
						for (ObjItem objItem : arrayAdapter.getM_Items()) {
							temp_result_search_all.add(objItem);
						}
						Message message = mHandler_FMABase.obtainMessage();
						message.what = 301;
						message.obj = mSearchBarLayout.getEditor().getText().toString();
						message.arg2 = 0;
						mHandler_FMABase.sendMessage(message);

					}else{
						temp_result_search_all.clear();
						listResult_search.clear();
						totalSearchedNum = 0;
						nowPage = 0;
						mSpinner.setSelection(0);
						mSearchBarLayout.getEditor().setText("");
                        setToolbarTitlePathVisible();
						toolbarSync.setVisibility(View.GONE);
						mSearchBarLayout.setVisibility(View.GONE);
						toolbarTxt_search_FFList.setVisibility(View.GONE);
						toolbarTxtSub_search.setVisibility(View.GONE);
						toolbarTxtSub_search2.setVisibility(View.GONE);
						searchTitleSub2.setVisibility(View.GONE);
						search_back_FFList.setVisibility(View.GONE);
						result_search.setVisibility(View.GONE);
						mSearchBarLayout.focused();
						SetALLFileListViewGoneBack();
					}
				}
			});
			
			search_back_FFList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Back reuses the search icon's toggle. The icon's visibility picks the
					// branch, so this closes search when the icon is not shown.
					imageSearch.performClick();
				}
			});
			
			mSearchBarLayout.getGoSearchButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// An empty query does nothing.
					if(mSearchBarLayout.getEditor().getText().toString().equalsIgnoreCase(""))
					{
						return;
					}
					if(currentObjItem.DataSource==DataSourceType.LocalStorage)
					{
						ShowProgressBar("Searching in path: "+ currentObjItem.ObjPath);
						Thread thread=new Thread(new Runnable(){

							@Override
							public void run() {

								String keyWorld = mSearchBarLayout.getEditor().getText().toString().toLowerCase();
								// Cleared first so results from an earlier search do not mix in.
								temp_result_search_all.clear();
								searchLocalRecursively(new File(currentObjItem.ObjPath), keyWorld);

								Message message = mHandler_FMABase.obtainMessage();
								message.what = 301;
								message.arg2 = 0;
								message.obj= keyWorld;
								mHandler_FMABase.sendMessage(message);
							}

						});
						thread.start();
					}

					if(currentObjItem.DataSource==DataSourceType.CloudStorage)
					{
						// Kept so that picking a page in the spinner reruns the same query.
						lastSearchedPart=mSearchBarLayout.getEditor().getText().toString().toLowerCase();
						searchByTagAndPageNum(lastSearchedPart,0);
					}
				}
			});
			
			dataList = new ArrayList<String>();
			adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, dataList);

			mSpinner.setAdapter(adapter);
			mSpinner.setSelection(0, true);
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
                     // The spinner position is passed as the page index.
                     searchByTagAndPageNum(lastSearchedPart,position);

					return;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
	}

	//搜索指定目录下的文件
	private void searchByTagAndPageNum(final String searchPart,final int nowpage) {
		ShowProgressBar("Searching in path: "+ currentObjItem.ObjPath);
		Thread thread=new Thread(new Runnable(){

			@Override
			public void run() {
				final FuncResult fr =apiUtil.GetListBySearchTag(currentObjItem.ObjPath, searchPart,nowpage);

				if(fr.Result){
					// On success, Description carries the total page count as text.
					int totalPage = Integer.parseInt(fr.Description);
					temp_result_search_all.clear();
					for(ObjItem myObjItem:(List<ObjItem>)fr.ObjValue)
					{
						// Items without a path are left out of the results.
						if(myObjItem.ObjPath!=null)
						{
						   // append the folder name unless the path already ends with it
						   if((myObjItem.ObjType == 0) && !(myObjItem.ObjPath.endsWith(myObjItem.ObjName)||myObjItem.ObjPath.endsWith(myObjItem.ObjName+"\\")))
				           {
				               myObjItem.ObjPath = myObjItem.ObjPath+ "\\" +myObjItem.ObjName;
				           }
						   temp_result_search_all.add(myObjItem);
						
						}
					}
					Message message = mHandler_FMABase.obtainMessage();
					message.what = 301;
					message.obj = searchPart;
					totalSearchedNum = totalPage;
					// arg1 101 marks this 301 message as a cloud page result.
					nowPage=1;
					message.arg1 = 101;

					mHandler_FMABase.sendMessage(message);
				}
				else
				{
					runOnUiThread(new Runnable() {
						public void run() {
							showToast(fr.Description);
						}
					});
					// Only the failure path closes the progress bar here.
					DestroyProgressBar();
				}
			}
		});
		thread.start();
	}

	/**
	 * Case-insensitive substring match on names only, so keyWorld must already be lowercase.
	 * Matching folders and files are both added, and every folder is descended whether or not it
	 * matched.
	 */
	private void searchLocalRecursively(File father,String keyWorld)
	{
        if (father != null && father.isDirectory()) {  
            File[] children = null;
			try {
				// listFiles gives null for a folder it cannot read. The loop then throws, and the
				// catch skips the rest of that folder.
				children = father.listFiles();
				for (File myFile : children) {  
				    if (myFile.isDirectory()) { 
				    	if(myFile.getName().toLowerCase().contains(keyWorld))
				    	{
				    		temp_result_search_all.add(SetObjItem(myFile));
				    	}
				    	searchLocalRecursively(myFile,keyWorld);	
				    } else{
				    	if(myFile.getName().toLowerCase().contains(keyWorld))
				    	{
				    		temp_result_search_all.add(SetObjItem(myFile));
				    	}
				    }     
				}
			} catch (Exception e) {
				e.printStackTrace();
			}              
        }
	}
	
	private void refreshAccount() {
		long currentTime=System.currentTimeMillis();
		// Refreshes at most once every 300 s (300*1000 ms). lasTime is updated before the thread
		// starts, so a run that later returns early still counts against the five minutes.
		if(currentTime-lasTime<300*1000)
		{
			
			return ;
		}
		lasTime=currentTime;
		
		Log.d("test_relogon", "refreshAccount()"+(testID++));
		Thread thread=new Thread(new Runnable(){

			@Override
			public void run() {
                // Checked on the worker thread, not when scheduling, so a pause or logoff between
                // the two drops this refresh.
                if(pausedOrLogoff)
                {
                	return;
                }
                if(ApplicationBase.getInstance().sessionID==null)
                	return ;
                try {

					((FileFolderList) mContext).apiUtil.GetAcctbalance();
					((FileFolderList) mContext).apiUtil.GetCustomerInfo();
	                if(AppCoreBase.getInstance().Customer==null||AppCoreBase.getInstance().Customer.acctBalance==null) {
	                	return;
	                }
				
					double usedSpaceRate = 0.0;
	                // Bytes to MB. For example, MaxSpace 10737418240 gives 10240 MB and UsedSpace
	                // 10200547328 gives 9728 MB, a rate of 0.95. A zero maximum leaves the rate at
	                // 0.
	                double totalSize_MB = (double)AppCoreBase.getInstance().Customer.acctBalance.MaxSpace / (1024 * 1024);
	    	        double usedSpace_MB = (double)AppCoreBase.getInstance().Customer.acctBalance.UsedSpace / (1024 * 1024);
	    	        if(totalSize_MB != 0) usedSpaceRate = usedSpace_MB/totalSize_MB;
	    	       
	    	         
	    	        double usedDownload_Rate = 0.0;
	    	        double totalDownload_MB = (double)(AppCoreBase.getInstance().Customer.acctBalance.MaxDownloadBytes / 1024.0 / 1024.0);
	    	        double usedDownload_MB = (double)(AppCoreBase.getInstance().Customer.acctBalance.UsedMaxDownloadBytes / 1024.0 / 1024.0);
	    	        if(totalDownload_MB != 0) usedDownload_Rate = usedDownload_MB/totalDownload_MB;
	    	        
	    	        
	    	        double acctBalance = (double)AppCoreBase.getInstance().Customer.acctBalance.CashBalance;
	    	        
	    	        
	    	        Message message = mHandler_FMABase.obtainMessage();
	    			message.what = 235;
	    			String userType = AppCoreBase.getInstance().Customer.GetUserType();
	    			if(userType == null || "".endsWith(userType))
	    			{
	    				// Every branch starts obj as an empty string, so the appends below add
	    				// only the warnings that apply. With none, an empty string is posted.
	    				message.obj = "";
	    			}
	    			else
	    			{
	    				if (userType.startsWith("Free"))
	    				{
	    					message.obj = "";
	    				}
	    				else {
	    					message.obj = "";    				
	    				}
	    			}
	    	        
	    	        // The warning shows only at 90% or more. The (int) cast truncates, so a rate
	    	        // of 0.999 shows as 99%.
	    	        if(usedSpaceRate >= 0.90)
	    			{
	    				message.obj = "Cloud storage" + " usage: " + (int)(usedSpaceRate * 100) + "%. You can upgrade on storagevendor.example website.";
	    			}
	    			else
	    			{
	    				message.obj += "";
	    			}
	    	        if(usedDownload_Rate >= 0.90)
	    			{
	    				message.obj += " Download space usage: " + (int)(usedDownload_Rate * 100)+"%.";
	    			}
	    			else
	    			{
	    				message.obj += "";
	    			}
	    	        if(acctBalance < 0)
	    			{
	    				message.obj += "  Cash Balance: "+ StringUtil.FormatCash(acctBalance)+".";
	    			}
	    			else
	    			{
	    				message.obj += "";
	    			}
	    			mHandler_FMABase.sendMessage(message);
	    			// The daemon thread holds here for 180 s after posting and then ends. There is
	    			// no loop.
	    			Thread.sleep(180*1000);

				} catch (Exception e) {
					e.printStackTrace();
					final String errorInfo=e.getMessage();
					// Exceptions with a null or empty message are only printed, never shown.
					if(errorInfo==null||"".equals(errorInfo))
					{
						return ;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							showToast(errorInfo);
						}
					});
				}
								
			}
		
		},"refreshByTime");
		// Daemon, so the sleeping refresh thread never keeps the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	private void SetALLFileListViewGone() {
		AbsListView abslistviewlist = (AbsListView) findViewById(LocalResource.getInstance().GetIDID("fileListLV"));
		AbsListView abslistviewlist_grid = (AbsListView) findViewById(LocalResource.getInstance().GetIDID("fileListGV"));
		ListView listviewlist = (ListView) findViewById(LocalResource.getInstance().GetIDID("fileListLV_search_FFlist"));

		abslistviewlist.setVisibility(View.GONE);
		abslistviewlist_grid.setVisibility(View.GONE);
		if(fileListEmpty != null)
		{
			fileListEmpty.setVisibility(View.GONE);
		}
		listviewlist.setVisibility(View.VISIBLE);
		listviewlist.bringToFront();
		if(bottom_toolbar != null)
		{
			bottom_toolbar.setVisibility(View.GONE);
		}
	}

	
	/*
	 * Get name of a file or directory from a local path: the part after the last '/'.
	 */
	public String getNameByLocalPath(String myStr)
	{
		// For example, "/sdcard/a.txt" gives "a.txt". With no '/', lastIndexOf is -1 and the whole
		// string is returned. A trailing '/' gives "".
		return myStr.substring(myStr.lastIndexOf('/') + 1);
	}

	/*
	 * Get name of a file or directory from a cloud path: the part after the last '\'.
	 */
	public String getNameByCloudPath(String myStr)
	{
		// Same rule with '\': "\A\b.doc" gives "b.doc", and a string with no '\' comes back whole.
		return myStr.substring(myStr.lastIndexOf('\\') + 1);
	}


	private void quit_FtpServer() {
		// Tab 5 is never restored as the previous tab. A logged-on user returns to the previous
		// tab, and anyone else goes to tab 2.
		if (preTabOfBtnLeft == 5) {
			preTabOfBtnLeft = 0;
		}
		if (hsb != null && btnLeft != null) {
			hsb.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.GONE);
		}
		if(ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.IsLogon()){
			navigation = preTabOfBtnLeft;
		}
		else
			navigation = 2;
		SwitchTab(navigation);
	}

	protected void backupOnOrOff(){
		TextView backupFeatureStatus = (TextView)findViewById(LocalResource.getInstance().GetIDID("backupFeatureStatus"));
		IconTextView backupFeatureOnOrOff = (IconTextView)findViewById(LocalResource.getInstance().GetIDID("backupFeatureOnOrOff"));
		String backupStatus = SystemSettings.GetValueByKeyWithNoUserID("backupFeatureOnOrOff");
		// An unset value counts as off, so the first toggle turns backup on.
		if(backupStatus.equalsIgnoreCase("") || backupStatus.equalsIgnoreCase("off"))
		{
			SystemSettings.SetValueByKeyWithNoUserID("backupFeatureOnOrOff","on");
			backupFeatureOnOrOff.setText(R.string.icon_checkon);

			backupFeatureStatus.setText(R.string.onTxt);
			backupFeatureStatus.setTextColor(LocalResource.getInstance().GetColorID(
					"synctext_color"));

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView file_upload_name_back = (TextView) findViewById(R.id.theuploadingdirectory);
					file_upload_name_back.setVisibility(View.VISIBLE);
					file_upload_name_back.setText("");
				}
			});
			runBackUpTask(false);
		}
		else 
		{
			SystemSettings.SetValueByKeyWithNoUserID("backupFeatureOnOrOff", "off");
			backupFeatureOnOrOff.setText(R.string.icon_checkoff);

			backupFeatureStatus.setText(R.string.offTxt);
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView file_upload_name_back = (TextView) findViewById(R.id.theuploadingdirectory);
					file_upload_name_back.setVisibility(View.VISIBLE);
					file_upload_name_back.setText("Automatic backup is stopped.");
				}
			});

			// Turning backup off also cancels queued and running backup tasks when the binder
			// exists.
			if(AppBase.backup_binder != null)
			{
				XLog.logINFOToFile(FileFolderList.class.getName(),"cancelAllTask :: backupOnOrOff()");
				AppBase.backup_binder.cancelAllTask();
			}
		}
		syncTab.refreshBackupUI();
	}

	protected void setStandByState(final View v) {

		LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(LocalResource.getInstance().GetLayoutID("changestandbystate"), null);
		// The dialog is stored on syncTab, so each of these dialogs replaces the one held before
		// it.
		syncTab.welDialog = new CustomDialog(this,view);

		Button btncancel = (Button)view.findViewById(LocalResource.getInstance().GetIDID("btncancel"));
		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				syncTab.welDialog.dismiss();
			}
		});
		Button btnSet =(Button)view.findViewById(LocalResource.getInstance().GetIDID("btnSet"));
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				syncTab.welDialog.dismiss();
				ApplicationBase.getInstance().checkStandby();
			}
		});
		syncTab.welDialog.show();
	}

	protected void setOnlyWiFiState(View v) {
		String onlyWifiState = SystemSettings.GetValueByKey("backuponlywifi");
		// An unset value is stored as on and treated as on.
		if(onlyWifiState.equalsIgnoreCase("")) {
			SystemSettings.SetValueByKey("backuponlywifi","on");
			onlyWifiState = "on";
		}
		// Turning Wi-Fi-only off needs confirmation in a dialog. Turning it on happens at once.
		if("on".equalsIgnoreCase(onlyWifiState)) {
			this.popUpAlertWithNotOnlyWiFi(v);
		}
		else {
			SystemSettings.SetValueByKey("backuponlywifi","on");
			// Tasks are cancelled only when the device is on mobile data without Wi-Fi.
			if(!NetworkManager.GetWifiState() && NetworkManager.GetGprsState() && AppBase.backup_binder!=null)
			{
				XLog.logINFOToFile(FileFolderList.class.getName(), "cancelAllTask \uff1a\uff1a setOnlyWiFiState()");
				AppBase.backup_binder.cancelAllTask();
			}
			((IconTextView)v).setText(LocalResource.getInstance().GetString("onlywifistateon"));
		}
	}

	public void popUpAlertWithNotOnlyWiFi(final View v){

		LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(LocalResource.getInstance().GetLayoutID("changewifidialog"), null);

		syncTab.welDialog = new CustomDialog(this,view);

		Button btnNoCreate = (Button)view.findViewById(LocalResource.getInstance().GetIDID("btnNoCreate"));
		btnNoCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				syncTab.welDialog.dismiss();
			}
		});
		Button btnCreate =(Button)view.findViewById(LocalResource.getInstance().GetIDID("btnCreate"));
		btnCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// v is the toggle passed to popUpAlertWithNotOnlyWiFi, not the dialog button,
				// which is the view parameter.
				SystemSettings.SetValueByKey("backuponlywifi","off");
				((IconTextView)v).setText(LocalResource.getInstance().GetString("onlywifistateoff"));

				syncTab.welDialog.dismiss();
			}
		});
		syncTab.welDialog.show();
	}
}
