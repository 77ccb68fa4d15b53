/*
 * Hosts a server web page for publishing, sharing or setting up a drop box on one item. The static
 * actionType, objID, shareID and path choose the item and must be set before the activity starts.
 * onCreate builds the page URL from the gateway base, the session ID and the URL-encoded path,
 * then loads it in a ProgressWebView. WebInterfaceJsLocal is exposed to the page as "Android" with
 * myUIHandler, so the page can post messages that close the screen, open a share chooser, update
 * the local share/publish or drop box caches, or relog on a worker thread and then reload with the
 * new session. Links to other hosts are handed to an external app.
 */
package dhq.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dhq.base.web.ProgressWebView;
import dhq.base.web.WebInterfaceJsLocal;
import dhq.common.data.DBXItemDBCache;
import dhq.common.data.DbxItem;
import dhq.common.data.PSDItemDBCache;
import dhq.common.data.PsdItem;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class SetASPublishByWebInterface extends ActivityBase {
	/**
	 * Chooses the endpoint and title, compared ignoring case: "p" publish, "s" share, and any
	 * other value takes the drop box branch.
	 */
	public static String actionType = "p";// p publish ，s s share ,d d dropbox
	/**
	 * Static, so all instances share it; UIHandler writes it into every cache entry it inserts or
	 * deletes.
	 */
	public static long objID;
	/**
	 * Appended to the URL only for share ("s") pages.
	 */
	public static long shareID;
	/**
	 * Raw item path: it is encoded into urlPath for the URL but stored unencoded in the cache
	 * entries.
	 */
	public static String path = "";

	Handler myUIHandler;
	TextView titleView = null;
	/**
	 * Kept so that message 101 can rebuild exactly the URL that onCreate loaded.
	 */
	String urlPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LocalResource.getInstance().GetLayoutID("webviewpsdetail"));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		titleView = (TextView) findViewById(LocalResource.getInstance().GetIDID("tabtitle"));

		myUIHandler = new UIHandler();
		String secondName = ApplicationBase.getInstance().getApplicationName();
		String secondVersion = ApplicationBase.getInstance().GetAppVersion();
		// Product tag appended to the WebView user agent; the link handler checks endsWith on it
		// so the tag is not appended a second time.
		final String prodinfo = secondName + "; " + secondVersion + "; Android_" + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + StringUtil.getDeviceName() + "' android";

		myWebView = (ProgressWebView) this.findViewById(LocalResource.getInstance().GetIDID("scurewebviewer"));
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Hosts are compared ignoring case; a URL with no host or another host goes to an
				// external viewer, and returning true keeps it out of this WebView.
				String host = Uri.parse(url).getHost();
				if (host == null || !host.equalsIgnoreCase(Uri.parse(ApplicationBase.getInstance().GetUrlBase()).getHost())) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// No app can open the link, so the error is only printed and the
						// navigation is still cancelled.
						e.printStackTrace();
					}
					return true;
				}
				// Same-host links are loaded by hand after the settings are reapplied and history,
				// form data, cache and cookie are reset, so each page starts fresh with the
				// current session cookie.
				WebSettings webSettings = myWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				if (!webSettings.getUserAgentString().endsWith(prodinfo))
					webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + prodinfo);
				view.clearHistory();
				view.clearFormData();
				view.clearCache(true);
				removeCookie();
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error replaces the content with a bundled local page.
				view.loadUrl("file:///android_asset/localpages/errornotconnected.html");
			}
		});

		String gwURL = ApplicationBase.getInstance().GetUrlBase();
		String sesID = ApplicationBase.getInstance().sessionID;

		myWebView.setSession(sesID);
		// The session travels both in the query string and, through removeCookie, as a cookie.
		String paramTmp = "?sesID=" + sesID;

		String url = "";

		// If UTF-8 encoding throws, the raw path is used instead.
		urlPath = path;
		try {
			// Form encoding, e.g. "/My Docs/a&b" becomes "%2FMy+Docs%2Fa%26b".
			urlPath = URLEncoder.encode(path, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Example: actionType "s", path "/a b" and shareID 7 give base + share endpoint +
		// "?sesID=<id>&path=%2Fa+b&shareID=7".
		if (actionType.equalsIgnoreCase("p")) {
			url = gwURL + ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_Publish_webView").intValue()) + paramTmp + "&path=" + urlPath;
			if (titleView != null)
				titleView.setText("Publish");
		} else if (actionType.equalsIgnoreCase("s")) {
			url = gwURL + ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_Share_webView").intValue()) + paramTmp + "&path=" + urlPath + "&shareID=" + shareID;
			if (titleView != null)
				titleView.setText("Share");
		} else {
			// The drop box endpoint takes the same encoded path under the name folderpath.
			url = gwURL + ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_Dropbox_webView").intValue()) + paramTmp + "&folderpath=" + urlPath;// path
			if (titleView != null)
				titleView.setText("Drop box");
		}

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		// Page scripts reach this object as window.Android; it is given myUIHandler, so page calls
		// can post to UIHandler.
		myWebView.addJavascriptInterface(new WebInterfaceJsLocal(this, myUIHandler), "Android");
		
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + prodinfo);

		myWebView.clearHistory();
		myWebView.clearFormData();
		myWebView.clearCache(true);
		removeCookie();

		// With a null or empty session nothing is loaded and the WebView stays blank.
		if (sesID != null && !"".equalsIgnoreCase(sesID))
			myWebView.loadUrl(url);

		mContext = this;

		addClickAction();
	}

	/**
	 * Sets the ASP.NET_SessionId cookie for the gateway base to the current session ID and syncs
	 * it through CookieSyncManager; it is called before each load so the cookie follows the latest
	 * session.
	 */
	private void removeCookie() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(ApplicationBase.getInstance().GetUrlBase(), "ASP.NET_SessionId=" + ApplicationBase.getInstance().sessionID);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Created on the UI thread in onCreate. Message codes: 1 closes, 2 shares a link, 3 updates
	 * the caches by arg1, 100 relogs, 101 reloads the page.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// cancel
				finish();
				break;
			case 2:// share link
				int typ = msg.arg1;
				// obj must be non-null here or toString throws; shareto only handles a null token
				// when it is called directly.
				String token = msg.obj.toString();
				shareto(token, typ);
				break;
			// No break: this falls into case 3 with arg1 forced to 100, so only the typ == 100
			// branch runs.
			case 100:// the page's Relogon(): handled as Update(100) below
				msg.arg1 = 100;
			case 3:// update local share/publish/dropbox cache
				// Each typ matches at most one branch below. Codes 1 and 4 both insert a publish
				// entry, 5 and 11 both delete the cached share/publish entry, and unknown codes
				// change nothing.
				typ = msg.arg1; // 0share, 1publish, 2 dropbox add, 3 dropbox cancel, 5 unshare;
				if (typ == 0) {
					PsdItem item = new PsdItem();
					item.ObjID = objID;
					item.ObjPath = path;
					// toUsers marks the kind of entry: "s" for share, "p" for publish.
					item.toUsers = "s";
					item.createTime = new Date();
					item.modifyTime = item.createTime;
					new PSDItemDBCache(ApplicationBase.getInstance().getApplicationContext()).InsertItem(item);
				}
				if (typ == 1) {
					PsdItem item = new PsdItem();
					item.ObjID = objID;
					item.ObjPath = path;
					item.toUsers = "p";
					item.createTime = new Date();
					item.modifyTime = item.createTime;
					new PSDItemDBCache(ApplicationBase.getInstance().getApplicationContext()).InsertItem(item);
				}
				if (typ == 2) {
					DbxItem item = new DbxItem();
					item.ObjID = objID;
					item.objPath = path;
					item.createTime = new Date();
					item.modifyTime = item.createTime;
					new DBXItemDBCache(ApplicationBase.getInstance().getApplicationContext()).InsertItem(item);
				}
				if (typ == 3) {

					DBXItemDBCache dbc = new DBXItemDBCache(ApplicationBase.getInstance().getApplicationContext());
					dbc.DeleteOneCachedDBXItemByObjID(objID);
				}
				if (typ == 4) {
					PsdItem item = new PsdItem();
					item.ObjID = objID;
					item.ObjPath = path;
					item.toUsers = "p";
					item.createTime = new Date();
					item.modifyTime = item.createTime;
					new PSDItemDBCache(ApplicationBase.getInstance().getApplicationContext()).InsertItem(item);
				}

				if (typ == 5)
					new PSDItemDBCache(ApplicationBase.getInstance().getApplicationContext()).DeleteOneCachedPsdItemByObjID(objID);

				if (typ == 11)// DELETE
					new PSDItemDBCache(ApplicationBase.getInstance().getApplicationContext()).DeleteOneCachedPsdItemByObjID(objID);

				if (typ == 100) {// 要求重新验证, 然后重新进行上面的操作。
					// Relogon runs on a worker thread, and the reload is posted back as message
					// 101 so that loadUrl runs on the UI thread.
					new Thread(new Runnable() {
						public void run() {
							// When the stored user name or password is missing or empty, nothing
							// happens and the page is not reloaded.
							if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.Username != null && !ApplicationBase.getInstance().Customer.Username.equals("") && ApplicationBase.getInstance().Customer.Password != null
									&& !ApplicationBase.getInstance().Customer.Password.equals("")) {
								ApplicationBase.getInstance().apiUtil.LoginRelogon(ApplicationBase.getInstance().Customer.Username, ApplicationBase.getInstance().Customer.Password, true);
								if (myWebView != null) {
									String sesID = ApplicationBase.getInstance().sessionID;
									myWebView.setSession(sesID);
									myUIHandler.sendEmptyMessage(101);// reload the page of the current action
								}
							}
						}
					}).start();
				}
				break;
			case 101:// reload the page with the current session
					// Rebuilds the onCreate URL with the current sessionID and the saved urlPath,
					// and resets the cookie before loading.
					if (myWebView != null) {
						String gwURL = ApplicationBase.getInstance().GetUrlBase();
						String sesID = ApplicationBase.getInstance().sessionID;
						String paramTmp = "?sesID=" + sesID;

						String url = "";

						if (actionType.equalsIgnoreCase("p")) {
							url = gwURL + ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_Publish_webView").intValue()) + paramTmp + "&path=" + urlPath;
							if (titleView != null)
								titleView.setText("Publish");
						} else if (actionType.equalsIgnoreCase("s")) {
							url = gwURL + ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_Share_webView").intValue()) + paramTmp + "&path=" + urlPath + "&shareID=" + shareID;
							if (titleView != null)
								titleView.setText("Share");
						} else {
							url = gwURL + ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_Dropbox_webView").intValue()) + paramTmp + "&folderpath=" + urlPath;// path
							if (titleView != null)
								titleView.setText("Drop box");
						}
						removeCookie();
						myWebView.loadUrl(url);
					}

				break;
			}
		}
	}

	public void shareto(String token, int typ) {
		// When offline, only a toast is shown and the screen stays open.
		if (!NetworkManager.GetInternetState()) {
			showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
			return;
		}

		// A null token closes the screen without sharing anything.
		if (token == null) {
			finish();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, token);
		String title = "";
		// typ 0 gives the share title, 1 and 2 the publish title and 3 the drop box title; any
		// other value leaves the title empty.
		if (typ == 0)
			title = "Filenest ShareTo Link";
		if (typ == 1)
			title = "Filenest Publish Link";
		if (typ == 2)
			title = "Filenest Publish Link";
		if (typ == 3)
			title = "Filenest Dropbox Link";

		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The chooser offers every app that accepts plain text, with the token as the text.
		startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Cancel button: steps back in WebView history when possible, otherwise closes the activity.
	 */
	private void docancel() {
		if (myWebView != null) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				finish();
			}
		}
	}

	private void doDetailshow() {
		// Loads a feature description page matching actionType into this same WebView.
		String dDetailURL = "https://www.filenest.example/features/ContentPublishing_StaticFileLink_ImageFileHosting.aspx";
		if (actionType.equalsIgnoreCase("p")) {
			dDetailURL = "https://www.filenest.example/features/ContentPublishing_StaticFileLink_ImageFileHosting.aspx";
		} else if (actionType.equalsIgnoreCase("s")) {
			dDetailURL = "https://www.filenest.example/features/OnlineCloudFileFolderSharingCollaboration.aspx";
		} else {
			dDetailURL = "https://www.filenest.example/features/dropbox.aspx";
		}
		
		myWebView.loadUrl(dDetailURL);
	}

	/**
	 * Public with a View parameter so that a layout click attribute can call it.
	 */
	public void ReloadPage(View view) {
		if (myWebView != null)
			myWebView.reload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity outright instead of going back in the WebView, so only the
		// cancel button walks the history; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return false;
	}

	private void addClickAction() {
		View buttonCancle = findViewById(LocalResource.getInstance().GetIDID("buttonCancle"));
		buttonCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				docancel();
			}
		});

		View closeBtn = findViewById(LocalResource.getInstance().GetIDID("close"));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View detailBtn = findViewById(LocalResource.getInstance().GetIDID("detail"));
		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDetailshow();
			}
		});
	}

	private ProgressWebView myWebView;
}
