/*
 * Callback through which a dialog fragment reports a chosen menu action and its row position.
 */
package dhq.InterFace;

import dhq.data.MenuActionTypes;

public interface DialogFragmentDataCallbackWithActions {
	public void doAction(MenuActionTypes actionType, int position);
}
