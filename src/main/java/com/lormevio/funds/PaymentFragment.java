/*
 * Starting point of the payment flow: a tap on the button area either asks the user to log in or
 * opens PaymentStep1Activity, depending on whether an app ID is stored.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;

public class PaymentFragment extends BaseFragment implements OnFragmentFocusChangedListener, View.OnClickListener {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout parameters are not resolved against a
        // container.
        View frgView = inflater.inflate(R.layout.fragment_payment, null);
        initView(frgView);
        return frgView;
    }

    private void initView(View view) {
        view.findViewById(R.id.gjj_payment_btn_layout).setOnClickListener(this);
    }

    @Override
    public void onFocusChanged(int token) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_payment_btn_layout:
                // A missing or empty stored app ID counts as not logged in. The user gets a toast
                // and the normal login box, and no payment screen opens.
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), Config.PARAMS_APPID))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);

                } else {
                    Intent paymentStepIntent = new Intent(getContext(), PaymentStep1Activity.class);
                    startActivity(paymentStepIntent);
                }
                break;
        }
    }
}
