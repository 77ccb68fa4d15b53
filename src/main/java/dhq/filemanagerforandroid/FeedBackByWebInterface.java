/*
 * Hosts a ProgressWebView that loads the feedback page from the app's URL base, passing the
 * session ID both as a query parameter and as a cookie. Links on the app's own host or in bundled
 * assets load in the same view after settings, history, cache and cookie are reset; other links go
 * to an external app. Page scripts reach the activity through a JavaScript interface named
 * "Android", which posts codes to myUIHandler: 1 closes, 2 shares a link, 101 reloads the feedback
 * page, and 102 composes an email. A failed load shows a bundled error page.
 */
package dhq.filemanagerforandroid;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.base.web.ProgressWebView;
import dhq.base.web.WebInterfaceJsLocal;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;

public class FeedBackByWebInterface extends ActivityBase{
	private ProgressWebView myWebView;
	private Context mContext;
	public static String path="";
	TextView titleView=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewpsd);
		// Resizes the page when the keyboard appears, and keeps the keyboard hidden at first.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
		titleView=(TextView)findViewById( LocalResource.getInstance().GetIDID("tabtitle"));	
	
		// Must run before addJavascriptInterface below, which passes myUIHandler to the page
		// bridge.
		initHandler();
		// Suffix appended to the default user agent: app name, app version, "Android_" plus the OS
		// release, device model, device name, and "android".
		String user_Agent__from_remote = ApplicationBase.getInstance().getApplicationName() + "; "+ApplicationBase.getInstance().GetAppVersion() + "; Android_" + android.os.Build.VERSION.RELEASE + "; " + android.os.Build.MODEL + "; " + StringUtil.getDeviceName()+ "' " + "android";
		
	
		myWebView = (ProgressWebView) findViewById(LocalResource.getInstance().GetIDID("scurewebviewer"));
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{					
					// Non-app URLs go to the system; if no app can open them, the error is printed
					// and true is still returned, so the web view does not load them either.
					if (!isAppPage(url)) {
						try {
							FeedBackByWebInterface.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
						return true;
					}
					WebSettings settings = myWebView.getSettings();			
					settings.setJavaScriptEnabled(true);			
					settings.setDomStorageEnabled(true);							
					settings.setCacheMode(WebSettings.LOAD_NO_CACHE);	
					String currentAgent = settings.getUserAgentString();
					// Appends the suffix only if it is not already at the end, so repeated
					// navigations do not keep growing the user agent.
					if (currentAgent == null || !currentAgent.endsWith(" " + user_Agent__from_remote))
						settings.setUserAgentString(currentAgent+" " + user_Agent__from_remote);
					view.clearHistory();
					view.clearFormData();
					// Each in-app navigation starts from cleared history, form data and cache,
					// with the session cookie set again.
					view.clearCache(true);		
					removeCookie();				
					view.loadUrl(url);											
				return true;
			}
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        //Handle the error
				view.loadUrl("file:///android_asset/localpages/errornotconnected.html");
		    }
		});

		String urlBase=ApplicationBase.getInstance().GetUrlBase();
		
		String sesID = ApplicationBase.getInstance().sessionID;
		myWebView.setSession(sesID);
		// The session ID goes three ways: into the view, as this query string, and as a cookie in
		// removeCookie.
		String sesIDStr = "?sesID="+sesID;
		String path=urlBase+ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_FBack"))+sesIDStr;
		
		if(titleView!=null)
			titleView.setText("Feedback");

		WebSettings settings = myWebView.getSettings();			
		settings.setJavaScriptEnabled(true);					
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
       
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);

        // Lets page scripts call WebInterfaceJsLocal under the name "Android"; it receives
        // myUIHandler to post the codes handled in initHandler.
        myWebView.addJavascriptInterface( new WebInterfaceJsLocal(this,myUIHandler), "Android");	
		String actSettings = settings.getUserAgentString();
		myWebView.getSettings().setUserAgentString(actSettings + " " + user_Agent__from_remote);
		myWebView.clearHistory();
		myWebView.clearFormData();
		myWebView.clearCache(true);
		removeCookie();				
		myWebView.loadUrl(path);


		mContext = this;
		addClickAction();
	}
	private boolean isAppPage(String url) {
		if (url == null)
			return false;
		if (url.startsWith("file:///android_asset/"))
			return true;
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(ApplicationBase.getInstance().GetUrlBase());
		String scheme = target.getScheme();
		String host = target.getHost();
		// URLs without a host, such as mailto: links, return false and are handed to the system.
		if (scheme == null || host == null || base.getHost() == null)
			return false;
		boolean schemeOk = scheme.equalsIgnoreCase(base.getScheme()) || scheme.equalsIgnoreCase("https");
		return schemeOk && host.equalsIgnoreCase(base.getHost());
	}

	// sets the current session cookie for the base URL
	private void removeCookie(){
		CookieSyncManager.createInstance(this);
	    CookieManager cookieManager = CookieManager.getInstance();
	    cookieManager.setCookie(ApplicationBase.getInstance().GetUrlBase(), "ASP.NET_SessionId="+ApplicationBase.getInstance().sessionID);
	    CookieSyncManager.getInstance().sync();  
	}
	
	 /**
	  * Builds a non-cancelable dialog that wraps the layout_loading_dialog view at its natural
	  * size.
	  */
	 public Dialog createLoadingDialog(Context context) {
	        LayoutInflater inflater = LayoutInflater.from(context);
	        View v = inflater.inflate(R.layout.layout_loading_dialog, null);
	        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
	        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
	        loadingDialog.setCancelable(false);
	        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        return loadingDialog;
	 }
	 
	Handler myUIHandler;
	private void initHandler(){
		myUIHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 1:							
						finish();
						break;
					case 2:
						int shareType = msg.arg1;
						String strLink = msg.obj.toString();
						shareto(strLink,shareType);			
						break;
					// Rebuilds the same URL as onCreate and refreshes the session cookie before
					// reloading.
					case 101:
						if(myWebView != null){
							String urlBase=ApplicationBase.getInstance().GetUrlBase();
							String sesID = ApplicationBase.getInstance().sessionID;
							String sesIDStr = "?sesID="+sesID;
							String path=urlBase+ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_FBack"))+sesIDStr;
							removeCookie();	
							myWebView.loadUrl(path);
					}
					break;
					case 102:
						sedEmail(msg.obj.toString());
						break;
				}
				return false;
			}
		});
	}
	
	/**
	 * With no network, shows a toast and returns; a null link closes the activity. Share types 0
	 * to 3 choose the subject and chooser title; any other type leaves both empty.
	 */
	public void shareto(String strLink, int shareType){
		if (!NetworkManager.GetInternetState()){
			showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			return;
		}
		if (strLink == null){
			finish();
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, strLink);
		String sTitle = "";
		if (shareType == 0)
			sTitle = "DriveHQ ShareTo Link";
		if (shareType == 1)
			sTitle = "DriveHQ Publish Link";
		if (shareType == 2)
			sTitle = "DriveHQ Publish Link";
		if (shareType == 3)
			sTitle = "DriveHQ Dropbox Link";
		share.putExtra(Intent.EXTRA_SUBJECT, sTitle);
		startActivity(Intent.createChooser(share, sTitle));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is consumed and ignored
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	/**
	 * Steps back in the web view's history if it can, otherwise closes the activity; nothing
	 * happens if the view is absent.
	 */
	private void doCancel(){
		 if (myWebView != null)
			{
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				} else {
					finish();
				}
			}
				
	}
	
	public void ReloadPage(View v){

		if (myWebView != null)
		{
			myWebView.reload();
		}	
	}

	public void sedEmail(String emailTo) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
		// The recipient address is also used as the subject line.
		i.putExtra(Intent.EXTRA_SUBJECT, emailTo);
		i.putExtra(Intent.EXTRA_TEXT, "Hi, I meet a error when open the feedback page.");
		mContext.startActivity(Intent.createChooser(i, "Send mail..."));
	}
	
	/**
	 * Wires the cancel button to doCancel and the close button straight to finish().
	 */
	private void addClickAction() { 
		 View btn = findViewById(R.id.buttonCancle) ;
		 btn.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {		
				doCancel();				
			}
		 });
		 
		 btn = findViewById(R.id.close) ;
		 btn.setOnClickListener(new  View.OnClickListener() {
		 		@Override
		 		public void onClick(View view) {		
		 			finish();				
		 		}
		 	 });
	}
}
