/*
 * Plain mutable record of one file or folder: name, path, size, modified date, permission and
 * hidden flags, and selection state. It has no behavior.
 */
package dhq.data;

public class FileInfo {
    public String fileName;
    public String filePath;
    public boolean IsDir;
    public int Count;
    public boolean Selected;
    public long fileSize;
    public long ModifiedDate;
    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public long dbId;
}
