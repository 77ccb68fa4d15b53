/*
 * Supports a documents provider over a cloud file tree (and local storage): it builds document
 * URIs under one authority, signs in from a saved "name|password" setting, loads folder listings
 * through a shared IFileAPI, and copies ObjItem rows into a MatrixCursor keyed by each item's
 * path. A folder reload runs on a background thread. When a path fails with status "3", the reload
 * climbs to parent folders, then notifies the requested folder's child-documents URI so its
 * listing is queried again. checkIfNeedRefresh decides from stored timestamps whether a path's
 * cache is stale, and thumbnails and files are fetched into local cache files looked up by that
 * same path-based document ID.
 */
package dhq.provider;

import android.content.Context;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import dhq.common.api.APILocalFileUtil;
import dhq.common.api.APIUtil;
import dhq.common.api.IFileAPI;
import dhq.common.data.DataSourceType;
import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.MimeTypes;
import dhq.common.util.NetworkManager;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.fileencryption.MD5;
import dhq.common.util.xlog.XLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class MyCloudProviderUtil {

    /**
     * Both IDs stay 0 in every GetFileFolderList2 call here, so listings are addressed by path
     * alone.
     */
    private static final long parentID = 0;
    private static final long shareID = 0;
    private static final String TAG = "MyCloudProviderUtil";
    /**
     * Shared by all calls and background threads; getFileFoldersByTD swaps it to an
     * APILocalFileUtil for local storage, and the cloud branches replace it with a new APIUtil
     * whenever it holds anything else.
     */
    private static IFileAPI fileAPI;

    /**
     * Every URI built below uses this authority, so it only reaches the provider registered under
     * the same name.
     */
    static final String AUTHORITY = "dhq.provider.documents";

    public static void notifyRootChanged(Context context) {
        // Notifying the roots URI makes clients that watch it query the roots again.
        Uri uri = DocumentsContract.buildRootsUri(AUTHORITY);
        context.getContentResolver().notifyChange(uri, null, false);
    }

    public static Uri getUpdateUri(String documentId) {
        // getFileFoldersByTD notifies this URI for the requested folder once its background load
        // ends, so a cursor watching that folder's children is reloaded.
        return DocumentsContract.buildChildDocumentsUri(AUTHORITY, documentId);
    }

    public static Uri getDocumentUri(String documentId) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, documentId);
    }

    /* *
    将toast显示到中间。
    */
    static void showToastInCenter(Context mContext, String result) {
        // Shown from the main thread: a worker thread that looped here never returned to its caller.
        new Handler(Looper.getMainLooper()).post(() -> {
            // LENGTH_LONG with centre gravity and zero offsets places the message in the middle of
            // the screen.
            Toast toast = Toast.makeText(mContext, result, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    /*
     *   KEEP_USER_PWD中保存了密码且尚未登陆时,自动登陆
     * */
    static boolean checkUserInfo() {
        // The setting holds "name|password"; for "name|pwd" the split gives ["name","pwd"], and a
        // login is tried only when the second part is non-empty. Returns true only when this call
        // logged in successfully; an existing session, a missing password or a failed login all
        // give false.
        String strPwd = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
        String[] strUserInfo = strPwd.split("\\|");
        if (strUserInfo.length >= 2 && strUserInfo[1] != null && !strUserInfo[1].equalsIgnoreCase("")) {
            //用户已经登陆  不处理
            if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().GetCustomID() != 0) {
                return false;
            }
            Log.e("ApiBase", "Moniter logon -- pre:: 4");
            FuncResult ret = ApplicationBase.getInstance().apiUtil.Login(strUserInfo[0], strUserInfo[1]);
            if (ret != null && ret.Result) {
                return true;
            }
        }
        return false;
    }

    static boolean logonState() {
        // Any non-empty saved value counts as logged on; the password part itself is not checked.
        String strPwd = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
        return !"".equalsIgnoreCase(strPwd);

    }

    static boolean netWorkError(Context mContext) {
        // Returns true when there is no connection, after posting the error toast; the state is
        // read twice, so the toast and the result come from separate reads.
        if (!NetworkManager.GetInternetState()) {
            showToastInCenter(mContext, LocalResource.getInstance().GetString("API_Descr_NetworkError"));
        }
        return !NetworkManager.GetInternetState();
    }

    static String getUserName() {
        try {
            String strPwd = SystemSettings.GetValueByKeyWithNoUserID("KEEP_USER_PWD");
            String[] strUserInfo = strPwd.split("\\|");
            // Without a "|" the whole stored value is returned; an empty setting splits to one
            // empty element, giving "".
            return strUserInfo[0];
        } catch (Exception e) {
            return "";
        }
    }


    /*
     *  通过path缓存实时的返回
     * */
    static FuncResult<List<ObjItem>> getFileFoldersInDB(Context mContext, String path) {
        // fileAPI is reset to a cloud APIUtil first, since a local-storage load may have left an
        // APILocalFileUtil in the shared field.
        if (!(fileAPI instanceof APIUtil)) {
            fileAPI = new APIUtil(mContext);
        }
        FuncResult<List<ObjItem>> ret = fileAPI.GetFileFolderList2(parentID, shareID, path, false, true);
        if (ret != null) {
            // By operator precedence this condition reduces to checkIfNeedRefresh alone: when it
            // is true the description is set to the refresh marker, and when false an existing
            // marker is cleared.
            if (ret.Description != null && ret.Description.equalsIgnoreCase("ifneedRefresh=true") && checkIfNeedRefresh(mContext, path, false)
                    || checkIfNeedRefresh(mContext, path, false)) {
                ret.Description = ("ifneedRefresh=true");
            } else if (ret.Description != null && ret.Description.equalsIgnoreCase("ifneedRefresh=true")) {
                ret.Description = "";
            }
        }
        return ret;
    }

    static void getFileFoldersByTD(Context mContext, String path, boolean forceRefresh, DataSourceType dataSourceType) {
        // The whole load runs on a new thread; the caller gets no result and learns of completion
        // only through the change notification on the folder's URI.
        new Thread(() -> {
            FuncResult<List<ObjItem>> ret = null;
            boolean isRefresh = false;
            String parentPath = path;
            while (true) {
                // Called on every pass so an ended session can be renewed from the saved
                // credentials before each request.
                checkUserInfo();
                if (DataSourceType.CloudStorage == dataSourceType) {
                    if (!(fileAPI instanceof APIUtil)) {
                        fileAPI = new APIUtil(mContext);
                    }
                    if (forceRefresh) {
                        isRefresh = true;
                    } else {
                        // The refresh check always uses the original path, even after parentPath
                        // has moved up a level.
                        isRefresh = checkIfNeedRefresh(mContext, path, forceRefresh);
                    }
                } else if (DataSourceType.LocalStorage == dataSourceType) {
                    // Local storage always passes isRefresh true and leaves fileAPI as an
                    // APILocalFileUtil for later callers until a cloud branch replaces it.
                    fileAPI = new APILocalFileUtil();
                    isRefresh = true;
                } else {
                    // For any other source type isRefresh keeps its value, which is false on the
                    // first pass.
                    if (!(fileAPI instanceof APIUtil)) {
                        fileAPI = new APIUtil(mContext);
                    }
                }
                ret = fileAPI.GetFileFolderList2(parentID, shareID, parentPath, isRefresh);
                // An interrupted thread stops here without sending the change notification.
                if (Thread.interrupted()) {
                    return;
                }
                // A successful result with status "5" drops its items and returns without
                // notifying.
                if (ret != null && ret.Result && ret.status != null && ret.status.equals("5")) {
                    ret.ObjValue = null;
                    return;
                }
                // A failed result with status "3" retries one level up with the parent given by
                // PathUtil.GetParentsFolder, and an empty or "null" parent becomes the root "\\".
                // The loop ends once the root or "" itself fails this way.
                if (ret != null && !ret.Result && ret.status != null && ret.status.equals("3")) {
                    //向上递归查询到底  状态为3
                    if (parentPath.equals("\\") || parentPath.equals("")) {
                        break;
                    } else {
                        parentPath = PathUtil.GetParentsFolder(parentPath);
                        if (parentPath.equals("") || parentPath.equals("null")) {
                            //直接刷新根目录
                            parentPath = "\\";
                        }
                    }
                } else {
                    break;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The notification always names the originally requested folder, not the parent
                // that was finally loaded.
                mContext.getContentResolver().notifyChange(getUpdateUri(path), null, 32768);
            } else {
                mContext.getContentResolver().notifyChange(getUpdateUri(path), null);
            }
        }).start();
    }

    /*
     *  根目录 \ 1分钟后再刷新, 共享根目录 \\ 3分钟后再刷新, 其他夹 30秒后再刷新
     *  没有缓存或刷新时间时需要刷新
     * */
    public static boolean checkIfNeedRefresh(Context context, String path, boolean forceRefresh) {
        // A refresh is forced when any of these is missing: the stored server-path timestamp (only
        // its presence is tested, its time is never compared), the cached item for path, or that
        // item's RefreshTime. The incoming forceRefresh is overwritten on every branch, so it
        // never changes the result.
        Date d = new java.util.Date();
        String strSVRPATHLastRefresh = SystemSettings.GetValueByKey("lastRefreshtimeofserverpath");
        Date lastRefreshInServerpathdate = null;
        if ("".equalsIgnoreCase(strSVRPATHLastRefresh.trim())) {
            lastRefreshInServerpathdate = null;
        } else {
            lastRefreshInServerpathdate = StringUtil.StrToDate(strSVRPATHLastRefresh);
        }
        ObjItemDBCache objItemDBCache = new ObjItemDBCache(context);
        ObjItem objItem = objItemDBCache.GetSingleItemByPath(path);
        if (lastRefreshInServerpathdate != null && objItem != null && objItem.RefreshTime != null) {
            if (path.equalsIgnoreCase("\\") || path.equalsIgnoreCase("\\\\")) {
                // The root and the share root keep their own timestamps in settings rather than
                // using the item's RefreshTime. A new timestamp is written only when a refresh is
                // decided, so the window runs from the last refresh, not the last check.
                if (path.equalsIgnoreCase("\\")) {
                    String strLastRefresh = SystemSettings.GetValueByKey("rootlastRefresh");
                    if ("".equalsIgnoreCase(strLastRefresh.trim())) {
                        forceRefresh = true;
                    } else {
                        Date lastREfreshDate = StringUtil.StrToDate(strLastRefresh);
                        // Example: a value stored 90 000 ms ago gives 90 000 > 60 000, so refresh
                        // is true and the timestamp becomes now; at 40 000 ms it stays false and
                        // nothing is written.
                        long lRfen = d.getTime() - lastREfreshDate.getTime();
                        forceRefresh = lRfen <= 60 * 1000 ? false : true; //1分钟  之后要刷新
                    }
                    if (forceRefresh) {
                        SystemSettings.SetValueByKey("rootlastRefresh", StringUtil.DateToStr(d));
                    }
                } else if (path.equalsIgnoreCase("\\\\")) {
                    String strLastRefresh = SystemSettings.GetValueByKey("sharerootlastRefresh");
                    if ("".equalsIgnoreCase(strLastRefresh.trim())) {
                        forceRefresh = true;
                    } else {
                        Date lastREfreshDate = StringUtil.StrToDate(strLastRefresh);
                        long lRfen = d.getTime() - lastREfreshDate.getTime();
                        // Same rule for the share root "\\\\", with a 180 000 ms window.
                        forceRefresh = lRfen <= 3 * 60 * 1000 ? false : true; //3分钟  之后要刷新
                    }
                    if (forceRefresh) {
                        SystemSettings.SetValueByKey("sharerootlastRefresh", StringUtil.DateToStr(d));
                    }
                }
            } else {//其他夹
                // Other folders compare with the cached item's own RefreshTime and write nothing:
                // an item refreshed 45 000 ms ago gives 45 000 > 30 000, so true.
                long lRfen = d.getTime() - objItem.RefreshTime.getTime();
                return lRfen <= 30 * 1000 ? false : true; //30秒  之后要刷新
            }
        } else {
            forceRefresh = true;
        }
        return forceRefresh;
    }

    static void bindDatasToUI(List<ObjItem> items, MatrixCursor matrixCursor) {
        // Each item becomes one row whose document ID is its ObjPath, the same key downloadThumb
        // and downloadFileWithCache use to look items up in ObjItemDBCache.
        for (ObjItem item : items) {
            final MatrixCursor.RowBuilder row = matrixCursor.newRow();
            // ModifyTime is converted from UTC to local time and stored as epoch milliseconds.
            row.add(Document.COLUMN_DOCUMENT_ID, item.ObjPath)
                    .add(Document.COLUMN_DISPLAY_NAME, item.ObjName)
                    .add(Document.COLUMN_SUMMARY, item.Description)
                    .add(Document.COLUMN_LAST_MODIFIED, StringUtil.UTCToLocalDate(item.ModifyTime).getTime());
            // ObjType 0 marks a folder: it gets the directory MIME type and no size or flags
            // columns.
            if (item.ObjType == 0) {
                row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            } else {
                String mimeType = MimeTypes.getMimeTypeByName(item.ObjName);
                if (TextUtils.isEmpty(mimeType) || "*/*".equalsIgnoreCase(mimeType)) {
                    mimeType = "application/octet-stream";
                }
                row.add(Document.COLUMN_MIME_TYPE, mimeType);
                row.add(Document.COLUMN_SIZE, item.ObjSize);
                try {
                    // A Permission of 6.5 or more, e.g. 7, also allows writing; lower values, e.g.
                    // 6, allow thumbnails only.
                    if (item.Permission >= 6.5) {
                        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_THUMBNAIL);
                    } else {
                        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_THUMBNAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     *  判断缓存再决定是否生成缩略图
     * */
    static File downloadThumb(Context context, String rootId, String strSize) {
        // rootId is looked up as a document path; a folder, an unknown path or a file matching
        // none of the checks yields null. The checks run in order, so a name that qualifies for an
        // office preview is treated as office even if a later test would also match.
        ObjItem objItem = new ObjItemDBCache(context).GetSingleItemByPath(rootId);
        if (objItem != null) {
            File file = null;
            // The extension passed includes the dot, e.g. ".docx" for "report.docx", together with
            // the file size.
            if (objItem.ObjType == 1 && objItem.ObjName.contains(".") && FMSettings.ifSuppportGetPreviewAndThumb_office(objItem.ObjName.substring(objItem.ObjName.lastIndexOf(".")), objItem.ObjSize)) {
                file = getSpecialTypeThumbnail(objItem, Filetype.office, strSize);
            } else if (objItem.ObjType == 1 && StringUtil.IsImage(objItem.ObjName)) {
                // HEIC images are tested before other images so they get their own type.
                if (StringUtil.IsHeic(objItem.ObjName)) {
                    file = getSpecialTypeThumbnail(objItem, Filetype.heic, strSize);
                } else {
                    file = getSpecialTypeThumbnail(objItem, Filetype.image, strSize);
                }
            } else if (objItem.ObjType == 1 && StringUtil.IsMovie(objItem.ObjName)) {
                file = getSpecialTypeThumbnail(objItem, Filetype.video, strSize);
            } else if (objItem.ObjType == 1 && StringUtil.IsPdf(objItem.ObjName)) {
                file = getSpecialTypeThumbnail(objItem, Filetype.pdf, strSize);
            } else if (objItem.ObjType == 1 && StringUtil.IsPSD(objItem.ObjName)) {
                file = getSpecialTypeThumbnail(objItem, Filetype.psd, strSize);
            }
            return file;
        } else {
            return null;
        }
    }

    /*
     * @Description 只拼接URL用于key组成
     * @Param [objItem, strType, thumbSize]
     * @return java.lang.String
     **/
    public static String getThumbnailPathWithOutSession(ObjItem objItem, Filetype strType, String thumbSize) {
        // Only image thumbnails use the download API, with a byte range covering the whole file;
        // all other types use the multimedia thumbnail API with a width and height. No session ID
        // is added here, so the result stays the same across logins and can serve as a cache key.
        String fileURL = "";
        if (objItem.DataSource == DataSourceType.CloudStorage) {
            String subUrl;
            if (strType == Filetype.image) {
                subUrl = LocalResource.getInstance().GetString("API_Download");
            } else {
                subUrl = LocalResource.getInstance().GetString("API_getMultimediaThumbnail");
            }
            fileURL = ApplicationBase.getInstance().GetUrlBase() + subUrl;
            // An ObjID of 0 addresses the file by its URL-encoded path instead of its ID; the
            // encoding exception cannot occur in practice because UTF-8 is always supported in
            // Java.
            if (objItem.ObjID == 0) {
                try {
                    fileURL += "?filepath=" + URLEncoder.encode(objItem.ObjPath, "utf-8") + "&forcedDownload=true&outputErrorInHeader=true";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                fileURL += "?fileID=" + objItem.ObjID + "&forcedDownload=true&outputErrorInHeader=true";
            }
            if (objItem.ShareID > 0) {
                fileURL += "&share=true&shareID=" + objItem.ShareID;
            }
            if (strType == Filetype.image) {
                // "small" in any letter case picks the th variant; every other thumbSize picks pv.
                // Example: a small image with ObjID 42 and size 1000 ends with
                // "?fileID=42&forcedDownload=true&outputErrorInHeader=true&size=th&startByte=0&numBytes=1000&fileSize=th&compress=false".
                if (thumbSize.equalsIgnoreCase("small")) {
                    fileURL += "&size=th";
                    fileURL += "&startByte=0" + "&numBytes=" + objItem.ObjSize + "&fileSize=th&compress=false";
                } else {
                    fileURL += "&size=pv";
                    fileURL += "&startByte=0" + "&numBytes=" + objItem.ObjSize + "&fileSize=pv&compress=false";
                }
            } else {
                if (thumbSize.equalsIgnoreCase("small")) {
                    // Non-image thumbnails are requested at 320x240 for "small" and 640x480
                    // otherwise.
                    fileURL += "&width=320";
                    fileURL += "&height=240&loaddefault=false&size=th";
                } else {
                    fileURL += "&width=640";
                    fileURL += "&height=480&loaddefault=false&size=pv";
                }
            }
        } else {
            // Items not in cloud storage point at their own path as a file URL.
            fileURL = "file://" + objItem.ObjPath;
        }
        return fileURL;
    }

    public static String getThumbnailLocalPath(ObjItem objItem, Filetype strType, String thumbSize) {
        // Gives the same cache path getSpecialTypeThumbnail writes to, so a caller can find a
        // cached thumbnail without downloading it.
        String fileURL = getThumbnailPathWithOutSession(objItem, strType, thumbSize);
        // The time-based name is only a fallback for when encoding fails.
        String localFileName = System.currentTimeMillis() + "";
        try {
            localFileName = MD5.getMD5(fileURL.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String filePath_temp = PathUtil.GetTemporaryFolder("thumbnailCache");
        // The cache file name is the MD5 of the session-free URL, placed under "saf/" in the
        // thumbnailCache temporary folder.
        String thumbnailCache = filePath_temp + "saf/" + localFileName;
        return thumbnailCache;
    }

    /**
     * 直接下载到本地
     */
    private static File getSpecialTypeThumbnail(ObjItem objItem, Filetype strType, String thumbSize) {
        // The file name is computed before the session is appended, so a new session still hits
        // the same cached file.
        String fileURL = getThumbnailPathWithOutSession(objItem, strType, thumbSize);
        String localFileName = System.currentTimeMillis() + "";
        try {
            localFileName = MD5.getMD5(fileURL.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //MD5防止,有些URL有特殊字符,保存到本地时认为是不同的目录
        fileURL += "&sesID=" + ApplicationBase.getInstance().sessionID;
        String filePath_temp = PathUtil.GetTemporaryFolder("thumbnailCache");
        String thumbnailCache = filePath_temp + "saf/" + localFileName;
        File targetFile = new File(thumbnailCache);
        // A cached file is returned without any network request.
        if (targetFile.exists()) {
            return targetFile;
        }
        HttpURLConnection conn = null;
        InputStream cin = null;
        BufferedInputStream in = null;
        FileOutputStream bos = null;
        BufferedOutputStream out = null;
        try {
            URL url = new URL(fileURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.setReadTimeout(30 * 1000);
            conn.connect();
            // Only a 200 response with a known length above 24 bytes is written; otherwise nothing
            // is written and the returned File names a path that does not exist. A length of -1,
            // given when the server sends no Content-Length, also skips writing.
            if (conn.getResponseCode() == 200 && conn.getContentLength() > 24) {
                cin = conn.getInputStream();
                in = new BufferedInputStream(cin);
                bos = new FileOutputStream(targetFile);
                out = new BufferedOutputStream(bos);
                byte[] data = new byte[1024];
                int len = 0;
                while ((len = (in.read(data))) != -1) {
                    out.write(data, 0, len);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            XLog.logINFOToFile("Saf download thumb", e.toString());
            targetFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            XLog.logINFOToFile("Saf download thumb", e.toString());
            // A failed transfer deletes any partly written file so the cache check above never
            // returns a truncated thumbnail; the method then returns null.
            targetFile.delete();
            targetFile = null;
        } finally {
            // Closed from the outermost wrapper inward, each in its own try so one failing close
            // does not skip the rest.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (cin != null) {
                try {
                    cin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
        }
        return targetFile;
    }

    public static File downloadFileWithCache(Context context, String documentId, Handler mHandler, ITransferTaskManagerProgressHandler mHandle) {
        ObjItemDBCache objItemDBCache = new ObjItemDBCache(context);
        // documentId is the item's path, as set in bindDatasToUI; an item missing from the cache
        // yields null without a download.
        ObjItem objItem = objItemDBCache.GetSingleItemByPath(documentId);
        if (objItem == null) {
            return null;
        }
        APIUtil util = new APIUtil(context);
        // Both progress handlers are passed straight to APIUtil, which does the download and
        // reports its progress.
        FuncResult ret = util.DownloadFileWithCache(objItem, "", mHandler, mHandle);
        if (!ret.Result) {
            if (ret.Description != null && !"".equalsIgnoreCase(ret.Description)) {
                showToastInCenter(context, ret.Description);
            }
            // On failure ObjValue may still name a cache file, which is deleted so it is not left
            // behind; on success it holds the local path of the downloaded file.
            String cacheFileLocalPath = (String) ret.ObjValue;
            if (cacheFileLocalPath != null && !cacheFileLocalPath.equals("")) {
                File cacheFile = new File(cacheFileLocalPath);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
            return null;
        } else {
            return new File((String) ret.ObjValue);
        }
    }

    /**
     * Selects the thumbnail request in getThumbnailPathWithOutSession: image uses the download
     * API, every other value the multimedia thumbnail API.
     */
    private enum Filetype {
        office, image, video, pdf, psd, heic
    }

    static boolean permissionsLoss() {
        return false;
    }
}
