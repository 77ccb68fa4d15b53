package dhq.common.api;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a file in blocks from a position, for resumable (chunked) uploads. Reading starts at
 * startPos; skip(n) and setNowPos(n) move the next read to byte n of the file (setNowPos is called
 * with the offset the server accepted, so a block that was not accepted is read again).
 */
public class CusFileInputStream_HD {
    private final long startPos;
    private final boolean append;
    private final File file;
    private RandomAccessFile raf;
    /** Where the next read starts. */
    private long nowPos;

    public CusFileInputStream_HD(long startPos, boolean append, File file) {
        this.startPos = startPos;
        this.append = append;
        this.file = file;
        this.nowPos = startPos;
    }

    private RandomAccessFile open() throws IOException {
        if (raf == null) {
            raf = new RandomAccessFile(file, "r");
        }
        return raf;
    }

    public long length() {
        return file.length();
    }

    public void skip(long n) throws IOException {
        nowPos = n;
    }

    /** Sets the position the next read starts from (the offset the server has accepted). */
    public void setNowPos(long pos) {
        nowPos = pos;
    }

    /** Reads the next block from the current position; -1 at the end of the file. */
    public int read(byte[] buffer) throws IOException {
        RandomAccessFile f = open();
        if (f.getFilePointer() != nowPos) f.seek(nowPos);
        int read = f.read(buffer);
        if (read > 0) nowPos += read;
        return read;
    }

    public void close() throws IOException {
        if (raf != null) {
            raf.close();
            raf = null;
        }
    }
}
