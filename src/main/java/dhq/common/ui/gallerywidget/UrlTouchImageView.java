package dhq.common.ui.gallerywidget;

/** TODO-DOC utility class (static members only) (e.g. dhq/filemanagerforandroid/ViewFile.java:155) */
public class UrlTouchImageView {
    public static Object taskCache; // ?Object?
    public static void clearTaskCache() { /* STUB */ }
}
