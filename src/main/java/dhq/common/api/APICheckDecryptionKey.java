package dhq.common.api;

import java.io.ByteArrayOutputStream;

import dhq.common.data.FuncResult;

/** Reads the first bytes (the encryption header) of a cloud file to check a decryption key against it. */
public class APICheckDecryptionKey extends APIBase<byte[]> {
    /** Length of the header an encrypted file starts with. */
    private static final int HEADER_SIZE = 128;

    private final long shareID;
    private final long objID;
    private final String params;

    /** params names the file ("filepath=..&Encrypt=true"). */
    public APICheckDecryptionKey(long shareID, long objID, String params) {
        this.shareID = shareID;
        this.objID = objID;
        this.params = params;
    }

    /** The file's first HEADER_SIZE bytes (fewer for a shorter file) in ObjValue; status "404" when the file is gone. */
    public FuncResult<byte[]> getHeadBytes() {
        String query = params + (shareID > 0 ? "&share=true" + Param("shareID", shareID) : "")
                + (objID != 0 ? Param("objID", objID) : "")
                + "&startByte=0&numBytes=" + HEADER_SIZE + "&fileSize=" + HEADER_SIZE;
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        FuncResult<String> sent = SendApi("API_Download", true, query, head);
        FuncResult<byte[]> result = new FuncResult<>();
        result.Result = sent.Result && !mapResults.containsKey("RETURN_STATUS");
        result.status = sent.status;
        result.Description = sent.Description;
        if (result.Result) {
            result.ObjValue = head.toByteArray();
        } else if (mapResults.containsKey("RETURN_STATUSDESCR")) {
            result.Description = mapResults.get("RETURN_STATUSDESCR");
        }
        return result;
    }

    @Override
    public FuncResult<byte[]> StartRequest() {
        return getHeadBytes();
    }
}
