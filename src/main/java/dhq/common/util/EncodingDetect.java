package dhq.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

/** Guesses the text encoding of a file. */
public class EncodingDetect {
    /** How much of the file is looked at. */
    private static final int SAMPLE = 64 * 1024;

    /**
     * Java charset name of the file's text: by its byte-order mark ("UTF-8", "UTF-16LE", "UTF-16BE"), else
     * "UTF-8" when the bytes are valid UTF-8, "GBK" when they are valid GBK, otherwise "ISO-8859-1".
     */
    public static String getJavaEncode(String filePath) {
        byte[] buf = new byte[SAMPLE];
        int len = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            int n;
            while (len < SAMPLE && (n = in.read(buf, len, SAMPLE - len)) > 0) {
                len += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "UTF-8";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (len >= 3 && (buf[0] & 0xff) == 0xEF && (buf[1] & 0xff) == 0xBB && (buf[2] & 0xff) == 0xBF) {
            return "UTF-8";
        }
        if (len >= 2 && (buf[0] & 0xff) == 0xFF && (buf[1] & 0xff) == 0xFE) {
            return "UTF-16LE";
        }
        if (len >= 2 && (buf[0] & 0xff) == 0xFE && (buf[1] & 0xff) == 0xFF) {
            return "UTF-16BE";
        }
        byte[] sample = Arrays.copyOf(buf, len);
        // A sample cut off inside a multi-byte character is not held against the file.
        boolean cut = len == SAMPLE;
        if (decodes(sample, "UTF-8", cut)) {
            return "UTF-8";
        }
        if (decodes(sample, "GBK", cut)) {
            return "GBK";
        }
        return "ISO-8859-1";
    }

    private static boolean decodes(byte[] bytes, String charset, boolean cut) {
        int end = bytes.length;
        for (int drop = 0; drop <= (cut ? 3 : 0) && end - drop >= 0; drop++) {
            try {
                Charset.forName(charset).newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes, 0, end - drop));
                return true;
            } catch (CharacterCodingException e) {
                // try with the last bytes left out, or give up
            }
        }
        return false;
    }
}
