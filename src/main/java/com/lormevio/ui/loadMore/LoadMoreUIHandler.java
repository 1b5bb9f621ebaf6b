package com.lormevio.ui.loadMore;

import com.lormevio.data.RecordCount;

/**
 * The footer that shows the load-more state of a {@link LoadMoreContainer}.
 */
public interface LoadMoreUIHandler {

    void resetState(RecordCount rc);

    void onLoading(LoadMoreContainer container);

    void onLoadFinish(LoadMoreContainer container, RecordCount rc);

    void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);
}
