package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;

/**
 * 选择城市（待完成：首页任务）
 */
public class CityChooseActivity extends BaseActivity {

    public static Intent startChoseActivity(Context context) {
        return new Intent(context, CityChooseActivity.class);
    }
}
