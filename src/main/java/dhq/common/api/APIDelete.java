package dhq.common.api;

import dhq.common.data.FuncResult;

/** Deletes folders and files on the server. */
public class APIDelete extends APIBase<Boolean> {
    private final String[] folderPaths;
    private final String[] filePaths;
    private final String taskTag;

    public APIDelete(String[] folderPaths, String[] filePaths, String taskTag) {
        this.folderPaths = folderPaths;
        this.filePaths = filePaths;
        this.taskTag = taskTag;
    }

    @Override
    public FuncResult<Boolean> StartRequest() { /* STUB */ return null; }
}
