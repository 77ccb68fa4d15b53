package dhq.common.api;

import dhq.common.data.FuncResult;

/** Asks the server whether the user should be asked to rate the app. */
public class APICheckComment extends APIBase<String> {
    public APICheckComment(String appVersion) {
    }

    @Override
    public FuncResult<String> StartRequest() { /* STUB */ return null; }
}
