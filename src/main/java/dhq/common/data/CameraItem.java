package dhq.common.data;

/** A camera (or camera folder) of the server: an ObjItem with live-view URLs, status and counters. */
public class CameraItem extends ObjItem {
    public String camStatus;
    public boolean enableComment;
    public boolean supportHistoryLive;
    public boolean supportWebRTC;
    public int UpVote;
    public int viewNum;
    /** File format of the camera's recordings. */
    public String SourceType;
    public String ExternalHost;
    public String LiveViewUrl1;
    public String LiveViewUrl2;
    public String LiveViewUrl3;
    public String LiveViewUrl4;
    public String HardWareId;

    public CameraItem() {
    }
}
