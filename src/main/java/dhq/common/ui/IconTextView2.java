package dhq.common.ui;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/PdfViewerInner.java:354) */
public class IconTextView2 {
    public void setVisibility(int i) { /* STUB */ }
    public void setTag(Object o) { /* STUB */ } // ?null
}
