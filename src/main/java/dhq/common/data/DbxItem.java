package dhq.common.data;

import java.util.Date;

/** A drop box (upload-only folder) of the user (cached in DBXItemDBCache). */
public class DbxItem {
    public Date createTime;
    public long ObjID;
    public Date modifyTime;
    public String objPath;
    public DbxItem() {
    }
}
