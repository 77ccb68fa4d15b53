package dhq.common.data;

import java.util.Date;

/** A published/shared item of the user (cached in PSDItemDBCache). */
public class PsdItem {
    public Date createTime;
    public long ObjID;
    public String ObjPath;
    public Date modifyTime;
    public String toUsers;
    public PsdItem() {
    }
}
