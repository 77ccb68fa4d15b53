package dhq.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dhq.common.data.Clipboard;
import dhq.common.data.Customers;
import dhq.common.data.DBXItemDBCache;
import dhq.common.data.DataSourceType;
import dhq.common.data.DbxItem;
import dhq.common.data.FMSettings;
import dhq.common.data.FavoriteItem;
import dhq.common.data.FavoriteItemDBCache;
import dhq.common.data.FuncResult;
import dhq.common.data.LockFileInfo;
import dhq.common.data.LockedFilesDBCache;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.ObjItemDBCache_photos;
import dhq.common.data.PSDItemDBCache;
import dhq.common.data.PsdItem;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;
import dhq.common.util.PackageUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

/**
 * The cloud drive server's API for the app: logon, accounts, listing, transfer and file operations.
 * Each call is one request object (Request, APIUpload, Download, APIDelete, APIFileDetail) over the
 * transport, which renews an expired session (status 1) through LoginRelogon and resends.
 */
public class APIUtil implements IFileAPI {
    /** Bytes asked for per download request (each is a startByte/numBytes range). */
    private static final long DOWNLOAD_BLOCK = 1024 * 1024;
    /** Files the search asks for per page. */
    private static final int SEARCH_PAGE_SIZE = 500;

    private final Context context;

    public APIUtil(Context context) {
        this.context = context;
    }

    // ================================================================ requests

    /** One API call with its form parameters; ObjValue is the whole reply (RETURN_xxx keys). */
    static class Request extends APIBase<Map<String, String>> {
        private final String apiName;
        private final boolean withSession;
        private final StringBuilder params = new StringBuilder();

        Request(String apiName, boolean withSession) {
            this.apiName = apiName;
            this.withSession = withSession;
        }

        Request add(String name, Object value) {
            params.append(Param(name, value));
            return this;
        }

        /** Appends query text the caller built ("a=1&b=2"). */
        Request addRaw(String query) {
            if (query != null && !query.equals("")) params.append(query.startsWith("&") ? query : "&" + query);
            return this;
        }

        @Override
        public FuncResult<Map<String, String>> StartRequest() {
            FuncResult<Map<String, String>> result = ReplyResult(SendApi(apiName, withSession, params.toString(), null));
            result.ObjValue = new HashMap<>(mapResults);
            return result;
        }
    }

    /**
     * Downloads a cloud file into an output stream (API_Download or API_getMultimediaPreview): byte
     * ranges of DOWNLOAD_BLOCK from startPos to end (the file size when known; one request for the
     * whole file otherwise). The handler gets progress (what 100) from the transport.
     */
    static class Download extends APIBase<String> {
        private final String apiName;
        private final String query;
        private final long startPos;
        private final long end;
        private final OutputStream out;
        private final Handler handler;

        Download(String apiName, String query, long startPos, long end, OutputStream out, Handler handler) {
            this.apiName = apiName;
            this.query = query;
            this.startPos = startPos;
            this.end = end;
            this.out = out;
            this.handler = handler;
        }

        @Override
        public FuncResult<String> StartRequest() {
            FuncResult<String> result = new FuncResult<>();
            long offset = startPos;
            do {
                long count = end > 0 ? Math.min(DOWNLOAD_BLOCK, end - offset) : 0;
                String range = "&startByte=" + offset + "&numBytes=" + count + "&fileSize=" + Math.max(end, 0);
                mapResults.clear();
                FuncResult<String> sent;
                try {
                    sent = SendRequestToServer(new URI(GetBaseUrlwithSession(Res(apiName)) + (query.startsWith("&") ? query : "&" + query) + range), null, "", out, "", handler);
                } catch (URISyntaxException e) {
                    sent = new FuncResult<>();
                    sent.Description = Res("API_Descr_FailedToConnect");
                }
                // a status reply instead of bytes (e.g. the session could not be renewed)
                String status = mapResults.get("RETURN_STATUS");
                if (!sent.Result || "1".equals(sent.status) || (status != null && !status.equals("0"))) {
                    result.Result = false;
                    result.status = status != null && !status.equals("0") ? status : sent.status;
                    String descr = mapResults.get("RETURN_STATUSDESCR");
                    result.Description = descr != null && !descr.equals("") ? descr : sent.Description;
                    if (result.Description == null || result.Description.equals("")) result.Description = Res("API_Descr_ErrorOnServer");
                    return result;
                }
                long got = StringUtil.StrToLong(sent.ObjValue);
                if (end <= 0 || got <= 0) break;
                offset += got;
            } while (offset < end);
            result.Result = true;
            result.status = "0";
            result.ObjValue = String.valueOf(end > 0 ? offset - startPos : 0);
            return result;
        }
    }

    /** The query that names a cloud file for API_Download: its path, and the share when in the shares tree. */
    private static String fileQuery(ObjItem item) {
        String q = APIBase.Param("filepath", item.ObjPath);
        if (item.ShareID > 0 || (item.ObjPath != null && item.ObjPath.startsWith("\\\\"))) {
            q += "&share=true" + APIBase.Param("shareID", item.ShareID);
        }
        return q;
    }

    /** The list items (KEY_1..KEY_N) of a reply. */
    private static List<ObjItem> itemsOf(Map<String, String> map) {
        List<ObjItem> items = new ArrayList<>();
        int count = StringUtil.StrToInt(map.get("RETURN_OBJNAME_NUM"));
        for (int i = 1; i <= count; i++) {
            ObjItem item = APIBase.GetObjItem(map, "_" + i);
            if (item != null) items.add(item);
        }
        return items;
    }

    /** A cloud folder path as the list calls use it: "\" for empty, no trailing "\" (except the roots). */
    private static String folderPath(String path) {
        if (path == null || path.equals("")) return "\\";
        while (path.endsWith("\\") && !path.equals("\\") && !path.equals("\\\\")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    // ================================================================ logon and account

    public FuncResult Login(String username, String password) {
        return LoginRelogon(username, password, false);
    }

    /**
     * Logs on (silent: a re-logon for an expired session). On success sets the session, the
     * Customer (with the password, for re-logon), SystemSettings RETURN_USERTYPE and the stored
     * session keys; ObjValue true.
     */
    public FuncResult LoginRelogon(String username, String password, boolean silent) {
        String deviceID = PackageUtil.getUniqueID_nopermissionstate();
        FuncResult<Map<String, String>> reply = new Request("API_Logon", false).add("username", username)
                .add("password", password).add("DeviceID", deviceID == null ? "" : deviceID)
                .add("DeviceName", Build.MODEL).add("ClientType", "AndroidFM").StartRequest();
        FuncResult<Boolean> result = new FuncResult<>();
        result.Result = reply.Result;
        result.status = reply.status;
        result.Description = reply.Description;
        result.ObjValue = reply.Result;
        XLog.logINFOToFile("APIUtil", (silent ? "re-logon " : "logon ") + username + ": " + reply.status);
        if (reply.Result) loggedOn(reply.ObjValue, password);
        return result;
    }

    /** The preferences file where the app's screens read the session keys back. */
    public static final String SESSION_PREFS = "CameraFTPViewer";

    /** Takes a log-on reply: the Customer, the session, and the session keys the app reads back (SESSION_PREFS). */
    private static void loggedOn(Map<String, String> map, String password) {
        ApplicationBase app = ApplicationBase.getInstance();
        setCustomer(map, password);
        app.sessionID = map.get("RETURN_SESSIONID");
        SharedPreferences.Editor prefs = app.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE).edit();
        prefs.putString("sessionid", app.sessionID);
        prefs.putLong("customid", app.Customer.CustomerID);
        prefs.putLong("recentcustomid", app.Customer.CustomerID);
        prefs.putLong("parentID", app.Customer.ParentID);
        prefs.commit();
    }

    /** Fills ApplicationBase.Customer from a customer reply (a new Customers for another user). */
    private static void setCustomer(Map<String, String> map, String password) {
        ApplicationBase app = ApplicationBase.getInstance();
        String username = map.get("RETURN_USERNAME");
        Customers customer = app.Customer;
        if (customer == null || customer.Username == null || username == null || !customer.Username.equalsIgnoreCase(username)) {
            customer = new Customers();
        }
        customer.CustomerID = StringUtil.StrToLong(map.get("RETURN_CUSTOMERID"));
        customer.ParentID = StringUtil.StrToLong(map.get("RETURN_PARENTID"));
        if (username != null && !username.equals("")) customer.Username = username;
        if (password != null) customer.Password = password;
        customer.EmailAddress = map.get("RETURN_EMAILADDRESS");
        customer.FirstName = map.get("RETURN_FIRSTNAME");
        customer.LastName = map.get("RETURN_LASTNAME");
        if (map.get("RETURN_HEADICON") != null) customer.headIcon = map.get("RETURN_HEADICON");
        String userType = map.get("RETURN_USERTYPE");
        customer.UserType = userType == null ? "" : userType;
        app.Customer = customer;
        SystemSettings.SetValueByKey("RETURN_USERTYPE", customer.UserType);
    }

    public FuncResult signInWithThirdPart(APISSOSignIn.SupplyType supplyType, String idToken, APISSOSignIn.ClientName clientName, boolean confirmCreate) {
        String deviceID = PackageUtil.getUniqueID_nopermissionstate();
        FuncResult<Map<String, String>> reply = new Request("API_VerifySSOToken", false).add("type", supplyType.name())
                .add("token", idToken).add("client", clientName.name()).add("confirm", confirmCreate)
                .add("DeviceID", deviceID == null ? "" : deviceID).add("DeviceName", Build.MODEL).StartRequest();
        FuncResult<Boolean> result = new FuncResult<>();
        result.Result = reply.Result;
        result.status = reply.status;
        result.Description = reply.Description;
        if (reply.Result) loggedOn(reply.ObjValue, reply.ObjValue.get("RETURN_PASSWORD"));
        return result;
    }

    /** Creates an account; deviceAndCaptcha is "DeviceID=..&SecurityKey=..&captchaTxt=..". ObjValue: true when no e-mail confirmation is needed. */
    public FuncResult Signup(String username, String email, String password, String deviceAndCaptcha) {
        FuncResult<Map<String, String>> reply = new Request("API_Signup", false)
                .add("sesID", FMSettings.signUp_session == null ? "" : FMSettings.signUp_session)
                .add("username", username).add("email", email).add("password", password).addRaw(deviceAndCaptcha)
                .StartRequest();
        FuncResult<Boolean> result = new FuncResult<>();
        result.Result = reply.Result;
        result.status = reply.status;
        result.Description = reply.Description;
        result.ObjValue = reply.Result && "0".equals(reply.ObjValue.get("RETURN_NEEDCONFIRM"));
        return result;
    }

    public FuncResult VerifyDevice(String code) {
        String deviceID = PackageUtil.getUniqueID_nopermissionstate();
        return new Request("API_VerifyDevice", true).add("code", code).add("DeviceID", deviceID == null ? "" : deviceID)
                .add("DeviceName", Build.MODEL).StartRequest();
    }

    /** Reloads the logged-on customer's details (also after a web logon that set only the session). */
    public FuncResult GetCustomerInfo() {
        FuncResult<Map<String, String>> reply = new Request("API_CustomerInfo", true).StartRequest();
        if (reply.Result) {
            Customers old = ApplicationBase.getInstance().Customer;
            setCustomer(reply.ObjValue, old == null ? null : old.Password);
        }
        return reply;
    }

    /** Fills Customer.acctBalance (cash balance, storage and download quotas). */
    public void GetAcctbalance() {
        FuncResult<Map<String, String>> reply = new Request("API_AccountBalance", true).StartRequest();
        Customers customer = ApplicationBase.getInstance().Customer;
        if (!reply.Result || customer == null) return;
        Map<String, String> map = reply.ObjValue;
        Customers.AcctBalance balance = new Customers.AcctBalance();
        try {
            balance.CashBalance = Double.parseDouble(map.get("RETURN_CASHBALANCE"));
        } catch (Exception e) {
            balance.CashBalance = 0;
        }
        balance.MaxSpace = StringUtil.StrToLong(map.get("RETURN_MAXSPACE"));
        balance.UsedSpace = StringUtil.StrToLong(map.get("RETURN_USEDSPACE"));
        balance.MaxDownloadBytes = StringUtil.StrToLong(map.get("RETURN_MAXDOWNLOADBYTES"));
        balance.UsedMaxDownloadBytes = StringUtil.StrToLong(map.get("RETURN_USEDDOWNLOADBYTES"));
        customer.acctBalance = balance;
    }

    /** Reads the server's settings for the app into FMSettings (and a session for sign-up). */
    public void getFMSetingsFromServer() {
        FuncResult<Map<String, String>> reply = new Request("API_getFile_Settings", true).StartRequest();
        if (!reply.Result) return;
        Map<String, String> map = reply.ObjValue;
        FMSettings.signUp_session = map.get("RETURN_SESSIONID");
        FMSettings.supportDropboxID = map.get("RETURN_SUPPORTDROPBOXID") == null ? "" : map.get("RETURN_SUPPORTDROPBOXID");
        FMSettings.officePreviewExts = map.get("RETURN_OFFICEPREVIEWEXTS") == null ? "" : map.get("RETURN_OFFICEPREVIEWEXTS");
        FMSettings.maxSizeOfOfficeDocWithWebUrl = StringUtil.StrToLong(map.get("RETURN_MAXSIZEOFOFFICEDOCWITHWEBURL"));
    }

    public FuncResult PurchaseFinishedNotifyServer(String packageName, String productId, String purchaseToken) {
        return new Request("API_PurchaseFinishedNotifyServer", true).add("packageName", packageName)
                .add("sku", productId).add("token", purchaseToken).StartRequest();
    }

    // ================================================================ listing

    @Override
    public FuncResult<List<ObjItem>> GetFileFolderList2(long parentID, long shareID, String path, boolean refresh) {
        return GetFileFolderList2(parentID, shareID, path, refresh, false);
    }

    /**
     * The folder's children. Without refresh they come from ObjItemDBCache when the folder was
     * listed before (onlyCache: never from the server; Description "ifneedRefresh=true" when not
     * cached). Otherwise the server's list replaces the folder's cached children. Status "3": the
     * folder does not exist.
     */
    @Override
    public FuncResult<List<ObjItem>> GetFileFolderList2(long parentID, long shareID, String path, boolean refresh, boolean onlyCache) {
        path = folderPath(path);
        FuncResult<List<ObjItem>> result = new FuncResult<>();
        ObjItemDBCache cache = new ObjItemDBCache(context);
        try {
            if (!refresh) {
                ObjItem folder = cache.GetSingleItemByPath(path);
                List<ObjItem> cached = cache.GetCachedItems(path);
                boolean listed = (folder != null && folder.RefreshTime != null) || !cached.isEmpty();
                if (listed || onlyCache) {
                    for (ObjItem item : cached) item.DataSource = DataSourceType.CloudStorage;
                    result.Result = true;
                    result.status = "0";
                    result.Description = listed ? "" : "ifneedRefresh=true";
                    result.ObjValue = cached;
                    return result;
                }
            }
            FuncResult<Map<String, String>> reply = new Request("API_GetFileFolderList", true)
                    .add("parentpath", path).add("recursive", "0").StartRequest();
            result.Result = reply.Result;
            result.status = reply.status;
            result.Description = reply.Description;
            if ("3".equals(reply.status)) cache.DeleteCachedItem(path.hashCode(), shareID, path);
            if (!reply.Result) return result;
            List<ObjItem> items = itemsOf(reply.ObjValue);
            // sub folders keep the time their own listing was fetched
            Map<String, Date> listedAt = new HashMap<>();
            for (ObjItem old : cache.GetCachedItems(path)) {
                if (old.RefreshTime != null) listedAt.put(old.ObjPath, old.RefreshTime);
            }
            for (ObjItem item : items) item.RefreshTime = listedAt.get(item.ObjPath);
            long parentKey = path.hashCode();
            cache.DeleteCachedItem(parentKey, shareID, path);
            cache.BeginTransaction();
            for (ObjItem item : items) cache.InsertItem(item, parentKey);
            cache.EndTransaction();
            ObjItem folder = cache.GetSingleItemByPath(path);
            if (folder == null) {
                folder = APIBase.GetObjItem(reply.ObjValue, "");
                if (folder == null) {
                    folder = new ObjItem();
                    folder.ObjPath = path;
                    folder.ObjName = PathUtil.GetThisName(path);
                    folder.DataSource = DataSourceType.CloudStorage;
                }
                folder.RefreshTime = new Date();
                cache.InsertItem(folder, 0);
            } else {
                cache.UpdateLastRefreshTime(folder, shareID, new Date());
            }
            result.ObjValue = items;
        } catch (Exception e) {
            XLog.logINFOToFile("APIUtil", "list " + path + ": " + e);
            result.Result = false;
            result.Description = e.toString();
        } finally {
            cache.Close();
        }
        return result;
    }

    @Override
    public FuncResult<List<ObjItem>> GetFileFolderList_Album(String path) {
        return GetFileFolderList2(0, 0, path, false);
    }

    /**
     * Lists a folder of the server photo album (param: extra query, e.g. "&lastModifyTimeInUTC=..
     * &recursive=1") into ObjItemDBCache_photos. Folders of a recursive list carry Md5Code "check"
     * (their content came with it). The listed folder's row gets the refresh time.
     */
    @Override
    public FuncResult GetFileFolderList_photos(Context context, String path, boolean refresh, String flag, String param) {
        path = folderPath(path);
        boolean recursive = param != null && param.contains("recursive=1");
        Request request = new Request("API_GetFileFolderList", true).add("parentpath", path);
        if (param == null || !param.contains("recursive=")) request.add("recursive", "0");
        FuncResult<Map<String, String>> reply = request.addRaw(param).StartRequest();
        FuncResult<List<ObjItem>> result = new FuncResult<>();
        result.Result = reply.Result;
        result.status = reply.status;
        result.Description = reply.Description;
        if (!reply.Result) return result;
        List<ObjItem> items = itemsOf(reply.ObjValue);
        ObjItemDBCache_photos cache = new ObjItemDBCache_photos(context);
        for (ObjItem item : items) {
            if (recursive && item.ObjType == 0) item.Md5Code = "check";
            cache.InsertItem(item, null, null);
        }
        ObjItem folder = APIBase.GetObjItem(reply.ObjValue, "");
        if (folder != null && !folder.ObjPath.equals("\\")) {
            folder.RefreshTime = new Date();
            cache.InsertItem(folder, null, null);
        }
        result.ObjValue = items;
        return result;
    }

    /** Searches names under path (page is 0-based, 500 a page); Description is the total number of hits. */
    public FuncResult GetListBySearchTag(String path, String searchText, int page) {
        FuncResult<Map<String, String>> reply = new Request("API_Search", true).add("path", folderPath(path))
                .add("keyword", searchText).add("page", page).add("pagesize", SEARCH_PAGE_SIZE).StartRequest();
        FuncResult<List<ObjItem>> result = new FuncResult<>();
        result.Result = reply.Result;
        result.status = reply.status;
        result.Description = reply.Description;
        if (reply.Result) {
            result.ObjValue = itemsOf(reply.ObjValue);
            result.Description = String.valueOf(StringUtil.StrToInt(reply.ObjValue.get("RETURN_TOTAL")));
        }
        return result;
    }

    public FuncResult<ObjItem> GetFileDetail(String path) {
        return new APIFileDetail(path).StartRequest();
    }

    public FuncResult<ObjItem> GetFolderDetail(String path) {
        FuncResult<Map<String, String>> reply = new Request("API_FolderDetail", true).add("folderpath", folderPath(path)).StartRequest();
        FuncResult<ObjItem> result = new FuncResult<>();
        result.Result = reply.Result;
        result.status = reply.status;
        result.Description = reply.Description;
        if (reply.Result) result.ObjValue = APIBase.GetObjItem(reply.ObjValue, "");
        return result;
    }

    /** The cached item of the path (no server call), or null. */
    @Override
    public ObjItem GetObjItemByPath(String path) {
        ObjItemDBCache cache = new ObjItemDBCache(context);
        try {
            return cache.GetSingleItemByPath(folderPath(path));
        } finally {
            cache.Close();
        }
    }

    // ================================================================ folder and file management

    @Override
    public FuncResult NewEditFolder(String path, String newName) {
        return NewEditFolder(path, newName, null);
    }

    /**
     * newName empty: creates the folder path (with its parents; an existing one is fine), with
     * modifyTime when given. Otherwise renames the folder path to newName. ObjValue is the folder's
     * id, or 201 when the new name is taken.
     */
    public FuncResult NewEditFolder(String path, String newName, Date modifyTime) {
        Request request = new Request("API_NewEditFolder", true).add("path", path).add("newname", newName == null ? "" : newName);
        if (modifyTime != null) request.add("modifytime", StringUtil.DateToStr(StringUtil.LocalDateToUTC(modifyTime)));
        FuncResult<Map<String, String>> reply = request.StartRequest();
        FuncResult<Long> result = new FuncResult<>();
        result.Result = reply.Result;
        result.status = reply.status;
        result.Description = reply.Description;
        if (reply.Result) {
            result.ObjValue = StringUtil.StrToLong(reply.ObjValue.get("RETURN_OBJID"));
        } else if ("201".equals(reply.status)) {
            result.ObjValue = 201L;
        }
        return result;
    }

    /** Renames the file path to newName (caption and description are kept with it). */
    @Override
    public FuncResult EditFile(String path, String newName, String caption, String description) {
        FuncResult<Map<String, String>> reply = new Request("API_EditFile", true).add("filepath", path)
                .add("newname", newName).add("caption", caption).add("description", description).StartRequest();
        FuncResult<Boolean> result = new FuncResult<>();
        result.Result = reply.Result;
        result.status = reply.status;
        result.Description = reply.Description;
        result.ObjValue = reply.Result;
        return result;
    }

    @Override
    public FuncResult Delete(String[] folderPaths, String[] filePaths, Handler handler) {
        return new APIDelete(folderPaths, filePaths, "").StartRequest();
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
     * Pastes the clipboard into the cloud folder: cloud items are copied or moved on the server,
     * device files are queued as uploads (folders are created on the server first). ObjValue true
     * when the folder changed now (refresh), false when only uploads were queued.
     */
    @Override
    public FuncResult Paste(Clipboard clipboard, ObjItem destFolder, Handler handler) {
        // a device folder (the viewer's Download): the cloud items are queued as downloads there
        if (destFolder.DataSource == DataSourceType.LocalStorage) return new APILocalFileUtil().Paste(clipboard, destFolder, handler);
        List<ObjItem> cloudItems = new ArrayList<>();
        List<ObjItem> localItems = new ArrayList<>();
        for (ObjItem item : clipboard.GetItems()) {
            if (item.DataSource == DataSourceType.LocalStorage) localItems.add(item);
            else cloudItems.add(item);
        }
        FuncResult<Boolean> result = new FuncResult<>();
        result.Result = true;
        result.ObjValue = false;
        if (!cloudItems.isEmpty()) {
            Clipboard onServer = new Clipboard();
            onServer.Action = clipboard.Action;
            onServer.GetItems().addAll(cloudItems);
            result = PasteJustOnserver(onServer, destFolder, handler);
            if (!result.Result) return result;
        }
        if (!localItems.isEmpty()) {
            TransferTaskDBOperate tasks = new TransferTaskDBOperate(context, ApplicationBase.getInstance().GetCustomID());
            boolean cut = clipboard.Action == Clipboard.OperationAction.Cut;
            for (ObjItem item : localItems) {
                FuncResult queued = queueUploads(tasks, new File(item.ObjPath.replace('\\', '/')), folderPath(destFolder.ObjPath), cut);
                if (!queued.Result) return queued;
            }
            ApplicationBase.getInstance().StartTransferTasks();
        }
        if (clipboard.Action == Clipboard.OperationAction.Cut) clipboard.Reset();
        return result;
    }

    /** Queues the upload of a device file into the cloud folder (a folder: created there, its content queued). */
    private FuncResult queueUploads(TransferTaskDBOperate tasks, File local, String cloudFolder, boolean deleteSource) {
        if (local.isDirectory()) {
            String cloudPath = (cloudFolder.endsWith("\\") ? cloudFolder : cloudFolder + "\\") + local.getName();
            FuncResult made = NewEditFolder(cloudPath, "");
            if (!made.Result) return made;
            File[] children = local.listFiles();
            if (children != null) {
                for (File child : children) {
                    FuncResult queued = queueUploads(tasks, child, cloudPath, deleteSource);
                    if (!queued.Result) return queued;
                }
            }
        } else {
            TransferTaskData task = new TransferTaskData();
            task.setCustomerID(ApplicationBase.getInstance().GetCustomID());
            task.setFilePath(local.getAbsolutePath());
            task.setDestFolderPath(cloudFolder);
            task.setTransferDirection(1);
            task.setState(2);
            task.setFileSize(local.length());
            task.setTransferredSize(0);
            task.setProgress(0);
            task.setShouldDeleteSource(deleteSource);
            long id = tasks.add(task);
            task.setTaskID(id);
            tasks.update(task);
        }
        FuncResult<Boolean> ok = new FuncResult<>();
        ok.Result = true;
        return ok;
    }

    /** Copies (or, for Cut, moves) the clipboard's cloud items into the cloud folder on the server. ObjValue true on success. */
    @Override
    public FuncResult PasteJustOnserver(Clipboard clipboard, ObjItem destFolder, Handler handler) {
        Request request = new Request("API_Copy", true);
        for (ObjItem item : clipboard.GetItems()) request.add("source", item.ObjPath);
        boolean move = clipboard.Action == Clipboard.OperationAction.Cut;
        FuncResult<Map<String, String>> reply = request.add("dest", folderPath(destFolder.ObjPath))
                .add("move", move).add("overwrite", true).StartRequest();
        FuncResult<Boolean> result = new FuncResult<>();
        result.Result = reply.Result;
        result.status = reply.status;
        result.Description = reply.Description;
        result.ObjValue = reply.Result;
        if (reply.Result && move) clipboard.Reset();
        return result;
    }

    // ================================================================ upload

    @Override
    public FuncResult UploadFile(String destFolderPath, File file, long startPos, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler) {
        APIUpload upload = uploadOf(destFolderPath, file, startPos, overwrite, progressHandler);
        if (upload == null) return missing(file);
        // a transfer task's id: its row follows the upload (transferred size)
        long taskID = StringUtil.StrToLong(taskTag);
        if (taskID > 0) {
            TransferTaskDBOperate tasks = new TransferTaskDBOperate(context, ApplicationBase.getInstance().GetCustomID());
            TransferTaskData task = tasks.getTransferTaskWithTaskID(taskID);
            if (task != null) {
                upload.transferTask = task;
                upload.transferFileDBOperate = tasks;
            }
        }
        return upload.StartRequest();
    }

    /** The backup's upload: resumes at beginSize (the length of the ".part" on the server) when resumable. */
    @Override
    public FuncResult UploadFile(String destFolderPath, File file, long startPos, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler, long beginSize, boolean resumable) {
        APIUpload upload = uploadOf(destFolderPath, file, resumable && beginSize > 0 ? beginSize : startPos, overwrite, progressHandler);
        return upload == null ? missing(file) : upload.StartRequest();
    }

    /** The upload of file into destFolderPath, which may end in FMSettings.uploadResetName + the name to use; null if the file is missing. */
    private static APIUpload uploadOf(String destFolderPath, File file, long startPos, boolean overwrite, ITransferTaskManagerProgressHandler progressHandler) {
        if (file == null || !file.isFile()) return null;
        String folder = destFolderPath;
        String name = file.getName();
        int reset = destFolderPath.indexOf(FMSettings.uploadResetName);
        if (reset >= 0) {
            folder = destFolderPath.substring(0, reset);
            name = destFolderPath.substring(reset + FMSettings.uploadResetName.length());
        }
        APIUpload upload = new APIUpload(folderPath(folder), name, file, startPos, overwrite);
        upload.setmIProgressHandler(progressHandler);
        return upload;
    }

    private static FuncResult missing(File file) {
        FuncResult<Long> result = new FuncResult<>();
        result.Result = false;
        result.Description = "The file does not exist: " + (file == null ? "" : file.getName());
        return result;
    }

    @Override
    public FuncResult UploadStreamWithGivenName(long parentID, String destFolderPath, InputStream inputStream, String fileName, long startPos, long fileSize, boolean overwrite, String taskTag, ITransferTaskManagerProgressHandler progressHandler) {
        APIUpload upload = new APIUpload(folderPath(destFolderPath), fileName, inputStream, fileSize, startPos, overwrite);
        upload.setmIProgressHandler(progressHandler);
        return upload.StartRequest();
    }

    /** Saves the stream as fileName in the cloud folder parentItem. */
    @Override
    public FuncResult SaveStreamWithGiveName(ObjItem parentItem, InputStream inputStream, String fileName) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) bytes.write(buffer, 0, read);
        } catch (IOException e) {
            FuncResult<Long> result = new FuncResult<>();
            result.Description = e.toString();
            return result;
        }
        return new APIUpload(folderPath(parentItem.ObjPath), fileName, new ByteArrayInputStream(bytes.toByteArray()), bytes.size(), 0, true).StartRequest();
    }

    // ================================================================ download

    /**
     * Downloads into outputStream: query names the file ("FilePath=..[&share=true]&size=n"), from
     * startPos, length bytes (0: to the end of fileSize, or of size= when fileSize is unknown).
     * With filePath (the local target) the stream was opened on filePath + ".part": it is closed
     * and renamed to filePath when complete; a length other than the size gives status "10002".
     */
    public FuncResult<String> DownloadFile(long startPos, long length, String url, OutputStream outputStream, long fileSize, Handler handler, String filePath) {
        long size = fileSize;
        for (String pair : url.split("&")) {
            if (size <= 0 && pair.toLowerCase().startsWith("size=")) size = StringUtil.StrToLong(pair.substring(5));
        }
        long end = length > 0 ? startPos + length : size;
        FuncResult<String> result = new Download("API_Download", url, startPos, end, outputStream, handler).StartRequest();
        if (filePath == null || filePath.equals("")) return result;
        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
        File part = new File(filePath + ".part");
        if (result.Result && part.exists()) {
            if (size > 0 && part.length() != size) {
                result.Result = false;
                result.status = "10002";
                result.Description = "The downloaded size differs from the file's size.";
            } else {
                File target = new File(filePath);
                target.delete();
                if (!part.renameTo(target)) {
                    result.Result = false;
                    result.Description = "Could not save " + target.getName();
                }
            }
        }
        return result;
    }

    /** Downloads the cloud file into its cache path (kept when its length is ObjSize already); ObjValue is the local path. */
    @Override
    public FuncResult DownloadFileWithCache(ObjItem objItem, String extension, Handler handler, ITransferTaskManagerProgressHandler progressHandler) {
        String target = PathUtil.GetCachedFilePath(objItem.ObjPath, "") + (extension == null ? "" : extension);
        File file = new File(target);
        if (file.isFile() && file.length() == objItem.ObjSize) {
            FuncResult<String> cached = new FuncResult<>();
            cached.Result = true;
            cached.status = "0";
            cached.ObjValue = target;
            return cached;
        }
        return downloadTo(new Download("API_Download", fileQuery(objItem), 0, objItem.ObjSize, null, handler), target, progressHandler);
    }

    /**
     * Downloads the server-made preview of the file (".pv.pdf": a PDF of an office file) into its
     * cache path + extension. APIMultimediaPreview.copyfileID names the file while this runs;
     * reset to 0 (cancel) it ends as cancelled (status 3).
     */
    public FuncResult DownloadFileWithCacheAndExtension(ObjItem objItem, String extension, Handler handler) {
        APIMultimediaPreview.copyfileID = objItem.ObjID;
        String target = PathUtil.GetCachedFilePath(objItem.ObjPath, "") + extension;
        FuncResult<String> result = downloadTo(new Download("API_getMultimediaPreview", fileQuery(objItem), 0, 0, null, handler), target, null);
        if (result.Result && APIMultimediaPreview.copyfileID != objItem.ObjID) {
            new File(target).delete();
            result.Result = false;
            result.status = "3";
            result.Description = "The request has been cancelled.";
        }
        return result;
    }

    /** Runs the download into target + ".part", then renames it to target. ObjValue is target. */
    private static FuncResult<String> downloadTo(Download download, String target, ITransferTaskManagerProgressHandler progressHandler) {
        File file = new File(target);
        File part = new File(target + ".part");
        FuncResult<String> result;
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(part)) {
            Download d = new Download(download.apiName, download.query, download.startPos, download.end, out, download.handler);
            d.setmIProgressHandler(progressHandler);
            result = d.StartRequest();
        } catch (IOException e) {
            result = new FuncResult<>();
            result.Result = false;
            result.Description = e.toString();
        }
        if (result.Result) {
            file.delete();
            if (!part.renameTo(file)) {
                result.Result = false;
                result.Description = "Could not save " + file.getName();
            }
        }
        part.delete();
        result.ObjValue = target;
        return result;
    }

    // ================================================================ locks

    /** Locks or unlocks the cloud file (isShare: in the shares tree; permission "7"). Status 28: locked by someone else (Description says by whom). */
    @Override
    public FuncResult FileLockProcess(String path, APILockUnLockFile.LockAction action, APILockUnLockFile.LockType type, APILockUnLockFile.LockScope scope, boolean isShare, String permission) {
        return new Request("API_LockUnlockFile", true).add("filepath", path).add("action", action.name())
                .add("type", type.name()).add("scope", scope.name()).add("share", isShare).add("permission", permission)
                .StartRequest();
    }

    /**
     * Fetches the locks on the files in the folder: they replace the folder's entries of the
     * locked-file lookups (ApplicationBase.getLockedFileByPath) and of LockedFilesDBCache.
     */
    @Override
    public void getLockedList(Context context, String path, boolean refresh, String time) {
        path = folderPath(path);
        FuncResult<Map<String, String>> reply = new Request("API_getLockList", true).add("path", path)
                .add("recursive", "0").add("curtime", time).StartRequest();
        if (!reply.Result) return;
        Map<String, String> map = reply.ObjValue;
        String customerID = String.valueOf(ApplicationBase.getInstance().GetCustomID());
        LockedFilesDBCache cache = new LockedFilesDBCache(context);
        for (String locked : ApplicationBase.getLockedPathsIn(path)) {
            ApplicationBase.removeOneLockedFileByPath(locked);
            cache.DeleteCachedItemByFilepath(locked.substring(0, locked.lastIndexOf('\\')), locked.substring(locked.lastIndexOf('\\') + 1), customerID);
        }
        Customers me = ApplicationBase.getInstance().Customer;
        int count = StringUtil.StrToInt(map.get("RETURN_OBJNAME_NUM"));
        for (int i = 1; i <= count; i++) {
            String filePath = map.get("RETURN_OBJPATH_" + i);
            if (filePath == null || filePath.equals("")) continue;
            ObjItem item = new ObjItem();
            item.ObjPath = filePath;
            item.ObjName = map.get("RETURN_OBJNAME_" + i);
            item.ObjID = StringUtil.StrToLong(map.get("RETURN_OBJID_" + i));
            item.ObjType = 1;
            item.DataSource = DataSourceType.CloudStorage;
            LockFileInfo info = new LockFileInfo();
            info.LockedByWho = map.get("RETURN_LOCKEDBY_" + i);
            info.OwnerName = map.get("RETURN_OWNER_" + i);
            boolean mine = me != null && info.LockedByWho != null
                    && (info.LockedByWho.equalsIgnoreCase(me.Username) || info.LockedByWho.equalsIgnoreCase(me.EmailAddress));
            cache.InsertItemByObj(item, mine);
            ApplicationBase.addOneLockedFileByPath(filePath, info);
        }
    }

    // ================================================================ share, publish, drop box

    /** Publishes the files (by id) and gives their public links (one a line) in ObjValue. */
    @Override
    public FuncResult getSomeFilesPublishedURL(String[] fileIDs) {
        FuncResult<Map<String, String>> reply = new Request("API_getEditSharePublish", true)
                .add("fileIDs", android.text.TextUtils.join(",", fileIDs)).StartRequest();
        FuncResult<String> result = new FuncResult<>();
        result.Result = reply.Result;
        result.status = reply.status;
        result.Description = reply.Description;
        if (reply.Result) result.ObjValue = reply.ObjValue.get("RETURN_URL");
        return result;
    }

    /** Fetches the user's shared ("s") and published ("p") items into shareList / publishList and PSDItemDBCache. */
    @Override
    public void getPSDList() {
        FuncResult<Map<String, String>> reply = new Request("API_GetPsdList", true).StartRequest();
        if (!reply.Result || ApplicationBase.shareList == null || ApplicationBase.publishList == null) return;
        Map<String, String> map = reply.ObjValue;
        PSDItemDBCache cache = new PSDItemDBCache(context);
        Set<String> old = new HashSet<>(ApplicationBase.shareList.keySet());
        old.addAll(ApplicationBase.publishList.keySet());
        for (String id : old) cache.DeleteOneCachedPsdItemByObjID(StringUtil.StrToLong(id));
        ApplicationBase.shareList.clear();
        ApplicationBase.publishList.clear();
        int count = StringUtil.StrToInt(map.get("RETURN_OBJNAME_NUM"));
        for (int i = 1; i <= count; i++) {
            PsdItem item = new PsdItem();
            item.ObjID = StringUtil.StrToLong(map.get("RETURN_OBJID_" + i));
            item.ObjPath = map.get("RETURN_OBJPATH_" + i);
            item.toUsers = map.get("RETURN_TYPE_" + i);
            item.createTime = StringUtil.StrToDate(map.get("RETURN_CREATETIME_" + i));
            item.modifyTime = StringUtil.StrToDate(map.get("RETURN_MODIFYTIME_" + i));
            cache.InsertItem(item);
            if ("s".equalsIgnoreCase(item.toUsers)) {
                ApplicationBase.shareList.put(String.valueOf(item.ObjID), StringUtil.StrToLong(map.get("RETURN_SHAREID_" + i)));
            } else {
                ApplicationBase.publishList.put(String.valueOf(item.ObjID), item.ObjPath);
            }
        }
    }

    /** Fetches the user's drop boxes into dropboxList and DBXItemDBCache. */
    @Override
    public void getDropboxList() {
        FuncResult<Map<String, String>> reply = new Request("API_GetDropboxList", true).StartRequest();
        if (!reply.Result || ApplicationBase.dropboxList == null) return;
        Map<String, String> map = reply.ObjValue;
        DBXItemDBCache cache = new DBXItemDBCache(context);
        for (String id : ApplicationBase.dropboxList.keySet()) cache.DeleteOneCachedDBXItemByObjID(StringUtil.StrToLong(id));
        ApplicationBase.dropboxList.clear();
        int count = StringUtil.StrToInt(map.get("RETURN_OBJNAME_NUM"));
        for (int i = 1; i <= count; i++) {
            DbxItem item = new DbxItem();
            item.ObjID = StringUtil.StrToLong(map.get("RETURN_OBJID_" + i));
            item.objPath = map.get("RETURN_OBJPATH_" + i);
            item.createTime = StringUtil.StrToDate(map.get("RETURN_CREATETIME_" + i));
            item.modifyTime = StringUtil.StrToDate(map.get("RETURN_MODIFYTIME_" + i));
            cache.InsertItem(item);
            ApplicationBase.dropboxList.put(String.valueOf(item.ObjID), item.objPath);
        }
    }

    // ================================================================ favorites

    /**
     * Two-way sync of the favorites: the local changes (unsynced ones, ifSynced 0, and the ones the
     * user removed) are sent to the server, then the server's list is stored as synced in
     * FavoriteItemDBCache (a synced favorite the server no longer has is dropped), and
     * ApplicationBase.favoriteList is rebuilt.
     */
    public void getFavoritesDB(Context context) {
        FavoriteItemDBCache cache = new FavoriteItemDBCache(context);
        List<FavoriteItem> local = cache.GetFavoritesItems();
        List<FavoriteItem> removed = cache.GetTaggedDeletedItems();
        Request request = new Request("/api/Favorites", true);
        boolean put = false;
        for (FavoriteItem item : local) {
            if (item.ifSynced != 0) continue;
            request.add("path", item.path).add("name", item.name).add("customname", item.customName)
                    .add("createtime", item.CreateTime).add("deleted", false);
            put = true;
        }
        for (FavoriteItem item : removed) {
            request.add("path", item.path).add("name", item.name).add("customname", item.customName)
                    .add("createtime", item.CreateTime).add("deleted", true);
            put = true;
        }
        FuncResult<Map<String, String>> reply = request.add("action", put ? "put" : "get").StartRequest();
        if (!reply.Result) return;
        for (FavoriteItem item : removed) cache.RemoveItem(item.path);
        Map<String, String> map = reply.ObjValue;
        Set<String> onServer = new HashSet<>();
        int count = StringUtil.StrToInt(map.get("RETURN_OBJNAME_NUM"));
        for (int i = 1; i <= count; i++) {
            FavoriteItem item = new FavoriteItem();
            item.path = map.get("RETURN_PATH_" + i);
            item.name = map.get("RETURN_NAME_" + i);
            item.customName = map.get("RETURN_CUSTOMNAME_" + i);
            item.CreateTime = map.get("RETURN_CREATETIME_" + i);
            item.customId = ApplicationBase.getInstance().GetCustomID();
            item.ifSynced = 1;
            item.favoriteFrom = 1;
            item.appType = 1;
            onServer.add(item.path);
            cache.InsertItem(item, 1);
        }
        for (FavoriteItem item : local) {
            if (item.ifSynced != 0 && !onServer.contains(item.path)) cache.RemoveItem(item.path);
        }
        if (ApplicationBase.favoriteList != null) {
            ApplicationBase.favoriteList.clear();
            for (FavoriteItem item : cache.GetFavoritesItems()) ApplicationBase.favoriteList.put(item.path, item.customName);
        }
    }
}
