package dhq.common.data;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FileFolderListADESBase.8.java:408) */
public class ObjItemComparator {
    public ObjItemComparator(EnumObjItemComparator enumObjItemComparator, EnumObjItemSortDirection enumObjItemSortDirection) {
    }
}
