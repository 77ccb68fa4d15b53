package dhq.common.data;

/** A favorite folder or file of the user (path, custom name, sync state). */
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
