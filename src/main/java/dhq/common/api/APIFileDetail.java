package dhq.common.api;

import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;

/** Gets the details of a cloud file by path (API_FileDetail); status 3 when it does not exist. */
public class APIFileDetail extends APIBase<ObjItem> {
    private final String path;

    public APIFileDetail(String path) {
        this.path = path;
    }

    @Override
    public FuncResult<ObjItem> StartRequest() {
        FuncResult<ObjItem> result = ReplyResult(SendApi("API_FileDetail", true, Param("filepath", path), null));
        if (result.Result) result.ObjValue = GetObjItem(mapResults, "");
        return result;
    }
}
