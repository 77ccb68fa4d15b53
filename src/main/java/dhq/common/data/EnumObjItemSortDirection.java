package dhq.common.data;

/**
 * Sort direction of the file lists. The ordinal is the saved SORT_DIRECTION: the sort dialog's "desc" button
 * saves 0 and its "asc" button 1 (and 1 is the default when nothing is saved).
 */
public enum EnumObjItemSortDirection {
    Desc, Asc
}
