package dhq.common.util.numlock;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/numlock/numlock.java:125) */
public class BlurLockView {
    public void setOnPasswordInputListener(BlurLockView.OnPasswordInputListener onPasswordInputListener) { /* STUB */ }

    /** TODO-DOC interface (anonymous implementations) (e.g. by anon in dhq.filemanagerforandroid.numlock.numlock — dhq/filemanagerforandroid/numlock/numlock.java:143) */
    public interface OnPasswordInputListener {
        void correct(String s);
        void incorrect(String s);
        void input(String s);
    }
}
