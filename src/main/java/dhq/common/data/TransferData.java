package dhq.common.data;

import android.os.Handler;

/** A transfer to queue (TransferTaskManager.AddTransfer): source, destination, direction, callback handler. */
public class TransferData {
    public ObjItem SourceObjItem;
    public ObjItem DestObjItem;
    public TransferDirection Direction;
    public Handler CallbackHandler;

    public TransferData() {
    }

    public enum TransferDirection {
        Upload
    }
}
