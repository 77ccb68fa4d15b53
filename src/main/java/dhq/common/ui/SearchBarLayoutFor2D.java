package dhq.common.ui;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FileFolderList.5.java:408) */
public class SearchBarLayoutFor2D {
    public void setVisibility(int i) { /* STUB */ }
    public Object getEditor() { /* STUB */ return null; } // ?ret Object?
    public void focused() { /* STUB */ }
    public boolean isShown() { /* STUB */ return false; }
    public Object getGoSearchButton() { /* STUB */ return null; } // ?ret Object?
    public void setImageSearch(IconTextView iconTextView) { /* STUB */ }
}
