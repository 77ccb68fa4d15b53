package dhq.common.api;

/** TODO-DOC class (e.g. ) */
public class APILockUnLockFile {

    /** TODO-DOC enum (or constants holder) — constants: lock, unlock (e.g. dhq/base/FMActivityBase.3.java:556) */
    public static enum LockAction {
        lock, unlock
        ;
    }

    /** TODO-DOC enum (or constants holder) — constants: E (e.g. dhq/base/FMActivityBase.3.java:553) */
    public static enum LockScope {
        E
        ;
    }

    /** TODO-DOC enum (or constants holder) — constants: W (e.g. dhq/base/FMActivityBase.3.java:553) */
    public static enum LockType {
        W
        ;
    }
}
