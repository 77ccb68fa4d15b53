package dhq.common.data;

import java.util.Date;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/BackupAllTasks.java:952) */
public class FileInfoRecord {
    public String doState;
    public String filePath;
    public long fileSize;
    public Date fileModifyTime;
    public long taskID;
    public long localCompared;
    public long startSize;
    public long DBID;
    public int fileType;
    public Date createTime;
    public long customerID;
    public long partSize;
    public FileInfoRecord() {
    }
}
