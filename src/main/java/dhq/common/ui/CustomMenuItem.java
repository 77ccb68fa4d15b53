package dhq.common.ui;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/Signup.java:723) */
public class CustomMenuItem {
    public CustomMenuItem() {
    }
    public void setCaption(String s) { /* STUB */ }
    public void setId(int i) { /* STUB */ }
    public void setImageResourceId(int i) { /* STUB */ }
}
