package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lormevio.adapers.LormevioPageAdapter;
import com.lormevio.busevents.OrgsChangeEvent;
import com.lormevio.data.SupportOrgs;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 添加账户：一页一个业务类型（0 公积金，1 社保），每页是一个GjjAddAccountFragment。
 * The row above the pages shows the centre the loaded form belongs to; tapping it opens
 * GjjOrgsChooseActivity, and the chosen centre's city code goes to every page.
 */
public class AddAccountActivity extends BaseActivity implements LormevioSwitchTitle.PageChangeListener {
    private static final String TAG = "AddAccountActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    private static final String PARAM_CITY_CODE = "PARAM_CITY_CODE";
    private static final String PARAM_BUSINESS_TYPE = "PARAM_BUSINESS_TYPE";
    private static final String PARAM_ERROR_GUIDE_ITEM = "PARAM_ERROR_GUIDE_ITEM";

    private static final int REQUEST_CHOOSE_ORG = 1;

    /**
     * The pages' side of the activity: GjjAddAccountFragment.
     */
    public interface IAddAccountFragment {
        /**
         * Sets the city to bind in; with isRefresh the page clears itself and, when it is the page
         * at selectedIndex, loads the city's form.
         */
        void updateCityCode(String cityCode, boolean isRefresh, int selectedIndex);

        /**
         * The page has become the selected one: it loads its form if it has none yet.
         */
        void switchToRefreshAccount();
    }

    private String mCityCode;
    private int mBusinessType;
    private ViewPager mViewPager;
    private TextView mOrgName;
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    /**
     * Binds an account in the user's chosen city, housing fund page first.
     */
    public static Intent getIntent(Context context) {
        return getIntent(context, Utility.getCityCode(context), 0);
    }

    /**
     * Binds (again) an account of the given city and business type (0 公积金, 1 社保).
     */
    public static Intent getIntent(Context context, String cityCode, int businessType) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(PARAM_CITY_CODE, cityCode);
        intent.putExtra(PARAM_BUSINESS_TYPE, businessType);
        return intent;
    }

    /**
     * As above, and runs the error-guide button the user picked on the screen that sent here.
     */
    public static Intent getIntent(Context context, String cityCode, int businessType,
                                   GjjAddAccountFragment.ErrorGuideItem selectedItem) {
        Intent intent = getIntent(context, cityCode, businessType);
        intent.putExtra(PARAM_ERROR_GUIDE_ITEM, selectedItem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        Intent intent = getIntent();
        mCityCode = intent.getStringExtra(PARAM_CITY_CODE);
        if (mCityCode == null) {
            mCityCode = Utility.getCityCode(this);
        }
        mBusinessType = intent.getIntExtra(PARAM_BUSINESS_TYPE, 0);
        initView();
        if (savedInstanceState == null) {
            doGuideItem((GjjAddAccountFragment.ErrorGuideItem) intent.getSerializableExtra(PARAM_ERROR_GUIDE_ITEM));
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.add_account_title));
        setSupportActionBar(toolbar);

        mOrgName = (TextView) findViewById(R.id.add_account_org_name);
        findViewById(R.id.add_account_org_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(GjjOrgsChooseActivity.startChoseActivity(AddAccountActivity.this),
                        REQUEST_CHOOSE_ORG);
            }
        });

        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.add_account_types));
        for (int type = 0; type < titles.size(); type++) {
            GjjAddAccountFragment page = new GjjAddAccountFragment();
            page.setArguments(GjjAddAccountFragment.getStartArgs(type, type, false));
            // before the page's view exists: only the page of mBusinessType loads on creation
            page.updateCityCode(mCityCode, false, mBusinessType);
            mFragments.add(page);
        }
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new LormevioPageAdapter(getSupportFragmentManager(), mFragments));
        mViewPager.setCurrentItem(mBusinessType, false);
        LormevioSwitchTitle switchTitle = (LormevioSwitchTitle) findViewById(R.id.add_account_switch);
        switchTitle.setParams(mViewPager, titles, this);
    }

    @Override
    public void pageChange(int position) {
        if (position >= 0 && position < mFragments.size()) {
            ((IAddAccountFragment) mFragments.get(position)).switchToRefreshAccount();
        }
    }

    @Subscribe
    public void onOrgsChangeEvent(OrgsChangeEvent event) {
        mOrgName.setText(event.getOrgName());
    }

    /**
     * GjjOrgsChooseActivity returns the centre in extra "entity" whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_ORG && data != null) {
            SupportOrgs.ListEntity entity = (SupportOrgs.ListEntity) data.getSerializableExtra("entity");
            if (entity != null && !TextUtils.isEmpty(entity.getCcitycode())) {
                if (DEBUG) Log.i(TAG, "org chosen:" + entity);
                mCityCode = entity.getCcitycode();
                mOrgName.setText(entity.getCorgname());
                for (Fragment page : mFragments) {
                    ((IAddAccountFragment) page).updateCityCode(mCityCode, true, mViewPager.getCurrentItem());
                }
            }
        }
    }

    /**
     * Runs an error-guide button as GjjAddAccountFragment does: 0 in-app page, 1 intent URI ("pkg"
     * is this app), 2 dial.
     */
    private void doGuideItem(GjjAddAccountFragment.ErrorGuideItem item) {
        if (item == null || TextUtils.isEmpty(item.getAndroid_btnurl())) {
            return;
        }
        if ("0".equals(item.getCbtntype())) {
            WebActivity.startWebActivity(this, item.getCbtnname(), Utility.fillUrl(item.getAndroid_btnurl()));
        } else if ("1".equals(item.getCbtntype())) {
            Utility.startIntentUri(this, item.getAndroid_btnurl());
        } else if ("2".equals(item.getCbtntype())) {
            Utility.makeCall(this, item.getAndroid_btnurl());
        }
    }
}
