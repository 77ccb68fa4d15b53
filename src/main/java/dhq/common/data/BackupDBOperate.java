package dhq.common.data;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

/** The backup tables (SQLite): backup tasks and the files backed up by them, with sizes and states. */
public class BackupDBOperate {
    public BackupDBOperate(Context context) {
    }
    public void update(FileInfoRecord fileInfoRecord) { /* STUB */ }
    public void close() { /* STUB */ }
    public void delete(FileInfoRecord record) { /* STUB */ }

    /** Deletes the backed-up file record of that id. */
    public void delete(long dbID) { /* STUB */ }
    public void deleteFilesByPath(String s) { /* STUB */ }
    public SyncTaskRecord getTaskRecordByDBID(long l) { /* STUB */ return null; }
    public Cursor loadAllBackupTaskRecord() { /* STUB */ return null; }
    public void update(SyncTaskRecord syncTaskRecord, String s) { /* STUB */ }
    public Cursor GetItemstoUpload() { /* STUB */ return null; }
    public SyncTaskRecord CursorToBackupTaskRecord(Cursor cursor) { /* STUB */ return null; }
    public FileInfoRecord GetBackupedItemByPath(String s, long l) { /* STUB */ return null; }
    public void add(FileInfoRecord fileInfoRecord) { /* STUB */ }
    public long CalculateFinishedSize() { /* STUB */ return 0; }
    public long CalculateTotalSize() { /* STUB */ return 0; }
    public void deleteFilesByTaskID(long l) { /* STUB */ }
    public void updateAllByPath(FileInfoRecord fileInfoRecord) { /* STUB */ }
    public boolean CheckIfHasUnfinishedWithCustomerID() { /* STUB */ return false; }
    public FileInfoRecord CursorToRecord(Cursor cursor) { /* STUB */ return null; }
    public boolean GetBackupedItemByPathWithNoTaskID(String s, long l) { /* STUB */ return false; }
    public Cursor GetItemsByTaskID(long taskID) { /* STUB */ return null; }
    public Cursor GetItemsNotUpload() { /* STUB */ return null; }
    public long GetStartSizeByPath(String s, long l) { /* STUB */ return 0; }
    public int getCount() { /* STUB */ return 0; }
    public long CalculateFinishedSize(long l) { /* STUB */ return 0; }
    public long CalculateTotalSize(long l) { /* STUB */ return 0; }
    public int CalculateUnfinishedNum() { /* STUB */ return 0; }
    public long CalculateUnfinishedSize() { /* STUB */ return 0; }
    public FileInfoRecord GetBackupedItemByDBID(long dbID) { /* STUB */ return null; }
    public Cursor GetItemsAllByModify() { /* STUB */ return null; }
    public Cursor GetItemstoBackupByTaskID(long l) { /* STUB */ return null; }
    public FileInfoRecord GetNewestBackupedItem() { /* STUB */ return null; }
    public List<FileInfoRecord> GetNewestBackupedItems(int count) { /* STUB */ return null; }
    public void TagToNormalItems() { /* STUB */ }
    public void addNoRepeat(SyncTaskRecord syncTaskRecord) { /* STUB */ }
    public int[] calculateAllVideoImageNum() { /* STUB */ return null; }
    public void clearNotNowTaskItems(String s) { /* STUB */ }
    public void delete(SyncTaskRecord syncTaskRecord, String s) { /* STUB */ }
    public SyncTaskRecord getFirstTaskRecord() { /* STUB */ return null; }
}
