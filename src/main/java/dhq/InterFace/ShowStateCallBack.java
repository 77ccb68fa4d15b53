package dhq.InterFace;

/**
 * Callback takes no arguments; implementers must fetch any new state themselves.
 */
public interface ShowStateCallBack {
     public void stateChange();
}
