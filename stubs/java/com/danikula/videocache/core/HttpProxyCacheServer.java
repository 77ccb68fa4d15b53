// Stands in for com.danikula.videocache.core.HttpProxyCacheServer of the app's fork of the
// AndroidVideoCache library (not served under this name): a local proxy that caches streamed media,
// called members only.
package com.danikula.videocache.core;

import android.content.Context;

import com.danikula.videocache.customsets.FileNameGenerator;

/** A local HTTP proxy that caches the media it streams (size and file-count limits, cache file names). */
public class HttpProxyCacheServer {
    private final Context context;
    private final long maxCacheSize;
    private final int maxCacheFilesCount;
    private final FileNameGenerator fileNameGenerator;

    private HttpProxyCacheServer(Builder builder) {
        this.context = builder.context;
        this.maxCacheSize = builder.maxCacheSize;
        this.maxCacheFilesCount = builder.maxCacheFilesCount;
        this.fileNameGenerator = builder.fileNameGenerator;
    }

    public static class Builder {
        private final Context context;
        private long maxCacheSize = 512 * 1024 * 1024;
        private int maxCacheFilesCount = 0;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Total size limit of the cache, in bytes. */
        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        /** File-count limit of the cache. */
        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
