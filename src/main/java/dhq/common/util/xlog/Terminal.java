package dhq.common.util.xlog;

/** TODO-DOC utility class (static members only) (e.g. dhq/filemanagerforandroid/NetWorkCallBackInternetState.java:70) */
public class Terminal {
    public static Object Console; // ??
}
