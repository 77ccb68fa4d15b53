package dhq.common.data;

/** TODO-DOC enum (or constants holder) — constants: Asc, Desc (e.g. dhq/filemanagerforandroid/FileFolderListADESBase.8.java:407) */
public enum EnumObjItemSortDirection {
    Asc, Desc
    ;
}
