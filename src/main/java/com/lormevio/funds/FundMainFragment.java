/*
 * Drives the home screen: the fund balance card at the top, a news list below it, and an entry
 * grid and banner carousel shown only when a stored flag is set, plus dialogs for switching city
 * and for upgrading. On view creation it restores cached user data, calls autoRefresh on the pull
 * layout, runs the app start task, starts location, and registers a local receiver for login,
 * logout and refresh actions. Each load goes through doHomeAction, which starts a worker thread;
 * the worker fires a request, blocks on an AsyncToken until the callback sets a result or the
 * token is cancelled, then chains to a news load or stops the spinner through mHandler. The two
 * tokens, mAsyncToken for user data and mNewsToken for news, are shared by the UI thread and the
 * workers. Cached user data lives in shared preferences under fixed keys and is blanked on logout.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lormevio.adapers.HomeBannerAdapter;
import com.lormevio.adapers.HomeEntryAdapter;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.adapter.NearBylistAdatper;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjUserData;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportCityList;
import com.lormevio.data.UpgradInfo;
import com.lormevio.nets.AppStart;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.LocationService;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.NestedLinearManager;
import com.lormevio.ui.NumberAnimation;
import com.lormevio.ui.PullStretchLayout;
import com.lormevio.ui.PullZoomRefreshLayout;
import com.lormevio.ui.RecycleViewDivider;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own views, gets a focus callback that does nothing, and gets location
 * results that may lead to a city-switch offer.
 */
public class FundMainFragment extends BaseFragment implements OnClickListener, OnFragmentFocusChangedListener, LocationService.ILocationService {

    /**
     * ANDing with true leaves the value equal to LormevioFund.GLOBAL_DEBUG; it gates all the Log.i
     * calls in this class.
     */
    private static final boolean DEBUG = true & LormevioFund.GLOBAL_DEBUG;
    private static final String TAG = "FundMainActivity";
    /**
     * A local broadcast with this action makes mReceiver force a user-data reload through
     * doHomeAction(0, true).
     */
    public static final String HOME_REFRESH_BCAST = "HOME_REFRESH_BCAST";

    public static final String PARAMS_CALC_DEFAULT_BLANCE_KEY = "PARAMS_CALC_DEFAULT_BLANCE_KEY";

    /**
     * Request code for the city chooser; onActivityResult only reacts to results carrying this
     * code.
     */
    private static final int REQ_CODE = 0;

    private NearBylistAdatper mNbAdapter;

    /**
     * Holds the news rows that addLinearData builds; it is emptied before each rebuild and again
     * when the city changes.
     */
    private LinearLayout mNearLocList;

    /**
     * Section around the news list; it stays hidden while rows are being rebuilt and is shown once
     * at least one row exists. It is also handed to mPullStretchLayout in initView.
     */
    private LinearLayout mHomeHouseFooter;

    private HomeEntryAdapter mEntryAdapter;
    private HomeBannerAdapter mBannerAdapter;

    private RecyclerView mEntryList;

    private LinearLayout mBalanceLayout;
    private ImageView mEyeControl;
    private TextView mBalance;
    private TextView mBalanceTip;
    private ViewPager mBanner;
    private LinearLayout mBannerDotsLayout;
    private TextView mQuery;
    private TextView mDetailLink;
    private TextView mExtendedTip;

    private static final String SEARCH_KEYWORD = "公积金中心管理部";

    /**
     * Latest user data. Null means nothing was loaded or the user logged out, and refreshTopView
     * treats null or an empty balance as not bound, showing the query button instead of the
     * balance.
     */
    private GjjUserData mUserData;

    /**
     * Milliseconds each banner page stays before mLoopBannerRun moves to the next.
     */
    private static final int BANNER_SHOW_DURATION = 3000;
    private AlertDialog mSwitchCityDialog;
    /**
     * City offered by the latest showSwitchCityDialog call; the confirm listener of the reused
     * dialog reads this field when it is clicked.
     */
    private SupportCity.ListEntity mSwitchCityItem;

    private PullStretchLayout mPullStretchLayout;

    /**
     * WeakHandler.handleMessage answers this code by refreshing the city data; it ignores every
     * other code.
     */
    private static final int MSG_LOCATION_SUC = 0;
    private static final int MSG_NB_DATA_LODAOK = 1;
    /**
     * Duration in milliseconds of the balance count-up run by runNumAnimation.
     */
    private final int MAX_ANIMATION_TIME = 1200;

    /**
     * Token of the live user-data load. It is volatile because workers read it in
     * doInterrupteHomeCombineAction while the UI thread replaces or cancels it.
     */
    private volatile AsyncToken<Integer> mAsyncToken;
    /**
     * Update time formatted with the app's date pattern; it is cached and restored together with
     * the user data.
     */
    private String mUpdateTime;
    private PullZoomRefreshLayout mMainRefreshLayout;
    private CollapsingToolbarLayout mCollap;

    /**
     * Token of the live news load (type 3); like mAsyncToken it is read across threads.
     */
    private volatile AsyncToken<Integer> mNewsToken;
    /**
     * Read once in initView, defaulting to false. When false, the entry grid and banner stay
     * hidden and dealUpgrade does not push new banners into the pager.
     */
    private boolean mLtConfig;
    /**
     * The Handler is built with the fragment, so posted work runs on the looper of the
     * constructing thread; workers use it to make their UI changes.
     */
    private WeakHandler mHandler = new WeakHandler(getContext());
    /**
     * Upgrade dialog; dealUpgrade(info) dismisses the old one and builds a new one for each call.
     */
    private AlertDialog mDialog;
    private LocalBroadcastManager mLbm;
    /**
     * City of the last stored location fix, read at view creation; LocationCallback compares new
     * fixes against it.
     */
    private String mLastLocatedCityName = "";
    private TextView mLocationTxt;


    /**
     * Order matters here: views are bound first, because initUserDataFromLocal and the refresh
     * touch them. The receiver registered at the end is unregistered in onDestroyView, so each
     * view lifetime holds one registration.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fund_main, null);
        initView(view);
        // Shows the cached balance right away, before the network refresh answers.
        initUserDataFromLocal();
        mMainRefreshLayout.autoRefresh();
        dealUpgrade();
        // Read before location starts, so the callback can tell whether a new fix lies in a
        // different city.
        mLastLocatedCityName = LocationService.getLastLocationCityName(getContext());
        LocationService locationService = LocationService.getInstance(this, getContext());
        locationService.checkPermission(getActivity());
        locationService.startLocation();
        mLbm = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(OkhttpUtils.MSG_LOGIN_SUCCESS);
        filter.addAction(HOME_REFRESH_BCAST);
        filter.addAction(OkhttpUtils.MSG_LOGOUT_SUCCESS);
        filter.addAction(GjjAddAccountFragment.ACTION_GJJ_LOGIN_SUCCESS);
        // Paired with mLbm.unregisterReceiver in onDestroyView.
        mLbm.registerReceiver(mReceiver, filter);
        return view;
    }

    @Override
    public void onFocusChanged(int position) {
    }

    /**
     * Offers a switch only when three things hold: the fix succeeded, its city differs from the
     * fix stored at view creation, and it differs from the city the user chose. For example, with
     * chosen city A, stored fix A and new fix B, it loads the supported list; the dialog appears
     * only if B is in it.
     */
    @Override
    public void LocationCallback(BDLocation location, boolean isSuccess) {
        if (isSuccess) {
            String newCityName = LocationService.getLastLocationCityName(getContext());
            // mLastLocatedCityName is not updated here, so each later successful fix in another
            // city runs the check again.
            if (!mLastLocatedCityName.equals(newCityName)) {
                if (!Utility.getCity(getContext()).equals(newCityName)) {
                    loadSupportCities(newCityName);
                }
            }
        }
    }

    /**
     * Does nothing when offline. On code 1 it parses the "results" object into a SupportCityList
     * and looks up the name. Any exception is swallowed, so a malformed response simply shows no
     * dialog.
     */
    private void loadSupportCities(final String cityName) {
        if (isNetConneted()) {
            String url = Config.URL_SUPPORT_CITIES_LIST;
            OkhttpUtils.postRequest(getContext(), url, null, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    try {
                        if (result.getCode() == 1) {
                            JSONObject list = result.getResult().getJSONObject("results");
                            Gson gson = new Gson();
                            SupportCityList supportCity = gson.fromJson(list.toString(), SupportCityList.class);
                            if (supportCity != null && supportCity.getList() != null) {
                                SupportCity.ListEntity supportItem = findSupportCity(supportCity.getList(), cityName);
                                if (supportItem != null) {
                                    showSwitchCityDialog(supportItem);
                                }
                            }
                        }
                    } catch (JSONException ignore) {

                    } catch (Exception ignore) {

                    }
                }
            });
        }
    }

    /**
     * Linear search by exact name match that returns the first hit. It returns null when the list
     * is null or holds no match.
     */
    private SupportCity.ListEntity findSupportCity(List<SupportCity.ListEntity> supportCitys, String cityName) {
        if (supportCitys != null) {
            for (SupportCity.ListEntity entity : supportCitys) {
                if (entity.getCcityname().equals(cityName)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * The dialog is built once and reused; the confirm listener takes the city of the latest call.
     */
    private void showSwitchCityDialog(final SupportCity.ListEntity cityItem) {
        // Stored in a field because the listener built on the first call is reused; reading the
        // field at click time makes confirm apply the most recent city.
        mSwitchCityItem = cityItem;
        if (mSwitchCityDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores both the code and the name of the city, then refeshCityChangedData
                    // updates the title and reloads news for it.
                    Utility.setSpData(getContext(), Config.PARAMS_USER_CITYCODE, mSwitchCityItem.getCcitycode());
                    Utility.setSpData(getContext(), Config.PARAMS_USER_CITY, mSwitchCityItem.getCcityname());
                    refeshCityChangedData();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSwitchCityDialog.cancel();
                }
            });
            builder.setCancelable(true);
            mSwitchCityDialog = builder.create();
        }
        // The title is cleared on each show; only the message carries the city name.
        mSwitchCityDialog.setTitle("");
        mSwitchCityDialog.setMessage("系统到定位您在" + cityItem.getCcityname() + "，是否切换?");
        mSwitchCityDialog.show();
    }

    /**
     * Starts a background load and keeps the refresh spinner going. Type 3 loads the news list
     * into mNewsToken. Every other type loads user data into mAsyncToken. The two tokens run
     * separately, and the spinner only stops once neither is live.
     */
    private void doHomeAction(final int type, boolean isEnforce) {
        // Type values used in this class: 0 from broadcasts and account changes, 1 from
        // pull-to-refresh, 2 from a query click with no data, and 3 for news.
        if (type == 3) {
            // A new news load replaces any earlier one. Cancelling it wakes the worker waiting on
            // it, and its callback then drops late results because it checks isCanceled.
            if (mNewsToken != null) {
                mNewsToken.cancel();
                mNewsToken = null;
            }
            // On a forced news load with no live user-data load, the spinner is reset before it is
            // turned back on below.
            if (isEnforce && (mAsyncToken == null || mAsyncToken.isCanceled())) {
                if (mMainRefreshLayout != null) {
                    mMainRefreshLayout.refreshComplete(null);
                }
            }
            if (!mMainRefreshLayout.isRefreshing()) {
                mMainRefreshLayout.setRefreshing(true);
            }
            mNewsToken = new AsyncToken<>();
            // Local copy, so the worker keeps its own token even after the field is replaced or
            // cleared.
            final AsyncToken<Integer> token = mNewsToken;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doGetHomeCombineAction(type, token);
                }
            }).start();
        } else {
            // A forced reload drops the running user-data load. An unforced one leaves it running,
            // shows a toast and returns, so user-data loads never overlap.
            if (isEnforce) {
                if (mAsyncToken != null) {
                    mAsyncToken.cancel();
                    mAsyncToken = null;
                }
                // The spinner is reset only when no news load is live, so a running news refresh
                // keeps its indicator.
                if (mNewsToken == null || mNewsToken.isCanceled()) {
                    if (mMainRefreshLayout != null) {
                        mMainRefreshLayout.refreshComplete(null);
                    }
                }
            } else {
                if (mAsyncToken != null && !mAsyncToken.isCanceled()) {
                    showToast(getString(R.string.gjj_data_loading));
                    return;
                }
            }
            if (!mMainRefreshLayout.isRefreshing()) {
                mMainRefreshLayout.setRefreshing(true);
            }
            mAsyncToken = new AsyncToken<>();
            final AsyncToken<Integer> token = mAsyncToken;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doGetHomeCombineAction(type, token);
                }
            }).start();
        }
    }

    /**
     * Runs on the worker thread and starts the request before waiting. A news load ends through
     * doInterrupteHomeCombineAction whatever its result. For user data, a cancelled or interrupted
     * wait also ends it. With result 1, type 0 ends, type 2 ends and then clicks the query button,
     * and type 1 chains to a news load. With another result, type 1 still chains to news unless
     * the code is -1. For example, a pull-to-refresh answered with 9009 goes on to load news,
     * while -1 just stops the spinner.
     */
    private void doGetHomeCombineAction(final int type, AsyncToken<Integer> token) {
        if (token != null) {
            if (type == 3) {
                loadNewsData(token);
                // The wait ends once the callback has set its result or the token is cancelled,
                // even if that happened before this thread got here.
                synchronized (token) {
                    try {
                        token.awaitResult();
                    } catch (InterruptedException e) {
                        doInterrupteHomeCombineAction(token, type);
                        return;
                    }
                }
                if (token.isCanceled()) {
                    doInterrupteHomeCombineAction(token, type);
                } else {
                    if (token.getResult() == 1) {
                        doInterrupteHomeCombineAction(token, type);
                    } else {
                        doInterrupteHomeCombineAction(token, type);
                    }
                }
            } else {

                // Same start-then-wait pattern as the news branch, but on the user-data token.
                doGetHomeData(token);
                synchronized (token) {
                    try {
                        token.awaitResult();
                    } catch (InterruptedException e) {
                        doInterrupteHomeCombineAction(token, type);
                        return;
                    }
                }

                if (token.isCanceled()) {
                    doInterrupteHomeCombineAction(token, type);
                } else {
                    if (token.getResult() == 1) {
                        if (type == 0) {
                            doInterrupteHomeCombineAction(token, type);
                        } else if (type == 2) {
                            doInterrupteHomeCombineAction(token, type);
                            // Posted to the handler thread; the click re-enters onClick, now with
                            // mUserData set, so it opens the matching screen.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mQuery.performClick();
                                }
                            });
                        } else {
                            // Marks this load finished without the spinner logic. When the chained
                            // news load completes, it then sees mAsyncToken as cancelled and stops
                            // the spinner.
                            token.cancelNoException();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doHomeAction(3, false);
                                }
                            });
                        }
                    } else {
                        // Any type-1 result other than -1 still chains to the news load; -1 and
                        // the other types end here.
                        if (type == 1 && token.getResult() != -1) {
                            token.cancelNoException();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doHomeAction(3, false);
                                }
                            });
                        } else {
                            doInterrupteHomeCombineAction(token, type);
                        }
                    }
                }

            }
        }
    }

    /**
     * Marks the token cancelled, then stops the spinner only if the other kind of load is absent
     * or cancelled. The stop is posted because callers run on worker threads. For example, if news
     * finishes while user data is still loading, the spinner keeps going until the user-data
     * worker arrives here and finds mNewsToken cancelled.
     */
    private void doInterrupteHomeCombineAction(AsyncToken<Integer> token, int type) {
        token.cancelNoException();
        if (type == 3) {
            if (mAsyncToken == null || mAsyncToken.isCanceled()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMainRefreshLayout != null) {
                            mMainRefreshLayout.refreshComplete(null);
                        }
                    }
                });
            }
        } else {
            if (mNewsToken == null || mNewsToken.isCanceled()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMainRefreshLayout != null) {
                            mMainRefreshLayout.refreshComplete(null);
                        }
                    }
                });
            }
        }

    }

    /**
     * Posts flush=0 to the home URL. The callback ignores everything once the token is cancelled.
     * Otherwise code 1 parses and stores the data, 9009 redraws the top card silently, and any
     * other code shows the server description or a generic toast before redrawing.
     */
    private void doGetHomeData(final AsyncToken<Integer> token) {
        String url = Config.URL_HOME;
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

        formEncodingBuilder.add("flush", "0");
        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (!token.isCanceled()) {
                    // The code is recorded before parsing; the worker's next step depends only on
                    // this code, not on whether parsing succeeds.
                    token.setResult(result.getCode());
                    if (result.getCode() == 1) {
                        JSONObject jsonObject = result.getResult();
                        if (jsonObject != null) {
                            try {
                                JSONObject results = jsonObject.getJSONObject("results");
                                GjjUserData gjjUserData = new GjjUserData();
                                gjjUserData.fromJson(results);
                                mUserData = gjjUserData;
                                if (!TextUtils.isEmpty(result.getUpdateTime())) {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.time_fortmat_nyr));
                                    // The raw update-time string goes through Date's string
                                    // constructor and is reformatted with the app's date pattern.
                                    mUpdateTime = dateFormat.format(new Date(result.getUpdateTime()));
                                    if (DEBUG) {
                                        Log.i(TAG, mUpdateTime);
                                    }
                                }
                                if (mUserData != null && !TextUtils.isEmpty(mUserData.getCbalance())) {
                                    // Keeps only digits, '.', '+' and '-', so a balance such as
                                    // "¥12,345.67" becomes "12345.67", which Float.parseFloat in
                                    // refreshTopView can read.
                                    mUserData.setCbalance(mUserData.getCbalance().replaceAll("[^-+.\\d]", ""));
                                }

                                // Saved before redrawing, so the cache and the screen show the
                                // same values.
                                saveUserDataToLocal();
                                refreshTopView(true);
                            } catch (JSONException ignore) {
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            }
                        }
                    } else if (result.getCode() == 9009) {
                        refreshTopView(true);
                    } else {
                        if (TextUtils.isEmpty(result.getDesc())) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        } else {
                            showToast(result.getDesc());
                        }
                        refreshTopView(true);
                    }
                }
            }
        });
    }

    /**
     * Writes the five values under the fixed keys that initUserDataFromLocal reads and
     * clearUserDataFromLocal blanks. It does nothing when no data is loaded.
     */
    private void saveUserDataToLocal() {
        if (mUserData != null) {
            Utility.setSpData(getContext(), "GJJ_USER_DATA_ICON_LOCAL_KEY", mUserData.getIcon());
            Utility.setSpData(getContext(), "GJJ_USER_DATA_BALANCE_LOCAL_KEY", mUserData.getCbalance());
            Utility.setSpData(getContext(), "GJJ_USER_DATA_BUSINESSTYPE_LOCAL_KEY", mUserData.getBusinessType());
            Utility.setSpData(getContext(), "GJJ_USER_DATA_UPDATEDAYS_LOCAL_KEY", mUserData.getUpdateddays());
            Utility.setSpData(getContext(), "GJJ_USER_UPDATETIME_LOCAL_KEY", mUpdateTime);
        }
    }

    /**
     * Restores only when logged in and the cached balance is non-empty. Otherwise mUserData stays
     * as it was and the top card is left alone.
     */
    private void initUserDataFromLocal() {
        if (Utility.isLogined(getContext())) { //登录了
            if (!TextUtils.isEmpty(Utility.getSpData(getContext(), "GJJ_USER_DATA_BALANCE_LOCAL_KEY"))) {//从本地取数据
                mUserData = new GjjUserData();
                mUserData.setCbalance(Utility.getSpData(getContext(), "GJJ_USER_DATA_BALANCE_LOCAL_KEY"));
                mUserData.setIcon(Utility.getSpData(getContext(), "GJJ_USER_DATA_ICON_LOCAL_KEY"));
                mUserData.setBusinessType(Utility.getSpData(getContext(), "GJJ_USER_DATA_BUSINESSTYPE_LOCAL_KEY"));
                mUserData.setUpdateddays(Utility.getSpData(getContext(), "GJJ_USER_DATA_UPDATEDAYS_LOCAL_KEY"));
                mUpdateTime = Utility.getSpData(getContext(), "GJJ_USER_UPDATETIME_LOCAL_KEY");
                refreshTopView(false);
            }
        }
    }

    /**
     * Blanks the keys rather than removing them; the empty balance then makes
     * initUserDataFromLocal skip restoring. The redraw shows the query button.
     */
    private void clearUserDataFromLocal() {
        mUserData = null;
        Utility.setSpData(getContext(), "GJJ_USER_DATA_ICON_LOCAL_KEY", "");
        Utility.setSpData(getContext(), "GJJ_USER_DATA_BALANCE_LOCAL_KEY", "");
        Utility.setSpData(getContext(), "GJJ_USER_UPDATETIME_LOCAL_KEY", "");
        Utility.setSpData(getContext(), "GJJ_USER_DATA_BUSINESSTYPE_LOCAL_KEY", "");
        Utility.setSpData(getContext(), "GJJ_USER_DATA_UPDATEDAYS_LOCAL_KEY", "");
        refreshTopView(false);
    }

    /**
     * Requests page 1 of article type 0 at the default page size. With code 1 it turns each row of
     * "results.data" into a PolicyNewsData and renders the list. A missing or empty results object
     * leaves the current rows untouched. Other codes toast the server description or a generic
     * message.
     */
    private void loadNewsData(final AsyncToken<Integer> token) {
        if (DEBUG) {
            Log.i(TAG, "loadNewsData");
        }
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("articleType", "0");
        formEncodingBuilder.add("pn", "1");
        formEncodingBuilder.add("ps", String.valueOf(OkhttpUtils.DEFAULT_PAGE_SIZE));
        OkhttpUtils.postRequest(getContext(), Config.URL_POLICY_NEWS, formEncodingBuilder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                if (!token.isCanceled()) {
                    // As in doGetHomeData, setting the code lets the waiting worker continue.
                    token.setResult(result.getCode());
                    if (result.getCode() == 1) {
                        ArrayList<PolicyNewsData> listNewsData = new ArrayList<>();
                        try {
                            JSONObject resultObj = result.getResult().optJSONObject("results");
                            if (resultObj != null && resultObj.length() > 0) {
                                JSONArray dataArr = resultObj.optJSONArray("data");
                                JSONObject pageJos = resultObj.optJSONObject("page");
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject rowJson = (JSONObject) dataArr.get(i);
                                    PolicyNewsData policyNewsData = new PolicyNewsData();
                                    policyNewsData.fromJson(rowJson);
                                    listNewsData.add(policyNewsData);
                                }
                                addLinearData(listNewsData);
                            }
                        } catch (org.json.JSONException e) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }
                    } else {
                        String errMsg = result.getDesc();
                        if (!TextUtils.isEmpty(errMsg)) {
                            showToast(errMsg);
                        } else {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }

                    }
                }
            }
        });
    }

    /**
     * Rebuilds the list from scratch: it clears old rows, hides the footer, inflates one row per
     * item, and shows the footer again only if at least one row was added. A null list changes
     * nothing.
     */
    private void addLinearData(ArrayList<PolicyNewsData> datas) {
        if (datas != null) {
            mNearLocList.removeAllViews();
            mHomeHouseFooter.setVisibility(View.GONE);
            for (int i = 0; i < datas.size(); i++) {
                final PolicyNewsData data = datas.get(i);
                View convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_policy_news_home_item, null);
                RelativeLayout content = (RelativeLayout) convertView.findViewById(R.id.notice_list_content);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.notice_thumbnails_img);
                TextView subtitle = (TextView) convertView.findViewById(R.id.notice_subtitle);
                TextView date = (TextView) convertView.findViewById(R.id.notice_date);
                // The last row drops its bottom divider; with 3 items, only row index 2 loses it.
                if (i == datas.size() - 1) {
                    View line = convertView.findViewById(R.id.notice_bootom_line);
                    line.setVisibility(View.GONE);
                }
                // A relative image path is joined to a fixed base address. Items without an image
                // get no image and a hidden thumbnail, so the text takes the space.
                if (!TextUtils.isEmpty(data.getImg())) {
                    simpleDraweeView.setImageURI(Uri.parse("http://news.example" + data.getImg()));
                    simpleDraweeView.setVisibility(View.VISIBLE);
                } else {
                    simpleDraweeView.setImageURI((Uri) null);
                    simpleDraweeView.setVisibility(View.GONE);
                }
                subtitle.setText(data.getNtitle());
                date.setText(data.getNdate());
                content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row opens the web page only when it has an article path; the page is
                        // opened with sharing enabled.
                        if (!TextUtils.isEmpty(data.getArcUrl())) {
                            Intent it = new Intent(getContext(), WebActivity.class);
                            String arctualUrl = data.getArcUrl();
                            String url = "http://news.example" + arctualUrl;
                            it.putExtra(WebActivity.WEBPAGE_URL, url);
                            it.putExtra(WebActivity.WEBPAGE_TITLE, "资讯");
                            it.putExtra(WebActivity.WEBPAGE_IS_SHARE, true);
                            startActivity(it);
                        }
                    }
                });

                mNearLocList.addView(convertView);
            }
            if (mNearLocList.getChildCount() > 0) {
                mHomeHouseFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called after the city-switch dialog, after the city chooser returns, and for
     * MSG_LOCATION_SUC. It reads the city back from preferences, clears the old news, and forces a
     * news reload.
     */
    private void refeshCityChangedData() {
        mLocationTxt.setText(Utility.getCity(getContext()));
        mNearLocList.removeAllViews();
        mHomeHouseFooter.setVisibility(View.GONE);
        doHomeAction(3, true);
    }

    private void initView(View view) {
        // Boolean.parseBoolean returns true only for "true", ignoring case, so a missing or odd
        // value keeps the extra sections hidden.
        mLtConfig = Boolean.parseBoolean(Utility.getSpData(getContext(), FundHomeActivity.LONGTAIL_CONFIG, "false"));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.gjj_top_txt));
        mMainRefreshLayout = (PullZoomRefreshLayout) view.findViewById(R.id.refresh_layout_main);
        // Pull-to-refresh uses type 1, which goes on to load news once the user-data request
        // answers with any code other than -1.
        mMainRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doHomeAction(1, false);
            }
        });
        mPullStretchLayout = (PullStretchLayout) view.findViewById(R.id.gjj_content_scrollview);
        mPullStretchLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posted so the activity starts after this refresh callback returns; the pull does
                // not reload anything.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(PolicyNewsActivity.getStartIntent(getContext(), "0"));
                        getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                    }
                });
            }
        });

        view.findViewById(R.id.home_title_btn).setOnClickListener(this);
        mLocationTxt = (TextView) view.findViewById(R.id.home_title);
        mLocationTxt.setOnClickListener(this);
        mLocationTxt.setText(Utility.getCity(getContext()));

        toolbar.setTitle("");

        mLocationTxt.setOnClickListener(this);
        mNearLocList = (LinearLayout) view.findViewById(R.id.gjj_location_list);
        mHomeHouseFooter = (LinearLayout) view.findViewById(R.id.gjj_home_house_containor);
        mEyeControl = (ImageView) view.findViewById(R.id.gjj_eye);
        mBalanceLayout = (LinearLayout) view.findViewById(R.id.gjj_home_balance_layout);
        mBalanceTip = (TextView) view.findViewById(R.id.gjj_home_balance_tip);
        mBalance = (TextView) view.findViewById(R.id.gjj_home_balance);
        mDetailLink = (TextView) view.findViewById(R.id.gjj_detail_link);
        // Underlines the detail link text.
        mDetailLink.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
        mDetailLink.setOnClickListener(this);
        mExtendedTip = (TextView) view.findViewById(R.id.gjj_extended_tip);
        mQuery = (TextView) view.findViewById(R.id.gjj_home_querygjj);
        mQuery.setOnClickListener(this);
        mEyeControl.setOnClickListener(this);
        NestedLinearManager layoutManager = new NestedLinearManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mCollap = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        // The app bar offset is 0 when fully expanded and turns negative as it collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Pull-to-refresh is only enabled while the app bar is fully expanded, so a
                // downward scroll of a collapsed bar does not start a refresh.
                if (verticalOffset >= 0) {
                    mMainRefreshLayout.setEnabled(true);
                } else {
                    mMainRefreshLayout.setEnabled(false);
                }

                // Height plus the negative offset is the part of the toolbar still visible. For
                // example, with height 600, minimum 100 and offset -450, 150 is under 200, so the
                // nearly collapsed color applies. setStatusBarColor is called through reflection,
                // and failures are ignored, so Android versions without that method keep their
                // color.
                if (Math.abs(mCollap.getHeight() + verticalOffset) < ViewCompat.getMinimumHeight(mCollap) * 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            Window window = getActivity().getWindow();
                            Class c = Class.forName("android.view.Window");
                            Method m = c.getDeclaredMethod("setStatusBarColor", int.class);
                            m.invoke(window, getResources().getColor(R.color.gjj_text_blue));
                        } catch (Exception e) {
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Window window = getActivity().getWindow();
                        try {
                            Class c = Class.forName("android.view.Window");
                            Method m = c.getDeclaredMethod("setStatusBarColor", int.class);
                            m.invoke(window, getResources().getColor(R.color.gjj_text_deep_blue));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        mEntryList = (RecyclerView) view.findViewById(R.id.gjj_entry);
        // A 3-column grid with divider lines in both directions.
        mEntryList.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 3));
        mEntryList.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 3));
        mEntryList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mEntryAdapter = new HomeEntryAdapter(getContext(), new ArrayList());
        mEntryList.setAdapter(mEntryAdapter);
        mEntryList.setItemAnimator(new DefaultItemAnimator());
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        // Each child starts its bottom-in animation after a delay of 0.4 of the animation
        // duration, times its position in order.
        lac.setDelay(0.4f);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        mEntryList.setLayoutAnimation(lac);
        // The cached entry list is shown at once. An empty cache passes null to resetData, and a
        // parse failure is only logged.
        String entryListStr = Utility.getSpData(getContext(), AppStart.ENTRY_LIST);
        List<GjjHomeEntryItemData> entryList = null;
        try {
            if (!TextUtils.isEmpty(entryListStr)) {
                Gson gson = new Gson();
                entryList = gson.fromJson(entryListStr, new TypeToken<List<GjjHomeEntryItemData>>() {
                }.getType());
            }
            mEntryAdapter.resetData(entryList);
        } catch (Exception e) {
            if (DEBUG) {
                Log.i(TAG, e.getMessage());
            }
        }

        mBannerDotsLayout = (LinearLayout) view.findViewById(R.id.gjj_banner_dots);
        mBanner = (ViewPager) view.findViewById(R.id.gjj_banner);
        mBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restarting the loop here gives every page, whether shown by a swipe or by the
                // timer, the full display time.
                updateBannerDots(position);
                startBannerLoop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mBannerAdapter = new HomeBannerAdapter(getActivity().getLayoutInflater());
        mBanner.setAdapter(mBannerAdapter);
        // Banners come from the cache the same way as the entries.
        String bannerListStr = Utility.getSpData(getContext(), AppStart.BANNER_LIST);
        List<GjjHomeEntryItemData> bannerList = null;
        try {
            if (!TextUtils.isEmpty(bannerListStr)) {
                Gson gson = new Gson();
                bannerList = gson.fromJson(bannerListStr, new TypeToken<List<GjjHomeEntryItemData>>() {
                }.getType());
            }
            updateBanner(bannerList);
        } catch (Exception e) {
            if (DEBUG) {
                Log.i(TAG, e.getMessage());
            }
        }
        // The flag decides the final visibility, overriding what updateBanner chose: false hides
        // the grid, pager and dots, and true shows all three.
        mBanner.setVisibility(View.GONE);

        if (!mLtConfig) {
            mEntryList.setVisibility(View.GONE);
            mBanner.setVisibility(View.GONE);
            mBannerDotsLayout.setVisibility(View.GONE);
        } else {
            mEntryList.setVisibility(View.VISIBLE);
            mBanner.setVisibility(View.VISIBLE);
            mBannerDotsLayout.setVisibility(View.VISIBLE);
        }

        RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.gjj_top_bg);
        RelativeLayout topContent = (RelativeLayout) view.findViewById(R.id.gjj_top_content);
        // Tapping the top card takes the same login or query path as the query button.
        topContent.setOnClickListener(this);

        // Hands the top views to the pull-zoom layout and the news section to the stretch layout.
        mMainRefreshLayout.Init(topLayout, topContent);
        mPullStretchLayout.initLayout(getContext(), mHomeHouseFooter);

    }

    /**
     * Toggles the mask setting. A stored "false" becomes "true", and anything else, including
     * unset, becomes "false". Since refreshTopView masks the balance when the value is "false", an
     * unset value shows the balance and the first tap hides it.
     */
    private void doEyeControl() {
        boolean isOpen = Utility.getSpData(getContext(), Config.PARAMS_EYE_CONTROL, "").equals("false");
        if (isOpen) {
            Utility.setSpData(getContext(), Config.PARAMS_EYE_CONTROL, "true");
        } else {
            Utility.setSpData(getContext(), Config.PARAMS_EYE_CONTROL, "false");
        }
        refreshTopView(false);
    }

    @Override
    public void onClick(View v) {
        // The top card, the detail link and the query button share one path. Without a token, the
        // user is sent to log in. With a token but no data, a type-2 load runs and clicks the
        // query button again on success. An empty balance leads to binding an account, and
        // otherwise the detail screen opens.
        switch (v.getId()) {
            case R.id.gjj_top_content:
            case R.id.gjj_detail_link:
            case R.id.gjj_home_querygjj: {
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), Config.PARAMS_TOKEN))) {
                    showToast("请先登录后再进行查询!");
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, null, null, false);
                    // Logs an analytics event named for this branch; the other branches do the
                    // same with their own names.
                    MobclickAgent.onEvent(getContext(), "Home_login_verify");
                } else {
                    if (mUserData != null) {
                        if (TextUtils.isEmpty(mUserData.getCbalance())) {
                            Intent intent = AddAccountActivity.getIntent(getContext());
                            startActivity(intent);
                            MobclickAgent.onEvent(getContext(), "Home_account_Binding");
                        } else {
                            Intent intent = GjjQueryActivity.getIntent(getContext());
                            startActivity(intent);
                            MobclickAgent.onEvent(getContext(), "Home_account_detail");
                        }

                    } else {
                        doHomeAction(2, false);
                    }
                }
                break;
            }
            case R.id.gjj_eye:
                doEyeControl();
                break;
            case R.id.home_title_btn:
            case R.id.home_title: {
                // Started for a result, so onActivityResult can refresh once a city is picked.
                Intent intent = CityChooseActivity.startChoseActivity(getContext());
                startActivityForResult(intent, REQ_CODE);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Refreshes only when the result intent carries a non-null "entity"; resultCode is not
     * checked. The entity is only logged, since refeshCityChangedData reads the city from
     * preferences.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE) {
            if (data != null) {
                SupportCity.ListEntity entity = (SupportCity.ListEntity) data.getSerializableExtra("entity");
                if (entity != null) {
                    if (DEBUG) {
                        Log.i(TAG, entity.toString());
                    }
                    refeshCityChangedData();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; checkUpdate itself limits the dialog to once a day unless the type
        // is "1".
        checkUpdate();
    }

    /**
     * Shows the balance card when a non-empty balance is present, and otherwise the query button.
     * isAnimation picks a count-up from 0 over static text. The masked form is "****" at 33sp. The
     * number form is "¥" at 16sp followed by the formatted amount at 29sp. A balance that fails to
     * parse shows as 0.
     */
    private void refreshTopView(boolean isAnimation) {
        if (mUserData != null && !TextUtils.isEmpty(mUserData.getCbalance())) {
            mQuery.setVisibility(View.GONE);
            mBalanceLayout.setVisibility(View.VISIBLE);
            mDetailLink.setVisibility(View.VISIBLE);
            // One-element array used as the out parameter of tryParseInt.
            int[] lastUpdateDays = {0};

            // The tip shows only when the day count parses and exceeds 30; "45" shows it with 45,
            // while "30" or a non-number hides it.
            if (Utility.tryParseInt(mUserData.getUpdateddays(), lastUpdateDays) && lastUpdateDays[0] > 30) {
                mExtendedTip.setVisibility(View.VISIBLE);
                mExtendedTip.setText(getString(R.string.gjj_extended_tip, lastUpdateDays[0]));
            } else {
                mExtendedTip.setVisibility(View.GONE);
            }

            boolean isOpen = Utility.getSpData(getContext(), Config.PARAMS_EYE_CONTROL, "").equals("false");
            if (isOpen) {
                mEyeControl.setImageResource(R.drawable.gjj_eye_close);
                // The masked text gets 12dp top padding and the numeric text gets 7dp.
                mBalance.setPadding(Utility.dip2px(getContext(), 29), Utility.dip2px(getContext(), 12), 0, 0);
                SpannableString ss = new SpannableString("****");
                ss.setSpan(new AbsoluteSizeSpan(33, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBalance.setText(ss);
            } else {
                mEyeControl.setImageResource(R.drawable.gjj_eye);
                mBalance.setPadding(Utility.dip2px(getContext(), 29), Utility.dip2px(getContext(), 7), 0, 0);
                float balance = 0;
                try {
                    balance = Float.parseFloat(mUserData.getCbalance());
                } catch (NumberFormatException e) {
                    if (DEBUG) {
                        Log.i(TAG, e.getMessage());
                    }
                }

                if (isAnimation) {
                    runNumAnimation(0, balance);
                } else {
                    SpannableString ss = new SpannableString("¥" + Utility.getMoneyString(String.valueOf(balance), 0));
                    ss.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(29, true), 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mBalance.setText(ss);
                }
            }
            // A business type of "1" picks the alternative label; any other value, including
            // empty, gets the default one.
            if (!TextUtils.isEmpty(mUserData.getBusinessType()) && mUserData.getBusinessType().equals("1")) {
                mBalanceTip.setText("社保余额/元");
            } else {
                mBalanceTip.setText("公积金余额/元");
            }
        } else {
            mQuery.setVisibility(View.VISIBLE);
            mBalanceLayout.setVisibility(View.GONE);
            mDetailLink.setVisibility(View.GONE);
            mExtendedTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling wakes any worker still waiting and makes late callbacks drop their results,
        // so nothing touches the destroyed views.
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
        if (mNewsToken != null) {
            mNewsToken.cancel();
            mNewsToken = null;
        }
        mLbm.unregisterReceiver(mReceiver);
        stopBannerLoop();
    }


    //检测更新
    private void dealUpgrade() {
        // The callback first compares the server app version with the installed one and calls
        // checkUpdate when compareVersion is positive. It then handles the entry and banner lists
        // the same way: the server list is applied and stored only when its version number exceeds
        // the stored one, and a missing stored version counts as -1. For example, stored entry
        // version "3" and server version 4 reset the grid and store "4". Banners reach the pager
        // only when mLtConfig is set, but they are stored either way.
        AppStart.doStartTask(getContext(), new AppStart.StartCallBack() {
            @Override
            public void upgradeCallBack(UpgradInfo upgradInfo) {

                String currentVersion = "";
                try {
                    currentVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, e.toString());
                }
                if (!TextUtils.isEmpty(currentVersion)) {
                    if (!TextUtils.isEmpty(upgradInfo.getmAppVersion())) {
                        if (Utility.compareVersion(upgradInfo.getmAppVersion(), currentVersion) > 0) {
                            checkUpdate();
                        } else {
                            if (DEBUG) {
                                Log.i(TAG, "done upgrade,no need!");
                            }
                        }

                    }
                }

                String entryVerStr = Utility.getSpData(getContext(), AppStart.ENTRY_VERSION);
                int entryVer = -1;
                if (!TextUtils.isEmpty(entryVerStr)) {
                    entryVer = Integer.parseInt(entryVerStr);
                }
                if (upgradInfo.getmEntryVersion() > entryVer) {
                    List<GjjHomeEntryItemData> entryList = null;
                    try {
                        if (!TextUtils.isEmpty(upgradInfo.getmEntryList())) {
                            Gson gson = new Gson();
                            entryList = gson.fromJson(upgradInfo.getmEntryList(), new TypeToken<List<GjjHomeEntryItemData>>() {
                            }.getType());
                        }
                        mEntryAdapter.resetData(entryList);
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                    Utility.setSpData(getContext(), AppStart.ENTRY_VERSION, upgradInfo.getmEntryVersion() + "");
                    Utility.setSpData(getContext(), AppStart.ENTRY_LIST, upgradInfo.getmEntryList());
                }

                String bannerVerStr = Utility.getSpData(getContext(), AppStart.BANNER_VERSION);
                int bannerVer = -1;
                if (!TextUtils.isEmpty(bannerVerStr)) {
                    bannerVer = Integer.parseInt(bannerVerStr);
                }
                if (upgradInfo.getmBannerVersion() > bannerVer) {

                    List<GjjHomeEntryItemData> bannerList = null;
                    try {
                        if (!TextUtils.isEmpty(upgradInfo.getmBannerList())) {
                            Gson gson = new Gson();
                            bannerList = gson.fromJson(upgradInfo.getmBannerList(), new TypeToken<List<GjjHomeEntryItemData>>() {
                            }.getType());
                        }
                        if (mLtConfig) {
                            updateBanner(bannerList);
                        }
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                    Utility.setSpData(getContext(), AppStart.BANNER_VERSION, upgradInfo.getmBannerVersion() + "");
                    Utility.setSpData(getContext(), AppStart.BANNER_LIST, upgradInfo.getmBannerList());
                }
            }
        });
    }

    /**
     * Animates from from to to over MAX_ANIMATION_TIME. Each frame formats the current value the
     * same way refreshTopView formats static text. The eye button is disabled while the animation
     * runs, so the mask cannot be toggled mid-count.
     */
    private void runNumAnimation(float from, float to) {
        final String format = "0.00";
        DecimalFormat decimalFormat = new DecimalFormat(format);//构造方法的字符格式这里如果小数不足2位,会以0补足.
        final NumberAnimation ani = new NumberAnimation(from, to, new NumberAnimation.AnimationListener() {
            @Override
            public void onAnimation(float proportion) {
                SpannableString ss = new SpannableString("¥" + Utility.getMoneyString(String.valueOf(proportion), 0));
                ss.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置大小
                ss.setSpan(new AbsoluteSizeSpan(29, true), 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置大小
                mBalance.setText(ss);
            }
        });
        ani.setDuration(MAX_ANIMATION_TIME);
        // Keeps the final frame until the end listener clears the animation.
        ani.setFillAfter(true);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mEyeControl != null) {
                    mEyeControl.setClickable(false);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBalance.clearAnimation();
                if (mEyeControl != null) {
                    mEyeControl.setClickable(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Posted so the animation starts after pending layout of the balance view.
        mBalance.post(new Runnable() {
            @Override
            public void run() {
                mBalance.startAnimation(ani);
            }
        });
    }

    /**
     * The pager is shown when there is at least one banner, but dots and auto-advance need two or
     * more. The dot count is trimmed from the front or topped up to match the banners. For
     * example, 5 dots with 3 banners removes index 0 twice. With 1 dot and 4 banners and a density
     * of 2, it adds 3 dots of 12px with a 25px left margin.
     */
    private void updateBanner(List<GjjHomeEntryItemData> banners) {
        mBannerAdapter.updateBanner(banners);
        int bannerCount = banners == null ? 0 : banners.size();
        if (banners != null && banners.size() > 0) {
            mBanner.setVisibility(View.VISIBLE);
        } else {
            mBanner.setVisibility(View.GONE);
        }
        if (bannerCount < 2) {
            stopBannerLoop();
            mBannerDotsLayout.setVisibility(View.GONE);
        } else {
            mBannerDotsLayout.setVisibility(View.VISIBLE);
            if (mBannerDotsLayout.getChildCount() > bannerCount) {
                for (; ; ) {
                    mBannerDotsLayout.removeViewAt(0);
                    if (mBannerDotsLayout.getChildCount() <= bannerCount) {
                        break;
                    }
                }
            } else if (mBannerDotsLayout.getChildCount() < bannerCount) {
                float density = getResources().getDisplayMetrics().density;
                int dotSize = (int) (6.0f * density);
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
            // The current page is highlighted and the loop restarted after the dot count changes.
            updateBannerDots(mBanner.getCurrentItem());
            startBannerLoop();
        }
    }

    /**
     * The current index gets the red dot and all others grey; an index past the last dot leaves
     * every dot grey.
     */
    private void updateBannerDots(int curItem) {
        int count = mBannerDotsLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            View dot = mBannerDotsLayout.getChildAt(i);
            dot.setBackgroundResource(i == curItem ? R.drawable.gjj_circle_dot_red : R.drawable.gjj_circle_dot_grey);
        }
    }

    /**
     * Removing first keeps at most one pending advance; with 0 or 1 pages, nothing is scheduled.
     */
    private void startBannerLoop() {
        mHandler.removeCallbacks(mLoopBannerRun);
        if (mBannerAdapter.getCount() > 1) {
            mHandler.postDelayed(mLoopBannerRun, BANNER_SHOW_DURATION);
        }
    }

    private void stopBannerLoop() {
        mHandler.removeCallbacks(mLoopBannerRun);
    }

    /**
     * Moves one page forward and wraps, so page 2 of 3 goes to 0. The page change fires
     * onPageSelected, which schedules the next run and keeps the loop alive.
     */
    private Runnable mLoopBannerRun = new Runnable() {
        @Override
        public void run() {
            int size = mBannerAdapter.getCount();
            int cItem = mBanner.getCurrentItem();
            mBanner.setCurrentItem((cItem + 1) % size);
        }
    };

    //提示升级动态框
    private void checkUpdate() {
        // Shows the upgrade dialog from stored values only when the stored version is newer than
        // the installed one and the URL and content are non-empty. It also needs either no dialog
        // yet today, judged by comparing formatted dates, or type "1", which shows it on every
        // call. Today's date is recorded after showing. For example, type "0" already shown today
        // is skipped.
        String time = Utility.getSpData(getContext(), AppStart.CHECK_UPDATE_TIME);
        String currentTime = Utility.getCurrentTime(getString(R.string.time_fortmat_nyr));
        String storeVersion = Utility.getSpData(getContext(), AppStart.UPGRADE_VERSION);
        if (!TextUtils.isEmpty(storeVersion)) {
            String currentVersion = "";
            try {
                currentVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.toString());
            }

            String url = Utility.getSpData(getContext(), AppStart.UPGREADE_URL);
            String content = Utility.getSpData(getContext(), AppStart.UPGRADE_CONTENT);
            String type = Utility.getSpData(getContext(), AppStart.UPGREADE_TYPE);

            // An empty type defaults to "0", the cancelable dialog.
            if (TextUtils.isEmpty(type)) {
                type = "0";
            }

            if (Utility.compareVersion(storeVersion, currentVersion) > 0 && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(type)) {
                if (!currentTime.equals(time) || "1".equals(type)) {
                    UpgradInfo info = new UpgradInfo();
                    info.setmUpgradeUrl(url);
                    info.setmContent(content);
                    info.setmType(Integer.parseInt(type));
                    info.setmAppVersion(storeVersion);
                    dealUpgrade(info);
                    Utility.setSpData(getContext(), AppStart.CHECK_UPDATE_TIME, currentTime);
                }
            }

        }
    }

    /**
     * Nothing is shown while the host activity reports it is stopped. Type 0 allows cancelling.
     * Any other type makes the dialog non-cancelable. The dialog is built anew for each info, so
     * its buttons follow the latest one.
     */
    protected void dealUpgrade(final UpgradInfo info) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            if (((BaseActivity) getActivity()).isStop()) {
                return;
            }
        }
        if (info != null) {
            // Any earlier upgrade dialog is dismissed, so only one is on screen.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (mDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm opens the upgrade URL with a view intent in a new task.
                        Uri uri = Uri.parse(info.getmUpgradeUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                if (info.getmType() == 0) {
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialog.cancel();
                        }
                    });
                    builder.setCancelable(true);
                } else {
                    builder.setCancelable(false);
                }
                mDialog = builder.create();
            }

            // Semicolons in the content become line breaks, so "a;b;c" shows three lines.
            // String.split drops trailing empty parts, so "a;b;" shows two.
            String[] cs = info.getmContent().split(";");
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (i = 0; i < cs.length; ++i) {
                sb.append(cs[i]);
                if (i != cs.length - 1) {
                    sb.append("\n");
                }
            }
            mDialog.setTitle("版本升级");
            mDialog.setMessage(sb.toString());
            mDialog.show();
        }
    }

    /**
     * Refresh, login and account-login actions force a type-0 user-data reload. Logout clears the
     * data and its cache and redraws the card with the query button.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) {
                Log.i(TAG, "刷新首页");
            }
            if (intent != null) {
                if (HOME_REFRESH_BCAST.equals(intent.getAction())) {
                    doHomeAction(0, true);
                } else if (OkhttpUtils.MSG_LOGIN_SUCCESS.equals(intent.getAction())) {
                    doHomeAction(0, true);
                } else if (OkhttpUtils.MSG_LOGOUT_SUCCESS.equals(intent.getAction())) {
                    mUserData = null;
                    clearUserDataFromLocal();
                } else if (GjjAddAccountFragment.ACTION_GJJ_LOGIN_SUCCESS.equals(intent.getAction())) {
                    doHomeAction(0, true);
                }
            }
        }
    };


    /**
     * Waits 2000 ms after an account change before forcing a type-0 reload.
     */
    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        if (DEBUG) {
            Log.i(TAG, "onChangeAccountEvent");
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doHomeAction(0, true);
            }
        }, 2000);
    }

    /**
     * Holds the context passed at construction only weakly, and handles messages only while that
     * context is still reachable.
     */
    private class WeakHandler extends Handler {

        WeakReference<Context> mContextRef;

        public WeakHandler(Context context) {
            this.mContextRef = new WeakReference<Context>(context);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mContextRef.get() != null) {
                switch (msg.what) {
                    case MSG_LOCATION_SUC:
                        // A location-success message refreshes the title and the news list for the
                        // stored city.
                        refeshCityChangedData();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
