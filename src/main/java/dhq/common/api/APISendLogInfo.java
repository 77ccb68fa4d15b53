package dhq.common.api;

import dhq.common.data.FuncResult;

/** Sends a feedback message (with log information) to the server, which mails it (API_sendEmail). */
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
    public FuncResult<String> StartRequest() {
        return ReplyResult(SendApi("API_sendEmail", true,
                Param("to", toEmail) + Param("subject", subject) + Param("body", content), null));
    }
}
