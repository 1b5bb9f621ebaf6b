/*
 * Shows one page of fund history records as an expandable grouped list, for a position and
 * business type passed in its arguments. The owner builds those arguments with getStartArgs and,
 * once the view exists, pushes data in through resetData. Scrolling and page selection both post a
 * PagerChangeEvent carrying this page's position and its first visible row. An account change
 * clears the list.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.lormevio.adapter.GjjqueryAdapter;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.DataReloadEvent;
import com.lormevio.busevents.PagerChangeEvent;
import com.lormevio.data.GjjHisData;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GjjDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Argument keys read in onCreateView; a missing key reads as 0.
     */
    public static final String POS = "POS";
    public static final String BUSINESS_TYPE = "BUSINESS_TYPE";

    private static final String TAG = "GjjDetailFragment";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    private int mBusinessType = 0;

    private GjjqueryAdapter mQueryAdapter;
    private ExpandableListView mList;

    /**
     * This page's index, sent in every PagerChangeEvent so that pages can be told apart.
     */
    private int mPos;

    public static Bundle getStartArgs(int pos, int businessType) {
        Bundle bundle = new Bundle();
        bundle.putInt(POS, pos);
        bundle.putInt(BUSINESS_TYPE, businessType);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPos = getArguments().getInt(POS);
        mBusinessType = getArguments().getInt(BUSINESS_TYPE);
        // Inflating with a null parent drops the root view's layout parameters from the XML.
        View view = inflater.inflate(R.layout.gjj_detail_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mList = (ExpandableListView) view.findViewById(R.id.list);
        mQueryAdapter = new GjjqueryAdapter(getContext(), mBusinessType);
        mList.setAdapter(mQueryAdapter);
        // Null removes the default expand arrow.
        mList.setGroupIndicator(null);
        mList.setChildDivider(getResources().getDrawable(R.drawable.gjj_divider));
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback, so a fling posts many events.
                LormevioFund.getEventBus().post(new PagerChangeEvent(mPos, firstVisibleItem));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        if (DEBUG) Log.i(TAG, "onChangeAccountEvent");
        // Null clears the adapter until resetData supplies new data.
        mQueryAdapter.resetData(null);
    }

    @Subscribe
    public void onDataReloadEvent(DataReloadEvent event) {
        if (DEBUG) Log.i(TAG, "onDataReloadEvent");

    }

    /**
     * Must run after onCreateView, since mQueryAdapter and mList are set there; any exception is
     * caught and logged. Opens the first group when the list has any rows.
     */
    public void resetData(LinkedHashMap<String, ArrayList<GjjHisData>> data) {
        try {
            mQueryAdapter.resetData(data);
            if (mList.getCount() > 0) mList.expandGroup(0);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reports the current first visible row when this page is selected, so listeners get its
        // scroll position without waiting for a scroll.
        LormevioFund.getEventBus().post(new PagerChangeEvent(mPos, mList.getFirstVisiblePosition()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
