package dhq.common.api;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;

import dhq.common.data.FuncResult;
import dhq.common.util.StringUtil;
import dhq.common.util.xlog.XLog;

/**
 * Uploads a file (or a stream) into a cloud folder (API_Upload) in chunks: each chunk is one
 * multipart POST with offset, bytes and fileSize in the query; the server keeps "name.part" until
 * the last chunk. Starting at an offset other than 0 resumes a ".part" on the server (status 21 when
 * its length differs; 13 when the folder is missing). ObjValue is the new file's id.
 */
public class APIUpload extends APIBase<Long> {
    /** Upload speed (KB/s) the transport measured; it sizes the chunks. */
    public static long uploadSpeedRateFlag;

    private final String destFolderPath;
    private final String fileName;
    private final File file;
    private final InputStream stream;
    private final long fileSize;
    private final long startPos;
    private final boolean overwrite;

    /** Uploads file as destFolderPath\fileName from byte startPos. */
    APIUpload(String destFolderPath, String fileName, File file, long startPos, boolean overwrite) {
        this.destFolderPath = destFolderPath;
        this.fileName = fileName;
        this.file = file;
        this.stream = null;
        this.fileSize = file.length();
        this.startPos = startPos;
        this.overwrite = overwrite;
    }

    /** Uploads fileSize bytes of stream as destFolderPath\fileName; the stream stands at byte 0, startPos bytes are skipped. */
    APIUpload(String destFolderPath, String fileName, InputStream stream, long fileSize, long startPos, boolean overwrite) {
        this.destFolderPath = destFolderPath;
        this.fileName = fileName;
        this.file = null;
        this.stream = stream;
        this.fileSize = fileSize;
        this.startPos = startPos;
        this.overwrite = overwrite;
    }

    /** 512 KiB, 1 MiB or 2 MiB by the measured speed. */
    private byte[] getBufferLevel() {
        int kb = uploadSpeedRateFlag <= 300 ? 512 : uploadSpeedRateFlag <= 600 ? 1024 : 2048;
        return new byte[1024 * kb];
    }

    @Override
    public FuncResult<Long> StartRequest() {
        FuncResult<Long> result = new FuncResult<>();
        CusFileInputStream_HD finput = null;
        try {
            Date modify = file != null ? new Date(file.lastModified()) : new Date();
            String url = GetBaseUrlwithSession(false, Res("API_Upload")) + Param("folderpath", destFolderPath)
                    + Param("uploadresetname", fileName) + (overwrite ? "&overwrite=true" : "")
                    + Param("modifytime", StringUtil.DateToStr(StringUtil.LocalDateToUTC(modify)));
            long offset = startPos;
            if (file != null) {
                finput = new CusFileInputStream_HD(offset, false, file);
            } else {
                long skipped = 0;
                while (skipped < offset) {
                    long n = stream.skip(offset - skipped);
                    if (n <= 0) {
                        if (stream.read() < 0) throw new IOException("stream ended before " + offset);
                        n = 1;
                    }
                    skipped += n;
                }
            }
            do {
                byte[] buffer = getBufferLevel();
                int read = fill(finput, buffer, (int) Math.min(buffer.length, Math.max(0, fileSize - offset)));
                URI uri = new URI(url + "&offset=" + offset + "&bytes=" + read + "&fileSize=" + fileSize);
                CustomFileStream cfs = new CustomFileStream(new ByteArrayInputStream(buffer, 0, read), read, fileName);
                cfs.totalFileSize = fileSize;
                mapResults.clear();
                FuncResult<String> sent = SendRequestToServer(uri, cfs, "", null, null);
                FuncResult<Long> chunk = ReplyResult(sent);
                if (!chunk.Result) {
                    XLog.logINFOToFile("APIUpload", fileName + " stopped at " + offset + ": " + chunk.status + " " + chunk.Description);
                    return chunk;
                }
                offset += read;
                if (finput != null) finput.setNowPos(offset);
                if (transferTask != null && transferFileDBOperate != null) {
                    transferTask.setTransferredSize(offset);
                    transferFileDBOperate.update(transferTask);
                }
                if (read == 0) break;
            } while (offset < fileSize);
            result.Result = true;
            result.status = "0";
            result.ObjValue = StringUtil.StrToLong(mapResults.get("RETURN_FILEID"));
        } catch (Exception e) {
            XLog.logINFOToFile("APIUpload", "upload error: " + e);
            result.Result = false;
            result.Description = e.toString();
        } finally {
            if (finput != null) {
                try {
                    finput.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /** Reads the next chunk, at most limit bytes, into buffer (all of them unless the data ends); the bytes read. */
    private int fill(CusFileInputStream_HD finput, byte[] buffer, int limit) throws IOException {
        int total = 0;
        while (total < limit) {
            int read;
            if (finput != null) {
                byte[] part = new byte[limit - total];
                read = finput.read(part);
                if (read > 0) System.arraycopy(part, 0, buffer, total, read);
            } else {
                read = stream.read(buffer, total, limit - total);
            }
            if (read <= 0) break;
            total += read;
        }
        return total;
    }
}
