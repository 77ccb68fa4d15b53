package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import dhq.common.util.StringUtil;

/**
 * The backup tables (SQLite) of the logged-in customer: backup tasks (local folder -> cloud folder) and the
 * files of those tasks with their states and sizes.
 * <p>
 * A file row's columns, in this order (callers read 3, 6 and 9 by index): 0 _id (DBID), 1 taskID,
 * 2 customerID, 3 fileType ("0" folder, "1" file), 4 fileSize, 5 fileModifyTime, 6 doState, 7 startSize,
 * 8 path (the cloud path), 9 localCompared (1 once the local file was found in this scan), 10 createTime,
 * 11 partSize. doState: insert_s (listed on the server), insert_l_n (new local file), upload (to upload),
 * uploading, uploaded_f (done).
 */
public class BackupDBOperate {
    private static final String FILES = "backup_file";
    private static final String TASKS = "backup_task";

    private final Context context;
    private SQLiteDatabase db;

    public BackupDBOperate(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    private static String cid() {
        return String.valueOf(DataDB.currentCustomerID());
    }

    /** Releases this object's handle on the database (the shared connection stays open for others). */
    public void close() {
        db = null;
    }

    // ---------------------------------------------------------------- file rows

    private static ContentValues values(FileInfoRecord r) {
        ContentValues cv = new ContentValues();
        cv.put("taskID", r.taskID);
        cv.put("customerID", DataDB.currentCustomerID());
        cv.put("fileType", String.valueOf(r.fileType));
        cv.put("fileSize", r.fileSize);
        DataDB.putDate(cv, "fileModifyTime", r.fileModifyTime);
        cv.put("doState", r.doState);
        cv.put("startSize", r.startSize);
        cv.put("path", r.filePath);
        cv.put("localCompared", r.localCompared);
        DataDB.putDate(cv, "createTime", r.createTime);
        cv.put("partSize", r.partSize);
        return cv;
    }

    public void add(FileInfoRecord fileInfoRecord) {
        fileInfoRecord.DBID = db().insert(FILES, null, values(fileInfoRecord));
    }

    /** Stores the record's fields (by DBID). */
    public void update(FileInfoRecord fileInfoRecord) {
        db().update(FILES, values(fileInfoRecord), "_id = ?", DataDB.args(fileInfoRecord.DBID));
    }

    /** Stores the record's state and sizes into every row of its path (the same file in several tasks). */
    public void updateAllByPath(FileInfoRecord fileInfoRecord) {
        ContentValues cv = new ContentValues();
        cv.put("fileSize", fileInfoRecord.fileSize);
        DataDB.putDate(cv, "fileModifyTime", fileInfoRecord.fileModifyTime);
        cv.put("doState", fileInfoRecord.doState);
        cv.put("startSize", fileInfoRecord.startSize);
        cv.put("localCompared", fileInfoRecord.localCompared);
        cv.put("partSize", fileInfoRecord.partSize);
        db().update(FILES, cv, "customerID = ? AND path = ?", new String[]{cid(), fileInfoRecord.filePath});
    }

    public void delete(FileInfoRecord record) {
        delete(record.DBID);
    }

    /** Deletes the backed-up file record of that id. */
    public void delete(long dbID) {
        db().delete(FILES, "_id = ?", DataDB.args(dbID));
    }

    public void deleteFilesByPath(String path) {
        db().delete(FILES, "customerID = ? AND path = ?", new String[]{cid(), path});
    }

    public void deleteFilesByTaskID(long taskID) {
        db().delete(FILES, "taskID = ?", DataDB.args(taskID));
    }

    /** Deletes the file rows of tasks not in the list (task ids joined by commas, e.g. "3,7,9"). */
    public void clearNotNowTaskItems(String taskIDs) {
        String[] ids = taskIDs.split(",");
        StringBuilder marks = new StringBuilder();
        String[] args = new String[ids.length + 1];
        args[0] = cid();
        for (int i = 0; i < ids.length; i++) {
            marks.append(i == 0 ? "?" : ", ?");
            args[i + 1] = ids[i].trim();
        }
        db().delete(FILES, "customerID = ? AND taskID NOT IN (" + marks + ")", args);
    }

    /** Before a scan: interrupted uploads go back to "upload", and no row counts as found locally yet. */
    public void TagToNormalItems() {
        ContentValues cv = new ContentValues();
        cv.put("doState", "upload");
        db().update(FILES, cv, "customerID = ? AND doState = ?", new String[]{cid(), "uploading"});
        ContentValues cv2 = new ContentValues();
        cv2.put("localCompared", 0);
        db().update(FILES, cv2, "customerID = ?", new String[]{cid()});
    }

    public FileInfoRecord CursorToRecord(Cursor cursor) {
        FileInfoRecord r = new FileInfoRecord();
        r.DBID = DataDB.getLong(cursor, "_id");
        r.taskID = DataDB.getLong(cursor, "taskID");
        r.customerID = DataDB.getLong(cursor, "customerID");
        r.fileType = DataDB.getInt(cursor, "fileType");
        r.fileSize = DataDB.getLong(cursor, "fileSize");
        r.fileModifyTime = DataDB.getDate(cursor, "fileModifyTime");
        r.doState = DataDB.getString(cursor, "doState");
        r.startSize = DataDB.getLong(cursor, "startSize");
        r.filePath = DataDB.getString(cursor, "path");
        r.localCompared = DataDB.getLong(cursor, "localCompared");
        r.createTime = DataDB.getDate(cursor, "createTime");
        r.partSize = DataDB.getLong(cursor, "partSize");
        return r;
    }

    private FileInfoRecord first(String where, String[] args, String orderBy) {
        Cursor c = db().query(FILES, null, where, args, null, null, orderBy, "1");
        try {
            return c.moveToFirst() ? CursorToRecord(c) : null;
        } finally {
            c.close();
        }
    }

    public FileInfoRecord GetBackupedItemByDBID(long dbID) {
        return first("_id = ?", DataDB.args(dbID), null);
    }

    /** The row of that path in that task, or null. */
    public FileInfoRecord GetBackupedItemByPath(String path, long taskID) {
        return first("customerID = ? AND path = ? AND taskID = ?", new String[]{cid(), path, String.valueOf(taskID)}, null);
    }

    /** Whether the path is already backed up (uploaded_f) by another task. */
    public boolean GetBackupedItemByPathWithNoTaskID(String path, long taskID) {
        return first("customerID = ? AND path = ? AND taskID <> ? AND doState = ?",
                new String[]{cid(), path, String.valueOf(taskID), "uploaded_f"}, null) != null;
    }

    /** The upload offset recorded for the path in the task (0 when none). */
    public long GetStartSizeByPath(String path, long taskID) {
        FileInfoRecord r = GetBackupedItemByPath(path, taskID);
        return r == null ? 0 : r.startSize;
    }

    private Cursor files(String where, String[] args, String orderBy) {
        return db().query(FILES, null, where, args, null, null, orderBy);
    }

    /** All file rows of the customer (the backup's scope), folders first. */
    public Cursor GetItemstoUpload() {
        return files("customerID = ?", new String[]{cid()}, "fileType, path");
    }

    /** The file rows of the task, or null when it has none (its cloud folder was not listed yet). */
    public Cursor GetItemsByTaskID(long taskID) {
        return DataDB.nullIfEmpty(files("taskID = ?", DataDB.args(taskID), "_id"));
    }

    /** The rows not yet backed up (folders first, so they are created before their files), or null when none. */
    public Cursor GetItemsNotUpload() {
        return DataDB.nullIfEmpty(files("customerID = ? AND (doState IS NULL OR doState <> ?)",
                new String[]{cid(), "uploaded_f"}, "fileType, path"));
    }

    /** The file rows of one task, folders first. */
    public Cursor GetItemstoBackupByTaskID(long taskID) {
        return files("taskID = ?", DataDB.args(taskID), "fileType, path");
    }

    /** All file rows of the customer, most recently modified first. */
    public Cursor GetItemsAllByModify() {
        return files("customerID = ?", new String[]{cid()}, "fileModifyTime DESC");
    }

    /** The most recently modified backed-up file, or null. */
    public FileInfoRecord GetNewestBackupedItem() {
        return first("customerID = ? AND fileType = '1' AND doState = ?", new String[]{cid(), "uploaded_f"},
                "fileModifyTime DESC");
    }

    /** Up to count backed-up files, most recently modified first. */
    public List<FileInfoRecord> GetNewestBackupedItems(int count) {
        List<FileInfoRecord> list = new ArrayList<>();
        Cursor c = db().query(FILES, null, "customerID = ? AND fileType = '1' AND doState = ?",
                new String[]{cid(), "uploaded_f"}, null, null, "fileModifyTime DESC", String.valueOf(count));
        try {
            while (c.moveToNext()) {
                list.add(CursorToRecord(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static final String IN_SCAN = "customerID = ? AND fileType = '1' AND localCompared = 1";
    private static final String TO_UPLOAD = " AND doState IN ('upload', 'insert_l_n', 'uploading')";

    /** Size of the files found locally in the last scan. */
    public long CalculateTotalSize() {
        return DataDB.queryLong(db(), "SELECT SUM(fileSize) FROM " + FILES + " WHERE " + IN_SCAN, new String[]{cid()});
    }

    /** Size of those files already backed up. */
    public long CalculateFinishedSize() {
        return DataDB.queryLong(db(), "SELECT SUM(fileSize) FROM " + FILES + " WHERE " + IN_SCAN + " AND doState = 'uploaded_f'",
                new String[]{cid()});
    }

    public long CalculateTotalSize(long taskID) {
        return DataDB.queryLong(db(), "SELECT SUM(fileSize) FROM " + FILES + " WHERE " + IN_SCAN + " AND taskID = ?",
                new String[]{cid(), String.valueOf(taskID)});
    }

    public long CalculateFinishedSize(long taskID) {
        return DataDB.queryLong(db(), "SELECT SUM(fileSize) FROM " + FILES + " WHERE " + IN_SCAN
                + " AND taskID = ? AND doState = 'uploaded_f'", new String[]{cid(), String.valueOf(taskID)});
    }

    /** Number of files still to upload. */
    public int CalculateUnfinishedNum() {
        return (int) DataDB.queryLong(db(), "SELECT COUNT(*) FROM " + FILES + " WHERE " + IN_SCAN + TO_UPLOAD, new String[]{cid()});
    }

    /** Size of the files still to upload. */
    public long CalculateUnfinishedSize() {
        return DataDB.queryLong(db(), "SELECT SUM(fileSize) FROM " + FILES + " WHERE " + IN_SCAN + TO_UPLOAD, new String[]{cid()});
    }

    /** Whether the customer has files (or folders) still to upload. */
    public boolean CheckIfHasUnfinishedWithCustomerID() {
        return DataDB.queryLong(db(), "SELECT COUNT(*) FROM " + FILES + " WHERE customerID = ?" + TO_UPLOAD,
                new String[]{cid()}) > 0;
    }

    /** Backed-up files by kind: {videos, photos, audios}. */
    public int[] calculateAllVideoImageNum() {
        int[] nums = new int[3];
        Cursor c = db().query(FILES, new String[]{"path"}, "customerID = ? AND fileType = '1' AND doState = ?",
                new String[]{cid(), "uploaded_f"}, null, null, null);
        try {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path == null) {
                    continue;
                }
                if (StringUtil.IsMovie(path)) {
                    nums[0]++;
                } else if (StringUtil.IsImage(path)) {
                    nums[1]++;
                } else if (StringUtil.IsAudio(path)) {
                    nums[2]++;
                }
            }
        } finally {
            c.close();
        }
        return nums;
    }

    // ---------------------------------------------------------------- task rows

    static ContentValues taskValues(SyncTaskRecord t) {
        ContentValues cv = new ContentValues();
        cv.put("customerID", t.customerID != 0 ? t.customerID : DataDB.currentCustomerID());
        cv.put("localFolderName", t.localFolderName);
        cv.put("localFolderPath", t.localFolderPath);
        cv.put("cloudFolderName", t.cloudFolderName);
        cv.put("cloudFolderPath", t.cloudFolderPath);
        cv.put("lastSyncTime", t.lastSyncTime);
        cv.put("SyncMode", t.SyncMode);
        cv.put("SyncingState", t.SyncingState);
        cv.put("SyncWifiOnlyState", t.SyncWifiOnlyState);
        return cv;
    }

    static SyncTaskRecord cursorToTask(Cursor c) {
        SyncTaskRecord t = new SyncTaskRecord();
        t.DBID = DataDB.getLong(c, "_id");
        t.customerID = DataDB.getLong(c, "customerID");
        t.localFolderName = DataDB.getString(c, "localFolderName");
        t.localFolderPath = DataDB.getString(c, "localFolderPath");
        t.cloudFolderName = DataDB.getString(c, "cloudFolderName");
        t.cloudFolderPath = DataDB.getString(c, "cloudFolderPath");
        t.lastSyncTime = DataDB.getString(c, "lastSyncTime");
        t.SyncMode = DataDB.getString(c, "SyncMode");
        t.SyncingState = DataDB.getString(c, "SyncingState");
        t.SyncWifiOnlyState = DataDB.getString(c, "SyncWifiOnlyState");
        return t;
    }

    /** The customer's backup tasks, oldest first. */
    public Cursor loadAllBackupTaskRecord() {
        return db().query(TASKS, null, "customerID = ?", new String[]{cid()}, null, null, "_id");
    }

    public SyncTaskRecord CursorToBackupTaskRecord(Cursor cursor) {
        return cursorToTask(cursor);
    }

    public SyncTaskRecord getTaskRecordByDBID(long dbID) {
        Cursor c = db().query(TASKS, null, "_id = ?", DataDB.args(dbID), null, null, null);
        try {
            return c.moveToFirst() ? cursorToTask(c) : null;
        } finally {
            c.close();
        }
    }

    /** The customer's first backup task, or null. */
    public SyncTaskRecord getFirstTaskRecord() {
        Cursor c = db().query(TASKS, null, "customerID = ?", new String[]{cid()}, null, null, "_id", "1");
        try {
            return c.moveToFirst() ? cursorToTask(c) : null;
        } finally {
            c.close();
        }
    }

    /** Number of the customer's backup tasks. */
    public int getCount() {
        return (int) DataDB.queryLong(db(), "SELECT COUNT(*) FROM " + TASKS + " WHERE customerID = ?", new String[]{cid()});
    }

    /** Stores the backup task's fields (by DBID); the table name callers pass is that of the backup tasks. */
    public void update(SyncTaskRecord task, String tableName) {
        ContentValues cv = taskValues(task);
        cv.remove("customerID");
        db().update(TASKS, cv, "_id = ?", DataDB.args(task.DBID));
    }

    /** Deletes the backup task (by DBID). */
    public void delete(SyncTaskRecord task, String tableName) {
        db().delete(TASKS, "_id = ?", DataDB.args(task.DBID));
    }

    /** Adds the backup task unless the customer has one for the same local and cloud folders. */
    public void addNoRepeat(SyncTaskRecord syncTaskRecord) {
        ContentValues cv = taskValues(syncTaskRecord);
        cv.put("customerID", DataDB.currentCustomerID());
        long exists = DataDB.queryLong(db(), "SELECT _id FROM " + TASKS
                        + " WHERE customerID = ? AND localFolderPath = ? AND cloudFolderPath = ?",
                new String[]{cv.getAsString("customerID"), String.valueOf(syncTaskRecord.localFolderPath),
                        String.valueOf(syncTaskRecord.cloudFolderPath)});
        if (exists != 0) {
            syncTaskRecord.DBID = exists;
            return;
        }
        syncTaskRecord.DBID = db().insert(TASKS, null, cv);
    }
}
