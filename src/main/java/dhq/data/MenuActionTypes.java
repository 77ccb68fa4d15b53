package dhq.data;

/** Actions a dialog reports back to its activity (DialogFragmentDataCallbackWithActions). */
public enum MenuActionTypes {
    confirmCreate
}
