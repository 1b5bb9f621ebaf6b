/*
 * Lists the user's payment records page by page, with pull-to-refresh and load-more.
 * loadData(false) starts again from page 1, and loadData(true) asks for the page after the one in
 * mRecordCount. Each successful response supplies a "data" array of records and a "page" object
 * whose counts replace mRecordCount; the rows go to the adapter with the append flag. A
 * PaymentRecordsRefreshEvent requests a fresh refresh, so changes reported elsewhere, such as by
 * the detail screen, reload the list.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ListView;

import com.lormevio.adapers.PaymentRecordsAdapter;
import com.lormevio.busevents.PaymentRecordsRefreshEvent;
import com.lormevio.data.PaymentRecordData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRecordsActivity extends BaseActivity {

    private static final String TAG = "PaymentRecordsActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    private RefreshLayout mRefreshLayout;
    private ListView mList;
    private PaymentRecordsAdapter mAdapter;
    /**
     * Paging counts from the last successful load; replaced by a fresh RecordCount on refresh and
     * by the server's counts after each success.
     */
    private RecordCount mRecordCount = new RecordCount();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_records);
        initView();
    }


    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("我的缴存");
        setSupportActionBar(toolbar);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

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

        mList = (ListView) findViewById(R.id.list);
        mList.setHeaderDividersEnabled(true);
        mList.setPadding(
                0,
                getResources().getDimensionPixelSize(
                        R.dimen.gjj_common_divier_height), 0, 0);
        mAdapter = new PaymentRecordsAdapter(getLayoutInflater());
        mList.setAdapter(mAdapter);
        // Requests the first load as soon as the list is set up.
        mRefreshLayout.autoRefresh();
    }

    private void loadData(final boolean append) {
        // Closes whichever indicator belongs to this kind of load, passing the current counts,
        // then reports the missing network.
        if (!Utility.isNetworkConnected(this)) {
            if (append) {
                mRefreshLayout.loadMoreFinish(mRecordCount);
            } else {
                mRefreshLayout.refreshComplete(mRecordCount);
            }
            showToast(R.string.gjj_network_not_connected);
            return;
        }
        // Example: the last load returned pn "2", so load-more sends pn 3, while a refresh sends
        // pn 1. The page size is always 15.
        int pn = mRecordCount.getPn();
        if (append) {
            pn += 1;
        } else {
            // Reset before the request, so a refresh that then fails still leaves paging starting
            // from scratch.
            mRecordCount = new RecordCount();
            pn = 1;
        }
        FormEncodingBuilder paramApi = new FormEncodingBuilder();
        paramApi.add("pn", String.valueOf(pn));
        paramApi.add("ps", String.valueOf(15));
        OkhttpUtils.postRequest(this, Config.URL_ORDER_LIST_PAYMENT, paramApi, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg msg) {
                if (msg.getCode() == 1) {
                    List<PaymentRecordData> listRecordData = new ArrayList<PaymentRecordData>();
                    try {
                        JSONObject resultobj = msg.getResult()
                                .optJSONObject("results");
                        // A missing or empty "results" object, or a missing "data" array or
                        // "page" object, counts as a load error rather than an empty page.
                        if (null == resultobj
                                || (resultobj != null && resultobj.length() <= 0)
                                || resultobj.optJSONArray("data") == null
                                || resultobj.optJSONObject("page") == null) {
                            onLoadError(append);
                            return;
                        }

                        JSONArray datas = resultobj.optJSONArray("data");
                        JSONObject page = resultobj.optJSONObject("page");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject jsonData = (JSONObject) datas.get(i);
                            PaymentRecordData recordData = new PaymentRecordData();
                            recordData.fromJson(jsonData);
                            listRecordData.add(recordData);
                        }
                        // Page numbers come back as strings. A blank or missing one makes
                        // Integer.valueOf throw NumberFormatException, caught below as a load error.
                        String tr = page.optString("tr");
                        String tp = page.optString("tp");
                        String pn = page.optString("pn");
                        // Built from the server's page object rather than the requested pn, so
                        // later load-more requests follow what the server reports.
                        RecordCount rc = new RecordCount();
                        rc.setPn(Integer.valueOf(pn));
                        rc.setTp(Integer.valueOf(tp));
                        rc.setTr(Integer.valueOf(tr));
                        mRecordCount = rc;
                        mRefreshLayout.refreshComplete(rc);

                        // Hands the parsed rows and the append flag to the adapter.
                        mAdapter.updateData(listRecordData, append);
                    } catch (JSONException | NumberFormatException e) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                        onLoadError(append);
                    }
                } else {
                    String errMsg = msg.getDesc();
                    if (!TextUtils.isEmpty(errMsg)) {
                        showToast(errMsg);
                    } else {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }
                    // Any non-success code also closes the indicator, in the way that matches this
                    // kind of load.
                    onLoadError(append);
                }
            }
        });
    }

    /**
     * For a failed load-more it calls loadMoreError(-1, null); for a failed refresh it calls
     * refreshComplete(null).
     */
    private void onLoadError(boolean append)
    {
        if (append)
            mRefreshLayout.loadMoreError(-1, null);
        else mRefreshLayout.refreshComplete(null);
    }

    /**
     * On each delivered event, requests a refresh from page 1 through autoRefresh.
     */
    @Subscribe
    public void onPaymentRecordsRefreshEvent(PaymentRecordsRefreshEvent event) {
        mRefreshLayout.autoRefresh();
    }
}
