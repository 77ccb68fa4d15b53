/*
 * Single-method callback that asks the receiver to refresh.
 */
package dhq.InterFace;

public interface OperateCallback {
	public void refresh();
}
