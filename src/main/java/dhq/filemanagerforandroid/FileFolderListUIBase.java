/*
 * Shared base activity for the file and folder list screen. On creation it records the display
 * size both in raw pixels and as px2dip results, inflates the filefolderlist layout, and binds the
 * toolbar, album, sync-state, search and empty-list views into fields that subclasses in this
 * package read directly. Views are found either by name through LocalResource or by generated R.id
 * constants. The screen size is recomputed on every resume, so subclass layout code always works
 * with the current dimensions.
 */
package dhq.filemanagerforandroid;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import dhq.base.FMActivityBase;
import dhq.common.ui.HScrollTitleView;
import dhq.common.ui.IconTextView;
import dhq.common.ui.SearchBarLayoutFor2D;
import dhq.common.util.LocalResource;

//common ui for in and out
public abstract class FileFolderListUIBase extends FMActivityBase{
	
	//screen width
	protected int mScreenWidth=0;
	//screen height
	protected int mScreenHeight=0;
	
	//HSB per-width (sdcard in out-phone)
	protected int perHSBWidth = 120;
	
	//space
	TextView overSpaceTip=null;
	
	/**
	 * All view fields below stay null until onCreate binds them. They are package-private, so
	 * subclasses in this package use them directly without getters.
	 */
	LinearLayout toolbarTitlePath=null;
	
	IconTextView iconLikeView;
	IconTextView iconLikedView;
	
	RelativeLayout toolbarSync=null;
	FrameLayout toolbarAlbum=null;
	FrameLayout toolbarAlbum_server=null;
	RelativeLayout toolbarAlbum_select=null;
	RelativeLayout toolbarAlbum_select_server=null;
	RelativeLayout toolbarAlbum_model=null;
	RelativeLayout toolbarAlbum_model_server=null;
	
	IconTextView imageSearch=null;
	/**
	 * Receives imageSearch in onCreate, so the search icon has to be bound before this layout is
	 * configured.
	 */
	SearchBarLayoutFor2D mSearchBarLayout;
	LinearLayout result_search=null;
	IconTextView search_back_FFList=null;
	protected GridView bottom_toolbar;
	
	/**
	 * Three separate icons for the wifi, mobile-data and no-connection states, each bound by its
	 * own id. None of them is shown or hidden in this class.
	 */
	IconTextView toolBarSync_wifi=null;
	IconTextView toolBarSync_mobile=null;
	IconTextView toolBarSync_none=null;
	
	HScrollTitleView toolbarTxt=null;
	TextView toolbarTxtSub=null;
	
	protected LinearLayout rootCards = null;	
	
	TextView toolbarTxt_search_FFList=null;
	LinearLayout searchTitleSub1=null;
	TextView toolbarTxtSub_search=null;
	TextView toolbarTxtSub_search2=null;
	RelativeLayout searchTitleSub2=null;
	TextView toolbarTxtSub_search3=null;
	TextView toolbarTxtSub_search4=null;
	Spinner mSpinner = null;
	
	protected LinearLayout serverLocalAlbum=null;
	LinearLayout btnLeft=null;
	protected ScrollView ftpServer=null;
	LinearLayout synchronization;
	WebView synchronization_intro;
	
	/**
	 * Delegates with true, so callers that pass nothing get the "more" state.
	 */
	void setStateOfMoreNow(){
		setStateOfMoreNow(true);
	}
	/**
	 * The body is empty here, so both overloads do nothing unless a subclass overrides this one.
	 */
	void setStateOfMoreNow(boolean isMore){
	}

	HorizontalScrollView hsb = null;
	LinearLayout fileListEmpty = null;
	Button btnRight=null;
	  
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		// refresh screen size
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// getSize writes the pixel width into size.x and the pixel height into size.y.
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		SCREEN_WIDTH = width;
		SCREEN_HEIGHT = height;
		// The raw pixel values go to SCREEN_WIDTH and SCREEN_HEIGHT, while the m-fields hold the
		// px2dip results of the same numbers.
		mScreenWidth = px2dip(mContext, SCREEN_WIDTH);
		mScreenHeight= px2dip(mContext, SCREEN_HEIGHT);		
		super.onResume();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// super runs first, so base-class setup comes before the size reads and the layout
    	// inflation.
    	super.onCreate(savedInstanceState);
    	Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		SCREEN_WIDTH = width;
		SCREEN_HEIGHT = height;
		// mContext must be assigned before the px2dip calls below, which receive it as an
		// argument.
		mContext=this;
    	mScreenWidth = px2dip(mContext, SCREEN_WIDTH);
    	mScreenHeight= px2dip(mContext, SCREEN_HEIGHT);
    	// The layout must be inflated before any findViewById; otherwise every lookup below
    	// returns null.
    	setContentView(R.layout.filefolderlist);
    	addDownloadProgressBar();
		// back from ftp server
		btnLeft = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("leftFTPBack_FFlist"));
	    hsb = (HorizontalScrollView) findViewById(LocalResource.getInstance().GetIDID("scrollViewHeader_FFlist"));
	    //at bottom
	    overSpaceTip= (TextView) findViewById(LocalResource.getInstance().GetIDID("overSpaceTip_FFlist"));
	    fileListEmpty=(LinearLayout) findViewById(LocalResource.getInstance().GetIDID("flistListEmpty_FFlist"));
	    
	    // From here on, views are found by R.id constants instead of by name through
	    // LocalResource. Both forms resolve ids in the same inflated layout.
	    toolbarTitlePath = (LinearLayout) findViewById(R.id.toolbar_FFlist);
	    iconLikeView=(IconTextView) findViewById(R.id.icon_like_FFlist);
	    iconLikedView=(IconTextView) findViewById(R.id.icon_liked_FFlist);
	    toolbarSync = (RelativeLayout) findViewById(R.id.toolbarsync_FFlist);
	    toolbarAlbum=(FrameLayout)findViewById(R.id.toolbarAlbum_FFlist);
	    toolbarAlbum_server=(FrameLayout)findViewById(R.id.toolbarAlbum_server_FFlist);
	    toolbarAlbum_select =(RelativeLayout) findViewById(R.id.toolbarAlbum_select_FFlist);//in ffList
	    toolbarAlbum_select_server=(RelativeLayout) findViewById(R.id.toolbarAlbum_select_server_FFlist);
	    toolbarAlbum_model=(RelativeLayout) findViewById(R.id.toolbarAlbum_model_FFlist);
	    toolbarAlbum_model_server=(RelativeLayout) findViewById(R.id.toolbarAlbum_model_server_FFlist);
	    imageSearch =(IconTextView) findViewById(LocalResource.getInstance().GetIDID("goSearch_FFlist"));
	    // search
	    mSearchBarLayout = (SearchBarLayoutFor2D) findViewById(LocalResource.getInstance().GetIDID("searchBarlayout_FFlist"));
	    result_search=(LinearLayout) findViewById(LocalResource.getInstance().GetIDID("result_search_FFlist"));
	    search_back_FFList=(IconTextView) findViewById(LocalResource.getInstance().GetIDID("search_back_FFlist"));
	    // The search bar is handed the search icon bound just above, so that lookup must come
	    // first. The bar is then shown and given focus immediately on creation.
	    mSearchBarLayout.setImageSearch(imageSearch);
	    mSearchBarLayout.setVisibility(View.VISIBLE);
	    mSearchBarLayout.focused();	    
	    toolBarSync_wifi=(IconTextView)findViewById(R.id.showifistate_FFlist);
	    toolBarSync_mobile=(IconTextView)findViewById(R.id.showmobiedatastate_FFlist);
	    toolBarSync_none=(IconTextView)findViewById(R.id.shownonestate_FFlist);
	    toolbarTxt=(HScrollTitleView) findViewById(R.id.toolbarTxt_FFlist);
	    toolbarTxtSub=(TextView) findViewById(R.id.toolbarTxtSub_FFlist);
	    toolbarTxt_search_FFList=(TextView)findViewById(R.id.toolbarTxt_search_FFlist);
	    searchTitleSub1=(LinearLayout) findViewById(R.id.searchTitlesub1_FFlist);
	    toolbarTxtSub_search=(TextView) findViewById(R.id.toolbarTxtSub_search_FFlist);
	    toolbarTxtSub_search2=(TextView) findViewById(R.id.toolbarTxtSub2_search_FFlist);	    
	    searchTitleSub2=(RelativeLayout) findViewById(R.id.searchTitlesub2_FFlist);
	    toolbarTxtSub_search3=(TextView) findViewById(R.id.toolbarTxtSub_search2_FFlist);
	    toolbarTxtSub_search4=(TextView) findViewById(R.id.toolbarTxtSub_search3_FFlist);
	    mSpinner = (Spinner) findViewById(R.id.searchSpinner_FFlist);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
