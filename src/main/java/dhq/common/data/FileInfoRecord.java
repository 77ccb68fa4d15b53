package dhq.common.data;

import java.util.Date;

/** A file of a backup task: local path, size, times, upload state (doState), part size. */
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
