/*
 * Hosts the fund app's bottom-tab home screen: a ViewPager of three or four fragment pages, with a
 * row of tab buttons under it. Whether the loan page exists is decided once in onCreate from a
 * saved preference, and the config request sent at the same time only rewrites that preference.
 * initView builds the page list to match. Tab clicks move the pager without animation. Each page
 * selection notifies the page's fragment and recolours the tabs, and the tab layout differs
 * between the three-page and four-page cases.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.adapers.LormevioPageAdapter;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.adapers.ViewHolder;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FundHomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key holding "true" or "false" as text, which decides whether the loan page is
     * included.
     */
    public static final String LONGTAIL_CONFIG = "LONGTAIL_CONFIG";

    private final static String TAG = "FundHomeActivity";
    /**
     * ANDing with true leaves GLOBAL_DEBUG unchanged.
     */
    private final static boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    private ViewPager mViewPager;
    private View mPageTitles;
    /**
     * Pages in pager order; index 1 is the loan page only when mLtConfig is true.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private View mMsgHint;
    /**
     * Copy of the LONGTAIL_CONFIG preference taken in onCreate and never updated afterwards, so
     * every layout choice in one activity instance agrees with it.
     */
    private boolean mLtConfig;

    /**
     * Selected and unselected icons, both indexed home, loan, payment, mine, whether or not the
     * loan tab is shown.
     */
    private int[] mTabImgSelect = new int[]{R.drawable.gjj_tab_home_select, R.drawable.gjj_tab_loan_select,
            R.drawable.gjj_tab_payment_select, R.drawable.gjj_tab_mine_select};
    private int[] mTabImgUnSelect = new int[]{R.drawable.gjj_tab_home_unselect, R.drawable.gjj_tab_loan_unselect,
            R.drawable.gjj_tab_payment_unselect, R.drawable.gjj_tab_mine_unselect};

    /**
     * The base host comes from the funds.server system property, with a built-in host used when
     * the property is unset.
     */
    private final static String CFG_URL = System.getProperty("funds.server", "http://down.app.fundcfg.example") + "/app/android/jz/gjj/cfg/cfg_sbgjjgj.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_home);

        // Read before the request below is sent, so a value fetched now takes effect only the next
        // time onCreate runs; any text other than "true" (ignoring case) counts as false.
        mLtConfig = Boolean.parseBoolean(Utility.getSpData(this, LONGTAIL_CONFIG, "false"));
        // Offline launches skip the request and keep the stored value.
        if (isNetConneted()) {
            OkhttpUtils.getRequest(this, CFG_URL, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    if (DEBUG) Log.d(TAG, result.getResultStr());

                    try {
                        JSONObject jsonObject = new JSONObject(result.getResultStr());
                        // optInt yields 0 when "cfg" is missing or not numeric, so only an
                        // explicit 1 enables the loan page; a body that is not JSON throws and
                        // leaves the preference as it was.
                        if (jsonObject.optInt("cfg") == 1) {
                            Utility.setSpData(FundHomeActivity.this, LONGTAIL_CONFIG, "true");
                        } else {
                            Utility.setSpData(FundHomeActivity.this, LONGTAIL_CONFIG, "false");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.gjj_pager);
        mPageTitles = findViewById(R.id.gjj_pager_titles);
        mFragments.add(new FundMainFragment());
        // The loan tab button is hidden rather than removed, and a GONE view receives no clicks.
        if (mLtConfig) {
            mFragments.add(new LoanFragment());
        } else {
            findViewById(R.id.gjj_loan_layout).setVisibility(View.GONE);
        }
        mFragments.add(new PaymentFragment());
        mFragments.add(new UserCenterFragment());

        LormevioPageAdapter pageAdapter = new LormevioPageAdapter(getSupportFragmentManager(), mFragments);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is a pager index, so it maps straight into mFragments; only pages that
                // implement OnFragmentFocusChangedListener are told.
                Fragment f = mFragments.get(position);
                if (f != null && f instanceof OnFragmentFocusChangedListener) {
                    ((OnFragmentFocusChangedListener) f).onFocusChanged(position);
                }
                resetTabColor();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.gjj_home_layout).setOnClickListener(this);
        findViewById(R.id.gjj_loan_layout).setOnClickListener(this);
        findViewById(R.id.gjj_payment_layout).setOnClickListener(this);
        findViewById(R.id.gjj_mine_layout).setOnClickListener(this);

        mViewPager.setAdapter(pageAdapter);
        // A limit of 4 on each side keeps all of the at most four pages alive, so their fragments
        // are not rebuilt when switching tabs.
        mViewPager.setOffscreenPageLimit(4);
    }

    /**
     * Recolours the tab labels and swaps the tab icons so that the tab matching the pager's
     * current item looks active and every other tab looks normal. It runs on each page selection;
     * the starting look comes from the layout.
     */
    private void resetTabColor() {
        int curPos = mViewPager.getCurrentItem();

        if (!mLtConfig) {
            TextView[] tvs = new TextView[]{(TextView) ViewHolder.get(mPageTitles, R.id.gjj_home_text),
                    (TextView) ViewHolder.get(mPageTitles, R.id.gjj_payment_text),
                    (TextView) ViewHolder.get(mPageTitles, R.id.gjj_mine_text)};

            ImageView[] images = new ImageView[]{
                    (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_home_img),
                    (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_payment_img),
                    (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_mine_img)
            };

            int norColor = ContextCompat.getColor(this, R.color.gjj_text_primary);
            int actColor = ContextCompat.getColor(this, R.color.gjj_text_blue);

            for (int i = 0; i < tvs.length; i++) {
                // the loan tab is hidden here, so skip its icons
                int imgIndex = i == 0 ? 0 : i + 1;
                if (i == curPos) {
                    tvs[i].setTextColor(actColor);
                    images[i].setImageDrawable(ContextCompat.getDrawable(this, mTabImgSelect[imgIndex]));
                } else {
                    tvs[i].setTextColor(norColor);
                    images[i].setImageDrawable(ContextCompat.getDrawable(this, mTabImgUnSelect[imgIndex]));
                }
            }
            // Re-hides the loan tab on every selection, keeping it GONE in the three-page layout.
            findViewById(R.id.gjj_loan_layout).setVisibility(View.GONE);

        } else {
            // Four-page case: label, icon and pager indices all line up, so i is used directly.
            TextView[] tvs = new TextView[]{(TextView) ViewHolder.get(mPageTitles, R.id.gjj_home_text),
                    (TextView) ViewHolder.get(mPageTitles, R.id.gjj_loan_text),
                    (TextView) ViewHolder.get(mPageTitles, R.id.gjj_payment_text),
                    (TextView) ViewHolder.get(mPageTitles, R.id.gjj_mine_text)};

            ImageView[] images = new ImageView[]{
                    (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_home_img),
                    (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_loan_img),
                    (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_payment_img),
                    (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_mine_img)
            };

            int norColor = ContextCompat.getColor(this, R.color.gjj_text_primary);
            int actColor = ContextCompat.getColor(this, R.color.gjj_text_blue);

            for (int i = 0; i < tvs.length; i++) {
                if (i == curPos) {
                    tvs[i].setTextColor(actColor);
                    images[i].setImageDrawable(ContextCompat.getDrawable(this, mTabImgSelect[i]));
                } else {
                    tvs[i].setTextColor(norColor);
                    images[i].setImageDrawable(ContextCompat.getDrawable(this, mTabImgUnSelect[i]));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passing false switches pages without scroll animation; the page listener then recolours
        // the tabs.
        switch (v.getId()) {
            case R.id.gjj_home_layout:
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.gjj_loan_layout:
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.gjj_payment_layout: {
                // With an offscreen limit of 4, every page is a child once laid out, so more than
                // three children means the loan page exists and payment is index 2; otherwise
                // payment is index 1.
                if (mViewPager.getChildCount() > 3) {
                    mViewPager.setCurrentItem(2, false);
                } else {
                    mViewPager.setCurrentItem(1, false);
                }
            }
            break;
            case R.id.gjj_mine_layout: {
                // Same test as for payment: mine is index 3 with the loan page and index 2 without
                // it.
                if (mViewPager.getChildCount() > 3) {
                    mViewPager.setCurrentItem(3, false);
                } else {
                    mViewPager.setCurrentItem(2, false);
                }
            }
            break;
            default:
                break;
        }
    }
}
