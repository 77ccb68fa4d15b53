package dhq.common.data;

import android.os.Bundle;
import java.util.Date;

/** TODO-DOC class (e.g. com/cydanix/album/model/ImageScannerModelImpl2.java:654) */
public class AlbumBean {
    public AlbumBean() {
    }
    public Date getModifyDate() { /* STUB */ return null; }
    public int getRelativePos() { /* STUB */ return 0; }
    public String getTime() { /* STUB */ return null; }
    public String getFilePath() { /* STUB */ return null; }
    public boolean getIsNewTimeOrName() { /* STUB */ return false; }
    public String getName() { /* STUB */ return null; }
    public String getParentFolderName() { /* STUB */ return null; }
    public long getFileSize() { /* STUB */ return 0; }
    public void setIsNewTimeOrName(boolean b) { /* STUB */ }
    public void setMimeType(String s) { /* STUB */ }
    public void setTime(String s) { /* STUB */ }
    public int getFileID() { /* STUB */ return 0; }
    public void setFileID(int i) { /* STUB */ }
    public void setFilePath(String s) { /* STUB */ }
    public void setModifyDate(Date date) { /* STUB */ }
    public void setName(String s) { /* STUB */ }
    public void setParentFolderIndex(int i) { /* STUB */ }
    public void setParentFolderName(String s) { /* STUB */ }
    public void setParentPath(String s) { /* STUB */ }
    public void setTotalSize(int i) { /* STUB */ }
    public int getParentFolderIndex() { /* STUB */ return 0; }
    public boolean isNewTime() { /* STUB */ return false; }
    public void setParentPos(int i) { /* STUB */ }
    public void setRelativePos(int i) { /* STUB */ }
    public String getLayerPath() { /* STUB */ return null; }
    public String getParentPath() { /* STUB */ return null; }
    public Bundle getParentPos() { /* STUB */ return null; } // ?ret Bundle | (string concat)
    public void setFileSize(long l) { /* STUB */ }
    public Object getMimeType() { /* STUB */ return null; } // ?ret Object?
    public String getTotalSize() { /* STUB */ return null; }
    public int hashCode() { /* STUB */ return 0; }
    public boolean isPreviewCached() { /* STUB */ return false; }
}
