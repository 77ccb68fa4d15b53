package org.swiftp;

/** TODO-DOC utility class (static members only) (e.g. dhq/filemanagerforandroid/FtpServerControl.java:75) */
public class Defaults {
    public static String chrootDir;
    public static String getSettingsName() { /* STUB */ return null; }
}
