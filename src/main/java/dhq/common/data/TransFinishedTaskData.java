package dhq.common.data;

/** A finished transfer (a row of the finished-transfer table). */
public class TransFinishedTaskData {
    public TransFinishedTaskData() {
    }
}
