package dhq.common.util.fileencryption;

/** TODO-DOC class (e.g. dhq/base/FMActivityBase.7.java:428) */
public class HeaderInfo {
    public long dwCRCPSW;
    public HeaderInfo() {
    }
    public boolean ParseHeader(byte[] bytes) { /* STUB */ return false; }
}
