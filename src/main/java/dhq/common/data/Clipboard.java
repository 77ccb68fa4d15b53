package dhq.common.data;

import java.util.ArrayList;
import java.util.List;

/** The files copied or cut in the lists, waiting to be pasted. */
public class Clipboard {
    public OperationAction Action;
    private final List<ObjItem> items = new ArrayList<>();

    public Clipboard() {
    }

    /** The items on the clipboard (the live list). */
    public List<ObjItem> GetItems() {
        return items;
    }

    /** Empties the clipboard. */
    public void Reset() {
        items.clear();
        Action = null;
    }

    /** Takes the items off the clipboard. */
    public void remove(List<ObjItem> toRemove) {
        items.removeAll(toRemove);
    }

    /** Whether the items were copied or cut. */
    public enum OperationAction {
        Copy, Cut
    }
}
