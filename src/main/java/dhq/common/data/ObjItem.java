package dhq.common.data;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Date;

import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;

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
        DataSource = DataSourceType.CloudStorage;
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

    /**
     * Local copy of the file: for a cloud item its cached download (PathUtil.GetCachedFilePath), for a device
     * item the file itself.
     */
    public File getCachedFile() {
        if (DataSource == DataSourceType.LocalStorage) {
            return ObjPath == null ? null : new File(ObjPath);
        }
        if (ObjPath == null) {
            return null;
        }
        return new File(PathUtil.GetCachedFilePath(ObjPath, ""));
    }

    /** Whether a local copy exists: the full file or, for images, the cached preview. */
    public boolean isCached() {
        return isMasterCached() || isPreviewCached();
    }

    /** Local cached copy of the full-size (master) file. */
    public File getMasterCachedFile() {
        return getCachedFile();
    }

    /** Whether the full file is cached (the cached copy exists and has the item's size). */
    public boolean isMasterCached() {
        File f = getMasterCachedFile();
        return f != null && f.isFile() && (DataSource == DataSourceType.LocalStorage || f.length() == ObjSize);
    }

    /** Local cached PDF preview of an office document (the cached path + ".pv.pdf"). */
    public File getPvCachedFile() {
        File f = getCachedFile();
        return f == null ? null : new File(f.getPath() + ".pv.pdf");
    }

    /** The image preview kept by the image loader's disk cache (the list's "pv" preview URL), or null. */
    public File getImgPVFile() {
        if (DataSource == DataSourceType.LocalStorage || ObjPath == null) {
            return null;
        }
        return previewCacheFile(ObjID, ObjPath, ShareID, ObjSize);
    }

    /** Whether the image preview is in the image loader's disk cache. */
    public boolean isPreviewCached() {
        File f = getImgPVFile();
        return f != null && f.exists() && f.length() > 0;
    }

    /**
     * Moves the item's cached files (full copy and PDF preview) to the place of its new name after a rename in
     * the same folder.
     */
    public void updateFileCaches(String newName) {
        if (ObjPath == null || newName == null || newName.equals("") || DataSource == DataSourceType.LocalStorage) {
            return;
        }
        int idx = ObjPath.lastIndexOf('\\');
        String newPath = (idx < 0 ? "\\" : ObjPath.substring(0, idx + 1)) + newName;
        File oldFile = getCachedFile();
        File oldPv = getPvCachedFile();
        File newFile = new File(PathUtil.GetCachedFilePath(newPath, ""));
        if (oldFile != null && oldFile.exists()) {
            newFile.delete();
            oldFile.renameTo(newFile);
        }
        if (oldPv != null && oldPv.exists()) {
            File newPv = new File(newFile.getPath() + ".pv.pdf");
            newPv.delete();
            oldPv.renameTo(newPv);
        }
    }

    /**
     * The image loader's disk-cache file of an image's preview, addressed as the file lists address it
     * (API_Download with size=pv), or null when the loader is not set up.
     */
    static File previewCacheFile(long objID, String objPath, long shareID, long numBytes) {
        try {
            String s = ApplicationBase.getInstance().GetUrlBase() + LocalResource.getInstance().GetString("API_Download");
            if (objID == 0) {
                s += "?filepath=" + URLEncoder.encode(objPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
            } else {
                s += "?fileID=" + objID + "&forcedDownload=true&outputErrorInHeader=true";
            }
            if (shareID > 0) {
                s += "&share=true&shareID=" + shareID;
            }
            s += "&size=pv&startByte=0&numBytes=" + numBytes + "&fileSize=pv&compress=false&image";
            return ImageLoader.getInstance().getDiskCache().get(s);
        } catch (Exception e) {
            return null;
        }
    }
}
