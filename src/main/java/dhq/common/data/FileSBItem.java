package dhq.common.data;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FileObserverService.java:146) */
public class FileSBItem {
    public String FilePath;
    public String DestFolderPath;
    public long modifyTime;
    public String OriFilePath;
    public FileSBItem() {
    }
}
