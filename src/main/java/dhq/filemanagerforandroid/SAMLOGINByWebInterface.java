/*
 * Hosts a SAML sign-in page in a progress web view and turns messages from the page and from a
 * worker thread into sign-in, navigation and mail actions. onCreate builds a user-agent suffix,
 * sets the web view client, starts a server host check on its own thread and loads the SAML start
 * URL. The JavaScript interface registered as "Android" is handed the UI handler. Message 2 stores
 * a session ID and fetches customer info on a worker thread. The worker reports back to the same
 * handler with message 10, which saves login keys and opens the file list, or with message 11,
 * which shows the error.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dhq.base.FMActivityBase;
import dhq.base.web.ProgressWebView;
import dhq.base.web.WebInterfaceJsLocal;
import dhq.common.data.FuncResult;
import dhq.common.data.SystemSettings;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;

public class SAMLOGINByWebInterface extends ActivityBase {
	private Context mContext;

	TextView titleView = null;

	private ProgressWebView myWebView;
	Handler myUIHandler;
	public static String path = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewsaml);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		titleView = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("tabtitle"));
		myUIHandler = new UIHandler();
		// The suffix is the app name, version, "Android_" plus the OS release, the model and the
		// device name, joined by "; ". It is added to the stock agent string rather than replacing
		// it.
		final String webuseragent = ApplicationBase.getInstance().getApplicationName() + "; "
				+ ApplicationBase.getInstance().GetAppVersion() + "; " + "Android_" + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + "; " + StringUtil.getDeviceName() + "' " + "android";

		myWebView = (ProgressWebView) this.findViewById(LocalResource.getInstance().GetIDID("scurewebviewer"));
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The settings are reapplied on every navigation. Returning true after loadUrl
				// keeps each link inside this view, with cache, history and form data cleared
				// first.
				final WebSettings settings1 = myWebView.getSettings();
				settings1.setJavaScriptEnabled(true);
				settings1.setDomStorageEnabled(true);
				settings1.setCacheMode(WebSettings.LOAD_NO_CACHE);
				// Without this check, the suffix would be appended again on every link followed.
				if (!settings1.getUserAgentString().contains(webuseragent)) {
					settings1.setUserAgentString(settings1.getUserAgentString() + " " + webuseragent);
				}

				view.clearHistory();
				view.clearFormData();

				view.clearCache(true);
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 当加载网页失败的时候进行页面提示。
				view.loadUrl("file:///android_asset/localpages/errornotconnected.html");
			}

		});

		// The host check runs off the main thread so onCreate does not block, and the page load
		// does not wait for its result.
		Thread web = new Thread(CheckRemoteServer.getHostRunnable());
		web.start();

		// The URL base is followed by the API_SAML string resource, and message 101 rebuilds the
		// same URL to restart the flow.
		String DstPath = ApplicationBase.getInstance().GetUrlBase()
				+ ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_SAML"));

		if (titleView != null) {
			titleView.setText("SAML");
		}

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		// Page script reaches the bridge as the global object Android.
		myWebView.addJavascriptInterface(new WebInterfaceJsLocal(this, myUIHandler), "Android");

		final String oldUserAgent = webSettings.getUserAgentString();
		myWebView.getSettings().setUserAgentString(oldUserAgent + " " + webuseragent);

		myWebView.clearHistory();
		myWebView.clearFormData();
		myWebView.clearCache(true);
		myWebView.loadUrl(DstPath);

		// The handler runs on this main thread, so its messages are only handled after onCreate
		// returns and mContext is already set.
		this.mContext = SAMLOGINByWebInterface.this;

		addClickAction();

	}

	/**
	 * Cancel button function: go back in the web view, or close when there is no history.
	 */
	private void doCancel() {
		if (myWebView != null) {
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				finish();
			}
		}
	}

	/**
	 * Reload the current page.
	 */
	public void ReloadPage(View v) {
		if (myWebView != null) {
			myWebView.reload();
		}
	}

	/**
	 * Opens a chooser for a plain-text mail to the given address, with the address also used as
	 * the subject. Message 102 reaches this method.
	 */
	public void sedEmail(String emailAddress) {

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
		i.putExtra(Intent.EXTRA_SUBJECT, emailAddress);
		i.putExtra(Intent.EXTRA_TEXT, "Hi, I meet a error when open the SAML Login page.");
		mContext.startActivity(Intent.createChooser(i, "Send mail..."));

	}

	/**
	 * Created on the main thread in onCreate, so handleMessage runs on the UI thread; the sign-in
	 * worker posts 10 or 11 here instead of touching views itself.
	 */
	class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only this screen's own messages (10, 11) and calls from the server's pages are taken;
			// a page on another host, reached by a link, can't sign in or drive the screen.
			if (msg.what != 10 && msg.what != 11 && !isServerPage(myWebView.getUrl())) {
				return;
			}

			switch (msg.what) {
			case 1:
				finish();
				break;
			case 2:
				Bundle b = msg.getData();
				// The bundle's "password" value becomes the session ID before the worker thread
				// starts its API calls.
				ApplicationBase.getInstance().sessionID = b.getString("password");
				SAMLOGINByWebInterface.this.ShowProgressBar("Sign in...");
				Thread UpdateIt = new Thread(new Runnable() {
					@Override
					public void run() {
						FuncResult localRest = apiUtil.GetCustomerInfo();
						if (localRest.Result) {

							Message msg = new Message();
							msg.what = 10;
							msg.arg1 = 1;
							// Packs the username and password as "user|pw"; case 10 splits them
							// again on the pipe.
							msg.obj = ApplicationBase.getInstance().Customer.Username + "|"
									+ ApplicationBase.getInstance().Customer.Password;
							FileFolderList.navigation = 0;
							Log.e("test87", "pos:: 5");
							ApplicationBase.getInstance().apiUtil.getPSDList();
							ApplicationBase.getInstance().apiUtil.getDropboxList();
							myUIHandler.sendMessage(msg);

							// 记录已经登陆过该番客户的SET为1
							SystemSettings sys = new SystemSettings(SAMLOGINByWebInterface.this.getApplicationContext());
							sys.UpdateKey("ISLOGIN", "1", 0);
							sys.Close();
						} else {
							Message msg = new Message();
							msg.what = 11;
							msg.obj = localRest.Description;
							myUIHandler.sendMessage(msg);
						}
					}
				});
				UpdateIt.start();
				break;
			case 10:
				SAMLOGINByWebInterface.this.DestroyProgressBar();
				if (msg.arg1 == 1) {
					SystemSettings sys = new SystemSettings(mContext);
					// split takes a regex, so the pipe is escaped. "user|pw" gives two parts; a
					// name or password containing '|' gives more than two, and the else branch
					// then clears the saved password.
					String[] recordArr = msg.obj.toString().split("\\|");
					if (recordArr.length == 2) {
						sys.UpdateKey("KEEP_USER", recordArr[0], 0);
					}
					if (recordArr.length == 2) {
						String password = recordArr[1];
						sys.UpdateKey("KEEP_USER_PWD", recordArr[0] + "|" + (password), 0);
						sys.UpdateKey("KEEP_INFO", "1", 0);
					} else {
						sys.DeleteValue("KEEP_INFO", 0);
						sys.UpdateKey("KEEP_INFO", "0", 0);
						sys.UpdateKey("KEEP_USER_PWD", "", 0);
					}

					sys.Close();
					// This screen is not finished here, so it stays below the file list.
					Intent intent = FMActivityBase.GetDestActiIntent("FileFolderList");
					SAMLOGINByWebInterface.this.startActivity(intent);
				}
				break;
			case 11:
				SAMLOGINByWebInterface.this.DestroyProgressBar();
				if (msg.obj != null) {
					SAMLOGINByWebInterface.this.PopupMsg("Tips", msg.obj.toString());
					SAMLOGINByWebInterface.this.showToast(msg.obj.toString());
				}
				break;
			case 101:
				if (myWebView != null) {
					String DstPath = ApplicationBase.getInstance().GetUrlBase()
							+ ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_SAML"));
					myWebView.loadUrl(DstPath);
				}

				break;
			case 102:
				// msg.obj must hold the address; a null obj throws here.
				SAMLOGINByWebInterface.this.sedEmail(msg.obj.toString());
				break;
			}
		}
	}

	private static boolean isServerPage(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(ApplicationBase.getInstance().GetUrlBase()).getHost());
	}

	private void addClickAction() {
		// Both back controls step back through web history first, while close ends the screen at
		// once.
		findViewById(R.id.backtologin_TV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				doCancel();
			}
		});

		findViewById(R.id.backtologin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				doCancel();
			}
		});
		
		this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SAMLOGINByWebInterface.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key means the system never closes this screen, so leaving goes
		// through the on-screen controls. Other keys are reported as unhandled without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

}
