/*
 * Uploads one local file to a server drop-box endpoint in chunks and returns the server's file ID
 * as a Long. StartRequest builds one query URI holding the session, drop-box ID, subfolder,
 * optional overwrite flag and the file's UTC modify time. It then reads the file one buffer at a
 * time and sends each chunk, tagged with offset, bytes and fileSize, through the inherited
 * SendRequestToServer. A failed chunk is retried with growing delays, and certain statuses end the
 * loop early. The final outcome comes from the RETURN_STATUS and RETURN_FILEID entries of the
 * inherited mapResults.
 */
package dhq.common.api;

import android.util.Log;

import dhq.common.data.FMSettings;
import dhq.common.data.FuncResult;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CheckRemoteServer;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;
import dhq.common.util.TransferTaskManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class APIUpload_Dropbox extends APIBase<Long> {
    private final String nameTimeStrFolder;
    private final File mInputFile;
    private final boolean mOverwrite;
    /**
     * Static, so every instance shares it; it picks the chunk size in getBufferLevel, and its
     * starting value of 600 selects 1 MiB chunks.
     */
    static long uploadSpeedRateFlag=600;

    public APIUpload_Dropbox(String nameTimeStrFolder, File file, boolean overwrite)
    {
        mInputFile = file;
        mOverwrite = overwrite;
        this.nameTimeStrFolder=nameTimeStrFolder;
    }

    /**
     * Maps the flag to a size in KiB and allocates a new array on each call: up to 300 gives 512
     * KiB, up to 600 gives 1024 KiB (1,048,576 bytes), and anything higher gives 2048 KiB.
     */
    private byte[] getBufferLevel() {
        byte[] bufferArray;
        int bufferSize;
        if(uploadSpeedRateFlag <= 300) {
            bufferSize = 512;
        }
        else if(uploadSpeedRateFlag <=600)
        {
           bufferSize = 1024;
        }
        else
            bufferSize =2048;
        bufferArray = new byte[1024 *bufferSize];
        return bufferArray;
    }

    public FuncResult<Long> StartRequest()
    {
        FuncResult<Long> result = new FuncResult<Long>();

        CusFileInputStream_HD finput = null;
        try {
            String uri = super.GetBaseUrlwithSession(false, ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_UpToDropBox")));

            // Packages whose name contains "viewer" discard the base URL and build the full query
            // by hand, using the first host if CheckRemoteServer reports it reachable and the
            // second host otherwise.
            if(ApplicationBase.getInstance().getPackageName().toLowerCase().contains("viewer")) {
                if(CheckRemoteServer.hostUseAble("www.filestore.example"))
                    uri =  this.GetHttp() + "www.filestore.example" + (ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_UpToDropBox"))) +
                        "?sesID=" + ApplicationBase.getInstance().sessionID + "&dropboxID=" + "YOUR_DROPBOX_ID" + "&Name=" + URLEncoder.encode("AndroidUser", "UTF-8") + "&Subfolder=" + nameTimeStrFolder +
                        "&uniqueID=" + "YOUR_UNIQUE_ID";
                else
                    uri =  this.GetHttp() + "mirror.filestore.example" + (ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_UpToDropBox"))) +
                        "?sesID=" + ApplicationBase.getInstance().sessionID + "&dropboxID=" + "YOUR_DROPBOX_ID" + "&Name=" + URLEncoder.encode("AndroidUser", "UTF-8") + "&Subfolder=" + nameTimeStrFolder +
                        "&uniqueID=" + "YOUR_UNIQUE_ID";
            }
            else
                uri=uri+ "&dropboxID="
                        +  FMSettings.getReturnSupportdropboxid() +"&Name="+ URLEncoder.encode("AndroidUser", "UTF-8")+"&Subfolder="+nameTimeStrFolder+"&uniqueID="+ "YOUR_UNIQUE_ID";
            // The overwrite parameter is sent only when requested; when it is absent, the server's
            // default applies.
            if(mOverwrite==true)
                uri+="&overwrite=true";
            Date tmpDate = new Date();
            tmpDate.setTime(this.mInputFile.lastModified());
            // The file's lastModified time is converted to UTC text and URL-encoded. URLEncoder
            // writes spaces as '+', and the next line turns them into %20 (a literal '+' was
            // already encoded as %2B, so only spaces change).
            String UTCTime = StringUtil.DateToStr(StringUtil.LocalDateToUTC(tmpDate));
            UTCTime = URLEncoder.encode(UTCTime, "utf-8");
            UTCTime = UTCTime.replace("+", "%20");
            uri += "&modifytime="+ UTCTime;
            long fileupoffset, fileupBytes;

            // Upload always starts at offset 0, and skip and setNowPos keep the stream's position
            // in step with fileupoffset.
            finput=new CusFileInputStream_HD(fileupoffset=0,false,mInputFile);
            FuncResult sent = null;
            long bufferLen = finput.length();
            Log.d("Trans", "Start=" + fileupoffset + " fileSize=" + bufferLen);
            Date startTime = new Date();
            finput.skip(fileupoffset);
            finput.setNowPos(fileupoffset);
            byte[] sourceByte;
            // The buffer is never empty, so the loop ends on a break or when read returns -1 at
            // end of file.
            while ((sourceByte = getBufferLevel()).length != 0 && (fileupBytes = finput.read(sourceByte)) != -1) {
                // Only the bytes actually read are wrapped. If each read fills the buffer, a
                // 2,500,000-byte file with 1 MiB chunks goes out as 1,048,576, 1,048,576 and
                // 402,848 bytes at offsets 0, 1,048,576 and 2,097,152.
                InputStream sbs = new ByteArrayInputStream(sourceByte, 0, (int)(fileupBytes));
                String upuri = uri+"&offset="+fileupoffset+"&bytes="+fileupBytes+"&fileSize="+bufferLen;
                URI uu = new URI(upuri);
                CustomFileStream cfs = new CustomFileStream(sbs, fileupBytes, this.mInputFile.getName());
                TransferTaskManager transTskManager = ApplicationBase.getInstance().transTskManager;
                /* send http request to check state  */
                if(transTskManager!=null)
                {
                    // The transfer manager's top state is refreshed both before and after each
                    // send, so progress display tracks the request.
                    ApplicationBase.getInstance().transTskManager.upDateTheTopState();
                }
                LogUtil.log("before Apiupload sender");
                sent = SendRequestToServer(uu,cfs,"",null,null,null);
                LogUtil.log("after Apiupload sender");
                TransferTaskManager transTskManager2 = ApplicationBase.getInstance().transTskManager;
                /* send http request end to check state  */
                if(transTskManager2!=null)
                {
                    ApplicationBase.getInstance().transTskManager.upDateTheTopState();
                }
                // Status "13" or "21" stops the upload and is copied into result.status;
                // sent.Result is forced false, so the code below returns early with
                // sent.Description.
                if (sent.status != null) {
                    if (sent.status.equalsIgnoreCase("13")) {
                        sent.Result = false;
                        result.status = "13";
                        break;
                    }
                }
                if (sent.status != null) {
                    if (sent.status.equalsIgnoreCase("21")) {
                        sent.Result = false;
                        result.status = "21";
                        break;
                    }
                }
                if (sent.status != null) {
                    // Status "3" stores state 1 on the transfer task, persists it when a DB helper
                    // exists, and stops without retrying.
                    if (sent.status.equals("3")) {
                        if(transferTask!=null) {
                            transferTask.setState(1);
                            if(transferFileDBOperate!=null) {
                                transferFileDBOperate.update(transferTask);
                            }
                            Log.d("Trans", "user canceled has write to db");
                        }
                        Log.d("Trans", "user canceled");
                        break;
                    }
                }
                // The offset moves forward only after the server accepts the chunk, so a retried
                // chunk keeps its original offset in upuri.
                if (sent.Result) {
                    fileupoffset = fileupoffset + fileupBytes;
                    finput.setNowPos(fileupoffset);
                }
                // resend the chunk until it is accepted or the retries run out
                int step = 1;
                // Both branches of the retry loop share step, and each sleep lasts step*2000 ms,
                // giving 2 s, 4 s, 6 s and so on. With no network nothing is resent and the loop
                // gives up after 100 sleeps. With a network, the same chunk is resent after each
                // sleep, up to 29 times, and the loop gives up once step passes 30.
                boolean retryExhausted = false;
                while (true) {
                    if (sent.Result) {
                        break;
                    }
                    LogUtil.log(" begin 264");
                    if (sent.status != null && sent.status.equals("3")) {
                        LogUtil.log(" retry 267");
                        break;
                    }
                    LogUtil.log("retry 268::retryTimes" + step);

                    if (!NetworkManager.GetInternetState()) {
                        LogUtil.log("API retry Scene one ");
                        LogUtil.log("retry 270::retryTimes" + step);
                        TimeUnit.MILLISECONDS.sleep(step * 2000);
                        LogUtil.log(" retry 272");
                        step++;
                        if (step > 100) {
                            retryExhausted = true;
                            break;
                        }
                    } else {
                        LogUtil.log("API retry Scene two");
                        LogUtil.log("retry 281::retryTimes" + step);
                        TimeUnit.MILLISECONDS.sleep(step * 2000);
                        LogUtil.log("retry 283::retryTimes" + step);
                        step++;
                        if (step > 30) {
                            retryExhausted = true;
                            break;
                        }
                        // reset rewinds the ByteArrayInputStream to the start of the chunk (its
                        // default mark), so the resend carries the same bytes in a new
                        // CustomFileStream.
                        sbs.reset();
                        CustomFileStream cf = new CustomFileStream(sbs, fileupBytes, this.mInputFile.getName());
                        LogUtil.log("before Apiupload sender retry");
                        sent = SendRequestToServer(uu,cf,"",null,null,null);
                        LogUtil.log("after Apiupload sender retry" + sent.Result);
                        if (sent.Result) {
                            fileupoffset = fileupoffset + fileupBytes;
                            finput.setNowPos(fileupoffset);
                            LogUtil.log(" end 295");
                        }
                    }
                }
                // stop uploading when the retries ran out or the whole file has been sent
                if (retryExhausted || fileupoffset == bufferLen) {
                    // Stopping when the offset equals the file size avoids one more read;
                    // otherwise the loop reads the next chunk.
                    break;
                }
            }
            Date endTime = new Date();
            // Math.max keeps the divisor at least 1 ms. The bytes-per-ms value is integer-divided
            // first, so 2,500,000 bytes over 5000 ms gives 500, logged as about 488.28 KB/s.
            long tmpTimeGap = endTime.getTime() - startTime.getTime();
            Log.d("Sent Whole File---", "timeGap:" + tmpTimeGap + " bufferLen:" + bufferLen + " speed:" + ((bufferLen) / Math.max(tmpTimeGap, 1)) * 1.0 * 1000.0 / 1024.0 + "KB/s");
            // sent stays null only when the first read hit end of file, meaning an empty file. In
            // that case a single request with bytes=0 at offset 0 is still sent.
            if(sent==null) {
                int lastBytes = finput.read(sourceByte);
                if(lastBytes==-1) {
                    lastBytes = 0;
                    InputStream sbsTemp = new ByteArrayInputStream(sourceByte, 0, lastBytes);
                    String upuriTemp = uri+"&offset="+fileupoffset+"&bytes="+lastBytes+"&fileSize="+bufferLen;
                    URI uuTemp = new URI(upuriTemp);
                    CustomFileStream cfsTemp = new CustomFileStream(sbsTemp, lastBytes, this.mInputFile.getName());
                    LogUtil.log("318:: api upload");
                    sent = SendRequestToServer(uuTemp, cfsTemp, "", null, null, null);
                    LogUtil.log("320:: api upload");
                }
            }
            // A failed final send returns at once with its description, leaving ObjValue unset.
            if(sent!=null)
            {
                if (!sent.Result)
                {
                    LogUtil.log("API return false");
                    result.Result = sent.Result;
                    result.Description = sent.Description;
                    return result;
                }
            }
            transferFileDBOperate = new TransferTaskDBOperate(ApplicationBase.getInstance().getApplicationContext(), ApplicationBase.getInstance().GetCustomID());
            // Status "0" or "24" counts as success and parses RETURN_FILEID into ObjValue. Status
            // "8" returns 8L with an existing-file message. A missing status or any other status
            // fails with the last send's description.
            String rStatus = mapResults.get("RETURN_STATUS") ;
            if(rStatus==null)
            {
                result.Result = false;
                result.Description = sent.Description;
            }
            else if ( rStatus.equals("0") || rStatus.equals("24")) {
                result.Result = true;
                result.ObjValue = StringUtil.StrToLong(mapResults.get("RETURN_FILEID"));
            }
            else if(rStatus.equals("8"))
            {
                result.Result = false;
                result.ObjValue = 8L;
                result.Description = "Exists same file on server";
            }
            else
            {
                result.Result = false;
                result.Description = sent.Description;
            }
            return result;

        } catch (URISyntaxException e) {
            // A malformed chunk URI yields the localized connection-failure text. Any other
            // exception, including an interrupted sleep, is reported through e.toString(); in both
            // cases Result keeps the FuncResult default.
            result.Description = ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_FailedToConnect"));
            e.printStackTrace();
            LogUtil.log("391::" + e.getMessage());
        } catch (Exception e) {
            result.Description = e.toString();
            e.printStackTrace();
            LogUtil.log("395::" + e.getMessage());
            Log.d("Trans","file damaged");
        } finally {
            // The finally block closes the input stream on every exit, including the early returns
            // above.
            if (finput != null) {
                try {
                    finput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
