package dhq.common.data;

import java.util.Date;

/** TODO-DOC class (e.g. dhq/base/SetASPublishByWebInterface.java:171) */
public class DbxItem {
    public Date createTime;
    public long ObjID;
    public Date modifyTime;
    public String objPath;
    public DbxItem() {
    }
}
