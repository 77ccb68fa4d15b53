package dhq.common.data;

/**
 * Result of an operation (mostly a server call): success flag, server status code, message and the
 * returned value.
 */
public class FuncResult<T> {
    public boolean Result;
    /** Status code the server answered (e.g. "0", "63"), or null. */
    public String status;
    /** Message for the user or the error text. */
    public String Description;
    public T ObjValue;

    public FuncResult() {
    }
}
