package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gjj.shebao.R;
import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.ListPickerDialog;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;

import java.util.List;

/**
 * The guide shown after a failed account login: a title, an explanation and one button per way
 * out. It works as {@link ListPickerDialog} (and uses its row adapter) with the explanation added:
 * a picked button reaches the listener, then the dialog closes.
 */
public class LoginGuideDialog<T extends IListPickerItem> implements OnListPickerChangedListener<T> {

    private Dialog mDialog;
    private TextView mTitleView;
    private TextView mContentView;
    private ListPickerDialog.ListPickerAdapter<T> mAdapter;
    private OnListPickerChangedListener<T> onListPickerChangedListener;

    public LoginGuideDialog(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.login_guide_dialog, null);
        mTitleView = (TextView) dialogView.findViewById(R.id.title_view);
        mContentView = (TextView) dialogView.findViewById(R.id.guide_content);
        ListView listView = (ListView) dialogView.findViewById(R.id.list);
        mAdapter = new ListPickerDialog.ListPickerAdapter<T>(context, this);
        listView.setAdapter(mAdapter);
        dialogView.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog = new Dialog(context, R.style.gjjDialog);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(dialogView);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    /**
     * Replaces the buttons; a null list leaves the current ones.
     */
    public void setItemsData(List<T> items) {
        mAdapter.updateData(items, false);
    }

    public void setOnListPickerChangedListener(OnListPickerChangedListener<T> listener) {
        onListPickerChangedListener = listener;
    }

    /**
     * Works as a toggle: calling it while the dialog is showing closes it.
     */
    public void showDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            mDialog.show();
        }
    }

    @Override
    public void onListPickerChanged(View view, T selectedItem) {
        if (onListPickerChangedListener != null) {
            onListPickerChangedListener.onListPickerChanged(view, selectedItem);
        }
        mDialog.dismiss();
    }
}
