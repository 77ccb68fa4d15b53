package dhq.common.api;

/** Locks and unlocks a cloud file (WebDAV-style lock: action, type, scope). */
public class APILockUnLockFile {
    public enum LockAction {
        lock, unlock
    }

    /** E: exclusive. */
    public enum LockScope {
        E
    }

    /** W: write lock. */
    public enum LockType {
        W
    }
}
