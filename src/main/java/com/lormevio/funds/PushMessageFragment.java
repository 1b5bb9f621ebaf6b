/*
 * Loads the system messages page by page into a list. Pull-to-refresh, the load-more footer and a
 * later focus change all go through loadData. loadData first checks the network, then posts the
 * page number and size and parses the reply into PushMessageData items plus an icon and a
 * nickname, which go to the adapter together. mRecordCount changes only after a fully parsed
 * reply, so a failed request leaves the last confirmed page as the base for the next load-more.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.adapers.PushMessageAdapter;
import com.lormevio.data.PushMessageData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息: the page of MyMessageActivity. The first page loads when the view is made,
 * pull-to-refresh reloads page 1 and the footer fetches the next page. A tap on a message opens
 * its target (PushMessageAdapter).
 */
public class PushMessageFragment extends BaseFragment implements OnFragmentFocusChangedListener {

    private static final String TAG = "PushMessageFragment";
    /**
     * Logging turns on only when the app-wide debug flag is set.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    /**
     * Sent to the server as ps on every request.
     */
    private static final int PAGE_SIZE = 15;

    private RefreshLayout mRefreshLayout;
    private ListView mList;
    private PushMessageAdapter mAdapter;
    /**
     * Last page the server confirmed; it starts empty and is replaced only after a successful
     * parse.
     */
    private RecordCount mRecordCount = new RecordCount();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_message, container, false);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        mRefreshLayout.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(RecordCount rc) {
                loadData(true);
            }
        });
        mList = (ListView) view.findViewById(R.id.list);
        mAdapter = new PushMessageAdapter(inflater);
        mList.setAdapter(mAdapter);
        mRefreshLayout.autoRefresh();
        return view;
    }

    /**
     * The page was chosen: load it if it shows nothing yet.
     */
    @Override
    public void onFocusChanged(int position) {
        // mRefreshLayout is null until onCreateView has run, so a focus change that comes before
        // the view exists does nothing. A running refresh or a list that already has rows also
        // skips the reload.
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing() && mAdapter.getCount() == 0) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * When append is true the page after the last confirmed one is requested, otherwise paging
     * restarts at page 1.
     */
    private void loadData(final boolean append) {
        // When offline, the indicator that started the load is stopped with the record left
        // unchanged, and no request is made.
        if (!isNetConneted()) {
            if (append) {
                mRefreshLayout.loadMoreFinish(mRecordCount);
            } else {
                mRefreshLayout.refreshComplete(mRecordCount);
            }
            // getString needs the fragment attached to an activity, so the toast is shown only
            // while it is added.
            if (isAdded()) {
                showToast(getString(R.string.gjj_network_not_connected));
            }
            return;
        }
        // Same paging rule as a refresh restart: e.g. with page 3 confirmed a load-more asks for
        // 4, while a refresh asks for 1.
        int pn = append ? mRecordCount.getPn() + 1 : 1;
        FormEncodingBuilder paramApi = new FormEncodingBuilder();
        paramApi.add("pn", String.valueOf(pn));
        paramApi.add("ps", String.valueOf(PAGE_SIZE));
        OkhttpUtils.postRequest(getActivity(), Config.URL_PUSH_MESSAGE, paramApi, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg msg) {
                if (msg.getCode() == 1) {
                    try {
                        // getJSONObject and getJSONArray throw when a key is missing, so a reply
                        // without results, data or page ends in onLoadError and not in a partial
                        // list.
                        JSONObject results = msg.getResult().getJSONObject("results");
                        JSONArray datas = results.getJSONArray("data");
                        JSONObject page = results.getJSONObject("page");
                        List<PushMessageData> list = new ArrayList<PushMessageData>();
                        for (int i = 0; i < datas.length(); i++) {
                            PushMessageData data = new PushMessageData();
                            data.fromJson(datas.getJSONObject(i));
                            list.add(data);
                        }
                        RecordCount rc = new RecordCount();
                        rc.setPn(page.optInt("pn"));
                        rc.setTp(page.optInt("tp"));
                        rc.setTr(page.optInt("tr"));
                        // Assigned only after every item parsed, so a bad reply never moves the
                        // page base.
                        mRecordCount = rc;
                        mRefreshLayout.refreshComplete(rc);
                        // optString gives "" when icon or nickname is absent, so the adapter never
                        // receives null for them.
                        mAdapter.updateMessageData(list, results.optString("icon"), results.optString("nickname"), append);
                    } catch (JSONException e) {
                        if (DEBUG) Log.e(TAG, e.toString());
                        onLoadError(append);
                    }
                } else {
                    // Unlike the offline case, a server error shows a toast only when the server
                    // sent a description.
                    if (!TextUtils.isEmpty(msg.getDesc())) {
                        showToast(msg.getDesc());
                    }
                    onLoadError(append);
                }
            }
        });
    }

    /**
     * A failed page load shows the error in the footer; a failed refresh only stops the spinner.
     */
    private void onLoadError(boolean append) {
        if (append) {
            mRefreshLayout.loadMoreError(-1, null);
        } else {
            // The unchanged record is passed back, so the footer keeps the paging state from
            // before the failed refresh.
            mRefreshLayout.refreshComplete(mRecordCount);
        }
    }
}
