package com.lormevio.ui.loadMore;

import com.lormevio.data.RecordCount;

/**
 * The list owner that runs load-more: it asks its {@link LoadMoreHandler} for the next page and
 * is told how that load ended.
 */
public interface LoadMoreContainer {

    void setLoadMoreHandler(LoadMoreHandler handler);

    /**
     * The page load ended; rc is the count after it (null hides the footer).
     */
    void loadMoreFinish(RecordCount rc);

    void loadMoreError(int errorCode, String errorMessage);
}
