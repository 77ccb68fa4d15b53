/*
 * Reads and writes the backup_event rows of the customer id fixed at construction, each row being
 * one backup run keyed by (customerID, eventID). Every read goes through query, which orders rows
 * by newest start time first, breaking ties by newest row id, and maps each row to a
 * BackupEventInfo, reading a missing or NULL number as 0. The getters return a blank event instead
 * of null when no row matches. add writes the whole event and replaces any row with the same key,
 * while the update methods overwrite a few columns of a row that must already exist.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The backup event log table (SQLite) of one customer: one row per backup run (its eventID). */
public class BackupEventInfoDBOperate {
    private final Context context;
    private final long customerID;
    /**
     * Fetched from DataDB on first use by db() and then reused for every call on this object.
     */
    private SQLiteDatabase db;

    public BackupEventInfoDBOperate(Context context, long customerID) {
        this.context = context;
        this.customerID = customerID;
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = DataDB.get(context);
        }
        return db;
    }

    private List<BackupEventInfo> query(String where, String[] args, String limit) {
        List<BackupEventInfo> list = new ArrayList<>();
        // A null column list selects all columns. Under DESC, SQLite puts NULL start times last.
        // The _id tie-break puts rows with equal start times in reverse insert order. A null limit
        // returns every row.
        Cursor c = db().query("backup_event", null, where, args, null, null, "startTime DESC, _id DESC", limit);
        try {
            while (c.moveToNext()) {
                BackupEventInfo e = new BackupEventInfo();
                e.customerID = DataDB.getLong(c, "customerID");
                e.eventID = DataDB.getLong(c, "eventID");
                e.eventType = DataDB.getInt(c, "eventType");
                e.startTime = DataDB.getDate(c, "startTime");
                e.endTime = DataDB.getDate(c, "endTime");
                e.allNum = DataDB.getInt(c, "allNum");
                e.finishedNum = DataDB.getInt(c, "finishedNum");
                e.videoFinishedNum = DataDB.getInt(c, "videoFinishedNum");
                e.audioFinishedNum = DataDB.getInt(c, "audioFinishedNum");
                e.allSize = DataDB.getLong(c, "allSize");
                e.finishedSize = DataDB.getLong(c, "finishedSize");
                e.currentPartlySize = DataDB.getLong(c, "currentPartlySize");
                list.add(e);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a column throws.
            c.close();
        }
        return list;
    }

    /** The event of that id; an empty event (no files) when there is none. */
    public BackupEventInfo getItemByEventID(long eventID) {
        // The customer id comes from this object, so an event id stored under another customer is
        // never returned.
        List<BackupEventInfo> list = query("customerID = ? AND eventID = ?", DataDB.args(customerID, eventID), "1");
        if (list.isEmpty()) {
            // The blank event has zero counts and sizes, null dates and the requested eventID. The
            // update methods change no row for it until add has stored it.
            BackupEventInfo empty = new BackupEventInfo();
            empty.eventID = eventID;
            empty.customerID = customerID;
            return empty;
        }
        return list.get(0);
    }

    /** The newest event that counted files; an empty event (no files) when there is none. */
    public BackupEventInfo getLatestInfoItem() {
        // allNum > 0 skips runs that counted no files. Combined with the order in query, the
        // single row returned is the latest such run.
        List<BackupEventInfo> list = query("customerID = ? AND allNum > 0", DataDB.args(customerID), "1");
        if (list.isEmpty()) {
            // This blank event has eventID 0.
            BackupEventInfo empty = new BackupEventInfo();
            empty.customerID = customerID;
            return empty;
        }
        return list.get(0);
    }

    /** Adds (or replaces) the event. */
    public void add(BackupEventInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("customerID", customerID);
        cv.put("eventID", info.eventID);
        cv.put("eventType", info.eventType);
        DataDB.putDate(cv, "startTime", info.startTime);
        DataDB.putDate(cv, "endTime", info.endTime);
        cv.put("allNum", info.allNum);
        cv.put("finishedNum", info.finishedNum);
        cv.put("videoFinishedNum", info.videoFinishedNum);
        cv.put("audioFinishedNum", info.audioFinishedNum);
        cv.put("allSize", info.allSize);
        cv.put("finishedSize", info.finishedSize);
        cv.put("currentPartlySize", info.currentPartlySize);
        // On a clash of (customerID, eventID), REPLACE deletes the old row and inserts a new one
        // with a new _id. That new _id changes which row the ordering in query and deleteAll
        // treats as newest. The customerID stored is this object's, not info.customerID.
        db().insertWithOnConflict("backup_event", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void update(BackupEventInfo info, ContentValues cv) {
        // The return value of update is ignored, so a missing row leads to no change and no error.
        db().update("backup_event", cv, "customerID = ? AND eventID = ?", DataDB.args(customerID, info.eventID));
    }

    /** Stores the bytes done of the file being uploaded. */
    public void updatePartlySize(BackupEventInfo info) {
        ContentValues cv = new ContentValues();
        // Only currentPartlySize is written. The other counters keep their stored values.
        cv.put("currentPartlySize", info.currentPartlySize);
        update(info, cv);
    }

    public void updateEndTime(BackupEventInfo info) {
        ContentValues cv = new ContentValues();
        // A null endTime is stored as NULL, which getDate reads back as null.
        DataDB.putDate(cv, "endTime", info.endTime);
        update(info, cv);
    }

    /** Stores the counts and sizes after a file (a video, an audio or another file) was backed up. */
    public void updateFinishInfo(BackupEventInfo info, boolean isVideo, boolean isAudio) {
        // The counters are written exactly as the caller left them in info, since nothing is
        // incremented here. currentPartlySize is written in the same update.
        ContentValues cv = new ContentValues();
        cv.put("finishedNum", info.finishedNum);
        cv.put("videoFinishedNum", info.videoFinishedNum);
        cv.put("audioFinishedNum", info.audioFinishedNum);
        cv.put("finishedSize", info.finishedSize);
        cv.put("currentPartlySize", info.currentPartlySize);
        update(info, cv);
    }

    /** Deletes the customer's events; with keepLatest (a backup is running) the newest one stays. */
    public void deleteAll(boolean keepLatest) {
        if (keepLatest) {
            // The subquery uses the same ordering as query, so the row kept is the one
            // loadAllRecordList would list first. The customer id is bound twice, once for each
            // placeholder. With no rows, nothing is deleted.
            db().delete("backup_event", "customerID = ? AND _id NOT IN (SELECT _id FROM backup_event WHERE customerID = ?"
                    + " ORDER BY startTime DESC, _id DESC LIMIT 1)", DataDB.args(customerID, customerID));
        } else {
            // Only this customer's rows are removed.
            db().delete("backup_event", "customerID = ?", DataDB.args(customerID));
        }
    }

    /** The customer's events, newest first. */
    public List<BackupEventInfo> loadAllRecordList() {
        // Passing a null limit returns every event of the customer.
        return query("customerID = ?", DataDB.args(customerID), null);
    }
}
