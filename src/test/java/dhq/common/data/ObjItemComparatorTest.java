/*
 * Checks ObjItemComparator on two folders and three files, with the sort field and direction given
 * as ordinals. Folders (ObjType 0) come before files in every case, and each group follows the
 * chosen field and direction.
 */
package dhq.common.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ObjItemComparatorTest {
    private static ObjItem item(String name, int type, long size, long modified) {
        ObjItem o = new ObjItem();
        o.ObjName = name;
        o.ObjType = type;
        o.ObjSize = size;
        o.ModifyTime = new Date(modified);
        // CreateTime is the negated modify time, so creation order runs opposite to modify order,
        // e.g. modified 3 gives created -3.
        o.CreateTime = new Date(-modified);
        return o;
    }

    /** Sorts as the lists do: the saved SORT_FIELD and SORT_DIRECTION are the enums' ordinals ("asc" saves 1). */
    private static String sorted(int field, int direction, ObjItem... items) {
        List<ObjItem> list = new ArrayList<>(Arrays.asList(items));
        list.sort(new ObjItemComparator(EnumObjItemComparator.values()[field], EnumObjItemSortDirection.values()[direction]));
        StringBuilder sb = new StringBuilder();
        for (ObjItem o : list) {
            sb.append(o.ObjName).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void foldersFirstThenTheChosenFieldInTheChosenDirection() {
        ObjItem[] items = {item("b.txt", 1, 30, 1), item("Zeta", 0, 0, 9), item("A.txt", 1, 10, 3),
                item("c.txt", 1, 20, 2), item("alpha", 0, 0, 5)};
        // Names sort ignoring case, so "alpha" precedes "Zeta" and "A.txt" precedes "b.txt".
        assertEquals("alpha Zeta A.txt b.txt c.txt", sorted(0, 1, items));
        assertEquals("Zeta alpha c.txt b.txt A.txt", sorted(0, 0, items));
        // By size ascending, the files go 10, 20, 30 bytes: A.txt, c.txt, b.txt.
        assertEquals("alpha Zeta A.txt c.txt b.txt", sorted(1, 1, items));
        assertEquals("Zeta alpha b.txt c.txt A.txt", sorted(1, 0, items));
        assertEquals("Zeta alpha A.txt c.txt b.txt", sorted(2, 0, items));
        assertEquals("alpha Zeta b.txt c.txt A.txt", sorted(2, 1, items));
        // Field 3 ascending gives the same order as field 2 descending, because CreateTime is the
        // negated modify time.
        assertEquals("Zeta alpha A.txt c.txt b.txt", sorted(3, 1, items));
    }
}
