package dhq.common.data;

import java.util.List;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.java:102) */
public class Clipboard {
    public Clipboard.OperationAction Action;
    public Clipboard() {
    }
    public List<ObjItem> GetItems() { /* STUB */ return null; }
    public void Reset() { /* STUB */ }
    public void remove(Object o) { /* STUB */ } // ??

    /** TODO-DOC enum (or constants holder) — constants: Copy, Cut (e.g. dhq/base/FMActivityBase.7.java:293) */
    public static enum OperationAction {
        Copy, Cut
        ;
    }
}
