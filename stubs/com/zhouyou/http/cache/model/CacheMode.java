/*
 * Stand-in for RxEasyHttp's CacheMode (library not served): the two modes the app uses.
 */
package com.zhouyou.http.cache.model;

public enum CacheMode {
    /** Always ask the network; nothing is cached. */
    NO_CACHE,
    /** Answer from the cache while the entry is fresh, else from the network, and cache that. */
    FIRSTCACHE
}
