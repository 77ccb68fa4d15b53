package dhq.common.api;

/** TODO-DOC class (e.g. ) */
public class APISSOSignIn {

    /** TODO-DOC enum (or constants holder) — constants: fm (e.g. dhq/filemanagerforandroid/LoginBase.java:549) */
    public static enum ClientName {
        fm
        ;
    }

    /** TODO-DOC enum (or constants holder) — constants: Apple, Google (e.g. dhq/filemanagerforandroid/LoginBase.java:388) */
    public static enum SupplyType {
        Apple, Google
        ;
    }
}
