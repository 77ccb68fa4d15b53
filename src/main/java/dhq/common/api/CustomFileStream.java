package dhq.common.api;

import java.io.InputStream;

/** A stream to upload with its length and file name. */
public class CustomFileStream {
    private final InputStream inputStream;
    private final long length;
    private final String name;
    /** Size of the whole file when this stream is a part of it. */
    public long totalFileSize;

    public CustomFileStream(InputStream inputStream, long length, String name) {
        this.inputStream = inputStream;
        this.length = length;
        this.name = name;
    }

    public InputStream GetInputStream() {
        return inputStream;
    }

    public long length() {
        return length;
    }

    public String getName() {
        return name;
    }
}
