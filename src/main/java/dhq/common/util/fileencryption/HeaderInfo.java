package dhq.common.util.fileencryption;

/** The header of an encrypted file: parsed from its first bytes, with the password's CRC (dwCRCPSW). */
public class HeaderInfo {
    public long dwCRCPSW;
    public HeaderInfo() {
    }
    public boolean ParseHeader(byte[] bytes) { /* STUB */ return false; }
}
