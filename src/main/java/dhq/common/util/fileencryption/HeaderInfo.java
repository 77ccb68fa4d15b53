package dhq.common.util.fileencryption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * The header at the start of an encrypted file (HEADER_SIZE = 128 bytes, big-endian): magic "FMENCRY1",
 * version, CRC32 of the password (dwCRCPSW, so a key can be checked without decrypting), key salt, cipher IV,
 * the plain length, the key derivation rounds, and a CRC32 of the fields before it; the rest is zero. The
 * encrypted content follows and has the plain file's length (AES in counter mode).
 */
public class HeaderInfo {
    public static final int HEADER_SIZE = 128;
    static final byte[] MAGIC = "FMENCRY1".getBytes(StandardCharsets.US_ASCII);
    static final int VERSION = 1;
    private static final int CHECKED_LENGTH = 60;

    public long dwCRCPSW;
    byte[] salt = new byte[16];
    byte[] iv = new byte[16];
    long plainLength;
    int rounds;

    public HeaderInfo() {
    }

    /** Reads the header from the first bytes of a file; false when they are not a valid header. */
    public boolean ParseHeader(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_SIZE) {
            return false;
        }
        if (!Arrays.equals(Arrays.copyOfRange(bytes, 0, MAGIC.length), MAGIC)) {
            return false;
        }
        ByteBuffer b = ByteBuffer.wrap(bytes, 0, HEADER_SIZE);
        b.position(MAGIC.length);
        int version = b.getInt();
        long crcPsw = b.getInt() & 0xffffffffL;
        byte[] s = new byte[16];
        byte[] v = new byte[16];
        b.get(s);
        b.get(v);
        long length = b.getLong();
        int r = b.getInt();
        long check = b.getInt() & 0xffffffffL;
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, CHECKED_LENGTH);
        if (version != VERSION || check != crc.getValue() || r <= 0 || length < 0) {
            return false;
        }
        dwCRCPSW = crcPsw;
        salt = s;
        iv = v;
        plainLength = length;
        rounds = r;
        return true;
    }

    /** The header's bytes. */
    byte[] toBytes() {
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE);
        b.put(MAGIC);
        b.putInt(VERSION);
        b.putInt((int) dwCRCPSW);
        b.put(salt);
        b.put(iv);
        b.putLong(plainLength);
        b.putInt(rounds);
        CRC32 crc = new CRC32();
        crc.update(b.array(), 0, CHECKED_LENGTH);
        b.putInt((int) crc.getValue());
        return b.array();
    }
}
