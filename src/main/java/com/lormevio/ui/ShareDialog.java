package com.lormevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gjj.shebao.R;

/**
 * Shares a text through the system's share chooser. Without content set it shares the app's
 * recommendation text.
 */
public class ShareDialog {

    private Context mContext;
    private String mTitle;
    private String mUrl;

    public ShareDialog(Context context) {
        mContext = context;
    }

    /**
     * What to share: a page's title and address.
     */
    public void setShareContent(String title, String url) {
        mTitle = title;
        mUrl = url;
    }

    public void show(Activity activity) {
        String text;
        if (TextUtils.isEmpty(mUrl)) {
            text = mContext.getString(R.string.widget_share_app_text);
        } else if (TextUtils.isEmpty(mTitle)) {
            text = mUrl;
        } else {
            text = mTitle + " " + mUrl;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(mTitle) ? mContext.getString(R.string.app_name) : mTitle);
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, mContext.getString(R.string.widget_share_title)));
    }
}
