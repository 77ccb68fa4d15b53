package dhq.common.data;

import java.util.Comparator;

/** Orders ObjItems by a field (EnumObjItemComparator) in a direction, folders first. */
public class ObjItemComparator implements Comparator<ObjItem> {
    private final EnumObjItemComparator field;
    private final EnumObjItemSortDirection direction;

    public ObjItemComparator(EnumObjItemComparator field, EnumObjItemSortDirection direction) {
        this.field = field;
        this.direction = direction;
    }

    @Override
    public int compare(ObjItem a, ObjItem b) { /* STUB */ return 0; }
}
