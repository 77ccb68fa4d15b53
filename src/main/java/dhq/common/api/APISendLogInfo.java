package dhq.common.api;

import dhq.common.data.FuncResult;

/** Sends a feedback message (with log information) to the server. */
public class APISendLogInfo extends APIBase<String> {
    public APISendLogInfo(String toEmail, String subject, String content) {
    }

    @Override
    public FuncResult<String> StartRequest() { /* STUB */ return null; }
}
