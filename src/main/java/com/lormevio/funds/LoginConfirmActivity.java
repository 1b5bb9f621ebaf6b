/*
 * Runs the second login step: it reads the phone number from the launching intent, locks the
 * resend button behind a 60-second countdown, and lets the user submit an SMS code once more than
 * three characters are typed. A Timer posts message 10002 once a second from its own thread to
 * mHandler, which lowers mReverseCount on the main thread and unlocks the resend button at zero.
 * Resending sends a signed request and restarts the countdown only on success. Confirming sends
 * the code with device and push identifiers, and on success stores appId, token and phone,
 * announces the login, opens the fund home screen and finishes. Static helpers store, read and
 * clear the last logged-in phone number.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.utils.DeviceId;
import com.lormevio.push.utils.Utility;
import com.lormevio.utils.Config;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：第二步登陆
 */
public class LoginConfirmActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginConfirmActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    private TextView mLoginConfirm;//确定
    private EditText mSecurityCode;//验证码
    private String mPhone;//电话号码
    public static final String PARAM_PHONE_KEY = "PARAM_PHONE_KEY";
    /**
     * Seconds left before resend unlocks; initCountingVlidate resets it to 60, and only mHandler
     * lowers it, always on the main thread.
     */
    private int mReverseCount = 60;
    private TextView mReSendBtn;
    private Timer mTimer;
    public static final String PARAM_YZM = "PARAM_YZM";
    public static final String LOCAL_USER_MOBILENO_KEY = "LOCAL_USER_MOBILENO_KEY";
    /**
     * Created while the activity is constructed on the main thread, so ticks posted from the Timer
     * thread are handled where views may be changed.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Tick message sent by the TimerTask once a second.
                case 10002:
                    mReverseCount--;
                    // Starting from 60, the sixtieth tick reaches 0, stops the timer and restores
                    // the send-code label; clamping to 0 keeps a tick already queued after cancel
                    // from pushing the count below zero.
                    if(mReverseCount<=0){
                        mTimer.cancel();
                        mReverseCount=0;
                        mReSendBtn.setText(getString(R.string.gjj_login_sendcode_text));
                    }else {
                        mReSendBtn.setText(mReverseCount+"秒");
                    }
                    // Called on every tick, so the button's clickable state and look always follow
                    // the count.
                    refreshRepeatButton();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_confirm);
        // Must run before any request, since both sending and confirming use mPhone.
        dealIntent(getIntent());
        initView();
        // The countdown starts at once, so resend stays locked for the first 60 seconds.
        initCountingVlidate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the phone number is replaced; a running countdown keeps going.
        dealIntent(intent);
    }

    private void initView() {
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_login_title));

        mSecurityCode=(EditText)findViewById(R.id.login_securitycode);
        mLoginConfirm=(TextView)findViewById(R.id.login_confirm);
        mLoginConfirm.setOnClickListener(this);
        mReSendBtn=(TextView)findViewById(R.id.resend_btn);
        mReSendBtn.setOnClickListener(this);
        mSecurityCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed length must exceed 3: "123" keeps confirm disabled, "1234" enables it.
                if(editable.toString().trim().length()>3){
                    mLoginConfirm.setClickable(true);
                    mLoginConfirm.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                    mLoginConfirm.setTextColor(ContextCompat.getColor(LoginConfirmActivity.this,R.color.gjj_white));
                }else{
                    mLoginConfirm.setClickable(false);
                    mLoginConfirm.setTextColor(ContextCompat.getColor(LoginConfirmActivity.this,R.color.gjj_login_submit_disabled_color));
                    mLoginConfirm.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                }
            }
        });
        findViewById(R.id.login_protocol).setOnClickListener(this);

    }

    private void dealIntent(Intent intent) {
        if(intent!=null) {
            mPhone=intent.getStringExtra(PARAM_PHONE_KEY);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.resend_btn://重新发送验证码
                doSendYzm();
                break;
            case R.id.login_protocol:
                Intent intent=new Intent(this,WebActivity.class);
                intent.putExtra(WebActivity.WEBPAGE_TITLE,"用户协议");
                intent.putExtra(WebActivity.WEBPAGE_URL,"http://cms.example/gongjijinwenzhang/2016/0117/673.html");
                startActivity(intent);
                break;
            case R.id.login_confirm://最后一步，提交验证码
                doCheckYzm();
                break;
        }
    }

    /**
     * Does nothing when offline; an empty code shows a toast and a field error and sends nothing.
     */
    private void doCheckYzm() {
        if(isNetConneted()){
        String yzm=mSecurityCode.getText().toString().trim();
        if(TextUtils.isEmpty(yzm)){
            showToast("请输入验证码!");
            mSecurityCode.setError("请输入验证码!");
            return;
        }else {
            showDialog();
            FormEncodingBuilder formEncodingBuilder=new FormEncodingBuilder();
            formEncodingBuilder.add("yzm",yzm);
            formEncodingBuilder.add("mobileNo",mPhone);
            formEncodingBuilder.add("cdevicemodel", Build.MODEL);
            formEncodingBuilder.add("cdeviceos", Build.VERSION.RELEASE);
            formEncodingBuilder.add("cdevicebrand",Build.BRAND);
            formEncodingBuilder.add("cdeviceimei", DeviceId.getIMEI(this));
            // Screen size is sent as width*height, e.g. 1080 and 1920 give "1080*1920".
            formEncodingBuilder.add("cdeviceresolution",getResources().getDisplayMetrics().widthPixels+"*"+getResources().getDisplayMetrics().heightPixels);
            formEncodingBuilder.add("cgetuiid", Utility.getGetuiPushKey(this));
            formEncodingBuilder.add("cxmid", Utility.getXiaomiPushKey(this));
            formEncodingBuilder.add("chwid", Utility.getHuaweiPushKey(this));
            // parseBoolean("true") is true, so this field is always "1".
            formEncodingBuilder.add("islongpackage",Boolean.parseBoolean("true")?"1":"0");
            showDialog();
            String url= Config.URL_LOGIN_CONFIRM;
            OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    // Dismissed first so the dialog closes on success, server error and parse
                    // error alike.
                    dismissDialog();
                    try {
                        // Code 1 means success; getJSONObject throws JSONException when "results"
                        // is absent, which the catch below turns into the generic error toast.
                        if(result.getCode()==1){
                            JSONObject results=result.getResult().getJSONObject("results");
                            String appId=results.optString("appId");
                            String accessToken=results.optString("accessToken");
                            com.lormevio.utils.Utility.setSpData(getApplicationContext(), Config.PARAMS_APPID, appId);
                            com.lormevio.utils.Utility.setSpData(getApplicationContext(), Config.PARAMS_TOKEN, accessToken);
                            // The phone is stored under two keys: the user-info key here and
                            // LOCAL_USER_MOBILENO_KEY through setLoginedMobileNo.
                            com.lormevio.utils.Utility.setSpData(getApplicationContext(), UserInfoActivity.LOCAL_USER_INFO_MOBILENO_KEY,mPhone);
                            setLoginedMobileNo(LoginConfirmActivity.this,mPhone);
                            // Login is announced twice, by local broadcast here and on the event
                            // bus below, so listeners of either kind learn of it.
                            LocalBroadcastManager.getInstance(LoginConfirmActivity.this).sendBroadcast(new Intent(OkhttpUtils.MSG_LOGIN_SUCCESS));
                            showToast(getString(R.string.gjj_login_success));
                            Intent intent=new Intent(LoginConfirmActivity.this,FundHomeActivity.class);
                            // Starts the home screen in a new task; finish() then removes this
                            // screen so Back does not return to it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            LormevioFund.getEventBus().post(new LoginSuccessEvent());
                            com.lormevio.utils.Utility.doMsgInitial(getApplicationContext(),"");
                            finish();
                        }else {
                            // The server's description is shown when present, otherwise a generic
                            // error text.
                            if(TextUtils.isEmpty(result.getDesc())){
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            }else {
                                showToast(result.getDesc());
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG,e.toString());
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }
                }
            });


        }
        }

    }

    /*
    保存当前登录成功的手机号
     */
    public static void setLoginedMobileNo(Context context,String phone){
        // Overwrites any earlier number; getLoginedMobileNo reads the same key.
        com.lormevio.utils.Utility.setSpData(context,LOCAL_USER_MOBILENO_KEY,phone);
    }

    public static String getLoginedMobileNo(Context context){
        // Passes "" as the default for when no number has been saved.
        return com.lormevio.utils.Utility.getSpData(context,LOCAL_USER_MOBILENO_KEY, "");
    }

    public static void clearLoginedMobileNo(Context context){
        // Clearing stores an empty string under the key instead of removing it.
        com.lormevio.utils.Utility.setSpData(context,LOCAL_USER_MOBILENO_KEY,"");
    }


    /**
     * Does nothing when offline; otherwise asks the server to send a new code to mPhone.
     */
    private void doSendYzm() {
        if(isNetConneted()){
            FormEncodingBuilder formEncodingBuilder=new FormEncodingBuilder();
            formEncodingBuilder.add("mobileNo",mPhone);
            formEncodingBuilder.add("key","YOUR_SIGN_KEY");
            long time=System.currentTimeMillis();
            StringBuilder sb=new StringBuilder();
            // Signature input is "mobileNo=<phone>&timestamp=<ms>&key=<key>", hashed with getMd5;
            // the same timestamp is sent as its own field, so both sides can build the same
            // string.
            sb.append("mobileNo").append("=").append(mPhone).append("&");
            sb.append("timestamp").append("=").append(time).append("&");
            sb.append("key").append("=").append("YOUR_SIGN_KEY");
            String key= com.lormevio.utils.Utility.getMd5(sb.toString(),true);
            formEncodingBuilder.add("signMsg",key);
            formEncodingBuilder.add("timestamp",String.valueOf(time));
            showDialog();
            String url= Config.URL_GETYZM_CODE;
            OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    dismissDialog();
                    if(result.getCode()==1){
                        if(!TextUtils.isEmpty(result.getDesc())){
                            showToast(result.getDesc());
                        }else {
                            showToast("验证码发送成功");
                        }
                        // The countdown restarts only after a successful send; on failure the
                        // button stays unlocked for another try.
                        initCountingVlidate();
                    }else {
                        if(TextUtils.isEmpty(result.getDesc())){
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }else {
                            showToast(result.getDesc());
                        }
                    }
                }
            });
        }
    }

    private void initCountingVlidate() {
        // Any earlier timer is cancelled before a new one starts, so two timers never lower the
        // count twice a second.
        mReverseCount=60;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A partial wake lock is held only while the tick is posted, and the finally block
                // always releases it.
                PowerManager pm =null;
                PowerManager.WakeLock wakeLock=null;
                try {
                    pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"LoginConfirmActivity");
                    wakeLock.acquire();
                    Message msg=mHandler.obtainMessage(10002);
                    mHandler.sendMessage(msg);
                } finally {
                    if(wakeLock!=null){
                        wakeLock.release();
                    }
                }
            }
        };
        mTimer = new Timer();
        // Delay 0 makes the first tick fire at once, so the label first shows "59秒".
        mTimer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks from reaching mHandler once the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void refreshRepeatButton() {
        // At 0 the button becomes clickable with the green style; any positive count keeps it
        // disabled and grey.
        if(mReverseCount<=0){
            mReSendBtn.setClickable(true);
            mReSendBtn.setTextColor(ContextCompat.getColor(this,R.color.gjj_white));
            mReSendBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }else {
            mReSendBtn.setClickable(false);
            mReSendBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mReSendBtn.setTextColor(ContextCompat.getColor(this,R.color.gjj_login_sendcode_disabled_color));
        }
    }



}
