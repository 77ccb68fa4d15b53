package dhq.common.api;

import dhq.common.data.FuncResult;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/ViewFile.java:1548) */
public class APIFileDetail {
    public APIFileDetail(String s) {
    }
    public FuncResult StartRequest() { /* STUB */ return null; }
}
