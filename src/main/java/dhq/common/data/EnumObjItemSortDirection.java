package dhq.common.data;

/** Sort direction of the file lists. */
public enum EnumObjItemSortDirection {
    Asc, Desc
}
