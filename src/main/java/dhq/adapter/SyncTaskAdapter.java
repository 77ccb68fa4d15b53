/*
 * Binds each sync task in a list of maps to a row that shows its local and cloud folders, its sync
 * direction, its last sync time, and pause, delete and settings controls. The row controls act on
 * the task through the sync service binder and the task database. They then report to the owning
 * screen by posting Messages to the supplied Handler: what 2 after a cancel or delete, what 3 with
 * a text when a task is queued, and what 4 with the task id for settings. The row's status text
 * serves as both display and state, because the pause controls choose between cancel and queue by
 * reading it.
 */
package dhq.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dhq.base.FMActivityBase;
import dhq.base.SyncServiceBase;
import dhq.common.data.SyncDBOperate;
import dhq.common.data.SyncTaskRecord;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncTaskAdapter extends BaseAdapter {
	public static HashMap<String, SyncTaskRecord> dirList = new HashMap<String, SyncTaskRecord>();
	 /**
	  * Each entry maps "info" to the row's SyncTaskRecord and "lastSyncTime" to its status text,
	  * and getView casts both without checks.
	  */
	 private List<Map<String, Object>> list;
	 private SyncServiceBase.SyncBinder binder;
	 private SyncDBOperate SyncTaskDB;
	 private Context mContext;
	    private LayoutInflater inflater;
	    /**
	     * Receives every outcome of the row controls. The adapter never changes list and never
	     * calls notifyDataSetChanged, so dropping a deleted row is left to the receiver of these
	     * messages.
	     */
	    private Handler syncHandler;
	    public SyncTaskAdapter(Context c, List<Map<String, Object>> list, SyncServiceBase.SyncBinder binder, SyncDBOperate SyncTaskDB, Handler syncHandler) {
	        mContext = c;
	        inflater = LayoutInflater.from(c);
	        this.list = list;
	        this.binder = binder;
	        this.SyncTaskDB = SyncTaskDB;
	        this.syncHandler = syncHandler;
	    }

	    /**
	     * The row count comes straight from the list, so it follows whatever the caller's list
	     * holds at each layout pass.
	     */
	    public int getCount() {
	        return list.size();
	    }

	    /**
	     * Items and ids are not exposed: getItem always yields null and every row reports id 0, so
	     * the list view's item and id lookups carry no data.
	     */
	    public Object getItem(int i) {
	        return null;
	    }

	    public long getItemId(int i) {
	        return 0;
	    }

	    public View getView(final int i, View convertView, ViewGroup viewGroup) {
	        // A view handed back for reuse is returned as it is only when it already shows this
	        // row's record. Otherwise the row is inflated and bound.
	        if (convertView != null && convertView.getTag() == list.get(i).get("info")) {
	        	return convertView;
	        }
	        // The cast assumes the "info" value is a SyncTaskRecord, and a null record makes the
	        // method return null instead of a row.
	        SyncTaskRecord ftRecord= (SyncTaskRecord)list.get(i).get("info");
	        if (ftRecord == null) return null;
	        // A new row is inflated on every unmatched call, even when a recycled view is offered,
	        // so every widget below is looked up fresh.
	        convertView = inflater.inflate(LocalResource.getInstance().GetLayoutID("sync_task_map"), null);
	        final TextView  localFolderName = (TextView)convertView.findViewById(LocalResource.getInstance().GetIDID("TextViewlocalFolderName"));
	        final TextView  cloudFolderName = (TextView)convertView.findViewById(LocalResource.getInstance().GetIDID("TextViewcloudFolderName"));
	        final TextView  lastSyncTime = (TextView)convertView.findViewById(LocalResource.getInstance().GetIDID("lastSyncTime"));
	        final IconTextView    btnSyncPause = (IconTextView)convertView.findViewById(LocalResource.getInstance().GetIDID("btnSyncPause"));
		    final IconTextView    btnSyncDelete = (IconTextView)convertView.findViewById(LocalResource.getInstance().GetIDID("btnSyncDelete"));
		    final	IconTextView    btnSyncSettings = (IconTextView)convertView.findViewById(LocalResource.getInstance().GetIDID("btnSyncSettings"));
	        final LinearLayout    linearLayoutProgressBar = (LinearLayout)convertView.findViewById(LocalResource.getInstance().GetIDID("linearLayoutProgressBar"));
	        final LinearLayout    linearLayoutProgressBarLeft = (LinearLayout) convertView.findViewById(LocalResource.getInstance().GetIDID("linearLayoutProgressBarLeft"));
	        final LinearLayout    layoutSyncPause = (LinearLayout) convertView.findViewById(LocalResource.getInstance().GetIDID("LinearLayoutSyncPause"));
		    final LinearLayout    layoutSyncDelete = (LinearLayout) convertView.findViewById(LocalResource.getInstance().GetIDID("LinearLayoutSyncDelete"));
		    final LinearLayout    layoutSyncSettings = (LinearLayout) convertView.findViewById(LocalResource.getInstance().GetIDID("LinearLayoutSyncSettings"));
	        IconTextView syncModeImg = (IconTextView)convertView.findViewById(LocalResource.getInstance().GetIDID("sync_task_map_syncMode"));
	        // A final copy lets the click listeners below capture the record.
	        final SyncTaskRecord task = ftRecord;
	        // Tagging the row with the record object lets the identity check at the top recognise
	        // it when the view is offered back.
	        convertView.setTag(list.get(i).get("info"));
	        
	        // The progress strip starts at zero width, and the delete confirmation treats a
	        // non-zero width as a sync in progress that must be cancelled first.
	        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)linearLayoutProgressBar.getLayoutParams();
	  	     params1.width  = 0;
	  	     linearLayoutProgressBar.setLayoutParams(params1);
	  	     // These tags, and those on the pause button and the status text, embed the task's
	  	     // DBID so that views of different tasks carry distinct tags, e.g. "TagProgress7" for
	  	     // DBID 7.
	  	     linearLayoutProgressBar.setTag("TagProgress" + task.DBID);
	  	     linearLayoutProgressBarLeft.setTag("TagProgressBarLeft" + task.DBID);
	  	     
	  	    final ProgressBar             progSync = (ProgressBar)convertView.findViewById(LocalResource.getInstance().GetIDID("progressBarSync"));
	  	    // The spinner starts hidden, and nothing in this adapter shows it again.
	  	    progSync.setVisibility(View.INVISIBLE);
	  	    // Each folder name gets half the screen less 3 pixels, using integer division: a width
	  	    // of 1080 gives (1080-3)/2 = 538.
	  	    localFolderName.setWidth((FMActivityBase.SCREEN_WIDTH-3)/2);
	  		cloudFolderName.setWidth((FMActivityBase.SCREEN_WIDTH-3)/2);
	  		// The status line spans 3/4.8 of the screen minus 12: 1080/4.8 = 225, times 3 = 675,
	  		// minus 12 = 663.
	  		lastSyncTime.setWidth((int) (FMActivityBase.SCREEN_WIDTH/4.8*3)-12);
	  		
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)progSync.getLayoutParams();
			
			// The spinner and each control box share one size derived from the screen:
			// 1080/4.8*1.8/4 = 101.25, so the height is 101 and the width is 101.25+9, which the
			// int cast makes 110.
			params.width  = (int) (FMActivityBase.SCREEN_WIDTH/4.8*1.8/4+9);
			params.height  = (int) (FMActivityBase.SCREEN_WIDTH/4.8*1.8/4);
			progSync.setLayoutParams(params);
			
			
			// The pause, delete and settings boxes take the spinner's size, so all four line up.
			LinearLayout.LayoutParams paramsPause = (LinearLayout.LayoutParams)layoutSyncPause.getLayoutParams();
			paramsPause.height  = (int) (FMActivityBase.SCREEN_WIDTH/4.8*1.8/4);
			paramsPause.width  = (int) (FMActivityBase.SCREEN_WIDTH/4.8*1.8/4+9);
			layoutSyncPause.setLayoutParams(paramsPause);
			
			LinearLayout.LayoutParams paramsDelete = (LinearLayout.LayoutParams)layoutSyncDelete.getLayoutParams();
			paramsDelete.height  = (int) (FMActivityBase.SCREEN_WIDTH/4.8*1.8/4);
			paramsDelete.width  = (int) (FMActivityBase.SCREEN_WIDTH/4.8*1.8/4+9);
			layoutSyncDelete.setLayoutParams(paramsDelete);
			
			LinearLayout.LayoutParams paramsSettings = (LinearLayout.LayoutParams)layoutSyncSettings.getLayoutParams();
			paramsSettings.height  = (int) (FMActivityBase.SCREEN_WIDTH/4.8*1.8/4);
			paramsSettings.width  = (int) (FMActivityBase.SCREEN_WIDTH/4.8*1.8/4+9);
			layoutSyncSettings.setLayoutParams(paramsSettings);
			
			// Only the three known modes set an icon; any other value keeps whatever text the
			// layout gives the icon view.
			if(task.SyncMode.equals("both")){
				syncModeImg.setText(LocalResource.getInstance().GetString("icon_both"));
			} else if(task.SyncMode.equals("ltoc")){
				syncModeImg.setText(LocalResource.getInstance().GetString("icon_ltoc"));
			} else if(task.SyncMode.equals("ctol")){
				syncModeImg.setText(LocalResource.getInstance().GetString("icon_ctol"));
			}
	        
			String localFolder = task.localFolderPath;
			String cloudFolder = task.cloudFolderPath;
			
			localFolderName.setText(localFolder);
			cloudFolderName.setText(cloudFolder);
			String syncTime =(String)list.get(i).get("lastSyncTime");
			// A stored time starting with "Not" is taken as never synced and replaced by the
			// localized text. Any other time is shown as it is after the localized label.
			String lastSync = (syncTime.startsWith("Not")?LocalResource.getInstance().GetString("notSyncYet"):syncTime);
			lastSyncTime.setText(LocalResource.getInstance().GetString("lastSyncTime")+lastSync);
			String tag = "TagBtnStop" + task.DBID;
			btnSyncPause.setTag(tag);
      btnSyncDelete.setTag((Object)list.get(i).get("info"));
      btnSyncSettings.setTag((Object)list.get(i).get("info"));
      // Keeping the button unfocusable lets the list still receive clicks on the row, because a
      // focusable child would take them.
      btnSyncPause.setFocusable(false);
      lastSyncTime.setTag("TagTextView" + task.DBID);
      // The whole pause box and the button inside it run the same toggle, so a tap on either area
      // works.
      layoutSyncPause.setOnClickListener(new View.OnClickListener() {   
      @Override
      public void onClick(View v) {
    	  
    	  v.getContentDescription();
    	  // a running or queued task gets cancelled, otherwise it is queued for syncing
    	  if(lastSyncTime.getText().toString().startsWith(LocalResource.getInstance().GetString("FileFolderListBaseSynching")) || lastSyncTime.getText().toString().startsWith(LocalResource.getInstance().GetString("FileFolderListBaseWaiting"))){
    		  // The service is asked to cancel by task id before the row shows the stopping text
    		  // and message 2 is posted. Since the stopping text matches neither the syncing nor
    		  // the waiting prefix, the next tap takes the queue branch.
    		  binder.cancel(task.DBID);
    		  btnSyncPause.setEnabled(false);
  	    	  lastSyncTime.setText(LocalResource.getInstance().GetString("FileFolderListBaseStoping"));
  	    	  Message msg = new Message();
  	    	  msg.what = 2;
  	    	  syncHandler.sendMessage(msg);
  	      }else{
        		// Queueing changes only this row and posts message 3, whose obj is "<local name>
        		// and <cloud name> <localized suffix>". The binder is not called in this branch.
        		btnSyncPause.setText(LocalResource.getInstance().GetStringID("icon_pause"));
        		lastSyncTime.setText(LocalResource.getInstance().GetString("FileFolderListBaseWaiting"));
          	  Message msg = new Message();
	    	  msg.what = 3;
	    	  msg.obj=task.localFolderName+" and "+task.cloudFolderName+" "+LocalResource.getInstance().GetString("FileFolderListBaseBeSynched");
	    	  syncHandler.sendMessage(msg);
        	}
      }
    });
      
    
      // This repeats the pause box toggle above, bound to the button itself, so both copies must
      // be changed together.
      btnSyncPause.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  
        	  v.getContentDescription();
        	  if(lastSyncTime.getText().toString().startsWith(LocalResource.getInstance().GetString("FileFolderListBaseSynching")) || lastSyncTime.getText().toString().startsWith(LocalResource.getInstance().GetString("FileFolderListBaseWaiting"))){
        		  binder.cancel(task.DBID);
        		  btnSyncPause.setEnabled(false);

      	    	  lastSyncTime.setText(LocalResource.getInstance().GetString("FileFolderListBaseStoping"));
      	    	  Message msg = new Message();
      	    	  msg.what = 2;
      	    	  syncHandler.sendMessage(msg);
      	    	  
      	      }else{
            		btnSyncPause.setText(LocalResource.getInstance().GetStringID("icon_pause"));
            		lastSyncTime.setText(LocalResource.getInstance().GetString("FileFolderListBaseWaiting"));
              	  Message msg = new Message();
    	    	  msg.what = 3;
    	    	  msg.obj=task.localFolderName+" and "+task.cloudFolderName+" "+LocalResource.getInstance().GetString("FileFolderListBaseBeSynched");
    	    	  syncHandler.sendMessage(msg);
            	}
  
          }
        });

      // Deletion asks for confirmation first. The cancel button has an empty handler, so the
      // dialog just closes and nothing is touched.
      layoutSyncDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String str_title = LocalResource.getInstance().GetString("deleteSyncTask");
                String str_del = LocalResource.getInstance().GetString("deleteSyncOk");
                String str_cancel = LocalResource.getInstance().GetString("deleteSyncCancel");

                new AlertDialog.Builder(mContext)
                        .setTitle(str_title)
                        .setIcon(LocalResource.getInstance().GetDrawableID("icon"))
                        .setPositiveButton(str_del,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    	// A non-zero progress width marks a running sync, which is
                                    	// cancelled before its records are removed.
                                    	if(linearLayoutProgressBar.getWidth()!=0){
                                    		binder.cancel(task.DBID);
                                    	}
                            			// The task row is removed from the sync_task table, then
                            			// its file records by task id, and only after that is
                            			// message 2 posted.
                            			SyncTaskDB = new SyncDBOperate(mContext);
                            			SyncTaskDB.delete(task, "sync_task");
                            			SyncTaskDB.deleteFilesByTaskID(task.DBID);
                            			Message msg = new Message();
                               	    	  msg.what = 2;
                               	    	  syncHandler.sendMessage(msg);
                                    	}})
                        .setNegativeButton(str_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                    }
                                }).show();
                return ;
            }
        });

      // Same confirmation as the delete box, except that here message 2 is posted before the
      // task's file records are removed.
      btnSyncDelete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
          String str_title = LocalResource.getInstance().GetString("deleteSyncTask");
          String str_del = LocalResource.getInstance().GetString("deleteSyncOk");
          String str_cancel = LocalResource.getInstance().GetString("deleteSyncCancel");

          new AlertDialog.Builder(mContext)
                  .setTitle(str_title)
                  .setIcon(LocalResource.getInstance().GetDrawableID("icon"))
                  .setPositiveButton(str_del,
                          new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(
                                      DialogInterface dialog,
                                      int which) {
                              	if(linearLayoutProgressBar.getWidth()!=0){
                              		binder.cancel(task.DBID);
                              	}
                      			SyncTaskDB = new SyncDBOperate(mContext);
                      			SyncTaskDB.delete(task, "sync_task");
                      			Message msg = new Message();
	                           	msg.what = 2;
	                           	syncHandler.sendMessage(msg);
                      			SyncTaskDB.deleteFilesByTaskID(task.DBID);
                      		
                              	}})
                  .setNegativeButton(str_cancel,
                          new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(
                                      DialogInterface dialog,
                                      int which) {

                              }
                          }).show();
        }
      });

      btnSyncSettings.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

              // The record comes from the button's tag, set to this row's record above, and not
              // from the captured task.
              SyncTaskRecord record = (SyncTaskRecord) view.getTag();

              Message msg = new Message();
              msg.what = 4;
              // Message 4 carries the task's DBID in arg1, narrowed to int by the cast.
              msg.arg1 = (int)record.DBID;
              syncHandler.sendMessage(msg);

          }
      });

		return convertView;
	    }
}
