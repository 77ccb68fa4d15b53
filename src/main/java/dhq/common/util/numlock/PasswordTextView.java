package dhq.common.util.numlock;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/numlock/numlock.java:158) */
public class PasswordTextView {
    public CharSequence getTextContent() { /* STUB */ return null; }
    public void setTextContent(String s) { /* STUB */ }
    public void setOnTextChangedListener(PasswordTextView.OnTextChangedListener onTextChangedListener) { /* STUB */ }

    /** TODO-DOC interface (anonymous implementations) (e.g. by anon in dhq.filemanagerforandroid.numlock.numlock — dhq/filemanagerforandroid/numlock/numlock.java:155) */
    public interface OnTextChangedListener {
        void textChanged(String s);
    }
}
