package dhq.common.data;

/** A lock on a cloud file: who holds it. */
public class LockFileInfo {
    public String LockedByWho;
    public String OwnerName;
}
