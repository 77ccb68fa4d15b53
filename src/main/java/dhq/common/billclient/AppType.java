package dhq.common.billclient;

/** Which app's products the billing client sells, with their (subscription) product ids. */
public enum AppType {
    filemanager("40009", "30106", "40008", "30059");

    final String[] productIds;

    AppType(String... productIds) {
        this.productIds = productIds;
    }
}
