package com.obvelin.tv.interfaces;

import java.util.List;

/**
 * Receives the results of ApiHelper.LoadData and ApiHelper.LoadPage, on the main thread.
 */
public interface RequestListener<T> {

    /**
     * Starts (or restarts) the request. A failed LoadData request calls this again with "", so
     * implementers count their calls.
     */
    void getData(String param);

    /**
     * LoadData results; isFromCache is true for the cached copy delivered before the request.
     */
    void onDataReady(List<T> data, boolean isFromCache);

    /**
     * LoadPage result: the single object of the response.
     */
    void onDataReady(T data);

    /**
     * A View visibility constant: VISIBLE while a request runs, GONE once it ends.
     */
    void setProgressVisibility(int visibility);

    /**
     * The response held nothing. A failed LoadPage request ends here too.
     */
    void onResultEmpty();

    /**
     * The network gave nothing newer than the cached copy already delivered.
     */
    void onNoNewData();
}
