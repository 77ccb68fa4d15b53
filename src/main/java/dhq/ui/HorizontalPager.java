package dhq.ui;

/** TODO-DOC class (e.g. dhq/base/Instruction.java:49) */
public class HorizontalPager {
    public void setOnScreenSwitchListener(HorizontalPager.OnScreenSwitchListener onScreenSwitchListener) { /* STUB */ }

    /** TODO-DOC interface (anonymous implementations) (e.g. by anon in Instruction — dhq/base/Instruction.java:99) */
    public interface OnScreenSwitchListener {
        void onScreenSwitched(int i);
    }
}
