package dhq.common.itface;

import android.database.Cursor;

import dhq.common.data.BackupDBOperate;
import dhq.common.data.ProgressInfo;
import dhq.common.data.SyncTaskRecord;
import dhq.common.util.ApplicationBase;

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

    /**
     * The local path that a backed-up cloud path stands for: the backup task whose cloud folder holds the path
     * (the longest such folder) maps it into its local folder, e.g. "\Backup\DCIM\a\b.jpg" with the task
     * "/sdcard/DCIM" -> "\Backup\DCIM" gives "/sdcard/DCIM/a/b.jpg". Without such a task: the path with "/"
     * for "\".
     */
    default String replaceCloudPathWithLocalPath(String cloudPath) {
        if (cloudPath == null) {
            return null;
        }
        SyncTaskRecord best = null;
        BackupDBOperate db = new BackupDBOperate(ApplicationBase.getInstance());
        Cursor c = db.loadAllBackupTaskRecord();
        try {
            while (c.moveToNext()) {
                SyncTaskRecord t = db.CursorToBackupTaskRecord(c);
                String folder = t.cloudFolderPath;
                if (folder == null || t.localFolderPath == null) {
                    continue;
                }
                boolean holds = cloudPath.equalsIgnoreCase(folder)
                        || cloudPath.toLowerCase().startsWith(folder.toLowerCase() + (folder.endsWith("\\") ? "" : "\\"));
                if (holds && (best == null || folder.length() > best.cloudFolderPath.length())) {
                    best = t;
                }
            }
        } finally {
            c.close();
        }
        if (best == null) {
            return cloudPath.replace("\\", "/");
        }
        int cut = best.cloudFolderPath.length() - (best.cloudFolderPath.endsWith("\\") ? 1 : 0);
        return (best.localFolderPath + cloudPath.substring(cut)).replace("\\", "/");
    }
}
