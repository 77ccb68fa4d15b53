package com.danikula.videocache.customsets;

/** TODO-DOC interface (implemented by AppBase.MyFileNameGenerator) (e.g. by AppBase.MyFileNameGenerator — dhq/filemanagerforandroid/AppBase.java:172) */
public interface FileNameGenerator {
    String generate(String s);
}
