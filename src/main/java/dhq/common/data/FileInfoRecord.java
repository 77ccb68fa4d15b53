package dhq.common.data;

import java.util.Date;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/BackupAllTasks.java:952) */
public class FileInfoRecord {
    public String doState; // ?String | FileInfoRecord
    public String filePath;
    public long fileSize;
    public Date fileModifyTime;
    public long taskID;
    public long localCompared;
    public long startSize;
    public Object DBID; // ??
    public int fileType;
    public Date createTime;
    public Object customerID; // ??
    public long partSize;
    public FileInfoRecord() {
    }
}
