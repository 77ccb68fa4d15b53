package dhq.common.itface;

import dhq.common.data.TransferTaskData;

/** TODO-DOC interface (implemented by FileFolderList, TransFragment, TransferTaskListBase) (e.g. by FileFolderList — dhq/filemanagerforandroid/FileFolderList.10.java:62 (class also has other missing supertypes: ILogOff) */
public interface TransferTaskListInterface {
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
