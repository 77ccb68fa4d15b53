package dhq.common.billclient;

/** TODO-DOC utility class (static members only) (e.g. dhq/filemanagerforandroid/Upgrade.java:57) */
public class AppType {
    public static Object filemanager; // ??
}
