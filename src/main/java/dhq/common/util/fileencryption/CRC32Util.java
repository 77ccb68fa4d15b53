package dhq.common.util.fileencryption;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/** CRC32 checksums (of encryption passwords and paths). */
public class CRC32Util {
    /** The CRC32 of the text's UTF-8 bytes (0 .. 2^32-1). */
    public static long GetCheckSum(String text) {
        CRC32 crc = new CRC32();
        if (text != null) {
            crc.update(text.getBytes(StandardCharsets.UTF_8));
        }
        return crc.getValue();
    }
}
