/*
 * Startup screen that shows the intro pages until the user has tapped their start button once,
 * then opens FundHomeActivity. An empty stored value under INTRO_VERSION means the intro has not
 * been completed yet.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lormevio.utils.Utility;

public class IntroActivity extends BaseActivity {
    private static final String INTRO_VERSION = "INTRO_VERSION_02";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        String version = Utility.getSpData(this, INTRO_VERSION);
        if (TextUtils.isEmpty(version)) {
            // A recreated screen keeps the intro page it restored; only a first start adds one.
            IntroFragment mIntroFragment = (IntroFragment) getSupportFragmentManager().findFragmentById(R.id.intro_parent);
            if (mIntroFragment == null) {
                mIntroFragment = new IntroFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.intro_parent, mIntroFragment).
                        commitAllowingStateLoss();
            }
            // The callback is set on every create, including for a restored fragment, which does
            // not keep a listener it was given before.
            mIntroFragment.setStartBtnCallBack(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The marker is stored before navigating, so the next launch skips the intro.
                    Utility.setSpData(IntroActivity.this, INTRO_VERSION, "1");
                    gotoMainPage();
                }
            });
        } else {
            gotoMainPage();
        }
    }

    private void gotoMainPage() {
        startActivity(new Intent(this, FundHomeActivity.class));
        // Finishing removes this screen from the back stack, so Back from home does not return
        // here.
        finish();
    }
}
