package dhq.common.ui.snakbar;

import dhq.filemanagerforandroid.ViewFile;

/** TODO-DOC class (e.g. ) */
public class SnackBar {

    /** TODO-DOC class (e.g. dhq/filemanagerforandroid/ViewFile.java:960) */
    public static class Builder {
        public Builder(ViewFile viewFile) { // ?ViewFile|ViewFileLAlbum|ViewFileSAlbum
        }
        public void show() { /* STUB */ }
        public Object withActionMessage(String s) { /* STUB */ return null; } // ?ret Object?
        public Object withDuration(int i) { /* STUB */ return null; } // ?ret Object?
        public Object withMessage(String s) { /* STUB */ return null; } // ?ret Object?
    }
}
