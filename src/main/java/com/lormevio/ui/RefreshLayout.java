package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.gjj.shebao.R;
import com.lormevio.data.RecordCount;
import com.lormevio.ui.loadMore.LoadMoreContainer;
import com.lormevio.ui.loadMore.LoadMoreFooter;
import com.lormevio.ui.loadMore.LoadMoreHandler;

/**
 * Pull-to-refresh around a single scrolling child. The spinner started by a pull or by
 * {@link #autoRefresh()} runs until {@link #refreshComplete(RecordCount)}.
 * <p>
 * Once a {@link LoadMoreHandler} is set, a {@link LoadMoreFooter} is added under the child
 * ListView; a tap on it asks the handler for the next page while the last {@link RecordCount}
 * says pages remain. It can also show a picture in the middle when there is no data.
 */
public class RefreshLayout extends SwipeRefreshLayout implements LoadMoreContainer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRefreshListener mOnRefreshListener;

    private LoadMoreHandler mLoadMoreHandler;
    private LoadMoreFooter mLoadMoreFooter;
    private RecordCount mRecordCount;
    private boolean mLoadingMore;

    private Drawable mNoDataDrawable;
    private boolean mNoDataDrawableVisible;

    public RefreshLayout(Context context) {
        super(context);
        init();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setColorSchemeResources(R.color.gjj_text_blue);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
        super.setOnRefreshListener(listener);
    }

    /**
     * Shows the spinner and starts a refresh, as if the user had pulled. The listener is called
     * from the main loop, after the caller has finished: screens call this while they are still
     * looking up the views their refresh uses.
     */
    public void autoRefresh() {
        setRefreshing(true);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * Ends a refresh or a page load: stops the spinner and keeps rc as the current count. The
     * footer offers the next page while rc has pages left; null hides it.
     */
    public void refreshComplete(RecordCount rc) {
        setRefreshing(false);
        loadMoreFinish(rc);
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
        if (mLoadMoreFooter != null) {
            return;
        }
        ListView list = findListView();
        if (list == null) {
            return;
        }
        mLoadMoreFooter = new LoadMoreFooter(getContext());
        mLoadMoreFooter.resetState(null);
        mLoadMoreFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        list.addFooterView(mLoadMoreFooter, null, false);
    }

    @Override
    public void loadMoreFinish(RecordCount rc) {
        mRecordCount = rc;
        mLoadingMore = false;
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.onLoadFinish(this, rc);
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        mLoadingMore = false;
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.onLoadError(this, errorCode, errorMessage);
        }
    }

    /**
     * Asks for the next page, unless a load is running or the last count has no page left. After
     * an error the same page is asked for again.
     */
    private void loadMore() {
        if (mLoadMoreHandler == null || mLoadingMore || isRefreshing()) {
            return;
        }
        if (mRecordCount == null || mRecordCount.getPn() >= mRecordCount.getTp()) {
            return;
        }
        mLoadingMore = true;
        mLoadMoreFooter.onLoading(this);
        mLoadMoreHandler.onLoadMore(mRecordCount);
    }

    private ListView findListView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                return (ListView) getChildAt(i);
            }
        }
        return null;
    }

    public void setNoDataDrawable(Drawable drawable) {
        mNoDataDrawable = drawable;
        invalidate();
    }

    /**
     * Shows or hides the no-data picture; nothing is drawn while no picture is set.
     */
    public void setNoDataDrawableVisible(boolean visible) {
        mNoDataDrawableVisible = visible;
        invalidate();
    }

    /**
     * The no-data picture is drawn over the child, centred and shrunk to fit, rather than added as
     * a view: the layout takes its first child as the view that scrolls.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mNoDataDrawableVisible && mNoDataDrawable != null) {
            int w = mNoDataDrawable.getIntrinsicWidth();
            int h = mNoDataDrawable.getIntrinsicHeight();
            float scale = Math.min(1f, Math.min((float) getWidth() / w, (float) getHeight() / h));
            w = (int) (w * scale);
            h = (int) (h * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            mNoDataDrawable.setBounds(left, top, left + w, top + h);
            mNoDataDrawable.draw(canvas);
        }
    }
}
