/*
 * A WebView with a thin green horizontal progress bar laid over the page. The constructor builds
 * the bar, adds it as a child and installs the inner WebChromeClient, which updates the bar on
 * each progress report and hides it once loading reaches 100. onScrollChanged keeps the bar at the
 * current scroll offset so it stays in view.
 */
package dhq.base.web;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressWebView_auth extends WebView
{

	private ProgressBar progressbar;

	public ProgressWebView_auth(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 8);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		layoutParams.gravity = Gravity.CENTER;
		progressbar.setLayoutParams(layoutParams);

		Drawable drawable = new ClipDrawable(new ColorDrawable(Color.rgb(85, 167, 28)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		progressbar.setProgressDrawable(drawable);
		addView(progressbar);

		setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// The cast works because addView converted the constructor's FrameLayout params into
		// AbsoluteLayout params.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient
	{

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			if (newProgress == 100)
			{
				// JavaScript is switched on here only when a load completes, so it is off during
				// the first load unless it was enabled elsewhere.
				getSettings().setJavaScriptEnabled(true);
				progressbar.setProgress(newProgress);
				progressbar.setVisibility(GONE);
			}
			else
			{
				if (progressbar.getVisibility() == GONE)
					progressbar.setVisibility(VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

}
