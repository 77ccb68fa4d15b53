package dhq.common.data;

/** TODO-DOC class (e.g. dhq/adapter/Adapter_View_Detail.java:99) */
public class LockFileInfo {
    public String LockedByWho;
    public String OwnerName;
}
