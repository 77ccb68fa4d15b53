package dhq.common.api;

import android.content.Context;
import dhq.base.OpenFileService;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;

/** TODO-DOC class (e.g. dhq/base/OpenFileService.java:236) */
public class APIUtil {
    public APIUtil(Context context) { // ?Context|ApplicationBase
    }
    public FuncResult DownloadFileWithCache(ObjItem objItem, String s, OpenFileService.SendMessageToUI sendMessageToUI, OpenFileService.DownloadFileUtil downloadFileUtil) { /* STUB */ return null; } // ?OpenFileService.SendMessageToUI|Handler; OpenFileService.DownloadFileUtil|ITransferTaskManagerProgressHandler
    public FuncResult DownloadFileWithCacheAndExtension(ObjItem objItem, String s, OpenFileService.SendMessageToUI sendMessageToUI) { /* STUB */ return null; }
    public FuncResult GetFileFolderList2(int i, int i2, String s, boolean b) { /* STUB */ return null; }
    public FuncResult GetFolderDetail(String s) { /* STUB */ return null; }
}
