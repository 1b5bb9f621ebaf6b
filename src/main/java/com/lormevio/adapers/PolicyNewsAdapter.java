/*
 * Binds news and policy list rows from PolicyNewsData, each with an optional thumbnail, a title
 * and a date. The type string passed to the constructor decides the page title when a row is
 * tapped. A tap opens the article's relative URL, prefixed with a fixed CMS host, in WebActivity
 * with sharing enabled.
 */
package com.lormevio.adapers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.data.PolicyNewsData;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.WebActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.shebao.R;

//资讯 和政策用的都是这个Adapter
public class PolicyNewsAdapter extends BaseListAdapter<PolicyNewsData> {

    private final static String TAG = "PolicyNewsAdapter";

    private final static boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    /**
     * Compared only with "0" and "1" when a row is tapped; any other value, including null, makes
     * the article title the page title.
     */
    private String mPolicyNewsType;

    public PolicyNewsAdapter(LayoutInflater inflater, String policyNewsType) {
        super(inflater);
        mPolicyNewsType = policyNewsType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_policy_news_item, parent, false);
        }
        RelativeLayout content = ViewHolder.get(convertView, R.id.notice_list_content);
        SimpleDraweeView simpleDraweeView = ViewHolder.get(convertView, R.id.notice_thumbnails_img);
        TextView subtitle = ViewHolder.get(convertView, R.id.notice_subtitle);
        TextView date = ViewHolder.get(convertView, R.id.notice_date);

        final PolicyNewsData policyData = getAllDatas().get(position);
        if (policyData != null) {
            // Both the image and the host prefix are set only for a non-empty path. For an empty
            // path, the image URI is cleared and the view hidden, so a recycled row shows no
            // earlier thumbnail and takes up no space.
            if (!TextUtils.isEmpty(policyData.getImg())) {
                simpleDraweeView.setImageURI(Uri.parse("http://cms.fundnews.example" + policyData.getImg()));
                simpleDraweeView.setVisibility(View.VISIBLE);
            } else {
                simpleDraweeView.setImageURI((Uri) null);
                simpleDraweeView.setVisibility(View.GONE);
            }
            subtitle.setText(policyData.getNtitle());
            date.setText(policyData.getNdate());
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with an empty article URL ignore taps.
                    if (!TextUtils.isEmpty(policyData.getArcUrl())) {
                        Intent it = new Intent(getContext(), WebActivity.class);
                        String url = "http://cms.fundnews.example" + policyData.getArcUrl();
                        it.putExtra(WebActivity.WEBPAGE_URL, url);
                        // For example, an adapter built with "1" titles every page with the
                        // latest-policy label, whatever the row's own title.
                        if ("0".equals(mPolicyNewsType)) {
                            it.putExtra(WebActivity.WEBPAGE_TITLE, "资讯");
                        }else if("1".equals(mPolicyNewsType)){
                            it.putExtra(WebActivity.WEBPAGE_TITLE, "最新政策");
                        }else {
                            it.putExtra(WebActivity.WEBPAGE_TITLE, policyData.getNtitle());
                        }
                        it.putExtra(WebActivity.WEBPAGE_IS_SHARE, true);
                        getContext().startActivity(it);
                    }
                }
            });
        }
        return convertView;
    }
}
