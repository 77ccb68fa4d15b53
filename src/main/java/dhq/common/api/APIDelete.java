package dhq.common.api;

import dhq.common.data.FuncResult;

/** Deletes folders and files on the server. */
public class APIDelete extends APIBase<Boolean> {
    public APIDelete(String[] folderPaths, String[] filePaths, String taskTag) {
    }

    @Override
    public FuncResult<Boolean> StartRequest() { /* STUB */ return null; }
}
