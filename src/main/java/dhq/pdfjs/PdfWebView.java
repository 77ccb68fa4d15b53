/*
 * WebView that shows a PDF through an HTML viewer bundled under android_asset: LoadPDF URL-encodes
 * a file path into the viewer's file query parameter. Navigation is limited to asset pages plus
 * handing web links to other apps, the settings enable JavaScript and file access for the viewer,
 * and a pinch detector turns large pinch steps into calls to the page's zoomInby and zoomOutby
 * functions. OriUICallByJS bridges can be attached under fixed JavaScript names.
 */
package dhq.pdfjs;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 
 * @ClassName: PdfWebView
 * 
 */
public class PdfWebView extends WebView {

	public PdfWebView(Context context) {
		this(context, null);
	}

	public PdfWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PdfWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true without loading blocks every file: URL outside the app's assets;
				// the scheme match ignores case.
				if (url != null && url.regionMatches(true, 0, "file:", 0, 5)
						&& !url.startsWith("file:///android_asset/")) {
					return true;
				}
				// Asset pages load in this same view.
				if (url != null && url.startsWith("file:///android_asset/")) {
					view.loadUrl(url);
					return true;
				}
				// http and https links go to an external activity; NEW_TASK is added because the
				// view's context need not be an Activity, and a missing handler is only logged.
				if (url != null && (url.regionMatches(true, 0, "http:", 0, 5)
						|| url.regionMatches(true, 0, "https:", 0, 6))) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						view.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Any other scheme is swallowed, so nothing but asset pages loads here.
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient());
		WebViewSetting();
		addGestureDetector(context);
	}
	
	private boolean mScaling = false;//判断是否在缩放
	/**
	 * Reference scale factor within one gesture; 0 means none is held yet, and onScaleEnd resets
	 * it.
	 */
	private float lastScarefactor = 0;
	ScaleGestureDetector mScaleGestureDetector = null;// 手势处理
	private void addGestureDetector(Context ctx){
		mScaleGestureDetector = new ScaleGestureDetector(ctx,
				new ScaleGestureDetector.OnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						
						System.out.println(detector.getScaleFactor());
						float scalera = detector.getScaleFactor();
						if(lastScarefactor == 0){
							lastScarefactor = scalera;
						}else{
							// Zoom fires only when the factor moves by more than 0.3 after
							// truncating to tenths, about 0.4: from 1.0 down to 0.55 gives
							// (int)4.5 = 4 > 3 and calls zoomInby, while 0.65 gives 3 and does
							// nothing. The reference then moves to the new factor.
							if(lastScarefactor > scalera && (int)((lastScarefactor - scalera) * 10) > 3){
								zoomInby();
								lastScarefactor = scalera;
							}
							if(lastScarefactor < scalera && (int)((scalera - lastScarefactor) * 10) > 3){
								zoomOutby();
								lastScarefactor = scalera;
							}
						}

						// Returning false leaves the event unhandled, so the detector keeps
						// accumulating and getScaleFactor stays relative to the gesture's start
						// instead of the previous event.
						return false;
					}

					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						mScaling = true;
						return true;
					}

					@Override
					public void onScaleEnd(ScaleGestureDetector detector) {
						lastScarefactor = 0;
						mScaling = false;
					}
				});	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// The detector sees each event first; the event still reaches WebView, so scrolling and
		// built-in zoom keep working.
		mScaleGestureDetector.onTouchEvent(motionEvent);
		return super.onTouchEvent(motionEvent);
	}
	
	public void zoomOutby()
	{
		// Calls the page's function through a javascript: URL, which needs JavaScript enabled in
		// WebViewSetting.
		String url = "javascript:zoomOutby()";
		loadUrl(url);
	}
	
	public void zoomInby()
	{
		String url = "javascript:zoomInby()";
		loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void WebViewSetting() {
		WebSettings settings = getSettings();
		settings.setSavePassword(false);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
	    settings.setDomStorageEnabled(true);
	    settings.setAllowFileAccess(true); 					//设置可以访问文件 
		// The asset viewer may read file: URLs such as the PDF path, while universal access from
		// file pages stays off.
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setSupportZoom(true); // 支持缩放  
	        settings.setBuiltInZoomControls(true); // 启用内置缩放装置  
	        settings.setDisplayZoomControls(false); // 去除放大缩小按钮 
	        settings.setUseWideViewPort(true); // 把图片打开至屏幕宽度  
	        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
	        settings.setLoadWithOverviewMode(true);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Reporting true lets the input method treat this view as a text editor.
		return true;
	}

	/**
	 * Each helper registers a new bridge under its own JavaScript name, apart from the
	 * "AndroidOBJ" name PdfViewer uses, and it reaches only pages loaded afterwards.
	 */
	public void setJSInterfacewithHandler(Context context, Handler myhandler) {
		this.addJavascriptInterface(new OriUICallByJS(context, myhandler),"AndroidOBJWithHandler");
	}
	
	public void setJSInterfacewithCallback(Context context,OriUICallByJS.OriUIchanged callbystr) {
		this.addJavascriptInterface(new OriUICallByJS(context, callbystr),"AndroidOBJWithcallback");
	}

	public void LoadPDF(String fpath) {
		if (!TextUtils.isEmpty(fpath)) {
			try {
				// Encodes, then restores slashes and spaces: "/sdcard/My Doc#1.pdf" becomes
				// "/sdcard/My Doc%25231.pdf", with '#' encoded twice. If encoding throws, the raw
				// path is used.
				fpath = URLEncoder.encode(fpath, "utf-8").replace("%2F","/").replace("+", " ").replace("%23","%2523");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// An empty path still loads the viewer with an empty file parameter, and a null one yields
		// "null".
		loadUrl("file:///android_asset/web/viewer.html?file="+fpath);
	}

	/**
	 * Puts a backslash before each listed syntax character and each whitespace character: "a
	 * b.pdf" becomes a\ b\.pdf. A null argument throws NullPointerException.
	 */
	public static String escapeQueryChars(String s) {
	   StringBuilder sb = new StringBuilder();
	   for (int i = 0; i < s.length(); i++) {
	     char c = s.charAt(i);
	     // These characters are part of the query syntax and must be escaped
	     if (c == '\\' || c == '+' || c == '-' || c == '!'  || c == '(' || c == ')' || c == ':'
	       || c == '^' || c == '[' || c == ']' || c == '\"' || c == '{' || c == '}' || c == '~'
	       || c == '*' || c == '?'|| c == '|' || c == '&'  || c == ';' || c == '/' || c == '.' || c=='$')  {
	       sb.append('\\');
	     }
	
	     if(Character.isWhitespace(c)){
	        sb.append('\\');
	     }
	     sb.append(c);
	   }
	   return sb.toString();
    }
}
