package dhq.common.api;

import dhq.common.data.FuncResult;

/** Asks the server whether the user should be asked to rate the app (ObjValue true: ask). */
public class APICheckComment extends APIBase<Boolean> {
    private final String appVersion;

    public APICheckComment(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public FuncResult<Boolean> StartRequest() {
        FuncResult<Boolean> result = ReplyResult(SendApi("API_CheckStoreComments", true, Param("version", appVersion), null));
        result.ObjValue = result.Result && "1".equals(mapResults.get("RETURN_VALUE"));
        return result;
    }
}
