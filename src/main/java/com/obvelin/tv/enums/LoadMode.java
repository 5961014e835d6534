package com.obvelin.tv.enums;

/**
 * ONLY_CACHE delivers a cached copy first and then asks the network; ONLY_WEB skips the cached copy.
 */
public enum LoadMode {
    ONLY_CACHE, ONLY_WEB
}
