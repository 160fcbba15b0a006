// Stand-in for the video cache library's HttpProxyCacheServer (not served here; see README).
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

/**
 * For now it hands URLs back unchanged and caches nothing.
 */
public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public boolean isCached(String url) {
        return false;
    }

    public void registerCacheListener(CacheListener listener, String url) {
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder cacheDirectory(File directory) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
