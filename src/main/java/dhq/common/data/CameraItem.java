package dhq.common.data;

import java.util.Date;

/** TODO-DOC class (e.g. dhq/common/api/APIGetCameraList.java:268) */
public class CameraItem {
    public String camStatus;
    public boolean enableComment;
    public boolean supportHistoryLive;
    public boolean supportWebRTC;
    public Date CreateTime;
    public long CreatorID;
    public Object Description; // ??
    public Object ExternalHost; // ??
    public Object HardWareId; // ??
    public Object LiveViewUrl1; // ??
    public Object LiveViewUrl2; // ??
    public Object LiveViewUrl3; // ??
    public Object LiveViewUrl4; // ??
    public Object Md5Code; // ??
    public Date ModifyTime;
    public long ObjID;
    public String ObjName;
    public String ObjPath;
    public long ObjSize;
    public int ObjType;
    public int Permission;
    public Date RefreshTime;
    public long ShareID;
    public Object SourceType; // ??
    public int SubFilesCount;
    public int SubFoldersCount;
    public int UpVote;
    public int viewNum;
    public CameraItem() {
    }
}
