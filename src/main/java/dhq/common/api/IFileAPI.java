package dhq.common.api;

import android.content.Context;
import android.os.Handler;
import dhq.base.DialogDownloadwithTasksCancellableActivity;
import dhq.common.data.Clipboard;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.filemanagerforandroid.BackupAllTasks;
import dhq.filemanagerforandroid.CacheDirectoryService;
import dhq.filemanagerforandroid.FavoriteList;
import dhq.filemanagerforandroid.FileFolderListADESBase;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/** TODO-DOC interface (by name) (e.g. dhq/base/CloudFolderSelect.java:167) */
public interface IFileAPI {
    FuncResult GetFileFolderList2(long l, long l2, String s, boolean b);
    void getFavoritesDB(FavoriteList favoriteList); // ?FavoriteList|FileFolderListADESBase|LoginBase
    FuncResult Delete(String[] arr, String[] arr2, Handler handler);
    FuncResult UploadFile(String s, File file, long l, boolean b, String s2, Object o); // ?null
    FuncResult Login(String s, String s2);
    FuncResult NewEditFolder(String s, String s2);
    void getDropboxList();
    void getPSDList();
    FuncResult DownloadFileWithCache(ObjItem objItem, String s, Handler handler, DialogDownloadwithTasksCancellableActivity dialogDownloadwithTasksCancellableActivity); // ?Handler|null|DialogDownloadwithTasksCancellableActivity.SendMessageToUI
    void getFMSetingsFromServer();
    void Copy(ObjItem[] objItems, Clipboard clipboard);
    FuncResult FileLockProcess(String s, APILockUnLockFile.LockAction lockAction, APILockUnLockFile.LockType lockType, APILockUnLockFile.LockScope lockScope, boolean b, String s2);
    FuncResult GetCustomerInfo();
    FuncResult NewEditFolder(String s, String s2, Date date);
    FuncResult UploadFile(String s, File file, int i, boolean b, Object o, BackupAllTasks backupAllTasks, long l, boolean b2); // ??; BackupAllTasks|BackupOneTask
    void GetAcctbalance();
    FuncResult LoginRelogon(String s, String s2, boolean b);
    FuncResult Paste(Clipboard clipboard, ObjItem objItem, Handler handler);
    FuncResult signInWithThirdPart(APISSOSignIn.SupplyType supplyType, String s, APISSOSignIn.ClientName clientName, boolean b);
    FuncResult DownloadFile(int i, int i2, String s, OutputStream outputStream, int i3, CacheDirectoryService.SendMessageToUI sendMessageToUI, String s2);
    FuncResult EditFile(String s, String s2, String s3, String s4);
    FuncResult GetFileDetail(String s);
    FuncResult GetFileFolderList2(long l, long l2, String s, boolean b, boolean b2);
    FuncResult GetFileFolderList_Album(String s);
    FuncResult GetFileFolderList_photos(Context context, String s, boolean b, String s2, String s3);
    FuncResult GetListBySearchTag(String s, String s2, int i);
    ObjItem GetObjItemByPath(String s);
    FuncResult PasteJustOnserver(Clipboard clipboard, ObjItem objItem, Handler handler);
    FuncResult PurchaseFinishedNotifyServer(String s, Object o, int i); // ??
    FuncResult SaveStreamWithGiveName(ObjItem objItem, InputStream inputStream, String s);
    FuncResult Signup(String s, String s2, String s3, String s4);
    FuncResult UploadStreamWithGivenName(int i, String s, InputStream inputStream, String s2, int i2, long l, boolean b, String s3, Object o); // ?null
    FuncResult VerifyDevice(String s);
    void getLockedList(FileFolderListADESBase fileFolderListADESBase, String s, boolean b, String s2);
    FuncResult getSomeFilesPublishedURL(String[] arr);
}
