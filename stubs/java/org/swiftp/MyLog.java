package org.swiftp;

/** TODO-DOC class (e.g. dhq/filemanagerforandroid/FtpServerControl.java:43) */
public class MyLog {
    public MyLog(String s) {
    }
    public void l(int i, String s, boolean b) { /* STUB */ }
    public void i(String s) { /* STUB */ }
}
