package dhq.common.api;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dhq.common.data.Clipboard;
import dhq.common.data.DataSourceType;
import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjLocalItem;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.StringUtil;

/**
 * File operations on the device's storage, the same interface as the cloud's APIUtil. Paths may
 * come with backslashes (the lists build them so); "\sdcard", "//sdcard", "//sdcard0" and "root"
 * stand for the top level, which lists the storage volumes and records them (SystemSettings
 * dhq_local_root / dhq_sync_root, each volume path ending in "/", joined by "##@##").
 */
public class APILocalFileUtil implements IFileAPI {
    public APILocalFileUtil() {
    }

    private static boolean isTopLevel(String path) {
        return path == null || path.equalsIgnoreCase("\\sdcard") || path.equalsIgnoreCase("\\sdcard\\")
                || path.equalsIgnoreCase("//sdcard") || path.equalsIgnoreCase("//sdcard0") || path.equalsIgnoreCase("root");
    }

    /** The device path of a list path (backslashes as slashes). */
    private static File fileOf(String path) {
        return new File(path.replace('\\', '/'));
    }

    /** The item of a device file, as the lists show it (Permission 7 writable, 3 read-only). */
    static ObjItem itemOf(File f) {
        ObjItem item = new ObjLocalItem();
        item.ObjName = f.getName();
        item.ObjID = f.hashCode();
        item.ObjPath = f.getPath();
        item.CreateTime = new Date(f.lastModified());
        item.ModifyTime = new Date(f.lastModified());
        item.ObjSize = f.isDirectory() ? 0 : f.length();
        item.ObjType = f.isDirectory() ? 0 : 1;
        item.Permission = f.canWrite() ? 7 : 3;
        item.DataSource = DataSourceType.LocalStorage;
        return item;
    }

    /** The storage volumes: the primary shared storage, then removable cards. */
    private static List<File> volumes() {
        List<File> volumes = new ArrayList<>();
        volumes.add(Environment.getExternalStorageDirectory());
        File[] dirs = ApplicationBase.getInstance().getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null) continue;
            String path = dirs[i].getAbsolutePath();
            int at = path.indexOf("/Android/");
            volumes.add(new File(at > 0 ? path.substring(0, at) : path));
        }
        return volumes;
    }

    private static <T> FuncResult<T> done(T value) {
        FuncResult<T> result = new FuncResult<>();
        result.Result = true;
        result.status = "0";
        result.ObjValue = value;
        return result;
    }

    private static <T> FuncResult<T> failed(String status, String description) {
        FuncResult<T> result = new FuncResult<>();
        result.Result = false;
        result.status = status;
        result.Description = description;
        return result;
    }

    /** Lists the local folder's children synchronously (the top level: the storage volumes). */
    public FuncResult<List<ObjItem>> GetFileFolderList_sync(long parentID, long shareID, String path, boolean refresh) {
        List<ObjItem> items = new ArrayList<>();
        if (isTopLevel(path)) {
            StringBuilder roots = new StringBuilder();
            for (File volume : volumes()) {
                if (roots.length() > 0) roots.append("##@##");
                roots.append(volume.getAbsolutePath()).append('/');
                ObjItem item = itemOf(volume);
                item.ObjPath = volume.getAbsolutePath();
                items.add(item);
            }
            SystemSettings.SetValueByKey("dhq_local_root", roots.toString());
            SystemSettings.SetValueByKey("dhq_sync_root", roots.toString());
            FuncResult<List<ObjItem>> top = done(items);
            top.status = "LocalRoot"; // the file list shows its root cards for this status
            return top;
        }
        File dir = fileOf(path);
        if (!dir.isDirectory()) return failed("3", "The folder does not exist.");
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) items.add(itemOf(child));
        }
        return done(items);
    }

    @Override
    public FuncResult<List<ObjItem>> GetFileFolderList2(long parentID, long shareID, String path, boolean refresh) {
        return GetFileFolderList_sync(parentID, shareID, path, refresh);
    }

    @Override
    public FuncResult<List<ObjItem>> GetFileFolderList2(long parentID, long shareID, String path, boolean refresh, boolean onlyCache) {
        return GetFileFolderList_sync(parentID, shareID, path, refresh);
    }

    /** The pictures and videos of an album folder; ObjValue null when path is no folder (the whole album). */
    @Override
    public FuncResult<List<ObjItem>> GetFileFolderList_Album(String path) {
        File dir = path == null ? null : fileOf(path);
        if (dir == null || !dir.isDirectory()) return done(null);
        List<ObjItem> items = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && (StringUtil.IsImage(child.getName()) || StringUtil.IsMovie(child.getName()))) {
                    items.add(itemOf(child));
                }
            }
        }
        return done(items);
    }

    @Override
    public FuncResult GetFileFolderList_photos(Context context, String path, boolean refresh, String flag, String param) {
        return GetFileFolderList_sync(0, 0, path, refresh);
    }

    /** The item of the device path (the top level: an item named "sdcard"), or null. */
    @Override
    public ObjItem GetObjItemByPath(String path) {
        if (isTopLevel(path)) {
            ObjItem top = new ObjLocalItem();
            top.ObjName = "sdcard";
            top.ObjPath = path;
            top.ObjType = 0;
            top.DataSource = DataSourceType.LocalStorage;
            return top;
        }
        File f = fileOf(path);
        return f.exists() ? itemOf(f) : null;
    }

    @Override
    public FuncResult Delete(String[] folderPaths, String[] filePaths, Handler handler) {
        List<String> left = new ArrayList<>();
        for (String[] paths : new String[][]{folderPaths, filePaths}) {
            if (paths == null) continue;
            for (String path : paths) {
                File f = fileOf(path);
                FileUtil.delete(f);
                if (f.exists()) left.add(f.getName());
            }
        }
        if (!left.isEmpty()) return failed("6", "Could not delete " + android.text.TextUtils.join(", ", left));
        return done(true);
    }

    /** "Uploads" into a device folder: copies the file there (destFolderPath may end in FMSettings.uploadResetName + a new name). */
    @Override
    public FuncResult UploadFile(String destFolderPath, File file, long startPos, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler) {
        if (file == null || !file.isFile()) return failed("3", "The file does not exist.");
        String folder = destFolderPath;
        String name = file.getName();
        int reset = destFolderPath.indexOf(FMSettings.uploadResetName);
        if (reset >= 0) {
            folder = destFolderPath.substring(0, reset);
            name = destFolderPath.substring(reset + FMSettings.uploadResetName.length());
        }
        File target = new File(fileOf(folder), name);
        if (target.getAbsolutePath().equals(file.getAbsolutePath())) return done(true);
        if (!FileUtil.copy(file.getAbsolutePath(), target.getAbsolutePath(), overwrite)) {
            return failed("6", "Could not copy " + name);
        }
        return done(true);
    }

    @Override
    public FuncResult UploadFile(String destFolderPath, File file, long startPos, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler, long beginSize, boolean resumable) {
        return UploadFile(destFolderPath, file, startPos, overwrite, taskTag, progressHandler);
    }

    @Override
    public FuncResult UploadStreamWithGivenName(long parentID, String destFolderPath, InputStream inputStream, String fileName, long startPos, long fileSize, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler) {
        File target = new File(fileOf(destFolderPath), fileName);
        if (target.exists() && !overwrite) return failed("201", fileName + " already exists.");
        return SaveStreamWithGiveName(itemOf(fileOf(destFolderPath)), inputStream, fileName);
    }

    /** Saves the stream as fileName in the device folder parentItem. */
    @Override
    public FuncResult SaveStreamWithGiveName(ObjItem parentItem, InputStream inputStream, String fileName) {
        File target = new File(fileOf(parentItem.ObjPath), fileName);
        try {
            FileUtil.writeStreamToFile(inputStream, target);
        } catch (Exception e) {
            return failed("6", e.toString());
        }
        return done(target.getAbsolutePath());
    }

    /** A device file is at hand already: ObjValue is its path. */
    @Override
    public FuncResult DownloadFileWithCache(ObjItem objItem, String extension, Handler handler, ITransferTaskManagerProgressHandler progressHandler) {
        File f = fileOf(objItem.ObjPath);
        if (!f.isFile()) return failed("3", "The file does not exist.");
        return done(f.getAbsolutePath());
    }

    /** newName empty: creates the folder path; otherwise renames the folder path to newName. ObjValue 201 when the name is taken. */
    @Override
    public FuncResult NewEditFolder(String path, String newName) {
        File folder = fileOf(path);
        File target = newName == null || newName.equals("") ? folder : new File(folder.getParentFile(), newName);
        if (target.exists()) {
            FuncResult<Long> taken = failed("201", target.getName() + " already exists.");
            taken.ObjValue = 201L;
            return taken;
        }
        boolean ok = folder == target ? folder.mkdirs() : folder.renameTo(target);
        if (!ok) return failed("6", "Could not " + (folder == target ? "create " : "rename ") + folder.getName());
        return done((long) target.hashCode());
    }

    /** Renames the file path to newName. */
    @Override
    public FuncResult EditFile(String path, String newName, String caption, String description) {
        File file = fileOf(path);
        File target = new File(file.getParentFile(), newName);
        if (!file.exists()) return failed("3", "The file does not exist.");
        if (target.exists()) return failed("201", newName + " already exists.");
        if (!file.renameTo(target)) return failed("6", "Could not rename " + file.getName());
        return done(true);
    }

    /** Puts exactly the items on the clipboard (its Action is set by the caller). */
    @Override
    public void Copy(ObjItem[] items, Clipboard clipboard) {
        clipboard.GetItems().clear();
        for (ObjItem item : items) {
            if (item != null && !clipboard.GetItems().contains(item)) clipboard.GetItems().add(item);
        }
    }

    /**
     * Pastes the clipboard into the device folder: device items are copied (Cut: moved) now, cloud
     * items are queued as downloads (a cloud folder: made here, its files queued). ObjValue true
     * when the folder changed now.
     */
    @Override
    public FuncResult Paste(Clipboard clipboard, ObjItem destFolder, Handler handler) {
        File dest = fileOf(destFolder.ObjPath);
        boolean cut = clipboard.Action == Clipboard.OperationAction.Cut;
        boolean changed = false;
        boolean queued = false;
        TransferTaskDBOperate tasks = null;
        for (ObjItem item : new ArrayList<>(clipboard.GetItems())) {
            if (item.DataSource == DataSourceType.CloudStorage) {
                if (tasks == null) tasks = new TransferTaskDBOperate(ApplicationBase.getInstance(), ApplicationBase.getInstance().GetCustomID());
                FuncResult added = queueDownloads(tasks, item, dest, cut);
                if (!added.Result) return added;
                queued = true;
                continue;
            }
            File source = fileOf(item.ObjPath);
            File target = new File(dest, source.getName());
            if (target.getAbsolutePath().equals(source.getAbsolutePath())) continue;
            if (cut && source.renameTo(target)) {
                changed = true;
                continue;
            }
            if (!FileUtil.copy(source.getAbsolutePath(), target.getAbsolutePath(), true)) {
                return failed("6", "Could not paste " + source.getName());
            }
            if (cut) FileUtil.delete(source);
            changed = true;
        }
        if (queued) ApplicationBase.getInstance().StartTransferTasks();
        if (cut) clipboard.Reset();
        return done(changed);
    }

    /** Queues the download of a cloud item into the device folder (a folder: made here, its content queued). */
    private FuncResult queueDownloads(TransferTaskDBOperate tasks, ObjItem item, File dest, boolean deleteSource) {
        if (item.ObjType == 0) {
            File folder = new File(dest, item.ObjName);
            folder.mkdirs();
            FuncResult<List<ObjItem>> list = ApplicationBase.getInstance().apiUtil.GetFileFolderList2(0, 0, item.ObjPath, true);
            if (!list.Result) return list;
            for (ObjItem child : list.ObjValue) {
                FuncResult added = queueDownloads(tasks, child, folder, deleteSource);
                if (!added.Result) return added;
            }
            return done(true);
        }
        TransferTaskData task = new TransferTaskData();
        task.setCustomerID(ApplicationBase.getInstance().GetCustomID());
        task.setFilePath(item.ObjPath);
        task.setDestFolderPath(dest.getAbsolutePath());
        task.setTransferDirection(2);
        task.setState(2);
        task.setFileSize(item.ObjSize);
        task.setTransferredSize(0);
        task.setProgress(0);
        task.setShouldDeleteSource(deleteSource);
        long id = tasks.add(task);
        task.setTaskID(id);
        tasks.update(task);
        return done(true);
    }

    @Override
    public FuncResult PasteJustOnserver(Clipboard clipboard, ObjItem destFolder, Handler handler) {
        return Paste(clipboard, destFolder, handler);
    }

    /** Device files have no server locks. */
    @Override
    public FuncResult FileLockProcess(String path, APILockUnLockFile.LockAction action, APILockUnLockFile.LockType type, APILockUnLockFile.LockScope scope, boolean isShare, String permission) {
        return failed("6", "Only cloud files can be locked.");
    }

    @Override
    public FuncResult getSomeFilesPublishedURL(String[] paths) {
        return failed("6", "Only cloud files can be published.");
    }

    /** The drop boxes are the account's: fetched through the cloud API. */
    @Override
    public void getDropboxList() {
        ApplicationBase.getInstance().apiUtil.getDropboxList();
    }

    /** The shares and publishes are the account's: fetched through the cloud API. */
    @Override
    public void getPSDList() {
        ApplicationBase.getInstance().apiUtil.getPSDList();
    }

    /** Device folders hold no server locks: the lookups keep no entries for them, so there is nothing to fetch. */
    @Override
    public void getLockedList(Context context, String path, boolean refresh, String time) {
    }
}
