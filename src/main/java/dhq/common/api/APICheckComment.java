package dhq.common.api;

import dhq.common.data.FuncResult;

/** Asks the server whether the user should be asked to rate the app. */
public class APICheckComment extends APIBase<String> {
    private final String appVersion;

    public APICheckComment(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public FuncResult<String> StartRequest() { /* STUB */ return null; }
}
