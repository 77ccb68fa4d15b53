/*
 * Shows a tutorial page in a ProgressWebView with JavaScript on, loading the Intent's
 * "TutorialURL" extra, or the API_videoforuser string resource when that extra is missing or
 * empty.
 */
package dhq.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.example.filemanagermobileui.R;

import dhq.base.web.ProgressWebView;
import dhq.common.ui.ActivityBase;
import dhq.common.util.LocalResource;

/** The tutorial screen: shows the tutorial page (extra "TutorialURL", else API_videoforuser) in a WebView. */
public class WatchTutorialByWebviewBase extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ProgressWebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView rather than in
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("TutorialURL");
        if (TextUtils.isEmpty(url)) {
            url = LocalResource.getInstance().GetString("API_videoforuser");
        }
        webView.loadUrl(url);
    }
}
