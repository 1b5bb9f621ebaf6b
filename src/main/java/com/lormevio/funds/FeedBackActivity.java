package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;

/**
 * 意见与反馈. Feedback goes to customer service, so this page is the chat: it hands its extras
 * ({@link MessageTalkActivity#PARAM_USER_GJJ}, {@link MessageTalkActivity#PARAM_USER_GJJCITY}) on
 * to MessageTalkActivity and closes. The chat screen itself stays the one on top, which is what
 * LormevioMessageReceiver checks before it notifies.
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MessageTalkActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
