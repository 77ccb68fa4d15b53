/*
 * Opens and creates the single SQLite file used by the store classes, and offers the small helpers
 * they share for binding arguments and converting column values. get hands out a writable database
 * from one cached helper tied to an application context. onCreate builds every table and index at
 * version 1, and onUpgrade does nothing. Every table except saveback has a customerID column, so
 * one file holds the rows of several accounts, and currentCustomerID supplies the id. putDate and
 * getDate store dates as epoch milliseconds, with NULL standing for null.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import dhq.common.util.ApplicationBase;

/**
 * The app's database (one SQLite file) with the tables of the library's stores: settings, the cloud listing
 * and photo caches, favorites, locks, shares, drop boxes, save-back files, transfer tasks, finished transfers,
 * backup and sync tasks with their files, and backup events. One helper per application; the stores share it.
 */
final class DataDB extends SQLiteOpenHelper {
    static final String NAME = "fmdata.db";
    private static final int VERSION = 1;

    /**
     * The cached helper and the context it was built for. Both are read and replaced only inside
     * the synchronized get.
     */
    private static DataDB instance;
    private static Context instanceApp;

    private DataDB(Context appContext) {
        super(appContext, NAME, null, VERSION);
    }

    /** The database of the context's application. */
    static synchronized SQLiteDatabase get(Context context) {
        // The application context is preferred, so any context of the same application maps to the
        // same helper. The fallback is the given context itself, or ApplicationBase.getInstance()
        // when context is null.
        Context app = context != null ? context.getApplicationContext() : null;
        if (app == null) {
            app = context != null ? context : ApplicationBase.getInstance();
        }
        // If the cached helper belongs to the current ApplicationBase and the caller resolves to
        // another context, a fresh helper is built that is not cached. Each such call builds
        // another helper, and the cached one stays open.
        if (instance != null && instanceApp != app && instanceApp == ApplicationBase.getInstance()) {
            // a thread left from a former application: its own database, the current one's stays open
            return new DataDB(app).getWritableDatabase();
        }
        // Otherwise, a missing helper or a different context replaces the cached helper, and the
        // old one is closed first.
        if (instance == null || instanceApp != app) {
            if (instance != null) {
                // a new application (process start): the old helper's database belongs to the old one
                instance.close();
            }
            instance = new DataDB(app);
            instanceApp = app;
        }
        // Through SQLiteOpenHelper, the first open creates the file and runs onCreate.
        return instance.getWritableDatabase();
    }

    /** Customer id of the logged-in user (0 when none). */
    static long currentCustomerID() {
        // Returns 0 when ApplicationBase is not yet set or has no Customer. In that case the
        // stores read and write rows under customer 0.
        ApplicationBase app = ApplicationBase.getInstance();
        if (app == null || app.Customer == null) {
            return 0;
        }
        return app.Customer.CustomerID;
    }

    /** Columns of a file row of a backup or sync task, in this order (callers read columns 3, 6 and 9 by index). */
    private static final String FILE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, taskID INTEGER, customerID INTEGER,"
            + " fileType TEXT, fileSize INTEGER, fileModifyTime INTEGER, doState TEXT, startSize INTEGER, path TEXT,"
            + " localCompared INTEGER, createTime INTEGER, partSize INTEGER)";

    /**
     * Shared by backup_task and sync_task so both tables have the same shape. The time and state
     * columns are TEXT.
     */
    private static final String TASK_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerID INTEGER,"
            + " localFolderName TEXT, localFolderPath TEXT, cloudFolderName TEXT, cloudFolderPath TEXT,"
            + " lastSyncTime TEXT, SyncMode TEXT, SyncingState TEXT, SyncWifiOnlyState TEXT)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows one value per key per customer.
        db.execSQL("CREATE TABLE settings (customerID INTEGER NOT NULL, skey TEXT NOT NULL, svalue TEXT,"
                + " PRIMARY KEY (customerID, skey))");
        // UNIQUE (customerID, ObjPath) allows one cached row per path per customer. The camera
        // columns mirror the CameraItem fields, and isCamera defaults to 0.
        db.execSQL("CREATE TABLE objitem (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerID INTEGER, ObjID INTEGER,"
                + " ParentID INTEGER, ParentPath TEXT, ShareID INTEGER, ObjPath TEXT, ObjName TEXT, ObjType INTEGER,"
                + " ObjSize INTEGER, CreateTime INTEGER, ModifyTime INTEGER, RefreshTime INTEGER, Description TEXT,"
                + " Permission INTEGER, SubFilesCount INTEGER, SubFoldersCount INTEGER, Modify TEXT, Md5Code TEXT,"
                + " CreatorID INTEGER, caption TEXT, isCamera INTEGER DEFAULT 0, camStatus TEXT, enableComment INTEGER,"
                + " supportHistoryLive INTEGER, supportWebRTC INTEGER, UpVote INTEGER, viewNum INTEGER, SourceType TEXT,"
                + " ExternalHost TEXT, LiveViewUrl1 TEXT, LiveViewUrl2 TEXT, LiveViewUrl3 TEXT, LiveViewUrl4 TEXT,"
                + " HardWareId TEXT, UNIQUE (customerID, ObjPath))");
        // Serves lookups of a folder's children by (customerID, ParentPath).
        db.execSQL("CREATE INDEX objitem_parent ON objitem (customerID, ParentPath)");
        db.execSQL("CREATE TABLE objitem_photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerID INTEGER,"
                + " ObjID INTEGER, ObjPath TEXT, ParentPath TEXT, LayerPath TEXT, ObjName TEXT, ObjType INTEGER,"
                + " ObjSize INTEGER, CreateTime INTEGER, ModifyTime INTEGER, RefreshTime INTEGER, ShareID INTEGER,"
                + " Permission INTEGER, SubFilesCount INTEGER, SubFoldersCount INTEGER, Md5Code TEXT, Description TEXT,"
                + " UNIQUE (customerID, ObjPath))");
        db.execSQL("CREATE INDEX photos_parent ON objitem_photos (customerID, ParentPath)");
        db.execSQL("CREATE TABLE favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerID INTEGER, path TEXT,"
                + " name TEXT, customName TEXT, CreateTime TEXT, ifSynced INTEGER, favoriteFrom INTEGER, appType INTEGER,"
                + " deleted INTEGER DEFAULT 0, UNIQUE (customerID, path))");
        // customerID is TEXT here, unlike the other tables.
        db.execSQL("CREATE TABLE lockedfile (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerID TEXT, folderPath TEXT,"
                + " fileName TEXT, lockedByWho TEXT, ownerName TEXT, lockTime INTEGER)");
        // Uniqueness includes toUsers, so one object can have a row for each list of recipients.
        db.execSQL("CREATE TABLE psditem (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerID INTEGER, ObjID INTEGER,"
                + " ObjPath TEXT, toUsers TEXT, createTime INTEGER, modifyTime INTEGER, UNIQUE (customerID, ObjID, toUsers))");
        // InsertItem in DBXItemDBCache relies on this unique key for its replace.
        db.execSQL("CREATE TABLE dbxitem (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerID INTEGER, ObjID INTEGER,"
                + " objPath TEXT, createTime INTEGER, modifyTime INTEGER, UNIQUE (customerID, ObjID))");
        // Keyed by FilePath alone with no customer column, so the rows are shared across accounts.
        db.execSQL("CREATE TABLE saveback (FilePath TEXT PRIMARY KEY, DestFolderPath TEXT, OriFilePath TEXT,"
                + " modifyTime INTEGER, serverModifyTime INTEGER)");
        // With AUTOINCREMENT, SQLite never reuses a taskID inside this table, even after rows are
        // deleted.
        db.execSQL("CREATE TABLE transfer_task (taskID INTEGER PRIMARY KEY AUTOINCREMENT, customerID INTEGER,"
                + " filePath TEXT, destFolderPath TEXT, transferDirection INTEGER, state INTEGER, fileSize INTEGER,"
                + " transferredSize INTEGER, progress INTEGER, shouldDeleteSource INTEGER, meetError TEXT,"
                + " errorAction TEXT, serverModifyTime INTEGER)");
        db.execSQL("CREATE TABLE trans_finished (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerID INTEGER,"
                + " taskID INTEGER, filePath TEXT, destFolderPath TEXT, transferDirection INTEGER, fileSize INTEGER,"
                + " finishTime INTEGER)");
        // The backup and sync tables share column sets, but only backup_file gets an index on
        // (customerID, path).
        db.execSQL("CREATE TABLE backup_task " + TASK_COLUMNS);
        db.execSQL("CREATE TABLE backup_file " + FILE_COLUMNS);
        db.execSQL("CREATE INDEX backup_file_path ON backup_file (customerID, path)");
        db.execSQL("CREATE TABLE sync_task " + TASK_COLUMNS);
        db.execSQL("CREATE TABLE sync_file " + FILE_COLUMNS);
        // add in BackupEventInfoDBOperate replaces on UNIQUE (customerID, eventID).
        db.execSQL("CREATE TABLE backup_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerID INTEGER,"
                + " eventID INTEGER, eventType INTEGER, startTime INTEGER, endTime INTEGER, allNum INTEGER,"
                + " finishedNum INTEGER, videoFinishedNum INTEGER, audioFinishedNum INTEGER, allSize INTEGER,"
                + " finishedSize INTEGER, currentPartlySize INTEGER, UNIQUE (customerID, eventID))");
    }

    /**
     * VERSION is 1, so this is never called on an existing file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- small helpers shared by the stores ----

    static String[] args(Object... values) {
        // Uses String.valueOf for each value, so args(7L, 42L) gives {"7", "42"} and a null value
        // becomes the text "null".
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    /**
     * A null date is stored as an explicit NULL, which getDate reads back as null.
     */
    static void putDate(ContentValues cv, String column, Date date) {
        if (date == null) {
            cv.putNull(column);
        } else {
            cv.put(column, date.getTime());
        }
    }

    static Date getDate(Cursor c, String column) {
        // getColumnIndex returns -1 for a column the cursor lacks, which yields null instead of an
        // exception.
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) {
            return null;
        }
        return new Date(c.getLong(i));
    }

    static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A column the cursor lacks gives null.
        return i < 0 ? null : c.getString(i);
    }

    static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // Both a missing column and NULL give 0, so callers cannot tell either apart from a stored
        // 0.
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    static int getInt(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    /** The single long of a one-column query (0 when no row or NULL). */
    static long queryLong(SQLiteDatabase db, String sql, String[] selectionArgs) {
        Cursor c = db.rawQuery(sql, selectionArgs);
        try {
            // An aggregate such as MAX over no rows returns one row holding NULL, which this reads
            // as 0.
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
            return 0;
        } finally {
            // Closed in finally, so the cursor is released on either return.
            c.close();
        }
    }

    /** The cursor, or null (closed) when it has no row. */
    static Cursor nullIfEmpty(Cursor c) {
        // getCount runs the query. An empty cursor is closed and null is returned, so callers test
        // for null instead of the count. A null cursor is passed through as null.
        if (c != null && c.getCount() == 0) {
            c.close();
            return null;
        }
        return c;
    }
}
