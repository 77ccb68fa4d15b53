package dhq.common.data;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * A file or folder of the cloud drive or of the device (DataSource): its id, path, name, type
 * (0 folder, 1 file), size, times, permission and cached copies. Passed between screens in Intents.
 */
public class ObjItem implements Serializable {
    public long ObjID;
    public String ObjPath;
    public String ObjName;
    public DataSourceType DataSource;
    /** 0 folder, 1 file. */
    public int ObjType;
    public long ObjSize;
    public long ShareID;
    public Date ModifyTime;
    public Date CreateTime;
    public String Description;
    public int Permission;
    public int SubFilesCount;
    public int SubFoldersCount;
    /** Marks special list entries (e.g. "searchMode"). */
    public String Modify;
    /** When the folder's list was last fetched from the server. */
    public Date RefreshTime;
    public String Md5Code;
    public long CreatorID;
    public String caption;

    public ObjItem() {
    }

    public int getObjType() {
        return ObjType;
    }

    public String getObjPath() {
        return ObjPath;
    }

    public DataSourceType getDataSource() {
        return DataSource;
    }

    public void setModifyTime(Date modifyTime) {
        ModifyTime = modifyTime;
    }

    /** Local cached copy of the (server) file. */
    public File getCachedFile() { /* STUB */ return null; }

    public boolean isCached() { /* STUB */ return false; }

    /** Local cached copy of the full-size (master) image. */
    public File getMasterCachedFile() { /* STUB */ return null; }

    public boolean isMasterCached() { /* STUB */ return false; }

    /** Local cached preview (thumbnail) file. */
    public File getPvCachedFile() { /* STUB */ return null; }

    /** Local cached image preview file. */
    public File getImgPVFile() { /* STUB */ return null; }

    public boolean isPreviewCached() { /* STUB */ return false; }

    /** Moves/renames the item's cached files after its path changed to newPath. */
    public void updateFileCaches(String newPath) { /* STUB */ }
}
