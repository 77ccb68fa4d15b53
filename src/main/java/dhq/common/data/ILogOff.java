package dhq.common.data;

/** TODO-DOC interface (implemented by FileFolderList) (e.g. by FileFolderList — dhq/filemanagerforandroid/FileFolderList.10.java:62 (class also has other missing supertypes: ILogOff) */
public interface ILogOff {
    void cancelAllTask(); // ?OVERRIDE-MULTI
    void checkNetAndupDateTopState(); // ?OVERRIDE-MULTI
    void clearGlobalProgress(); // ?OVERRIDE-MULTI
    void clearList(TransferTaskData transferTaskData); // ?OVERRIDE-MULTI
    void enableOperation(); // ?OVERRIDE-MULTI
    void pausedTheCurrentTask(); // ?OVERRIDE-MULTI
    void refreshProgress(); // ?OVERRIDE-MULTI
    void setCurTransferTask(TransferTaskData transferTaskData); // ?OVERRIDE-MULTI
    void stateChange(int i); // ?OVERRIDE-MULTI
}
