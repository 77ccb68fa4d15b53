package dhq.common.itface;

import dhq.common.data.ProgressInfo;

/** TODO-DOC interface (implemented by BackupAllTasks, BackupOneTask, DialogDownloadwithTasksCancellableActivity, (e.g. dhq/common/api/APIBase_huconnection.java:383) */
public interface ITransferTaskManagerProgressHandler {
    boolean IfCancelled();
    void Update(ProgressInfo progressInfo);
    String replaceCloudPathWithLocalPath(String s);
    void UpdateScan(ProgressInfo progressInfo);
    void refreshMediaThumb(String s);
    void refreshMediaThumb(String s, boolean b);
    void setForceBack(boolean b);
    boolean shouldForceBack();
    void SetCancelled(boolean b);
    void UpdateUI();
    void freshUI();
    void freshUI(long l);
}
