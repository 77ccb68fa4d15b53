package dhq.common.api;

import dhq.common.data.FuncResult;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/Signup.java:665) */
public class APIGetCaptchaImage {
    public APIGetCaptchaImage(int i, int i2, boolean b) {
    }
    public FuncResult StartRequest() { /* STUB */ return null; }
}
