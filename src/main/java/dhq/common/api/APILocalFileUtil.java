package dhq.common.api;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import dhq.common.data.Clipboard;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.itface.ITransferTaskManagerProgressHandler;

/** File operations on the device's storage, the same interface as the cloud's APIUtil. */
public class APILocalFileUtil implements IFileAPI {
    public APILocalFileUtil() {
    }

    /** Lists the local folder's children synchronously. */
    public FuncResult<List<ObjItem>> GetFileFolderList_sync(long parentID, long shareID, String path, boolean refresh) { /* STUB */ return null; }

    @Override
    public FuncResult<List<ObjItem>> GetFileFolderList2(long parentID, long shareID, String path, boolean refresh) { /* STUB */ return null; }

    @Override
    public FuncResult<List<ObjItem>> GetFileFolderList2(long parentID, long shareID, String path, boolean refresh, boolean foldersOnly) { /* STUB */ return null; }

    @Override
    public FuncResult<List<ObjItem>> GetFileFolderList_Album(String path) { /* STUB */ return null; }

    @Override
    public FuncResult GetFileFolderList_photos(Context context, String path, boolean refresh, String flag, String param) { /* STUB */ return null; }

    @Override
    public ObjItem GetObjItemByPath(String path) { /* STUB */ return null; }

    @Override
    public FuncResult Delete(String[] folderPaths, String[] filePaths, Handler handler) { /* STUB */ return null; }

    @Override
    public FuncResult UploadFile(String destFolderPath, File file, long startPos, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler) { /* STUB */ return null; }

    @Override
    public FuncResult UploadFile(String destFolderPath, File file, long startPos, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler, long beginSize, boolean isMovie) { /* STUB */ return null; }

    @Override
    public FuncResult UploadStreamWithGivenName(long parentID, String destFolderPath, InputStream inputStream, String fileName, long startPos, long fileSize, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler) { /* STUB */ return null; }

    @Override
    public FuncResult SaveStreamWithGiveName(ObjItem parentItem, InputStream inputStream, String fileName) { /* STUB */ return null; }

    @Override
    public FuncResult DownloadFileWithCache(ObjItem objItem, String extension, Handler handler, ITransferTaskManagerProgressHandler progressHandler) { /* STUB */ return null; }

    @Override
    public FuncResult NewEditFolder(String path, String oldPath) { /* STUB */ return null; }

    @Override
    public FuncResult EditFile(String path, String newName, String oldName, String content) { /* STUB */ return null; }

    @Override
    public void Copy(ObjItem[] items, Clipboard clipboard) { /* STUB */ }

    @Override
    public FuncResult Paste(Clipboard clipboard, ObjItem destFolder, Handler handler) { /* STUB */ return null; }

    @Override
    public FuncResult PasteJustOnserver(Clipboard clipboard, ObjItem destFolder, Handler handler) { /* STUB */ return null; }

    @Override
    public FuncResult FileLockProcess(String path, APILockUnLockFile.LockAction action, APILockUnLockFile.LockType type, APILockUnLockFile.LockScope scope, boolean force, String lockToken) { /* STUB */ return null; }

    @Override
    public FuncResult getSomeFilesPublishedURL(String[] paths) { /* STUB */ return null; }

    @Override
    public void getDropboxList() { /* STUB */ }

    @Override
    public void getPSDList() { /* STUB */ }

    @Override
    public void getLockedList(Context context, String path, boolean refresh, String time) { /* STUB */ }
}
