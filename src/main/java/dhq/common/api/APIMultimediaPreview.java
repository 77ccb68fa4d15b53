package dhq.common.api;

/** Preview (streaming) of cloud media. */
public class APIMultimediaPreview {
    /** Id of the file whose preview copy is being made. */
    public static long copyfileID;
}
