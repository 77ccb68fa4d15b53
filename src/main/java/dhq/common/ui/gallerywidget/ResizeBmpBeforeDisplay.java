package dhq.common.ui.gallerywidget;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/ViewFile.java:1536) */
public class ResizeBmpBeforeDisplay {
    public ResizeBmpBeforeDisplay() {
    }
}
