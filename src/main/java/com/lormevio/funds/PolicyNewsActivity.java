/*
 * Shows a paged list of articles of the type passed in the intent. onCreate wires both
 * pull-to-refresh and the load-more footer to loadData. loadData posts the type, page number and
 * page size, then reads results.data into PolicyNewsData items and results.page into mRecordCount.
 * The items go to the adapter, which either replaces its rows or appends them. mRecordCount is the
 * state shared between calls: it holds the last page the server confirmed, and a load-more asks
 * for the page after it.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ListView;

import com.lormevio.adapers.PolicyNewsAdapter;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯（type "0"）或最新政策（type "1"）的分页列表，点击一条在 WebActivity 中打开
 */
public class PolicyNewsActivity extends BaseActivity {

    private static final String PARAM_POLICY_NEWS_TYPE = "PARAM_POLICY_NEWS_TYPE";

    private RefreshLayout mRefreshLayout;
    private PolicyNewsAdapter mAdapter;
    private RecordCount mRecordCount = new RecordCount();
    private String mType;

    /**
     * Builds the launch intent; the type string is read back in onCreate and sent to the server as
     * articleType.
     */
    public static Intent getStartIntent(Context context, String policyNewsType) {
        Intent intent = new Intent(context, PolicyNewsActivity.class);
        intent.putExtra(PARAM_POLICY_NEWS_TYPE, policyNewsType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_records);
        mType = getIntent().getStringExtra(PARAM_POLICY_NEWS_TYPE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Type "1" gets the policy title; any other value, null included, gets the news title.
        toolbar.setTitle("1".equals(mType) ? R.string.gjj_policy_title : R.string.gjj_news_title);
        setSupportActionBar(toolbar);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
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
        mAdapter = new PolicyNewsAdapter(getLayoutInflater(), mType);
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
        // Starts the first load as soon as the screen is built, so the list is not left empty
        // until the user pulls.
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void finish() {
        super.finish();
        // Closes with no enter animation for the screen underneath and the bottom_out animation
        // for this one.
        overridePendingTransition(0, R.anim.bottom_out);
    }

    private void loadData(final boolean append) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("articleType", mType);
        // A refresh always restarts at page 1; a load-more asks for the confirmed page plus one,
        // e.g. after page 2 it asks for pn=3.
        formEncodingBuilder.add("pn", String.valueOf(append ? mRecordCount.getPn() + 1 : 1));
        // Fixed page size of 15 items per request.
        formEncodingBuilder.add("ps", String.valueOf(15));
        OkhttpUtils.postRequest(this, Config.URL_POLICY_NEWS, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg msg) {
                // Only a result code of 1 with a results object counts as data; any other code is
                // handled as a failure below.
                JSONObject resultObj = msg.getCode() == 1 ? msg.getResult().optJSONObject("results") : null;
                if (resultObj == null || resultObj.optJSONArray("data") == null) {
                    // Shows the server's description when there is one, otherwise the generic
                    // friendly error text.
                    showToast(TextUtils.isEmpty(msg.getDesc()) ? getString(R.string.gjj_friendly_error_toast) : msg.getDesc());
                    // Each failure ends whichever indicator started it: the footer for a
                    // load-more, the spinner for a refresh.
                    if (append) {
                        mRefreshLayout.loadMoreError(-1, null);
                    } else {
                        mRefreshLayout.refreshComplete(null);
                    }
                    return;
                }
                List<PolicyNewsData> list = new ArrayList<PolicyNewsData>();
                try {
                    JSONArray dataArr = resultObj.getJSONArray("data");
                    for (int i = 0; i < dataArr.length(); i++) {
                        PolicyNewsData data = new PolicyNewsData();
                        data.fromJson(dataArr.getJSONObject(i));
                        list.add(data);
                    }
                } catch (JSONException e) {
                    showToast(getString(R.string.gjj_friendly_error_toast));
                }
                JSONObject page = resultObj.optJSONObject("page");
                // The server's page numbers replace the old record, so the next load-more counts
                // from the page just received.
                mRecordCount = new RecordCount();
                mRecordCount.setPn(page.optInt("pn"));
                mRecordCount.setTp(page.optInt("tp"));
                mRecordCount.setTr(page.optInt("tr"));
                // refreshComplete is called for both a refresh and a load-more, with the new page
                // record.
                mRefreshLayout.refreshComplete(mRecordCount);
                // append picks between adding the items after the current rows and replacing all
                // of them.
                mAdapter.updateData(list, append);
            }
        });
    }
}
