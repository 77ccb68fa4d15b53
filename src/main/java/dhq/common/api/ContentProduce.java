package dhq.common.api;

import java.io.IOException;
import java.io.OutputStream;

/** Writes a request body (an upload) to the connection; records whether the whole file was read. */
public abstract class ContentProduce {
    /** True once the whole upload stream has been read and written. */
    protected boolean readBlockFinish;

    public abstract void writeTo(OutputStream out) throws IOException;

    public boolean getReadBlockFinish() {
        return readBlockFinish;
    }
}
