package com.lormevio.funds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * 描述：登陆第一步页面
 */
public class LoginFirstFragment extends BaseLoginFragment {
    private static final String TAG ="";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG&true;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
