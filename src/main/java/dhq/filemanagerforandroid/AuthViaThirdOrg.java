/*
 * Shows a web sign-in page for a third-party account on the API host and returns the resulting
 * identity token to the caller. Page scripts reach the app through a JavaScript bridge registered
 * as "Android", which posts numbered messages to myUIHandler. That handler can reload the page,
 * finish, show an error or mail a report. When a token arrives while the current page is https on
 * the API host, it instead finishes with RESULT_OK, carrying the token and its "email" claim. Load
 * errors swap in a bundled error page and record details, which a report combines with
 * reachability states from background checks started on create and on reload.
 */
package dhq.filemanagerforandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dhq.base.web.ProgressWebView_auth;
import dhq.base.web.WebInterfaceJsLocal;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.JwtDecoder;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.util.Date;

public class AuthViaThirdOrg extends ActivityBase {
    private ProgressWebView_auth myWebView;
    /**
     * Static so a caller can choose the provider before starting the activity; it affects the
     * title, the log prefix and getBaseUrl.
     */
    public static AuthNames authName = AuthNames.Apple;
    private Handler myUIHandler;
    /**
     * Each state moves from CheckBefore to CheckIn when the checks start, then to CheckedOK or
     * CheckedFailed when its thread finishes; sendEmail reports whatever state it reads at that
     * moment.
     */
    public NetworkUtil.CheckHostState DHQ_check_process= NetworkUtil.CheckHostState.CheckBefore;
    public NetworkUtil.CheckHostState DHQ_ip_check_process= NetworkUtil.CheckHostState.CheckBefore;
    public NetworkUtil.CheckHostState Apple_check_process= NetworkUtil.CheckHostState.CheckBefore;
    /**
     * Both start empty and are filled only by onReceivedError, so a report sent before any load
     * error carries no error details.
     */
    private String onReceivedError="";
    private String timeErrorOccur="";
    /**
     * Read once when the activity is constructed. isPageOnApiHost compares the page's authority
     * against it, and getBaseUrl builds the start URL from it.
     */
    String host = LocalResource.getInstance().GetString("API_Host");

    /**
     * Starts three checks on separate threads and returns at once; results arrive later, so a
     * report sent early can still show CheckIn.
     */
    public void checkHostReachable() {
        DHQ_check_process= NetworkUtil.CheckHostState.CheckIn;
        DHQ_ip_check_process= NetworkUtil.CheckHostState.CheckIn;
        Apple_check_process= NetworkUtil.CheckHostState.CheckIn;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable = NetworkUtil.isUrlAccessible(ApplicationBase.getInstance().GetUrlBase());
                DHQ_check_process= reachable? NetworkUtil.CheckHostState.CheckedOK: NetworkUtil.CheckHostState.CheckedFailed;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable = NetworkUtil.isUrlAccessible(ApplicationBase.getInstance().GetUrlBase());
                DHQ_ip_check_process= reachable? NetworkUtil.CheckHostState.CheckedOK: NetworkUtil.CheckHostState.CheckedFailed;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable = NetworkUtil.isUrlAccessible(ApplicationBase.getInstance().GetUrlBase());
                Apple_check_process= reachable? NetworkUtil.CheckHostState.CheckedOK: NetworkUtil.CheckHostState.CheckedFailed;
            }
        }).start();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and setContentView, because Android
        // accepts them only before content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 半透明状态栏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //撤销半透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//系统状态栏部分占用透明效果
        getWindow().setStatusBarColor(Color.parseColor("#26397e"));
        super.onCreate(savedInstanceState);

        checkHostReachable();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(LocalResource.getInstance().GetLayoutID("auth_third"));

        TextView textView = (TextView) findViewById(LocalResource.getInstance().GetIDID("tabtitle"));
        if (textView != null) {
            textView.setText("Continue with " + authName.name());
        }

        // The handler must exist before the JavaScript bridge is built below, since the bridge
        // receives it in its constructor.
        initHandler();

        String appVer = ApplicationBase.getInstance().GetAppVersion();
        // Suffix for the WebView user agent, made of app name, version, "Android_" plus OS
        // release, model and device name, e.g. "App; 2.0; Android_14; M1; D1' android".
        String agentString = ApplicationBase.getInstance().getApplicationName() + "; " + appVer + "; " + "Android_" + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + StringUtil.getDeviceName() + "' android";

        myWebView = (ProgressWebView_auth) findViewById(LocalResource.getInstance().GetIDID("scurewebview"));

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                WebSettings mWebSettings = myWebView.getSettings();
                mWebSettings.setJavaScriptEnabled(true);
                mWebSettings.setDomStorageEnabled(true);
                mWebSettings.setPluginState(WebSettings.PluginState.ON);
                mWebSettings.setDomStorageEnabled(true);
                mWebSettings.setSaveFormData(true);
                mWebSettings.setSavePassword(true);
                mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                if (!mWebSettings.getUserAgentString().endsWith(" " + agentString))
                    mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + " " + agentString);
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                logToFile("onPageStart -- " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                logToFile("onPageFinished -- " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                // The failing page is replaced by a bundled error page, and the code, description,
                // URL and time are kept for sendEmail.
                view.loadUrl("file:///android_asset/localpages/errornotavaliable2.html");
                onReceivedError = errorCode + "\n" + description + "\n" + failingUrl + "\n";
                Date nowTime = new Date();
                timeErrorOccur =nowTime.toString();
            }
        });

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        // Registered as "Android", so page scripts reach the bridge as window.Android, and its
        // calls come back as messages on myUIHandler.
        WebInterfaceJsLocal webInterface = new WebInterfaceJsLocal(this, myUIHandler);
        myWebView.addJavascriptInterface(webInterface, "Android");

        // Appended here once for the first load; shouldOverrideUrlLoading adds it again only if it
        // is missing.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + agentString);

        myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        myWebView.loadUrl(getBaseUrl());

        mContext = this;
        addClickAction();
    }

    /**
     * Pauses the WebView before finishing; does nothing at all if the view was never found.
     */
    private void doCancel() {
        if (myWebView != null) {
            myWebView.onPause();
            finish();
        }
    }

    /**
     * Takes a View so a layout click can call it; message 101 passes null. The checks rerun so a
     * later report reflects the current network.
     */
    public void ReloadPage(View v) {
        checkHostReachable();
        if (myWebView != null)
            myWebView.loadUrl(getBaseUrl());
    }

    private void addClickAction() {

        View button = findViewById(LocalResource.getInstance().GetIDID("buttonCancle"));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doCancel();
            }
        });

        View closeImageView = findViewById(LocalResource.getInstance().GetIDID("close"));
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
            }
        });

    }

    /**
     * The body combines the error time, the recorded error details and the three reachability
     * states before collectErrorInfo adds its part. Subject and body are URL-encoded into a mailto
     * URI and offered through a chooser.
     */
    public void sendEmail(String subject) {
        String smallInfo = "Hi, I meet an error when open the sign_in_third page of FileHost File Manager.\n\n "+timeErrorOccur+"\n\n Detail:"+onReceivedError+"\n";
        smallInfo += "\n host Reachable: " + DHQ_check_process.name() +"(FileHost), "
                +DHQ_ip_check_process.name()+"(IP), "
                +Apple_check_process.name()+"(Youtube).";
        String bodyInfo = collectErrorInfo(this, smallInfo);

        Uri uri = Uri.parse("mailto:support@filehost.example?subject=" + Uri.encode(subject)
                + "&body=" + Uri.encode(bodyInfo));
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        mContext.startActivity(Intent.createChooser(it, "Send mail..."));
    }

    public void goBack(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event ) {
        // Back closes the screen instead of stepping back through WebView history; other keys
        // return false, marking them as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            myWebView.onPause();
            finish();
            return true;
        }else

            return false;
    }

    private void initHandler() {
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 102: { // send error report mail
                        String title = msg.obj.toString();
                        sendEmail(title);
                        break;
                    }
                    case 101: { // reload page
                        ReloadPage(null);
                        break;
                    }
                    case 1: { // go back
                        finish();
                        break;
                    }
                    case 104: { // error while getting token
                        logToFile("meet error while got token -- " + msg.obj.toString());
                        showTips("Error", msg.obj.toString());
                        break;
                    }
                    case 103:{ // got identity token
                        // A token is accepted only while the WebView shows an https page on the
                        // API host; from any other page it is logged and dropped, and the screen
                        // stays open.
                        if (!isPageOnApiHost()) {
                            logToFile("ignored token from page -- " + (myWebView != null ? myWebView.getUrl() : null));
                            break;
                        }
                        Intent data = new Intent();
                        String token = msg.obj.toString();
                        logToFile("got token");
                        // The "email" claim is read from the JWT and returned with the raw token
                        // as the "email" and "idToken" extras.
                        String  email = JwtDecoder.extractValueFromIdentityToken(token,"email");
                        data.putExtra("email",email);
                        data.putExtra("idToken",token);
                        setResult(Activity.RESULT_OK,data);
                        finish();
                        break;
                    }
                }
                // Returning false lets Handler go on to its own handleMessage, which a plain
                // Handler leaves empty.
                return false;
            }
        };
        myUIHandler = new Handler(callback);
    }
    private void logToFile(String txt) {
        // Each entry is tagged "Auth::" plus the provider name and a colon, e.g. "Auth::Apple:".
        XLog.logINFOToFile("Auth::"+ authName.name()+":",txt);
    }

    private boolean isPageOnApiHost() {
        String current = myWebView != null ? myWebView.getUrl() : null;
        if (current == null || host == null) {
            return false;
        }
        Uri uri = Uri.parse(current);
        return "https".equalsIgnoreCase(uri.getScheme()) && host.equalsIgnoreCase(uri.getAuthority());
    }
    public enum AuthNames{
        Apple,
        Windows,
        Google
    }

    private String getBaseUrl() {
        if(authName==AuthNames.Apple){
            return  "https://"+host+"/api/secure/auth/apple.aspx";
        }else{
            return "https://"+host+"/api/secure/auth/apple.aspx";
        }
    }
}
