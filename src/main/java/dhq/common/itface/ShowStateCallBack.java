package dhq.common.itface;

/**
 * Callback with the new connection state (e.g. 0 when the network changed); implementers refresh their UI for it.
 */
public interface ShowStateCallBack {
     public void stateChange(int state);
}
