// Stands in for com.danikula.videocache.customsets.FileNameGenerator of the app's fork of the
// AndroidVideoCache library (not served under this name): the interface the app implements.
package com.danikula.videocache.customsets;

/** Gives the cache file name for a media URL. */
public interface FileNameGenerator {
    String generate(String url);
}
