package dhq.common.billclient;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Map;

/**
 * The Play billing client for the purchase screen, tied to its lifecycle: connects, queries the products
 * (as ProductDetails or, on older stores, SkuDetails, by product id), launches purchases and reports to RefreshUI.
 */
public class BillingClientLifecycle implements DefaultLifecycleObserver {
    /** Products by id, when the store supports ProductDetails (useProductDetails). */
    public final MutableLiveData<Map<String, ProductDetails>> skusWithProductDetails = new MutableLiveData<>();
    /** Products by id, from the older SkuDetails query. */
    public final MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();
    /** Whether the store supports ProductDetails. */
    public boolean useProductDetails;

    /** The client for the app's products (one per process). */
    public static BillingClientLifecycle getInstance(Application application, AppType appType) { /* STUB */ return null; }

    public void setRefreshUI(RefreshUI refreshUI) { /* STUB */ }

    /** Starts the store's purchase flow. */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) { /* STUB */ }

    /** The purchase screen, told about purchases and state. */
    public interface RefreshUI {
        /** A purchase finished: tell the app's server. */
        void notifyDHQServer(Purchase purchase);

        void resetUI();

        /** Shows the screen as (not) purchased. */
        void setUI(boolean purchased);

        void showTips(String message);

        void logToFile(String message);
    }
}
