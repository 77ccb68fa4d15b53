package com.danikula.videocache.utils;

import java.io.File;

/**
 * Listener for cache availability.
 */
public interface CacheListener {

    /**
     * @param cacheFile         cache file
     * @param url               source url
     * @param percentsAvailable percentage of the content that is cached
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
