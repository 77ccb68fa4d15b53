/*
 * An abstract WebView screen, titled Feedback, that opens a fixed Google OAuth2 sign-in page and
 * keeps every link inside the WebView. Each navigation passes through shouldOverrideUrlLoading,
 * which clears history, form data and cache, rewrites the session cookie and removes the "Android"
 * JavaScript bridge before loading. The bridge holds WebInterfaceJsLocal and myUIHandler, and it
 * is only added when a load error switches to the bundled not-connected page. That page can
 * therefore reach UIHandler, whose codes retry sign-in, share, e-mail or close. The cancel button
 * steps back through history when it can, and the back key is swallowed.
 */
package dhq.filemanagerforandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public abstract class Login3GLByWebInterface extends ActivityBase {
    public static String path = "";
    TextView titleView = null;
    private ProgressWebView myWebView;
    private Context mContext;
    Handler myUIHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewpsd);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        titleView = (TextView) findViewById(LocalResource.getInstance().GetIDID("tabtitle"));

        myUIHandler = new UIHandler();
        String from = "android";
        String vendor = ApplicationBase.getInstance().getApplicationName();
        String fversion = ApplicationBase.getInstance().GetAppVersion();
        String ui = "Android_" + Build.VERSION.RELEASE;
        String model = android.os.Build.MODEL;
        String manu = StringUtil.getDeviceName();

        // Same suffix layout as the guide screen: app fields joined by "; ", then an apostrophe, a
        // space and "android". It is captured by the client so each navigation can check for it.
        final String userAgent = vendor + "; " + fversion + "; " + ui + "; " + model + "; " + manu + "' " + from;

        myWebView = (ProgressWebView) findViewById(LocalResource.getInstance().GetIDID("scurewebviewer"));
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // There is no host check here, so a link to any host loads inside this WebView.
                WebSettings webSettings = myWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);

                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


                String uar = webSettings.getUserAgentString();

                // Without this test the suffix would be appended again on every navigation.
                if (!uar.endsWith(" " + userAgent))
                    webSettings.setUserAgentString(uar + " " + userAgent);

                // Each navigation wipes history, form data and cache and rewrites the session
                // cookie before loading.
                view.clearHistory();
                view.clearFormData();
                view.clearCache(true);
                removeCookie();
                // The bridge is removed before each network load, so the next page gets no
                // "Android" object.
                view.removeJavascriptInterface("Android");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The bridge is added before the error page loads, so scripts on that page can
                // reach WebInterfaceJsLocal and, through it, myUIHandler.
                view.addJavascriptInterface(new WebInterfaceJsLocal(Login3GLByWebInterface.this, myUIHandler), "Android");
                view.loadUrl("file:///android_asset/localpages/errornotconnected.html");
            }
        });

        String guideUrl = ApplicationBase.getInstance().GetUrlBase();
        String sesID = ApplicationBase.getInstance().sessionID;
        // Gives the ProgressWebView the current session ID before anything is loaded.
        myWebView.setSession(sesID);
        String params = "?sesID=" + sesID;

        guideUrl = ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_FBack"));

        if (titleView != null) {
            titleView.setText("Feedback");
        }
        //=========================================
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //======================================================

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);

        String userAgentString = settings.getUserAgentString();
        // The suffix is appended once here; later navigations only add it if it is missing.
        myWebView.getSettings().setUserAgentString(userAgentString + " " + userAgent);

        myWebView.clearHistory();
        myWebView.clearFormData();
        myWebView.clearCache(true);
        removeCookie();
        // The start page is a fixed Google OAuth2 authorization request for the email and profile
        // scopes, redirecting to the sign-in server's callback. Message 101 loads the same string
        // again.
        String url = "https://accounts.google.com/o/oauth2/auth?scope=https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile&state=1&redirect_uri=https://login.example/secure/OAuth2/OAuth2Callback.aspx?source=Google&client_id=YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com&response_type=code&approval_prompt=auto&access_type=online";
        myWebView.loadUrl(url);


        mContext = this;
        addClickAction();
    }

    @SuppressWarnings("deprecation")
    private void removeCookie() {
        // createInstance must run before getInstance. The cookie step sets ASP.NET_SessionId for
        // the base URL from the current session ID and syncs it, so requests carry the app's
        // session.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(ApplicationBase.getInstance().GetUrlBase(), "ASP.NET_SessionId=" + ApplicationBase.getInstance().sessionID);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Returns a dialog that is built but not shown. It is inflated from layout_loading_dialog with
     * the loading_dialog style, and only the dialog_view child is used as content, sized to wrap.
     * The caller must show it and must also dismiss it, because back cannot cancel it.
     */
    public Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setCancelable(false);// 不可以用“返回键”取消

        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return loadingDialog;

    }

    /**
     * Builds a text share chooser for the link. It returns with a toast when offline and finishes
     * the activity on a null link. Subjects: 0 is ShareTo, 1 or 2 is Publish, 3 is Dropbox; for
     * example isAll 3 titles both the subject and the chooser "FileHub Dropbox Link", and any
     * other value leaves them empty.
     */
    public void shareto(String uriStr, int isAll) {
        if (!NetworkManager.GetInternetState()) {
            showToast(LocalResource.getInstance().GetString("API_Descr_NetworkError"));
            return;
        }

        if (uriStr == null) {
            finish();
            return;
        }

        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_TEXT, uriStr);
        String title = "";

        if (isAll == 0) {
            title = "FileHub ShareTo Link";
        }

        if (isAll == 1) {
            title = "FileHub Publish Link";
        }

        if (isAll == 2) {
            title = "FileHub Publish Link";
        }

        if (isAll == 3) {
            title = "FileHub Dropbox Link";
        }

        it.putExtra(Intent.EXTRA_SUBJECT, title);
        startActivity(Intent.createChooser(it, title));
    }

    private void doCancel() {

        if (myWebView != null) {
            // When there is history, the bridge is dropped before going back so the earlier
            // network page gets no "Android" object. With no history, the activity finishes.
            if (myWebView.canGoBack() == true) {
                myWebView.removeJavascriptInterface("Android");
                myWebView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Reloads whatever page is currently shown, such as the error page.
     */
    public void ReloadPage(View view) {
        if (myWebView != null) {
            myWebView.reload();
            return;
        }
    }

    /*
     * Opens a mail chooser addressed to the given e-mail to report a page error
     */
    public void sedEmail(String email) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        // 把邮件发给谁去
        String[] tos = {email};
        it.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        // 发送邮件的标题
        it.putExtra(android.content.Intent.EXTRA_SUBJECT, email);
        it.putExtra(Intent.EXTRA_TEXT, "Hi, I meet a error when open the feedback page.");
        // This needs mContext, which is only set at the end of onCreate.
        mContext.startActivity(Intent.createChooser(it, "Send mail..."));
    }

    private void addClickAction() {
        (findViewById(R.id.buttonCancle)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doCancel();
            }
        });
        (findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Back is consumed and does nothing. Other keys return false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Created in onCreate, so it runs on the main thread, where bridge requests can touch views
     * and start activities.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // handling taps
                case 101:
                    // Code 101 rewrites the session cookie, removes the bridge so the sign-in page
                    // does not get it, and reloads the fixed OAuth URL. History and cache are left
                    // as they are.
                    if (myWebView != null) {
                        String guideUrl = ApplicationBase.getInstance().GetUrlBase();
                        String sesID = ApplicationBase.getInstance().sessionID;
                        String params = "?sesID=" + sesID;

                        guideUrl = ApplicationBase.getInstance().getString(LocalResource.getInstance().GetStringID("API_FBack"));
                        removeCookie();
                        String url = "https://accounts.google.com/o/oauth2/auth?scope=https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile&state=1&redirect_uri=https://login.example/secure/OAuth2/OAuth2Callback.aspx?source=Google&client_id=YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com&response_type=code&approval_prompt=auto&access_type=online";
                        myWebView.removeJavascriptInterface("Android");
                        myWebView.loadUrl(url);
                    }
                    break;
                // Code 2 shares msg.obj with msg.arg1 as the shareto kind. A null obj makes
                // toString throw.
                case 2:
                    int shareEx = msg.arg1;
                    String uriStr = msg.obj.toString();
                    shareto(uriStr, shareEx);
                    break;
                case 3:
                    int tapShare = msg.arg1;
                    break;
                // Code 102 opens a mail chooser to the address in msg.obj.
                case 102:
                    String mail = msg.obj.toString();
                    sedEmail(mail);
                    break;
                // Code 1 closes the activity.
                case 1:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }


}
