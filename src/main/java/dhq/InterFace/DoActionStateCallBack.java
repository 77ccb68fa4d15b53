/*
 * Callback that receives an ActionStateEnum action, either alone or with any number of string
 * parameters.
 */
package dhq.InterFace;

/**
 * 回调机制
 *
 */
public interface DoActionStateCallBack {
	public void doWithAction(ActionStateEnum action);

	public void doWithActionWithString(ActionStateEnum action, String ... params);

}
