/*
 * Publishes the signed-in user's remote files to the Android document picker as a
 * DocumentsProvider. Every query first checks logon, permission and network state through
 * MyCloudProviderUtil, then builds MatrixCursor rows, either fixed entries for the top levels or
 * ObjItem records read from the local cache by path. Folder listings come from the cache; when the
 * cache reports a stale folder, a background fetch starts and the cursor watches an update URI so
 * the picker queries again. openDocument downloads a file on a helper thread while the caller
 * waits, then returns a descriptor whose close listener queues an upload when the file was
 * changed. rootNow, OpenedDocumentID and pathInfo[0] carry state from one call to the next.
 */
package dhq.provider;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.text.TextUtils;
import android.util.Log;

import dhq.common.data.DataSourceType;
import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.ProgressInfo;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.MimeTypes;
import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;
import dhq.common.util.TransferTaskManager;
import dhq.common.util.UIUtil;
import dhq.common.util.base.FileManagerProviderUtil;
import dhq.common.util.base.PathInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyCloudProvider extends DocumentsProvider {

    private static final String TAG = MyCloudProvider.class.getName();
    /** Runs the work after an edited document is closed, one close after another, off the main thread. */
    private static final ExecutorService closeWorker = Executors.newSingleThreadExecutor();
    /**
     * Document IDs double as cache paths: the root is a synthetic folder, ROOT_sub1_ID is a single
     * backslash and ROOT_sub2_ID is two backslashes, and both are passed on as paths when their
     * children are listed.
     */
    private static final String ROOT_ID = "root";
    private static final String ROOT_sub1_ID = "\\";
    private static final String ROOT_sub2_ID = "\\\\";
    /**
     * Last logon status reported to the picker; it starts empty, so it can match neither "logon"
     * nor "need logon", and the first queryRoots call with a context always sends a roots
     * notification.
     */
    private String rootNow = "";

    /**
     * Serves as the root's accepted MIME types and as a wildcard that queryDocument refuses as a
     * document type.
     */
    private static final String MIME_TYPE = "*/*";
    /**
     * Columns used when a caller passes a null projection to queryRoots.
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = new String[]{
            DocumentsContract.Root.COLUMN_ROOT_ID,
            DocumentsContract.Root.COLUMN_TITLE,
            DocumentsContract.Root.COLUMN_SUMMARY,
            DocumentsContract.Root.COLUMN_FLAGS,
            DocumentsContract.Root.COLUMN_DOCUMENT_ID,
            DocumentsContract.Root.COLUMN_MIME_TYPES,
            DocumentsContract.Root.COLUMN_ICON

    };
    /**
     * Columns used when a caller passes a null projection to a document query.
     */
    private static final String[] DOCUMENT_ROOT_PROJECTION = new String[]{
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_SUMMARY,
            DocumentsContract.Document.COLUMN_FLAGS,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_ICON,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_SIZE
    };

    private String[] resolveRootProjection(String[] projection) {
        return projection != null ? projection : DEFAULT_ROOT_PROJECTION;
    }

    private String[] resolveDocumentProjection(String[] projection) {
        return projection != null ? projection : DOCUMENT_ROOT_PROJECTION;
    }

    /**
     * ID of the last document whose local copy was opened; together with pathInfo[0] it lets a
     * repeated open of the same ID skip the download, and it is cleared after an interrupted or
     * failed open.
     */
    private String OpenedDocumentID = "";

    /**
     * Performs no setup; each call fetches its context and helpers when it runs.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Returns null when permissions are lost, and also returns null when the user is not logged
     * on, because result is only set inside the logon branch. When logged on, the cursor holds
     * exactly one root that supports create and search.
     */
    @Override
    public Cursor queryRoots(String[] projection) {
        Log.e(TAG, "queryRoots --- try add to documentsUI");
        if (MyCloudProviderUtil.permissionsLoss()) {
            return null;
        }
        Cursor result = null;
        String status = "need logon";
        MatrixCursor cursor = new MatrixCursor(resolveRootProjection(projection));
        if (MyCloudProviderUtil.logonState()) {
            status = "logon";
            final MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(DocumentsContract.Root.COLUMN_ROOT_ID, ROOT_ID);
            row.add(DocumentsContract.Root.COLUMN_TITLE, LocalResource.getInstance().GetString("app_name"));
            row.add(DocumentsContract.Root.COLUMN_SUMMARY, MyCloudProviderUtil.getUserName());
            row.add(DocumentsContract.Root.COLUMN_FLAGS, DocumentsContract.Root.FLAG_SUPPORTS_CREATE | DocumentsContract.Root.FLAG_SUPPORTS_SEARCH);
            row.add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, ROOT_ID);
            row.add(DocumentsContract.Root.COLUMN_MIME_TYPES, MIME_TYPE);
            row.add(DocumentsContract.Root.COLUMN_ICON, LocalResource.getInstance().GetDrawableID("icon"));
            result = cursor;
        }
        // Notifies the roots URI only when the status flips, for example from "logon" to "need
        // logon" after a logout, so the picker re-queries roots and drops or shows this root
        // without a notification on every call.
        if (getContext() != null && !rootNow.equalsIgnoreCase(status)) {
            rootNow = status;
            getContext().getContentResolver().notifyChange(DocumentsContract.buildRootsUri("dhq.provider.documents"), null, false);
        }
        return result;
    }

    /**
     * Local path info of the last downloaded document (oriPath on device, upCloudPath on the
     * server); the download thread writes element 0 and later opens read it.
     */
    final PathInfo[] pathInfo = new PathInfo[1];

    /**
     * Checks run in a fixed order: logged-out state first, which also tells the picker its roots
     * changed, then empty ID, lost permissions and network errors, each answering null.
     */
    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        Log.e(TAG, "queryDocument --- " + documentId);
        if (getContext() != null && !MyCloudProviderUtil.logonState()) {
            MyCloudProviderUtil.notifyRootChanged(getContext());
            return null;
        }
        if (TextUtils.isEmpty(documentId)) {
            return null;
        }
        if (MyCloudProviderUtil.permissionsLoss()) {
            return null;
        }
        if (MyCloudProviderUtil.netWorkError(getContext())) {
            return null;
        }
        // The root is never looked up in the cache; it is answered with a fixed folder row.
        if (documentId.equalsIgnoreCase(ROOT_ID)) {
            final MatrixCursor cursor = new MatrixCursor(resolveDocumentProjection(projection));
            final MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, ROOT_ID);
            row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, "root");
            row.add(DocumentsContract.Document.COLUMN_SUMMARY, MyCloudProviderUtil.getUserName());
            row.add(DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.FLAG_DIR_PREFERS_GRID);
            row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.MIME_TYPE_DIR);
            row.add(DocumentsContract.Document.COLUMN_ICON, LocalResource.getInstance().GetDrawableID("icon_small_folder"));
            return cursor;
        } else {
            ObjItemDBCache objItemDBCache = new ObjItemDBCache(getContext());
            // Any other ID is treated as a path into the local item cache, and an uncached path
            // yields null rather than a fetch.
            ObjItem GetSingle = objItemDBCache.GetSingleItemByPath(documentId);
            if (GetSingle == null) {
                return null;
            } else {
                final MatrixCursor cursor = new MatrixCursor(resolveDocumentProjection(projection));
                final MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, documentId);
                row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, GetSingle.ObjName);
                row.add(DocumentsContract.Document.COLUMN_SUMMARY, GetSingle.Description);
                row.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, GetSingle.ModifyTime.getTime());
                String MimeType = MimeTypes.getMimeTypeByName(GetSingle.ObjName);
                String mimeType = "application/octet-stream";
                if (!TextUtils.isEmpty(MimeType) && !MIME_TYPE.equalsIgnoreCase(MimeType)) {
                    mimeType = MimeType;
                }
                row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, mimeType);

                // 文档能力
                int flag = DocumentsContract.Document.FLAG_SUPPORTS_THUMBNAIL | DocumentsContract.Document.FLAG_SUPPORTS_WRITE;
                // Thumbnail and write are the only capabilities offered, so the picker shows no
                // delete or rename actions for these documents.
                row.add(DocumentsContract.Document.COLUMN_FLAGS, flag);
                return cursor;
            }
        }
    }

    /**
     * Forwards with an empty sort order, so any sort keys in queryArgs are dropped.
     */
    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, Bundle queryArgs) {
        return queryChildDocuments(parentDocumentId, projection, "");
    }

    /**
     * Apart from the root, listing is cache-first: rows come from the database immediately, and a
     * refresh, when needed, arrives through a later change notification.
     */
    @Override
    public Cursor queryChildDocuments(String parentDocumentId,
                                      String[] projection,
                                      String sortOrder) {
        Log.e(TAG, "queryChildDocuments --- " + parentDocumentId);
        if (getContext() != null && !MyCloudProviderUtil.logonState()) {
            MyCloudProviderUtil.notifyRootChanged(getContext());
            return null;
        }
        if (TextUtils.isEmpty(parentDocumentId)) {
            return null;
        }
        if (MyCloudProviderUtil.netWorkError(getContext())) {
            return null;
        }
        if (MyCloudProviderUtil.permissionsLoss()) {
            return null;
        }
        // The root always lists the same two folders in this order: the shared folder with ID two
        // backslashes, then the storage folder with ID one backslash.
        if (parentDocumentId.equalsIgnoreCase(ROOT_ID)) {
            final MatrixCursor cursor = new MatrixCursor(resolveDocumentProjection(projection));
            final MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, ROOT_sub2_ID);
            row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, "DriveHQShare");
            row.add(DocumentsContract.Document.COLUMN_SUMMARY, "Folders shared with me on DriveHQ");
            row.add(DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.FLAG_DIR_PREFERS_GRID);
            row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.MIME_TYPE_DIR);
            row.add(DocumentsContract.Document.COLUMN_ICON, LocalResource.getInstance().GetDrawableID("share_icon_small_folder"));

            final MatrixCursor.RowBuilder row1 = cursor.newRow();
            row1.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, ROOT_sub1_ID);
            row1.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, " My Storage");
            row1.add(DocumentsContract.Document.COLUMN_SUMMARY, LocalResource.getInstance().GetString("filefolderlistbaseCloudTitle"));
            row1.add(DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.FLAG_DIR_PREFERS_GRID);
            row1.add(DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.MIME_TYPE_DIR);
            row1.add(DocumentsContract.Document.COLUMN_ICON, LocalResource.getInstance().GetDrawableID("icon_small_folder"));
            return cursor;
        } else {
            // 先读本地缓存，需要刷新时后台获取数据，并通过通知 Uri 让文档UI重新查询
            FuncResult object = MyCloudProviderUtil.getFileFoldersInDB(getContext(), parentDocumentId);
            // Rows are only bound when the call succeeded and returned a non-empty list.
            boolean fetchedData = object.Result && object.ObjValue != null && ((List<?>) object.ObjValue).size() > 0;
            // A refresh is requested only when the description carries the literal marker
            // "ifneedRefresh=true".
            boolean needRefresh = object.Result && object.Description != null
                    && object.Description.contains("ifneedRefresh=true");
            // The extras are built each time they are read. The picker shows a loading state only
            // when a refresh is pending and the cache had no rows: an empty cache plus refresh
            // shows "Fetching data...", while five cached rows plus refresh show those five rows
            // with no spinner.
            final MatrixCursor cursor = new MatrixCursor(resolveDocumentProjection(projection)) {
                @Override
                public Bundle getExtras() {
                    Bundle extras = new Bundle();
                    extras.putBoolean(DocumentsContract.EXTRA_LOADING, needRefresh && !fetchedData);
                    if (needRefresh && !fetchedData) {
                        // 数据加载中时文档UI显示的提示
                        extras.putString(DocumentsContract.EXTRA_INFO, "Fetching data...");
                    }
                    return extras;
                }
            };
            if (fetchedData) {
                // The unchecked cast relies on getFileFoldersInDB returning a list of ObjItem in
                // ObjValue.
                MyCloudProviderUtil.bindDatasToUI((List<ObjItem>) object.ObjValue, cursor);
            }

            if (needRefresh) {
                if (getContext() != null) {
                    // The notification URI is registered before the fetch starts, so a change
                    // reported at the end of the fetch makes the picker re-run this query and pick
                    // up the fresh cache.
                    cursor.setNotificationUri(getContext().getContentResolver(), MyCloudProviderUtil.getUpdateUri(parentDocumentId));
                }
                // The fetch is started even when cached rows were returned, so stale rows are
                // shown first and replaced after the notification.
                MyCloudProviderUtil.getFileFoldersByTD(getContext(), parentDocumentId, true, DataSourceType.CloudStorage);
            }
            return cursor;
        }
    }

    /**
     * Serves a downloaded "large" thumbnail when there is one. Otherwise it serves a generic icon
     * chosen for the ID as a type-1 item and cached as a file, and sizeHint is not consulted.
     * Cancellation is checked only before any work starts.
     */
    @Override
    public AssetFileDescriptor openDocumentThumbnail(String documentId, Point sizeHint, CancellationSignal signal)
            throws FileNotFoundException {
        Log.e(TAG, "openDocumentThumbnail --- " + documentId);
        if (signal != null && signal.isCanceled()) {
            return null;
        }
        File thumb = MyCloudProviderUtil.downloadThumb(getContext(), documentId, "large");
        if (thumb == null) {
            ObjItem thumbItem = new ObjItem();
            thumbItem.ObjPath = documentId;
            thumbItem.ObjName = thumbItem.ObjPath;
            thumbItem.ObjType = 1;

            // Fallback icons are cached under "saf/", named by the icon's resource ID in decimal.
            // Documents that map to the same icon share one file, and it is written again only
            // when it is missing or empty.
            String parentPath = PathUtil.GetTemporaryFolder("thumbnailCache");
            int entry = UIUtil.GetObjIcon(thumbItem, 1);
            thumb = new File(parentPath + "saf/" + entry);
            if (!thumb.exists() || thumb.length() <= 0) {
                try {
                    StorageUtil.mkfile(thumb);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Write failures are only printed. If the file still does not exist, the open
                // below throws FileNotFoundException to the caller.
                try {
                    FileUtil.writeStreamToFile(Objects.requireNonNull(getContext()).getResources().openRawResource(entry), thumb);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY);
        // A length of -1 exposes the whole file from offset 0.
        return new AssetFileDescriptor(pfd, 0, -1);
    }

    /**
     * Defers to the base class; the root's flags do not advertise recent-document support.
     */
    @Override
    public Cursor queryRecentDocuments(String rootId, String[] projection) throws FileNotFoundException {
        return super.queryRecentDocuments(rootId, projection);
    }

    @Override
    public Cursor queryRecentDocuments(String rootId, String[] projection, Bundle queryArgs, CancellationSignal signal)
            throws FileNotFoundException {
        return super.queryRecentDocuments(rootId, projection, queryArgs, signal);
    }

    /**
     * Each failure path, including cancellation, logged-out state, network error, lost permissions
     * and a failed download, returns null instead of throwing.
     */
    @Override
    public ParcelFileDescriptor openDocument(final String documentId, final String mode, CancellationSignal signal) {
        if (getContext() != null && !MyCloudProviderUtil.logonState()) {
            MyCloudProviderUtil.notifyRootChanged(getContext());
            return null;
        }
        if (signal != null && signal.isCanceled()) {
            return null;
        }
        if (MyCloudProviderUtil.netWorkError(getContext())) {
            return null;
        }
        if (MyCloudProviderUtil.permissionsLoss()) {
            return null;
        }
        try {
            final File[] destFile = {null};
            // Reuses the previous local copy only when the same ID is opened again and the file at
            // pathInfo[0].oriPath still exists on disk.
            if (OpenedDocumentID.equalsIgnoreCase(documentId) && !TextUtils.isEmpty(pathInfo[0].oriPath) && StorageUtil.FileExist(pathInfo[0].oriPath)) {
                destFile[0] = new File(pathInfo[0].oriPath);
            } else {
                // The caller blocks on this latch until the download thread finishes. countDown
                // sits in finally, so the wait ends even when the download throws.
                final CountDownLatch complete = new CountDownLatch(1);
                new Thread(() -> {
                    try {
                        MyCloudProviderUtil.checkUserInfo();
                        // Only IfCancelled has behaviour among the progress callbacks: it reports
                        // the picker's cancellation signal so the download can stop. The other
                        // callbacks do nothing.
                        File tf = MyCloudProviderUtil.downloadFileWithCache(getContext(), documentId, null, new ITransferTaskManagerProgressHandler() {

                            /**
                             * true 表示传输已取消，false 表示没有取消
                             */
                            @Override
                            public boolean IfCancelled() {
                                return (signal != null && signal.isCanceled());
                            }

                            @Override
                            public void SetCancelled(boolean isCancelledByUser) {

                            }

                            @Override
                            public void Update(ProgressInfo progressInfo) {

                            }

                            @Override
                            public void UpdateScan(ProgressInfo progressInfo) {

                            }

                            @Override
                            public void UpdateUI() {

                            }

                            @Override
                            public void freshUI() {

                            }

                            @Override
                            public void freshUI(long delay) {

                            }

                            @Override
                            public void refreshMediaThumb(String filePath) {

                            }

                            @Override
                            public void refreshMediaThumb(String filePath, boolean showGif) {

                            }

                            @Override
                            public boolean shouldForceBack() {
                                return false;
                            }

                            @Override
                            public void setForceBack(boolean b) {

                            }
                        });
                        // A failed download leaves destFile null (not the document opened
                        // before), and openDocument returns null.
                        if (tf != null) {
                            // The file that gets opened is pathInfo's oriPath derived from the
                            // download, not tf itself.
                            pathInfo[0] = FileManagerProviderUtil.getPathInfo(getContext(), tf.getAbsolutePath());
                            destFile[0] = new File(pathInfo[0].oriPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        complete.countDown();
                    }
                }).start();
                complete.await();
            }

            // If the download produced no existing file, nothing is opened and OpenedDocumentID
            // keeps its earlier value.
            if (destFile[0] != null && destFile[0].exists()) {
                OpenedDocumentID = documentId;
                // The modification time at open is the baseline that the close listener compares
                // against.
                final long[] tmpModify = {destFile[0].lastModified()};
                // The server time the document had when opened: its upload stops on a later change there.
                final ObjItem openedItem = new ObjItemDBCache(getContext()).GetSingleItemByPath(documentId);
                final long serverTime = openedItem != null ? openedItem.ModifyTime.getTime() : 0L;
                // Captured now because a later openDocument can overwrite pathInfo[0] before this
                // descriptor closes; the upload must use this document's paths.
                final PathInfo openedPathInfo = pathInfo[0];
                // The close callback runs on the main looper, so it only compares timestamps and
                // moves the copy and upload work onto closeWorker.
                Handler handler = new Handler(getContext().getMainLooper());
                return ParcelFileDescriptor.open(destFile[0], ParcelFileDescriptor.parseMode(mode), handler, e -> {
                    Log.e(TAG, "openDocument --- mode -->" + mode);
                    // A change of more than 10 ms in lastModified counts as an edit. For example,
                    // a read-only view closes with a diff of 0 and queues nothing, while a save
                    // five seconds after opening gives a diff of 5000 and starts an upload.
                    long diff = destFile[0].lastModified() - tmpModify[0];
                    tmpModify[0] = destFile[0].lastModified();
                    Log.e(TAG, "openDocument --- OnClose -->" + diff);
                    if (diff > 10) {
                        closeWorker.execute(() -> {
                        String fileName = destFile[0].getName();
                        // The upload works from a sibling copy with the suffix "_up", for example
                        // "/x/report.pdf" becomes "/x/report.pdf_up", so the opened file itself is
                        // never the upload source.
                        String dirPath = openedPathInfo.oriPath + "_up";
                        TransferTaskDBOperate dbOperate = new TransferTaskDBOperate(ApplicationBase.getInstance(), ApplicationBase.getInstance().GetCustomID());
                        // If an earlier transfer already uses that copy path, all transfers are
                        // paused, the thread waits one second, and the old task for the copy is
                        // removed before the copy is rewritten.
                        if (dbOperate.ifContainsHisTransfer(dirPath) && ApplicationBase.getInstance().transTskManager != null) {
                            ApplicationBase.getInstance().transTskManager.pausedAll();
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException et) {
                                et.printStackTrace();
                            }
                            TransferTaskData data = dbOperate.getTransferTaskWithPath(dirPath, openedPathInfo.upCloudPath);
                            if (data != null) {
                                dbOperate.deleteOneMidUpTrans(data);
                            }
                        }
                        if (FileUtil.copy(openedPathInfo.oriPath, dirPath, true)) {
                            File TempFile = new File(dirPath);
                            ObjItemDBCache objCache = new ObjItemDBCache(ApplicationBase.getInstance().getApplicationContext());
                            // The cached entry's size is updated from the new copy right away, so
                            // listings show the edited size before the upload completes.
                            objCache.UpdateSizeModifyTimeWithTiny(openedPathInfo.upCloudPath + "\\" + fileName, TempFile.length());

                            long fileSize = TempFile.length();
                            try {
                                TransferTaskData data = new TransferTaskData();
                                data.setCustomerID(ApplicationBase.getInstance().GetCustomID());
                                data.setFilePath(dirPath);
                                data.setDestFolderPath(openedPathInfo.upCloudPath + FMSettings.uploadResetName + fileName);
                                data.setProgress(0);
                                data.setState(2);
                                // The recorded size is 128 bytes larger for copies under a
                                // "/saveback/" folder; a 1000-byte copy is recorded as 1128.
                                if (dirPath.contains("/saveback/")) {
                                    data.setFileSize(fileSize + 128);
                                } else {
                                    data.setFileSize(fileSize);
                                }
                                data.setTransferredSize(0);
                                data.setShouldDeleteSource(true);
                                data.setTransferDirection(1);
                                data.serverModifyTime = serverTime;
                                // A -100 from add ends this close's work: no task ID is assigned
                                // and transfers are not restarted.
                                long lg = dbOperate.add(data);
                                if (lg == -100) { // 插入失败
                                    return;
                                }
                                // The row ID returned by add is stored on the task and written
                                // back, so the record carries its own ID.
                                data.setTaskID(lg);
                                dbOperate.update(data);

                                // A transfer manager is created here if the application has none
                                // yet.
                                if (ApplicationBase.getInstance().transTskManager == null) {
                                    ApplicationBase.getInstance().transTskManager = new TransferTaskManager(ApplicationBase.getInstance().getApplicationContext());
                                }

                                ApplicationBase.getInstance().transTskManager.setCustomID(ApplicationBase.getInstance().Customer.CustomerID);
                                // The manager is paused and emptied before StartTransferTasks, so
                                // the restart begins from an empty in-memory list that includes
                                // nothing left from before.
                                ApplicationBase.getInstance().transTskManager.pausedAll();
                                ApplicationBase.getInstance().transTskManager.clearAllTasks();
                                ApplicationBase.getInstance().StartTransferTasks();

                                Log.e(TAG, "openDocument --- OnClose --> StartTransferTasks");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        });
                    }
                });
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            // After an interrupted wait or an open failure, the remembered ID is cleared, so the
            // next open of any document downloads it again.
            OpenedDocumentID = "";
        }
        return null;
    }


}
