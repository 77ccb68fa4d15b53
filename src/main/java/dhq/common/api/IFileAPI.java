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

/** File operations on a storage: the cloud drive (APIUtil) or the device's storage (APILocalFileUtil). */
public interface IFileAPI {
    /** Lists the folder's children (cached unless refresh). */
    FuncResult<List<ObjItem>> GetFileFolderList2(long parentID, long shareID, String path, boolean refresh);

    /** Lists the folder's children; onlyCache reads the cache only (Description "ifneedRefresh=true" when it has no list). */
    FuncResult<List<ObjItem>> GetFileFolderList2(long parentID, long shareID, String path, boolean refresh, boolean onlyCache);

    /** Lists the pictures of an album folder. */
    FuncResult<List<ObjItem>> GetFileFolderList_Album(String path);

    /** Lists the photos (albums) under the path. */
    FuncResult GetFileFolderList_photos(Context context, String path, boolean refresh, String flag, String param);

    /** The item at the path, or null. */
    ObjItem GetObjItemByPath(String path);

    /** Deletes the folders and files. */
    FuncResult Delete(String[] folderPaths, String[] filePaths, Handler handler);

    /** Uploads a file into the folder. */
    FuncResult UploadFile(String destFolderPath, File file, long startPos, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler);

    /** Uploads a file into the folder (backup), resuming at beginSize when resumable. */
    FuncResult UploadFile(String destFolderPath, File file, long startPos, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler, long beginSize, boolean resumable);

    /** Uploads a stream as a file of the given name. */
    FuncResult UploadStreamWithGivenName(long parentID, String destFolderPath, InputStream inputStream, String fileName, long startPos, long fileSize, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler);

    /** Saves a stream as a file of the given name into the folder. */
    FuncResult SaveStreamWithGiveName(ObjItem parentItem, InputStream inputStream, String fileName);

    /** Downloads the file into the cache (unless cached); the local path in ObjValue. */
    FuncResult DownloadFileWithCache(ObjItem objItem, String extension, Handler handler, ITransferTaskManagerProgressHandler progressHandler);

    /** Creates a folder (or renames oldPath to path). */
    FuncResult NewEditFolder(String path, String oldPath);

    /** Renames / edits a file. */
    FuncResult EditFile(String path, String newName, String oldName, String content);

    /** Puts the items on the clipboard. */
    void Copy(ObjItem[] items, Clipboard clipboard);

    /** Pastes (copies or moves) the clipboard's items into the folder. */
    FuncResult Paste(Clipboard clipboard, ObjItem destFolder, Handler handler);

    /** Pastes on the server only (server to server). */
    FuncResult PasteJustOnserver(Clipboard clipboard, ObjItem destFolder, Handler handler);

    /** Locks or unlocks a file (isShare: in the shares tree; permission: the caller's, "7"). */
    FuncResult FileLockProcess(String path, APILockUnLockFile.LockAction action, APILockUnLockFile.LockType type, APILockUnLockFile.LockScope scope, boolean isShare, String permission);

    /** The web links of the files (publishes them). */
    FuncResult getSomeFilesPublishedURL(String[] paths);

    /** Fetches the user's drop boxes into ApplicationBase.dropboxList. */
    void getDropboxList();

    /** Fetches the user's shares and publishes into ApplicationBase.shareList / publishList. */
    void getPSDList();

    /** Fetches the locked files under the path. */
    void getLockedList(Context context, String path, boolean refresh, String time);
}
