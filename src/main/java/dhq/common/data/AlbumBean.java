package dhq.common.data;

import java.io.File;
import java.util.Date;

/**
 * A picture (or album cover) of the album views: file id/path/name/size/date, its album folder, and its place
 * in the grouped list (time header, parent and relative positions).
 */
public class AlbumBean {
    private int totalSize;
    private String parentFolderName;
    private String name;
    private long fileID;
    private String filePath;
    private Date modifyDate;
    private String parentPath;
    private int parentFolderIndex;
    private boolean isNewTimeOrName;
    private long fileSize;
    private String mimeType;
    private String time;
    private int parentPos;
    private int relativePos;
    /** Layer path of the album folder on the server (for covers). */
    private String layerPath;

    public AlbumBean() {
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getParentFolderName() {
        return parentFolderName;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFileID() {
        return fileID;
    }

    public void setFileID(long fileID) {
        this.fileID = fileID;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public int getParentFolderIndex() {
        return parentFolderIndex;
    }

    public void setParentFolderIndex(int parentFolderIndex) {
        this.parentFolderIndex = parentFolderIndex;
    }

    public boolean getIsNewTimeOrName() {
        return isNewTimeOrName;
    }

    public void setIsNewTimeOrName(boolean isNewTimeOrName) {
        this.isNewTimeOrName = isNewTimeOrName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getParentPos() {
        return parentPos;
    }

    public void setParentPos(int parentPos) {
        this.parentPos = parentPos;
    }

    public int getRelativePos() {
        return relativePos;
    }

    public void setRelativePos(int relativePos) {
        this.relativePos = relativePos;
    }

    public String getLayerPath() {
        return layerPath;
    }

    public void setLayerPath(String layerPath) {
        this.layerPath = layerPath;
    }

    /** Whether this item starts a new group (its header is drawn): the same flag as getIsNewTimeOrName. */
    public boolean isNewTime() {
        return isNewTimeOrName;
    }

    /** Whether the large preview of this server picture is in the image loader's disk cache (as the album shows it). */
    public boolean isPreviewCached() {
        if (filePath == null) {
            return false;
        }
        File f = ObjItem.previewCacheFile(fileID, filePath, 0, 0);
        return f != null && f.exists() && f.length() > 0;
    }
}
