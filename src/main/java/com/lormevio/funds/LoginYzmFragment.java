/*
 * Shows a dialog where the user enters a six-digit SMS code, one digit per box, and sends it to
 * the server, either to log in or, in forgot-password mode, to verify the code before setting a
 * new password. showDialog stores the previous login state in a static field and passes the phone
 * number in the arguments. onCreateView then either requests a code at once or only starts the
 * resend countdown. A java.util.Timer ticks each second on its own thread and posts to mHandler,
 * which updates the resend button on the handler's thread. Typing into the last box joins all
 * boxes and calls doCheckYzm, whose reply decides the next page.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.utils.DeviceId;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Patterns;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginYzmFragment extends BaseLoginFragment implements View.OnClickListener {

    /**
     * Gates only logging; with "& true" it equals LormevioFund.GLOBAL_DEBUG.
     */
    private final static boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    private static final String TAG = "LoginYzmFragment";


    private TextView mPhoneTxt;
    private TextView mReSendBtn;
    private LinearLayout mYzmLinear;
    /**
     * Seconds left before the resend button becomes clickable again. initCountingVlidate resets it
     * to 60, and only mHandler decrements it.
     */
    private int mReverseCount = 60;
    /**
     * Only one timer runs at a time. initCountingVlidate cancels the old one before scheduling a
     * new one, and the timer is also cancelled on reaching zero, on login success and in
     * onDestroyView.
     */
    private Timer mTimer;
    private static final int YZM_SIZE = 6;

    //短信模式的曾今的状态
    private static  LoginHelper.LoginState mFormerState;

    /**
     * Shared-preferences key under which the phone number is stored after a successful login.
     */
    public static final String LOCAL_USER_MOBILENO_KEY="LOCAL_USER_MOBILENO_KEY";

    private String mPhoneNumber;            // 电话号码字符串

    /**
     * Code boxes in display order. The index matches the pos captured by each box's listeners, and
     * the code is read by joining the boxes in this order.
     */
    private ArrayList<EditText> mInputList = new ArrayList<EditText>();

    /**
     * Read from the fragment arguments; when true, no SMS is requested on open.
     */
    private boolean mIsFromImgyzm; //从图形验证过来

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Example: the first tick fires at once and turns 60 into 59, so the button shows
                // 59秒后重发 immediately. The 60th tick reaches 0, cancels the timer and restores the
                // send text, and refreshRepeatButton then makes the button clickable.
                case 10002:          // 验证码发送倒计时
                    mReverseCount--;
                    if (mReverseCount <= 0) {
                        mTimer.cancel();
                        mReverseCount = 0;
                        mReSendBtn.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        mReSendBtn.setText(mReverseCount + "秒后重发");
                    }
                    refreshRepeatButton();
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter); //弹出动画
        View ret = inflater.inflate(R.layout.login_smsyzm, null);
        ret.findViewById(R.id.dialog_close).setOnClickListener(this);
        ret.findViewById(R.id.dialog_back).setOnClickListener(this);
        // Arguments come from showDialog. The phone number is used both for display and in every
        // request.
        mPhoneNumber = getArguments().getString(Config.PARAM_PHONE);
        mIsFromImgyzm = getArguments().getBoolean(Config.PARAMS_FROMIMGYZM);

        mPhoneTxt = (TextView) ret.findViewById(R.id.phone_number);
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            mPhoneTxt.setText(mPhoneNumber);
        }
        mReSendBtn = (TextView) ret.findViewById(R.id.phone_yzmcount);
        mReSendBtn.setOnClickListener(this);
        mYzmLinear = (LinearLayout) ret.findViewById(R.id.phone_yzm_linear);

        // In these previous states, or when coming from the image check, a code has already been
        // sent, so only the countdown starts. Otherwise the code is requested now, and the
        // countdown starts when the server confirms.
        if(mFormerState==LoginHelper.LoginState.IMGYZM_AND_HINT_PWD||LoginHelper.LoginState.IMG_YZM==mFormerState||mFormerState==LoginHelper.LoginState.FORGET_PWD||mIsFromImgyzm){

            //不需要重新发送短信
            initCountingVlidate();
        }else{
            if(DEBUG){
                Log.d(TAG,"SENDING YZM");
                if(mFormerState!=null){Log.d(TAG,"mFormerState:"+mFormerState.toString());}
            }
            mReSendBtn.setText("发送中...");
            doSendCode();

        }
        //输入框
        for (int i = 0; i < YZM_SIZE; i++) {
            // Captured so that each box's watcher and key listener know which box they belong to.
            final int pos = i;
            final EditText yzmInput = new EditText(getContext());
            // Width 0 with weight 1 shares the row equally among the six boxes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Utility.dip2px(getContext(), 40));
            params.weight = 1;
            params.setMargins(0, 0, Utility.dip2px(getContext(), 10), 0);
            yzmInput.setLayoutParams(params);
            params.gravity = Gravity.CENTER;

            yzmInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            yzmInput.setBackgroundResource(R.drawable.gjj_edit_bg);
            yzmInput.setGravity(Gravity.CENTER);
            yzmInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            yzmInput.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_item_title));
            yzmInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(DEBUG){
                        Log.d(TAG,editable.toString());
                    }
                    // A match is treated as a full pasted code: its characters are spread one per
                    // box, reading datas[i] for every box. A match must therefore have at least as
                    // many characters as there are boxes. Each setText reenters the watcher of
                    // that box.
                    if(Patterns.YZM_LIMIT.matcher(editable.toString()).matches()){
                        char[] datas=editable.toString().toCharArray();
                        for (int i = 0; i < mInputList.size(); i++) {
                            mInputList.get(i).setText(datas[i]+"");
                        }
                    }

                    // Each box holds one digit. Longer text is cut to its first character, and the
                    // resulting setText calls this watcher again with length 1.
                    int maxLength = 1;
                    // 输入改变后的回调
                    int len = editable.length();
                    if (len > maxLength) {
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        // 截取新字符串
                        String newStr = str.substring(0, maxLength);
                        yzmInput.setText(newStr);
                        editable = yzmInput.getText();

                        // 新字符串的长度
                        int newLen = editable.length();
                        // 旧光标位置超过字符串长度
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        // 设置新光标所在的位置
                        Selection.setSelection(editable, selEndIndex);
                    } else if (editable.length() == 1) {
                        // Any box that now holds exactly one digit advances focus. The last box
                        // submits instead. After a cut the inner call has done this already.
                        udpateInputBox(pos);
                    }
                }

            });

            yzmInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    Log.d(TAG,"OnKeyListener"+i);

                    // Delete always clears this box, moves back one box and clears that one too,
                    // once per press (on key down). Returning true consumes the key so the
                    // EditText does no deletion of its own.
                    if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if(DEBUG){Log.d(TAG,"删除键.");}
                        mInputList.get(pos).setText("");
                        updateDeleteBox(pos);
                        return true;
                    }
                    return false;
                }
            });
            mYzmLinear.addView(yzmInput);
            mInputList.add(yzmInput);
        }

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting runs this after onResume returns, then opens the keyboard on the first box.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Utility.showInputMethod(getContext(), mInputList.get(0));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The countdown belongs to this dialog's views; closing the dialog stops it.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Clears and focuses the box before pos. Nothing happens for the first box or an out-of-range
     * pos.
     */
    private void updateDeleteBox(int pos){
        if(pos>0&&mInputList.size()>pos){
            mInputList.get(pos-1).setText("");
            mInputList.get(pos-1).requestFocus();
        }
    }

    /**
     * Moves focus to the next box. For the last box (pos 5), it joins the texts of all boxes and
     * checks the code. Empty boxes add nothing, so the joined code can be shorter than six digits.
     */
    private void udpateInputBox(int pos){
        if(pos<YZM_SIZE-1){
            mInputList.get(pos+1).requestFocus();
         }else{
            // 最后一位输入完成，校验验证码
            StringBuilder sb=new StringBuilder();

            for (EditText editText:mInputList) {
                sb.append(editText.getText().toString());
            }
            if(DEBUG){
                Log.i(TAG, "yzm:"+sb.toString());
            }

            doCheckYzm(sb.toString());
        }
    }

    /**
     * Removes any dialog already shown under TAG in the same transaction. The state goes into the
     * static mFormerState rather than into the arguments, so it is shared by all instances and
     * must be set before the new fragment's onCreateView reads it.
     */
    public static void showDialog(FragmentManager manager, String number, LoginHelper.LoginState state,boolean isFromImgYzm) {
        if (manager != null) {
            mFormerState=state;
            FragmentTransaction transaction = manager.beginTransaction();
            if (transaction != null) {
                Fragment prev = manager.findFragmentByTag(TAG);
                if (prev != null) {
                    transaction.remove(prev);
                }

                LoginYzmFragment fragment = new LoginYzmFragment();

                Bundle args=new Bundle();
                args.putString(Config.PARAM_PHONE, number);
                fragment.setArguments(args);
                args.putBoolean(Config.PARAMS_FROMIMGYZM,isFromImgYzm);
                fragment.show(transaction, TAG);
            }
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            // Closes this dialog and opens the normal login page with the same phone number.
            case R.id.dialog_back:  // return to normal login box
                dismiss();
                LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, mPhoneNumber, null,false);
                break;
            // Resend requests a new code and restarts the countdown at once, so the button is
            // disabled while the request runs. It then clears all boxes. A successful reply
            // restarts the countdown again.
            case R.id.phone_yzmcount: //sending code.

                doSendCode();
                initCountingVlidate();
                for (EditText editText : mInputList) {
                    editText.setText("");
                }
                mInputList.get(0).requestFocus();

                break;
            default:
                break;
        }
    }

    /**
     * Requests an SMS code for mPhoneNumber after checking the connection and the number format.
     * It shows a toast on a bad number or a failed reply.
     */
    private void doSendCode() {
        // 检查电话号码
        if (!isNetConneted()) {

        } else if (!Utility.checkIsPhoneNumber(mPhoneNumber)) {
            showToast(getString(R.string.gjj_login_phone_error));
        } else {
            FormEncodingBuilder form = new FormEncodingBuilder();

            form.add("mobileNo", mPhoneNumber);
            form.add("key", "SIGN_KEY_PLACEHOLDER");


            // Signature input is "mobileNo=<phone>&timestamp=<ms>&key=<key>" in this exact order.
            // The same timestamp must also be sent as a form field, or the server-side signature
            // will not match.
            long timeStamp = System.currentTimeMillis();
            StringBuilder msg = new StringBuilder();
            msg.append("mobileNo").append("=").append(mPhoneNumber).append("&");
            msg.append("timestamp").append("=").append(timeStamp).append("&");
            msg.append("key").append("=").append("SIGN_KEY_PLACEHOLDER");

            // The MD5 of the string built above is sent as signMsg, next to the plain timestamp.
            String signMsg = Utility.getMd5(msg.toString(), true);

            form.add("signMsg", signMsg);
            form.add("timestamp", timeStamp + "");

            String url = Config.URL_GETYZM_CODE;
            // Read while attached: the reply may come after the dialog is closed.
            final String errorToast = getString(R.string.gjj_friendly_error_toast);
            // A progress dialog stays up until the reply arrives. The callback calls dismissDialog
            // first, for success and failure alike.
            showDialog();
            OkhttpUtils.postRequest(getContext(), url, form, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    dismissDialog();
                    //返回1.成功
                    if (result.getCode() == 1) {
                        showToast("验证码发送成功!");
                        // Restarts the countdown from 60, so it counts from the server's
                        // confirmation.
                        initCountingVlidate();
                        mInputList.get(0).requestFocus();
                    } else {
                        // An empty server description falls back to the generic error text.
                        if (TextUtils.isEmpty(result.getDesc())) {
                            showToast(errorToast);
                        } else {
                            showToast(result.getDesc());
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts or restarts the resend countdown at 60 seconds. It does nothing if the fragment is
     * not attached.
     */
    private void initCountingVlidate() {
        if(getContext()==null){
            return;
        }
        mReverseCount = 60;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The task runs on the Timer's own thread, so it never touches views. It only posts
        // message 10002 for mHandler to handle on the handler's thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                PowerManager.WakeLock wakeLock = null;
                try {

                    // If the fragment has been detached, the task cancels itself and posts no more
                    // ticks.
                    if(getContext()==null){
                        cancel();
                        return;
                    }
                    PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    // The partial wake lock is held only while the message is posted. It is
                    // released in finally even if posting throws.
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    wakeLock.acquire();
                    Message msg = mHandler.obtainMessage(10002);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
        };
        mTimer = new Timer();
        // The first run is immediate, then one run every 1000 ms.
        mTimer.schedule(task, 0, 1000);
    }


    /**
     * The button is clickable, with the green style, only when the count is zero; otherwise it is
     * disabled and grey.
     */
    private void refreshRepeatButton() {
        if (mReverseCount <= 0) {
            mReSendBtn.setClickable(true);
            mReSendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
            mReSendBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            mReSendBtn.setClickable(false);
            mReSendBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mReSendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_sendcode_disabled_color));
        }
    }

    /**
     * Sends the entered code to the verify or login endpoint, depending on mFormerState. An empty
     * code only shows a toast.
     */
    private void doCheckYzm(String authKey) {
        if (!isNetConneted()) {

        } else if (TextUtils.isEmpty(authKey)) {
            showToast("请输入验证码!");
        } else {
            showDialog();
            // Read while attached: the reply may come after the dialog is closed.
            final String errorToast = getString(R.string.gjj_friendly_error_toast);
            // Captured now because the callbacks run after the dialog may be dismissed, when the
            // fragment may no longer provide a context.
            final Context context = getContext();
            FormEncodingBuilder form = new FormEncodingBuilder();

            // In forgot-password mode the code is only verified, with yzmType 1. On success the
            // flow moves to SET_PWD with the phone number.
            if (mFormerState == LoginHelper.LoginState.FORGET_PWD) {
                form.add("yzm", authKey);
                form.add("yzmType", "1");
                form.add("mobileNo", mPhoneNumber);

                String url = Config.URL_YZM_CHECK;
                OkhttpUtils.postRequest(getContext(), url, form, new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        dismissDialog();
                        if (result.getCode() == 1) {
                            LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.SET_PWD, mPhoneNumber, mFormerState,false); //设置新密码，需要传入用户的电话，以便使用接口
                            LoginYzmFragment.this.dismiss();
                        } else {
                            if (TextUtils.isEmpty(result.getDesc())) {
                                showToast(errorToast);

                            } else {
                                showToast(result.getDesc());

                            }
                            // On failure all boxes are cleared, focus returns to the first box and
                            // the keyboard is shown again after 200 ms.
                            for (EditText editText : mInputList) {
                                editText.setText("");
                            }
                            mInputList.get(0).requestFocus();
                            mInputList.get(0).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showInputMethod(getContext(), mInputList.get(0));
                                }
                            },200);
                        }
                    }
                });

            } else {

                // Login path: besides the code and phone, the form sends the device model, OS
                // release, brand, IMEI, screen size as width*height and three push ids.
                form.add("yzm", authKey);
                form.add("mobileNo", mPhoneNumber);
                form.add("cdevicemodel",
                        android.os.Build.MODEL);
                form.add("cdeviceos",
                        Build.VERSION.RELEASE);
                form.add("cdevicebrand", android.os.Build.BRAND);
                form.add("cdeviceimei", DeviceId.getIMEI(getContext()));
                form.add("cdeviceresolution",
                        getResources().getDisplayMetrics().widthPixels + "*"
                                + getResources().getDisplayMetrics().heightPixels);
                form.add("cgetuiid", com.lormevio.push.utils.Utility.getGetuiPushKey(getContext()));
                form.add("cxmid", com.lormevio.push.utils.Utility.getXiaomiPushKey(getContext()));
                form.add("chwid", com.lormevio.push.utils.Utility.getHuaweiPushKey(getContext()));
                // parseBoolean("true") is true, so islongpackage is always sent as 1.
                form.add("islongpackage", Boolean.parseBoolean("true") ? "1" : "0");
                String url = Config.URL_LOGIN_CONFIRM;
                OkhttpUtils.postRequest(getContext(), url, form, new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        dismissDialog();
                        try {
                            if (result.getCode() == 1) {

                                if(DEBUG){
                                    Log.i(TAG,"phone number:"+mPhoneNumber);
                                }
                                // 取得JSON中 results 下的 appId、accessToken
                                JSONObject results = result.getResult().getJSONObject("results");
                                String appId = results.optString("appId");
                                String accessToken = results.optString("accessToken");

                                // The app id, the token and the phone number (under two keys) are
                                // saved before the login broadcast is sent.
                                Utility.setSpData(context, Config.PARAMS_APPID, appId);
                                Utility.setSpData(context, Config.PARAMS_TOKEN, accessToken);
                                Utility.setSpData(context, LoginYzmFragment.LOCAL_USER_MOBILENO_KEY, mPhoneNumber);
                                Utility.setSpData(context, UserInfoActivity.LOCAL_USER_INFO_MOBILENO_KEY, mPhoneNumber);

                                if(DEBUG){
                                    Log.e(TAG,"tel:"+Utility.getSpData(context,LOCAL_USER_MOBILENO_KEY));
                                }
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(OkhttpUtils.MSG_LOGIN_SUCCESS));

                                // The countdown is stopped before the dialog is dismissed.
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                                LoginYzmFragment.this.dismiss();
                                showToast(context.getString(R.string.gjj_login_success));
                                LormevioFund.getEventBus().post(new LoginSuccessEvent());
                                Utility.doMsgInitial(context,"");

                                // After an SMS login from these states, the user goes on to set a
                                // password.
                                if (mFormerState == LoginHelper.LoginState.SMS_HINT_PWD||mFormerState== LoginHelper.LoginState.IMGYZM_AND_HINT_PWD) {
                                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.SET_PWD, mPhoneNumber, mFormerState,false);
                                }


                            } else {
                                if (TextUtils.isEmpty(result.getDesc())) {
                                    showToast(errorToast);
                                } else {
                                    showToast(result.getDesc());
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                            showToast(errorToast);
                        }

                    }
                });

            }
        }

    }
}
