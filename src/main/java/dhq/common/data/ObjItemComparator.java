package dhq.common.data;

import java.util.Comparator;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FileFolderListADESBase.8.java:408) */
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
