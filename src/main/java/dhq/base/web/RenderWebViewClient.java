/*
 * A WebView with an overlaid progress bar that loads an SMS verification page for the current
 * session. The constructor adds the bar and starts CheckRemoteServer's host runnable on its own
 * thread, but installs no chrome or view client of its own. onScrollChanged pins the bar to the
 * scroll offset. reloadByNewSessionId reads the session ID from the ApplicationBase singleton,
 * records it, builds the request URL, and loads it only if the ID is non-empty. The inner
 * WebChromeClient, despite its name, is a WebViewClient that handles a lost renderer process.
 */
package dhq.base.web;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RenderWebViewClient extends WebView
{

	private ProgressBar progressbar;
	private String session = null;
	
	public RenderWebViewClient(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 8);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		layoutParams.gravity = Gravity.CENTER;
		progressbar.setLayoutParams(layoutParams);

		Drawable drawable = new ClipDrawable(new ColorDrawable(Color.rgb(85, 167, 28)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		progressbar.setProgressDrawable(drawable);
		addView(progressbar);

		new Thread(CheckRemoteServer.getHostRunnable()).start();
	}

	public String getSession()
	{
		return session;
	}

	public void setSession(String session)
	{
		this.session = session;
	}
	
	
	public void reloadByNewSessionId(Context mContext,Handler mHandler)
	{
		String strSessionID;
		String hostUrl = ApplicationBase.getInstance().GetUrlBase(); 
		String para1 = "";
		strSessionID = ApplicationBase.getInstance().sessionID;
		setSession(strSessionID);
		// The session ID is added first so the query starts with ?sesID=. A null ID becomes the
		// text null here, but the load check below skips that case.
		para1 = "?sesID=" + strSessionID;
		String strUrl;
		try {
			// The parameters are URL-encoded as UTF-8. t is the current time in milliseconds,
			// which gives each request a distinct URL alongside the no-cache mode set below.
			strUrl = hostUrl
					+ ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_smsverify"))
					+ para1 + "&DeviceID=" + URLEncoder.encode(PackageUtil.getUniqueID_nopermissionstate(), "utf-8")
					+ "&DeviceName=" + URLEncoder.encode(Build.MODEL, "utf-8")
					+ "&ClientType=" + URLEncoder.encode("AndroidFM", "utf-8")
					+ "&t=" + System.currentTimeMillis()
					+"&useSSL=false";

			WebSettings webSettings = getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			getSettings().setJavaScriptEnabled(true);

			getSettings().setDomStorageEnabled(true);
			// only load the page when a session ID is available
			if (null != strSessionID && !"".equalsIgnoreCase(strSessionID))
			{
				loadUrl(strUrl);
			} 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
	

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// The cast holds because addView converted the FrameLayout params from the constructor
		// into AbsoluteLayout params.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public class WebChromeClient extends WebViewClient
	{

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Android 8.0 (API level 26) or higher
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// If didCrash is false, the renderer was stopped by the system rather than
				// crashing. Destroying the view and returning true keeps the app process running,
				// and the destroyed view must not be used again.
				if (!detail.didCrash()) {
					// Renderer was killed because the system ran out of memory. 
					Log.e("MY_APP_TAG", "System killed the WebView rendering process " +
							"to reclaim memory. Recreating...");

					if (view != null) {
						view.destroy();
					}
					return true; // The app continues executing.
				}
			}
			// Returning false leaves the system to terminate the app, which is what happens after
			// a real renderer crash.
			Log.e("MY_APP_TAG", "The WebView rendering process crashed!");
			return false;
		}

	}
	
}
