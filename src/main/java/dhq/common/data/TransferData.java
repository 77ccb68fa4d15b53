package dhq.common.data;

import android.os.Handler;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FileFolderListADESBase.6.java:328) */
public class TransferData {
    public ObjItem DestObjItem;
    public Handler CallbackHandler;
    public TransferData.TransferDirection Direction;
    public ObjItem SourceObjItem;
    public TransferData() {
    }

    /** TODO-DOC enum (or constants holder) — constants: Upload (e.g. dhq/filemanagerforandroid/FileFolderListADESBase.6.java:343) */
    public static enum TransferDirection {
        Upload
        ;
    }
}
