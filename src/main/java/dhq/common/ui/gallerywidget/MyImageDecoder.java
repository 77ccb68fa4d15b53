package dhq.common.ui.gallerywidget;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/AppBase.java:209) */
public class MyImageDecoder {
    public MyImageDecoder(boolean b) {
    }
}
