package dhq.common.data;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FavoriteList.java:331) */
public class FavoriteItem {
    public String customName;
    public String path;
    public String name;
    public int ifSynced;
    public String CreateTime;
    public int appType;
    public long customId;
    public int favoriteFrom;
    public FavoriteItem() {
    }
}
