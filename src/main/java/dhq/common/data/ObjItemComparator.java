/*
 * Sorts ObjItems for listings, with folders (ObjType 0) grouped ahead of files; within each group
 * the chosen field decides, then the name breaks ties, and Desc reverses only that in-group order.
 */
package dhq.common.data;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders ObjItems by a field (EnumObjItemComparator) in a direction, folders before files in either
 * direction. Equal values fall back to the name (ignoring case), so the order is stable.
 */
public class ObjItemComparator implements Comparator<ObjItem> {
    private final EnumObjItemComparator field;
    private final EnumObjItemSortDirection direction;

    public ObjItemComparator(EnumObjItemComparator field, EnumObjItemSortDirection direction) {
        this.field = field;
        this.direction = direction;
    }

    @Override
    public int compare(ObjItem a, ObjItem b) {
        boolean aFolder = a.ObjType == 0;
        boolean bFolder = b.ObjType == 0;
        // The folder/file split returns before the direction is applied, so descending order never
        // moves files above folders.
        if (aFolder != bFolder) {
            return aFolder ? -1 : 1;
        }
        int r;
        switch (field) {
            case ObjSize:
                r = Long.compare(a.ObjSize, b.ObjSize);
                break;
            case ModifyTime:
                r = compareDates(a.ModifyTime, b.ModifyTime);
                break;
            case CreateTime:
                r = compareDates(a.CreateTime, b.CreateTime);
                break;
            // Any other field leaves r at 0, so the name alone decides the order.
            default:
                r = 0;
                break;
        }
        if (r == 0) {
            r = compareNames(a.ObjName, b.ObjName);
        }
        return direction == EnumObjItemSortDirection.Desc ? -r : r;
    }

    private static int compareDates(Date a, Date b) {
        // A null date counts as 0, so undated items come first in ascending order.
        long x = a == null ? 0 : a.getTime();
        long y = b == null ? 0 : b.getTime();
        return Long.compare(x, y);
    }

    private static int compareNames(String a, String b) {
        String x = a == null ? "" : a;
        String y = b == null ? "" : b;
        int r = x.compareToIgnoreCase(y);
        // Names equal apart from case fall back to a case-sensitive compare: "A.txt" sorts before
        // "a.txt". Only identical names compare as equal.
        return r != 0 ? r : x.compareTo(y);
    }
}
