/* Stand-in for RxCache 2 (io.rx_cache2): only the type and the one Builder option the app's RxCacheConfiguration sets; nothing caches. */
package io.rx_cache2.internal;

public final class RxCache {

    private RxCache() {
    }

    public static final class Builder {
        private boolean useExpiredDataIfLoaderNotAvailable;

        public Builder useExpiredDataIfLoaderNotAvailable(boolean use) {
            this.useExpiredDataIfLoaderNotAvailable = use;
            return this;
        }
    }
}
