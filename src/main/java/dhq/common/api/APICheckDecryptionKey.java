package dhq.common.api;

import dhq.common.data.FuncResult;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.6.java:355) */
public class APICheckDecryptionKey {
    public APICheckDecryptionKey(int i, int i2, String s) {
    }
    public FuncResult getHeadBytes() { /* STUB */ return null; }
}
