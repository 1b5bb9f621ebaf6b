/*
 * Shows the app version and the contact QQ numbers from stored preferences, one number per line.
 * It hides the whole QQ row when nothing usable is stored. All of this is done once from onCreate
 * through initView, so a stored value that changes while the screen is open is not shown.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lormevio.nets.AppStart;
import com.lormevio.utils.Utility;

/**
 * 关于：当前版本和启动接口下发的联系QQ。
 */
public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Setting the title after setSupportActionBar is needed because BaseActivity's override
        // also turns on the Up button that acts as Back.
        getSupportActionBar().setTitle(getString(R.string.gjj_about_title));

        TextView version = (TextView) findViewById(R.id.about_version);
        version.setText(getString(R.string.gjj_about_version, Utility.getVersionName(this)));

        // 存储的QQ号以逗号连接并以逗号结尾，如 "111,222,"
        String stored = Utility.getSpData(this, AppStart.SP_CONTACT_QQ);
        // A newline goes only between kept numbers. For example, " 111, ,222," becomes "111\n222":
        // each piece is trimmed, blank pieces are dropped, and split also discards the trailing
        // empty piece.
        StringBuilder sb = new StringBuilder();
        for (String qq : stored.split(",")) {
            if (!TextUtils.isEmpty(qq.trim())) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(qq.trim());
            }
        }
        // An empty result, for example from ",,", hides the whole QQ layout instead of showing an
        // empty row.
        if (sb.length() > 0) {
            ((TextView) findViewById(R.id.about_qq)).setText(sb.toString());
        } else {
            findViewById(R.id.about_qq_layout).setVisibility(View.GONE);
        }
    }
}
