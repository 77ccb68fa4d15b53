/*
 * Activity that shows the URL passed in the LinksURL extra in a ProgressWebView, with JavaScript
 * on and caching off. Every link the page follows is loaded in the same view after its history,
 * form data and cache are cleared. Any load error replaces the page with a bundled error page from
 * the assets.
 */
package dhq.utils;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.example.filemanagermobileui.R;

import dhq.base.web.ProgressWebView;

public class WebViewLinks extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);


        ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                WebSettings settings = webView.getSettings();
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.getUserAgentString();
                view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                view.clearHistory();
                view.clearFormData();
                view.clearCache(true);

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // loads a local html page (which is already stored on the device)
                view.loadUrl("file:///android_asset/localpages/errornotconnected.html");
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.getUserAgentString();

        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        // The first page renders on a software layer; the link handler switches the view to a
        // hardware layer on the first followed link.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        webView.loadUrl(getIntent().getStringExtra("LinksURL"));

    }
}
