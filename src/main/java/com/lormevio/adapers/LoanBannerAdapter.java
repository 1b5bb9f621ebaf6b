/*
 * Banner pager that sends web banners (type 0) with a non-empty target to LoanWebActivity, passing
 * the target without Utility.fillUrl. All other banners fall back to HomeBannerAdapter's handling,
 * which ignores an empty target.
 */
package com.lormevio.adapers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.LoanWebActivity;

/**
 * 贷款页 banner：与首页 banner 相同，网页链接在贷款 WebView 中打开
 */
public class LoanBannerAdapter extends HomeBannerAdapter {

    public LoanBannerAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    protected void openBanner(View view, GjjHomeEntryItemData data) {
        if (data.getType() == 0 && !TextUtils.isEmpty(data.getTarget())) {
            LoanWebActivity.startWebActivity(view.getContext(), data.getTitle(), data.getTarget());
        } else {
            super.openBanner(view, data);
        }
    }
}
