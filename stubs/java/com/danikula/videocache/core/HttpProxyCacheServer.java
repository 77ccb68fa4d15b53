package com.danikula.videocache.core;

import dhq.filemanagerforandroid.AppBase;

/** TODO-DOC class (e.g. ) */
public class HttpProxyCacheServer {

    /** TODO-DOC class (e.g. dhq/filemanagerforandroid/AppBase.java:158) */
    public static class Builder {
        public Builder(AppBase appBase) {
        }
        public HttpProxyCacheServer build() { /* STUB */ return null; }
        public Object fileNameGenerator(AppBase.MyFileNameGenerator myFileNameGenerator) { /* STUB */ return null; } // ?ret Object?
        public Object maxCacheFilesCount(int i) { /* STUB */ return null; } // ?ret Object?
        public Object maxCacheSize(int i) { /* STUB */ return null; } // ?ret Object?
    }
}
