/*
 * Shows the detail screen for a bound account. A list load is posted to a query URL, a worker
 * thread waits for it, and the result becomes one pager fragment per account entry, each filled
 * with records grouped by year, plus a header showing name, state, balance, monthly pay and work
 * unit for the current page. A refresh posts to a second URL asking the server to fetch anew;
 * depending on the response code it then reloads the list, opens a captcha dialog, sends the user
 * to account binding, shows a guide dialog, or runs a login through an embedded web page whose
 * script replies are collected and uploaded. Worker threads block on AsyncToken objects that
 * network and script callbacks fill, and the main-thread Handler carries view work back. A
 * counting progress dialog ticks once a second toward 90 seconds, and the shared ProgressState
 * decides when it closes: ING waits, DONE races to 100%, ERROR closes it.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.adapers.LormevioStatePagerAdapter;
import com.lormevio.busevents.AccountUpdateSuccessEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.PagerChangeEvent;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.GjjHisData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjQueryData;
import com.lormevio.data.GjjUserData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.utils.LormevioEncrypt;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.ui.LoginGuideDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.SparkView;
import com.lormevio.ui.WebView.InvokeWebView;
import com.lormevio.ui.WebView.OnInvokeWebViewCompletedListener;
import com.lormevio.ui.WebView.OnInvokeWebViewScriptNotifyListener;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GjjQueryActivity extends BaseActivity implements View.OnClickListener, LormevioSwitchTitle.PageChangeListener {
    private static final String TAG = "GjjQueryActivity";
    /**
     * Follows the global debug switch; the "& true" leaves its value unchanged, so the
     * event-handler logs appear only when that switch is on.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    /**
     * Base tick in milliseconds: refreshCounting fires once per tick, the squeeze animation of the
     * percent text in showLoginDialog lasts 8/10 of it (800 ms), and sStepTime is reset to it
     * whenever the counter restarts.
     */
    private static final int sAnimTime = 1000;
    /**
     * Boolean extra written by getIntent(Context, boolean) and read back by dealIntent; when true,
     * the first successful list load triggers one refresh, and a finished refresh closes the
     * screen.
     */
    private static final String PARAM_AUTO_UPDATE_ACCOUNT = "PARAM_AUTO_UPDATE_ACCOUNT";

    /**
     * Bound to the main looper so worker threads and network callbacks can hand view work back to
     * the UI thread; it also carries the delayed reloads, home broadcasts, counter ticks and tip
     * changes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Captcha dialog and its views, built on the first showYzmDialog and reused afterwards.
     * mYzmImg shows an image fetched from the server URL, while mYzmImg2 shows a bitmap produced
     * by the embedded web page; refreshYzm tells the two modes apart by whether mYzmImg is
     * visible.
     */
    private Dialog mYzmInputDialog;
    private EditText mInputYzm;
    private SimpleDraweeView mYzmImg;
    private ImageView mYzmImg2;
    private TextView mYzmSubmit;

    private RefreshLayout mRefreshLayout;
    /**
     * mIsAutoUpdate comes from the launching intent; mIsFirstQuery is cleared on the first
     * successful load, so the automatic refresh in doQueryLoadDataAction happens once per screen
     * instance.
     */
    private boolean mIsAutoUpdate = false;
    private boolean mIsFirstQuery = true;
    /**
     * Business type reported by the last successful list load. refreshQueryView picks the header
     * layout and title from it, and types 0 and 1 each have their own header. It is also sent with
     * the web login form and in the captcha image URL.
     */
    private int mBusinessType = 0;

    private Toolbar mToolbar;
    private LinearLayout mGjjHeaderLayout, mSsHeaderLayout;
    private TextView mDetailInfo, mGjjCompany, mGjjAccount, mGjjYue, mGjjBalance;
    private TextView mDetailRefresh;
    private LormevioSwitchTitle mSwitchPage;
    private ViewPager mViewPager;
    private LormevioStatePagerAdapter mPagerAdapter;
    /**
     * Shared with mPagerAdapter: the refresh and clear paths change this list and then pass it to
     * resetData, so the pager sees the change.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * Base captcha image URL built in showYzmDialog; refreshYzm appends a fresh random rn
     * parameter, so each reload requests a distinct URL and gets a new image.
     */
    private String mYzmTemp;
    /**
     * mGjjData is filled from the PARAM_GJJDATA extra on create and on each new intent.
     */
    private GjjAccountData mGjjData, mDataPlus;

    private GjjDetailFragment mNormalDetail;
    private GjjDetailFragment mPlusDetail;

    /**
     * Entries of the last successful list load, in server order. Index i matches fragment i, pager
     * position i and title i, which pageChange relies on. A failed load leaves it as it was; only
     * updateQueryData sets it back to null.
     */
    private List<GjjQueryData> mGjjQueryDataList;

    /**
     * mAsyncToken carries the script replies (JSON strings) to the web login thread in
     * doInnerAccountLogin; mQueryAsyncToken carries the list response code to the thread in
     * doQueryLoadDataAction. A new token takes a field only after the old one is cancelled or
     * found cancelled, and onDestroy cancels both.
     */
    private AsyncToken<String> mAsyncToken;
    private AsyncToken<Integer> mQueryAsyncToken;

    /**
     * Full-width progress dialog with the percent counter, created lazily by showLoginDialog;
     * whether it closes is decided by dismissLoginDialog from mCurrentState and mCurrentTime.
     */
    private Dialog mLoginDialog;

    private RelativeLayout mAnimParent;
    private TextView mProgressTxt, mProgressTip;
    private SparkView mSparkView;

    /**
     * Milliseconds counted so far by refreshCounting. 90000 is full scale, so the shown percent is
     * mCurrentTime * 100 / 90000, and reaching 90000 ends the counter.
     */
    private int mCurrentTime;
    private static final int TIME_OUT = 45 * 1000;

    /**
     * needYzm flag of the last list load, false when absent. When it is set, a refresh without a
     * code shows the plain dialog and reloads at layer 2; otherwise it shows the counting dialog
     * and reloads at layer 1.
     */
    private boolean mHasYzm = false;
    /**
     * Set once a refresh or web login has been accepted by the server. In DONE state,
     * dismissLoginDialog closes the counting dialog with the success toast only while this is
     * true.
     */
    private boolean isToJumpDetail;

    /**
     * Shared by two displays. mCurrentState drives the counting dialog: ING counts slowly, DONE
     * speeds up to the end, and ERROR closes it. mYzmView2State drives the look of the
     * page-produced captcha image.
     */
    private enum ProgressState {
        ING,
        DONE,
        ERROR
    }

    private ProgressState mCurrentState;

    /**
     * Blocks overlapping doGetGjjData calls; it is cleared first thing in the response callback,
     * whatever the result.
     */
    private boolean mIsGjjDataRequesting = false;

    /**
     * True after the embedded page has finished loading with the expected title. A tap on the
     * captcha image then runs the page's getCode script instead of loading the page again.
     */
    private boolean mInnerWebPageCompleted = false;

    /**
     * Created on first use in initSpecialCityView and kept; later calls only replace its listeners
     * and reload the page.
     */
    private InvokeWebView mInnerWebView;

    private ProgressState mYzmView2State;
    private RotateAnimation mYzmView2Animation;

    /**
     * The intent is read before initViews, because initViews may start the first load, and the
     * completion of that load reads mIsAutoUpdate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gjj_query);
        dealIntent(getIntent());
        initViews();
    }

    /**
     * Only the intent fields are refreshed here; the views and the loaded list stay as they are
     * until the next load.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);
    }

    /**
     * A null intent leaves both fields untouched; an absent auto-update extra reads as false.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mGjjData = (GjjAccountData) intent.getSerializableExtra("PARAM_GJJDATA");
            mIsAutoUpdate = intent.getBooleanExtra(PARAM_AUTO_UPDATE_ACCOUNT, false);
        }
    }

    /**
     * Builds the toolbar and header views and wires the refresh triggers and the pager. The pager
     * starts empty and is filled by refreshQueryView after a load.
     */
    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("账户明细");
        setSupportActionBar(mToolbar);

        // The status bar colour is set through reflection. Window.setStatusBarColor exists from
        // API 21, so on API 19 and 20 the lookup throws and the exception is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            try {
                Class c = Class.forName("android.view.Window");
                Method m = c.getDeclaredMethod("setStatusBarColor", int.class);
                m.invoke(window, ContextCompat.getColor(this, R.color.gjj_text_deep_blue));
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
        }

        mGjjHeaderLayout = (LinearLayout) findViewById(R.id.gjj_header_layout);
        mSsHeaderLayout = (LinearLayout) findViewById(R.id.ss_header_layout);
        mDetailInfo = (TextView) findViewById(R.id.gjj_detail_info);
        mDetailRefresh = (TextView) findViewById(R.id.gjj_detail_refresh);
        // The header refresh asks the server to fetch anew, with no code and with a progress
        // overlay; doQueryLoadDataAction also clicks this view once for auto-update launches.
        mDetailRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetGjjData("", true);
            }
        });
        mGjjCompany = (TextView) findViewById(R.id.gjj_name);
        mGjjAccount = (TextView) findViewById(R.id.gjj_account);
        mGjjYue = (TextView) findViewById(R.id.gjj_yue);
        mGjjBalance = (TextView) findViewById(R.id.gjj_balance);
        mSwitchPage = (LormevioSwitchTitle) findViewById(R.id.topswitch);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        findViewById(R.id.gjj_account_manage).setOnClickListener(this);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // A pull starts a non-forced list load at layer 0, so pulling while a load is running only
        // shows the loading toast.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doQueryLoadData(0, false);
            }
        });
        // The first load is started through the refresh layout only when the network is up;
        // otherwise the screen waits for a manual pull.
        if (isNetConneted()) {
            mRefreshLayout.autoRefresh();
        }
        mRefreshLayout.setNoDataDrawable(ContextCompat.getDrawable(this, R.drawable.gjj_detail_emptydata));

        // The adapter holds mFragments. The limit of 10 keeps up to ten pages on either side of
        // the current one attached while swiping.
        mPagerAdapter = new LormevioStatePagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setOffscreenPageLimit(10);
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * A null entry leaves the header as it is, and empty fields show "--". For balance and monthly
     * pay, any unit suffix is stripped and then appended once, so "1200元" and "1200" both display
     * as "1200元".
     */
    private void updateTopData(GjjQueryData qData) {
        if (qData != null) {
            mDetailRefresh.setVisibility(View.VISIBLE);
            mDetailInfo.setText(TextUtils.isEmpty(qData.getCrealname()) ? "--" : qData.getCrealname());
            mGjjAccount.setText(getString(R.string.gjj_account_state, TextUtils.isEmpty(qData.getCstate()) ? "--" : qData.getCstate()));
            mGjjBalance.setText(getString(R.string.gjj_account_yue, TextUtils.isEmpty(qData.getCbalance()) ? "--元" : qData.getCbalance().replace("元", "") + "元"));
            mGjjYue.setText(getString(R.string.gjj_account_monthpay, TextUtils.isEmpty(qData.getCpay()) ? "--元" : qData.getCpay().replace("元", "") + "元"));
            mGjjCompany.setText(getString(R.string.gjj_account_workunit, TextUtils.isEmpty(qData.getCworkunitname()) ? "--" : qData.getCworkunitname()));
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context, such as a service or
     * receiver, start this screen.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, GjjQueryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Same as getIntent(Context), but marks the launch as auto-update; see dealIntent.
     */
    public static Intent getIntent(Context context, boolean isAutoUpdate) {
        Intent intent = new Intent(context, GjjQueryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_AUTO_UPDATE_ACCOUNT, isAutoUpdate);
        return intent;
    }

    /**
     * Called when the bus reports an account change. The old list and views are dropped first so
     * no stale pages show, then a forced layer-0 load runs.
     */
    public void updateQueryData() {
        mGjjQueryDataList = null;
        clearQueryView();
        doQueryLoadData(0, true);
    }

    /**
     * Returns the screen to its empty state: neutral title, both headers and the refresh link
     * hidden, pager emptied through resetData, and header texts blanked.
     */
    private void clearQueryView() {
        mToolbar.setTitle("账户明细");
        mGjjHeaderLayout.setVisibility(View.GONE);
        mSsHeaderLayout.setVisibility(View.GONE);
        mDetailRefresh.setVisibility(View.GONE);
        mSwitchPage.setVisibility(View.GONE);
        mFragments.clear();
        mPagerAdapter.resetData(mFragments);
        mDetailInfo.setText("");
        mGjjCompany.setText("");
        mGjjAccount.setText("");
        mGjjYue.setText("");
        mGjjBalance.setText("");
    }

    /**
     * Rebuilds the pager from mGjjQueryDataList and does nothing while that list is null. The
     * fragment list is emptied and pushed to the adapter before the new fragments are added; each
     * fragment is then filled in a second pass, once the adapter holds it. The only caller passes
     * a non-empty list, which get(0) at the end needs.
     */
    private void refreshQueryView(int businessType) {
        if (mGjjQueryDataList != null) {
            mFragments.clear();
            mPagerAdapter.resetData(mFragments);
            // Types 0 and 1 each show their own header and title; any other type hides both
            // headers.
            if (businessType == 0) {
                mToolbar.setTitle("公积金明细");
                mGjjHeaderLayout.setVisibility(View.VISIBLE);
                mSsHeaderLayout.setVisibility(View.GONE);
            } else if (businessType == 1) {
                mToolbar.setTitle("社保明细");
                mGjjHeaderLayout.setVisibility(View.GONE);
                mSsHeaderLayout.setVisibility(View.VISIBLE);
            } else {
                mToolbar.setTitle("账户明细");
                mGjjHeaderLayout.setVisibility(View.GONE);
                mSsHeaderLayout.setVisibility(View.GONE);
            }

            List<String> titles = new ArrayList<>();
            for (int i = 0; i < mGjjQueryDataList.size(); i++) {
                // Each fragment gets only its index and the business type as arguments; its
                // records arrive through resetData below.
                GjjDetailFragment detailFragment = new GjjDetailFragment();
                detailFragment.setArguments(GjjDetailFragment.getStartArgs(i, businessType));
                mFragments.add(detailFragment);
            }
            mPagerAdapter.resetData(mFragments);
            for (int i = 0; i < mGjjQueryDataList.size(); i++) {
                // Records are grouped by year. The LinkedHashMap keeps the server order of the
                // years, and a repeated year replaces the earlier record list while keeping its
                // first position.
                LinkedHashMap<String, ArrayList<GjjHisData>> dataMap = new LinkedHashMap<>();
                List<GjjQueryData.GjjQueryGroupData> groupDataList = mGjjQueryDataList.get(i).getRecords();
                // an entry may come without records
                if (groupDataList != null) {
                    for (GjjQueryData.GjjQueryGroupData gData : groupDataList) {
                        dataMap.put(gData.getYear(), gData.getRecord());
                    }
                }
                ((GjjDetailFragment) mFragments.get(i)).resetData(dataMap);
                titles.add(mGjjQueryDataList.get(i).getTitle());
            }
            // The pager returns to the first page, the switch gets its titles in fragment order,
            // and the header shows entry 0 to match.
            mViewPager.setCurrentItem(0);
            mSwitchPage.setParams(mViewPager, titles, this);
            updateTopData(mGjjQueryDataList.get(0));
        }
    }

    /**
     * Starts a list load on a worker thread. layerState names the overlay that owns this load: 0
     * is the pull-to-refresh spinner, 1 the counting login dialog, 2 the plain dialog. A forced
     * call cancels the running load and closes every overlay this layer does not own. A non-forced
     * call is refused with a toast while another load's token is still live.
     */
    private void doQueryLoadData(final int layerState, final boolean isEnforce) {
        // Delayed posts from refreshes can arrive after the screen is destroyed; nothing starts
        // then.
        if (isDestroyed()) {
            return;
        }

        if (isEnforce) {
            if (mQueryAsyncToken != null) {
                mQueryAsyncToken.cancel();
                mQueryAsyncToken = null;
            }

            if (mRefreshLayout != null) {
                mRefreshLayout.refreshComplete(null);
            }

            if (layerState != 2) {
                dismissDialog();
            }

            // Layers 0 and 2 do not use the counting dialog, so it is marked ERROR, which makes
            // dismissLoginDialog close it at once.
            if (layerState != 1) {
                mCurrentState = ProgressState.ERROR;
                dismissLoginDialog();
            }
        } else if (mQueryAsyncToken != null && !mQueryAsyncToken.isCanceled()) {
            showToast(getString(R.string.gjj_data_loading));
            return;
        }

        // Only layer 0 turns the spinner on; layers 1 and 2 run behind their dialogs.
        if (layerState == 0 && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }


        // The thread gets its own reference, so replacing the field later does not change which
        // token this load waits on.
        mQueryAsyncToken = new AsyncToken<>();
        final AsyncToken<Integer> token = mQueryAsyncToken;

        new Thread(new Runnable() {
            @Override
            public void run() {
                doQueryLoadDataAction(layerState, token);
            }
        }).start();

    }

    /**
     * Body of the load thread: it sends the request, blocks until the response or a cancel, then
     * releases the token and the spinner on each path once a token is given.
     */
    private void doQueryLoadDataAction(final int layerState, final AsyncToken<Integer> token) {
        if (token != null) {
            loadData(layerState, token);
            // The wait runs while holding the token's monitor. The wake-up is expected
            // from the token itself when setResult or cancel is called on it; a result or cancel
            // that came before this thread got here ends the wait at once.
            synchronized (token) {
                try {
                    token.awaitResult();
                } catch (InterruptedException e) {
                    doInterrupteQueryLoadDataAction(token);
                    return;
                }
            }

            // All three outcomes end the token the same way. A successful first load of an
            // auto-update launch also clicks the header refresh once on the main thread, which
            // starts the server-side refresh through doGetGjjData.
            if (token.isCanceled()) {
                doInterrupteQueryLoadDataAction(token);
            } else {
                if (token.getResult() != 1) {
                    doInterrupteQueryLoadDataAction(token);
                } else {
                    doInterrupteQueryLoadDataAction(token);

                    if (mIsAutoUpdate && mIsFirstQuery) {
                        mIsFirstQuery = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDetailRefresh.performClick();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The token is cancelled without throwing and the spinner is stopped; the view call is posted
     * because this runs on the load thread.
     */
    private void doInterrupteQueryLoadDataAction(final AsyncToken<Integer> token) {
        token.cancelNoException();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout != null) {
                    mRefreshLayout.refreshComplete(null);
                }
            }
        });
    }

    /**
     * Posts to the list URL and turns the response into pager content. The token receives the
     * response code first, which frees the thread waiting in doQueryLoadDataAction; a response
     * that arrives after the token was cancelled is dropped entirely. Code 1 counts as success
     * here and in the other response handlers of this class.
     */
    private void loadData(final int layerState, final AsyncToken<Integer> token) {
        final String url = Config.URL_QUERY_LIST;
        OkhttpUtils.postRequest(GjjQueryActivity.this, url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (!token.isCanceled()) {
                    token.setResult(result.getCode());
                    // Layer 1 moves the counting dialog to DONE on success, which speeds the
                    // counter to 100% before the dialog closes, or to ERROR otherwise. Layer 2
                    // closes the plain dialog, with a success toast on code 1.
                    if (layerState == 1) {
                        if (result.getCode() != 1) {
                            mCurrentState = ProgressState.ERROR;
                            dismissLoginDialog();
                        } else {
                            mCurrentState = ProgressState.DONE;
                            dismissLoginDialog();
                        }
                    } else if (layerState == 2) {
                        if (result.getCode() == 1) {
                            showToast(getString(R.string.gjj_refresh_successs));
                        }
                        dismissDialog();
                    }
                    if (result.getCode() == 1) {
                        // The results object carries the business type, whether a refresh needs a
                        // captcha, and the list of account entries; each entry is parsed on its
                        // own with Gson into a GjjQueryData.
                        JSONObject jsonObject = result.getResult().optJSONObject("results");
                        mBusinessType = jsonObject.optInt("businessType");
                        mHasYzm = jsonObject.optBoolean("needYzm", false);
                        JSONArray subJsonArr = jsonObject.optJSONArray("list");
                        if (subJsonArr != null && subJsonArr.length() > 0) {
                            mGjjQueryDataList = new ArrayList<>();
                            for (int i = 0; i < subJsonArr.length(); i++) {
                                GjjQueryData data = new Gson().fromJson(
                                        subJsonArr.opt(i).toString(),
                                        GjjQueryData.class);
                                mGjjQueryDataList.add(data);
                            }
                            // The page switch is shown only when there is more than one entry to
                            // switch between.
                            if (subJsonArr.length() > 1) {
                                mSwitchPage.setVisibility(View.VISIBLE);
                            } else {
                                mSwitchPage.setVisibility(View.GONE);
                            }
                            refreshQueryView(mBusinessType);

                            // The empty-data picture is shown when there are no entries, or when a
                            // single entry has no records. With two or more entries it is hidden,
                            // even if each of them is empty.
                            if (mGjjQueryDataList != null && 1 > mGjjQueryDataList.size()) {
                                mRefreshLayout.setNoDataDrawableVisible(true);
                            } else if (mGjjQueryDataList != null &&
                                    1 == mGjjQueryDataList.size() &&
                                    (mGjjQueryDataList.get(0).getRecords() == null || 0 >= mGjjQueryDataList.get(0).getRecords().size())) {
                                mRefreshLayout.setNoDataDrawableVisible(true);
                            } else {
                                mRefreshLayout.setNoDataDrawableVisible(false);
                            }
                        } else {
                            // An empty or absent list hides the switch and shows the empty
                            // picture; the pager and the stored entries are left as they were.
                            mSwitchPage.setVisibility(View.GONE);
                            mRefreshLayout.setNoDataDrawableVisible(true);
                        }
                    } else {
                        // Failures show the server's description when it has one, and a generic
                        // message otherwise.
                        if (TextUtils.isEmpty(result.getDesc())) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        } else {
                            showToast(result.getDesc());
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server to fetch the account anew (flush=1), optionally with a captcha the user
     * typed. With a code, or without one when none is needed, the counting dialog is shown and a
     * later reload uses layer 1. Without a code when one is needed, the plain dialog is shown and
     * the reload uses layer 2. Other response codes lead to re-binding, a guide dialog, a captcha
     * dialog or the web login.
     */
    private void doGetGjjData(final String yzm, boolean showMask) {
        if (mIsGjjDataRequesting) {
            showToast(getString(R.string.gjj_data_loading));
            return;
        }
        mIsGjjDataRequesting = true;
        final String url = Config.URL_HOME;
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("flush", "1");
        if (!TextUtils.isEmpty(yzm)) {
            formEncodingBuilder.add("yzm", yzm);
            if (showMask) {
                showLoginDialog();
            }
        } else {
            if (showMask) {
                if (!mHasYzm) {
                    showLoginDialog();
                } else {
                    showDialog();
                }
            }
        }

        OkhttpUtils.postRequest(GjjQueryActivity.this, url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // Cleared before any branch runs, so a failed or malformed response does not lock
                // out the next refresh.
                mIsGjjDataRequesting = false;
                if (result.getCode() == 1) {
                    JSONObject jsonObject = result.getResult();
                    if (jsonObject != null) {
                        // The user data is parsed inside the try, so a malformed results object
                        // lands in the error branch, which closes both dialogs.
                        try {
                            JSONObject results = jsonObject.optJSONObject("results");
                            GjjUserData gjjUserData = new GjjUserData();
                            gjjUserData.fromJson(results);

                            // The home screen is told to refresh 2 s after success, and the list
                            // reload below follows after 1.5 s.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(FundMainFragment.HOME_REFRESH_BCAST);
                                    LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(intent);
                                }
                            }, 2000);
                            // Marks the refresh as accepted, so the counting dialog closes with
                            // the success toast once it reaches DONE and 100%.
                            isToJumpDetail = true;
                            // The layer of the reload matches the overlay opened above: layer 1
                            // after the counting dialog, layer 2 after the plain dialog, which
                            // loadData then closes.
                            if (!TextUtils.isEmpty(yzm)) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                        doQueryLoadData(1, true);
                                    }
                                }, 1500);
                            } else {
                                if (!mHasYzm) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialog();
                                            doQueryLoadData(1, true);
                                        }
                                    }, 1500);
                                } else {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            doQueryLoadData(2, true);
                                        }
                                    }, 1500);
                                }
                            }
                        } catch (Exception e) {
                            dismissDialog();
                            mCurrentState = ProgressState.ERROR;
                            dismissLoginDialog();
                        }
                    } else {
                        dismissDialog();
                        mCurrentState = ProgressState.ERROR;
                        dismissLoginDialog();
                    }
                } else {
                    dismissDialog();
                    // This code sends the user to account binding for the returned city and
                    // business type and closes this screen; without a city code only a toast is
                    // shown.
                    if (-1111 == result.getCode()) {
                        if (TextUtils.isEmpty(result.getDesc())) {
                            showToast("您的密码已修改，请重新绑定!");
                        } else {
                            showToast(result.getDesc());
                        }
                        try {
                            JSONObject results = result.getResult().getJSONObject("results");
                            String citycode = results.optString("addressCode");
                            int businessType = results.optInt("businessType");
                            if (TextUtils.isEmpty(citycode)) {
                                showToast("未获取到城市代号!");
                            } else {
                                Intent intent = AddAccountActivity.getIntent(GjjQueryActivity.this,
                                        citycode, businessType);
                                startActivity(intent);
                                finish();
                                LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(new Intent(FundMainFragment.HOME_REFRESH_BCAST));
                            }
                            mCurrentState = ProgressState.ERROR;
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                            mCurrentState = ProgressState.ERROR;
                        }
                    } else if (-1150 == result.getCode()) {
                        // For this code the response may hold a guide with a title, text and a
                        // Gson-parsed button list. Picking a button opens account binding with
                        // that item and closes this screen; without a guide object nothing more is
                        // shown.
                        dismissDialog();
                        mCurrentState = ProgressState.ERROR;
                        dismissLoginDialog();

                        JSONObject jsonObject = result.getResult();
                        if (jsonObject != null) {
                            try {
                                final LoginGuideDialog<GjjAddAccountFragment.ErrorGuideItem> dialog = new LoginGuideDialog<>(GjjQueryActivity.this);
                                JSONObject resultsObj = jsonObject.optJSONObject("results");
                                if (resultsObj != null) {
                                    JSONObject errorGuideObj = resultsObj.optJSONObject("errorguide");
                                    final String cityCode = resultsObj.optString("addressCode");
                                    final int businessType = resultsObj.optInt("businessType");
                                    if (errorGuideObj != null) {
                                        dialog.setTitle(errorGuideObj.optString("ctitle"));
                                        dialog.setContent(errorGuideObj.optString("ccontent"));

                                        List<GjjAddAccountFragment.ErrorGuideItem> guideItems = new Gson().fromJson(
                                                errorGuideObj.optString("btnlist"),
                                                new TypeToken<List<GjjAddAccountFragment.ErrorGuideItem>>() {
                                                }.getType());

                                        dialog.setItemsData(guideItems);
                                        dialog.setOnListPickerChangedListener(new OnListPickerChangedListener<GjjAddAccountFragment.ErrorGuideItem>() {
                                            @Override
                                            public void onListPickerChanged(View view, GjjAddAccountFragment.ErrorGuideItem selectedItem) {
                                                Intent intent = AddAccountActivity.getIntent(GjjQueryActivity.this,
                                                        cityCode, businessType, selectedItem);
                                                startActivity(intent);
                                                finish();
                                                LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(new Intent(FundMainFragment.HOME_REFRESH_BCAST));
                                                mCurrentState = ProgressState.ERROR;
                                            }
                                        });
                                        dialog.showDialog();
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            }
                        }
                    } else if (-2222 == result.getCode()) {
                        // The progress dialog of a refresh sent without a captcha closes below;
                        // the captcha dialog takes its place.
                        mCurrentState = ProgressState.ERROR;
                        // The captcha dialog fetches its image from the server for the returned
                        // city; submitting it goes back through doGetGjjData with the typed code.
                        try {
                            JSONObject results = result.getResult().optJSONObject("results");
                            final String citycode = results.optString("addressCode");
                            if (TextUtils.isEmpty(citycode)) {
                                showToast("未获取到城市代号!");
                            } else {
                                showYzmDialog(citycode, false, null);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    } else if (-2223 == result.getCode()) {
                        // The response holds a login config, and only its first entry is used. If
                        // one of that entry's inputs carries the captcha label string, the local
                        // captcha dialog collects a code before the web login; otherwise the web
                        // login starts right away. An absent or empty config only shows the
                        // generic toast.
                        try {
                            final GjjLoginConfig data = new Gson().fromJson(result.getResultStr(), GjjLoginConfig.class);
                            if (data != null
                                    && data.getResults() != null
                                    && data.getResults().getConfig() != null
                                    && data.getResults().getConfig().size() > 0) {
                                GjjLoginConfig.ResultsEntity.ConfigEntity configEntity = data.getResults().getConfig().get(0);
                                if (configEntity.getInput() != null && configEntity.getInput().size() > 0) {
                                    boolean hasYzm = false;
                                    for (int i = 0; i < configEntity.getInput().size(); i++) {
                                        if (getString(R.string.gjj_account_yzm).equals(configEntity.getInput().get(i).getParamname())) {
                                            hasYzm = true;
                                            break;
                                        }
                                    }

                                    if (hasYzm) {
                                        showYzmDialog("", true, data.getResults());
                                    } else {
                                        // 特殊城市使用webview算法获取
                                        initSpecialCityView(false, data.getResults());
                                    }
                                } else {
                                    showToast(getString(R.string.gjj_friendly_error_toast));
                                }
                            } else {
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            }
                        } catch (JsonSyntaxException e) {
                            Log.e(TAG, e.toString());
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }
                    } else {
                        // Any other code closes all dialogs; the counting dialog is marked ERROR
                        // only if its counter has already advanced.
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                        }
                        dismisYzmDialog();
                        if (mCurrentTime > 0) {
                            mCurrentState = ProgressState.ERROR;
                        }
                        if (TextUtils.isEmpty(result.getDesc())) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        } else {
                            showToast(result.getDesc());
                        }
                    }
                    // Runs for every non-success code. Where the state is still ING and the
                    // counter is below 90000, dismissLoginDialog returns at once and the counting
                    // dialog stays up; where the state is ERROR, the dialog closes here.
                    dismissLoginDialog();
                }
            }
        });
    }

    /**
     * Only the account-management entry is wired to this listener; it opens the account list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_account_manage:
                AccountListActivity.startAccountList(GjjQueryActivity.this);
                break;
        }
    }

    /**
     * Bus subscriber: an account change reloads the whole list from scratch.
     */
    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        if (DEBUG) {
            Log.i(TAG, "onChangeAccountEvent");
        }
        updateQueryData();
    }

    /**
     * Called by the page switch; the header follows the selected entry through the shared index.
     */
    @Override
    public void pageChange(int position) {
        if (DEBUG) {
            Log.i(TAG, "position:" + position);
        }
        if (mGjjQueryDataList != null) {
            updateTopData(mGjjQueryDataList.get(position));
        }
    }

    /**
     * Pull-to-refresh is enabled only while the visible page's list is at its first item, so
     * scrolling a list up does not start a reload; events from other pages are ignored.
     */
    @Subscribe
    public void onPagerChangeEvent(PagerChangeEvent event) {
        if (DEBUG) {
            Log.i(TAG, "onPagerChangeEvent:" + event.getPos());
        }
        if (mViewPager.getCurrentItem() == event.getPos()) {
            if (event.getListFirstItem() == 0) {
                mRefreshLayout.setEnabled(true);
            } else {
                mRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Runs on a worker thread and performs the web-page login. It sends the login fields to the
     * embedded page's script and waits on the token for the page's reply, then asks the page for
     * five years of details and waits again. Finally it uploads those details, encrypted, to the
     * login URL. The replies arrive through mAsyncToken.setResult in the script listener set by
     * initSpecialCityView.
     */
    private void doInnerAccountLogin(final AsyncToken<String> token, final GjjLoginConfig.ResultsEntity loginParam) {
        final String url = Config.URL_GJJ_ACOUNT_LOGIN;
        final FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", loginParam.getConfig().get(0).getLparam());
        formEncodingBuilder.add("city", loginParam.getAddressCode());
        formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));

        // Inputs other than the captcha are stored encrypted and are decrypted before sending; the
        // captcha value was written in by the submit handler of showYzmDialog and goes as it is.
        int i;
        final List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> inputList = loginParam.getConfig().get(0).getInput();
        for (i = 0; i < inputList.size(); i++) {
            if (!getString(R.string.gjj_account_yzm).equals(loginParam.getConfig().get(0).getInput().get(i).getParamname())) {
                formEncodingBuilder.add(inputList.get(i).getParamsubmit(),
                        LormevioEncrypt.dencryptStr(inputList.get(i).getValue()));
            } else {
                formEncodingBuilder.add(inputList.get(i).getParamsubmit(), inputList.get(i).getValue());
            }
        }

        // The same fields, keyed by their reflection names, are written by hand into a JSON
        // object. JSONObject.quote escapes keys and values, the trailing comma is removed, and an
        // empty input list gives {}. For example, inputs a=1 and b=2 give {"a":"1","b":"2"}.
        final StringBuilder jsonParam = new StringBuilder();
        jsonParam.append("{");
        for (i = 0; i < inputList.size(); i++) {
            if (!getString(R.string.gjj_account_yzm).equals(loginParam.getConfig().get(0).getInput().get(i).getParamname())) {
                jsonParam.append(JSONObject.quote(inputList.get(i).getParamsubmit_reflection())).append(":").append(JSONObject.quote(LormevioEncrypt.dencryptStr(inputList.get(i).getValue()))).append(",");
            } else {
                jsonParam.append(JSONObject.quote(inputList.get(i).getParamsubmit_reflection())).append(":").append(JSONObject.quote(inputList.get(i).getValue())).append(",");
            }
        }

        if (inputList.size() > 0) {
            jsonParam.deleteCharAt(jsonParam.length() - 1);
        }
        jsonParam.append("}");

        // The JSON text is quoted once more so it reaches osCallbackJson as a single string
        // literal; the script call must run on the main thread, hence the post.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mInnerWebView.invokeScript("osCallbackJson('getGjjData', " + JSONObject.quote(jsonParam.toString()) + ");");
            }
        });


        // A cancel, such as one from a processError reply or from onDestroy, is checked right
        // after this wait; it and an interrupt both end the login with the counting dialog set to
        // ERROR.
        synchronized (token) {
            try {
                token.wait();
            } catch (InterruptedException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentState = ProgressState.ERROR;
                        dismissLoginDialog();
                    }
                });
                return;
            }
        }

        if (token.isCanceled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCurrentState = ProgressState.ERROR;
                    dismissLoginDialog();
                }
            });
            return;
        }

        final String result = token.getResult();

        // The second script call asks for details starting five years before the current day,
        // formatted yyyy-MM-dd.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Calendar now = Calendar.getInstance();
                now.add(Calendar.YEAR, -5);
                mInnerWebView.invokeScript("osCallbackJson('getGjjDetails', '{\"start_date\": \"" + format.format(now.getTime()) + "\"}');");
            }
        });

        synchronized (token) {
            try {
                token.wait();
            } catch (InterruptedException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentState = ProgressState.ERROR;
                        dismissLoginDialog();
                    }
                });
                return;
            }
        }

        if (token.isCanceled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCurrentState = ProgressState.ERROR;
                    dismissLoginDialog();
                }
            });
            return;
        }

        final String gjjDetails = token.getResult();

        // The details reply is encrypted and added to the same form, flagged with cuserdataflag=1,
        // so the upload carries both the login fields and the collected data.
        formEncodingBuilder.add("cuserdataflag", "1");
        formEncodingBuilder.add("cuserdata", LormevioEncrypt.encryptStr(gjjDetails));


        OkhttpUtils.postRequest(GjjQueryActivity.this, url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // On success the layer-1 list reload follows 1.5 s later and the home broadcast 2
                // s later; that reload moves the counting dialog to DONE.
                if (result.getCode() == 1) {
                    JSONObject jsonObject = result.getResult();

                    if (jsonObject != null) {
                        try {
                            GjjAccountData gjjAccountData = new GjjAccountData();
                            gjjAccountData.fromJson(jsonObject);
                            if (LormevioFund.GLOBAL_DEBUG) {
                                Log.i(TAG, gjjAccountData.toString());
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doQueryLoadData(1, true);
                                }
                            }, 1500);

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(FundMainFragment.HOME_REFRESH_BCAST);
                                    LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(intent);
                                }
                            }, 2000);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            mCurrentState = ProgressState.ERROR;
                            mCurrentTime = 0;
                            dismissLoginDialog();
                        }
                    }
                    isToJumpDetail = true;
                } else {
                    // On failure the counter is reset and marked ERROR, the captcha image is
                    // renewed so a retry uses a fresh code, and the dialog closes.
                    mCurrentTime = 0;
                    mCurrentState = ProgressState.ERROR;
                    if (TextUtils.isEmpty(result.getDesc())) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showToast(result.getDesc());
                    }
                    refreshYzm();
                    dismissLoginDialog();
                }
            }
        });
    }

    /**
     * Sets the look of the page-produced captcha image. The rotation is built on the first call: a
     * full turn every 1.5 s about the view centre, repeated up to 1000 times. ING shows a spinning
     * refresh icon, ERROR a still icon, and DONE the received bitmap scaled to fit.
     */
    private void setYzmView2State(ProgressState progress, Bitmap bitmap) {
        mYzmView2State = progress;
        if (mYzmView2Animation == null) {
            mYzmView2Animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            mYzmView2Animation.setInterpolator(new LinearInterpolator());
            mYzmView2Animation.setRepeatCount(1000);
            mYzmView2Animation.setRepeatMode(Animation.INFINITE);
            mYzmView2Animation.setDuration(1500);
        }

        if (ProgressState.ING.equals(progress)) {
            mYzmImg2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mYzmImg2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.yzm_refresh));
            mYzmImg2.startAnimation(mYzmView2Animation);
        } else if (ProgressState.ERROR.equals(progress)) {
            mYzmImg2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mYzmImg2.clearAnimation();
            mYzmImg2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.yzm_click));
        } else {
            mYzmImg2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mYzmImg2.clearAnimation();
            mYzmImg2.setImageBitmap(bitmap);
        }
    }

    /**
     * Prepares the embedded web page that logs in for config-driven accounts. With hasYzm, the
     * page first produces a captcha bitmap for the captcha dialog, and the login starts from that
     * dialog's submit button. Without it, the counting dialog runs and the login thread starts as
     * soon as the page has loaded. Listeners are set again on each call, so they capture the
     * current loginParam and hasYzm.
     */
    private void initSpecialCityView(final boolean hasYzm, final GjjLoginConfig.ResultsEntity loginParam) {
        if (hasYzm) {
            // A tap on the image asks for a new code unless one is already being fetched: by
            // script when the page is ready, and by loading the page again otherwise.
            mYzmImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ProgressState.ING.equals(mYzmView2State)) {
                        setYzmView2State(ProgressState.ING, null);
                        if (mInnerWebPageCompleted) {
                            mInnerWebView.invokeScript("getCode(true);");
                        } else {
                            mInnerWebView.loadUrl(loginParam.getInvokeurl());
                        }
                    }
                }
            });
        } else {
            // 没有验证码的情况下，显示Loading对话框；已在计数的对话框接着计数
            mCurrentState = ProgressState.ING;
            if (mLoginDialog == null || !mLoginDialog.isShowing()) {
                showLoginDialog();
            }
        }
        if (mInnerWebView == null) {
            mInnerWebView = new InvokeWebView(this);
        }
        // Script replies for the two login steps are passed to the token on the main thread, which
        // hands them to the waiting login thread; a null token field drops the reply.
        mInnerWebView.setOnInvokeWebViewScriptNotifyListener(new OnInvokeWebViewScriptNotifyListener() {
            @Override
            public void onJsCallbackJson(String func, final String json) {
                switch (func) {
                    case "getGjjData":
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAsyncToken != null) {
                                    mAsyncToken.setResult(json);
                                }
                            }
                        });
                        break;
                    case "getGjjDetails":
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAsyncToken != null) {
                                    mAsyncToken.setResult(json);
                                }
                            }
                        });
                        break;
                    // processError cancels the waiting login and replaces an empty message with a
                    // generic one. A function name ending in _pwd_error sends the user to account
                    // binding for this city, with business type 0, and closes this screen.
                    case "processError":
                        if (mAsyncToken != null) {
                            mAsyncToken.cancel();
                            mAsyncToken = null;
                        }

                        try {
                            JSONObject jObj = new JSONObject(json);
                            String msg = jObj.optString("msg");
                            String funcName = jObj.optString("func");
                            if (TextUtils.isEmpty(msg)) {
                                msg = "请求错误";
                            } else if (funcName.endsWith("_pwd_error")) {
                                msg += "，请重新绑定！";
                                // 跳转账户绑定
                                Intent intent = AddAccountActivity.getIntent(GjjQueryActivity.this, loginParam.getAddressCode(), 0);
                                startActivity(intent);
                                finish();
                                LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(new Intent(FundMainFragment.HOME_REFRESH_BCAST));
                            }
                            Toast.makeText(GjjQueryActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            // A null bitmap puts the image into ERROR, where a tap fetches again; otherwise the
            // bitmap is shown.
            @Override
            public void onVerifyCodeCallback(final Bitmap bitmap) {
                if (bitmap == null) {
                    setYzmView2State(ProgressState.ERROR, null);
                } else {
                    setYzmView2State(ProgressState.DONE, bitmap);
                }
            }
        });
        // The page counts as loaded only when loading did not fail and its title equals the
        // expected fixed value; otherwise the captcha image or the counting dialog goes to ERROR.
        mInnerWebView.setOnInvokeWebViewCompletedListener(new OnInvokeWebViewCompletedListener() {
            @Override
            public void onPageFinished(WebView view, String url, boolean isFailed, WebResourceError error) {
                if (isFailed || TextUtils.isEmpty(mInnerWebView.getTitle()) || !mInnerWebView.getTitle().equals("gjj.example")) {
                    mInnerWebPageCompleted = false;
                    if (hasYzm) {
                        setYzmView2State(ProgressState.ERROR, null);
                    } else {
                        mCurrentState = ProgressState.ERROR;
                        dismissLoginDialog();
                    }
                } else {
                    mInnerWebPageCompleted = true;
                    if (hasYzm) {
                        mInnerWebView.invokeScript("getCode(true);");
                    } else {
                        // Without a captcha the login runs at once on a new token. Any earlier
                        // token is cancelled first, and replies from now on reach the new token
                        // through the field.
                        if (mAsyncToken != null) {
                            mAsyncToken.cancel();
                            mAsyncToken = null;
                        }

                        mAsyncToken = new AsyncToken<>();
                        final AsyncToken<String> token = mAsyncToken;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doInnerAccountLogin(token, loginParam);
                            }
                        }).start();
                    }
                }
            }
        });
        // The completed flag is cleared before the real page loads, so a tap while it is loading
        // reloads the page rather than running the script.
        mInnerWebView.loadUrl(null);
        mInnerWebPageCompleted = false;
        if (hasYzm) {
            setYzmView2State(ProgressState.ING, null);
        }
        mInnerWebView.loadUrl(loginParam.getInvokeurl());
    }

    /**
     * Renews the captcha only while its dialog is showing. The server image is reloaded with a new
     * rn parameter and the input is cleared, while the page-produced image is renewed through its
     * own tap handler.
     */
    private void refreshYzm() {
        if (mYzmInputDialog != null && mYzmInputDialog.isShowing()) {
            if (mYzmImg.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(mYzmTemp)) {
                    mInputYzm.setText("");
                    mYzmImg.setImageURI(Uri.parse(mYzmTemp + "&rn=" + Math.random()));
                }
            } else {
                mYzmImg2.performClick();
            }
        }
    }

    /**
     * Shows the captcha dialog. With isFromLocal false, the image comes from the server URL built
     * below and submit refreshes through doGetGjjData. With isFromLocal true, the embedded page
     * produces the image and submit runs the web login with loginParam.
     */
    private void showYzmDialog(final String citycode, final boolean isFromLocal, final GjjLoginConfig.ResultsEntity loginParam) {
        StringBuilder sb = new StringBuilder();
        final String appid = Utility.getSpData(getApplicationContext(), Config.PARAMS_APPID);
        final String token = Utility.getSpData(getApplicationContext(), Config.PARAMS_TOKEN);
        // The access token's plus signs are written as %2b, because a raw + in a query string is
        // read as a space.
        sb.append(Config.URL_YZM).append(citycode).append("&appId=").append(appid).append("&accessToken=").append(token.replaceAll("\\+", "%2b")).append("&businessType=").append(String.valueOf(mBusinessType));
        mYzmTemp = sb.toString();

        if (mYzmInputDialog == null) {
            mYzmInputDialog = new Dialog(this, R.style.gjjProgressDialog);
            mYzmInputDialog.setCancelable(true);
            mYzmInputDialog.setContentView(R.layout.yzm_input_linear);
            mInputYzm = (EditText) mYzmInputDialog.findViewById(R.id.input_edittxt);
            mYzmImg = (SimpleDraweeView) mYzmInputDialog.findViewById(R.id.input_yzm);
            mYzmImg2 = (ImageView) mYzmInputDialog.findViewById(R.id.input_yzm_2);
            mYzmSubmit = (TextView) mYzmInputDialog.findViewById(R.id.gjj_login_submit);
            mInputYzm.setHint(getString(R.string.gjj_yzm_hint));
            // The submit button is clickable and green only while the trimmed input is non-empty.
            mInputYzm.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().trim().length() > 0) {
                        mYzmSubmit.setClickable(true);
                        mYzmSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                        mYzmSubmit.setTextColor(ContextCompat.getColor(GjjQueryActivity.this, R.color.gjj_white));
                    } else {
                        mYzmSubmit.setClickable(false);
                        mYzmSubmit.setTextColor(ContextCompat.getColor(GjjQueryActivity.this, R.color.gjj_login_submit_disabled_color));
                        mYzmSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                    }
                }
            });
        }

        // The submit handler is set again on every call, since isFromLocal and loginParam differ
        // between the server flow and the local flow.
        mYzmInputDialog.findViewById(R.id.gjj_login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismisYzmDialog();
                if (!isFromLocal) {
                    doRefreshByLogin();
                } else {
                    if (isNetConneted()) {
                        String inputYzm = mInputYzm.getText().toString().trim();
                        if (!TextUtils.isEmpty(inputYzm)) {

                            // The typed code is written into the captcha input of the first config
                            // entry, so doInnerAccountLogin sends it unencrypted along with the
                            // other fields.
                            for (int i = 0; i < loginParam.getConfig().get(0).getInput().size(); i++) {
                                if (getString(R.string.gjj_account_yzm).equals(loginParam.getConfig().get(0).getInput().get(i).getParamname())) {
                                    loginParam.getConfig().get(0).getInput().get(i).setValue(inputYzm);
                                    break;
                                }
                            }

                            // A new token replaces any earlier one and the counting dialog starts.
                            // The login runs on a worker thread because it blocks while waiting
                            // for the page.
                            if (mAsyncToken != null) {
                                mAsyncToken.cancel();
                                mAsyncToken = null;
                            }

                            mAsyncToken = new AsyncToken<>();
                            final AsyncToken<String> token = mAsyncToken;
                            mCurrentState = ProgressState.ING;
                            showLoginDialog();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    doInnerAccountLogin(token, loginParam);
                                }
                            }).start();
                        } else {
                            showToast(getString(R.string.gjj_yzm_hint));
                        }
                    }
                }
            }
        });

        // A dialog that is already visible keeps its input and image; otherwise the input is
        // cleared and the image is set up for the chosen flow.
        if (!mYzmInputDialog.isShowing()) {
            mInputYzm.setText("");
            if (!isFromLocal) {
                mYzmImg.setVisibility(View.VISIBLE);
                mYzmImg2.setVisibility(View.GONE);
                // Tapping the server image loads it again under a new random rn value.
                mYzmImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mYzmImg.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
                    }
                });
                if (LormevioFund.GLOBAL_DEBUG) {
                    Log.i(TAG, "img url:" + Config.URL_YZM + citycode);
                }
                mYzmImg.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
            } else {
                initSpecialCityView(true, loginParam);
            }
            mYzmInputDialog.show();
        }
    }

    private void dismisYzmDialog() {
        if (mYzmInputDialog != null && mYzmInputDialog.isShowing()) {
            mYzmInputDialog.dismiss();
        }
    }

    /**
     * Sends the typed captcha with a refresh. It does nothing when the dialog was never built or
     * the network is down, and only shows a toast for an empty input.
     */
    private void doRefreshByLogin() {
        if (mInputYzm != null) {
            if (isNetConneted()) {
                String inputYzm = mInputYzm.getText().toString().trim();
                if (TextUtils.isEmpty(inputYzm)) {
                    showToast(getString(R.string.gjj_yzm_hint));
                } else {
                    doGetGjjData(inputYzm, true);
                }
            }
        }
    }

    /**
     * Both tokens are cancelled, so the query callback in loadData, which checks isCanceled,
     * leaves the views alone, and the load thread waiting on its token is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
        if (mQueryAsyncToken != null) {
            mQueryAsyncToken.cancel();
            mQueryAsyncToken = null;
        }
    }

    /**
     * Shows the counting progress dialog and restarts its counter at 0 in state ING. The dialog is
     * built once: not cancelable, pinned to the top and as wide as the screen. Every show replays
     * an 800 ms squeeze of the percent text, after which the spark view starts and the text reads
     * 0%.
     */
    protected void showLoginDialog() {
        if (mLoginDialog == null) {
            mLoginDialog = new Dialog(this, R.style.gjjProgressDialog);
            mLoginDialog.setCancelable(false);
            mLoginDialog.setContentView(R.layout.progress_login_dialog);
            Window dialogWindow = mLoginDialog.getWindow();
            dialogWindow.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = metrics.widthPixels;

            mAnimParent = (RelativeLayout) mLoginDialog.findViewById(R.id.parent);
            mProgressTxt = (TextView) mLoginDialog.findViewById(R.id.progress);
            mProgressTip = (TextView) mLoginDialog.findViewById(R.id.progress_tip);
            mSparkView = (SparkView) mLoginDialog.findViewById(R.id.spark);
        }

        ObjectAnimator scale = ObjectAnimator.ofFloat(mProgressTxt, "scaleY", 1f, 0.6f, 1f);
        scale.setDuration(sAnimTime * 8 / 10);
        scale.start();

        mSparkView.setVisibility(View.GONE);
        mProgressTxt.setText("");

        // A random tip is shown first. It changes 30 s later and again 20 s after that, and any
        // schedule from an earlier show is removed so the timings restart; dismissing the dialog
        // cancels both pending changes.
        List<String> tips = Arrays.asList(getResources().getStringArray(R.array.gjj_progress_tips));
        int index = new Random().nextInt(tips.size());
        mProgressTip.setText(tips.get(index));
        mHandler.removeCallbacks(mSetProgressTip30Run);
        mHandler.removeCallbacks(mSetProgressTip50Run);
        mHandler.postDelayed(mSetProgressTip30Run, 30 * 1000);

        mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(mSetProgressTip30Run);
                mHandler.removeCallbacks(mSetProgressTip50Run);
            }
        });

        scale.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSparkView.setVisibility(View.VISIBLE);
                mSparkView.show(GjjQueryActivity.this);
                mProgressTxt.setText("0%");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The counter starts only after the dialog is up; sStepTime is reset because a previous
        // DONE run may have grown it.
        mLoginDialog.show();
        mCurrentTime = 0;
        sStepTime = sAnimTime;
        mCurrentState = ProgressState.ING;
        refreshCounting();

        // Cancelling the captcha dialog stops the spark animation of the counting dialog.
        if (mYzmInputDialog != null) {
            mYzmInputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mSparkView != null) {
                        mSparkView.stop();
                    }
                }
            });
        }

    }

    /**
     * Milliseconds added per tick. It equals sAnimTime while ING; dismissLoginDialog multiplies it
     * by 8 when DONE arrives early, and refreshCounting multiplies it by 1.55 on each DONE tick.
     */
    private int sStepTime = sAnimTime;

    /**
     * The tip runnables are fields so removeCallbacks can find them; the first schedules the
     * second, which gives tips at 30 s and 50 s after the dialog opens.
     */
    private Runnable mSetProgressTip30Run = new Runnable() {
        @Override
        public void run() {
            if (mProgressTip != null) {
                mProgressTip.setText(getResources().getString(R.string.gjj_progress_tip_30));
                mHandler.postDelayed(mSetProgressTip50Run, 20 * 1000);
            }
        }
    };

    private Runnable mSetProgressTip50Run = new Runnable() {
        @Override
        public void run() {
            if (mProgressTip != null) {
                mProgressTip.setText(getResources().getString(R.string.gjj_progress_tip_50));
            }
        }
    };

    /**
     * Counter tick, posted every sAnimTime ms. It re-posts itself while the state is ING or DONE
     * and the count is below 90000; otherwise it hands over to dismissLoginDialog. In ING it adds
     * 1000 per tick and reaches 100% after 90 ticks. In DONE, *= 1.55F truncates to int: from
     * 10000 with a step of 8000 after the ×8, the count goes to about 22399 (24%), 41617 (46%) and
     * 71404 (79%), then passes 90000, is capped at 100%, and the next tick closes the dialog.
     */
    private void refreshCounting() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCurrentTime < 90000 && (mCurrentState == ProgressState.ING || mCurrentState == ProgressState.DONE)) {
                    if (mCurrentState == ProgressState.DONE) {
                        sStepTime *= 1.55F;
                    }
                    mCurrentTime += sStepTime;
                    int percent = mCurrentTime * 100 / 90000;
                    if (percent > 100) {
                        percent = 100;
                    }

                    mProgressTxt.setText(percent + "%");

                    refreshCounting();
                } else {
                    dismissLoginDialog();
                }
            }
        }, sAnimTime);
    }

    /**
     * Decides whether the counting dialog may close. ING below 90000 keeps it open. DONE below
     * 90000 only multiplies the step by 8 and leaves closing to refreshCounting. DONE at full
     * count closes the dialog with the success toast, closes the captcha dialog, posts
     * AccountUpdateSuccessEvent and finishes auto-update launches; without an accepted refresh it
     * returns with the dialog still open. ERROR, or ING at full count, closes the dialog and
     * resets the counter. A null state does nothing.
     */
    protected void dismissLoginDialog() {
        if (mCurrentState != null) {
            switch (mCurrentState) {
                case ING:
                    if (mCurrentTime < 90000) {
                        return;
                    }
                    break;
                case DONE:
                    if (mCurrentTime < 90000) {
                        sStepTime *= 8;
                        return;
                    }
                    if (isToJumpDetail) {
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                        }

                        mCurrentTime = 0;
                        sStepTime = sAnimTime;

                        showToast(getString(R.string.gjj_refresh_successs));
                        dismisYzmDialog();
                        LormevioFund.getEventBus().post(new AccountUpdateSuccessEvent());

                        if (mSparkView != null) {
                            mSparkView.stop();
                        }

                        if (mIsAutoUpdate) {
                            finish();
                        }
                        return;
                    } else {
                        return;
                    }
                default:
                    break;
            }

            if (mLoginDialog != null && mLoginDialog.isShowing()) {
                mLoginDialog.dismiss();
            }

            // This listener is set after the dismiss above, so it applies to a later dismissal;
            // showLoginDialog installs its own listener again on the next show.
            if (mLoginDialog != null) {
                mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sStepTime = sAnimTime;
                    }
                });
            }

            if (mSparkView != null) {
                mSparkView.stop();
            }

            mCurrentTime = 0;
            sStepTime = sAnimTime;
        }
    }
}
