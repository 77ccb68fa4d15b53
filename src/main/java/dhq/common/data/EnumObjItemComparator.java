package dhq.common.data;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FileFolderListADESBase.8.java:406) */
public enum EnumObjItemComparator {
    ObjName, ObjSize, ModifyTime, CreateTime
}
