package dhq.common.api;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import dhq.common.data.DataSourceType;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

/**
 * Base of the server API requests (one class per call, StartRequest runs it): builds the request URLs
 * with or without the session and extra key/values, over APIBase_huconnection's transport.
 * A URL is GetHttp() + API_Host + the API path + "?sesID=..." (or "?" without a session), so callers
 * append "&name=value".
 */
public abstract class APIBase<T> extends APIBase_huconnection<T> {
    /** Key/values put with putKeyValue, appended (URL-encoded) by the URL builders that append. */
    private final Map<String, String> keyValues = new LinkedHashMap<>();

    /** "https://" or "http://" as the server is set up. */
    public String GetHttp() {
        return "http://";
    }

    /** Full URL of the API path with the session id and the put key/values. */
    public String GetBaseUrlwithSession(String apiPath) {
        return GetBaseUrlwithSession(true, apiPath);
    }

    /** Full URL of the API path; withAppend adds the put key/values after the session id. */
    public String GetBaseUrlwithSession(boolean withAppend, String apiPath) {
        String sessionID = ApplicationBase.getInstance().sessionID;
        String url = GetHttp() + LocalResource.getInstance().GetString("API_Host") + apiPath
                + "?sesID=" + (sessionID == null ? "" : sessionID);
        return withAppend ? url + appendedKeyValues() : url;
    }

    /** Full URL of the API path without a session (ends with "?" and the put key/values). */
    public String GetBaseUrlwithNoSession(String apiPath) {
        return GetHttp() + LocalResource.getInstance().GetString("API_Host") + apiPath + "?" + appendedKeyValues();
    }

    /** Adds a key/value to the request's parameters. */
    public void putKeyValue(String key, String value) {
        keyValues.put(key, value);
    }

    private String appendedKeyValues() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : keyValues.entrySet()) {
            try {
                sb.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return sb.toString();
    }

    /** The text of the string resource (an API path or a message) of that name. */
    static String Res(String name) {
        return ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID(name));
    }

    /** "&name=value" with the value URL-encoded (UTF-8, spaces as %20). */
    static String Param(String name, Object value) {
        try {
            return "&" + name + "=" + URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return "&" + name + "=";
        }
    }

    /**
     * Sends a call of the API whose path is the string resource apiName (or apiName itself when it
     * starts with "/"; the favorites call has no resource): the session (when
     * withSession) in the URL, params ("&k=v..." or "k=v&...") as the form body (GET when empty).
     * With an outputStream the reply body is downloaded into it. mapResults then holds the reply.
     */
    protected FuncResult<String> SendApi(String apiName, boolean withSession, String params, OutputStream outputStream) {
        String apiPath = apiName.startsWith("/") ? apiName : Res(apiName);
        String url = withSession ? GetBaseUrlwithSession(apiPath) : GetBaseUrlwithNoSession(apiPath);
        String body = params == null ? "" : params;
        if (outputStream != null) {
            // downloads are GETs: the parameters go into the URL, where the transport reads startByte/fileSize
            url += body.startsWith("&") ? body : "&" + body;
            body = "";
        } else if (body.startsWith("&")) {
            body = body.substring(1);
        }
        mapResults.clear();
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            FuncResult<String> failed = new FuncResult<>();
            failed.Result = false;
            failed.Description = Res("API_Descr_FailedToConnect");
            return failed;
        }
        return SendRequestToServer(uri, null, body, outputStream, null);
    }

    /**
     * The outcome of a sent call: Result when the transport succeeded and the reply's RETURN_STATUS
     * is "0"; status and Description from the reply (or from the transport when it failed).
     */
    protected <R> FuncResult<R> ReplyResult(FuncResult<String> sent) {
        FuncResult<R> result = new FuncResult<>();
        String status = mapResults.get("RETURN_STATUS");
        if (!sent.Result || status == null) {
            result.Result = false;
            result.status = sent.status != null && !sent.status.equals("") ? sent.status : status;
            result.Description = sent.Description;
            if (result.Description == null || result.Description.equals("")) {
                String descr = mapResults.get("RETURN_STATUSDESCR");
                result.Description = descr != null && !descr.equals("") ? descr : Res("API_Descr_ErrorOnServer");
            }
            return result;
        }
        result.status = status;
        result.Result = status.equals("0");
        result.Description = mapResults.get("RETURN_STATUSDESCR");
        if (!result.Result && (result.Description == null || result.Description.equals(""))) {
            result.Description = status.equals("1") ? Res("API_Descr_SessionTimeout") : Res("API_Descr_ErrorOnServer");
        }
        return result;
    }

    /** The item of a reply (keys RETURN_OBJxxx + suffix: "" for the container, "_i" for list items), or null. */
    static ObjItem GetObjItem(Map<String, String> map, String suffix) {
        String path = map.get("RETURN_OBJPATH" + suffix);
        if (path == null || path.equals("")) return null;
        ObjItem item = new ObjItem();
        item.ObjPath = path;
        item.ObjName = map.get("RETURN_OBJNAME" + suffix);
        if (item.ObjName == null || item.ObjName.equals("")) item.ObjName = PathUtil.GetThisName(path);
        item.ObjID = StringUtil.StrToLong(map.get("RETURN_OBJID" + suffix));
        item.ObjType = StringUtil.StrToInt(map.get("RETURN_OBJTYPE" + suffix));
        item.ObjSize = StringUtil.StrToLong(map.get("RETURN_OBJSIZE" + suffix));
        item.SubFilesCount = StringUtil.StrToInt(map.get("RETURN_SUBFILESCOUNT" + suffix));
        item.SubFoldersCount = StringUtil.StrToInt(map.get("RETURN_SUBFOLDERSCOUNT" + suffix));
        item.ModifyTime = StringUtil.StrToDate(map.get("RETURN_MODIFYTIME" + suffix));
        item.CreateTime = StringUtil.StrToDate(map.get("RETURN_CREATETIME" + suffix));
        item.ShareID = StringUtil.StrToLong(map.get("RETURN_SHAREID" + suffix));
        item.Permission = StringUtil.StrToInt(map.get("RETURN_PERMISSIONID" + suffix));
        item.CreatorID = StringUtil.StrToLong(map.get("RETURN_CREATEID" + suffix));
        item.Description = map.get("RETURN_DESCR" + suffix);
        item.DataSource = DataSourceType.CloudStorage;
        return item;
    }
}
