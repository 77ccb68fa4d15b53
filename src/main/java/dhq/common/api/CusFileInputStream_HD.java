package dhq.common.api;

import java.io.File;
import java.io.IOException;

/** Reads a file in blocks from a position, for resumable (chunked) uploads. */
public class CusFileInputStream_HD {
    private final long startPos;
    private final boolean append;
    private final File file;

    public CusFileInputStream_HD(long startPos, boolean append, File file) {
        this.startPos = startPos;
        this.append = append;
        this.file = file;
    }

    public long length() { /* STUB */ return 0; }

    public void skip(long n) throws IOException { /* STUB */ }

    /** Sets the current read position (for progress). */
    public void setNowPos(long pos) { /* STUB */ }

    public int read(byte[] buffer) throws IOException { /* STUB */ return 0; }

    public void close() throws IOException { /* STUB */ }
}
