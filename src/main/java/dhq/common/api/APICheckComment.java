package dhq.common.api;

import dhq.common.data.FuncResult;

/** TODO-DOC class (e.g. dhq/worker/RatingCheckWorker.java:33) */
public class APICheckComment {
    public APICheckComment(Object o) { // ??
    }
    public FuncResult StartRequest() { /* STUB */ return null; }
}
