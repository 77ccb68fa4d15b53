package dhq.data;

/**
 * Mutable holder with no checks; nothing here keeps type at 0 or 1.
 */
public class CacheFileFolderItem {
    public String path;  //AMobile WebDavfilePath
    public long objSize; //文件大小（K为单位）
    public int type; //0 文件夹 1 文件
    public boolean cacheSubs; //是否缓存所有子文件夹
}
