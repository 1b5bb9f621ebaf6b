/*
 * Shows the first login step as a dialog fragment: a phone field, pre-filled from the
 * Config.PARAM_PHONE argument when present, plus close and next buttons. Next trims the input and
 * checks it with Utility.checkIsPhoneNumber; a valid number opens LoginYzmFragment in normal-login
 * state, then this dialog closes, while an invalid one shows a toast and field error and keeps the
 * dialog open.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;

/**
 * 描述：登陆第一步页面
 */
public class LoginFirstFragment extends BaseLoginFragment implements View.OnClickListener {
    private static final String TAG ="";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG&true;

    private EditText mPhoneInput;           // 手机号输入框

    /**
     * 手机号登录框；手机号由参数 Config.PARAM_PHONE 预先填入。
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Calls getDialog(), so the fragment must be shown as a dialog; the enter animation is set
        // before the view is returned.
        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter); //弹出动画
        View ret = inflater.inflate(R.layout.login_first, null);
        ret.findViewById(R.id.dialog_close).setOnClickListener(this);
        ret.findViewById(R.id.login_next).setOnClickListener(this);
        mPhoneInput = (EditText) ret.findViewById(R.id.login_phone);
        // Missing arguments or an empty number leave the field blank.
        String phone = getArguments() == null ? null : getArguments().getString(Config.PARAM_PHONE);
        if (!TextUtils.isEmpty(phone)) {
            mPhoneInput.setText(phone);
            // Puts the cursor after the pre-filled number so typing continues from the end.
            mPhoneInput.setSelection(phone.length());
        }
        return ret;
    }

    /**
     * 下一步：手机号正确时进入短信验证码框（它会发送验证码）。
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.login_next:
                String phone = mPhoneInput.getText().toString().trim();
                if (!Utility.checkIsPhoneNumber(phone)) {
                    showToast(getString(R.string.gjj_login_phone_error));
                    mPhoneInput.setError(getString(R.string.gjj_login_phone_error));
                    return;
                }
                // The next dialog is opened through the same fragment manager before this one is
                // dismissed.
                LoginYzmFragment.showDialog(getFragmentManager(), phone, LoginHelper.LoginState.NORMAL_LOGIN_BOX, false);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
