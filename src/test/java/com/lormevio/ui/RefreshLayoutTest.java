/*
 * Runs one RefreshLayout around a two-item ListView through a full paging sequence in a single
 * test: a refresh, page 1 done, a load-more click, a failure and retry, page 2, then the last
 * page. The listeners only record calls: a refresh count and the page number each load-more
 * request carries. The assertions read the footer's text and visibility after each step, so the
 * steps depend on running in this order.
 */
package com.lormevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gjj.shebao.R;
import com.lormevio.data.RecordCount;
import com.lormevio.ui.loadMore.LoadMoreFooter;
import com.lormevio.ui.loadMore.LoadMoreHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A refresh layout around a list pages through it with RecordCount: the footer asks for the next
 * page while pages remain, shows an error and retries it, and goes away on the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {

    @Test
    public void pagesThroughAList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshLayout layout = new RefreshLayout(activity);
        ListView list = new ListView(activity);
        layout.addView(list);
        activity.setContentView(layout);

        final int[] refreshes = new int[1];
        final List<Integer> pagesAsked = new ArrayList<Integer>();
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        layout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount rc) {
                pagesAsked.add(rc.getPn());
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b")));
        // The cast shows the list's adapter has been wrapped in a HeaderViewListAdapter. Items "a"
        // and "b" sit at positions 0 and 1, so position 2 is the LoadMoreFooter.
        LoadMoreFooter footer = (LoadMoreFooter) ((HeaderViewListAdapter) list.getAdapter())
                .getView(2, null, list);
        TextView desc = (TextView) footer.findViewById(R.id.load_more_footer_desc);

        layout.autoRefresh();
        assertTrue(layout.isRefreshing());
        // Runs the main looper's pending tasks before the refresh count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes[0]);

        layout.refreshComplete(count(1, 3));
        assertFalse(layout.isRefreshing());
        assertEquals("点击加载更多", desc.getText().toString());

        footer.performClick();
        footer.performClick(); // ignored while page 2 is loading
        // The handler records rc.getPn(), which is the page last completed, not the one being
        // fetched. After count(1, 3), the click reports 1.
        assertEquals(Arrays.asList(1), pagesAsked);

        layout.loadMoreError(-1, null);
        assertEquals("加载失败", desc.getText().toString());
        footer.performClick();
        // No refreshComplete came after the error, so the retry carries page 1 again.
        assertEquals(Arrays.asList(1, 1), pagesAsked);

        layout.refreshComplete(count(2, 3));
        footer.performClick();
        assertEquals(Arrays.asList(1, 1, 2), pagesAsked);

        // pn equals tp (3 of 3), so no pages remain. The footer's first child is hidden, and a
        // further click adds no request, leaving three.
        layout.refreshComplete(count(3, 3));
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
        footer.performClick();
        assertEquals(3, pagesAsked.size());
    }

    private static RecordCount count(int pn, int tp) {
        RecordCount rc = new RecordCount();
        rc.setPn(pn);
        rc.setTp(tp);
        // tr is 15 records per page, e.g. tp 3 gives 45.
        rc.setTr(tp * 15);
        return rc;
    }
}
