/*
 * Reuses the loan guide screen for the extraction guide, with its own title, two page titles and
 * two URLs, which must stay in the same order.
 */
package com.lormevio.funds;

import com.lormevio.nets.CalcGuideService;

/**
 * 提取指南：用户所在城市的提取材料、提取流程页面，与贷款指南同一个界面。
 */
public class ExtractGuideActivity extends LoanGuideActivity {

    @Override
    protected int getGuideTitle() {
        return R.string.gjj_extract_guide_title;
    }

    @Override
    protected int getGuidePageTitles() {
        return R.array.gjj_extract_guide_pages;
    }

    @Override
    protected String[] getGuideUrls(String cityCode) {
        return new String[]{CalcGuideService.getExtractRequiredUrl(cityCode),
                CalcGuideService.getExtractProcessUrl(cityCode)};
    }
}
