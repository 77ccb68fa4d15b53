package dhq.data;

/** TODO-DOC enum (or constants holder) — constants: confirmCreate (e.g. dhq/filemanagerforandroid/LoginBase.java:1011) */
public enum MenuActionTypes {
    confirmCreate
    ;
}
