package dhq.common.data;

import java.util.Date;

/** TODO-DOC class (e.g. dhq/base/SetASPublishByWebInterface.java:153) */
public class PsdItem {
    public Date createTime;
    public long ObjID;
    public String ObjPath;
    public Date modifyTime;
    public String toUsers;
    public PsdItem() {
    }
}
