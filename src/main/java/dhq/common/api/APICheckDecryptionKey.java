package dhq.common.api;

import dhq.common.data.FuncResult;

/** Reads the first bytes (the encryption header) of a cloud file to check a decryption key against it. */
public class APICheckDecryptionKey extends APIBase<byte[]> {
    private final long shareID;
    private final long objID;
    private final String params;

    public APICheckDecryptionKey(long shareID, long objID, String params) {
        this.shareID = shareID;
        this.objID = objID;
        this.params = params;
    }

    /** The file's header bytes in ObjValue. */
    public FuncResult<byte[]> getHeadBytes() { /* STUB */ return null; }

    @Override
    public FuncResult<byte[]> StartRequest() {
        return getHeadBytes();
    }
}
