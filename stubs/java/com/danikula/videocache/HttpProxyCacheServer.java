/* Stand-in for AndroidVideoCache (com.danikula.videocache): no local caching proxy runs here,
 * so videos play straight from the network. */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    /** Returns the original URL unchanged: there is no local proxy to route it through. */
    public String getProxyUrl(String url) {
        return url;
    }
}
