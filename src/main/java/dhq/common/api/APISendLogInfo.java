package dhq.common.api;

import dhq.common.data.FuncResult;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/SendMSG.java:216) */
public class APISendLogInfo {
    public APISendLogInfo(String s, String s2, String s3) {
    }
    public FuncResult StartRequest() { /* STUB */ return null; }
}
