package com.lormevio.ui.loadMore;

import com.lormevio.data.RecordCount;

/**
 * Asked for the next page; rc is the count of the pages loaded so far (may be null).
 */
public interface LoadMoreHandler {

    void onLoadMore(RecordCount rc);
}
