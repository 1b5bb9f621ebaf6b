/*
 * Shows a pull-to-refresh loan screen: an auto-cycling banner with page dots, and two lists of
 * lending organizations switched by a two-tab title, with an empty-state image when both lists are
 * empty. initView first fills everything from the banner and list JSON saved under the *_LIST
 * keys, so the screen has content before the network answers. A refresh calls loadData, which goes
 * through the static loadLoanOrgsConfig request and then rebuilds and re-saves whatever the server
 * returned. The banner loop is driven by mHandler: each page selection re-posts mLoopBannerRun,
 * and onDestroyView cancels it.
 */
package com.lormevio.funds;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.adapers.LoanBannerAdapter;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.LoanOrgsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.ui.PullZoomRefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hosted where another component reports focus changes through OnFragmentFocusChangedListener,
 * which retries loading until one load has succeeded.
 */
public class LoanFragment extends BaseFragment implements OnFragmentFocusChangedListener, View.OnClickListener {
    private static final String TAG = "LoanFragment";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    /**
     * Delay in milliseconds between automatic banner page advances, and also after a manual swipe,
     * because each page selection restarts the timer.
     */
    private static final int BANNER_SHOW_DURATION = 3000;
    /**
     * Key for the stored banner version; the banner is rebuilt only when the server sends a higher
     * version than the one stored here.
     */
    public static final String LOAN_BANNER_VERSION = "LOAN_BANNER_VERSION";
    public static final String LOAN_BANNER_LIST = "LOAN_BANNER_LIST";
    /**
     * Keys for the raw JSON of both organization lists, saved after each successful load and read
     * back in initView.
     */
    public static final String LOCAL_LOAN_PRO_LIST = "LOCAL_LOAN_PRO_LIST";
    public static final String LOCAL_LOAN_NORMAL_LIST = "LOCAL_LOAN_NORMAL_LIST";

    private ViewPager mBanner;
    private LoanBannerAdapter mBannerAdapter;
    private LinearLayout mBannerDotsLayout;
    private PullZoomRefreshLayout mRefreshLayout;
    private LormevioSwitchTitle mSwitchTitle;
    private LinearLayout mLoanProLayout;
    private LinearLayout mLoanNormalLayout;
    private ImageView mEmptyDataView;

    /**
     * Bound to the main looper, so mLoopBannerRun runs on the UI thread and can touch the
     * ViewPager directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set true only by a response with code 0 or 1; until then onFocusChanged keeps triggering a
     * refresh.
     */
    private boolean isLoadedSuccess = false;

    /**
     * 轮询显示banne的任务
     */
    private Runnable mLoopBannerRun = new Runnable() {
        @Override
        public void run() {
            // Advances one page and wraps with modulo: with 3 banners, page 2 goes to page 0. Only
            // startBannerLoop posts this runnable, and only when the adapter has more than one
            // page. The page change fires onPageSelected, which posts it again, and that keeps the
            // loop going.
            int size = mBannerAdapter.getCount();
            int cItem = mBanner.getCurrentItem();
            mBanner.setCurrentItem((cItem + 1) % size);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before autoRefresh because it is the only place mRefreshLayout is
        // assigned.
        View view = inflater.inflate(R.layout.fragment_loan, null);
        initView(view);
        mRefreshLayout.autoRefresh();
        return view;
    }

    private void loadData() {
        // requestCallBack ends the pull-to-refresh animation for every response.
        // loanConfigCallBack then runs only for a response the static loader accepts.
        loadLoanOrgsConfig(getContext(), new LoanConfigCallBack() {
            @Override
            public void requestCallBack() {
                mRefreshLayout.refreshComplete(null);
            }

            @Override
            public void loanConfigCallBack(int bannerVer, String bannerListStr, String loanProStr, String loanNormalStr) {
                isLoadedSuccess = true;
                // A missing stored version counts as -1, so the first response carrying any
                // version of 0 or more rebuilds the banner.
                String lastBannerVerStr = Utility.getSpData(getContext(), LOAN_BANNER_VERSION);
                int lastBannerVer = -1;
                if (!TextUtils.isEmpty(lastBannerVerStr)) {
                    lastBannerVer = Integer.parseInt(lastBannerVerStr);
                }
                // Example: stored 3 and server 4 rebuild the banner and save 4; server 3 leaves
                // the cached banner as it is. When the response has no banner object the version
                // is -1, which never beats the default of -1, so nothing is replaced.
                if (bannerVer > lastBannerVer) {
                    List<GjjHomeEntryItemData> bannerList = null;
                    try {
                        if (!TextUtils.isEmpty(bannerListStr)) {
                            bannerList = new Gson().fromJson(bannerListStr, new TypeToken<List<GjjHomeEntryItemData>>() {
                            }.getType());
                        }
                        // Runs even when the string is empty, in which case bannerList stays null
                        // and updateBanner clears the banner and hides the dots.
                        updateBanner(bannerList);
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                    // The version and raw list are saved even when parsing failed, so a malformed
                    // banner for this version is not retried until the version rises.
                    Utility.setSpData(getContext(), LOAN_BANNER_VERSION, bannerVer + "");
                    Utility.setSpData(getContext(), LOAN_BANNER_LIST, bannerListStr);
                }
                // The organization lists are rebuilt on every accepted response, even when the
                // banner version has not changed. A code 0 response sends empty strings here,
                // which empties both lists and shows the empty image.
                initLoanOrgsList(loanProStr, loanNormalStr);
                Utility.setSpData(getContext(), LOCAL_LOAN_PRO_LIST, loanProStr);
                Utility.setSpData(getContext(), LOCAL_LOAN_NORMAL_LIST, loanNormalStr);
            }
        });
    }

    /**
     * Parses both JSON lists, rebuilds both containers, then picks the tab state. The switcher is
     * shown only when both lists have items. When just one has items, refreshPos selects that list
     * without showing the switcher. When neither has items, the empty image replaces them.
     */
    private void initLoanOrgsList(String loanProStr, String loanNormalStr) {
        List<LoanOrgsData> loanProList = null;
        if (!TextUtils.isEmpty(loanProStr)) {
            loanProList = new Gson().fromJson(loanProStr, new TypeToken<List<LoanOrgsData>>() {
            }.getType());
        }
        List<LoanOrgsData> loanNormalList = null;
        if (!TextUtils.isEmpty(loanNormalStr)) {
            loanNormalList = new Gson().fromJson(loanNormalStr, new TypeToken<List<LoanOrgsData>>() {
            }.getType());
        }
        updateLoanOrgsLayout(mLoanProLayout, loanProList);
        updateLoanOrgsLayout(mLoanNormalLayout, loanNormalList);
        // 判断切换器和数据显示
        if ((loanProList == null || loanProList.size() == 0)
                && (loanNormalList == null || loanNormalList.size() == 0)) {
            mSwitchTitle.setVisibility(View.GONE);
            // Even with no data, position 0 is selected, so the switcher starts on the first tab
            // once data arrives.
            mSwitchTitle.refreshPos(0);
            mEmptyDataView.setVisibility(View.VISIBLE);
        } else if (loanProList != null && loanProList.size() > 0
                && loanNormalList != null && loanNormalList.size() > 0) {
            // 两个都有的情况，默认选中专享贷款
            mSwitchTitle.setVisibility(View.VISIBLE);
            mSwitchTitle.refreshPos(0);
            mEmptyDataView.setVisibility(View.GONE);
        } else {
            // 仅有其中一种的情况
            mSwitchTitle.setVisibility(View.GONE);
            if (loanProList != null && loanProList.size() > 0) {
                mSwitchTitle.refreshPos(0);
            } else if (loanNormalList != null && loanNormalList.size() > 0) {
                // Position 1 is the second title added in initView, the general list.
                mSwitchTitle.refreshPos(1);
            }
            mEmptyDataView.setVisibility(View.GONE);
        }
    }

    private void updateLoanOrgsLayout(LinearLayout loanLayout, final List<LoanOrgsData> loanList) {
        // Old rows are always cleared first, so an empty or null list leaves the container empty
        // instead of showing stale entries.
        loanLayout.removeAllViews();
        if (loanList == null || loanList.size() <= 0) {
            return;
        }
        for (int i = 0; i < loanList.size(); i++) {
            final LoanOrgsData data = loanList.get(i);
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_loan_orgs_item, null);
            SimpleDraweeView orgsLogo = (SimpleDraweeView) convertView.findViewById(R.id.loan_orgs_logo);
            TextView orgsName = (TextView) convertView.findViewById(R.id.loan_orgs_name);
            TextView orgsUserCount = (TextView) convertView.findViewById(R.id.loan_orgs_user_count);
            TextView orgsHighAmount = (TextView) convertView.findViewById(R.id.loan_orgs_high_amount);
            TextView orgsMonthAmount = (TextView) convertView.findViewById(R.id.loan_orgs_month_amount);
            LinearLayout orgsTagLayout = (LinearLayout) convertView.findViewById(R.id.loan_orgs_tag_layout);
            try {
                // A bad or missing logo URL is swallowed so that the rest of the row still fills.
                orgsLogo.setImageURI(Uri.parse(Utility.fillUrl(data.getClogo())));
            } catch (Exception e) {
            }
            orgsName.setText(data.getCloanProName());
            orgsUserCount.setText(data.getIapplyNum() + "");
            double[] maxMoney = new double[1];
            // tryParseDouble returns true with the parsed value in maxMoney[0]; this
            // single-element array is how the value is handed back.
            if (Utility.tryParseDouble(data.getImaxMoney(), maxMoney)) {
                // Converts to units of ten thousand with one decimal: "150000" shows 15.0, and
                // "12345" shows 1.2. Text that does not parse is shown unchanged.
                Double maxWan = maxMoney[0] / 10000;
                DecimalFormat df = new DecimalFormat("######0.0");
                orgsHighAmount.setText(df.format(maxWan));
            } else {
                orgsHighAmount.setText(data.getImaxMoney());
            }

            orgsMonthAmount.setText(data.getImonthMoney());
            orgsTagLayout.removeAllViews();
            String[] tagList = null;
            if (!TextUtils.isEmpty(data.getCtag())) {
                // Tags are separated by semicolons: "fast;low rate" gives two chips. String.split
                // drops trailing empty parts, so a trailing ";" adds no empty chip.
                tagList = data.getCtag().split(";");
            }
            if (tagList != null && tagList.length > 0) {
                orgsTagLayout.setVisibility(View.VISIBLE);
                for (int k = 0; k < tagList.length; k++) {
                    orgsTagLayout.addView(createOrgsTagView(k, tagList[k]));
                }
            } else {
                orgsTagLayout.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断是否登录，未登录跳去登录页登录
                    String userId = Utility.getSpData(getContext(), Config.PARAMS_APPID);
                    if (TextUtils.isEmpty(userId)) {
                        showToast(getString(R.string.gjj_oprate_afterlogin));
                        LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                    } else {
                        // 跳转到webview
                        LoanWebActivity.startWebActivity(getContext(), data.getCloanProName(), data.getChref());
                        // 调用点击次数，（不等待返回数据，后台刷）
                        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                        formEncodingBuilder.add("loanProductId", data.getCloanProId());
                        OkhttpUtils.postRequest(getContext(), Config.URL_LOAN_COUNT_ADD, formEncodingBuilder, new CyHttpInterface() {
                            @Override
                            public void postResult(RequestMsg result) {
                                // A code of 1 means success and produces no feedback. Any other
                                // code toasts the server's description, or a generic message when
                                // that description is empty.
                                if (result.getCode() != 1) {
                                    String errMsg = result.getDesc();
                                    if (!TextUtils.isEmpty(errMsg)) {
                                        showToast(errMsg);
                                    } else {
                                        showToast(getString(R.string.gjj_friendly_error_toast));
                                    }
                                }
                            }
                        });
                    }
                }
            });
            loanLayout.addView(convertView);
        }
    }

    /**
     * Builds one tag chip 15.5dp high with 8dp side padding. The first chip gets a 9dp left margin
     * and later chips 15dp, so chips after the first sit further apart.
     */
    private TextView createOrgsTagView(int index, String tag) {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utility.dip2px(getContext(), 15.5f));
        if (index == 0) {
            layoutParams.setMargins(Utility.dip2px(getContext(), 9), 0, 0, 0);
        } else {
            layoutParams.setMargins(Utility.dip2px(getContext(), 15), 0, 0, 0);
        }
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.gjj_loan_orgs_corners_rectangle);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(Utility.dip2px(getContext(), 8), 0, Utility.dip2px(getContext(), 8), 0);
        textView.setText(tag);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_blue_2));
        textView.setTextSize(9);
        return textView;
    }

    /**
     * Static so that other callers can reuse it with their own callback. It posts without form
     * parameters and uses the application context for the request.
     */
    public static void loadLoanOrgsConfig(final Context context, final LoanConfigCallBack callBack) {
        OkhttpUtils.postRequest(context.getApplicationContext(), Config.URL_LOAN_ORGS_CONFIG, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg msg) {
                // Called before the code is checked, so callers can stop their loading UI for
                // errors, unexpected codes and successes alike.
                callBack.requestCallBack();
                // Codes 1 and 0 are both accepted. Any other code only shows a toast and never
                // reaches loanConfigCallBack, so isLoadedSuccess stays false.
                if (msg.getCode() != 1 && msg.getCode() != 0) {
                    if (TextUtils.isEmpty(msg.getDesc())) {
                        showToast(context, context.getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showToast(context, msg.getDesc());
                    }
                } else {
                    try {
                        JSONObject bannerObj = msg.getResult().optJSONObject("banner");
                        int bannerVer = -1;
                        String bannerListStr = "";
                        if (bannerObj != null) {
                            // optInt gives 0 when the banner object lacks bannerVersion, while a
                            // missing banner object leaves -1.
                            bannerVer = bannerObj.optInt("bannerVersion");
                            bannerListStr = bannerObj.optString("bannerImg");
                        }
                        // Code 0 carries at most banner data; empty strings are passed for both
                        // lists, which clears them in the caller.
                        if (msg.getCode() == 0) {
                            callBack.loanConfigCallBack(bannerVer, bannerListStr, "", "");
                        } else {
                            String loanProStr = msg.getResult().optString("vipLoanPro");
                            String loanNormalStr = msg.getResult().optString("generalLoanPro");
                            callBack.loanConfigCallBack(bannerVer, bannerListStr, loanProStr, loanNormalStr);
                        }

                    } catch (NullPointerException e) {
                        if (DEBUG) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty text shows no toast.
     */
    protected static void showToast(Context context, String toast) {
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }

    private void initView(View view) {
        mBannerDotsLayout = (LinearLayout) view.findViewById(R.id.loan_banner_dots);
        mBanner = (ViewPager) view.findViewById(R.id.loan_banner);
        mBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the red dot and restarts the 3-second timer, so a manual swipe also delays
                // the next automatic advance.
                updateBannerDots(position);
                startBannerLoop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mBannerAdapter = new LoanBannerAdapter(getActivity().getLayoutInflater());
        mBanner.setAdapter(mBannerAdapter);
        // Draws the banner cached by an earlier load, so the header has content before the network
        // responds.
        String bannerListStr = Utility.getSpData(getContext(), LOAN_BANNER_LIST);
        List<GjjHomeEntryItemData> bannerList = null;
        try {
            if (!TextUtils.isEmpty(bannerListStr)) {
                bannerList = new Gson().fromJson(bannerListStr, new TypeToken<List<GjjHomeEntryItemData>>() {
                }.getType());
            }
            updateBanner(bannerList);
        } catch (Exception e) {
        }
        // 专享贷款和普通贷款的切换布局
        List<String> titles = new ArrayList<>();
        titles.add("专享贷款");
        titles.add("普通贷款");
        mSwitchTitle = (LormevioSwitchTitle) view.findViewById(R.id.loan_switch_title);
        // The tab callback references mLoanProLayout and mLoanNormalLayout, which are assigned
        // only below. This works as long as the callback is not invoked during setParams.
        mSwitchTitle.setParams(titles, new LormevioSwitchTitle.OnClickCallback() {
            @Override
            public void onTitleClick(int pos) {
                if (pos == 0) {
                    mLoanProLayout.setVisibility(View.VISIBLE);
                    mLoanNormalLayout.setVisibility(View.GONE);
                } else {
                    mLoanProLayout.setVisibility(View.GONE);
                    mLoanNormalLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // 专享和普通的贷款机构UI
        mLoanProLayout = (LinearLayout) view.findViewById(R.id.loan_orgs_pro_layout);
        mLoanNormalLayout = (LinearLayout) view.findViewById(R.id.loan_orgs_normal_layout);
        mEmptyDataView = (ImageView) view.findViewById(R.id.loan_orgs_empty_view);
        String loanProStr = Utility.getSpData(getContext(), LOCAL_LOAN_PRO_LIST);
        String loanNormalStr = Utility.getSpData(getContext(), LOCAL_LOAN_NORMAL_LIST);
        // Must follow the lookups of both layouts, the switcher and the empty view, because
        // initLoanOrgsList uses all four.
        initLoanOrgsList(loanProStr, loanNormalStr);
        // 初始化下拉刷新
        mRefreshLayout = (PullZoomRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // 初始化下拉刷新的头部拉伸
        RelativeLayout bannerLayout = (RelativeLayout) view.findViewById(R.id.loan_banner_layout);
        // Gives the refresh layout the banner container as the header it stretches while pulling.
        mRefreshLayout.Init(bannerLayout, null);
        // 当滚动事件冲突时，切换为刷新模式
        NestedScrollView loanScrollViewLayout = (NestedScrollView) view.findViewById(R.id.loan_scrollview_layout);
        loanScrollViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Pull-to-refresh is enabled only while the scroll view is at the top, so
                        // dragging down inside scrolled content scrolls instead of refreshing.
                        // Returning false leaves the event to the scroll view itself.
                        if (v.getScrollY() <= 0) {
                            mRefreshLayout.setEnabled(true);
                        } else {
                            mRefreshLayout.setEnabled(false);
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onFocusChanged(int position) {
        // Retries loading only while the fragment is attached, the network is up and no load has
        // succeeded yet. The null check covers a focus change that arrives before onCreateView has
        // run.
        if (isAdded() && isNetConneted()) {
            if (!isLoadedSuccess) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.autoRefresh();
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * The adapter always gets the new list first, so getCount in startBannerLoop and in the
     * runnable reflect it.
     */
    private void updateBanner(List<GjjHomeEntryItemData> banners) {
        mBannerAdapter.updateBanner(banners);
        int bannerCount = banners == null ? 0 : banners.size();
        // With fewer than two banners there is nothing to rotate, so the loop is cancelled and the
        // dots are hidden.
        if (bannerCount < 2) {
            stopBannerLoop();
            mBannerDotsLayout.setVisibility(View.GONE);
        } else {
            mBannerDotsLayout.setVisibility(View.VISIBLE);
            // Trims dots from the front until the count matches: 5 dots with 3 banners removes 2.
            // The loop only starts when there are too many, so each pass removes a real child.
            if (mBannerDotsLayout.getChildCount() > bannerCount) {
                for (; ; ) {
                    mBannerDotsLayout.removeViewAt(0);
                    if (mBannerDotsLayout.getChildCount() <= bannerCount) {
                        break;
                    }
                }
            } else if (mBannerDotsLayout.getChildCount() < bannerCount) {
                // Sizes are converted from dp: at density 2.0 a dot is 12 px wide with a 25 px
                // left margin.
                float density = getResources().getDisplayMetrics().density;
                int dotSize = (int) (6 * density);
                int dotMargin = (int) (12.5f * density);
                for (; ; ) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
                    lp.leftMargin = dotMargin;
                    mBannerDotsLayout.addView(new View(getContext()), lp);

                    if (mBannerDotsLayout.getChildCount() >= bannerCount) {
                        break;
                    }
                }
            }
            // Recolors every dot for the current page and restarts the timer, because the page
            // count may have changed.
            updateBannerDots(mBanner.getCurrentItem());
            startBannerLoop();
        }
    }

    private void updateBannerDots(int curItem) {
        // The highlight follows the dot's index, so it needs as many dots as pages, which
        // updateBanner keeps in step.
        int count = mBannerDotsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View dot = mBannerDotsLayout.getChildAt(i);
            dot.setBackgroundResource(i == curItem ? R.drawable.gjj_circle_dot_red : R.drawable.gjj_circle_dot_grey);
        }
    }

    private void startBannerLoop() {
        // Removing first keeps at most one pending advance, however often page selection and
        // updateBanner call this.
        mHandler.removeCallbacks(mLoopBannerRun);
        if (mBannerAdapter.getCount() > 1) {
            mHandler.postDelayed(mLoopBannerRun, BANNER_SHOW_DURATION);
        }
    }

    private void stopBannerLoop() {
        mHandler.removeCallbacks(mLoopBannerRun);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending advance so the runnable does not move a ViewPager whose view has been
        // destroyed.
        stopBannerLoop();
    }

    /**
     * For each response, requestCallBack runs first. loanConfigCallBack follows only for codes 0
     * and 1 and a non-null result, with the banner version -1 and empty strings where data is
     * absent.
     */
    public interface LoanConfigCallBack {
        void requestCallBack();

        void loanConfigCallBack(int bannerVer, String bannerListStr, String loanProStr, String loanNormalStr);
    }
}
