/*
 * Shows every service group returned by the server as a titled three-column grid of entries,
 * loaded on opening and again on each pull. onCreate inflates the layout, and initView wires the
 * refresh layout so each refresh runs loadData, then calls autoRefresh. On code 1, loadData parses
 * results.entrys with Gson into GjjServiceCenterData groups. updateContentView turns those groups
 * into views inside mGroupLayout. Server errors and JSON syntax errors show as toasts, while a
 * missing results object or entrys array leaves the screen unchanged.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapers.HomeEntryAdapter;
import com.lormevio.data.GjjServiceCenterData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RecycleViewDivider;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;

public class ServiceCenterActivity extends BaseActivity {
    private static final String TAG = "ServiceCenterActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    /**
     * Holds the spinner; every finished request, and the no-network path, calls refreshComplete on
     * it.
     */
    private RefreshLayout mRefreshLayout;
    private LinearLayout mGroupLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);
        initView();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("全部服务");

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        mRefreshLayout.autoRefresh();
        mGroupLayout = (LinearLayout) findViewById(R.id.group_layout);
    }

    /**
     * Fetches every service group and rebuilds the list; when there is no network nothing is sent
     * and the refresh indicator started by autoRefresh is stopped at once.
     */
    private void loadData(){
        if(isNetConneted()){
            String url = Config.URL_SERVICE_ALL;
            OkhttpUtils.postRequest(this, url, null, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    // Completing before any parsing stops the spinner on every branch below,
                    // including the catch.
                    mRefreshLayout.refreshComplete(null);
                    try{
                        if(result.getCode() == 1){
                            if(result.getResult() != null && null != result.getResult().optJSONObject("results")){
                                JSONArray entrysArr = result.getResult().optJSONObject("results").optJSONArray("entrys");
                                if(null != entrysArr){
                                    // The anonymous TypeToken subclass keeps the List element type
                                    // at run time, so Gson builds GjjServiceCenterData objects
                                    // instead of generic maps.
                                    List<GjjServiceCenterData> serviceGroupList = (new Gson().fromJson(entrysArr.toString(), new TypeToken<List<GjjServiceCenterData>>(){}.getType()));
                                    updateContentView(serviceGroupList);
                                }
                            }
                        }else {
                            // A non-empty server description is shown as is; otherwise the generic
                            // friendly error string is used.
                            if(TextUtils.isEmpty(result.getDesc())){
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            }else {
                                showToast(result.getDesc());
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }
                }

            });
        } else {
            mRefreshLayout.refreshComplete(null);
        }
    }

    private void updateContentView(List<GjjServiceCenterData> serviceGroupList){
        // A null or empty list returns before removeAllViews, so the groups from the last good
        // load stay visible.
        if(null == serviceGroupList || serviceGroupList.size() <= 0){
            return;
        }

        // Clearing first keeps repeated refreshes from stacking a second copy of every group.
        mGroupLayout.removeAllViews();
        for (GjjServiceCenterData groupData : serviceGroupList){
           // Inflated without a parent, so layout attributes on the item's root are not applied;
           // addView gives it default parameters instead.
           View convertView = LayoutInflater.from(this).inflate(R.layout.group_service_center_item, null);
            TextView headerView = (TextView) convertView.findViewById(R.id.gjj_service_header);
            RecyclerView entryList = (RecyclerView) convertView.findViewById(R.id.gjj_service_entry);
            headerView.setText(groupData.getFirsttitle());
            mGroupLayout.addView(convertView);
            // One divider per orientation draws lines both between columns and between rows of the
            // grid.
            entryList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 3));
            entryList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 3));
            entryList.setLayoutManager(new GridLayoutManager(this, 3));
            // The adapter starts without data and receives the group's entries only at the end of
            // the loop body, once decorations, layout manager and animation are in place.
            HomeEntryAdapter entryAdapter = new HomeEntryAdapter(this, null);
            entryList.setAdapter(entryAdapter);
            entryList.setItemAnimator(new DefaultItemAnimator());
            //设置动画
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            LayoutAnimationController lac = new LayoutAnimationController(animation);
            // Each child starts 0.4 of the animation's duration after the one before it, in
            // adapter order.
            lac.setDelay(0.4f);
            lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
            entryList.setLayoutAnimation(lac);

            entryAdapter.resetData(groupData.getContent());
        }
    }
}
