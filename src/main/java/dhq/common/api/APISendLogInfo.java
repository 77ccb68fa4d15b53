package dhq.common.api;

import dhq.common.data.FuncResult;

/** Sends a feedback message (with log information) to the server. */
public class APISendLogInfo extends APIBase<String> {
    private final String toEmail;
    private final String subject;
    private final String content;

    public APISendLogInfo(String toEmail, String subject, String content) {
        this.toEmail = toEmail;
        this.subject = subject;
        this.content = content;
    }

    @Override
    public FuncResult<String> StartRequest() { /* STUB */ return null; }
}
