/*
 * Shows the server's SMS verification page in a portrait-only WebView. The URL is built from the
 * gateway base, the session ID, the URL-encoded device ID and model, a fixed client type and a
 * timestamp. Page scripts reach UIHandler through WebInterfaceJsLocal, registered as "Android", to
 * show or hide a non-cancelable loading dialog, ask the user to verify again, refresh the session,
 * or reload the page. The back-to-login controls clear the stored customer and session, log off
 * and open the login screen.
 */
package dhq.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import dhq.base.web.ProgressWebView;
import dhq.base.web.WebInterfaceJsLocal;
import dhq.common.data.Customers;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SmsScureActivityByWebInterface extends ActivityBase {

	private Context mContext;
	private AlertDialog.Builder builder;
	Handler myUIHandler;
	public static String fromto="";
	/**
	 * Created once in onCreate and reused by messages 1 and 2.
	 */
	private Dialog verifyDailog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(LocalResource.getInstance().GetLayoutID("webviewscureverify"));

		verifyDailog=createLoadingDialog(this);
		myUIHandler = new UIHandler();
		// A complete user agent string that replaces the WebView default rather than being
		// appended to it.
		String secondVersion = StringUtil.getUserAgent();

		myWebView = (ProgressWebView) this.findViewById(LocalResource.getInstance().GetIDID("scurewebviewer"));
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebSettings webSettings = myWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setUserAgentString(secondVersion);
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

		String paramTmp = "?sesID=" + sesID;

		String url = "";

		try {
			// The "t" parameter holds the current time in milliseconds, so each request URL
			// differs from the one before.
			url = gwURL
					+ ApplicationBase.getInstance().getString(
							LocalResource.getInstance().GetStringID("API_smsverify")
									.intValue())
					+ paramTmp
					+ "&DeviceID="
					+ URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(),
							"utf-8") + "&DeviceName=" + URLEncoder.encode(Build.MODEL, "utf-8")
					+ "&ClientType=" + URLEncoder.encode("AndroidFM", "utf-8")
					+ "&t=" + System.currentTimeMillis()
					+ "&useSSL=" + "false";

			WebSettings webSettings = myWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			myWebView.getSettings().setJavaScriptEnabled(true);
			myWebView.getSettings().setDomStorageEnabled(true);
			myWebView.addJavascriptInterface(new WebInterfaceJsLocal(this, myUIHandler), "Android");
			
			myWebView.getSettings().setUserAgentString(secondVersion);

			// Unlike the publish screen, this page loads even when the session ID is null or
			// empty; only the removeCookie call depends on it.
			if (sesID != null && !"".equalsIgnoreCase(sesID))
				removeCookie();

			myWebView.loadUrl(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mContext = this;
		addClickAction();
	}

	private void removeCookie() {
	}

	/**
	 * Messages 1 and 2 show and hide the loading dialog only when needed, so repeats do nothing; 3
	 * shows a re-verify notice, 5 refreshes the session, 101 reloads, and any other code is
	 * ignored.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// show progress
				if (verifyDailog != null && !verifyDailog.isShowing())
					verifyDailog.show();
				break;
			case 2://HideProg
				if (verifyDailog != null && verifyDailog.isShowing())
					verifyDailog.dismiss();
				break;			
							
			case 3:// ask the user to verify again
				// A new builder replaces the field each time; its OK button only dismisses the
				// dialog.
				builder = new AlertDialog.Builder(mContext)
				.setTitle("Tips")
				.setIcon(LocalResource.getInstance().GetDrawableID("icon"))
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				if (builder != null) {
					builder
					.setMessage(LocalResource.getInstance().GetString(
							"login_needverifyagain"));
					builder.show();
				}
				break;
			case 5:// doReFresh
				myWebView.reloadByNewSessionId(mContext, myUIHandler);
				break;
			case 101:// reload the verify page with the current session

				// Same URL as onCreate but with the current sessionID, which is also pushed into
				// the WebView; the timestamp is renewed.
				if (myWebView != null) {
					String gwURL = ApplicationBase.getInstance().GetUrlBase();
					String sesID = ApplicationBase.getInstance().sessionID;
					myWebView.setSession(sesID);
					String paramTmp = "?sesID=" + sesID;

					String url = "";
					try {
						url = gwURL
								+ ApplicationBase.getInstance()
										.getString(
												LocalResource.getInstance()
														.GetStringID(
																"API_smsverify")
														.intValue())
								+ paramTmp
								+ "&DeviceID="
								+ URLEncoder.encode(
										PackageUtil
												.getUniqueID_nopermissionstate(),
										"utf-8")
								+ "&DeviceName="
								+ URLEncoder.encode(Build.MODEL, "utf-8")
								+ "&ClientType="
								+ URLEncoder.encode("AndroidFM", "utf-8")
								+ "&t=" + System.currentTimeMillis()
								+ "&useSSL=" + "false";

						myWebView.loadUrl(url);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					removeCookie();
				}
			}
		}
	}

	/**
	 * Builds the loading dialog from the dialog_view of layout_loading_dialog in the
	 * loading_dialog style; because it is not cancelable, Back and outside touches leave it open
	 * and only message 2 hides it.
	 */
	public Dialog createLoadingDialog(Context context) {
        // 首先得到整个View
        View view = LayoutInflater.from(context).inflate(LocalResource.getInstance().GetLayoutID("layout_loading_dialog"), null);
        // 获取整个布局
        LinearLayout layout = (LinearLayout) view.findViewById(LocalResource.getInstance().GetIDID("dialog_view"));

        // 创建自定义样式的Dialog
        Dialog loadingDialog = new Dialog(context, LocalResource.getInstance().GetStyleID("loading_dialog"));
        // 不可以用“用户自定义” 取消
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return loadingDialog;

    }
	
	/**
	 * Returns false for every key without calling super, so this method handles no keys, Back
	 * included; the screen is left through toLogon.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Asks for confirmation with cancel_login_2fa, and Cancel only closes the dialog. OK resets
	 * the stored state, logs off, starts Login in a new task with from=verify, and finishes this
	 * screen.
	 */
	private void toLogon() {
		new AlertDialog.Builder(mContext)
		.setTitle("Tips")
				.setIcon(
						LocalResource.getInstance()
								.GetDrawableID("icon"))
				.setNegativeButton("Cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Customer and sessionID are reset before the login screen starts, so it
						// opens with no stored session.
						ApplicationBase.getInstance().Customer = new Customers();
						ApplicationBase.getInstance().sessionID = "";
						Intent intent = FMActivityBase.GetDestActiIntent("Login");
						TryLogOff();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("from", "verify");
						startActivity(intent);
						finish();

					};
				}).setMessage(LocalResource.getInstance().GetString("cancel_login_2fa"))
				.show();

	}

	public void ReloadPage(View view) {
		if (myWebView != null)
			myWebView.reload();
	}

	private void addClickAction() {

		// The back button and its label both lead to the same toLogon confirmation.
		View buttonBack = findViewById(LocalResource.getInstance().GetIDID("backtologin"));
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogon();
			}
		});

		View bakcTViw = findViewById(LocalResource.getInstance().GetIDID("backtologin_TV"));
		bakcTViw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogon();
			}
		});

		// The about-us image only reloads the verification page.
		View aboutusImg = findViewById(LocalResource.getInstance().GetIDID("login_aboutus"));
		aboutusImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myWebView != null) {
					myWebView.reload();
				}
			}
		});
	}

	private ProgressWebView myWebView;
}
