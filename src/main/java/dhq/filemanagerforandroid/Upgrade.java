/*
 * Shows the subscription screen and drives purchases through a shared BillingClientLifecycle,
 * which follows this activity's lifecycle and calls back through the RefreshUI methods. Once
 * billing reports whether in-app buying is possible, setUI wires the subscribe button either to a
 * Play billing flow for the SKU of the checked radio button or to the web subscription page opened
 * through an auto-logon URL. A finished purchase arrives through notifyDHQServer and is reported
 * to the server on a background thread; on success the account is refreshed and the screen closes,
 * otherwise a dialog offers a support email with the purchase details. Text links in the
 * descriptions open account pages in the browser.
 */
package dhq.filemanagerforandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import dhq.base.FMActivityBase;
import dhq.common.billclient.AppType;
import dhq.common.billclient.BillingClientLifecycle;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.Utils;
import dhq.common.util.xlog.XLog;

import java.net.URLEncoder;

public class Upgrade extends FMActivityBase implements BillingClientLifecycle.RefreshUI {
    static final String TAG = "Upgrade";
    /**
     * Set in onCreate; alerts, the web purchase path and the span links all start from it, so they
     * rely on onCreate having run.
     */
    private Context mContext = null;

    private final BillingClientLifecycle billingClientLifecycle;

    /**
     * The billing helper is obtained and registered as a lifecycle observer in the constructor,
     * before onCreate, so it follows this activity's lifecycle from the start; setRefreshUI routes
     * its callbacks to this instance.
     */
    public Upgrade() {
        super();
        billingClientLifecycle = BillingClientLifecycle.getInstance(ApplicationBase.getInstance(), AppType.filemanager);
        billingClientLifecycle.setRefreshUI(this);
        getLifecycle().addObserver(billingClientLifecycle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.upgrade);
        // Only the links and close buttons are wired here; the subscribe button waits for setUI.
        addClickLinks();
    }


    /**
     * Reached only through setUI, so the subscribe button has no click handler until billing
     * reports; canBuy decides at click time between in-app billing and the web page.
     */
    private void addBuyUI(final boolean canBuy) {
        TextView bt = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("btnSubscribe"));

        final RadioGroup radioGroupType = (RadioGroup) this.findViewById(LocalResource.getInstance().GetIDID("radioGroupType"));
        radioGroupType.check(LocalResource.getInstance().GetIDID("radioButtonMonth"));
        // The listener does nothing, since the checked button is read only when the subscribe
        // button is clicked.
        radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButtonInt) {

            }
        });

        // This second check replaces the earlier one, so radioButton_P1 is the default selection.
        radioGroupType.check(R.id.radioButton_P1);
        bt.setClickable(true);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LogUtil.log(" pre Launching purchase flow for subscribe.");
                if (canBuy) {
                    LogUtil.log("Launching purchase flow for subscribe.");
                    final int checkedId = radioGroupType.getCheckedRadioButtonId();
                    // Maps the checked radio button to a product ID; when no known button matches,
                    // the default stays, the same value as for P1.
                    String sku = "40009";
                    if (checkedId == R.id.radioButton_P1) {
                        sku = "40009";
                    } else if (checkedId == R.id.radioButton_P2) {
                        sku = "30106";
                    } else if (checkedId == R.id.radioButton_E1) {
                        sku = "40008";
                    } else if (checkedId == R.id.radioButton_E2) {
                        sku = "30059";
                    }

                    try{
                        // useProductDetails selects the newer ProductDetails API or the older
                        // SkuDetails one; either way the SKU is looked up in a LiveData map filled
                        // by the billing helper.
                        if (billingClientLifecycle.useProductDetails){
                            ProductDetails skuDetails = billingClientLifecycle.skusWithProductDetails.getValue().get(sku);
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    java.util.Collections.singletonList(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(skuDetails)
                                                    .build()
                                    );

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();
                            billingClientLifecycle.launchBillingFlow(Upgrade.this, billingFlowParams);
                        }else{
                            SkuDetails skuDetails = billingClientLifecycle.skusWithSkuDetails.getValue().get(sku);
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            billingClientLifecycle.launchBillingFlow(Upgrade.this, billingFlowParams);
                        }

                    }catch (Exception ex) {
                        LogUtil.log("Error in Launching purchase: " + ex.getMessage());
                        complain("Error purchasing: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                } else {
                    LogUtil.log("Launching purchase flow for subscribe by web.");
                    // Without in-app billing the purchase goes through the web subscription page.
                    goToBuyOnWeb();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume starts a new thread for the runnable from CheckRemoteServer.
        new Thread(CheckRemoteServer.getHostRunnable()).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The server call runs off the main thread, and every UI change is posted back with
     * runOnUiThread.
     */
    public void notifyServer(final Purchase purchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowProgressBar("Verifying...");
            }
        });

        Thread thread = new Thread() {
            public synchronized void run() {
                try {
                    // Only the first SKU of the purchase is sent, together with the package name
                    // and purchase token.
                    FuncResult result = ApplicationBase.getInstance().apiUtil.PurchaseFinishedNotifyServer(purchase.getPackageName(), purchase.getSkus().get(0), purchase.getPurchaseToken());
                    // With no result or no status the thread returns here.
                    if (result == null || result.status == null)
                        return;
                    // Status 0 counts as success: customer info and balance are reloaded before
                    // the progress bar is removed and the screen closes; any other status shows
                    // the server's Description.
                    if (result.status.equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowProgressBar("Refresh your account...");
                            }
                        });
                        ApplicationBase.getInstance().apiUtil.GetCustomerInfo();
                        ApplicationBase.getInstance().apiUtil.GetAcctbalance();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DestroyProgressBar();
                                finish();
                            }
                        });
                    } else {
                        final String finalSendMsg = result != null ? result.Description : "";

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DestroyProgressBar();
                                // The appended text carries package, SKU, token and customer ID so
                                // the support email identifies the purchase.
                                alertWithSend(finalSendMsg, "\n\n From: " + purchase.getPackageName()
                                        + "\n Sku: " + purchase.getSkus().get(0) + "\n Purchase_Token: " + purchase.getPurchaseToken()
                                        + "\n CustomId:" + ApplicationBase.getInstance().Customer.CustomerID);
                            }
                        });
                    }
                } catch (Exception ex) {

                    // An exception takes the same route as a failed status, with its message as
                    // the logged error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DestroyProgressBar();
                            alertWithSend(ex.getMessage(), "\n\n From: " + purchase.getPackageName()
                                    + "\n Sku: " + purchase.getSkus().get(0) + "\n Purchase_Token: " + purchase.getPurchaseToken()
                                    + "\n CustomId:" + ApplicationBase.getInstance().Customer.CustomerID);
                        }
                    });

                }
            }
        };
        thread.start();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // started the activity.
        setIntent(intent);
    }

    /**
     * The error text goes only to the log file; the dialog shows a fixed failure string, and desc
     * is appended to the email body.
     */
    public void alertWithSend(String sErrorMsg, final String desc) {

        XLog.logINFOToFile(Upgrade.class.getName(), sErrorMsg);

        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(getString(R.string.bill_notifyserver_failed));
        bld.setNeutralButton("Send email to support", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.mailContact(Upgrade.this, "support@company.example", "", getString(R.string.bill_notifyserver_failed), getString(R.string.bill_notifyserver_failed_content) + desc);
            }
        });

        bld.setPositiveButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + sErrorMsg);
        AlertDialog ld = bld.create();
        ld.show();

        // getButton returns the buttons only after show has built the dialog, so the caps change
        // has to come last.
        ld.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        ld.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        // Error messages reuse the plain alert with an Error prefix.
        alert("Error: " + message);
    }

    /**
     * Builds the appcompat dialog on mContext and must run on the main thread; showTips posts to
     * it from there.
     */
    void alert(String message) {
        androidx.appcompat.app.AlertDialog.Builder bld = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void notifyDHQServer(Purchase p) {
        // Billing reports a finished purchase here, which starts the server verification.
        notifyServer(p);
    }

    @Override
    public void showTips(final String message) {
        // Billing callbacks can come from another thread, so the alert is posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert(message);
            }
        });
    }

    @Override
    public void resetUI() {
    }

    @Override
    public void setUI(boolean canBuy) {
        final boolean canbuy2 = canBuy;
        // The buy UI is built on the main thread because it touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addBuyUI(canbuy2);
            }
        });
    }

    @Override
    public void toShowThumbnail() {

    }

    @Override
    public void toBindBackupService(int autoBackupRecordID) {

    }

    @Override
    public void logToFile(String logMsg) {
    }

    /**
     * Builds an auto-logon URL whose gotoURL parameter is the manage-subscription URL, both with
     * the session ID: base + logon + ?sesID=S&gotoURL= followed by the encoded base + managesub +
     * ?sesID=S.
     */
    private void goToBuyOnWeb() {
        String urlBase = ApplicationBase.getInstance().GetUrlBase();
        String loginApi = LocalResource.getInstance().GetString("API_AutoLogon");
        String sesIDLogin = "?sesID=" + ApplicationBase.getInstance().sessionID;
        String loginUrl = urlBase + loginApi + sesIDLogin;

        String uri = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_managesub") + "?" + "sesID=" + ApplicationBase.getInstance().sessionID;
        loginUrl += "&" + "gotoURL=";
        // Encoding turns the inner ? and = into %3F and %3D, so they stay inside the gotoURL value
        // instead of splitting the outer query.
        uri = loginUrl + URLEncoder.encode(uri);
        Uri destUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, destUri);
        // NEW_TASK lets the browser start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void addClickLinks() {

        TextView subscribemanage = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("sbscribemanage"));
        subscribemanage.setClickable(true);
        subscribemanage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target page is a fixed relative path passed as gotoURL, followed by the
                // session ID.
                String urlonweb = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_AutoLogon")+"?"+"gotoURL=/secure/subscribehistory.aspx" +"&sesID=" + ApplicationBase.getInstance().sessionID;
                Intent it = new Intent();
                Uri content_url = Uri.parse(urlonweb);
                it.setData(content_url);
                it.setAction(Intent.ACTION_VIEW);
                mContext.startActivity(it);
            }
        });

        TextView subscribedes01 = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("subscribedes01"));
        String subscribedes01str = LocalResource.getInstance().GetString("subscribe_des01");
        final SpannableString ss01 = new SpannableString(subscribedes01str);
        // Span offsets are fixed character positions in the resource string; setSpan throws if the
        // string is shorter than the end offset, so the text and these numbers must change
        // together.
        ss01.setSpan(new MyClickableSpan("contact"), 287, 294, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss01.setSpan(new ForegroundColorSpan(Color.parseColor("#4682b4")), 287, 294, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the clickable spans; without it the link text
        // is inert.
        subscribedes01.setMovementMethod(LinkMovementMethod.getInstance());
        subscribedes01.setHighlightColor(Color.parseColor("#36969696"));
        subscribedes01.setText(ss01);

        TextView subscribedes5 = (TextView) this.findViewById(LocalResource.getInstance().GetIDID("subscribedes5"));
        String subscribedes5str = LocalResource.getInstance().GetString("subscribe_des5");
        final SpannableString ss5 = new SpannableString(subscribedes5str);
        // This text has two links: characters 0 to 7 use the contact target and 20 to 29 the
        // contact2 target.
        ss5.setSpan(new MyClickableSpan("contact"), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss5.setSpan(new ForegroundColorSpan(Color.parseColor("#4682b4")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss5.setSpan(new MyClickableSpan("contact2"), 20, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss5.setSpan(new ForegroundColorSpan(Color.parseColor("#4682b4")), 20, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subscribedes5.setMovementMethod(LinkMovementMethod.getInstance());
        subscribedes5.setHighlightColor(Color.parseColor("#36969696"));
        subscribedes5.setText(ss5);


        // Both close buttons only finish the activity.
        this.findViewById(R.id.buttonCancle_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Upgrade.this.finish();
            }
        });

        this.findViewById(R.id.buttonCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Upgrade.this.finish();
            }
        });
    }

    /**
     * Clickable link whose destination is chosen by the towhere key given at construction.
     */
    class MyClickableSpan extends ClickableSpan {
        private String towhere;

        public MyClickableSpan(String towhere) {
            this.towhere = towhere;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View v) {
            // contact opens the account page through auto-logon with the session ID, contact2
            // opens a fixed site, and any other key does nothing.
            if (towhere.equalsIgnoreCase("contact")) {
                String gotopage = LocalResource.getInstance().GetString("myaccount_gotoURL");
                String urlonweb = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_AutoLogon")+"?gotoURL=" + gotopage+  "&sesID=" + ApplicationBase.getInstance().sessionID;
                Intent it = new Intent();
                Uri content_url = Uri.parse(urlonweb);
                it.setData(content_url);
                it.setAction(Intent.ACTION_VIEW);
                mContext.startActivity(it);
            }
            if (towhere.equalsIgnoreCase("contact2")) {
                Intent it = new Intent();
                Uri content_url = Uri.parse("https://www.company.example");
                it.setData(content_url);
                it.setAction(Intent.ACTION_VIEW);
                mContext.startActivity(it);
            }
        }
    }
}
