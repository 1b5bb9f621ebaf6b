/*
 * Loads a per-city login configuration, builds tabs and input rows from it, and submits the
 * entered values to the account login endpoint. When the configuration has an invokeurl, a hidden
 * InvokeWebView loads that page. A worker thread then hands the inputs to the page's script, waits
 * twice on an AsyncToken for the script's JSON, and posts that JSON encrypted. Without an
 * invokeurl, the inputs are posted directly. Both paths share a progress dialog whose
 * mHandler-driven counter reads mCurrentState and isToJumpDetail to decide when to close or move
 * on. Reloads run loadConfig, updateLoginView, refreshLoginView, addLinearContent, then
 * initSpecialCityView.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.OrgsChangeEvent;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.JsonObject;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.utils.LormevioEncrypt;
import com.lormevio.ui.BorderTextVeiw;
import com.lormevio.ui.GjjAccountLoginHelpDialog;
import com.lormevio.ui.ListPicker.IListPickerItem;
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

import java.io.Serializable;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 公积金登录添加View
 */

public class GjjAddAccountFragment extends BaseFragment implements
        View.OnClickListener, AddAccountActivity.IAddAccountFragment {

    private static final String TAG = "GjjAddAccountFragment";
    private TextView mLoginSubmit;

    /**
     * Current login configuration. Null means nothing is loaded: refreshLoginView then clears the
     * form, and switchToRefreshAccount reloads. Every reload path sets it back to null before
     * calling loadConfig.
     */
    private GjjLoginConfig mConfigData;

    private LinearLayout mTypeLinear;

    private LinearLayout mInputLinear;

    private LinearLayout mRegardsLinear;

    private TextView mLoginHelp;

    /**
     * One tab per config entry, filled only when there are two or more entries; refreshTabs walks
     * this list to restyle them after a selection.
     */
    private List<BorderTextVeiw> mTabs = new ArrayList<>();

    /**
     * Maps each input definition of the selected config to the EditText built for it.
     * addLinearContent clears and refills it, so it always holds the current tab's inputs. Being a
     * HashMap, iteration (and so the order of form fields and JSON keys) need not follow the
     * configured order.
     */
    private HashMap<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> mInputList;
    //当前被选中的Tab。
    private GjjLoginConfig.ResultsEntity.ConfigEntity mCurrentConfig;

    private Handler mHandler = new Handler();

    private SimpleDraweeView mYzmView;

    /**
     * Business type from the start arguments, sent as businessType with the config request, the
     * yzm image URL and every login request.
     */
    private int mType;

    private String mCityCode; //城市code

    private LinearLayout mLoginProtocolLayout;

    private RelativeLayout mTopHint;
    private TextView mTopHintTxt;

    /**
     * Off-screen web view used when the config has an invokeurl. initSpecialCityView creates it
     * once; onDestroyView destroys it and sets it back to null.
     */
    private InvokeWebView mInnerWebView;

    /**
     * True only after the page finished without an error and with the expected title. Clicks on
     * the second yzm image then ask the script for a new code instead of reloading the whole page.
     */
    private boolean mInnerWebPageCompleted = false;

    private View mRootView;

    private static final int REQUEST_TOTAL_TIME = 3; //最多请求三次
    /**
     * Incremented only by the retry in doAccountLogin's exception branch. Reset to 0 on success
     * and on a failed response.
     */
    private int mRequestTime; //当前请求次数。不能超过请求的总次数REQUEST_TOTAL_TIME。

    private GjjAccountLoginHelpDialog mDialog;

    /**
     * Action of the local broadcast sent 2 s after a successful login, together with a
     * ChangeAccountEvent on the event bus.
     */
    public static final String ACTION_GJJ_LOGIN_SUCCESS = "ACTION_GJJ_LOGIN_SUCCESS";

    /**
     * Number of failed login responses since the input rows were last built. addLinearContent
     * resets it. From the second failure on, doAccountLogin tries to show the server's error guide
     * instead of a plain toast.
     */
    private int mLoginErrorCount = 0;

    /**
     * Page index of this fragment, from the arguments. Compared with mCurrSelIndex so that only
     * the selected page shows the spinner and requests a config.
     */
    private int mPos;
    private int mCurrSelIndex = 0;

    private RefreshLayout mRefreshLayout;

    /**
     * Hand-off between the login worker thread and the web view's script callbacks. A new one is
     * made for each web-based submit. Cancelling and nulling it makes later callbacks drop their
     * results.
     */
    private AsyncToken<String> mAsyncToken;

    private ImageView mLoginHint;
    /**
     * yzm image URL without the random rn suffix, kept so refreshYzm can request a fresh image.
     */
    private String mYzmTemp;

    /**
     * When true, a successful login finishes the activity without starting GjjQueryActivity.
     */
    private boolean mIsForResult = false;

    /**
     * Packs the pager position, business type and for-result flag under the keys onCreateView
     * reads back; the key strings on both sides must stay identical.
     */
    public static Bundle getStartArgs(int pos, int type, boolean isForResult)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("VIEWPAGER_POS", pos);
        bundle.putInt("ADDACCOUNT_TYPE", type);
        bundle.putBoolean("PARAM_ADD_ACCOUNT_FOR_RESULT", isForResult);
        return bundle;
    }

    /**
     * ING while a request runs, DONE after a successful response, ERROR after a failure. The same
     * values also drive the look of the second yzm image view.
     */
    private enum ProgressState {ING, DONE, ERROR}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments built by getStartArgs. Without any arguments, getArguments() returns
        // null and these reads throw.
        mPos = getArguments().getInt("VIEWPAGER_POS");
        mType = getArguments().getInt("ADDACCOUNT_TYPE");
        mIsForResult = getArguments().getBoolean("PARAM_ADD_ACCOUNT_FOR_RESULT", false);

        View view = inflater.inflate(R.layout.fragment_gjj_add_account, null);


        // initView also decides whether to start the first config load for this page.
        initView(view);

        return view;
    }

    /**
     * Stores the new city and the selected page index. With isRefresh set, it drops the old
     * config, cancels a pending web login, hides both content panels and clears the form. Only the
     * selected page shows the spinner and loads at once. Other pages keep a null config, so
     * switchToRefreshAccount loads them later.
     */
    public void updateCityCode(String cityCode, boolean isRefresh, int selectedIndex) {
        mCityCode = cityCode;
        mCurrSelIndex = selectedIndex;

        if (isRefresh) {
            if (mPos == selectedIndex) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(true);
                }
            }

            mConfigData = null;
            if (mAsyncToken!=null)
            {
                //如果正在执行异步请求，就kill掉。
                mAsyncToken.cancel();
                mAsyncToken = null;
            }

            // Both panels stay hidden until the new config or error code decides which one to
            // show.
            mRootView.findViewById(R.id.gjj_accout_normal).setVisibility(View.GONE);
            mRootView.findViewById(R.id.gjj_non_support).setVisibility(View.GONE);

            refreshLoginView();

            if (mPos == selectedIndex) {
                loadConfig();
            }
        }
    }

    /**
     * Reloads only when no config is held, for example after updateCityCode cleared it on a page
     * that was not selected. A page that already has a config keeps its form and typed values.
     */
    public void switchToRefreshAccount() {
        if (mConfigData == null) {
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(true);
            }

            if (mAsyncToken!=null)
            {
                //如果正在执行异步请求，就kill掉。
                mAsyncToken.cancel();
                mAsyncToken = null;
            }


            refreshLoginView();
            loadConfig();
        }
    }

    /**
     * Shows a new yzm after a failed direct login. Returns early until a yzm row has set both
     * image views. If the URL-loaded image is visible, it reloads that image with a new random rn
     * value so each request URL differs, and reloads it again 200 ms later. Otherwise it clicks
     * the web-view image, whose listener asks the page for a new code.
     */
    private void refreshYzm() {
        if (this.mYzmView == null || mYzmView2 == null) return;

        if (mYzmView.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(mYzmTemp) && mYzmTemp != null) {
                mYzmView.setImageURI(Uri.parse(mYzmTemp + "&rn=" + Math.random()));

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mYzmView.setImageURI(Uri.parse(mYzmTemp + "&rn=" + Math.random()));
                    }
                }, 200);
            }
        } else {
            mYzmView2.performClick();
        }

    }

    /**
     * Binds the views and wires listeners. mRootView must be set before refreshLoginView runs,
     * because that method looks views up through it.
     */
    private void initView(View view) {
        mRootView = view;
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);

        mRefreshLayout.setNoDataDrawableVisible(false);


        // A pull to refresh discards the config and any pending web login, clears the form, then
        // requests the config again.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mConfigData = null;
                if (mAsyncToken!=null)
                {
                    //如果正在执行异步请求，就kill掉。
                    mAsyncToken.cancel();
                    mAsyncToken = null;
                }


                refreshLoginView();
                loadConfig();
            }
        });

        // mCurrSelIndex starts at 0, so before any updateCityCode call only page 0 refreshes
        // automatically, and only when the network is up.
        if (mPos == mCurrSelIndex) {


            if (isNetConneted()) {
                //当且仅当网络可用并且为当前选中的Fragment的时候，进行第一次数据请求
                mRefreshLayout.autoRefresh();
            }
        }
        // Help dialog made once per view; refreshLoginView later passes it the question list.
        mDialog = new GjjAccountLoginHelpDialog(getContext());
        view.findViewById(R.id.gjj_login_protocol).setOnClickListener(this);
        mLoginProtocolLayout = (LinearLayout) view.findViewById(R.id.gjj_login_protocol_layout);
        mLoginHelp = (TextView) view.findViewById(R.id.gjj_login_help);
        mLoginHelp.setOnClickListener(this);


        mLoginSubmit = (TextView) view.findViewById(R.id.gjj_login_submit);
        mLoginSubmit.setOnClickListener(this);
        // refreshLoginButton makes it clickable once every input has text.
        mLoginSubmit.setClickable(false);//默认是不可点击的。


        mTypeLinear = (LinearLayout) view.findViewById(R.id.gjj_type_linear);
        mInputLinear = (LinearLayout) view.findViewById(R.id.gjj_login_inputs);
        mRegardsLinear = (LinearLayout) view.findViewById(R.id.gjj_regards_layout);

        // The config is still null here, so this call only hides and empties the form.
        refreshLoginView();

    }

    /**
     * Rebuilds the visible form from mConfigData. Null clears every container and hides the
     * submit, protocol and help views. A maintainflag of "true" shows only the non-support panel.
     * Otherwise it builds the help list, the regards rows, the tabs and the inputs of the first
     * config. Both non-null branches post an OrgsChangeEvent carrying the location name.
     */
    private void refreshLoginView() {
        if (mConfigData == null) {
            mRootView.findViewById(R.id.gjj_login_tophint).setVisibility(View.GONE);
            //空数据
            mTypeLinear.removeAllViews();
            mInputLinear.removeAllViews();
            mRegardsLinear.removeAllViews();

            mLoginSubmit.setVisibility(View.GONE);
            mLoginProtocolLayout.setVisibility(View.GONE);

            mLoginHelp.setVisibility(View.GONE);
        } else {


            // The flag is compared as the exact string "true"; any other value, such as "True" or
            // "1", is treated as normal service.
            if (!TextUtils.isEmpty(mConfigData.getResults().getMaintainflag()) && "true".equals(mConfigData.getResults().getMaintainflag())) {
                //如果是维护状态。
                LormevioFund.getEventBus().post(new OrgsChangeEvent(mConfigData.getResults().getLocname()));

                mRootView.findViewById(R.id.gjj_accout_normal).setVisibility(View.GONE);
                mRootView.findViewById(R.id.gjj_non_support).setVisibility(View.VISIBLE);
            } else {
                mRootView.findViewById(R.id.gjj_accout_normal).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.gjj_non_support).setVisibility(View.GONE);


                // Looked up lazily and kept; the close button case in onClick uses it.
                if (mTopHint == null) {
                    mTopHint = (RelativeLayout) mRootView.findViewById(R.id.gjj_login_tophint);

                }


                LormevioFund.getEventBus().post(new OrgsChangeEvent(mConfigData.getResults().getLocname()));

                mLoginSubmit.setVisibility(View.VISIBLE);
                mLoginProtocolLayout.setVisibility(View.VISIBLE);

                GjjLoginConfig.ResultsEntity resultsEntity = mConfigData.getResults();
                List<GjjLoginConfig.ResultsEntity.ConfigEntity> configs = resultsEntity.getConfig();

                List<GjjLoginConfig.ResultsEntity.QuestionsEntity> questionsEntities = resultsEntity.getQuestions();
                List<GjjLoginConfig.ResultsEntity.RegardsEntity> regardsEntities = resultsEntity.getRegards();


                // Null questions become an empty list so the feedback entry below can still be
                // added.
                if (questionsEntities == null) {
                    questionsEntities = new ArrayList<>();
                }

                // A feedback entry is always appended to the server questions, as an intent URI.
                GjjLoginConfig.ResultsEntity.QuestionsEntity localQuesEntity = new GjjLoginConfig.ResultsEntity.QuestionsEntity();
                localQuesEntity.setQues("反馈问题");
                // The intent URI passes the city code and location name to FeedBackActivity as the
                // string extras PARAM_USER_GJJCITY and PARAM_USER_GJJ.
                localQuesEntity.setQlink("intent:#Intent;component=pkg/com.lormevio.funds.FeedBackActivity" +
                        ";S.PARAM_USER_GJJCITY=" + mCityCode
                        + ";S.PARAM_USER_GJJ=" + mConfigData.getResults().getLocname()
                        + ";end");

                questionsEntities.add(localQuesEntity);


                // Effectively final copy so the click listener below can capture the list.
                final List<GjjLoginConfig.ResultsEntity.QuestionsEntity> resultQuestionsEntities = questionsEntities;

                mLoginHelp.setVisibility(View.VISIBLE);
                mLoginHelp.setText(getString(R.string.gjj_account_login_help_text));

                // Replaces the fragment-level listener set in initView. onClick has no case for
                // this view's id, so without this the help text would do nothing.
                mLoginHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.showDialog(resultQuestionsEntities);
                    }
                });

                // One row is inflated per regards entry; an empty or null list just clears the
                // container.
                if (regardsEntities != null && regardsEntities.size() > 0) {
                    mRegardsLinear.removeAllViewsInLayout();

                    for (final GjjLoginConfig.ResultsEntity.RegardsEntity entity : regardsEntities) {
                        View regardView = LayoutInflater.from(getContext()).inflate(R.layout.list_add_account_regards_item, null);
                        TextView regardTitle = (TextView) regardView.findViewById(R.id.gjj_regards_title);
                        TextView regardSummary = (TextView) regardView.findViewById(R.id.gjj_regards_summary);

                        regardTitle.setText(entity.getRtitle());
                        if (TextUtils.isEmpty(entity.getRsummary())) {
                            regardSummary.setVisibility(View.GONE);
                        } else {
                            // A ';' in the summary becomes a line break, so "a;b" shows as two
                            // lines.
                            regardSummary.setText(entity.getRsummary().replace(';', '\n'));
                        }

                        // Only entries with a link get a click handler that opens it in the in-app
                        // web page.
                        if (!TextUtils.isEmpty(entity.getRlink())) {
                            regardView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utility.gotoWeb(getContext(), entity.getRtitle(), entity.getRlink());
                                }
                            });
                        }

                        mRegardsLinear.addView(regardView);
                    }

                } else {
                    mRegardsLinear.removeAllViewsInLayout();
                }

                // A single config needs no tab strip; its inputs are built directly.
                if (configs.size() == 1) {
                    //只有1个config的时候，隐藏typeLinear。
                    mTypeLinear.setVisibility(View.GONE);


                    mCurrentConfig = configs.get(0);
                    addLinearContent(mCurrentConfig);

                } else if (configs.size() > 0) {
                    mTypeLinear.setVisibility(View.VISIBLE);

                    mTypeLinear.removeAllViewsInLayout();

                    mTabs.clear();

                    BorderTextVeiw fistTab = null;
                    for (int i = 0; i < configs.size(); i++) {
                        final BorderTextVeiw tab = (BorderTextVeiw) LayoutInflater.from(getContext()).inflate(R.layout.login_tab_item, null);
                        final GjjLoginConfig.ResultsEntity.ConfigEntity config = configs.get(i);
                        tab.setText(configs.get(i).getLname());
                        if (i == 0) {
                            tab.setParams(true, null);
                            fistTab = tab;
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1.0f;
                        tab.setLayoutParams(params);

                        // A tab click restyles all tabs, makes that tab's config current and
                        // rebuilds the inputs. This also clears typed values and resets
                        // mLoginErrorCount.
                        tab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tab.setParams(true, null);
                                refreshTabs(tab);
                                mCurrentConfig = config;
                                addLinearContent(mCurrentConfig);
                            }
                        });

                        mTabs.add(tab);
                        mTypeLinear.addView(tab);

                        // The separator is added after every tab except the last; three tabs get
                        // two separators.
                        if (i < configs.size() - 1) {
                            View separatorView = new View(getContext());

                            LinearLayout.LayoutParams paramsTemp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                            separatorView.setBackgroundResource(R.color.gjj_login_border);
                            separatorView.setLayoutParams(paramsTemp);

                            mTypeLinear.addView(separatorView);
                        }
                    }
                    refreshTabs(fistTab);

                    mCurrentConfig = configs.get(0);
                    addLinearContent(mCurrentConfig);

                } else {
                    mLoginHelp.setVisibility(View.GONE);
                }


            }
        }
    }


    /**
     * Records the state in mYzmView2State, which the click listener checks, and sets the second
     * yzm image. ING shows a spinning refresh icon, ERROR shows a still tap-to-retry icon, and
     * DONE shows the bitmap from the page. Requires mYzmView2, which is set when a yzm row is
     * built.
     */
    private void setYzmView2State(final ProgressState progress, final Bitmap bitmap) {
        //progress 参数用于标识是否在进行中。

        mYzmView2State = progress;

        if (this.mYzmView2Animation == null) {
            // Turns a full circle around the view's centre in 1.5 s at constant speed. The 1000
            // repeats keep it turning until ERROR or DONE clears it.
            mYzmView2Animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mYzmView2Animation.setInterpolator(new LinearInterpolator());
            mYzmView2Animation.setRepeatCount(1000);
            mYzmView2Animation.setRepeatMode(Animation.INFINITE);
            mYzmView2Animation.setDuration(1500L);
        }

        if (ProgressState.ING.equals(progress)) {
            mYzmView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mYzmView2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.yzm_refresh));
            mYzmView2.startAnimation(mYzmView2Animation);
        } else if (ProgressState.ERROR.equals(progress)) {
            mYzmView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mYzmView2.clearAnimation();
            mYzmView2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.yzm_click));
        } else {
            mYzmView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mYzmView2.clearAnimation();
            mYzmView2.setImageBitmap(bitmap);
        }
    }

    /**
     * Prepares the hidden web view for the current config. It wires the second yzm image to
     * request codes, creates the web view and its script listener once, and replaces the
     * page-finished listener so it captures the current hasYzm. It then reloads invokeurl. Besides
     * running on every input rebuild, it runs again after each failed web login so the next try
     * starts from a fresh page.
     */
    private void initSpecialCityView(final boolean hasYzm) {

        if (hasYzm) {
            mYzmView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while a request is running, so taps cannot stack
                    // requests.
                    if (!ProgressState.ING.equals(mYzmView2State)) {
                        setYzmView2State(ProgressState.ING, null);
                        // With the page ready, only the script is asked for a new code. Otherwise
                        // the page is reloaded, and its finished callback asks for the code.
                        if (mInnerWebPageCompleted) {
                            mInnerWebView.invokeScript("getCode(true);");
                        } else {
                            mInnerWebView.loadUrl(mConfigData.getResults().getInvokeurl());
                        }

                    }
                }
            });
        }

        if (mInnerWebView == null) {
            mInnerWebView = new InvokeWebView(getContext());
            // Created with the web view, so one listener serves every reload. getGjjData and
            // getGjjDetails hand their JSON to the token on the main thread; the worker in
            // doInnerAccountLogin reads it after each wait.
            mInnerWebView.setOnInvokeWebViewScriptNotifyListener(new OnInvokeWebViewScriptNotifyListener() {
                @Override
                public void onJsCallbackJson(String func, final String json) {
                    switch (func) {
                        case "getGjjData": {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the token was cancelled and cleared meanwhile, the
                                    // script's result is dropped.
                                    if (mAsyncToken != null) {
                                        mAsyncToken.setResult(json);
                                    }
                                }
                            });
                        }
                        break;
                        case "getGjjDetails": {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAsyncToken != null) {
                                        mAsyncToken.setResult(json);
                                    }
                                }
                            });
                        }
                        break;
                        // The script reports a failure: the pending login is cancelled. Its "msg"
                        // field is shown, or a default text when that field is missing or empty.
                        // Text that is not JSON shows nothing.
                        case "processError": {
                            if (mAsyncToken != null) {
                                mAsyncToken.cancel();
                                mAsyncToken = null;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String msg = jsonObject.optString("msg");
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "请求错误";
                                }
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }

                @Override
                public void onVerifyCodeCallback(Bitmap bitmap) {
                    if (bitmap == null) {
                        setYzmView2State(ProgressState.ERROR, null);
                    } else {
                        setYzmView2State(ProgressState.DONE, bitmap);
                    }

                }
            });
        }
        // Set again on every call so the callback uses this call's hasYzm value.
        mInnerWebView.setOnInvokeWebViewCompletedListener(new OnInvokeWebViewCompletedListener() {
            @Override
            public void onPageFinished(WebView view, String url, boolean hasError, WebResourceError error) {
                // The load counts as a success only with no error and with the page title equal to
                // the expected string. Any other title, such as an error page, leaves the flag
                // false.
                if (!hasError && !TextUtils.isEmpty(mInnerWebView.getTitle()) &&
                        mInnerWebView.getTitle().equals("gjj.fundportal.example")) {
                    //加载成功！
                    mInnerWebPageCompleted = true;
                    if (hasYzm) {
                        mInnerWebView.invokeScript("getCode(true);");
                    }
                } else {
                    mInnerWebPageCompleted = false;
                    if (hasYzm) {
                        setYzmView2State(ProgressState.ERROR, null);
                    }
                }
            }
        });


        //加载
        mInnerWebView.loadUrl(null);

        mInnerWebPageCompleted = false;

        if (hasYzm) {
            setYzmView2State(ProgressState.ING, null);
        }

        // Also runs when the config has no invokeurl, since addLinearContent calls this method for
        // every input rebuild.
        mInnerWebView.loadUrl(mConfigData.getResults().getInvokeurl());
    }

    /**
     * Runs on a worker thread and blocks. It checks and collects the inputs, then passes them to
     * the page as JSON through osCallbackJson('getGjjData'). It waits for the script's reply, then
     * requests getGjjDetails from five years back and waits again. Finally it posts the details,
     * encrypted, to the login endpoint. A cancelled or interrupted wait ends the attempt and
     * resets the dialog state.
     */
    private void doInnerAccountLogin(final AsyncToken<String> token) {
        String url = Config.URL_GJJ_ACOUNT_LOGIN;

        final FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", mCurrentConfig.getLparam());
        formEncodingBuilder.add("city", mCityCode);
        formEncodingBuilder.add("businessType", String.valueOf(mType));


        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();


        for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : entrySet) {
            final EditText et = entry.getValue();
            // An empty field shows its hint as a toast and stops before anything is sent to the
            // page or the server.
            if (TextUtils.isEmpty(et.getText().toString())) {
                showToast(et.getHint().toString());
                return;
            } else {
                formEncodingBuilder.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
            }
        }

        // Builds a flat JSON object keyed by each input's paramsubmit_reflection; two inputs give
        // {"k1":"v1","k2":"v2"}.
        final StringBuilder jsonParam = new StringBuilder();
        jsonParam.append("{");

        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet2 = mInputList.entrySet();


        for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : entrySet2) {
            final EditText et = entry.getValue();
            if (TextUtils.isEmpty(et.getText().toString())) {
                showToast(et.getHint().toString());
                return;
            } else {
                // 输入值按JSON规则转义
                jsonParam.append("\"").append(entry.getKey().getParamsubmit_reflection()).append("\":").append(JSONObject.quote(entry.getValue().getText().toString().trim())).append(",");
            }
        }

        // Removes the comma after the last pair. With no inputs nothing was appended, and deleting
        // would remove the '{'; the result stays "{}".
        if (mInputList.size() > 0) {
            jsonParam.deleteCharAt(jsonParam.length() - 1);

        }
        jsonParam.append("}");

        // The dialog and the web view belong to the main thread, so these steps are posted to
        // mHandler instead of running on this worker.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCurrentState = ProgressState.ING;
                showLoginDialog();
                // 嵌入JS单引号字符串前转义反斜杠和单引号
                String jsArg = jsonParam.toString().replace("\\", "\\\\").replace("'", "\\'");
                mInnerWebView.invokeScript("osCallbackJson('getGjjData', '" + jsArg + "');");
            }
        });
        // Blocks this worker until the token's monitor is notified. The JSON callbacks reach the
        // token only through mHandler, which is why this cannot run on the main thread.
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

        // The token was cancelled, by a script error, a newer submit, a city reload or view
        // destruction. The dialog is closed and the page reloaded so a retry starts clean.
        if (token.isCanceled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCurrentState = ProgressState.ERROR;
                    dismissLoginDialog();
                    initSpecialCityView(getHasYzm(mCurrentConfig));
                }
            });
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // start_date is the same calendar day five years back, in yyyy-MM-dd form. On 29
                // February, Calendar.add gives 28 February of the earlier year.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -5);
                mInnerWebView.invokeScript("osCallbackJson('getGjjDetails', '{\"start_date\": \"" + dateFormat.format(calendar.getTime()) + "\"}');");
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
                    initSpecialCityView(getHasYzm(mCurrentConfig));
                }
            });
            return;
        }


        // Read after the second wait, when the last result handed to the token came from the
        // getGjjDetails callback.
        String gjjDetails = token.getResult();


        formEncodingBuilder.add("cuserdataflag", "1");
        // The details string travels encrypted as cuserdata, next to the plain input fields added
        // earlier.
        formEncodingBuilder.add("cuserdata", LormevioEncrypt.encryptStr(gjjDetails));

        // Handles the server reply. Code 1 with a parsable result sets DONE and schedules the
        // success event and broadcast 2 s later. A parse exception sets ERROR and reloads the
        // page. Any other code shows the description or a default text and reloads the page.
        // dismissLoginDialog then closes or speeds up the dialog according to the state.
        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (result.getCode() == 1) {
                    JSONObject jsonObject = result.getResult();
                    if (jsonObject != null) {
                        try {
                            JSONObject jsonResults = jsonObject.getJSONObject("results");

                            GjjAccountData gjjAccountData = new GjjAccountData();
                            gjjAccountData.fromJson(jsonObject);

                            if (LormevioFund.GLOBAL_DEBUG) {
                                Log.i(TAG, gjjAccountData.toString());
                            }

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LormevioFund.getEventBus().post(new ChangeAccountEvent());
                                    Intent intent = new Intent(ACTION_GJJ_LOGIN_SUCCESS);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }
                            }, 2000);

                            mCurrentState = ProgressState.DONE;
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            mCurrentState = ProgressState.ERROR;
                            mCurrentTime = 0;
                            initSpecialCityView(getHasYzm(mCurrentConfig));
                        }
                    }

                    // Set for every code 1 reply; dismissLoginDialog consumes it once the counter
                    // reaches 90000 ms in the DONE state.
                    isToJumpDetail = true;

                } else {
                    mCurrentTime = 0;//置零重新计算
                    mCurrentState = ProgressState.ERROR;

                    String desc = result.getDesc();
                    if (TextUtils.isEmpty(desc)) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showToast(desc);
                    }
                    initSpecialCityView(getHasYzm(mCurrentConfig));
                }


                // Runs for every reply. With DONE it only multiplies the step, and the counter
                // finishes the dialog later.
                dismissLoginDialog();
            }
        });
    }

    /**
     * The given tab gets setParams(false) and the help colour; every other tab gets
     * setParams(true) and the primary text colour. Passing null styles all tabs as unselected.
     */
    private void refreshTabs(BorderTextVeiw tab) {
        for (BorderTextVeiw t : mTabs) {
            if (t != tab) {
                t.setParams(true, null);
                t.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_primary));
            } else {
                t.setParams(false, null);
                t.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_help_color));
            }
        }
    }


    /**
     * True when any input's paramname equals the gjj_account_yzm string resource. The row is
     * matched by its display label, the same test addLinearContent uses to choose the yzm layout.
     */
    private boolean getHasYzm(GjjLoginConfig.ResultsEntity.ConfigEntity currConfig) {
        List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> list = currConfig.getInput();

        boolean hasYzm = false;
        for (int i = 0; i < list.size(); i++) {
            GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity entity = list.get(i);
            if (entity.getParamname().equals(getString(R.string.gjj_account_yzm))) {
                hasYzm = true;
                break;
            }
        }

        return hasYzm;
    }

    /**
     * Rebuilds the input rows for one config. It resets the error count and refills mInputList.
     * Each input gets a 10 dp spacer and a row (the yzm layout or the plain one) with label, hint
     * and the shared text watcher. A divider inset 60 dp sits between rows. Afterwards it prepares
     * the web view and focuses the first input with the keyboard shown.
     */
    private void addLinearContent(GjjLoginConfig.ResultsEntity.ConfigEntity currConfig) {
        mInputLinear.removeAllViewsInLayout();
        mLoginErrorCount = 0;

        List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> list = currConfig.getInput();

        if (mInputList != null) {
            mInputList.clear();
        } else {
            mInputList = new HashMap<>();
        }

        GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity focusInput = null;
        boolean hasYzm = false;
        for (int i = 0; i < list.size(); i++) {
            View linear = new View(getContext());
            linear.setLayoutParams(new ViewGroup.LayoutParams(1, Utility.dip2px(getContext(), 10)));
            linear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gjj_login_border));
            mInputLinear.addView(linear);


            View view = null;
            final GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity e = list.get(i);

            // A yzm row shows one of two images. Without an invokeurl, the image comes from
            // URL_YZM with the city, the stored appId and token, the business type and the login
            // type. With one, the second image is shown and filled by the web view's code
            // callback.
            if (e.getParamname().equals(getString(R.string.gjj_account_yzm))) {
                hasYzm = true;
                view = LayoutInflater.from(getContext()).inflate(R.layout.login_input_itemwithyzm, null);
                mYzmView = (SimpleDraweeView) view.findViewById(R.id.input_yzm);
                mYzmView2 = (ImageView) view.findViewById(R.id.input_yzm_2);

                if (TextUtils.isEmpty(mConfigData.getResults().getInvokeurl())) {
                    mYzmView.setVisibility(View.VISIBLE);
                    mYzmView2.setVisibility(View.GONE);
                    final StringBuilder sb = new StringBuilder();
                    String appid = Utility.getSpData(getContext().getApplicationContext(), Config.PARAMS_APPID);
                    String token = Utility.getSpData(getContext().getApplicationContext(), Config.PARAMS_TOKEN);

                    // Only '+' in the token is escaped, as %2b. In a query string a raw '+' is
                    // read as a space, which would change the token.
                    sb.append(Config.URL_YZM).append(mCityCode)
                            .append("&").append("appId").append("=").append(appid)
                            .append("&").append("accessToken").append("=").append(token.replaceAll("\\+", "%2b"))
                            .append("&").append("businessType").append("=").append(String.valueOf(mType))
                            .append("&").append("clogintype").append("=").append(currConfig.getLparam());

                    mYzmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the image loads it again with a new random rn value, so each
                            // request uses a different URL.
                            mYzmView.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
                        }
                    });
                    if (LormevioFund.GLOBAL_DEBUG) {
                        Log.i(TAG, "img url:" + Config.URL_YZM + mCityCode);
                    }
                    // Kept for refreshYzm, which appends its own rn value.
                    mYzmTemp = sb.toString();
                    mYzmView.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));

                } else {
                    mYzmView.setVisibility(View.GONE);
                    mYzmView2.setVisibility(View.VISIBLE);

                }


            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.login_input_item, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.input_name);
            final EditText editText = (EditText) view.findViewById(R.id.input_edittxt);


            // The EditText is found through its input definition when the form is submitted and
            // when the button state is checked.
            mInputList.put(e, editText);

            textView.setText(e.getParamname());
            editText.setHint(e.getHint());

            editText.addTextChangedListener(mTextWatcher);

            mInputLinear.addView(view);

            if (i == 0) {
                //只在第一个输入框触发键盘事件
                focusInput = e;
            }

            if (i < list.size() - 1) {
                View separatorView = new View(getContext());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                separatorView.setBackgroundResource(R.color.gjj_divider);
                params.setMargins(Utility.dip2px(getContext(), 60), 0, 0, 0);
                separatorView.setPadding(Utility.dip2px(getContext(), 60), 0, 0, 0);
                separatorView.setLayoutParams(params);
                mInputLinear.addView(separatorView);
            }
        }

        initSpecialCityView(hasYzm);
        // focusInput stays null when the config has no inputs. HashMap.get(null) then returns
        // null, so no field is focused.
        if (mInputList.get(focusInput) != null) {
            //弹起键盘
            Utility.showInputMethod(getContext(), mInputList.get(focusInput));
            mInputList.get(focusInput).requestFocus();
        }

    }

    /**
     * Every edit in any input re-checks whether the submit button can be used.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshLoginButton();
        }
    };

    /**
     * Enables the submit button, with the green style, only when every input has text; one empty
     * field disables it and greys it out. An empty map counts as valid, though this is only called
     * from the watcher attached to inputs.
     */
    private void refreshLoginButton() {
        boolean isValid = true;
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();


        for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : entrySet) {
            final EditText et = entry.getValue();
            if (TextUtils.isEmpty(et.getText().toString())) {
                isValid = false;
                break;
            }
        }

        if (isValid) {
            mLoginSubmit.setClickable(true);
            mLoginSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mLoginSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
        } else {
            mLoginSubmit.setClickable(false);
            mLoginSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_submit_disabled_color));
            mLoginSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_login_submit: {
                // Without a network or a loaded config, a tap does nothing.
                if (!isNetConneted() || mConfigData == null) return;

                if (!TextUtils.isEmpty(mConfigData.getResults().getInvokeurl())) {
                    //如果invokeurl存在，则需要调用内嵌的web浏览器才能登陆。否则直接调用登陆接口即可登陆
                    if (mAsyncToken != null) {
                        mAsyncToken.cancel();
                        mAsyncToken = null;
                    }
                    mAsyncToken = new AsyncToken<>();
                    // The worker keeps this exact token even if the field is later replaced or
                    // nulled.
                    final AsyncToken<String> token = mAsyncToken;
                    // doInnerAccountLogin blocks in wait(); on the main thread it would freeze the
                    // UI, and the script callbacks posted to mHandler could never deliver the
                    // results it waits for.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            doInnerAccountLogin(token);
                        }
                    }).start();
                } else {
                    doAccountLogin();
                }

            }
            break;
            case R.id.gjj_login_tophint_txt: {
                if (mConfigData != null && !TextUtils.isEmpty(mConfigData.getResults().getConfighintlink())) {
                    Utility.gotoWeb(getContext(), "", mConfigData.getResults().getConfighintlink());
                }
            }
            break;
            case R.id.gjj_login_right: {
                // Acts only while the hint is visible; the end listener leaves it GONE once the
                // 500 ms fade finishes.
                if (mTopHint.getVisibility() != View.GONE) {
                    mTopHint.setVisibility(View.GONE);
                    final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTopHint, "alpha", 1.0f, 0.0f);
                    objectAnimator.setDuration(500);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mTopHint.setVisibility(View.GONE);
                            objectAnimator.cancel();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    objectAnimator.start();
                }
            }
            break;
            // Opens the user agreement page in the in-app web activity, titled 用户协议.
            case R.id.gjj_login_protocol:
                WebActivity.startWebActivity(getContext(), "用户协议", "http://cms.fundportal.example/gongjijinwenzhang/2016/0117/673.html");
                break;

        }
    }

    /**
     * Direct login used when the config has no invokeurl. It checks and collects the inputs, shows
     * the progress dialog and posts the form. Success sets DONE and schedules the event and
     * broadcast. A parse exception retries, up to REQUEST_TOTAL_TIME times. A failed code shows
     * either the server's error guide or a toast, then loads a new yzm.
     */
    private void doAccountLogin() {
        String url = Config.URL_GJJ_ACOUNT_LOGIN;

        final FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", mCurrentConfig.getLparam());
        formEncodingBuilder.add("city", mCityCode);
        formEncodingBuilder.add("businessType", String.valueOf(mType));


        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();


        for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : entrySet) {
            final EditText et = entry.getValue();
            if (TextUtils.isEmpty(et.getText().toString())) {
                showToast(et.getHint().toString());
                return;
            } else {
                formEncodingBuilder.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
            }
        }


        mCurrentState = ProgressState.ING;
        showLoginDialog();
        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (result.getCode() == 1) {
                    JSONObject jsonObject = result.getResult();
                    if (jsonObject != null) {
                        try {
                            JSONObject jsonResults = jsonObject.getJSONObject("results");

                            GjjAccountData gjjAccountData = new GjjAccountData();
                            gjjAccountData.fromJson(jsonObject);

                            if (LormevioFund.GLOBAL_DEBUG) {
                                Log.i(TAG, gjjAccountData.toString());
                            }

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LormevioFund.getEventBus().post(new ChangeAccountEvent());
                                    Intent intent = new Intent(ACTION_GJJ_LOGIN_SUCCESS);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }
                            }, 2000);

                            mRequestTime = 0;//置零重新计算
                            mCurrentState = ProgressState.DONE;
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            // Retries by calling doAccountLogin again, which rebuilds the form and
                            // reopens the dialog. mRequestTime allows at most three retries.
                            // mCurrentTime is in milliseconds and grows by at least 1000 per tick,
                            // so the < 90 test passes only before the counter's first tick.
                            if (mRequestTime < REQUEST_TOTAL_TIME && mCurrentTime < 90) {
                                doAccountLogin();
                                mRequestTime++;
                            } else {
                                mRequestTime = 0;//置零重新计算
                                mCurrentState = ProgressState.ERROR;
                                mCurrentTime = 0;
                            }
                        }
                    }

                    isToJumpDetail = true;
                } else {
                    JSONObject jsonObject = result.getResult();

                    // The guide is tried for error code -1150, or from the second failure on. It
                    // needs results.errorguide with ctitle, ccontent and btnlist. If any part is
                    // missing, or parsing throws, a toast with the description is shown instead.
                    mLoginErrorCount++;
                    if (-1150 == result.getCode() || mLoginErrorCount >= 2) {
                        try {
                            if (jsonObject != null) {
                                final LoginGuideDialog<ErrorGuideItem> dialog = new LoginGuideDialog<>(getContext());
                                JSONObject resultsJSON = jsonObject.optJSONObject("results");
                                if (resultsJSON != null) {
                                    JSONObject errorguideJSON = resultsJSON.optJSONObject("errorguide");
                                    if (errorguideJSON != null) {
                                        dialog.setTitle(errorguideJSON.optString("ctitle"));
                                        dialog.setContent(errorguideJSON.optString("ccontent"));

                                        // btnlist is itself a JSON array stored as a string,
                                        // parsed by Gson into ErrorGuideItem objects.
                                        List<ErrorGuideItem> items = new Gson().fromJson(errorguideJSON.optString("btnlist"), new TypeToken<List<ErrorGuideItem>>() {
                                        }.getType());
                                        dialog.setItemsData(items);

                                        dialog.setOnListPickerChangedListener(new OnListPickerChangedListener<ErrorGuideItem>() {
                                            @Override
                                            public void onListPickerChanged(View view, ErrorGuideItem selectedItem) {
                                                //按钮跳转方式：0-内部浏览器，1-外部应用，2-拨号
                                                if ("0".equals(selectedItem.getCbtntype())) {
                                                    WebActivity.startWebActivity(getContext(), selectedItem.getCbtnname(), Utility.fillUrl(selectedItem.getAndroid_btnurl()));
                                                } else if ("1".equals(selectedItem.getCbtntype())) {
                                                    if (!TextUtils.isEmpty(selectedItem.getAndroid_btnurl())) {
                                                        //外部应用
                                                        try {
                                                            // The word "pkg" in the URI is replaced with this
                                                            // app's package name, so "component=pkg/..." points
                                                            // into this app. The selector is cleared and the URI
                                                            // grant flags are stripped, so the parsed intent
                                                            // carries no URI permission grants. A malformed URI
                                                            // is ignored.
                                                            Intent notifyIntent = Intent.parseUri(selectedItem.getAndroid_btnurl().trim().replace("pkg", getContext().getPackageName()), 0);
                                                            notifyIntent.setSelector(null);
                                                            notifyIntent.setFlags(notifyIntent.getFlags()
                                                                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                                            getContext().startActivity(notifyIntent);
                                                        } catch (URISyntaxException e) {
                                                        }
                                                    }
                                                } else if ("2".equals(selectedItem.getCbtntype())) {
                                                    // Type 2 dials the value in android_btnurl.
                                                    Utility.makeCall(getContext(), selectedItem.getAndroid_btnurl());
                                                }
                                            }
                                        });
                                        dialog.showDialog();
                                    } else {
                                        addAccountErrorHandle(result.getDesc());
                                    }
                                } else {
                                    addAccountErrorHandle(result.getDesc());
                                }
                            } else {
                                addAccountErrorHandle(result.getDesc());
                            }
                        } catch (Exception e) {
                            addAccountErrorHandle(result.getDesc());
                        }
                    } else {
                        addAccountErrorHandle(result.getDesc());
                    }
                    // Counters are reset so the next submit starts a fresh retry budget and a
                    // fresh progress count. refreshYzm shows a new code before that retry.
                    mRequestTime = 0;//置零重新计算
                    mCurrentTime = 0;//置零重新计算
                    mCurrentState = ProgressState.ERROR;
                    refreshYzm();
                }


                dismissLoginDialog();
            }
        });
    }

    /**
     * Shows the server's description, or the default error text when it is empty or null.
     */
    private void addAccountErrorHandle(String desc) {


        if (TextUtils.isEmpty(desc)) {
            showToast(getString(R.string.gjj_friendly_error_toast));
        } else {
            showToast(desc);
        }
    }


    /**
     * Requests the login config for the current city and business type. It returns early when
     * offline or when the fragment is not attached, since the request and the toasts need a
     * context. The reply ends the pull-to-refresh spinner first. Code 1 is parsed with Gson and
     * applied; code -3000 shows the non-support panel; any other code, and JSON that does not
     * match, shows a toast.
     */
    private void loadConfig() {
        if (!isNetConneted())
            return;
        if (!isAdded()) return;


        String url = Config.URL_LOGIN_CONFIG;

        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("addressCode", this.mCityCode);
        formEncodingBuilder.add("businessType", String.valueOf(mType));

        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (LormevioFund.GLOBAL_DEBUG) {
                    Log.i(TAG, result.toString());
                }
                mRefreshLayout.refreshComplete(null);

                try {
                    if (result.getCode() == 1) {
                        Gson gson = new Gson();
                        GjjLoginConfig data = gson.fromJson(result.getResultStr(), GjjLoginConfig.class);

                        if (LormevioFund.GLOBAL_DEBUG && data != null) {
                            Log.i(TAG, "result:" + data.toString());
                        }

                        updateLoginView(data);
                    } else {
                        if (-3000 == result.getCode()) {
                            mRootView.findViewById(R.id.gjj_accout_normal).setVisibility(View.GONE);
                            mRootView.findViewById(R.id.gjj_non_support).setVisibility(View.VISIBLE);

                        } else {
                            if (TextUtils.isEmpty(result.getDesc())) {
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            } else {
                                showToast(result.getDesc());
                            }
                        }
                    }

                } catch (JsonSyntaxException e) {
                    Log.e(TAG, e.toString());
                    showToast(getString(R.string.gjj_friendly_error_toast));
                }
            }
        });
    }

    /**
     * Ignores null data. Otherwise it stores the config even when its inner code is not 1. In that
     * case only a toast appears, and because mConfigData is no longer null, switchToRefreshAccount
     * will not reload it.
     */
    private void updateLoginView(GjjLoginConfig data) {
        if (data == null) return;

        this.mConfigData = data;

        if (data.getCode() == 1) {

            refreshLoginView();
        } else {
            if (TextUtils.isEmpty(data.getDesc())) {
                showToast(getString(R.string.gjj_friendly_error_toast));
            } else {
                showToast(data.getDesc());
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The token is cancelled so that a worker, once woken, takes the cancelled path instead of
        // posting to a destroyed view.
        if (mAsyncToken!=null)
        {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
        // The counter, the tips and the delayed steps stop with the view; the progress dialog
        // and the hidden web view go with it.
        mHandler.removeCallbacksAndMessages(null);
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
        if (mInnerWebView != null) {
            mInnerWebView.destroy();
            mInnerWebView = null;
        }
    }

    /**
     * 显示登录进度对话框
     */
    protected void showLoginDialog() {
        if (mLoginDialog == null) {

            mLoginDialog = new Dialog(getContext(), R.style.gjjProgressDialog);
            mLoginDialog.setCancelable(false);
            mLoginDialog.setContentView(R.layout.progress_login_dialog);

            Window dialogWindow = mLoginDialog.getWindow();
            dialogWindow.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP);
            DisplayMetrics metrics = new DisplayMetrics();
            // Sizes the dialog to the screen width; requires the fragment to be attached to an
            // activity.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = metrics.widthPixels;
            mSparkView = (SparkView) mLoginDialog.findViewById(R.id.spark);
            mProgressTxt = (TextView) mLoginDialog.findViewById(R.id.progress);
            mProgressTip = (TextView) mLoginDialog.findViewById(R.id.progress_tip);
        }

        mLoginDialog.show();
        mCurrentTime = 0;//置零重新计算
        sStepTime = 1000;

        mCurrentState = ProgressState.ING;
        refreshCounting();

        mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mSparkView != null) {
                    mSparkView.stop();
                }
            }
        });
        ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressTxt, "scaleY", 1.0f, 0.6f, 1.0f);
        anim.setDuration(800);
        anim.start();
        mSparkView.setVisibility(View.GONE);
        mProgressTxt.setText("");

        List<String> strings = Arrays.asList(getResources().getStringArray(R.array.gjj_progress_tips));
        Random random = new Random();
        // nextInt(size) gives an index from 0 to size-1, so the tips array must not be empty;
        // nextInt(0) throws.
        int index = random.nextInt(strings.size());
        mProgressTip.setText(strings.get(index));

        // Earlier tip callbacks are removed first, so showing the dialog twice never leaves two
        // tip chains running.
        mHandler.removeCallbacks(mSetProgressTip30Run);
        mHandler.removeCallbacks(mSetProgressTip50Run);

        mHandler.postDelayed(mSetProgressTip30Run, 30000);//30s后开始显示
        // Dismissing stops any pending tip change, whichever of the two is next.
        mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(mSetProgressTip30Run);
                mHandler.removeCallbacks(mSetProgressTip50Run);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressTxt.setText("0%");
                mSparkView.setVisibility(View.VISIBLE);
                mSparkView.show(getContext());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Simulated progress time in milliseconds; 90000 ms counts as 100%.
     */
    private int mCurrentTime;//ms

    /**
     * Every 1000 ms, while the time is under 90000 and the state is ING or DONE, it adds sStepTime
     * and shows time*100/90000, capped at 100. For example, nine ING ticks give 9000 ms, or 10%.
     * At 90000 ms, or in the ERROR state, it calls dismissLoginDialog and stops.
     */
    private void refreshCounting() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCurrentTime < 90000 && (mCurrentState == ProgressState.ING || mCurrentState == ProgressState.DONE)) {
                    // In DONE, each tick multiplies the int step by 1.55 with truncation. A reply
                    // at 20000 ms sets the step to 8000 in dismissLoginDialog; the ticks then add
                    // 12400, 19220, 29791 and 46176, reaching 127587 ms after four ticks.
                    if (mCurrentState == ProgressState.DONE) {
                        //一旦检查到登录状态为DONE，则加速转圈。
                        sStepTime *= 1.55f;
                    }
                    mCurrentTime += sStepTime;
                    int percent = mCurrentTime * 100 / 90000;
                    if (percent > 100) percent = 100;
                    mProgressTxt.setText(percent + "%");
                    refreshCounting();
                } else {
                    dismissLoginDialog();
                }
            }
        }, 1000);

    }

    /**
     * Decides what a reply or a finished count does. ING under 90000 ms keeps waiting. ING at
     * 90000 ms or more falls through to the ERROR steps, closing the dialog and resetting the
     * counter. DONE under 90000 ms multiplies the step by 8. DONE at 90000 ms or more with
     * isToJumpDetail set closes the dialog, opens the query screen unless the fragment runs for a
     * result, shows the success toast and finishes the activity.
     */
    protected void dismissLoginDialog() {
        switch (mCurrentState) {
            case ING:
                // No break when the time has run out: a login still running after 90 s is closed
                // exactly like an error.
                if (mCurrentTime < 90000) {
                    break;
                }
            case ERROR: {
                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                }
                mCurrentTime = 0;//置零重新计算
                sStepTime = 1000;

                if (mSparkView != null) {
                    mSparkView.stop();
                }
            }
            break;
            case DONE: {
                //当前状态为DONE。并且未超过一轮的加载次数。那么就继续增加加载速度。
                if (mCurrentTime < 90000) {
                    sStepTime *= 8;
                } else {

                    // DONE without the flag, set only by a code 1 reply, leaves the dialog open.
                    if (isToJumpDetail) {

                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                        }
                        if (!mIsForResult) {
                            Intent intent = GjjQueryActivity.getIntent(getContext());
                            startActivity(intent);
                        }

                        mCurrentTime = 0;//置零重新计算
                        sStepTime = 1000;
                        isToJumpDetail = false;

                        if (mSparkView != null) {
                            mSparkView.stop();
                        }

                        showToast(getString(R.string.gjj_bind_account_success));//"绑定成功！"
                        getActivity().finish();
                    }
                }
            }
            break;

        }

    }


    /**
     * Shows the 30 s tip and chains the next tip 20 s later; both callbacks are removed when the
     * dialog is dismissed or the view destroyed.
     */
    private Runnable mSetProgressTip30Run = new Runnable() {
        @Override
        public void run() {

            if (mProgressTip != null) {
                mProgressTip.setText(getResources().getString(R.string.gjj_progress_tip_30));
                mHandler.postDelayed(mSetProgressTip50Run, 20000);//20s后显示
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
     * Shared by the login callbacks, the counter and dismissLoginDialog; read and written on the
     * main thread through mHandler, except where a reply callback sets it directly.
     */
    private ProgressState mCurrentState;
    private TextView mProgressTxt;
    /**
     * Milliseconds added to mCurrentTime per tick. It starts at 1000, is multiplied by 8 on a DONE
     * reply and by 1.55 on each DONE tick, and goes back to 1000 whenever the dialog closes or
     * reopens.
     */
    private int sStepTime = 1000;
    private boolean isToJumpDetail;
    private SparkView mSparkView;


    private Dialog mLoginDialog; //登录对话框。

    private TextView mProgressTip;
    /**
     * Guards the second yzm image so a tap during ING does not start another request.
     */
    private ProgressState mYzmView2State;
    private RotateAnimation mYzmView2Animation;
    private ImageView mYzmView2;

    /**
     * One button of the server's error guide, filled by Gson from btnlist, so the field names must
     * match the JSON keys. cbtntype picks the action when tapped, android_btnurl is its target,
     * and getItemContent supplies the button name to the picker.
     */
    @JsonObject
    public static class ErrorGuideItem implements IListPickerItem, Serializable {

        private String cbtnname;
        private String cbtnurl;
        private String cbtntype;
        private String android_btnurl;

        public String getCbtnname() {
            return cbtnname;
        }

        public void setCbtnname(String cbtnname) {
            this.cbtnname = cbtnname;
        }

        public String getCbtnurl() {
            return cbtnurl;
        }

        public void setCbtnurl(String cbtnurl) {
            this.cbtnurl = cbtnurl;
        }

        public String getCbtntype() {
            return cbtntype;
        }

        public void setCbtntype(String cbtntype) {
            this.cbtntype = cbtntype;
        }

        public String getAndroid_btnurl() {
            return android_btnurl;
        }

        public void setAndroid_btnurl(String android_btnurl) {
            this.android_btnurl = android_btnurl;
        }

        @Override
        public String getItemContent() {
            return getCbtnname();
        }
    }
}
