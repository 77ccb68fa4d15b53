package dhq.common.data;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

/** The backup tables (SQLite): backup tasks and the files backed up by them, with sizes and states. */
public class BackupDBOperate {
    private final Context context;

    public BackupDBOperate(Context context) {
        this.context = context;
    }
    public void update(FileInfoRecord fileInfoRecord) { /* STUB */ }
    public void close() { /* STUB */ }
    public void delete(FileInfoRecord record) { /* STUB */ }

    /** Deletes the backed-up file record of that id. */
    public void delete(long dbID) { /* STUB */ }
    public void deleteFilesByPath(String path) { /* STUB */ }
    public SyncTaskRecord getTaskRecordByDBID(long dbID) { /* STUB */ return null; }
    public Cursor loadAllBackupTaskRecord() { /* STUB */ return null; }
    public void update(SyncTaskRecord task, String tableName) { /* STUB */ }
    public Cursor GetItemstoUpload() { /* STUB */ return null; }
    public SyncTaskRecord CursorToBackupTaskRecord(Cursor cursor) { /* STUB */ return null; }
    public FileInfoRecord GetBackupedItemByPath(String path, long taskID) { /* STUB */ return null; }
    public void add(FileInfoRecord fileInfoRecord) { /* STUB */ }
    public long CalculateFinishedSize() { /* STUB */ return 0; }
    public long CalculateTotalSize() { /* STUB */ return 0; }
    public void deleteFilesByTaskID(long taskID) { /* STUB */ }
    public void updateAllByPath(FileInfoRecord fileInfoRecord) { /* STUB */ }
    public boolean CheckIfHasUnfinishedWithCustomerID() { /* STUB */ return false; }
    public FileInfoRecord CursorToRecord(Cursor cursor) { /* STUB */ return null; }
    public boolean GetBackupedItemByPathWithNoTaskID(String path, long taskID) { /* STUB */ return false; }
    public Cursor GetItemsByTaskID(long taskID) { /* STUB */ return null; }
    public Cursor GetItemsNotUpload() { /* STUB */ return null; }
    public long GetStartSizeByPath(String path, long taskID) { /* STUB */ return 0; }
    public int getCount() { /* STUB */ return 0; }
    public long CalculateFinishedSize(long taskID) { /* STUB */ return 0; }
    public long CalculateTotalSize(long taskID) { /* STUB */ return 0; }
    public int CalculateUnfinishedNum() { /* STUB */ return 0; }
    public long CalculateUnfinishedSize() { /* STUB */ return 0; }
    public FileInfoRecord GetBackupedItemByDBID(long dbID) { /* STUB */ return null; }
    public Cursor GetItemsAllByModify() { /* STUB */ return null; }
    public Cursor GetItemstoBackupByTaskID(long taskID) { /* STUB */ return null; }
    public FileInfoRecord GetNewestBackupedItem() { /* STUB */ return null; }
    public List<FileInfoRecord> GetNewestBackupedItems(int count) { /* STUB */ return null; }
    public void TagToNormalItems() { /* STUB */ }
    public void addNoRepeat(SyncTaskRecord syncTaskRecord) { /* STUB */ }
    public int[] calculateAllVideoImageNum() { /* STUB */ return null; }
    public void clearNotNowTaskItems(String taskIDs) { /* STUB */ }
    public void delete(SyncTaskRecord task, String tableName) { /* STUB */ }
    public SyncTaskRecord getFirstTaskRecord() { /* STUB */ return null; }
}
