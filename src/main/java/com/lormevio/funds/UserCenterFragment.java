/*
 * Builds the personal-center screen: a header with avatar and nickname, entry rows that open other
 * screens, and a pull-down refresh that reloads the profile from the server. onCreateView wires
 * the views and first paints the header from values read through Utility.getSpData.
 * refreshUserInfo fetches the profile into mUserInfo, and updateUserInfo shows it and writes
 * avatar and nickname back to those stored values, so the next local paint shows them. Otto
 * @Subscribe handlers react to login, logout, nickname and message events. Utility.isLogined
 * decides whether pulling is enabled, while most entry rows instead check whether the stored
 * PARAMS_APPID value is empty.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.MessageDeliver;
import com.lormevio.busevents.NicknameChangedEvent;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.PullZoomRefreshLayout;
import com.lormevio.ui.ShareDialog;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：个人中心
 */

public class UserCenterFragment extends BaseFragment implements OnFragmentFocusChangedListener, View.OnClickListener{
    private static final String TAG = "UserCenterFragment";
    /**
     * Bitwise & with true leaves the global debug flag unchanged; DEBUG only gates Log.i calls
     * here.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    private PullZoomRefreshLayout mRefreshLayout;
    private TextView mUserNickName;
    private SimpleDraweeView mPhotoView;
    /**
     * Null until the first successful fetch; onFocusChanged relies on that to auto-refresh only
     * while no profile has been loaded.
     */
    private GjjUserInfo mUserInfo;
    private View mMsgHint;            //消息红点
    /**
     * Created lazily on the first share click and reused afterwards.
     */
    private ShareDialog mShareDialog; //分享


    //生命周期

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without the container, so the root's layout attributes are ignored and the
        // fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_user_center, null);
        initView(view);
        // Paints the header from stored values straight away, before any network result arrives.
        updateUserInfo(null, true);
        return view;
    }

    private void initView(View view){
        View headerLayout = view.findViewById(R.id.usercenter_head_layout);
        headerLayout.setOnClickListener(this);
        view.findViewById(R.id.usercenter_accountmanage).setOnClickListener(this);
        view.findViewById(R.id.usercenter_mypayment).setOnClickListener(this);
        view.findViewById(R.id.usercenter_myloan).setOnClickListener(this);
        view.findViewById(R.id.usercenter_msg_layout).setOnClickListener(this);
        view.findViewById(R.id.usercenter_suggest_layout).setOnClickListener(this);
        view.findViewById(R.id.usercenter_wxpublic_layout).setOnClickListener(this);
        view.findViewById(R.id.usercenter_share_layout).setOnClickListener(this);
        view.findViewById(R.id.usercenter_more_layout).setOnClickListener(this);

        mUserNickName = (TextView)view.findViewById(R.id.user_nickname);
        mPhotoView = (SimpleDraweeView)view.findViewById(R.id.usercenter_photo);
        // The drawable name saved under the default-photo key is resolved to a resource id in this
        // package and used as the avatar's placeholder.
        String defaultImgName = Utility.getSpData(getContext(), UserInfoActivity.LOCAL_USER_INFO_DEFAULT_PHOTO_KEY);
        int imgId = getResources().getIdentifier(defaultImgName, "drawable", getContext().getPackageName());
        mPhotoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(getContext(), imgId));
        mRefreshLayout = (PullZoomRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshUserInfo();
            }
        });
        mRefreshLayout.Init(headerLayout, null);
        NestedScrollView usercenterScrollViewLayout = (NestedScrollView)view.findViewById(R.id.usercenter_scrollview_layout);
        // While the finger moves, pulling is enabled only when the scroll view sits at its top
        // (scrollY 0), so dragging inside scrolled content does not start a refresh.
        usercenterScrollViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int scrollY = v.getScrollY();     //scrollY是scrollview滚动时Y轴上的变化距离

                        if (scrollY <= 0 ) {//表示滑动到界面顶部

                            mRefreshLayout.setEnabled(true);

                        } else {

                            mRefreshLayout.setEnabled(false);
                        }
                        break;
                    default:
                        break;
                }
                return false;//为了不影响view本身自带的touch事件
            }
        });
        // Initial state: pulling to refresh works only for a logged-in user; the login and logout
        // handlers flip it later.
        if(Utility.isLogined(getContext())) {
            mRefreshLayout.setEnabled(true);
        }else{
            mRefreshLayout.setEnabled(false);
        }

        //消息通知
        mMsgHint = view.findViewById(R.id.msg_hint);
        //分享
        if(Boolean.parseBoolean("true")) {
            view.findViewById(R.id.usercenter_share_layout).setVisibility(View.GONE);
        }
    }

    /**
     * With isLocal true, info is ignored and the header is rebuilt from stored values; with
     * isLocal false, a non-null info is shown and then saved for later local paints.
     */
    private void updateUserInfo(GjjUserInfo info, boolean isLocal){
        if(isLocal){
            String iconUrl = Utility.getSpData(getContext(), UserInfoActivity.LOCAL_USER_INFO_PHOTO_KEY, "");
            if(!TextUtils.isEmpty(iconUrl)) {
                mPhotoView.setImageURI(Uri.parse(Utility.fillUrl(iconUrl)));
            }else{
                String defaultImgName = Utility.getSpData(getContext(), UserInfoActivity.LOCAL_USER_INFO_DEFAULT_PHOTO_KEY);
                int imgId = getResources().getIdentifier(defaultImgName, "drawable", getContext().getPackageName());
                mPhotoView.setImageURI(Uri.parse("res://"+getContext().getPackageName()+"/"+imgId));
            }

            if(Utility.isLogined(getContext())) {
                mUserNickName.setText(Utility.getSpData(getContext(), UserInfoActivity.LOCAL_USER_NICKNAME, ""));
            }else{
                mUserNickName.setText("登录后享受更多服务");
            }
        }else {
            if(info != null) {
                // An empty icon keeps the current image on screen, but the empty value is still
                // saved below, so the next local paint falls back to the default drawable.
                if (!TextUtils.isEmpty(info.getCICON())) {
                    mPhotoView.setImageURI(Uri.parse(Utility.fillUrl(info.getCICON())));
                }
                mUserNickName.setText(info.getUserNickName());

                Utility.setSpData(getContext(), UserInfoActivity.LOCAL_USER_INFO_PHOTO_KEY, info.getCICON());
                Utility.setSpData(getContext(), UserInfoActivity.LOCAL_USER_NICKNAME, info.getUserNickName());
            }
        }
    }

    @Override
    public void onFocusChanged(int position){
        // Auto-refreshes only when attached, logged in, not yet loaded, online and holding a
        // stored app id; after one successful fetch, further focus changes do nothing.
        if(isAdded() && Utility.isLogined(getContext()) && mUserInfo == null && isNetConneted() && !TextUtils.isEmpty(Utility.getSpData(getContext(), Config.PARAMS_APPID))){
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * 点击事件;
     */
    @Override
    public void onClick(View v){
        // Rows that need an account check the stored app id: when it is empty they show the
        // after-login toast and open the normal login box, otherwise they open their screen.
        switch (v.getId()){
            case R.id.usercenter_about_layout:
                Intent it = new Intent();
                it.setClass(getContext(), AboutActivity.class);
                startActivity(it);
                break;
            case R.id.usercenter_head_layout:
                // The header row opens the login box without a toast when no app id is stored, and
                // the profile screen otherwise.
                if(TextUtils.isEmpty(Utility.getSpData(getContext(), Config.PARAMS_APPID))){
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX,"", null, false);
                }else{
                    Intent it1 = new Intent();
                    it1.setClass(getContext(), UserInfoActivity.class);
                    startActivity(it1);
                }
                break;
            case R.id.usercenter_accountmanage:{//账户管理
                if(TextUtils.isEmpty(Utility.getSpData(getContext(), Config.PARAMS_APPID))){
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                }else{
                    AccountListActivity.startAccountList(getContext());
                }
                break;
            }
            case R.id.usercenter_msg_layout:{//消息
                if(TextUtils.isEmpty(Utility.getSpData(getContext(), Config.PARAMS_APPID))){
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                }else{
                    MyMessageActivity.startMessagePage(getContext());
                }
                break;
            }
            case R.id.usercenter_mypayment:{
                if(TextUtils.isEmpty(Utility.getSpData(getContext(), Config.PARAMS_APPID))){
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                }else {
                    Intent it3 = new Intent();
                    it3.setClass(getContext(), PaymentRecordsActivity.class);
                    startActivity(it3);
                }
                break;
            }
            case R.id.usercenter_myloan:
                if(TextUtils.isEmpty(Utility.getSpData(getContext(), Config.PARAMS_APPID))){
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                }else {
                    LoanWebActivity.startWebActivity(getContext(), "我的贷款", "http://funds.example/loanweb/#/myloan");
                }
                break;
            case R.id.usercenter_suggest_layout:{//意见与反馈
                if(TextUtils.isEmpty(Utility.getSpData(getContext(), Config.PARAMS_APPID))){
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                }else {
                    Intent it6 = new Intent();
                    it6.setClass(getContext(), FeedBackActivity.class);
                    startActivity(it6);
                }
                break;
            }
            case R.id.usercenter_wxpublic_layout:{//微信公众号
                // Opens the public-account page without any login check, as does the settings row
                // below.
                WebActivity.startWebActivity(getContext(), getString(R.string.gjj_user_center_wxpublic), "http://funds.example/app/wechat/index.html");
                break;
            }
            case R.id.usercenter_share_layout:{//分享
                if(null == mShareDialog){
                    mShareDialog = new ShareDialog(getContext());
                }
                mShareDialog.show(getActivity());
                break;
            }
            case R.id.usercenter_more_layout:{//设置
                Intent it7 = new Intent();
                it7.setClass(getContext(), UserMoreActivity.class);
                startActivity(it7);
                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onChangeNickName(NicknameChangedEvent nicknameChangedEvent){
        // Changes only the on-screen text; this handler does not touch the stored nickname, which
        // updateUserInfo overwrites after the next successful fetch.
        mUserNickName.setText(nicknameChangedEvent.getNewName());
    }

    //网络获取数据
    private void refreshUserInfo(){
        if(DEBUG){
            Log.i(TAG, "refreshUserInfo");
        }
        // Posts to the user-info endpoint. On code 1 with a result, it parses results into a new
        // GjjUserInfo, shows it and saves it; other codes toast the server description or the
        // generic error.
        if(isNetConneted()){
            OkhttpUtils.postRequest(getContext(), Config.URL_USER_INFO, null, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result){
                    // Stops the pull-down indicator before any branch, so it does not keep
                    // spinning after a response.
                    mRefreshLayout.refreshComplete(null);
                    if (result.getCode() == 1) {
                        if (result.getResult() != null) {
                            try{
                                // getJSONObject throws when results is missing or not an object;
                                // that happens before mUserInfo is replaced, and the exception is
                                // only logged.
                                JSONObject data = result.getResult().getJSONObject("results");
                                mUserInfo = new GjjUserInfo();
                                mUserInfo.fromJson(data);
                                if(DEBUG){
                                    Log.i(TAG, data.toString());
                                }
                                updateUserInfo(mUserInfo, false);
                            }catch (JSONException ex){
                                Log.e(TAG, ex.toString());
                            }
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
            });
        } else {
            // Offline: no request is sent and the indicator is stopped at once.
            mRefreshLayout.refreshComplete(null);
        }
    }


    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event){
        if(DEBUG){
            Log.i(TAG, "receive login success event.");
        }
        // Enables pulling, repaints from stored values, then fetches the fresh profile.
        mRefreshLayout.setEnabled(true);
        updateUserInfo(null,true);
        refreshUserInfo();
    }

    @Subscribe
    public void onLogOutEvent(LogOutEvent event){
        if(DEBUG){
            Log.i(TAG, "receive LogOutEvent event.");
        }
        // Disables pulling and repaints locally; once isLogined reports false, the nickname row
        // shows the login prompt text.
        mRefreshLayout.setEnabled(false);
        updateUserInfo(null,true);
    }

    @Subscribe
    public void onMessageDeliver(MessageDeliver event){
        // State 1 shows the red message dot; any other state hides it.
        if(event.getMsgState() == 1){
            mMsgHint.setVisibility(View.VISIBLE);
        }else{
            mMsgHint.setVisibility(View.GONE);
        }
    }
}
