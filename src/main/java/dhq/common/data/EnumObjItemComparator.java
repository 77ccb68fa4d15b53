package dhq.common.data;

/** The field the file lists are sorted by; the ordinal is the saved SORT_FIELD (name, size, modify time, create time). */
public enum EnumObjItemComparator {
    ObjName, ObjSize, ModifyTime, CreateTime
}
