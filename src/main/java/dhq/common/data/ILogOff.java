package dhq.common.data;

/** The main screen while the user is logged on: told to cancel its running tasks when the session ends. */
public interface ILogOff {
    void cancelAllTask();
}
