package dhq.common.data;

/** A file opened from the cloud whose edited copy is saved back (uploaded) when it changes. */
public class FileSBItem {
    public String FilePath;
    public String DestFolderPath;
    public long modifyTime;
    public String OriFilePath;
    /** The cloud file's server time when it was opened (or last saved back). */
    public long serverModifyTime;
    public FileSBItem() {
    }
}
