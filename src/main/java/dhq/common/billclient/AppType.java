package dhq.common.billclient;

/** Which app's products the billing client sells. */
public enum AppType {
    filemanager
}
