package com.lormevio.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.gjj.shebao.R;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.funds.WebActivity;
import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.ListPickerDialog;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The login-help list: one row per question, a tap opens its answer and closes the list. An
 * answer link is either an intent URI ("intent:...", whose "pkg" stands for this app's package)
 * or a web page, opened in {@link WebActivity}.
 */
public class GjjAccountLoginHelpDialog implements OnListPickerChangedListener<GjjAccountLoginHelpDialog.QuestionItem> {

    private Context mContext;
    private ListPickerDialog<QuestionItem> mPicker;

    public GjjAccountLoginHelpDialog(Context context) {
        mContext = context;
        mPicker = new ListPickerDialog<QuestionItem>(context);
        mPicker.setTitle(context.getString(R.string.widget_login_help_title));
        mPicker.setOnListPickerChangedListener(this);
    }

    public void showDialog(List<GjjLoginConfig.ResultsEntity.QuestionsEntity> questions) {
        List<QuestionItem> items = new ArrayList<QuestionItem>();
        for (GjjLoginConfig.ResultsEntity.QuestionsEntity q : questions) {
            items.add(new QuestionItem(q));
        }
        mPicker.setItemsData(items);
        mPicker.showDialog();
    }

    @Override
    public void onListPickerChanged(View view, QuestionItem selectedItem) {
        String link = selectedItem.mQuestion.getQlink();
        if (TextUtils.isEmpty(link)) {
            return;
        }
        link = link.trim();
        if (link.startsWith("intent:")) {
            Utility.startIntentUri(mContext, link);
        } else {
            WebActivity.startWebActivity(mContext, selectedItem.mQuestion.getQues(), Utility.fillUrl(link));
        }
    }

    /**
     * A help question as a row of the list.
     */
    static class QuestionItem implements IListPickerItem {

        private final GjjLoginConfig.ResultsEntity.QuestionsEntity mQuestion;

        QuestionItem(GjjLoginConfig.ResultsEntity.QuestionsEntity question) {
            mQuestion = question;
        }

        @Override
        public String getItemContent() {
            return mQuestion.getQues();
        }
    }
}
