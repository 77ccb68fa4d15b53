/*
 * Sends one HTTP request over HttpURLConnection and turns the reply into a FuncResult<String>,
 * refreshing the login session when the server asks for it. SendRequestToServer puts the current
 * session id into the sesID query value and calls RealRequest. If the parsed RETURN_STATUS is "1"
 * or "8" on a non-logon path, it re-logs on, retrying if needed, and resends; when that fails it
 * opens the SMS verification screen or tears the session down through handleReLogonResult.
 * RealRequest sends a GET, a multipart file POST or a URL-encoded form POST, reports progress to a
 * Handler and an ITransferTaskManagerProgressHandler, then copies the reply into the caller's
 * OutputStream, hands out the raw stream, or parses it into mapResults. The shared fRet is reset
 * by every RealRequest, and the stream getters need getNetworkStream set and a prior send.
 */
package dhq.common.api;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.data.ProgressInfo;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.data.TransferTaskData;
import dhq.common.itface.ITransferTaskManagerProgressHandler;
import dhq.base.SmsScureActivityByWebInterface;
import dhq.common.ui.ActivityBase;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;

/**
 * T is the result type that subclasses return from StartRequest. The request machinery in this
 * class always works with FuncResult<String>.
 */
abstract public class APIBase_huconnection<T> extends APIBaseProcesser implements IHttp {
    /**
     * Asked through IfCancelled before each request, between upload chunks and after each download
     * chunk. It is handed progressInfo through UpdateProgress.
     */
    protected ITransferTaskManagerProgressHandler mIProgressHandler = null;
    /**
     * When set, every downloaded chunk looks up this task's database row through
     * transferFileDBOperate and writes back the transferred size. transferFileDBOperate is
     * dereferenced without a check, so it must be set whenever transferTask is.
     */
    TransferTaskData transferTask = null;
    TransferTaskDBOperate transferFileDBOperate = null;

    /**
     * Package-private, so only classes in dhq.common.api can subclass it.
     */
    APIBase_huconnection() {}

    public ITransferTaskManagerProgressHandler getmIProgressHandler() {
        return mIProgressHandler;
    }

    public void setmIProgressHandler(ITransferTaskManagerProgressHandler mIProgressHandler) {
        this.mIProgressHandler = mIProgressHandler;
    }

    /**
     * A new instance is made at the start of each upload loop and each download.
     * InternalOutputStream fills the instance made for the download before calling UpdateProgress.
     */
    private ProgressInfo progressInfo = null;

    /**
     * Passes the shared progressInfo to the handler. Without a handler it does nothing.
     */
    private void UpdateProgress() {
        if (mIProgressHandler != null) {
            mIProgressHandler.Update(progressInfo);
        }
    }

    /**
     * Both streams are reset to null at the start of every RealRequest, so a getter never returns
     * a stream left over from an earlier request. They are filled only in network-stream mode: the
     * download stream after a 200 or 206 reply, the upload stream inside the body writer.
     */
    private InputStream downloadingStream = null;
    private OutputStream uploadingStream = null;

    /**
     * Throws unless getNetworkStream is true and RealRequest has run at least once. A null return
     * means the last request did not reach a 200 or 206 reply.
     */
    InputStream GetDownloadingStream() throws Throwable {
        if (!getNetworkStream)
            throw new Exception("if want to get downloading stream, please set getNetworkStream=true");
        if (!isSendRequestCalled)
            throw new Exception("Please call SendRequestToServer firstly.");

        return downloadingStream;
    }

    /**
     * In network-stream mode the body writer stores the connection's output stream here and then
     * throws. RealRequest therefore reports status "14", but it leaves the connection open, and
     * this getter then returns the live stream.
     */
    public OutputStream GetUploadingStream() throws Throwable {
        if (!getNetworkStream)
            throw new Exception("if want to get uploading stream, please set getNetworkStream=true");
        if (!isSendRequestCalled)
            throw new Exception("Please call SendRequestToServer firstly.");

        return uploadingStream;
    }

    /**
     * A single result object that RealRequest clears and returns on each call.
     * InternalOutputStream also writes into it, so a result is only valid until the next request
     * on the same instance.
     */
    final FuncResult<String> fRet = new FuncResult<>();
    /**
     * Set per request from the SendRequestToServer argument. When non-null, both the upload loop
     * and InternalOutputStream post what=100 progress messages to it.
     */
    private Handler SendMessageToUI = null;
    /**
     * Sent back in every UI progress Bundle, and turned into progressInfo.taskID through
     * StringUtil.StrToLong.
     */
    String ProgressID = null;
    /**
     * Switches RealRequest from consuming the reply to handing out the connection's raw stream.
     * For POSTs it also stops the body from being written.
     */
    boolean getNetworkStream;
    /**
     * Set only by RealRequest and never cleared, so the stream getters only check that some
     * request has been sent on this instance.
     */
    private boolean isSendRequestCalled;

    /**
     * Convenience overload that passes an empty ProgressID.
     */
    protected FuncResult<String> SendRequestToServer(URI uri, CustomFileStream uploadStream, String requestBody, OutputStream outputStream, Handler SendMessageToUI) {
        return SendRequestToServer(uri, uploadStream, requestBody, outputStream, "", SendMessageToUI);
    }

    /**
     * Kept as a field so that abort() and the anonymous body writer can disconnect it. Each
     * RealRequest replaces it.
     */
    private HttpURLConnection httpURLConnection = null;
    /**
     * Ends the logged-in state after re-logon gives up. It clears and pauses the transfer manager
     * and marks it logged off, cancels tasks through ilogoff, sets ISLOGIN to 0 and deletes
     * KEEP_USER_PWD. It then stops the backup service or wipes the viewer's stored session,
     * depending on agent_app_Name. Finally it drops Customer and sessionID and starts the Login
     * activity. Any exception is only logged, so a failure part way leaves the later steps undone.
     */
    private void handleReLogonResult(FuncResult<Boolean> fRet){
        try {
            if (ApplicationBase.getInstance().transTskManager != null) {
                ApplicationBase.getInstance().transTskManager.clear_transferTaskNeedStart(null);
                ApplicationBase.getInstance().transTskManager.pausedAll();
                ApplicationBase.getInstance().transTskManager.setLoggedOff(true);
            }
            if(ActivityBase.ilogoff!=null){
                XLog.logINFOToFile("ApiBase","cancelAllTask-->islogoff");
                ActivityBase.ilogoff.cancelAllTask();
            }
            // The settings object is opened only for these two writes and is closed right after
            // them.
            SystemSettings systemSettings = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
            systemSettings.UpdateKey("ISLOGIN", "0", 0);
            XLog.logINFOToFile("ApiBase", "Moniter logoff :: pos_29 %% " + fRet.status);
            systemSettings.DeleteValue("KEEP_USER_PWD", 0);
            systemSettings.Close();
            //stop backupservice
            if (ApplicationBase.getInstance().getApplicationContext() != null
                    && LocalResource.getInstance().GetString("agent_app_Name").equals("FileManager")) {
                Intent serviceIntent = ActivityBase.GetDestActiIntent("BackupService");
                serviceIntent.setPackage(PackageUtil.GetThisPackageName());
                // From Android O onward the service is stopped through the application object.
                // Older versions first set an action on the intent and stop it through the
                // application context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ApplicationBase.getInstance().stopService(serviceIntent);
                } else {
                    serviceIntent.setAction("android.intent.action.RESPOND_VIA_MESSAGE");
                    ApplicationBase.getInstance().getApplicationContext().stopService(serviceIntent);
                }
            }
            if (ApplicationBase.getInstance().getApplicationContext() != null
                    && LocalResource.getInstance().GetString("agent_app_Name").equals("CameraFTP Viewer")) {
                // For the CameraFTP Viewer build, the saved session id, password and ids in its
                // preferences are blanked, so they are not picked up again after logoff.
                SharedPreferences s = ApplicationBase.getInstance().getSharedPreferences(
                        "CameraFTPViewer", android.content.Context.MODE_PRIVATE);
                // clear the stored session
                android.content.SharedPreferences.Editor sharedata = s.edit();
                sharedata.putString("sessionid", "");
                sharedata.putString("PASSWORD", "");
                sharedata.putLong("customid", 0L);
                sharedata.putLong("parentID", 0L);
                sharedata.commit();
            }

            // The customer and session id are replaced before Login starts. A later request
            // therefore has no old sesID to put into its URI.
            ApplicationBase.getInstance().Customer = new Customers();
            ApplicationBase.getInstance().sessionID = "";
            // re-logon failed, go to the login screen
            Intent localIntent = ApplicationBase.GetDestActiIntent("Login");
            // The activity is started from the application context rather than from an Activity,
            // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only a re-logon result with status "71" tells Login that it was opened from here. It
            // does this through the "from" extra.
            if (fRet.status.equals("71"))
                localIntent.putExtra("from", "APIBase");
            ApplicationBase.getInstance().getApplicationContext().startActivity(localIntent);
        }catch (Exception e){
            XLog.logINFOToFile("handleReLogonResult",e.getMessage());
        }
    }
    /**
     * The full request path. It rewrites the session id, sends the request and inspects
     * RETURN_STATUS. It may then re-log on and resend once with the new session. It can block for
     * minutes in the retry loop and can start activities, so callers must run it off the UI
     * thread.
     */
    protected FuncResult<String> SendRequestToServer(URI uri, CustomFileStream uploadStream, String requestBody, OutputStream outputStream, String ProgressID, Handler SendMessageToUI) {
        URI RealRequestUri = null;
        String uriStr = uri.toASCIIString();
        // The URI is rewritten only when it carries a sesID= parameter and a non-empty current
        // session id that it does not already contain. StringUtil.replaceAccessTokenReg performs
        // the replacement. If the result cannot be parsed as a URI, the original URI is used
        // unchanged.
        if (uriStr != null && !"".equalsIgnoreCase(uriStr) && ApplicationBase.getInstance().sessionID != null && !"".equalsIgnoreCase(ApplicationBase.getInstance().sessionID) && uriStr.contains("sesID=") && !uriStr.contains(ApplicationBase.getInstance().sessionID)) {
            String newUri = StringUtil.replaceAccessTokenReg(uriStr, "sesID", ApplicationBase.getInstance().sessionID);
            try {
                RealRequestUri = new URI(newUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                RealRequestUri = uri;
            } catch (Exception e) {
                e.printStackTrace();
                RealRequestUri = uri;
            }
        } else {
            RealRequestUri = uri;
        }
        XLog.logINFOToFile("ApiBase", "before SendRequestToServer --> upload RealRequest");
        FuncResult<String> funcResult = RealRequest(RealRequestUri, uploadStream, requestBody, outputStream, ProgressID, SendMessageToUI);

        // describeRequest leaves out the query, so the session id in it is not written to the log.
        Log.e("SendRequestToServer----", describeRequest(RealRequestUri));
        try {
            XLog.logINFOToFile("ApiBase", "after SendRequestToServer --> upload RealRequest:: [" + funcResult.Result + " : " + funcResult.status + " : " + funcResult.Description + "]");
        } catch (Exception ex) {
            XLog.logINFOToFile("ApiBase error", ex.getMessage());
        }
        // Session checks run only when the transport succeeded and the reply parsed into a map
        // that holds RETURN_STATUS. The path must also differ from the API_Logon resource path, so
        // a logon request returns its own status instead of starting another re-logon.
        if (funcResult.Result
                && mapResults != null && mapResults.size() > 0
                && mapResults.containsKey("RETURN_STATUS")
                && !RealRequestUri.getPath().contains(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Logon")))) {
            XLog.logINFOToFile("ApiBase", "not logon_API, check the results to do...");
            String status = mapResults.get("RETURN_STATUS");
            if (status != null)
                XLog.logINFOToFile("not logon_API, status = ", status);
            //needLogon?
            if (status != null && (status.equals("1") || status.equals("8"))) {
                Log.e("ApiBase", "Moniter logon :: time out-- " + status);
                XLog.logINFOToFile("ApiBase", "Moniter logoff :: time out-- " + status);

                // Re-logon is tried only with a stored non-empty username and password. Without
                // them a "1" or "8" status falls through and the first result is returned
                // unchanged.
                if (ApplicationBase.getInstance().Customer != null
                        && ApplicationBase.getInstance().Customer.Username != null && !ApplicationBase.getInstance().Customer.Username.equals("")
                        && ApplicationBase.getInstance().Customer.Password != null && !ApplicationBase.getInstance().Customer.Password.equals("")) {
                    FuncResult<Boolean> fRet = ApplicationBase.getInstance().apiUtil.LoginRelogon(ApplicationBase.getInstance().Customer.Username, ApplicationBase.getInstance().Customer.Password, true);
                    if (!fRet.Result) {
                        // Some failed re-logons give up without retrying: status 63, 69 or 71, or
                        // status 1 with a description other than the exact wrong-password text.
                        // Status 69 and that status-1 case open SMS verification and turn
                        // CanReLogon off, while 63 and 71 tear down the session. Any other failure
                        // goes to the timed retry loop, including status 1 with the wrong-password
                        // text or with no description.
                        if (fRet.status != null && (fRet.status.equals("63") || fRet.status.equals("69") || fRet.status.equals("71") || (fRet.status.equals("1") && fRet.Description != null && !fRet.Description.equalsIgnoreCase("Incorrect username or password.")))) {
                            if (!fRet.status.equals("63") && !fRet.status.equals("71")) {
                                SmsScureActivityByWebInterface.fromto = "APIBase";
                                ApplicationBase.CanReLogon = false;
                                Intent localIntent = ApplicationBase.GetDestActiIntent("SmsScureActivityByWeb");
                                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ApplicationBase.getInstance().getApplicationContext().startActivity(localIntent);
                            } else {// 63,71
                                handleReLogonResult(fRet);
                            }
                            // The original request result goes back with its description blanked.
                            // Result and status are left as the first request set them.
                            funcResult.Description = "";
                            return funcResult;
                        } else {
                            // retry the re-logon once a minute, at most 10 times
                            int tryMaxTime = 10;
                            // This blocks the calling thread for 60 s before each attempt, up to
                            // 10 attempts (about ten minutes), so it must not run on the UI
                            // thread. An interrupt ends the wait, keeps the interrupt flag set and
                            // returns the server's result.
                            // Success needs Result true and status "0".
                            while (true) {
                                try {
                                    Thread.sleep(60 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().interrupt();
                                    return funcResult;
                                }
                                // Each retry uses the same stored credentials as the first
                                // attempt.
                                FuncResult<Boolean> retryResult = ApplicationBase.getInstance().apiUtil.LoginRelogon(ApplicationBase.getInstance().Customer.Username, ApplicationBase.getInstance().Customer.Password, true);
                                boolean reLoginSuccess = retryResult.Result && retryResult.status != null && retryResult.status.equals("0");
                                if (reLoginSuccess) {
                                    // The old reply's values are dropped before the resend. The
                                    // re-logon response's session id is then put into the URI.
                                    mapResults.clear();
                                    String newUri = StringUtil.replaceAccessTokenReg(RealRequestUri.toASCIIString(), "sesID", ApplicationBase.getInstance().sessionID);
                                    try {
                                        RealRequestUri = new URI(newUri);
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                } else {
                                    XLog.logINFOToFile("ApiBase", "Moniter logoff :: pos_35 %% " + retryResult.status);
                                }

                                // tryMaxTime starts at 10 and counts down only after a failed
                                // attempt. If all ten fail it reaches 0. If the third attempt
                                // succeeds, the loop breaks with tryMaxTime at 8, so a positive
                                // value below means success.
                                if (--tryMaxTime <= 0) {
                                    break;
                                }
                            }

                            if (tryMaxTime > 0) {// logged on again, resend the request
                                funcResult = RealRequest(RealRequestUri, uploadStream, requestBody, outputStream, ProgressID, SendMessageToUI);
                            } else {
                                // The first failed re-logon result is passed on, not the last
                                // retry's result. Its status decides whether Login receives the
                                // "from" extra.
                                handleReLogonResult(fRet);
                                funcResult.Description = "";
                                return funcResult;
                            }
                        }
                    } else {// logged on again, replace the session id in the uri and resend
                        // The re-logon succeeded: the old map values are cleared and the new
                        // session id is put into the URI before any resend.
                        mapResults.clear();
                        String newUri = StringUtil.replaceAccessTokenReg(RealRequestUri.toASCIIString(), "sesID", ApplicationBase.getInstance().sessionID);
                        try {
                            RealRequestUri = new URI(newUri);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                        // A successful re-logon can still demand a second factor or a prior
                        // enabling step, matched against localized strings. Enable-first tears
                        // down the session, two-factor opens SMS verification, and neither case
                        // resends.
                        if (fRet.Description != null && (fRet.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("login_need_two_factor")) || fRet.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("login_need_enablefirst")))) {
                            if (fRet.Description.equalsIgnoreCase(LocalResource.getInstance().GetString("login_need_enablefirst"))) {
                                handleReLogonResult(fRet);
                            } else {
                                SmsScureActivityByWebInterface.fromto = "APIBase";

                                ApplicationBase.CanReLogon = false;
                                Intent localIntent = ApplicationBase.GetDestActiIntent("SmsScureActivityByWeb");
                                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ApplicationBase.getInstance().getApplicationContext().startActivity(localIntent);

                            }
                            funcResult.Description = "";
                            return funcResult;
                        }

                        // resend the request
                        funcResult = RealRequest(RealRequestUri, uploadStream, requestBody, outputStream, ProgressID, SendMessageToUI);
                        Log.e("SendRequestToServer--re", describeRequest(RealRequestUri));
                    }
                }
            } else if (status != null && status.equals("11")) {
                // Statuses 11, 13 and 21 are copied into the result status and leave Result
                // unchanged. Status 6 also turns Result false and takes the server's
                // RETURN_STATUSDESCR as the description.
                funcResult.status = "11";
            } else if (status != null && status.equals("13")) {
                funcResult.status = "13";
            } else if (status != null && status.equals("21")) {
                funcResult.status = "21";
            } else if (status != null && status.equals("6")) {
                funcResult.status = "6";
                funcResult.Result = false;
                try {
                    funcResult.Description = mapResults.get("RETURN_STATUSDESCR");
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        return funcResult;
    }

    /**
     * Returns an empty string for null, otherwise scheme, "://", host and path, with the query and
     * port left out. It is used only for log lines.
     */
    private static String describeRequest(URI uri) {
        if (uri == null) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getHost() + uri.getPath();
    }

    /**
     * Carries out one HTTP exchange and returns the shared fRet. Status "3" means cancelled, and
     * "14" means the request could not be opened, connected or written. A bare HTTP code means a
     * non-2xx reply, and 10001, 10003 or 10004 come from download errors. With status left empty,
     * Result and Description show success or failure.
     */
    private FuncResult<String> RealRequest(URI uri, CustomFileStream uploadStream, String requestBody, OutputStream outputStream, String ProgressID, Handler SendMessageToUI) {
        // Every field is reset first, so whatever the last call left behind never leaks into this
        // result.
        fRet.Result = false;
        fRet.ObjValue = "";
        fRet.status = "";
        fRet.Description = "";

        String url_String = uri.toString();
        this.SendMessageToUI = SendMessageToUI;
        this.ProgressID = ProgressID;
        // Marks the request as sent for the stream getters, and clears any stream handed out by
        // the previous call.
        this.isSendRequestCalled = true;
        this.downloadingStream = null;
        this.uploadingStream = null;

        // With no connection the result is false with a localized network-error description, and
        // the status stays empty.
        if (!NetworkManager.GetInternetState()) {
            fRet.Result = false;
            fRet.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_NetworkError"));
            return fRet;
        }

        // A task cancelled before sending returns status "3" without opening a connection.
        if (this.mIProgressHandler != null) {
            if (this.mIProgressHandler.IfCancelled()) {
                fRet.Result = false;
                fRet.status = "3";
                fRet.Description = "The request has been cancelled.";
                XLog.logINFOToFile("ApiBase", "The request has been cancelled.");
                return fRet;
            }
        }

        try {
            // Only the body length is logged, never the body itself.
            int bodyLength = requestBody == null ? 0 : requestBody.length();
            Log.i("In Real Request", describeRequest(uri) + " body length: " + bodyLength);
            XLog.logINFOToFile("ApiBase", "In Real Request::" + describeRequest(uri) + " body length: " + bodyLength);

            URL getUrl = null;
            try {
                getUrl = uri.toURL();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                fRet.Result = false;
                // A URI that cannot become a URL gets status "14". So does every other failure
                // before the reply: openConnection, setRequestMethod, connect and writing the
                // body.
                fRet.status = "14";
                fRet.Description = "Malformed URLException, the request has been cancelled.";
                XLog.logINFOToFile("ApiBase", "Malformed URLException, the request has been cancelled.");
                return fRet;
            }

            try {
                httpURLConnection = (HttpURLConnection) getUrl.openConnection();
            } catch (IOException e1) {
                e1.printStackTrace();
                fRet.Result = false;
                fRet.status = "14";
                fRet.Description = "IOException(openConnection), the request has been cancelled.";
                XLog.logINFOToFile("ApiBase", "IOException(openConnection), the request has been cancelled.");
                return fRet;
            }

            String userAgent = StringUtil.getUserAgent();
            httpURLConnection.setRequestProperty("User-Agent", userAgent);
            httpURLConnection.setRequestProperty("Keep-Alive", "300");
            httpURLConnection.setRequestProperty("Connection", "keep-alive");
            httpURLConnection.setRequestProperty("Cookie", "");
            // 30 * 1000 gives 30000 ms, used both for connecting and for each blocking read.
            httpURLConnection.setConnectTimeout(30 * 1000);
            httpURLConnection.setReadTimeout(30 * 1000);

            httpURLConnection.setRequestProperty("Charset", "utf-8");
            // With drivehqzip=true, the identity encoding stops HttpURLConnection from negotiating
            // and undoing gzip by itself. The body then arrives as the server sent it and is
            // probed for gzip further down.
            if (uri != null && uri.getQuery() != null && uri.getQuery().contains("drivehqzip=true")) {
                httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
            }
            httpURLConnection.setUseCaches(false);

            ContentProduce contentProcessor = null;
            // A GET is sent only when there is no upload stream and the body is empty. Here
            // requestBody is dereferenced, so it must be non-null whenever uploadStream is null.
            if (uploadStream == null && requestBody.equals("")) {// GET
                try {
                    httpURLConnection.setRequestMethod("GET");
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    fRet.Result = false;
                    fRet.status = "14";
                    XLog.logINFOToFile("ApiBase", "ProtocolException, the request has been cancelled.");
                    fRet.Description = "ProtocolException, the request has been cancelled.";
                    return fRet;
                }
                httpURLConnection.setDoInput(true);
                try {
                    // A GET connects here. A POST connects later, just before its body is written
                    // by contentProcessor.
                    httpURLConnection.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    fRet.Result = false;
                    fRet.status = "14";
                    fRet.Description = "IOException(connect), the request has been cancelled. " + e.getMessage();
                    XLog.logINFOToFile("ApiBase", "IOException(connect), the request has been cancelled. -- " + e.getMessage());
                    return fRet;
                }
            } else {// POST: file upload or form body
                try {
                    httpURLConnection.setRequestMethod("POST");
                } catch (ProtocolException e1) {
                    e1.printStackTrace();
                    fRet.Result = false;
                    fRet.status = "14";
                    XLog.logINFOToFile("ApiBase", "ProtocolException, the request has been cancelled.");
                    fRet.Description = "ProtocolException, the request has been cancelled.";
                    return fRet;
                }
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setUseCaches(false);

                byte[] endBoundary;
                long dataLen;
                String fileStreamEndMark = "";
                if (uploadStream != null) {
                    XLog.logINFOToFile("ApiBase", "before real upload");
                    // The same boundary text must appear in this header, at the start of the part
                    // header and in the closing trailer, or the server cannot split the body.
                    httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=gL6Ij5KM7gL6gL6ae0Ef1cH2Ij5KM7");

                    String sFileName = uploadStream.getName();
                    // An uploadresetname query parameter replaces the stream's own name as the
                    // form filename. It is URL-decoded first; if decoding fails, the raw value is
                    // kept.
                    Map<String, String> reqParam = urlSplit(getUrl.toString());
                    if (reqParam != null && reqParam.containsKey("uploadresetname")) {
                        sFileName = reqParam.get("uploadresetname");
                        try {
                            sFileName = URLDecoder.decode(sFileName, "UTF-8");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    String startString = "--gL6Ij5KM7gL6gL6ae0Ef1cH2Ij5KM7\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + sFileName + "\"\r\n";
                    startString += "Content-Type: application/octet-stream\r\n\r\n";
                    // endBoundary here holds the part header that is written before the file
                    // bytes, not the closing trailer.
                    endBoundary = startString.getBytes();

                    String endStringData = "\r\n--gL6Ij5KM7gL6gL6ae0Ef1cH2Ij5KM7--\r\n";
                    fileStreamEndMark = endStringData;
                    // The declared length is header bytes plus trailer bytes plus file length. For
                    // a 1000-byte file that is header + trailer + 1000. The file length is left
                    // out when length() is negative.
                    dataLen = endBoundary.length + fileStreamEndMark.getBytes().length;
                    if (uploadStream.length() >= 0) {
                        dataLen += uploadStream.length();
                    }

                    httpURLConnection.setRequestProperty("Content-Length", "" + dataLen);
                    // In fixed-length streaming mode the body written must total exactly dataLen
                    // bytes, or HttpURLConnection reports an error when the stream is written or
                    // closed.
                    httpURLConnection.setFixedLengthStreamingMode(dataLen);
                } else {
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // For form posts dataLen is a character count that is only logged. No
                    // Content-Length is set for this branch.
                    dataLen = requestBody.length();
                    endBoundary = null;
                }
                // These final copies let the anonymous writer below read values that were chosen
                // in the branches above.
                final byte[] endContent = endBoundary;
                final String finalEnd = fileStreamEndMark;

                // The body writer, called once the connection is open. It writes the multipart
                // header, the file and the trailer while reporting progress, or else writes the
                // UTF-8 form body.
                contentProcessor = new ContentProduce() {
                    @Override
                    public void writeTo(OutputStream out) throws IOException {
                        // In network-stream mode nothing is written. The stream is kept for
                        // GetUploadingStream and an IOException ends RealRequest with status "14",
                        // leaving the connection open.
                        if (getNetworkStream) {
                            uploadingStream = out;
                            XLog.logINFOToFile("ApiBase", "Get NetworkStream, not need to write.");
                            throw new IOException("Get NetworkStream, not need to write.");
                        } else {
                            // A cancel seen before writing closes the stream, disconnects and
                            // throws. RealRequest turns the exception into status "14".
                            if (mIProgressHandler != null) {
                                if (mIProgressHandler.IfCancelled()) {
                                    if (out != null) try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    httpURLConnection.disconnect();
                                    XLog.logINFOToFile("ApiBase", "Operation is cancelled by user.");
                                    XLog.logINFOToFile("ApiBase", "Operation is cancelled by user.");
                                    throw new IOException("Operation is cancelled by user.");
                                }
                            }

                            XLog.logINFOToFile("ApiBase", "in contentProcessor.");
                            if (uploadStream != null) {
                                readBlockFinish = false;
                                InputStream instreamtemp = null;
                                try {
                                    instreamtemp = uploadStream.GetInputStream();
                                    byte[] endContent0 = endContent;
                                    // currentTotalLoaded counts the header plus the file bytes and
                                    // is only logged. Progress reports use totalRead, which counts
                                    // file bytes alone.
                                    long currentTotalLoaded = endContent0.length;
                                    out.write(endContent0);
                                    out.flush();
                                    // The chunk size is the length of the buffer that
                                    // getBufferLevelII returns.
                                    byte[] buffer = getBufferLevelII();
                                    progressInfo = new ProgressInfo();

                                    int readLen = 0;
                                    // file bytes written so far, without the multipart header
                                    long totalRead = 0;
                                    long stime = 0;
                                    long aveSpeed = 0;
                                    while ((readLen = instreamtemp.read(buffer)) != -1) {
                                        totalRead += readLen;
                                        Date sdate = new Date();
                                        out.write(buffer, 0, readLen);
                                        out.flush();
                                        currentTotalLoaded += readLen;
                                        // stime times only this chunk's write and flush. It is
                                        // clamped to 1 ms so the speed division below cannot
                                        // divide by zero.
                                        stime = new Date().getTime() - sdate.getTime();
                                        if (stime == 0) stime = 1;

                                        // Integer per-chunk speed in KB/s, summed over all chunks.
                                        // Example: 65536 bytes in 32 ms gives 65536/32 = 2048,
                                        // times 1000 = 2048000, divided by 1024 = 2000. The total
                                        // is halved before it is stored in
                                        // APIUpload.uploadSpeedRateFlag.
                                        aveSpeed += ((readLen / stime) * 1000) / 1024;//KB/s

                                        Log.d("SendRequestToServer", "ReadLenth = " + readLen + " timeGap:" + stime + " bufferLen:" + readLen + " speed:" + ((((readLen) / stime * 1.0)) * 1000) + "B/s");

                                        // The UI receives the file length as TotalSize and the
                                        // file bytes sent so far as Loaded, both counted without
                                        // the multipart header.
                                        if (SendMessageToUI != null) {
                                            Message m = SendMessageToUI.obtainMessage();
                                            m.what = 100;
                                            Bundle bl = new Bundle();
                                            bl.putLong("TotalSize", uploadStream.length());
                                            bl.putLong("Loaded", totalRead);
                                            bl.putString("ProgressID", ProgressID);
                                            m.setData(bl);
                                            SendMessageToUI.sendMessage(m);
                                            Log.d("APIBase", "Upload_BASE::Start=" + currentTotalLoaded + " fileSize=" + uploadStream.length());
                                        }

                                        // Progress handlers get this chunk's size, the running
                                        // total and the file length. A cancel found here breaks
                                        // the loop early, so totalRead stays short of the length.
                                        if (mIProgressHandler != null) {
                                            progressInfo.outSizeOnce = readLen;
                                            progressInfo.taskID = StringUtil.StrToLong(ProgressID);
                                            progressInfo.doneSize = totalRead;
                                            progressInfo.totalSize = uploadStream.length();
                                            UpdateProgress();
                                            if (mIProgressHandler.IfCancelled())
                                                break;
                                        }
                                    }
                                    // The upload counts as complete only when every file byte was
                                    // sent, or when totalFileSize is 0 for an empty file.
                                    // getReadBlockFinish later decides Result from this.
                                    if (totalRead == uploadStream.length()
                                            || uploadStream.totalFileSize == 0
                                    )
                                        readBlockFinish = true;
                                    APIUpload.uploadSpeedRateFlag = (aveSpeed / 2);

                                    XLog.logINFOToFile("ApiBase", "Upload speed：：" + APIUpload.uploadSpeedRateFlag);
                                } catch (Exception e) {
                                    if (e.getMessage() != null) {
                                        Log.e("API_UploadFile", e.getMessage());
                                    }
                                    e.printStackTrace();
                                    readBlockFinish = false;
                                    XLog.logINFOToFile("ApiBase", "579：：" + e.getMessage());
                                    if (instreamtemp != null) try {
                                        instreamtemp.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                    throw new IOException("579：：" + e.getMessage());
                                }
                                // The closing boundary is written after the file bytes. Without it
                                // the multipart body would be incomplete and shorter than the
                                // declared length.
                                try {
                                    out.write(finalEnd.getBytes());
                                    out.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    readBlockFinish = false;
                                    XLog.logINFOToFile("ApiBase", "591：：" + e.getMessage());
                                    throw new IOException("591：：" + e.getMessage());
                                }
                                try {
                                    instreamtemp.close();
                                } catch (IOException e1) {
                                    XLog.logINFOToFile("ApiBase", "606：：" + e1.getMessage());
                                    e1.printStackTrace();
                                }
                                // Closing the connection's output stream finishes the fixed-length
                                // body. A failure here also clears readBlockFinish and is
                                // rethrown.
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    readBlockFinish = false;
                                    XLog.logINFOToFile("ApiBase", "600：：" + e.getMessage());
                                    throw new IOException("600：：" + e.toString());
                                }
                                // If the upload was cancelled during the loop, the connection is
                                // dropped instead of waiting for a reply.
                                if (mIProgressHandler != null) {
                                    if (mIProgressHandler.IfCancelled()) {
                                        httpURLConnection.disconnect();
                                    }
                                }
                            } else {
                                // Closing the writer also closes the connection's output stream,
                                // which finishes the form body.
                                OutputStreamWriter out2 = new OutputStreamWriter(out, "UTF-8");
                                out2.write(requestBody);
                                Log.i("API_Post", "length: " + requestBody.length());
                                out2.flush();
                                out2.close();
                            }
                        }
                    }
                };
                Log.i("length:", "" + dataLen);
                XLog.logINFOToFile("ApiBase", "write to out stream in contentProcessor");
            }

            // Only POSTs have a contentProcessor. The connection is opened, then the whole body is
            // written before the reply is read.
            try {
                if (contentProcessor != null) {
                    httpURLConnection.connect();
                    final OutputStream os = httpURLConnection.getOutputStream();
                    contentProcessor.writeTo(os);
                }
            } catch (IOException ioe) {//connect ,write out stream error.
                ioe.printStackTrace();

                fRet.Result = false;
                fRet.status = "14";
                XLog.logINFOToFile("ApiBase", "651::" + ioe.toString());
                fRet.Description = "651::" + ioe.toString();
                return fRet;
            } catch (Exception e) {
                e.printStackTrace();
                fRet.Result = false;
                fRet.status = "14";
                XLog.logINFOToFile("ApiBase", "657::" + e.toString());
                fRet.Description = "657" + e.toString();
                return fRet;
            }

            try {
                InputStream responseStream = null;
                // Blocks until the status line arrives. Only 200 and 206 count as success.
                int responseStatusCode = httpURLConnection.getResponseCode();
                if (responseStatusCode == HttpURLConnection.HTTP_OK || responseStatusCode == HttpURLConnection.HTTP_PARTIAL) {
                    // either a file download (written to outputStream / handed out as a stream) or a result to parse
                    if (outputStream != null || getNetworkStream) {
                        progressInfo = new ProgressInfo();
                        try {
                            responseStream = httpURLConnection.getInputStream();
                            // An unknown length comes back as -1. With no positive length the
                            // reply is parsed as a status map, and a "Permission … denied"
                            // description returns Result true with status "1". Otherwise the copy
                            // loop below does not run, and the result is true with the map's
                            // description.
                            long totalLen = httpURLConnection.getContentLength();
                            if (totalLen <= 0) {
                                parseResponseIntoMaps_huc(responseStream);
                                if (mapResults != null && mapResults.size() > 0) {
                                    String status = mapResults.get("RETURN_STATUSDESCR");
                                    if (status != null && (status.contains("Permission") && status.contains("denied"))) {
                                        fRet.Result = true;
                                        fRet.status = "1";
                                        fRet.Description = "Permission denied!";
                                        XLog.logINFOToFile("ApiBase", "682 Permission denied!");
                                        return fRet;
                                    }
                                }
                            }

                            if (getNetworkStream) {
                                // The connection stays open for the caller, because the finally
                                // block skips the disconnect while downloadingStream is set.
                                // ObjValue carries the content length as text.
                                downloadingStream = responseStream;// the caller reads and closes it

                                fRet.Result = true;
                                fRet.Description = "Get network stream successfully.";
                                fRet.ObjValue = String.valueOf(totalLen);
                                return fRet;
                            }

                            // The caller's stream is wrapped so that each chunk is checked,
                            // recorded against the transfer task and reported.
                            InternalOutputStream internalOutStream = new InternalOutputStream(outputStream, totalLen, url_String);

                            int readLen;

                            // 1024 * 512 gives a 524288-byte chunk buffer.
                            byte[] buffer = new byte[1024 * 512];
                            long total = 0;
                            // The outer loop copies until the number of bytes read reaches the
                            // Content-Length. Each pass first fills the buffer as far as it can.
                            while (total < totalLen) {
                                Date sdate = new Date();

                                // fill the buffer until it is full, the stream ends or the task is cancelled
                                readLen = 0;
                                while (true) {
                                    // A read of -1 at end of stream, or of 0, ends the fill. A
                                    // cancel also ends it, after the bytes just read have been
                                    // counted.
                                    int read = responseStream.read(buffer, readLen, 1024 * 512 - readLen);
                                    if (read <= 0)
                                        break;
                                    readLen += read;
                                    total += read;
                                    if ((mIProgressHandler != null) && (mIProgressHandler.IfCancelled()))
                                        break;
                                }

                                Date readDate = new Date();

                                try {
                                    // Failures are told apart by their exception text. "The file
                                    // has been damaged…" becomes 10001, "Download task is
                                    // canceled." becomes 10003 and a missing part file becomes
                                    // 10004. Any other text leaves the status empty.
                                    internalOutStream.write(buffer, 0, readLen, "");
                                } catch (Exception e) {
                                    fRet.Result = false;
                                    fRet.Description = e.getMessage();
                                    XLog.logINFOToFile("ApiBase", "759::" + e.getMessage());
                                    if (fRet.Description.startsWith("The file has been damaged")) {
                                        fRet.status = "10001";
                                    }
                                    if (fRet.Description.contains("Download task is canceled.")) {
                                        fRet.status = "10003";
                                    }
                                    if (fRet.Description.contains("Download part file is not exists!")) {
                                        fRet.status = "10004";
                                    }
                                    responseStream.close();
                                    return fRet;
                                } finally {
                                    // InternalOutputStream does not override close(), so this
                                    // calls the no-op OutputStream.close() after each chunk. The
                                    // buffered and caller streams are not closed here.
                                    internalOutStream.close();
                                }

                                Date edate = new Date();
                                // These timings are only used for the debug log line below.
                                long stime = edate.getTime() - sdate.getTime();
                                long rtime = readDate.getTime() - sdate.getTime();
                                long wtime = edate.getTime() - readDate.getTime();

                                if (stime > 0) {
                                    Log.d("flag download Content-", "ReadLenth = " + readLen + " Read Time: " + rtime + " Write Time: " + wtime + " all timeGap: " + stime + " speed:" + ((((readLen) / stime * 1.0)) * 1000) + "B/s");
                                }

                                // A cancel detected after a chunk has been written returns status
                                // "3" and closes the reply stream.
                                if (mIProgressHandler != null) {
                                    if (mIProgressHandler.IfCancelled()) {
                                        fRet.Result = false;
                                        fRet.status = "3";
                                        fRet.Description = "The request has been cancelled.";
                                        responseStream.close();
                                        return fRet;
                                    }
                                }
                            }
                            responseStream.close();
                            if (SendMessageToUI != null) {
                                Message newMsg = new Message();
                                newMsg.what = 101;
                            }
                            // On completion the description comes from mapResults. On this path
                            // the map is filled only when the length was unknown.
                            fRet.Result = true;
                            if (mapResults != null) {
                                fRet.Description = mapResults.get("RETURN_STATUSDESCR");
                            }
                            fRet.ObjValue = String.valueOf(totalLen);
                        } catch (Exception ex) {
                            fRet.Result = false;
                            XLog.logINFOToFile("ApiBase", "Download file error!");
                            fRet.Description = "Download file error!";
                        }
                    } else {
                        Log.e("test87", "get response, then parse data");
                        // The reply is buffered and marked, then tried as gzip. The
                        // GZIPInputStream constructor reads the gzip header and throws an
                        // IOException when the magic bytes are missing; reset then rewinds to the
                        // mark and the plain bytes are parsed.
                        if (uri != null && uri.getQuery() != null && uri.getQuery().contains("drivehqzip=true")) {
                            // fall back to the plain stream when the response is not gzipped
                            InputStream zipProbeStream = new BufferedInputStream(httpURLConnection.getInputStream());
                            zipProbeStream.mark(10);
                            try {
                                parseResponseIntoMaps_huc(new GZIPInputStream(zipProbeStream));
                            } catch (IOException e) {
                                zipProbeStream.reset();
                                parseResponseIntoMaps_huc(zipProbeStream);
                            }
                        } else {
                            parseResponseIntoMaps_huc(httpURLConnection.getInputStream());
                        }

                        // Non-upload requests succeed as soon as they are parsed. Uploads succeed
                        // only if the writer marked every file byte as sent.
                        fRet.Result = uploadStream == null || contentProcessor.getReadBlockFinish();

                        // Each parsed reply stores the current time as lastactivetime in the
                        // CameraFTPViewer preferences, whatever the app name is.
                        if (ApplicationBase.getInstance().getApplicationContext() != null) {
                            SharedPreferences s = ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTPViewer", android.content.Context.MODE_PRIVATE);
                            android.content.SharedPreferences.Editor sharedata = s.edit();
                            long datetime = System.currentTimeMillis();
                            sharedata.putLong("lastactivetime", datetime);
                            sharedata.commit();
                        }
                    }
                } else {
                    // For a non-2xx reply the status is the HTTP code as text and the description
                    // is the reason phrase. A 404 gives status "404".
                    if (uploadStream != null && !contentProcessor.getReadBlockFinish()) {
                        fRet.Result = false;
                    }
                    fRet.status = "" + responseStatusCode;
                    fRet.Description = httpURLConnection.getResponseMessage();
                }
            } catch (ClientProtocolException e) {
                XLog.logINFOToFile("ApiBase", "847::" + e.getMessage());
                fRet.Description = e.getMessage();
                e.printStackTrace();
            } catch (SocketTimeoutException e1) {
                XLog.logINFOToFile("ApiBase", "851::" + e1.getMessage());
                fRet.Description = e1.toString();
                e1.printStackTrace();
            } catch (IOException ex) {
                XLog.logINFOToFile("ApiBase", "857::" + ex.getMessage());
                // Other I/O failures while reading the reply get the localized connection-failure
                // text.
                fRet.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect"));
                ex.printStackTrace();
            } catch (Exception ex) {
                XLog.logINFOToFile("ApiBase", "861::" + ex.getMessage());
                fRet.Description = ex.toString();
                ex.printStackTrace();
            } finally {
                XLog.logINFOToFile("ApiBase", "865:: finally inner");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            XLog.logINFOToFile("ApiBase", "869::" + ex.getMessage());
            XLog.logINFOToFile("ApiBase", "catch outer 1");
            fRet.Description = ex.toString();
        } finally {
            // In network-stream mode the connection is left open only when a stream was handed
            // out, so it stays readable. The caller then owns it.
            if (httpURLConnection != null && (!getNetworkStream || (downloadingStream == null && uploadingStream == null))) {
                httpURLConnection.disconnect();
            }
        }
        System.gc();
        return fRet;
    }

    /**
     * Writes downloaded chunks to the caller's stream through a BufferedOutputStream. It checks
     * that the first chunk is file data and not a status reply, then tracks the transfer task in
     * the database and reports progress. As an inner class it shares fRet, progressInfo,
     * SendMessageToUI and ProgressID with the enclosing request.
     */
    class InternalOutputStream extends OutputStream {
        BufferedOutputStream internalOutStream = null;
        /**
         * Running byte count for this download. A value of 0 marks the first chunk, which gets the
         * content check.
         */
        long totalLoaded = 0;
        String urlsString;
        long contentLength;

        InternalOutputStream(OutputStream outputStream, long totalLen, String urls) {
            internalOutStream = new BufferedOutputStream(outputStream);
            contentLength = totalLen;
            urlsString = urls;
        }

        @Override
        public void write(int oneByte) throws IOException {
            return;
        }

        public void write(byte[] buffer, int offset, int count, String strSub) throws Exception {
            // The first chunk fails if it is empty. It also fails if the buffer text holds
            // RETURN_STATUS at any index above 0: that status is parsed, and the status becomes
            // 10001. The whole buffer is turned into text, not just the bytes read.
            if (totalLoaded == 0) {
                if (count <= 0) {
                    fRet.Result = false;
                    fRet.Description = "Download file error!";
                    XLog.logINFOToFile("ApiBase", "927:: Download file error!");
                } else {
                    // the server answered with a status message instead of file content
                    String jsonStr = new String(buffer);
                    int rest = jsonStr.indexOf("RETURN_STATUS");
                    if (rest > 0) {
                        parseResult(jsonStr);
                        fRet.Result = false;
                        fRet.status = "10001";
                        fRet.Description = "Download file error!";
                        XLog.logINFOToFile("ApiBase", "917:: Download file error!");
                    } else fRet.Result = true;
                }

                // The message starts with "The file has been damaged", which the download loop
                // maps to status 10001.
                if (!fRet.Result) {
                    XLog.logINFOToFile("ApiBase", "The file has been damaged or can not be found on server!");
                    throw new Exception("The file has been damaged or can not be found on server!");
                }
            }

            totalLoaded += count;

            try {
                internalOutStream.write(buffer, offset, count);
                internalOutStream.flush();
                if (transferTask != null) {
                    // The task row is looked up again for every chunk. A missing row means the
                    // task was deleted, and the resulting "Download task is canceled." becomes
                    // status 10003.
                    TransferTaskData ttd = transferFileDBOperate.getTransferTaskWithTaskID(transferTask.getTaskID());
                    if (ttd == null) {
                        throw new Exception("Download task is canceled.");
                    } else {
                        // While the byte count differs from the row's file size, destFolder + "/"
                        // + name + ".part" must exist. The name is the part of the path after the
                        // last backslash.
                        if (totalLoaded != ttd.getFileSize()) {
                            String filename = ttd.getFilePath().substring(transferTask.getFilePath().lastIndexOf("\\") + 1);
                            String targetPath = ttd.getDestFolderPath() + "/";
                            String pathString = targetPath + filename + ".part";

                            if (!new File(pathString).exists()) {
                                fRet.Result = false;
                                fRet.status = "10004";
                                fRet.Description = "Download part file is not exists!";
                                throw new Exception("Download part file is not exists!");
                            }
                        }
                    }

                    // The stored transferred size grows by this chunk's byte count and is written
                    // back to the database.
                    transferTask.setTransferredSize(ttd.getTransferredSize() + count);
                    transferFileDBOperate.update(transferTask);
                }
            } catch (IOException e) {
                e.printStackTrace();
                XLog.logINFOToFile("ApiBase", e.getMessage());
                throw e;
            }

            // TotalSize and Loaded come from the lowercased URL's filesize and startbyte values,
            // not from the bytes received. Long.parseLong throws NumberFormatException if either
            // key is absent.
            if (SendMessageToUI != null) {
                Message m = SendMessageToUI.obtainMessage();
                m.what = 100;
                Bundle bl = new Bundle();
                Map<String, String> urlMap = parseString(urlsString.toLowerCase());
                long contentLength = Long.parseLong(urlMap.get("filesize"));
                long startByte = Long.parseLong(urlMap.get("startbyte"));
                bl.putLong("TotalSize", contentLength);
                bl.putLong("Loaded", startByte);
                bl.putString("ProgressID", ProgressID);
                m.setData(bl);
                SendMessageToUI.sendMessage(m);
            }

            // doneSize carries only this chunk's byte count. totalSize is the Content-Length.
            if (mIProgressHandler != null) {
                progressInfo.taskID = StringUtil.StrToLong(ProgressID);
                progressInfo.doneSize = count;
                progressInfo.totalSize = contentLength;
                UpdateProgress();
                // The exception is thrown and caught here, so a cancel is only logged. The
                // download loop then sees IfCancelled and returns status "3".
                if (mIProgressHandler.IfCancelled()) {
                    try {
                        throw new Exception("The download task has been cancelled");
                    } catch (Exception e) {
                        e.printStackTrace();
                        XLog.logINFOToFile("ApiBase", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Disconnects on a new thread, so a read or write blocked in RealRequest on another thread
     * ends with an error. RealRequest reports that error as a failed result. Without a connection
     * the call does nothing.
     */
    @Override
    public void abort() {
        if (this.httpURLConnection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    httpURLConnection.disconnect();
                }
            }).start();
            XLog.logINFOToFile("ApiBase", "APIBase. abort : isAborted=");
        }
    }

    /**
     * Each subclass builds its URI and body, calls SendRequestToServer and turns the
     * FuncResult<String> into its own result type.
     */
    public abstract FuncResult<T> StartRequest();

}
