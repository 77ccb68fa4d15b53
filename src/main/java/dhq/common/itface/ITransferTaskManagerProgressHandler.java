package dhq.common.itface;

import dhq.common.data.ProgressInfo;

/** Receives the progress of a transfer or backup run and can cancel it; the API requests report to it. */
public interface ITransferTaskManagerProgressHandler {
    /** Whether the run was cancelled (requests stop then). */
    boolean IfCancelled();

    void SetCancelled(boolean cancelled);

    void Update(ProgressInfo progressInfo);

    /** Progress of the scan (counting) phase. */
    void UpdateScan(ProgressInfo progressInfo);

    void UpdateUI();

    void freshUI();

    void freshUI(long delayMillis);

    /** A local file changed: refresh its media thumbnail. */
    void refreshMediaThumb(String path);

    void refreshMediaThumb(String path, boolean deleted);

    void setForceBack(boolean forceBack);

    boolean shouldForceBack();

    /** The local path that a backed-up cloud path stands for. */
    default String replaceCloudPathWithLocalPath(String cloudPath) { /* STUB */ return null; }
}
