package dhq.common.api;

import dhq.common.data.FuncResult;

/** Reads the first bytes (the encryption header) of a cloud file to check a decryption key against it. */
public class APICheckDecryptionKey extends APIBase<byte[]> {
    public APICheckDecryptionKey(long shareID, long objID, String params) {
    }

    /** The file's header bytes in ObjValue. */
    public FuncResult<byte[]> getHeadBytes() { /* STUB */ return null; }

    @Override
    public FuncResult<byte[]> StartRequest() {
        return getHeadBytes();
    }
}
