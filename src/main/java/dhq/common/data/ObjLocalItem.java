package dhq.common.data;

/** A file or folder of the device's storage (DataSource LocalStorage). */
public class ObjLocalItem extends ObjItem {
    public ObjLocalItem() {
        DataSource = DataSourceType.LocalStorage;
    }
}
