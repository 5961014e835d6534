package com.obvelin.tv.interfaces;

/**
 * Receives the outcome of EngageAPI.PostData.
 */
public interface PostListener {

    /**
     * The response body as text.
     */
    void onDataReady(String response);

    /**
     * true while the request runs, false once it has ended.
     */
    void setProgressVisibility(boolean visible);

    /**
     * The request failed or the response was empty.
     */
    void onResultEmpty();
}
