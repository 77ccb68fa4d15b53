/*
 * Shows the user's favorite folders, reading them from a local database cache on a worker thread
 * and handing the result to the UI thread through the loadDBUIMessage handler. The handler codes
 * are: 0 binds a non-empty list, 1 shows the empty-list tip, 3 and 4 reload from the database, and
 * 12 opens the edit dialog for a list position. The refresh button and the edit dialog's Remove
 * and Update actions first sync favorites with the server on a background thread, then post code 4
 * so the list reloads. Tapping a row opens FileFolderList at that favorite's path in a fresh task.
 */
package dhq.filemanagerforandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dhq.adapter.Adapter_favoriteList;
import dhq.common.data.FavoriteItem;
import dhq.common.data.FavoriteItemDBCache;
import dhq.common.data.TransFinishedTaskData;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class FavoriteList extends ActivityBase {
	private static final String ARG_COLUMN_COUNT = "column-count";
	ListView listView;
	private Context mContext = null;
	Adapter_favoriteList transFinishedTaskAdapter = null;
	TransFinishedTaskData finishedTask;
	/**
	 * This is a CopyOnWriteArrayList because the worker thread builds a new one for each load
	 * while the UI thread may still read the previous one through the adapter.
	 */
	private CopyOnWriteArrayList<FavoriteItem> list;
	/**
	 * The one progress dialog this activity owns; ShowProgressBar dismisses any earlier one before
	 * showing a new one, so at most one spinner is open at a time.
	 */
	private ProgressDialog prod = null;
    final int limitNum=1024;
    /**
     * Used by the loadFromDB worker thread; the dialog actions create their own cache instances
     * instead.
     */
    FavoriteItemDBCache mFavoriteItemDBCache;
	public FavoriteList() {
	}

	/**
	 * Returns the current snapshot, which loadFromDB replaces rather than edits, so a caller
	 * holding an old reference does not see later loads.
	 */
	public CopyOnWriteArrayList<FavoriteItem> getList() {
		return list;
	}
	
    /**
     * Built in a field initializer, so it is bound to the thread that creates the activity and
     * handleMessage runs there, which lets it touch views.
     */
    Handler loadDBUIMessage = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			TextView tv;
			switch (msg.what) {
			case 0:
				// The network check only shows a toast; the locally cached favorites are still
				// shown.
				if (!NetworkManager.GetInternetState()){
					showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				}
				tv = (TextView) findViewById(LocalResource.getInstance().GetIDID("title"));
				TextView text = (TextView) findViewById(LocalResource.getInstance().GetIDID("textViewTip"));				
				listView.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
				
				// The title includes the item count; with 3 favorites the format string receives
				// 3.
				tv.setText(String.format(LocalResource.getInstance().GetString("transferlist_finished_title"),new Object[]{list.size()}));				
				// A new adapter is built on each load so it binds the freshly built list snapshot;
				// it also receives this handler.
				transFinishedTaskAdapter = new Adapter_favoriteList(mContext,LocalResource.getInstance().GetIDID("view_detail"), list,loadDBUIMessage);
				listView.setAdapter(transFinishedTaskAdapter);	
				listView.setEnabled(true);
				if(transFinishedTaskAdapter!=null)
					transFinishedTaskAdapter.notifyDataSetChanged();				
				// Dismisses the spinner that loadFromDB showed.
				DestroyProgressBar();
				break;
			case 1:
				if (!NetworkManager.GetInternetState()){
					showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				}
				tv = (TextView) findViewById(LocalResource.getInstance().GetIDID("textViewTip"));					
				listView.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				listView.setEnabled(true);
				DestroyProgressBar();
				break;
			case 3:				
				if (!NetworkManager.GetInternetState()){
					showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				}
				loadFromDB();
				break;	
			case 4:				
				if (!NetworkManager.GetInternetState()){
					showToastInCenter(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
				}
				// loadFromDB has just shown its own loading spinner, so this call dismisses that
				// spinner at once; the list stays disabled until code 0 or 1 arrives.
				loadFromDB();
				DestroyProgressBar();
				break;
			case 12://edit the selected favorite
				// arg1 is a position in the current list; out-of-range values are ignored, e.g.
				// position 5 with 5 items does nothing.
				int i2 = msg.arg1;
				View v = (View)msg.obj;				
				List<FavoriteItem> items = list;
				if (i2 < 0 || i2 >= items.size())
					break;
				FavoriteItem item =items.get(i2);
				
				NewEditFavoriteItem(item);				
				break;
			}


			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
    });	
	

    /**
     * Shows a spinner, syncs favorites with the server off the UI thread, then posts code 4 so the
     * updated database contents are reloaded and the spinner dismissed.
     */
    private void syncWithServer(){
    	String message = LocalResource.getInstance().GetString("favoritelist_sync");
		  this.ShowProgressBar("", 0, message);		  
		  new Thread(new Runnable() {
	
				@Override
				public void run() 
				{						
					//sync favorite from server
					ApplicationBase.getInstance().apiUtil.getFavoritesDB(FavoriteList.this);			
										
					Message msg = loadDBUIMessage.obtainMessage();
					msg.what = 4;
					FavoriteList.this.loadDBUIMessage.sendMessage(msg);																
				}
			}).start();      
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Starts as an empty list so getList and the click listener never see null before the
		// first load completes.
		list = new CopyOnWriteArrayList<FavoriteItem>(); 
		mFavoriteItemDBCache=new FavoriteItemDBCache(mContext);
		setContentView(LocalResource.getInstance().GetLayoutID("favoritelist"));
					
		listView = (ListView) findViewById(LocalResource.getInstance().GetIDID("favoriteitemlist"));		
		listView.setOnItemClickListener((parent, view, position, id) -> {
			// Ignores taps while the list is empty; otherwise the position indexes the current
			// snapshot.
			if (list == null || list.size() == 0)
				return;
			FavoriteItem item = list.get(position);
            Intent intent =GetDestActiIntent("FileFolderList");
            intent.putExtra("from", "Favoritelist");
            intent.putExtra("parentpath", item.path);
            intent.putExtra("State", 1);
            // Resets the static navigation state of FileFolderList before it starts.
            FileFolderList.navigation = 0;
            // Clears the task, so this activity and its back stack are discarded when the folder
            // list opens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
		initAction();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads each time the activity comes to the front, including right after onCreate, so
		// changes made elsewhere appear.
		loadFromDB();
	}
	
	private void initAction() {
		ImageButton buttonRefresh = (ImageButton)findViewById(LocalResource.getInstance().GetIDID("refreshlistbtn"));		
		
			buttonRefresh.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View view) {
					syncWithServer();
				}
			});						
	}
	
	private void loadFromDB()
	{
		// Returns early if the layout has not been set up yet.
		if (listView == null){
			return;
		}
		// Stays disabled until the handler gets code 0 or 1, because the list is reloaded in
		// the meantime.
		listView.setEnabled(false);
		String message = LocalResource.getInstance().GetString("fflist_loading_process");
		this.ShowProgressBar("", 0, message);
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{	
				// A local list that shadows the field; it is filled and sorted completely before
				// being published, so the UI never binds a half-built list.
				CopyOnWriteArrayList<FavoriteItem> list = new CopyOnWriteArrayList<FavoriteItem>();
				List<FavoriteItem> temp=mFavoriteItemDBCache.GetFavoritesItems();
		        if(temp!=null){
		        	for(FavoriteItem ft:temp){		        		
		        		list.add(ft);		        		
		         }
		        }	
			
				// Sorts only when there are two or more items, comparing lower-cased custom names,
				// e.g. "beta", "Alpha" becomes "Alpha", "beta". If sorting throws, the list is
				// published in whatever order it then has.
				if(list.size()>1)
				{
					try{
						java.util.Collections.sort(list,new Comparator<FavoriteItem>() {
							   @Override
							   public int compare(FavoriteItem lhs, FavoriteItem rhs) {
									 if (lhs.customName.toLowerCase().compareTo(rhs.customName.toLowerCase()) > 0)
							                return 1;
									 else if (lhs.customName.toLowerCase().compareTo(rhs.customName.toLowerCase()) ==0)
							                return 0;						      
								return -1;
							   }
						});
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
		        // The field is replaced only after sorting; the message sent next makes the UI
		        // thread rebind to it.
		        FavoriteList.this.list = list;
		        // An empty result sends code 1 (tip shown, list hidden); otherwise code 0 binds
		        // the list.
		        if(list.size()==0){
		        	Message msg = loadDBUIMessage.obtainMessage();
    		    	msg.what=1;
    		    	loadDBUIMessage.sendMessage(msg);
		        }else{
		        	Message msg = loadDBUIMessage.obtainMessage();
   					msg.what=0;
   					loadDBUIMessage.sendMessage(msg);		            		           					            		
		         }       
			}
		}).start();      
	}

	/**
	 * Opens a dialog, prefilled with the favorite's custom name and showing its path, with three
	 * buttons: Remove deletes the favorite, Update saves a new name, and Cancel closes. Remove and
	 * Update both then sync with the server on a worker thread and post code 4.
	 */
	protected void NewEditFavoriteItem(final FavoriteItem currentFolder) {
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 alert.setTitle(this.getString(LocalResource.getInstance().GetStringID("favoritelist_edit_title")));
		 LinearLayout layoutView= (LinearLayout) getLayoutInflater().inflate(R.layout.input_message_des, null);
		 final EditText editText = (EditText) layoutView. findViewById(R.id.editText);
		 TextView textView = (TextView) layoutView. findViewById(R.id.pathView);
		 textView.setText(String.format(this.getString(R.string.favoritelist_path_edit),"\""+currentFolder.path +"\""));
		 editText.setSingleLine(true);
		 editText.setText(currentFolder.customName);
		 
		 editText.setFocusable(true);
		 editText.setFocusableInTouchMode(true);
		 editText.requestFocus();		 
		 // Opens the soft keyboard about one second later on a timer thread; by then alert.show()
		 // below has run.
		 Timer timer = new Timer();
		 timer.schedule(new TimerTask()
		 {
		     public void run()
		     {
		         InputMethodManager inputMgr = (InputMethodManager) editText.getContext()
		                 .getSystemService(INPUT_METHOD_SERVICE);
		         inputMgr.showSoftInput(editText, 0);
		     }
		 }, 998);
		 
		 // Selects the whole current name so typing replaces it.
		 editText.selectAll();
		 editText.setSelectAllOnFocus(true);
		 alert.setView(layoutView);	
		 
		 alert.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int whichButton) {			  
					FavoriteItemDBCache itemCache=new FavoriteItemDBCache(mContext);
					// Removes the favorite by path from both the database cache and the app-wide
					// favoriteList map, which is keyed by path.
					itemCache.deleteFavoritebyTagIt(currentFolder.path);
					ApplicationBase.favoriteList.remove(currentFolder.path);
			    	String message = LocalResource.getInstance().GetString("favoritelist_sync");
					FavoriteList.this.ShowProgressBar("", 0, message);				

					new Thread(new Runnable() {			
						@Override
						public void run() 
						{	
							//sync favorite from server
							ApplicationBase.getInstance().apiUtil.getFavoritesDB(FavoriteList.this);			
												
							Message msg = loadDBUIMessage.obtainMessage();
							msg.what = 4;
							FavoriteList.this.loadDBUIMessage.sendMessage(msg);												
						}
					}).start();     	
		      }
		 });
		 
		 alert.setPositiveButton("Update",new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int whichButton) {
		    	  String value = editText.getText().toString();
		    	  
		    	  // Empty input falls back to the folder's own name, e.g. clearing the custom name
		    	  // of folder "Docs" saves "Docs".
		    	  if (value.equalsIgnoreCase(""))
		    		  value = currentFolder.name;
		    	  
        		    	FavoriteItem item = new FavoriteItem();
        		    	// The item is marked as not yet synced and stamped with the current time
        		    	// before insertion.
        		    	item.ifSynced=0;
        		    	item.customName=value;
        		    	item.favoriteFrom=1;
        		    	item.appType=1;
        		    	item.customId=ApplicationBase.getInstance().GetCustomID();
        		    	item.path=currentFolder.path;
        		    	item.name=currentFolder.name;
        		    	item.CreateTime=StringUtil.DateToStr(new Date());
        		    	FavoriteItemDBCache itemCache=new FavoriteItemDBCache(mContext);
        		    	itemCache.InsertItem(item,0);
        		    	// Rebuilds the app-wide path-to-name map from the database after the
        		    	// insert so the two agree; if the cache returns null, the map is left
        		    	// empty.
        		    	ApplicationBase.favoriteList.clear();
        		    	List<FavoriteItem> favorites= itemCache.GetFavoritesItems();
        		    	if(favorites!=null)
        		    	for(FavoriteItem it:favorites){
        		    		ApplicationBase.favoriteList.put(it.path, it.customName);
        		    	}
        		    	String message = LocalResource.getInstance().GetString("favoritelist_sync");
        				FavoriteList.this.ShowProgressBar("", 0, message);				

        				new Thread(new Runnable() {			
        					@Override
        					public void run() 
        					{	
        						//sync favorite from server
        						ApplicationBase.getInstance().apiUtil.getFavoritesDB(FavoriteList.this);			
        											
        						Message msg = loadDBUIMessage.obtainMessage();
        						msg.what = 4;
        						FavoriteList.this.loadDBUIMessage.sendMessage(msg);												
        					}
        				}).start();               			        		    													
		      }
		 });

		 alert.setNeutralButton(LocalResource.getInstance().GetStringID("button_cancel"),new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int whichButton) {
		        dialog.dismiss();		        
		        HideKeyboard();
		      }
		 });

		 alert.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
		 alert.create();
		 alert.show();
	 }


	@Override
	public void ShowProgressBar(String title, int count, String message) {
		// Dismisses any existing dialog first, so prod is always null here and a new dialog is
		// created.
		this.DestroyProgressBar();
		if (prod == null)
			prod = new ProgressDialog(this);
		prod.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prod.setMessage(message);
		prod.setCanceledOnTouchOutside(false);
		// A finishing activity does not show the dialog and drops its reference, so later
		// DestroyProgressBar calls have nothing to dismiss.
		if (!isFinishing()){
			prod.show();
		}else{
			prod = null;
		}
		
	}

	@Override
	public void DestroyProgressBar() {
		if (prod != null) {
			prod.dismiss();
			prod = null;
		}
	}
	
	/**
	 * Holds the pending re-show of the last toast; each new toast cancels the previous timer so
	 * old messages are not shown again.
	 */
	private Timer toastTimer = null;
	@Override
	public void showToastInCenter(String message) {
		// Does nothing for a null or empty message, or when PackageUtil.isBackground reports true.
		if (message != null && !message.equals("") && !PackageUtil.isBackground(mContext))
			try
			{
				if (toastTimer != null) {
					toastTimer.cancel();
				}				
				toastTimer = new Timer();
				final Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Shows the same LENGTH_LONG toast again after 2000 ms, keeping the message on
				// screen longer.
				toastTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						toast.show();
					}
				}, 2000);
			}catch(Exception ex){
				ex.printStackTrace();
			}
                
	}	

	/**
	 * Takes a View so it can be bound as a click handler; it only finishes the activity.
	 */
	public void toBack(View v){
		finish();
	}
}
