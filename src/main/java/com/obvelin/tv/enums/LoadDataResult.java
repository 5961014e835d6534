package com.obvelin.tv.enums;

/**
 * Returned by ApiHelper.LoadData: no network, or the request is running in the background.
 */
public enum LoadDataResult {
    NO_NETWORK, RUNNING
}
