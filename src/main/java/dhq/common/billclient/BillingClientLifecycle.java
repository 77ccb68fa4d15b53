package dhq.common.billclient;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import dhq.common.util.ApplicationBase;
import dhq.filemanagerforandroid.Upgrade;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/Upgrade.java:57) */
public class BillingClientLifecycle {
    public BillingClientLifecycle skusWithProductDetails;
    public BillingClientLifecycle skusWithSkuDetails;
    public boolean useProductDetails;
    public static BillingClientLifecycle getInstance(ApplicationBase applicationBase, Object o) { /* STUB */ return null; } // ??
    public Object getValue() { /* STUB */ return null; } // ?ret Object?
    public void launchBillingFlow(Upgrade upgrade, BillingFlowParams billingFlowParams) { /* STUB */ }
    public void setRefreshUI(Upgrade upgrade) { /* STUB */ }

    /** TODO-DOC interface (implemented by Upgrade) (e.g. by Upgrade — dhq/filemanagerforandroid/Upgrade.java:338) */
    public interface RefreshUI {
        void logToFile(String s);
        void notifyDHQServer(Purchase purchase);
        void resetUI();
        void setUI(boolean b);
        void showTips(String s);
    }
}
