package dhq.common.billclient;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Play billing client for the purchase screen, tied to its lifecycle: connects, queries the products
 * (as ProductDetails or, on older stores, SkuDetails, by product id), launches purchases and reports to RefreshUI.
 * The screen may buy in the app (setUI(true)) only once the store has answered with the products; without a
 * store (as on this machine) it is told setUI(false) and offers the web page. A purchase the store reports as
 * made goes to the app's server (notifyDHQServer), which checks and credits it.
 */
public class BillingClientLifecycle implements DefaultLifecycleObserver {
    private static BillingClientLifecycle instance;

    /** Products by id, when the store supports ProductDetails (useProductDetails). */
    public final MutableLiveData<Map<String, ProductDetails>> skusWithProductDetails = new MutableLiveData<>();
    /** Products by id, from the older SkuDetails query. */
    public final MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();
    /** Whether the store supports ProductDetails. */
    public boolean useProductDetails;

    private final Application application;
    private final AppType appType;
    private BillingClient billingClient;
    private RefreshUI refreshUI;

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
            BillingClientLifecycle.this.onPurchasesUpdated(result, purchases);
        }
    };

    private BillingClientLifecycle(Application application, AppType appType) {
        this.application = application;
        this.appType = appType;
    }

    /** The client for the app's products (one per process). */
    public static synchronized BillingClientLifecycle getInstance(Application application, AppType appType) {
        if (instance == null) {
            instance = new BillingClientLifecycle(application, appType);
        }
        return instance;
    }

    public void setRefreshUI(RefreshUI refreshUI) {
        this.refreshUI = refreshUI;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        billingClient = BillingClient.newBuilder(application).setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    log("Billing unavailable: " + result.getResponseCode() + " " + result.getDebugMessage());
                    setUI(false);
                    return;
                }
                useProductDetails = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                        .getResponseCode() == BillingClient.BillingResponseCode.OK;
                queryProducts();
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                log("Billing service disconnected");
            }
        });
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /** Asks the store for the products; the screen may buy in the app only when it has them. */
    private void queryProducts() {
        List<String> ids = Arrays.asList(appType.productIds);
        if (useProductDetails) {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String id : ids) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                        .setProductType(BillingClient.ProductType.SUBS).build());
            }
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull List<ProductDetails> list) {
                            Map<String, ProductDetails> byId = new HashMap<>();
                            for (ProductDetails details : list) byId.put(details.getProductId(), details);
                            skusWithProductDetails.postValue(byId);
                            setUI(result.getResponseCode() == BillingClient.BillingResponseCode.OK && !byId.isEmpty());
                        }
                    });
        } else {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS)
                    .setSkusList(ids).build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult result, List<SkuDetails> list) {
                    Map<String, SkuDetails> byId = new HashMap<>();
                    if (list != null) for (SkuDetails details : list) byId.put(details.getSku(), details);
                    skusWithSkuDetails.postValue(byId);
                    setUI(result.getResponseCode() == BillingClient.BillingResponseCode.OK && !byId.isEmpty());
                }
            });
        }
    }

    /** Purchases the store holds for the user (e.g. made while the app was away) go to the server too. */
    private void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            processPurchases(purchases);
                        }
                    }
                });
    }

    /** Starts the store's purchase flow. */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (billingClient == null || !billingClient.isReady()) {
            showTips("The store is not available.");
            return;
        }
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showTips("Purchase failed: " + result.getDebugMessage());
        }
    }

    /** The store's answer to a purchase flow: what the purchase listener reports. */
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            log("Purchase canceled by the user");
        } else {
            showTips("Purchase failed: " + code + " " + result.getDebugMessage());
        }
    }

    /** Made purchases go to the app's server; pending ones wait until the store reports them made. */
    private void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (refreshUI != null) refreshUI.notifyDHQServer(purchase);
            } else {
                log("Purchase pending: " + purchase.getOrderId());
            }
        }
    }

    private void setUI(boolean canBuy) {
        if (refreshUI != null) refreshUI.setUI(canBuy);
    }

    private void showTips(String message) {
        if (refreshUI != null) refreshUI.showTips(message);
    }

    private void log(String message) {
        if (refreshUI != null) refreshUI.logToFile(message);
    }

    /** The purchase screen, told about purchases and state. */
    public interface RefreshUI {
        /** A purchase finished: tell the app's server. */
        void notifyDHQServer(Purchase purchase);

        void resetUI();

        /** Shows the screen as able (or not) to buy in the app; otherwise the web page sells. */
        void setUI(boolean purchased);

        void showTips(String message);

        void logToFile(String message);
    }
}
