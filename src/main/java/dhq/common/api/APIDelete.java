/*
 * Deletes cloud folders and files in one server call: each path becomes its own URL-encoded
 * "folder" or "file" parameter, and the reply's status decides the outcome.
 */
package dhq.common.api;

import dhq.common.data.FuncResult;

/** Deletes folders and files on the server (API_Delete); ObjValue true when all were deleted. */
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
    public FuncResult<Boolean> StartRequest() {
        StringBuilder params = new StringBuilder();
        if (folderPaths != null) {
            for (String path : folderPaths) params.append(Param("folder", path));
        }
        if (filePaths != null) {
            for (String path : filePaths) params.append(Param("file", path));
        }
        // A null taskTag still sends "&toCCCID=" with an empty value, because Param encodes null
        // as "".
        params.append(Param("toCCCID", taskTag));
        FuncResult<Boolean> result = ReplyResult(SendApi("API_Delete", true, params.toString(), null));
        // True only when the server answered RETURN_STATUS "0".
        result.ObjValue = result.Result;
        return result;
    }
}
