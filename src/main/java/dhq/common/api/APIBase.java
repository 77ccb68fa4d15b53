package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.TransferTaskDBOperate;
import java.net.URI;

/** TODO-DOC base class of APIGetCameraList, APIUpload_Dropbox (e.g. dhq/common/api/APIUpload_Dropbox.java:122) */
public class APIBase<T> {
    public Object mapResults; // ?Object?
    public TransferTaskDBOperate transferFileDBOperate;
    public Object transferTask; // ?Object?
    public Object mIProgressHandler; // ?Object?
    public FuncResult SendRequestToServer(URI uRI, CustomFileStream customFileStream, String s, Object o, Object o2, Object o3) { /* STUB */ return null; } // ?null; null; null
    public String GetHttp() { /* STUB */ return null; }
    public void GetBaseUrlwithNoSession(Object o) { /* STUB */ } // ??
    public String GetBaseUrlwithSession(Object o) { /* STUB */ return null; } // ??
    public String GetBaseUrlwithSession(boolean b, Object o) { /* STUB */ return null; } // ??
    public FuncResult SendRequestToServer(URI uRI, Object o, String s, Object o2, Object o3) { /* STUB */ return null; } // ?null; null; null
    public void putKeyValue(String s, String s2) { /* STUB */ }
}
